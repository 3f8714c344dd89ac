/*
 * Runs whole trips through the main screen against the server reached by Jobs.post. A test opens
 * and accepts an order, moves to the map, reports arrival and trip end, and answers the closing
 * poll. It then reads the order back from the server to check its stored status, price or leg.
 * Tests act by clicking views found by their exact text and wait with Jobs.until for each result.
 * They feed a simulated GPS fix wherever the flow needs the driver's position.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import ir.quarivik.rahinodriver.fragments.Fragment1MapCedar;

/** Issue 7 items 4-5: running a trip on the map and chatting with the passenger, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Each test starts on the screen Jobs.mainScreen returns; the helpers below read
        // main-screen views from it.
        main = (MainActivity) Jobs.mainScreen();
    }

    @Test
    public void exclusiveTripFromAcceptToPoll() throws Exception {
        row("تهران، تجریش").findViewById(R.id.row_orders_layout).performClick();
        Activity details = Jobs.next();
        // Waits until the accept button is on screen before clicking it.
        Jobs.until(() -> details.findViewById(R.id.order_detail_accept_order_btn).isShown());
        details.findViewById(R.id.order_detail_accept_order_btn).performClick();
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(details::isFinishing);
        // Robolectric does not hand a finished activity's result back to its caller by itself. So
        // the result the details screen set is delivered to main for the request main started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(details).getResultIntent());
        // Waits for the accepted order's row to carry an action button, then checks that button's
        // label.
        Jobs.until(() -> row("تهران، تجریش").findViewById(R.id.row_orders_btn) != null);
        assertEquals("حرکت به سمت مسافران", ((TextView) row("تهران، تجریش").findViewById(R.id.row_orders_btn)).getText().toString());
        // The end-trip button returned here is kept to drive the trip further on.
        TextView end = toMap("تهران، تجریش");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof Fragment1MapCedar);

        // The fix sits at latitude 35.80. The wait accepts a marker there, and the assertion then
        // looks for a marker at exactly 35.8040.
        fix();
        MapView map = main.findViewById(R.id.mapView);
        Jobs.until(() -> marker(map, 35.80));
        assertTrue(marker(map, 35.8040));

        main.findViewById(R.id.fr_1_info_btn).performClick();
        // The info sheet's cost starts with the base price 3200000, which the final price check
        // below builds on.
        assertTrue(((TextView) main.findViewById(R.id.bottom_sheet_trip_cost)).getText().toString().startsWith("3200000"));
        main.findViewById(R.id.bottom_sheet_dissmiss_btn).performClick();
        main.findViewById(R.id.fr_1_call_customer_btn).performClick();
        assertDialled("tel:09350000504");

        // The first click reports arrival. The label then changes and the map gains at least three
        // markers, of which exactly one sits at the fix's latitude 35.80.
        end.performClick();
        Jobs.until(() -> "پایان سفر".contentEquals(end.getText()));
        Jobs.until(() -> map.getOverlays().stream().filter(o -> o instanceof Marker).count() >= 3);
        assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Marker && ((Marker) o).getPosition().getLatitude() == 35.80).count());
        end.performClick();
        // The second click opens the overtime dialog. Entering 2 units makes the expected price
        // 3200000 + 2 × 40000 = 3280000, checked against the server's copy below.
        Helper.et_overtime.setText("2");
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(() -> main.findViewById(R.id.bottom_sheet_end_trip_poll_0) != null);
        // Picks the first poll option. The success toast is read through the toast_tv view inside
        // the toast's custom layout.
        main.findViewById(R.id.bottom_sheet_end_trip_poll_0).performClick();
        Jobs.until(() -> ShadowToast.getLatestToast() != null && "سفر شما با موفقیت پایان یافت".contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText()));
        JsonObject kept = order(104);
        // Order 104, as the server keeps it, now has status 2 and the price raised by overtime.
        assertEquals(2, kept.get("status").getAsInt());
        assertEquals(3200000 + 2 * 40000, kept.get("order_price").getAsInt());
        Jobs.until(() -> !Jobs.shown(Helper.progress)); // the trip history that follows has come
    }

    @Test
    public void callingAnOrderWithTwoNumbersOffersBoth() throws Exception {
        // This order has a second number, so the call button opens a sheet fragment to choose
        // between the two rather than dialling directly.
        toMap("تهران، خیابان ولیعصر");
        main.findViewById(R.id.fr_1_call_customer_btn).performClick();
        Jobs.until(() -> main.getSupportFragmentManager().findFragmentByTag("Fragment1MapCedar") != null);
        View sheet = main.getSupportFragmentManager().findFragmentByTag("Fragment1MapCedar").getView();
        // The passenger button's label ends with the passenger's number; the other button dials
        // the second number.
        assertTrue(((TextView) sheet.findViewById(R.id.fr_call_passenger_btn)).getText().toString().endsWith("09350000502"));
        sheet.findViewById(R.id.fr_call_other_btn).performClick();
        assertDialled("tel:09350000602");
    }

    @Test
    public void roundTripEndsTheForwardLegThenRunsTheReturnLeg() throws Exception {
        TextView end = toMap("تهران، خیابان ولیعصر");
        // A round trip names its leg in the button label. The forward leg runs arrival, then end,
        // after which a row waiting for the return leg appears in the list.
        assertEquals("به مسافران رسیدم\n(مسیر رفت)", end.getText().toString());
        fix();
        end.performClick();
        Jobs.until(() -> "اعلام اتمام سفر\n(مسیر رفت)".contentEquals(end.getText()));
        end.performClick();
        Jobs.until(() -> row("در انتظار شروع برگشت") != null);
        // The return leg repeats the same steps from its own row, and ending it brings up the poll
        // sheet.
        TextView back = toMap("در انتظار شروع برگشت");
        assertEquals("به مسافران رسیدم\n(مسیر برگشت)", back.getText().toString());
        fix();
        back.performClick();
        Jobs.until(() -> "اعلام اتمام سفر\n(مسیر برگشت)".contentEquals(back.getText()));
        back.performClick();
        Jobs.until(() -> main.findViewById(R.id.bottom_sheet_end_trip_poll_1) != null);
        // Once both legs are done, the server keeps order 102 with status 2 and sweep set to
        // return.
        JsonObject kept = order(102);
        assertEquals(2, kept.get("status").getAsInt());
        assertEquals("return", kept.get("sweep").getAsString());
    }

    @Test
    public void arrivalWaitsForTheDriversFix() throws Exception {
        TextView end = toMap("تهران، خیابان ولیعصر");
        // Arrival is reported with no GPS fix. After twenty steps the server's order 102 is still
        // at status 8, and the label advances once the fix arrives.
        end.performClick();
        for (int i = 0; i < 20; i++) Jobs.step();
        assertEquals(8, status(102));
        fix();
        Jobs.until(() -> "اعلام اتمام سفر\n(مسیر رفت)".contentEquals(end.getText()));
    }

    /** The driver's position comes in from the GPS; the map draws it and the arrival report waits for it. */
    private static void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.80);
        fix.setLongitude(51.43);
        // Both the wall-clock time and the elapsed-realtime stamp are set, since Android counts a
        // location without them as incomplete.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Robolectric's shadow LocationManager hands the fix to the listeners registered with the
        // app's location service.
        shadowOf(Jobs.app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static int status(int order) throws Exception {
        return order(order).get("status").getAsInt();
    }

    /** The order as the server keeps it. */
    private static JsonObject order(int id) throws Exception {
        // The details reply holds the order in an array named order; its first element is
        // returned.
        return JsonParser.parseString(post("orders/details", "order=" + id)).getAsJsonObject()
                .getAsJsonArray("order").get(0).getAsJsonObject();
    }

    /** Goes to the source of the order whose row holds the text; the map's status button. */
    private TextView toMap(String text) {
        // The row's button asks for confirmation in a dialog. After approving, the map's end-trip
        // button is awaited and returned so callers can drive the trip.
        row(text).findViewById(R.id.row_orders_btn).performClick();
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(() -> main.findViewById(R.id.fr_1_end_trip_btn) != null);
        return main.findViewById(R.id.fr_1_end_trip_btn);
    }

    @Test
    public void chatWithPassengerLoadsAndSends() throws Exception {
        String text = "ده دقیقه دیگر می رسم";
        row("تهران، خیابان ولیعصر").findViewById(R.id.row_orders_btn_chat).performClick();
        // Opening chat from the row first shows one stored message.
        Jobs.until(() -> main.findViewById(R.id.chat_rv) != null && Jobs.rows(main.findViewById(R.id.chat_rv)) == 1);
        ((TextView) main.findViewById(R.id.et_chatbox)).setText(text);
        main.findViewById(R.id.btn_send).performClick();
        // Sending adds a second row on screen and becomes the second entry of the server's chat
        // for order 102.
        Jobs.until(() -> Jobs.rows(main.findViewById(R.id.chat_rv)) == 2);
        assertTrue(has(main.findViewById(R.id.chat_rv), text));
        JsonArray chat = JsonParser.parseString(post("orders/get_chat", "order=102&passenger=502")).getAsJsonObject().getAsJsonArray("chat");
        assertEquals(text, chat.get(1).getAsJsonObject().get("message").getAsString());

        // Recreating the activity with the chat open must still bring back the main pager.
        Activity again = Jobs.recreate(main);
        Jobs.until(() -> again.findViewById(R.id.fr_1_main_vp) != null);
    }

    private static void assertDialled(String number) {
        // The next activity started from the app must be an ACTION_DIAL intent with the number as
        // its data, so the dialer opens with the number filled in.
        Intent dial = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    private static boolean marker(MapView map, double lat) {
        // Latitudes are compared with ==, so a marker matches only at exactly the given value.
        return map.getOverlays().stream().anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().getLatitude() == lat);
    }

    private static String post(String op, String form) throws Exception {
        // Every query goes under the drivers/ path, with the same mobile and password fields
        // placed ahead of the form.
        return Jobs.post("drivers/" + op, "mobile=09120000001&password=24680&" + form);
    }

    /** The row of a shown order list that holds the text, null when none. */
    private View row(String text) {
        return row(main.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search. The direct children of a shown RecyclerView are checked as rows, then
     * the search descends into every child of a ViewGroup and returns the first match.
     */
    private static View row(View view, String text) {
        if (view instanceof RecyclerView && view.isShown()) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                if (has(((RecyclerView) view).getChildAt(i), text)) return ((RecyclerView) view).getChildAt(i);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View r = row(((ViewGroup) view).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    private static boolean has(View view, String text) {
        // True when Jobs.views finds a TextView under the view whose text equals this text
        // exactly.
        return !Jobs.views(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).isEmpty();
    }
}
