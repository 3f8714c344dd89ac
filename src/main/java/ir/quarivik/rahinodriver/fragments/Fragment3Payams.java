/*
 * Shows the driver's messages in a two-tab pager, general and important, and fills both tabs from
 * one server response. onAttach must run first, since it stores the context and creates the
 * WebService that fetchData uses. onCreateView links the tabs to the pager, loads the data once,
 * and wires swipe-to-refresh to load it again. fetchData picks the endpoint from the stored
 * activity and posts the stored mobile and password. The first successful load builds a new
 * adapter with two child fragments, and a refresh passes the new response to the existing adapter.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterVPPayams;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3Payams extends Fragment {

    private Context mContext;
    private ViewPager vp;
    private TabLayout tabLayout;
    private AdapterVPPayams adapterVPPayams;
    private WebService webService;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The flag travels in the arguments bundle, so it survives the framework recreating the
     * fragment; onCreateView reads it back with false as the default.
     */
    public static Fragment newInstance(boolean importantItem) {
        Fragment3Payams fr_3_payams = new Fragment3Payams();
        Bundle bundle = new Bundle();
        bundle.putBoolean("important", importantItem);
        fr_3_payams.setArguments(bundle);
        return fr_3_payams;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        webService = new WebService(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment3_payams, container, false);
        vp = rootView.findViewById(R.id.fr_3_vp);
        tabLayout = rootView.findViewById(R.id.fr_3_tabs);
        tabLayout.setupWithViewPager(vp);
        vp.setRotation(180);
        Helper.overrideFonts(mContext, tabLayout);

        swipeRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        boolean importantItem = false;
        if (getArguments() != null)
            importantItem = getArguments().getBoolean("important");
        // Only this first load may switch to the important tab, as asked by the argument.
        fetchData(false, importantItem);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false for importantItem, so the user stays on the tab they are
                // viewing.
                fetchData(true, false);
            }
        });


        return rootView;
    }

    private void fetchData(boolean refresh, boolean importantItem) {
        // endpoint depends on the chosen activity (mass or taxi)
        String url = mContext.getString(R.string.url_main);
        // matches is a full-string regex match, so only exactly "mass" picks the drivers endpoint;
        // any other value goes to the taxi one.
        if (DataBase.getUserActivityChoosen(getContext()).matches("mass")) {
            url += "drivers/messages";
        } else {
            url += "taxi_drivers/messages";
        }

        Map<String, String> params = new HashMap<>(DataBase.mobilePassword(mContext));
        // The spinner also shows on the first load, and the callback stops it whatever the
        // outcome, before it checks success.
        swipeRefreshLayout.setRefreshing(true);
        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                swipeRefreshLayout.setRefreshing(false);
                if (success) {
                    try {
                        JSONObject jRootObject = new JSONObject(response.toString());
                        // The first load builds the adapter; a refresh updates the one the pager shows.
                        boolean update = refresh && adapterVPPayams != null;
                        // A refresh that arrives before any adapter exists is treated like a first
                        // load.
                        if (!update) {
                            adapterVPPayams = new AdapterVPPayams(getChildFragmentManager());
                            adapterVPPayams.clearAdapter();
                        }
                        if (jRootObject.has("messages")) {
                            JSONObject jMessagesObject = jRootObject.optJSONObject("messages");
                            JSONArray jNormalAr = jMessagesObject.optJSONArray("normal");
                            JSONArray jImportantAr = jMessagesObject.optJSONArray("important");

                            // Both arrays must be present. Otherwise nothing changes, and on a
                            // first load the new adapter is never attached to the pager.
                            if (jNormalAr != null && jImportantAr != null) {
                                if (update) {
                                    // The adapter gets the whole raw response, not the parsed
                                    // arrays, and works out each tab's content itself.
                                    adapterVPPayams.updateResponse(response.toString());
                                    adapterVPPayams.notifyDataSetChanged();
                                } else {
                                    // Each child fragment receives the full response string, and
                                    // the order of these calls fixes the tab indexes: general is
                                    // 0, important is 1.
                                    adapterVPPayams.addFragment(Fragment31Omumi.newInstance(response.toString()), "عمومی");
                                    adapterVPPayams.addFragment(Fragment32Mohem.newInstance(response.toString()), "مهم");
                                    vp.setAdapter(adapterVPPayams);
                                }

                                // Index 1 is the important tab, the second one added above.
                                if (importantItem)
                                    vp.setCurrentItem(1);
                            }

                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the spinner has already been stopped.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
