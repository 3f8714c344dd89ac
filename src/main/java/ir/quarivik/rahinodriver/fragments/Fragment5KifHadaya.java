/*
 * Lists incentive plans together with the driver's current points, and activates a plan when the
 * user taps it. fetchData posts the stored credentials, reads "your_point" and the first group in
 * "plans" into ObjectPlan items, and sets a new AdapterRVKifHadaya. The adapter reports taps back
 * through onPlanClick, which posts the plan id to the activate endpoint. It then shows the
 * server's message in a dialog, and closing the dialog calls fetchData again. Both requests show
 * Helper's shared progress dialog and dismiss it in their callbacks.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRVKifHadaya;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own plan-click listener and passes onPlanClick to the adapter as a method
 * reference.
 */
public class Fragment5KifHadaya extends Fragment implements AdapterRVKifHadaya.PlanClickListener {

    public static final String TAG = "Fragment5KifHadaya";

    private Context mContext;
    private RecyclerView rv;
    private WebService webService;
    private AdapterRVKifHadaya adapterRVKifHadaya;


    public static Fragment newInstance() {
        return new Fragment5KifHadaya();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        webService = new WebService(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment5_kif_hadaya, container, false);
        rv = rootView.findViewById(R.id.fr_5_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        fetchData();

        return rootView;
    }

    private void fetchData() {
        // endpoint depends on the chosen activity (mass or taxi)
        String url = mContext.getString(R.string.url_main);
        if (DataBase.getUserActivityChoosen(getContext()).matches("mass")) {
            url += "drivers/incentives_plans";
        } else {
            url += "taxi_drivers/incentives_plans";
        }

        Map<String, String> params = new HashMap<>(DataBase.mobilePassword(mContext));
        // The progress dialog is kept in the static Helper.progress, and the callback dismisses it
        // before it checks success.
        Helper.popUpProgress(mContext);
        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                Helper.progress.dismiss();
                if (success) {
                    try {
                        JSONObject jRoot = new JSONObject(response.toString());
                        // If the field is missing, the driver is treated as having 0 points.
                        double userPoint = jRoot.optDouble("your_point", 0.0);
                        JSONArray jPlansAr = jRoot.optJSONArray("plans");

                        // If "plans" is missing, or its first element is not an array, plansJArray
                        // stays null and the list keeps whatever it showed before.
                        JSONArray plansJArray = null;
                        if (jPlansAr != null) {
                            // only the first group of plans is shown
                            plansJArray = jPlansAr.optJSONArray(0);
                            Helper.logDebug(TAG, "parse response/ all plans : " + jPlansAr.length());
                        }

                        if (plansJArray != null) {
                            Helper.logDebug(TAG, "parse response/ plansJArray : " + plansJArray.length());
                            List<ObjectPlan> plans = new ArrayList<>();
                            for (int i = 0; i < plansJArray.length(); i++) {
                                ObjectPlan plan = new ObjectPlan();
                                JSONObject jObj = plansJArray.optJSONObject(i);
                                // Missing fields fall back to -1 for id and point_need and to an
                                // empty string for text, so a plan is still built.
                                plan.setId(jObj.optInt("id", -1));
                                plan.setTitle(jObj.optString("title", ""));
                                plan.setContent(jObj.optString("content", ""));
                                plan.setImageSmall(jObj.optString("small_image", ""));
                                plan.setImageLarge(jObj.optString("big_image", ""));
                                plan.setDate(jObj.optString("date", ""));
                                plan.setPoint(jObj.optDouble("point_need", -1));

                                plans.add(plan);

                            }

                            // Each load replaces the adapter with a fresh one rather than updating
                            // the old one.
                            adapterRVKifHadaya = new AdapterRVKifHadaya(mContext, userPoint, plans, Fragment5KifHadaya.this::onPlanClick);
                            rv.setAdapter(adapterRVKifHadaya);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPlanClick(ObjectPlan plan) {
        // endpoint depends on the chosen activity (mass or taxi)
        String url = mContext.getString(R.string.url_main);
        if (DataBase.getUserActivityChoosen(getContext()).matches("mass")) {
            url += "drivers/incentives_plans/activate";
        } else {
            url += "taxi_drivers/incentives_plans/activate";
        }

        Map<String, String> params = new HashMap<>(DataBase.mobilePassword(mContext));
        // The server receives the plan id under the key "incentives" along with the credentials.
        params.put("incentives", String.valueOf(plan.getId()));
        Helper.popUpProgress(mContext);

        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                Helper.progress.dismiss();
                if (success) {
                    try {
                        JSONObject jMessageObject = new JSONObject(response.toString());
                        // A response without "message" still opens the dialog, with an empty body.
                        String message = jMessageObject.optString("message", "");
                        // The dialog is always typed as a success once the request succeeds; the
                        // server's message is its only report of what happened.
                        Helper.popUpWarning(mContext, plan.getTitle(), message, "باشه", Helper.TYPE_SUCCESS, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reloading after the dialog closes refreshes the points and the
                                // plan list after an activation.
                                Helper.dialog.dismiss();
                                fetchData();
                            }
                        });
                    } catch (JSONException e) {
                        // If the response is not JSON, no dialog appears and the list is not
                        // reloaded.
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
