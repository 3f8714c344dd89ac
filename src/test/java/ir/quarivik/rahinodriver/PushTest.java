/*
 * Robolectric tests that feed the server's push messages straight into the app's Firebase
 * messaging service while a driver is on the main screen. Each test starts from Jobs.mainScreen
 * and first checks that it really landed on MainActivity. push builds a RemoteMessage from string
 * pairs and calls onMessageReceived on a newly set-up service. backend acts for a driver through
 * the real endpoints before a push announces the change. find and todayRows read the resulting
 * screen: a TextView with exact text, and the row count of the first shown list in the day pager.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.util.List;

import ir.quarivik.rahinodriver.fragments.FragmentChat;
import ir.quarivik.rahinodriver.services.ServiceFirebaseMessaging;

/** A driver on the main screen gets the server's pushes through the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Activity main;

    @Before
    public void mainScreen() throws Exception {
        main = Jobs.mainScreen();
        assertEquals(MainActivity.class, main.getClass());
    }

    /** Hands the push service a message whose data are the given key, value pairs. */
    private static void push(String... data) {
        // Pairs are read two at a time, so an odd count throws on the missing value.
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // Each push goes to a new service instance, so nothing carries over between messages in
        // the service itself.
        Robolectric.setupService(ServiceFirebaseMessaging.class).onMessageReceived(new RemoteMessage(bundle));
    }

    /** What happens elsewhere: a driver's call to the backend, the way the app makes it. */
    private static void backend(String mobile, String password, String op, String params) throws Exception {
        // params is appended as is, so the caller must encode its values.
        Jobs.post("drivers/" + op, "mobile=" + mobile + "&password=" + password + "&" + params);
    }

    private static TextView find(View view, String text) {
        // Jobs.views lists the root before its children, so this is the first match in depth-first
        // order.
        List<View> found = Jobs.views(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private int todayRows() {
        // Only the first shown list with rows under the pager is counted, which on the main screen
        // is today's list.
        return Jobs.rows(main.findViewById(R.id.fr_1_main_vp));
    }

    @Test
    public void newOrderVibratesAndBadgesItsTab() {
        push("fcm_message", "new_order", "action", "tomorrow", "notifTitle", "سفر جدید", "notifBody", "سفر فردا");
        // A tomorrow order adds a "+1" badge to the tomorrow tab's label.
        Jobs.until(() -> find(main.findViewById(R.id.fr_1_main_tabs), "فردا 1+") != null);
        assertTrue(shadowOf(main.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void orderNotificationTappedWhileTheLocationIsAskedWaitsForTheLists() {
        // With location denied, the tapped order notification must not build the lists yet.
        shadowOf(Jobs.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent tap = new Intent(Jobs.app(), MainActivity.class).putExtra("order_day", MainActivity.ORDER_TODAY);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Fifteen steps run 1.5 s of the looper's clock with no main_fragment.
        for (int i = 0; i < 15; i++) Jobs.step();
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("main_fragment") == null);
        // The driver allows the location on the permission screen: the lists come.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Starting the screen the app asked for, now with permission granted, lets the lists load.
        Jobs.next();
        Jobs.until(() -> opened.getSupportFragmentManager().findFragmentByTag("main_fragment") != null);
    }

    @Test
    public void cancelledOrderIsWarnedAndTheListRefreshedOnceSeen() throws Exception {
        // The seed has three of today's orders. The second driver then takes order 101, and the
        // push announces it.
        assertEquals(3, todayRows());
        backend("09120000002", "13579", "orders/accept_request", "order=101");
        push("fcm_message", "cancel_order", "action", "today", "notifTitle", "لغو سفر", "notifBody", "سفر ۱۰۱ لغو شد");
        Jobs.until(() -> Jobs.shown(Helper.dialog));
        assertEquals("سفر ۱۰۱ لغو شد", ((TextView) Helper.dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        // The list keeps its three rows until the driver dismisses the warning.
        assertEquals(3, todayRows());
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(() -> todayRows() == 2);
    }

    @Test
    public void payedOrderRefreshesTheList() throws Exception {
        backend("09120000002", "13579", "orders/accept_request", "order=101");
        push("fcm_message", "order_payed", "action", "today", "notifTitle", "پرداخت", "notifBody", "سفر پرداخت شد");
        // A paid-order push refreshes the list with no dialog first.
        Jobs.until(() -> todayRows() == 2);
    }

    @Test
    public void chatOnAnotherScreenIsNotifiedItsTapOpensTheChatWhichReloadsOnTheNext() throws Exception {
        main.findViewById(R.id.bmb).performClick();
        ((View) find(main.getWindow().getDecorView(), "معرفی سفیر").getParent()).performClick();
        Jobs.step();
        push("fcm_message", "chat", "action", "chat", "notifTitle", "پیام مسافر", "notifBody", "کجایید؟",
                "order_id", "102", "passenger_id", "502", "noti_id", "884");
        Jobs.step();
        // The push's noti_id becomes the notification's id.
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(884);
        assertEquals("پیام مسافر", shadowOf(notification).getContentTitle().toString());

        // The notification's saved intent is used to start MainActivity, as a tap would.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Jobs.until(() -> Jobs.rows(main.findViewById(R.id.chat_rv)) == 1);
        backend("09120000001", "24680", "orders/register_chat", "order=102&passenger=502&message=salam");
        // A chat push with no title, while the chat is open, reloads it to show the message just
        // registered.
        push("fcm_message", "chat", "action", "chat", "order_id", "102", "passenger_id", "502");
        Jobs.until(() -> Jobs.rows(main.findViewById(R.id.chat_rv)) == 2);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_activity_container) instanceof FragmentChat);
    }
}
