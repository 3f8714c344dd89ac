/*
 * Lists lost-item reports fetched from the server and lets the user file a new report through a
 * dialog, optionally with a photo. onCreate builds the views, starts the first fetch and registers
 * the two picker result launchers. The add button opens the dialog, and its photo view starts the
 * picker through addProfilePhoto. The picked Uri goes into the shared uri field, and the accept
 * handler reads that field to choose a plain or multipart request. After a successful register the
 * dialog closes and fetchData reloads the list, using the same mass or taxi endpoint choice.
 */
package ir.quarivik.rahinodriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.adapters.AdapterRVLostThings;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjLostThings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LostActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv_orders;
    /**
     * Points at the photo view of the most recently opened dialog; showOrderDialog reassigns it,
     * so picker results are drawn into that dialog.
     */
    ImageView ivAddPhoto;
    /**
     * Image chosen through the picker for the report being written; it decides whether the register
     * request is sent with or without a file.
     */
    Uri uri = null;
    /**
     * The two type toggles of the current dialog; onClick swaps their backgrounds when either is
     * tapped.
     */
    TextView tvObjects, tvPerson;
    /**
     * Either "objects" or "person"; it is sent as the lost_type_selected parameter and reset to
     * "objects" each time the dialog opens.
     */
    String lost_type_selected = "objects";
    ActivityResultLauncher<Intent> takeCameraResultLauncher, chooseFromGalleryResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_second_travels);
        initViews();
        fetchData();

        // If the picker is cancelled, getImageUri returns null and uri becomes null. A photo
        // chosen earlier is then dropped, and the report is sent without an image.
        takeCameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            uri = getImageUri(result.getResultCode(), result.getData());
            ivAddPhoto.setBackgroundResource(0);
            Picasso.get().load(uri).placeholder(R.drawable.ic_image_search).into(ivAddPhoto);
        });

        // Handles the result exactly like the camera launcher; only the launcher that started the
        // picker differs.
        chooseFromGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            uri = getImageUri(result.getResultCode(), result.getData());
            ivAddPhoto.setBackgroundResource(0);
            Picasso.get().load(uri).placeholder(R.drawable.ic_image_search).into(ivAddPhoto);
        });

    }

    private void initViews() {

        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.losts));

        // The floating button is given an add icon here and opens the report dialog through
        // onClick.
        FloatingActionButton fab = findViewById(R.id.support_call_btn);
        fab.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_add_24_white));
        fab.setOnClickListener(this);

        findViewById(R.id.back_imgb).setOnClickListener(this);

        rv_orders = findViewById(R.id.rv_orders);

        findViewById(R.id.img_call).setOnClickListener(this);
    }

    /**
     * Shows the progress popup, sends the stored credentials to the list endpoint and, on success,
     * replaces the adapter with freshly parsed items. The progress popup is dismissed before the
     * result is checked, so it closes on failure too. A JSON error is only printed, and the
     * current list stays as it was.
     */
    private void fetchData() {
        WebService webService = new WebService(this);
        Helper.popUpProgress(LostActivity.this);
        // The whole string must match, so "mass" gives url_main + "drivers/lost_things" and any
        // other value gives url_main + "taxi_drivers/lost_things".
        String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/lost_things" : "taxi_drivers/lost_things");
        HashMap<String, String> param = new HashMap<>(DataBase.mobilePassword(this));

        webService.Request(url, param, (result, returnString) -> {
            Helper.progress.dismiss();
            if (result) {
                try {
                    JSONObject jsonObject = new JSONObject(returnString.toString());
                    JSONArray jsonArray = jsonObject.optJSONArray("content");
                    List<ObjLostThings> lostThingsList = new ArrayList<>();

                    // A missing or non-array "content" makes jsonArray null, so the loop bound is
                    // 0 and an empty adapter is set.
                    for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        ObjLostThings objLostThings = new ObjLostThings();
                        // optString returns an empty string for absent keys, so every array entry
                        // becomes an item even if fields are missing.
                        objLostThings.setDate(itemJson.optString("date"));
                        objLostThings.setDesc(itemJson.optString("desc"));
                        objLostThings.setImage(itemJson.optString("image"));
                        objLostThings.setType(itemJson.optString("type"));
                        objLostThings.setTitle(itemJson.optString("title"));

                        lostThingsList.add(objLostThings);
                    }
                    AdapterRVLostThings rvAdapter = new AdapterRVLostThings(this, lostThingsList);
                    rv_orders.setAdapter(rvAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the type and the photo so each new report starts without the previous one's choices.
     * It also rebinds the shared view fields to this dialog's views.
     */
    private void showOrderDialog() {

        lost_type_selected = "objects";
        uri = null;
        final Dialog dialog = new Dialog(LostActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reg_lost);
        dialog.setCancelable(true);

        tvObjects = dialog.findViewById(R.id.tv_objects);
        tvObjects.setOnClickListener(this);
        tvPerson = dialog.findViewById(R.id.tv_person);
        tvPerson.setOnClickListener(this);

        EditText title = dialog.findViewById(R.id.et_title);
        EditText description = dialog.findViewById(R.id.et_description);
        ivAddPhoto = dialog.findViewById(R.id.iv_add_photo);
        ivAddPhoto.setOnClickListener(this);

        Button acceptBtn = dialog.findViewById(R.id.dialog_ask_accept_btn);
        Button cancelBtn = dialog.findViewById(R.id.dialog_ask_cancel_btn);
        acceptBtn.setOnClickListener(view -> {
            // Both title and description must be non-empty; text is not trimmed, so spaces alone
            // pass. Otherwise a toast is shown and the dialog stays open.
            if (!(title.getText().toString().isEmpty() || description.getText().toString().isEmpty())) {

                WebService webService = new WebService(LostActivity.this);
                Helper.popUpProgress(LostActivity.this);
                String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/lost_things/register" : "taxi_drivers/lost_things/register");
                // The credentials are copied into a new HashMap before title, description and type
                // are added to it.
                HashMap<String, String> param = new HashMap<>(DataBase.mobilePassword(this));

                param.put("title", title.getText().toString());
                param.put("description", description.getText().toString());
                param.put("lost_type_selected", lost_type_selected);
                HashMap<String, Uri> paramImage = new HashMap<>();
                if (uri != null) {
                    paramImage.put("image", uri);
                }

                // With no photo a plain request is sent; otherwise the multipart request carries
                // the Uri under "image". On failure only the progress popup closes, and the dialog
                // keeps the entered text.
                if (uri == null) {
                    webService.Request(url, param, (result, returnString) -> {
                        Helper.progress.dismiss();
                        if (result) {
                            dialog.dismiss();
                            // Reloading after a successful register shows the new report in a
                            // fresh adapter.
                            fetchData();
                        }
                    });
                } else {
                    webService.RequestSendImageURI(url, param, paramImage, (result, returnString) -> {
                        Helper.progress.dismiss();
                        if (result) {
                            dialog.dismiss();
                            fetchData();
                        }
                    });
                }

            } else
                Helper.ToastLong(this, "لطفا تمامی اطلاعات را وارد نمایید!");

        });
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        // The window background is made transparent so only the dialog layout's own drawing is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the camera or gallery choice; each choice starts the matching launcher registered in
     * onCreate.
     */
    public void addProfilePhoto() {
        ActivityImagePicker.showImagePickerOptions(this, new ActivityImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(this, ActivityImagePicker.class);
        // picker option 0: take a photo with the camera
        intent.putExtra("image_picker_option", 0);
        // The crop is suggested at 3:2 but not locked, and the camera result bitmap is limited to
        // 1000 by 1000. The gallery path sets no such limit.
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 3); // aspect ratio x coordinate
        intent.putExtra("aspect_ratio_Y", 2); // aspect ratio y coordinate
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        takeCameraResultLauncher.launch(intent);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(this, ActivityImagePicker.class);
        // picker option 1: choose an image from the gallery
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 3); // aspect ratio x coordinate
        intent.putExtra("aspect_ratio_Y", 2); // aspect ratio y coordinate
        chooseFromGalleryResultLauncher.launch(intent);
    }

    /**
     * Returns the "path" Uri only for RESULT_OK with data present; cancellation or missing data
     * yields null.
     */
    private Uri getImageUri(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            return data.getParcelableExtra("path");
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_imgb) {
            finish();
        } else if (id == R.id.support_call_btn) {
            showOrderDialog();
        } else if (id == R.id.img_call) {
            startActivity(Helper.call(getString(R.string.support_number)));
        } else if (id == R.id.tv_objects) {
            lost_type_selected = "objects";
            tvObjects.setBackgroundResource(R.drawable.selected_reception_bg);
            tvPerson.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (id == R.id.tv_person) {
            lost_type_selected = "person";
            tvObjects.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvPerson.setBackgroundResource(R.drawable.selected_reception_bg);
        } else if (id == R.id.iv_add_photo) {
            addProfilePhoto();
        }
    }

}
