/*
 * Robolectric tests for the main screen's jobs: going online or offline through the toolbar
 * switch, the three request lists, order details and the trip history. Each test starts with a
 * fresh backend and the seed's first driver stored, then launches the app itself, so it can set up
 * Android's part first. Helpers find the request-list fragments by type inside main_fragment, lay
 * a list out so its rows exist, click a row and start the screen it asks for, and hand a finished
 * screen's result back. post calls the backend's drivers/ endpoints and parses the JSON reply. It
 * is used both to check the server's record and to act as a second driver (09120000002).
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.Fragment11Requests;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;
import ir.quarivik.rahinodriver.services.ServiceLocationTrack;
import stubserver.StubServer;

/** Jobs of the main screen: online/offline, the request lists, an order's details, trip history. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Set by launch(), or directly by tests that reach the main screen another way.
     */
    private MainActivity main;

    /**
     * This does not launch the app, so a test can first register services, clear the first-order
     * flag or open the app from a link.
     */
    @Before
    public void mainScreen() throws Exception {
        Jobs.freshServer();
        Jobs.storeDriver("09120000001", "24680");
    }

    private void launch() throws Exception {
        main = (MainActivity) Jobs.launch();
    }

    @Test
    public void switchGoesOnlineWithTrackingAndOfflineStopsIt() throws Exception {
        // Android's part: the service the activity starts and binds.
        Intent track = new Intent(Jobs.app(), ServiceLocationTrack.class);
        // The service is only created here. Its onStartCommand is run by hand further down, once
        // the app has asked to start it.
        ServiceController<ServiceLocationTrack> service = Robolectric.buildService(ServiceLocationTrack.class, track).create();
        // The binder is registered for this intent, so the activity's bindService connects to this
        // same service instance.
        shadowOf(Jobs.app()).setComponentNameAndServiceForBindServiceForIntent(track, track.getComponent(), service.get().onBind(track));
        launch();
        Switch status = main.findViewById(R.id.toolbar_status_switch);
        assertFalse(status.isChecked());

        status.performClick();
        // The switch stays disabled while its request is in flight, so enabled again means the
        // reply has been handled.
        Jobs.until(status::isEnabled);
        assertTrue(status.isChecked() && DataBase.serviceStatus(main));
        // The server's own record confirms the change, not just the switch.
        assertEquals(1, post("users/check_login", "09120000001", "24680").getJSONObject("info").getInt("service_status"));
        Intent started = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(ServiceLocationTrack.class.getName(), started.getComponent().getClassName());
        assertFalse(shadowOf(Jobs.app()).getBoundServiceConnections().isEmpty());
        // Going online enqueues WorkManager work tagged locationUpdate.
        Jobs.until(() -> work(WorkInfo.State.ENQUEUED));
        // The start command is run as Android would run it, and the service then schedules exactly
        // one alarm.
        service.withIntent(started).startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Android's part: the started service shows among the running ones, and an unbind tells the connection nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = track.getComponent();
        shadowOf(Jobs.app().getSystemService(ActivityManager.class)).setServices(List.of(running));
        // Otherwise Robolectric would call onServiceDisconnected on unbind, which Android does not
        // do.
        shadowOf(Jobs.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        status.performClick();
        Jobs.until(status::isEnabled);
        assertFalse(status.isChecked() || DataBase.serviceStatus(main));
        assertEquals(0, post("users/check_login", "09120000001", "24680").getJSONObject("info").getInt("service_status"));
        // Going offline cancels the work, and the test waits until no enqueued entry is left.
        Jobs.until(() -> work(WorkInfo.State.CANCELLED) && !work(WorkInfo.State.ENQUEUED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Online again while the service still runs, then offline: it was unbound once, and only once.
        status.performClick();
        Jobs.until(status::isEnabled);
        status.performClick();
        Jobs.until(status::isEnabled);
        // The unbound-connection list builds up over the whole test, so a second unbind would make
        // it 2.
        assertEquals(1, shadowOf(Jobs.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void aReplyAgainstTheToggleSettlesTheSwitchWithNoFurtherRequest() throws Exception {
        launch();
        // The server is now online while the switch still shows offline, so the tap below goes
        // against the server's state.
        post("users/change_service_status", "09120000001", "24680"); // gone online elsewhere
        Switch status = main.findViewById(R.id.toolbar_status_switch);
        status.performClick();
        Jobs.until(status::isEnabled);
        // One more step gives any follow-up request time to go out. The server staying at 0 shows
        // none was sent.
        Jobs.step();
        assertTrue(status.isEnabled() && !status.isChecked());
        assertEquals(0, post("users/check_login", "09120000001", "24680").getJSONObject("info").getInt("service_status"));
    }

    @Test
    public void requestListsFillFromServerAndRefreshReloadsThem() throws Exception {
        launch();
        // The seed gives three type-1, one type-2 and two type-3 requests.
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(count(1), count(2), count(3)));
        // The exclusive icon shows for an exclusive trip (service type 3) alone.
        assertEquals(View.GONE, row(1, 0).findViewById(R.id.row_orders_trip_exclusive_iv).getVisibility());
        assertEquals(View.VISIBLE, row(2, 0).findViewById(R.id.row_orders_trip_exclusive_iv).getVisibility());

        // The second driver takes order 101, so after the refresh type 1 holds 2.
        post("orders/accept_request", "09120000002", "13579", "order", "101");
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is called as
        // a swipe would call it.
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        Jobs.until(() -> !refresh.isRefreshing());
        // The extra step lets the adapters rebind after the indicator clears.
        Jobs.step();
        assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(count(1), count(2), count(3)));
    }

    @Test
    public void tripDetailsLoadAndAcceptTakesTheOrder() throws Exception {
        launch();
        // The details fail to load: the map button has no order to show.
        StubServer.stop();
        // With the backend down the details request fails. The test then only requires that
        // tapping the map button afterwards throws nothing.
        Activity failed = open(1, 0);
        Jobs.until(() -> !Jobs.shown(Helper.progress));
        failed.findViewById(R.id.trip_history_show_map_origin_btn).performClick();
        // A fresh backend is started for the rest of the test.
        Jobs.freshServer();

        Activity details = open(1, 0);
        Jobs.until(() -> text(details, R.id.order_detail_start_source_address_tv).equals("تهران، میدان آزادی"));
        details.findViewById(R.id.order_detail_accept_order_btn).performClick();
        // Without clearing the first-order flag, the first accept shows a notice that must be
        // approved.
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick(); // the first order's notice
        Jobs.until(details::isFinishing);
        // The result must reach the main screen for its list to update.
        back(details);
        JSONObject order = post("orders/details", "09120000001", "24680", "order", "101").getJSONArray("order").getJSONObject(0);
        assertTrue(order.getBoolean("accepted"));
        // The server marks the accepted order with status 7.
        assertEquals(7, order.getInt("status"));
        Jobs.until(() -> row(1, 0).findViewById(R.id.row_orders_btn) != null);
    }

    @Test
    public void orderTakenByAnotherIsDroppedAndAuctionOrderTakesAPriceOffer() throws Exception {
        // Clearing the flag skips the first-order notice, so accept sends at once.
        DataBase.firstOrder(Jobs.app(), false);
        launch();
        Activity details = open(3, 0);
        Jobs.until(() -> !text(details, R.id.order_detail_start_source_address_tv).isEmpty());
        // The second driver takes order 106 after its details have loaded but before this driver
        // accepts it.
        post("orders/accept_request", "09120000002", "13579", "order", "106");
        details.findViewById(R.id.order_detail_accept_order_btn).performClick();
        Jobs.until(details::isFinishing);
        assertEquals("order accepted by another driver", text(Helper.dialogError.getWindow().getDecorView(), R.id.dialog_message_tv));
        // The details screen returns operation remove, and the main screen drops the row once it
        // gets the result, so type 3 goes from 2 to 1.
        assertEquals("remove", shadowOf(details).getResultIntent().getStringExtra("operation"));
        back(details);
        Jobs.until(() -> count(3) == 1);

        Activity auction = open(2, 0);
        View offer = auction.findViewById(R.id.order_detail_send_new_price_btn);
        // The offer button shows only after the auction order's details arrive.
        Jobs.until(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_price)).setText("3000000");
        dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(auction::isFinishing);
        JSONObject order = post("orders/details", "09120000001", "24680", "order", "104").getJSONArray("order").getJSONObject(0);
        // The backend keeps the offer under these field names, spelled as the server sends them.
        assertEquals("3000000", order.getJSONObject("price_annunciaition").getString("driver_annunciaition"));
    }

    /** Its own sandbox loads the app's fragments anew, as a new run of the app does. */
    @Test
    @Config(instrumentedPackages = "ir.quarivik.rahinodriver.fragments")
    public void tripHistoryOpensFromTheBoomMenuAfterThePaymentReturn() throws Exception {
        // The app opens from the payment return; "back to app" shows the wallet, so no request list has loaded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rahinodriver://payment?Status=NOK&credit=0&type=charge_wallet"));
        // A payment return with Status=NOK opens the host screen rather than the main one.
        Activity host = Robolectric.buildActivity(ActivityHost.class, link).setup().get();
        // The main screen started next needs location permission, which Jobs.launch would
        // otherwise have granted.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.findViewById(R.id.host_btn_approve).performClick();
        main = (MainActivity) Jobs.next();
        Jobs.step();
        Jobs.menu(main, MainActivity.MENU_HISTORY);
        // The history replaces the tabs in the container under the tag currentFragment, and its
        // rows come from the backend.
        Jobs.until(() -> main.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof Fragment11Requests
                && Jobs.rows(main.findViewById(R.id.main_activity_container)) > 0);
        assertEquals("تاریخچه سفرها", text(main, R.id.toolbar_title));
        // That fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("currentFragment").getView();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("تهران، پونک", text(first, R.id.row_orders_trip_loc_start_tv));
        // History rows hide the order buttons shown on request rows.
        assertEquals(View.GONE, first.findViewById(R.id.row_orders_btn_layout).getVisibility());
    }

    @Test
    public void anOrderDeniedBeforeTheListLoadsIsLetGo() throws Exception {
        // With the backend down and the main tab reopened, the cancel and remove results for order
        // 101 come before any list has loaded. The test only requires that neither call throws.
        launch();
        StubServer.stop();
        Jobs.menu(main, MainActivity.MENU_MAIN);
        Jobs.step();
        ObjectOrder order = new ObjectOrder();
        order.setId(101);
        main.onActivityResult(MainActivity.REQUEST_ORDER, Activity.RESULT_OK, new Intent().putExtra("operation", "cancel").putExtra("order", order));
        main.onActivityResult(MainActivity.REQUEST_ORDER, Activity.RESULT_OK, new Intent().putExtra("operation", "remove").putExtra("order", order));
    }

    /**
     * Blocks on WorkManager's future for the locationUpdate tag and rethrows its checked
     * exceptions unchecked.
     */
    private static boolean work(WorkInfo.State state) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag("locationUpdate").get();
            return infos.stream().anyMatch(w -> w.getState() == state);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looks among main_fragment's child fragments for the request list of the given type. It fails
     * the test when none matches.
     */
    private RecyclerView list(int type) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof Fragment11Requests && ((Fragment11Requests) f).getType() == type) return (RecyclerView) f.getView();
        }
        throw new AssertionError("no list of type " + type);
    }

    private int count(int type) {
        return list(type).getAdapter().getItemCount();
    }

    private View row(int type, int position) {
        RecyclerView list = list(type);
        // Without a measure and layout the list has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a request row as the driver does and starts the screen the app asks for. */
    private Activity open(int type, int position) {
        row(type, position).findViewById(R.id.row_orders_layout).performClick();
        return Jobs.next();
    }

    /** Android's part: hands the finished screen's result back to the main screen. */
    private void back(Activity finished) {
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * more holds key, value pairs. Values are URL-encoded, but mobile and password are sent as
     * given.
     */
    private static JSONObject post(String op, String mobile, String password, String... more) throws Exception {
        StringBuilder body = new StringBuilder("mobile=" + mobile + "&password=" + password);
        for (int i = 0; i < more.length; i += 2) body.append('&').append(more[i]).append('=').append(URLEncoder.encode(more[i + 1], "UTF-8"));
        return new JSONObject(Jobs.post("drivers/" + op, body.toString()));
    }
}
