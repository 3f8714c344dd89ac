/*
 * Shows the driver's orders in three tabbed pages for today, tomorrow and this month, and keeps
 * them in step with the server. Each load posts the stored credentials to an orders endpoint
 * chosen by the user's activity type and passes any service status to the host activity. It then
 * either builds a fresh pager adapter or hands the new response to the existing one. When hosted
 * by MainActivity, it also registers callbacks through which that activity sets tab badges, asks
 * for a refresh, or marks orders as denied or deleted on every page. A one-time guided tour over
 * the three tabs can follow a successful load.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.MainActivity;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterVPMain;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Fragment1Main extends Fragment implements View.OnClickListener {

    public static final String TAG = "Fragment1Main";

    /**
     * Milliseconds that each of the first two tour prompts stays up before the sequence moves on.
     */
    private static final int TOUR_SEQUENCE_TIME = 5000;

    private WebService webService;
    private Fragment1MainClicks fragment1MainClicks;
    /**
     * Raw text of the most recent successful orders response; static, so it is shared across
     * instances and outlives this fragment. It is set before parsing, so it also holds a response
     * that then fails to parse as JSON.
     */
    public static String RESPONSE = null;
    /**
     * Static and written only by onResume and onPause, so it is true exactly while an instance of
     * this screen is resumed.
     */
    public static boolean isInMain;

    private boolean badge = false;
    private Context mContext;
    private Activity activity;

    private AppBarLayout appbar;
    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager vp;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static Fragment newInstance() {
        return new Fragment1Main();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Both casts assume the host is an Activity implementing Fragment1MainClicks; any other
        // host makes onAttach throw ClassCastException.
        this.activity = (Activity) context;
        fragment1MainClicks = (Fragment1MainClicks) activity;

        webService = new WebService(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1_main, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs with isReBinding false, so it always builds the pager adapter;
        // swipeRefreshLayout is already set because onCreateView runs before this method.
        fetchData(false, "onActivityCreated");

        // Only MainActivity offers the badge and order callbacks; under another host the fragment
        // still loads and refreshes, but without them.
        if (activity instanceof MainActivity) {

            ((MainActivity) activity).badgeNotifier(new MainActivity.NotificationBadgeSetter() {
                @Override
                public void onTabBadgeSet(String title, int pos) {
                    Helper.badgeSetter(mContext, tabs, title, pos);
                }
            });

            ((MainActivity) activity).actionListener(new MainActivity.OrderActionListener() {
                @Override
                public void onOrderAction(String operation) {
                    // The listener reacts only to the exact action "refresh"; any other operation
                    // string is ignored.
                    if (operation.matches("refresh")) {
                        fetchData(true, "MainActivity.OrderActionListener/onOrderAction");
                    }
                }

                @Override
                public void deniedOrders(int orderId) {
                    // Before the first orders response there are no pages to mark.
                    if (adapter == null)
                        return;
                    // The bound of 3 matches the three pages built in setRequestsAdapter; each
                    // page gets the denied id and then reprocesses its response.
                    for (int i = 0; i < 3; i++) {
                        // instantiateItem returns the existing page fragment if there is one.
                        Fragment11Requests fragment1Requests = (Fragment11Requests) adapter.instantiateItem(vp, i);
                        fragment1Requests.deniedIDs.add(orderId);
                        fragment1Requests.handleResponse();
                    }
                }

                @Override
                public void deleteOrder(int deleteOrderID) {
                    if (adapter == null)
                        return;
                    // Each page holds its own orders adapter, so the order is removed from all
                    // three lists.
                    for (int i = 0; i < 3; i++) {
                        Fragment11Requests fragment1Child = (Fragment11Requests) adapter.instantiateItem(vp, i);
                        fragment1Child.ordersAdapter.removeOrder(deleteOrderID);
                    }
                }
            });
        }

        // Pull-to-refresh rebinds: if an adapter already exists, it only receives the new response
        // instead of being rebuilt.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(true, "swipeRefreshLayout/onRefresh");
            }
        });
    }

    /**
     * Pager adapter for the current view; it is null until the first successful load builds it,
     * and it is reset to null whenever the view is recreated.
     */
    private AdapterVPMain adapter;

    private void fetchData(boolean isReBinding, String defaultTAG) {
        Helper.logWarning(TAG, "run in: " + defaultTAG);
        // matches requires the whole string to equal "mass"; every other activity choice uses the
        // taxi_drivers endpoint.
        String url = mContext.getString(R.string.url_main) +
                ((DataBase.getUserActivityChoosen(getContext()).matches("mass"))
                        ? "drivers/orders" : "taxi_drivers/orders");
        // The stored mobile and password entries are copied into a new map that is sent as the
        // request parameters.
        HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(mContext));
        // The spinner shows until the callback runs, which turns it off on failure as well as
        // success.
        swipeRefreshLayout.setRefreshing(true);
        webService.Request(url, params, (isSuccess, response) -> {
            swipeRefreshLayout.setRefreshing(false);
            if (isSuccess) {
                RESPONSE = response.toString();
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());

                    // The status is forwarded only when the key exists; optInt turns a non-numeric
                    // value into 0.
                    if (jsonResponse.has("service_status")) {
                        fragment1MainClicks.onStatusChange(
                                jsonResponse.optInt("service_status")
                        );
                    }

                    // A rebind keeps the existing page fragments and updates them in place. A
                    // rebind after the view was recreated finds adapter null and builds a new one.
                    if (isReBinding) {
                        if (adapter != null) {
                            adapter.updateResponse(response.toString(), "امروز", "فردا", "این ماه");
                            adapter.notifyDataSetChanged();
                        } else {
                            setRequestsAdapter(response, "امروز", "فردا", "این ماه");
                        }
                    } else {
                        Helper.logWarning(TAG, "ffragment manager is Added? " + isAdded());
                        // A non-rebinding load, such as the first one from onActivityCreated,
                        // always builds a new adapter.
                        setRequestsAdapter(response, "امروز", "فردا", "این ماه");
                    }

                    // Resets the shared new-order counters, one per tab, after every successful
                    // load.
                    MainActivity.newOrdersCount = new int[3];
                    // After one second, the badge is removed from whichever tab is selected at
                    // that moment, because vp.getCurrentItem() is read when the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Helper.badgeRemover(tabs, vp.getCurrentItem());
                        }
                    }, 1000);

                    // Runs after every successful load while the tabs are shown (not while this
                    // fragment waits in the back stack, e.g. under a chat opened from a
                    // notification); startTour itself shows the tour only until it has been marked
                    // as watched.
                    if (isAdded()) startTour();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setRequestsAdapter(Object response, String todayTitle, String tomorrowTitle, String thisMonthTitle) {

        // isAdded is checked first because getChildFragmentManager throws when the fragment has no
        // host; a response that arrives after detaching builds nothing.
        if (!isAdded() || getChildFragmentManager() == null)
            return;

        // The pages live in the child fragment manager, so they are owned by this fragment rather
        // than the activity.
        adapter = new AdapterVPMain(getChildFragmentManager());
        adapter.clearAdapter();
        // All three pages receive the same full response string, each with a different type
        // constant.
        adapter.addFragment(Fragment11Requests.newInstance(Fragment11Requests.TYPE_TRIPS_TODAY, response.toString()), todayTitle);
        adapter.addFragment(Fragment11Requests.newInstance(Fragment11Requests.TYPE_TRIPS_TOMORROW, response.toString()), tomorrowTitle);
        adapter.addFragment(Fragment11Requests.newInstance(Fragment11Requests.TYPE_TRIPS_THIS_MONTH, response.toString()), thisMonthTitle);
        vp.setAdapter(adapter);
        // setupWithViewPager must follow setAdapter so the tabs are built from the three pages and
        // their titles; startTour later targets tabs 0 to 2.
        tabs.setupWithViewPager(vp);
        adapter.updateResponse(response.toString(), todayTitle, tomorrowTitle, thisMonthTitle);
        adapter.notifyDataSetChanged();
    }

    private void initialize(View view) {
        appbar = view.findViewById(R.id.fr_1_main_appbar);
        toolbar = view.findViewById(R.id.fr_1_main_toolbar);
        tabs = view.findViewById(R.id.fr_1_main_tabs);
        vp = view.findViewById(R.id.fr_1_main_vp);
        // A recreated view (back from the map or chat) has a new pager and tabs, so the next load
        // builds their adapter instead of updating the old pager's one.
        adapter = null;
        vp.setRotation(180);
        // With three pages, a limit of 3 keeps every page created while any one is shown.
        vp.setOffscreenPageLimit(3);

        FloatingActionButton fr_1_expand_btn = view.findViewById(R.id.fr_1_expand_btn);
        fr_1_expand_btn.setOnClickListener(this);
        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fr_1_expand_btn) {
            badge = !badge;
        }
    }

    /**
     * The host activity must implement this, since onAttach casts to it; fetchData reports the
     * server's service_status through onStatusChange.
     */
    public interface Fragment1MainClicks {
        void onMapClick();
        void onStatusChange(int status);
    }

    private void startTour() {
        // The tour is marked watched only when the whole sequence completes, so an interrupted
        // tour is offered again after the next successful load.
        if (!DataBase.isTourWatched(mContext, "requests")) {

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_bold));

            // The three prompts point at tabs 0, 1 and 2 in order. The first two are created
            // prompts limited to TOUR_SEQUENCE_TIME, while the last is added from its builder with
            // no time limit.
            new MaterialTapTargetSequence().addPrompt(new MaterialTapTargetPrompt.Builder(activity)
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryTextTypeface(tf)
                    .setTarget(tabs.getTabAt(0).view)
                    .setPrimaryText("درخواست های امروز")
                    .setSecondaryText(" در این بخش سفرهایی که در روز جاری توسط مسافران رزرو می گردد نمایش داده می شود")
                    .setFocalPadding(R.dimen.tour_guide_padding)
                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                    .setFocalColour(mContext.getResources().getColor(android.R.color.transparent))
                    .create(), TOUR_SEQUENCE_TIME)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(activity)
                            .setPrimaryTextTypeface(tf)
                            .setSecondaryTextTypeface(tf)
                            .setTarget(tabs.getTabAt(1).view)
                            .setPrimaryText("درخواست های فردا")
                            .setSecondaryText("در این بخش سفرهایی که برای ۲۴ ساعت آینده توسط مسافران رزرو می گردد نمایش داده می شود ")
                            .setFocalPadding(R.dimen.tour_guide_padding)
                            .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                            .setFocalColour(mContext.getResources().getColor(android.R.color.transparent))
                            .create(), TOUR_SEQUENCE_TIME)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(activity)
                            .setPrimaryTextTypeface(tf)
                            .setSecondaryTextTypeface(tf)
                            .setTarget(tabs.getTabAt(2).view)
                            .setPrimaryText("درخواست های این ماه")
                            .setSecondaryText("در این بخش درخواست سفرهایی که مربوط به روزهای آتی تا حداکثر ۳۰ روز آینده می باشد نمایش داده می شود")
                            .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                            .setFocalColour(mContext.getResources().getColor(android.R.color.transparent))
                            .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                            .setFocalPadding(R.dimen.tour_guide_padding))
                    .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                        @Override
                        public void onSequenceComplete() {
                            DataBase.tourWatched(mContext, "requests", true);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInMain = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isInMain = false;
    }
}
