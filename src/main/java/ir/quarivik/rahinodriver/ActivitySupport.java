/*
 * Support screen that shows a tree of help questions from the server in one container.
 * fetchSupport loads the root list. Tapping an item does one of three things: a ticket opens its
 * conversation in ActivityMessages; an item with children loads them with a "parent" id and pushes
 * them on the back stack; a leaf pushes a submit form. onSubmit posts the description, clears the
 * back stack and reloads the root list. Each request sends the stored mobile/password map, picks
 * the drivers or taxi_drivers path from the stored driver type, and shows Helper.progress until
 * the reply arrives.
 */
package ir.quarivik.rahinodriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.quarivik.rahinodriver.adapters.AdapterRVSupport;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.FragmentSupportQusetions;
import ir.quarivik.rahinodriver.fragments.FragmentSupportSubmitForm;
import ir.quarivik.rahinodriver.pojo.ObjectSupportItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySupport extends AppCompatActivity implements View.OnClickListener, AdapterRVSupport.QuestionClickListener, FragmentSupportSubmitForm.SupportSubmitListener {

    /**
     * Both replace methods tag every fragment with this name.
     */
    public static final String FRAG_TAG = "support";
    private WebService webService;

    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        webService = new WebService(ActivitySupport.this);

        toolbarTitle = findViewById(R.id.toolbar_title);

        findViewById(R.id.back_imgb).setOnClickListener(ActivitySupport.this);
        findViewById(R.id.support_call_btn).setOnClickListener(ActivitySupport.this);

        fetchSupport();
    }

    private void fetchSupport() {
        Helper.popUpProgress(ActivitySupport.this);
        String endPoint = getString(R.string.url_main);
        // Here "mass" selects the drivers path and any other value selects taxi_drivers, e.g.
        // "taxi" gives url_main + "taxi_drivers/support".
        if (DataBase.getUserActivityChoosen(ActivitySupport.this).matches("mass")) {
            endPoint += "drivers/support";
        } else {
            endPoint += "taxi_drivers/support";
        }

        HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(ActivitySupport.this));
        webService.Request(endPoint, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object message) {
                // The progress dialog closes on every reply; after a failure nothing is shown and
                // the container keeps its current content.
                Helper.progress.dismiss();
                if (status) {
                    // The root list replaces the container without a back-stack entry, so it is
                    // the bottom level that back navigation returns to.
                    setFragment(FragmentSupportQusetions.getInstance(message.toString(), -1));
                }
            }
        });
    }

    /**
     * Used for child lists and the submit form, so each one adds a level that popBackStack can
     * undo.
     */
    private void setFragmentWithBackStack(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.container, fragment, FRAG_TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.container, fragment, FRAG_TAG);
        fragmentTransaction.commit();
        Helper.logDebug("MainActivity/setFragment", "backStack: " + fm.getBackStackEntryCount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imgb:
                // Pops one level of child list or form if there is one; otherwise it leaves the
                // activity through the default back handling.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.support_call_btn:
                startActivity(Helper.call(getString(R.string.support_number)));
                break;
        }
    }

    @Override
    public void onQuestionClick(ObjectSupportItem objectSupportItem) {
        // Tickets open their conversation by id instead of a fragment.
        if (objectSupportItem.isTicket()) {
            Intent intent = new Intent(ActivitySupport.this, ActivityMessages.class);
            intent.putExtra("conversation_id", objectSupportItem.getId());
            startActivity(intent);
        } else {
            if (objectSupportItem.isHasChild()) {
                Helper.popUpProgress(ActivitySupport.this);
                // Child questions use the same endpoint as the root list, by the stored driver type.
                String endPoint = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(ActivitySupport.this).matches("mass")
                        ? "drivers/support" : "taxi_drivers/support");
                // The new HashMap keeps the "parent" entry out of the map returned by
                // mobilePassword.
                HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(ActivitySupport.this));
                params.put("parent", String.valueOf(objectSupportItem.getId()));

                webService.Request(endPoint, params, new WebService.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(boolean status, Object message) {
                        Helper.progress.dismiss();
                        if (status) {
                            try {
                                JSONObject jsonObject = new JSONObject(message.toString());
                                JSONArray jsonArray = jsonObject.optJSONArray("drivers_support");
                                // The child list is pushed only when the reply holds a
                                // "drivers_support" array; otherwise nothing changes, and
                                // malformed JSON is just logged.
                                if (jsonArray != null) {
                                    setFragmentWithBackStack(FragmentSupportQusetions.getInstance(message.toString(), -1));
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // A leaf item with no children opens the form, whose submit comes back through
                // onSubmit.
                setFragmentWithBackStack(FragmentSupportSubmitForm.getInstance(objectSupportItem));
            }
        }
    }

    @Override
    public void onSubmit(ObjectSupportItem objectSupportItem, String description) {
        String endPoint = getString(R.string.url_main);
        if (DataBase.getUserActivityChoosen(ActivitySupport.this).matches("mass")) {
            endPoint += "drivers/support/register";
        } else {
            endPoint += "taxi_drivers/support/register";
        }

        HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(ActivitySupport.this));
        params.put("support", String.valueOf(objectSupportItem.getId()));
        params.put("description", description);

        // The progress dialog is shown only after the parameters are built, just before the
        // request is sent.
        Helper.popUpProgress(ActivitySupport.this);
        webService.Request(endPoint, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object message) {
                Helper.progress.dismiss();
                if (status) {
                    Helper.ToastShort(ActivitySupport.this, "پیام شما با موفقیت ثبت شد");
                    FragmentManager fm = getSupportFragmentManager();
                    // popBackStack only queues a pop, so the count stays the same during the loop
                    // and one pop is queued per entry, e.g. two entries give two pops.
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }
                    // Get questions
                    fetchSupport();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes any progress or warning dialog still open from a pending request before the
        // activity goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Helper.dialog and Helper.progress are checked separately, and each is dismissed only if it
     * exists and is showing.
     */
    private void dismissProgressDialog() {
        if (Helper.dialog != null) {
            if (Helper.dialog.isShowing()) {
                Helper.dialog.dismiss();
            }
        }

        if (Helper.progress != null) {
            if (Helper.progress.isShowing()) {
                Helper.progress.dismiss();
            }
        }
    }
}
