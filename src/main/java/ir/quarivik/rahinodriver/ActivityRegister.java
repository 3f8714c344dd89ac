/*
 * Runs a driver registration wizard. onCreate fetches the required registration info first and
 * only then builds four fragments into a non-swipeable ViewPager. Steps 1 and 2 are each checked
 * against a check-step endpoint before the page advances. Step 3 posts the collected
 * ObjectRegister, plus any picked image URIs, to the register endpoint. Fragments register setter
 * interfaces here, and onActivityResult sends each picked image Uri to the right setter by request
 * code. Page changes update the step list, the toolbar title and an animated progress bar, with
 * lastPosition shared between the page listener and back handling.
 */
package ir.quarivik.rahinodriver;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.FragmentRegStep1;
import ir.quarivik.rahinodriver.fragments.FragmentRegStep2;
import ir.quarivik.rahinodriver.fragments.FragmentRegStep3;
import ir.quarivik.rahinodriver.fragments.FragmentRegStep4;
import ir.quarivik.rahinodriver.pojo.ObjStep;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep1;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep2;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep3;
import ir.quarivik.rahinodriver.pojo.ObjectRegister;
import ir.quarivik.rahinodriver.utility.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity implements View.OnClickListener, FragmentRegStep3.Step3Clicks, FragmentRegStep2.Step2Clicks, FragmentRegStep1.Step1Clicks {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult:
     * 301–304 go to the car photo setter, and the 404–508 codes go to the step-3 document setter.
     */
    public static final int REQUEST_IMAGE_CAR_FRONT = 301, REQUEST_IMAGE_CAR_BEHIND = 302, REQUEST_IMAGE_CAR_SIDE = 303, REQUEST_IMAGE_CAR_INSIDE = 304, REQUEST_IMAGE_CAR_CARD_FRONT = 404,
            REQUEST_IMAGE_DRIVING_LICENSE_FRONT = 405, REQUEST_IMAGE_DIAG_LICENSE_FRONT = 406, REQUEST_IMAGE_CAR_CARD_BEHIND = 504, REQUEST_IMAGE_DRIVING_LICENSE_BEHIND = 505,
            REQUEST_IMAGE_DIAG_LICENSE_BEHIND = 506, REQUEST_IMAGE_CERTIFICATE = 507, REQUEST_IMAGE_INSURANCE = 508;
    /**
     * Used only for the profile photo, by addProfilePhoto, and routed to imageProfileSetter.
     */
    private static final int REQUEST_PROFILE_PHOTO = 207;

    /**
     * Index of the last selected page. onPageSelected compares it with the new position to mark
     * steps done or undone, and onBackPressed decrements it.
     */
    private int lastPosition = 0;
    private TextView toolbarTitle;
    /**
     * Three step titles for the horizontal step list; the same list object is handed to
     * AdapterSteps, so setDone changes the items the adapter shows.
     */
    private List<ObjStep> steps;
    private NonSwipeableViewPager vp;
    private WebService webService;
    private ProgressBar progressBar;

    /**
     * Set when a fragment calls getCarImage, getStep3Images, getProfileImage or
     * getAcceptedRegisterData, and left null until then.
     */
    private ImageCarSetter imageCarSetter;
    private ImageStep3Setter imageStep3Setter;
    private ImageProfileSetter imageProfileSetter;
    private RegisterDataSetter registerDataSetter;
    /**
     * Collects step 1, 2 and 3 data as each step is accepted; step3Finished reads it to build the
     * final request.
     */
    private ObjectRegister registerInfo;
    private AdapterSteps adapterRV;//adapter of recycler view
    /**
     * Set by tourStep2Listener and started once step 1 is accepted by the server.
     */
    private TourStep2 tourStep2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initialization();
        String url = getString(R.string.url_main) + "drivers/users/get_register_required_info";
        // The progress popup is dismissed in the callback whether or not the request succeeds;
        // fragments are only built on success, so on failure the pager stays without an adapter.
        Helper.popUpProgress(this);
        webService.Request(url, new HashMap<String, String>(), (isSuccess, response) -> {
            Helper.progress.dismiss();
            if (isSuccess)
                setFragments(response.toString());
        });
    }

    /**
     * Must run before the request in onCreate, because webService is only created at its end.
     */
    private void initialization() {
        toolbarTitle = findViewById(R.id.toolbar_title_tv);
        steps = new ArrayList<>();
        steps.add(new ObjStep("اطلاعات شخصی"));
        steps.add(new ObjStep("اطلاعات خودرو"));
        steps.add(new ObjStep("اسناد و مدارک"));
        toolbarTitle.setText(steps.get(0).getStep());
        RecyclerView recyclerView = findViewById(R.id.register_steps_rv);
        // Horizontal with reverseLayout set to true, so the first step is laid out at the far end,
        // matching the mirrored pager below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterRV = new AdapterSteps(steps));
        findViewById(R.id.back_imgb).setOnClickListener(this);

        vp = findViewById(R.id.register_steps_vp);
        // Mirrors the pager horizontally, so moving to a higher page index slides the other way on
        // screen.
        vp.setRotationY(180);
        // With four pages and a limit of 4, every page stays attached after creation, so a
        // fragment keeps its entered data when the user moves away and back.
        vp.setOffscreenPageLimit(4);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //setting done(check shape) of toolbar steps
                if (position > lastPosition)
                    adapterRV.setDone(lastPosition, true);
                else adapterRV.setDone(position, false);
                lastPosition = position;
                Helper.logDebug("viewpager", "pos: " + lastPosition);

                // Pages 0–2 show their step title and progress of position*30, so 0, 30 and 60;
                // the confirmation page (3) shows its own title and 100. The last branch is not
                // reached with the four pages built by setFragments.
                if (position < 3) {
                    toolbarTitle.setText(steps.get(position).getStep());
                    setProgressAnimate(progressBar, position * 30);
                } else if (position == 3) {
                    toolbarTitle.setText("تاییدیه نهایی");
                    setProgressAnimate(progressBar, 100);
                } else {
                    toolbarTitle.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        registerInfo = new ObjectRegister();
        progressBar = findViewById(R.id.register_steps_progress);
        webService = new WebService(this);
    }

    /**
     * The first three step fragments each get the same JSON from the required-info request; the
     * confirmation fragment takes none.
     */
    private void setFragments(String jsonData) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(FragmentRegStep1.newInstance(jsonData));
        fragments.add(FragmentRegStep2.newInstance(jsonData));
        fragments.add(FragmentRegStep3.newInstance(jsonData));
        fragments.add(FragmentRegStep4.newInstance());
        AdapterVPSteps adapterVPSteps = new AdapterVPSteps(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapterVPSteps);
    }

    /**
     * Animates the bar's progress property from its current value to progressTo over one second,
     * slowing toward the end, so repeated page changes start from wherever the bar is.
     */
    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Override//step1 finished
    public void step1Finished(ObjectRegStep1 objectRegStep1) {
        // send step 1 request
        String url = getString(R.string.url_main);
        // The "mass" activity choice uses the check_step endpoint, and any other value uses
        // check_step_taxi; matches needs the whole stored string to equal "mass".
        if (DataBase.getUserActivityChoosen(this).matches("mass"))
            url += "drivers/users/check_step";
        else url += "drivers/users/check_step_taxi";
        HashMap<String, String> params = new HashMap<>();
        params.put("step", "1");
        params.put("fname", objectRegStep1.getName());
        params.put("lname", objectRegStep1.getFamily());
        params.put("father_name", objectRegStep1.getFatherName());
        params.put("birth_date", objectRegStep1.getBirthDate());
        params.put("national_code", objectRegStep1.getMelliCode());
        params.put("shenasnameh_code", objectRegStep1.getIdNumber());
        // Gender code 0 is sent as "F" and any other value as "M".
        params.put("gender", objectRegStep1.getGender() == 0 ? "F" : "M");
        params.put("ismarried", String.valueOf(objectRegStep1.getMarriage()));
        params.put("soldier_status", String.valueOf(objectRegStep1.getMilitaryQualification()));
        params.put("mobile", objectRegStep1.getMobile());
        params.put("telephone", objectRegStep1.getPhone());
        params.put("city", objectRegStep1.getCity());
        params.put("postal_code", objectRegStep1.getPostalCode());
        params.put("address", objectRegStep1.getAddress());
        params.put("email", objectRegStep1.getEmail());
        Helper.popUpProgress(this);
        // On success, starts the step-2 tour, moves to page 1, and saves step-1 data into
        // registerInfo. Data from a rejected step is never stored. The tour needs the step-2
        // fragment to have called tourStep2Listener first.
        webService.Request(url, params, (isSuccess, jsonObjectResponse) -> {
            Helper.progress.dismiss();
            if (isSuccess) {
                tourStep2.onStartTour();
                vp.setCurrentItem(1, true);
                registerInfo.setStep1Info(objectRegStep1);
            }
        });
    }

    @Override
    public void addProfilePhoto() {
        // Both the camera and the gallery choice use REQUEST_PROFILE_PHOTO, so the result reaches
        // imageProfileSetter.
        ActivityImagePicker.showImagePickerOptions(this, new ActivityImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent(REQUEST_PROFILE_PHOTO);
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent(REQUEST_PROFILE_PHOTO);
            }
        });
    }

    @Override//step2 finished
    public void step2Finished(ObjectRegStep2 objectRegStep2) {
        //send step 2 request
        String url = getString(R.string.url_main);
        if (DataBase.getUserActivityChoosen(this).matches("mass"))
            url += "drivers/users/check_step";
        else url += "drivers/users/check_step_taxi";
        HashMap<String, String> params = new HashMap<>();
        params.put("step", "2");
        params.put("car", objectRegStep2.getCarModel());
        params.put("capacity", objectRegStep2.getCarCapacity());
        params.put("color", objectRegStep2.getCarColor());
        params.put("facilities", objectRegStep2.getCarOptions());
        // The car category is sent in the step check only for the "mass" choice.
        if (DataBase.getUserActivityChoosen(this).matches("mass"))
            params.put("car_category", objectRegStep2.getCarCategory());
        params.put("car_plate", objectRegStep2.getPlak().formattedPlak());
        params.put("trip_type", objectRegStep2.getDriver_trip_type());
        // Only the exact string "yes" becomes "1"; any other value, including "Yes", becomes "0".
        params.put("has_traffic_plan", objectRegStep2.getHas_traffic_plan().matches("yes") ? "1" : "0");
        params.put("has_air_pollution_plan", objectRegStep2.getHas_air_pollution_plan().matches("yes") ? "1" : "0");
        Helper.popUpProgress(this);
        // On success, moves to page 2 and saves step-2 data into registerInfo.
        webService.Request(url, params, (isSuccess, jsonObjectResponse) -> {
            Helper.progress.dismiss();
            if (isSuccess) {
                vp.setCurrentItem(2, true);
                Helper.logDebug(this, "Step 2 info :\n" +
                        "Plak: " + objectRegStep2.getPlak().formattedPlak());
                registerInfo.setStep2Info(objectRegStep2);
            }
        });
    }

    @Override
    public void onAddCarPhoto(int requestCode) {
        ActivityImagePicker.showImagePickerOptions(this, new ActivityImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent(requestCode);
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent(requestCode);
            }
        });
    }

    @Override//step3 finished
    public void step3Finished(ObjectRegStep3 objectRegStep3) {
        //send all data to server
        registerInfo.setStep3Info(objectRegStep3);
        // The final confirmation page shows everything entered while the form is sent.
        registerDataSetter.onRegisterDataAccepted(registerInfo);
        vp.setCurrentItem(3, true);
        String url = getString(R.string.url_main);
        if (DataBase.getUserActivityChoosen(this).matches("mass"))
            url += "drivers/users/register";
        else url += "drivers/users/register_taxi";
        // Rebuilds the full form from registerInfo instead of relying on what the server stored
        // during the step checks. Unlike the step-2 check, car_category is sent for both choices.
        // The step-3 text fields are read straight from objectRegStep3.
        HashMap<String, String> params = new HashMap<>();
        params.put("fname", registerInfo.getName());
        params.put("lname", registerInfo.getFamily());
        params.put("father_name", registerInfo.getFatherName());
        params.put("birth_date", registerInfo.getBirthDate());
        params.put("national_code", registerInfo.getMelliCode());
        params.put("shenasnameh_code", registerInfo.getIdNumber());
        params.put("gender", registerInfo.getGender() == 0 ? "F" : "M");
        params.put("ismarried", String.valueOf(registerInfo.getMarriage()));
        params.put("soldier_status", String.valueOf(registerInfo.getMilitaryQualification()));
        params.put("mobile", registerInfo.getMobile());
        params.put("telephone", registerInfo.getPhone());
        params.put("city", registerInfo.getCity());
        params.put("postal_code", registerInfo.getPostalCode());
        params.put("address", registerInfo.getAddress());
        params.put("email", registerInfo.getEmail());
        params.put("agent_code", registerInfo.getReagentCode());

        params.put("car", registerInfo.getCarModel());
        params.put("capacity", registerInfo.getCarCapacity());
        params.put("color", registerInfo.getCarColor());
        params.put("facilities", registerInfo.getCarOptions());
        params.put("car_plate", registerInfo.getPlak().formattedPlak());
        params.put("car_category", registerInfo.getCarCategory());
        params.put("trip_type", registerInfo.getDriverTripType());
        params.put("has_traffic_plan", registerInfo.getHasTrafficPlan().matches("yes") ? "1" : "0");
        params.put("has_air_pollution_plan", registerInfo.getHasAirPollutionPlan().matches("yes") ? "1" : "0");

        params.put("certificate_num", objectRegStep3.getCarDocNumber());
        params.put("card_certicifate_num", objectRegStep3.getCarCardSerialNumber());
        params.put("car_card_vin_num", objectRegStep3.getCarCardVINNumber());
        params.put("driving_license_num", objectRegStep3.getDrivingCertificateNo());
        params.put("valid_authority_driving_license", objectRegStep3.getDrivingCertificateValidationTime());
        params.put("driving_license_start_date", objectRegStep3.getDrivingCertificateDateIssue());
        params.put("driving_license_end_date", objectRegStep3.getDrivingCertificateDateExpiry());
        params.put("insurance_start_date", objectRegStep3.getInsuranceDateIssue());
        params.put("insurance_end_date", objectRegStep3.getInsuranceDateExpiry());
        params.put("insurance_num", objectRegStep3.getInsuranceNumber());
        params.put("technical_view_serial", objectRegStep3.getDiagnoseSerialNo());
        params.put("health_card_num", objectRegStep3.getHealthCardDocNo());
        params.put("driving_history", objectRegStep3.getDrivingExperience());
        params.put("licenses", objectRegStep3.getPermissions());
        params.put("is_child_of_company", objectRegStep3.isCorporate() ? "1" : "0");
        // parent_company is sent only when a company name exists; is_child_of_company is always
        // sent as "1" or "0".
        if (objectRegStep3.getCompanyName() != null)
            params.put("parent_company", objectRegStep3.getCompanyName());

        // Only images that were actually picked are added, so a missing image is left out of the
        // upload entirely instead of being sent empty. The car photo list is read by index: 0
        // front, 1 behind, 2 side, 3 inside.
        HashMap<String, Uri> uriMap = new HashMap<>();
        if (registerInfo.getUriProfilePhoto() != null)
            uriMap.put("image", registerInfo.getUriProfilePhoto());
        if (registerInfo.getUriCarCardFront() != null)
            uriMap.put("car_card_front_img", registerInfo.getUriCarCardFront());
        if (registerInfo.getUriCarCardBehind() != null)
            uriMap.put("car_card_back_img", registerInfo.getUriCarCardBehind());
        if (registerInfo.getUriLicenseFront() != null)
            uriMap.put("driving_license_front_img", registerInfo.getUriLicenseFront());
        if (registerInfo.getUriLicenseBehind() != null)
            uriMap.put("driving_license_back_img", registerInfo.getUriLicenseBehind());
        if (registerInfo.getUriDiagFront() != null)
            uriMap.put("technical_view_front_img", registerInfo.getUriDiagFront());
        if (objectRegStep3.getUriCertificate() != null)
            uriMap.put("car_certificate_img", objectRegStep3.getUriCertificate());
        if (objectRegStep3.getUriInsurance() != null)
            uriMap.put("insurance_img", objectRegStep3.getUriInsurance());
        if (registerInfo.getUriCarPhotos().get(0) != null)
            uriMap.put("car_front_img", registerInfo.getUriCarPhotos().get(0));
        if (registerInfo.getUriCarPhotos().get(1) != null)
            uriMap.put("car_behind_img", registerInfo.getUriCarPhotos().get(1));
        if (registerInfo.getUriCarPhotos().get(2) != null)
            uriMap.put("car_side_img", registerInfo.getUriCarPhotos().get(2));
        if (registerInfo.getUriCarPhotos().get(3) != null)
            uriMap.put("car_into_img", registerInfo.getUriCarPhotos().get(3));

        params.put("device_token", "");
        params.put("najva_token", "");

        Helper.popUpProgressMessage(this, getResources().getString(R.string.loading_register_message));
        // Sends the text fields and the image URIs in one upload request.
        webService.RequestSendImageURI(url, params, uriMap, (isSuccess, responseJSON) -> {
            Helper.progress.dismiss();
            if (isSuccess) {
                try {
                    // Uses the server's "message" field for the dialog text when present,
                    // otherwise a fixed success text. On a failed request only the progress popup
                    // is dismissed, and the user stays on the confirmation page.
                    JSONObject response = new JSONObject(responseJSON.toString());
                    Helper.popUpWarning(this, "ثبت نام",
                            response.has("message") ? response.optString("message") :
                                    "ثبت نام شما با موفقیت انجام شد.\nمنتظر تایید اطلاعات توسط کارشناسان ما باشید.",
                            "باشه", Helper.TYPE_SUCCESS, view -> {
                                Helper.dialog.dismiss();
                                // Pressing the button starts ActivitySplash and closes every
                                // activity in this task with finishAffinity, so back cannot return
                                // to the finished form.
                                startActivity(new Intent(this, ActivitySplash.class));
                                finishAffinity();
                            });
                } catch (JSONException e) {
                    // A response that cannot be parsed as JSON only prints the stack trace; no
                    // dialog is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAddPhotoStep3(int requestCode) {
        ActivityImagePicker.showImagePickerOptions(this, new ActivityImagePicker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent(requestCode);
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent(requestCode);
            }
        });
    }

    private void launchCameraIntent(int requestCode) {
        Intent intent = new Intent(ActivityRegister.this, ActivityImagePicker.class);
        // Option 0 opens the camera in ActivityImagePicker, and 1 opens the gallery.
        intent.putExtra("image_picker_option", 0);
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 3);
        intent.putExtra("aspect_ratio_Y", 2);
        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, requestCode);
    }

    private void launchGalleryIntent(int requestCode) {
        Intent intent = new Intent(ActivityRegister.this, ActivityImagePicker.class);
        intent.putExtra("image_picker_option", 1);
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 3);
        intent.putExtra("aspect_ratio_Y", 2);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar back button goes through onBackPressed, so it steps back a page instead
            // of always closing.
            case R.id.back_imgb:
                onBackPressed();
                break;
        }
    }

    /**
     * Fragments call these methods to register their callbacks; a later call replaces the earlier
     * one.
     */
    public void tourStep2Listener(TourStep2 tourStep2) {
        this.tourStep2 = tourStep2;
    }

    public void getCarImage(ImageCarSetter imageSetter) {
        this.imageCarSetter = imageSetter;
    }

    public void getAcceptedRegisterData(RegisterDataSetter registerDataSetter) {
        this.registerDataSetter = registerDataSetter;
    }

    public void getStep3Images(ImageStep3Setter imageSetter) {
        this.imageStep3Setter = imageSetter;
    }

    public void getProfileImage(ImageProfileSetter profileImageSetter) {
        this.imageProfileSetter = profileImageSetter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code. A cancelled or empty result gives a null Uri and is ignored, so
        // no setter is called.
        switch (requestCode) {
            case REQUEST_IMAGE_CAR_FRONT:
            case REQUEST_IMAGE_CAR_BEHIND:
            case REQUEST_IMAGE_CAR_SIDE:
            case REQUEST_IMAGE_CAR_INSIDE: {
                Uri uri = getImageUri(resultCode, data);
                if (uri != null) {
                    imageCarSetter.setCarImage(uri, requestCode);
                }
                break;
            }
            case REQUEST_IMAGE_CAR_CARD_FRONT:
            case REQUEST_IMAGE_DRIVING_LICENSE_FRONT:
            case REQUEST_IMAGE_DIAG_LICENSE_FRONT://front driving diagnose
            case REQUEST_IMAGE_CAR_CARD_BEHIND:
            case REQUEST_IMAGE_DRIVING_LICENSE_BEHIND:
            case REQUEST_IMAGE_DIAG_LICENSE_BEHIND:
            case REQUEST_IMAGE_CERTIFICATE:
            case REQUEST_IMAGE_INSURANCE: {
                Uri uri = getImageUri(resultCode, data);
                if (uri != null) {
                    imageStep3Setter.setImage(uri, requestCode);
                }
                break;
            }
            case REQUEST_PROFILE_PHOTO: {
                Uri uri = getImageUri(resultCode, data);
                if (uri != null) {
                    imageProfileSetter.setProfileImage(uri);
                }
                break;
            }
        }
    }

    /**
     * Returns a Uri only for RESULT_OK with data present, read from the picker's "path" extra;
     * otherwise null.
     */
    private Uri getImageUri(int resCode, @Nullable Intent dataResult) {
        if (resCode == Activity.RESULT_OK && dataResult != null) {
            return dataResult.getParcelableExtra("path");
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // On the first page, back leaves the activity; otherwise it decrements lastPosition and
        // shows the previous page. Example: from page 2, lastPosition becomes 1, and
        // onPageSelected(1) sees 1 is not above 1, so it calls setDone(1, false).
        if (lastPosition == 0)
            super.onBackPressed();
        else vp.setCurrentItem(--lastPosition, true);
    }

    @Override
    protected void onDestroy() {
        // Helper's dialog and progress are shared static fields, so any still showing are closed
        // here before the activity goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (Helper.dialog != null && Helper.dialog.isShowing())
            Helper.dialog.dismiss();
        if (Helper.progress != null && Helper.progress.isShowing())
            Helper.progress.dismiss();
    }

    //adapter class for Recycler view(items are indicates that are steps)
    private class AdapterSteps extends RecyclerView.Adapter<AdapterSteps.Holder> {
        /**
         * The same list the activity holds, so changes from setDone are what this adapter binds.
         */
        List<ObjStep> steps;

        public AdapterSteps(List<ObjStep> steps) {
            this.steps = steps;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // A finished step is shown disabled with a check icon at its start; an unfinished step
            // is enabled with no icon.
            holder.step.setText(steps.get(position).getStep());
            holder.step.setEnabled(!steps.get(position).isDone());
            if (steps.get(position).isDone())
                holder.step.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_16dp, 0, 0, 0);
            else holder.step.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            private TextView step;

            public Holder(View itemView) {
                super(itemView);
                step = itemView.findViewById(R.id.item_step_tv);
            }
        }

        /**
         * Changes one step's flag, then rebinds every row through notifyDataSetChanged.
         */
        public void setDone(int pos, boolean done) {
            steps.get(pos).setDone(done);
            notifyDataSetChanged();
        }
    }

    //adapter class for viewpager(items are registration fragments)
    private class AdapterVPSteps extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        /**
         * Starts with an empty page list; setFragments uses the other constructor, with prebuilt
         * fragments.
         */
        public AdapterVPSteps(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public AdapterVPSteps(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment, so each page is the instance made in setFragments
            // with its JSON arguments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Called once the server accepts step 1, just before the pager moves to page 1.
     */
    public interface TourStep2 {
        void onStartTour();
    }

    /**
     * Receives the picked Uri with its request code, 301–304, which names the car photo slot.
     */
    public interface ImageCarSetter {
        void setCarImage(Uri uri, int requestCodeImg);
    }

    /**
     * Receives the full registration data in step3Finished, before the pager switches to the
     * confirmation page.
     */
    public interface RegisterDataSetter {
        void onRegisterDataAccepted(ObjectRegister registerInfo);
    }

    /**
     * Receives a document image Uri with one of the step-3 codes, such as card, license, technical
     * view, certificate or insurance.
     */
    public interface ImageStep3Setter {
        void setImage(Uri uri, int requestCodeImg);
    }

    /**
     * Receives the Uri picked under REQUEST_PROFILE_PHOTO.
     */
    public interface ImageProfileSetter {
        void setProfileImage(Uri uri);
    }
}
