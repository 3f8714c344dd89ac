/*
 * Exercises the screens reached from the main activity's boom menu against the stub server,
 * checking both what the app shows and what the server keeps afterwards. Each test starts on the
 * main screen; server state is read back through the app's own endpoints using the stored driver's
 * form credentials, via server and profile. Payments leave the app for a browser, so payBack
 * fetches the gateway page itself and turns its redirect into the intent Android would deliver
 * back to ActivityHost. The static flags StubServer.gatewayPays and the stub.seed property change
 * how the server behaves and are reset after every test. The tap, find and count helpers return 0,
 * null or false while views are missing, so they can be polled inside Jobs.until.
 */
package ir.quarivik.rahinodriver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.Fragment5KifHadaya;
import stubserver.StubServer;

/** The driver's sections reached from the main screen's boom menu: messages, finance, plans, profile, support. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Reassigned in the rebuild test, because recreation replaces the activity instance.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = (MainActivity) Jobs.mainScreen();
    }

    @After
    public void reset() {
        // Both are global: gatewayPays makes the payment gateway succeed, and stub.seed points the
        // server at another seed file, so both must not leak into the next test.
        StubServer.gatewayPays = false;
        System.clearProperty("stub.seed");
    }

    @Test
    public void messagesFillBothTabsAndPullToRefreshShowsTheServersNewMessages() throws Exception {
        Jobs.menu(main, MainActivity.MENU_PAYAMS);
        // The default seed holds two normal messages and one important one.
        Jobs.until(() -> count(main, R.id.fr_3_omumi_rv) == 2 && count(main, R.id.fr_3_mohem_rv) == 1);

        // The second normal message is copied into the important list of a temporary seed, and the
        // server is restarted after the property points at that file, so a refresh must bring one
        // more important message.
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
        seed.getAsJsonObject("messages").getAsJsonArray("important").add(seed.getAsJsonObject("messages").getAsJsonArray("normal").get(1));
        Path changed = Files.createTempFile("seed", ".json");
        Files.writeString(changed, seed.toString());
        System.setProperty("stub.seed", changed.toString());
        Jobs.freshServer();
        View refresh = main.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Seven touch events make the pull: DOWN at y 100, five MOVEs at 220, 340, 460, 580 and
        // 700, then UP at 820, a drag of 720 pixels.
        for (int i = 0; i <= 6; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, 100, 100 + i * 120, 0));
        }
        // The pull ends with the spinner's view animation, whose end Robolectric does not draw: end it as drawing would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only ImageView children of the refresh layout get the call, the spinner being the one
        // expected among them.
        for (int i = 0; i < ((ViewGroup) refresh).getChildCount(); i++) {
            if (((ViewGroup) refresh).getChildAt(i) instanceof ImageView) end.invoke(((ViewGroup) refresh).getChildAt(i));
        }
        // Two important messages can only come from the new seed, proving the refresh fetched
        // again.
        Jobs.until(() -> count(main, R.id.fr_3_mohem_rv) == 2);
    }

    @Test
    public void financeShowsIncomeTurnoverAndSettlementAndChargesTheWalletThroughTheGateway() throws Exception {
        // The server's income reply is read first, so expectations follow the seed rather than
        // fixed numbers.
        JSONObject income = server("financial/income");
        Jobs.menu(main, MainActivity.MENU_OMUR_MALI);
        // Today's first income entry, formatted with the app's own Helper.formatNumberLarge, is
        // what the trip income field must show.
        String today = Helper.formatNumberLarge(income.getJSONObject("income").getJSONArray("today").getJSONObject(0).getInt("income"));
        Jobs.until(() -> today.equals(text(main, R.id.fr_2_1_trip_income_tv)));
        int fares = income.getJSONObject("account").getInt("amount1");
        assertEquals(Helper.formatNumberLarge(fares) + " " + main.getString(R.string.toman), text(main, R.id.fr_2_2_amount1_tv));

        // The settlement tab is the third tab, index 2; its views exist only after the tab's page
        // is built.
        settlementTab();
        Jobs.until(() -> main.findViewById(R.id.fr_2_3_credit_tv) != null);
        assertEquals(main.getString(R.string.bedehkar), text(main, R.id.fr_2_3_balance_status_tv));
        // With gatewayPays false the gateway refuses, so the failure message shows and the
        // server's credit stays at -45000.
        main.findViewById(R.id.fr_2_3_online_pay_btn).performClick();
        Activity host = payBack("amount=45000", "متاسفانه پرداخت انجام نشد. لطفا دوباره امتحان کنید.");
        assertEquals(-45000, server("financial/income").getJSONObject("clearing").getInt("credit"));

        // Approving on the host screen starts the main screen again; it must come back on the
        // settlement tab.
        host.findViewById(R.id.host_btn_approve).performClick();
        Activity back = Jobs.next();
        Jobs.until(() -> ((ViewPager) back.findViewById(R.id.fr_2_vp)).getCurrentItem() == 2
                && back.findViewById(R.id.fr_2_3_online_pay_btn) != null);
        // Paying the same 45000 with the gateway willing clears the debt, so the credit shown
        // drops to 0.
        StubServer.gatewayPays = true;
        back.findViewById(R.id.fr_2_3_online_pay_btn).performClick();
        host = payBack("amount=45000", "پرداخت با موفقیت انجام شد");
        host.findViewById(R.id.host_btn_approve).performClick();
        Activity paid = Jobs.next();
        Jobs.until(() -> "0".equals(text(paid, R.id.fr_2_3_credit_tv)));

        // With no debt the pay button asks for an amount in a dialog; paying 20000 leaves a credit
        // of 20000 on the server.
        paid.findViewById(R.id.fr_2_3_online_pay_btn).performClick();
        Helper.et_overtime.setText("20000");
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        payBack("amount=20000", "پرداخت با موفقیت انجام شد");
        assertEquals(20000, server("financial/income").getJSONObject("clearing").getInt("credit"));
    }

    @Test
    public void incentivePlansListLoadsAndAPlanWithinThePointsIsActivated() throws Exception {
        // The menu entry only warns that the section comes soon (SideScreensTest); the fragment is placed as the menu places screens.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_container, Fragment5KifHadaya.newInstance()).commit();
        Jobs.until(() -> count(main, R.id.fr_5_rv) == 2 && !Jobs.shown(Helper.progress));
        // The first plan costs more points than the driver holds, which only raises a toast; the
        // second is within reach and its confirmation dialog mentions 20.
        tap(main, R.id.fr_5_rv, "سرویس رایگان");
        assertEquals("امتیاز شما کافی نیست!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText());
        tap(main, R.id.fr_5_rv, "سوخت رایگان");
        Jobs.until(() -> Jobs.shown(Helper.dialog) && text(Helper.dialog.findViewById(android.R.id.content), R.id.dialog_message_tv).contains("20"));
        // After activation the server reports 20 points left.
        assertEquals(20, server("incentives_plans").getInt("your_point"));
    }

    @Test
    public void profileShowsTheDriverAndTheServerKeepsTripTypeAndPlans() throws Exception {
        Jobs.menu(main, MainActivity.MENU_PROFILE);
        // The seed's first driver is expected on the profile, including car model and plate
        // letter.
        Jobs.until(() -> "علی رضایی".equals(text(main, R.id.fr_6_fullname_tv)));
        assertEquals("09120000001", text(main, R.id.fr_6_mobile_tv));
        assertEquals("ون هیوندای", text(main, R.id.fr_6_car_model_tv));
        assertEquals("ب", text(main, R.id.fr_6_letter_tv));

        // Each choice is sent only when its change button is pressed, so the server is polled
        // until the new values appear.
        main.findViewById(R.id.cv_in_town).performClick();
        main.findViewById(R.id.btn_change_trip_type).performClick();
        Jobs.until(() -> "in_town".equals(profile("trip_type")));
        main.findViewById(R.id.cv_traffic_plan_no).performClick();
        main.findViewById(R.id.cv_air_pollution_plan_yes).performClick();
        main.findViewById(R.id.btn_change_plans).performClick();
        Jobs.until(() -> "no".equals(profile("has_traffic_plan")) && "yes".equals(profile("has_air_pollution_plan")));

        // A taxi driver's plans are kept too.
        Jobs.storeDriver("09120000003", "11223");
        DataBase.setUserActivityChoosen(Jobs.app(), "taxi");
        Jobs.menu(main, MainActivity.MENU_PROFILE);
        View taxi = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_container).getView();
        Jobs.until(() -> "09120000003".equals(text(taxi, R.id.fr_6_mobile_tv)));
        taxi.findViewById(R.id.cv_traffic_plan_no).performClick();
        taxi.findViewById(R.id.btn_change_plans).performClick();
        // The taxi driver's plan is read back with that driver's own credentials.
        Jobs.until(() -> "no".equals(profile("taxi_drivers/", "mobile=09120000003&password=11223", "has_traffic_plan")));
        // Waiting for the progress dialog to close lets the app process the reply before the test
        // ends.
        Jobs.until(() -> !Jobs.shown(Helper.progress)); // the app has its reply too
    }

    @Test
    public void financeAndProfileBearARebuildBeforeTheServerAnswers() {
        // For each entry the screen is opened without waiting for the server, the activity is
        // recreated at once, and the test then waits for rows in the main request lists.
        for (int entry : new int[]{MainActivity.MENU_OMUR_MALI, MainActivity.MENU_PROFILE}) {
            tapNow(entry);
            main = (MainActivity) Jobs.recreate(main);
            Jobs.until(() -> Jobs.rows(main.findViewById(R.id.fr_1_main_vp)) > 0);
        }
    }

    @Test
    public void settlementRefusesEmptyIbanAndCardAndTheServerKeepsBoth() throws Exception {
        Jobs.menu(main, MainActivity.MENU_OMUR_MALI);
        // The tabs exist only after the finance fragment's view is built, and the settlement tab
        // only once all three tabs are added.
        Jobs.until(() -> main.findViewById(R.id.fr_2_tabs) != null && ((TabLayout) main.findViewById(R.id.fr_2_tabs)).getTabCount() == 3);
        settlementTab();
        Jobs.until(() -> main.findViewById(R.id.fr_2_3_register_shaba_btn) != null);
        // Registering with both fields empty only shows a prompt dialog and sends nothing.
        main.findViewById(R.id.fr_2_3_register_shaba_btn).performClick();
        assertEquals(main.getString(R.string.enter_shaba_plz), text(Helper.dialog.findViewById(android.R.id.content), R.id.dialog_message_tv));
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        main.findViewById(R.id.fr_2_3_register_card_num_btn).performClick();
        assertEquals(main.getString(R.string.enter_cardnum_plz), text(Helper.dialog.findViewById(android.R.id.content), R.id.dialog_message_tv));
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();

        main.findViewById(R.id.fr_2_3_edit_shaba_tv).performClick();
        ((EditText) main.findViewById(R.id.fr_2_3_shaba_et)).append("120170000000123456789012");
        main.findViewById(R.id.fr_2_3_register_shaba_btn).performClick();
        Jobs.until(() -> "IR120170000000123456789012".equals(text(main, R.id.fr_2_3_shaba_tv)));
        main.findViewById(R.id.fr_2_3_edit_card_num_tv).performClick();
        ((EditText) main.findViewById(R.id.fr_2_3_card_num_et)).setText("6037991234567890");
        main.findViewById(R.id.fr_2_3_register_card_num_btn).performClick();
        Jobs.until(() -> "6037991234567890".equals(text(main, R.id.fr_2_3_card_num_tv)));
        // The server must keep both values, not just the screen.
        JSONObject clearing = server("financial/income").getJSONObject("clearing");
        assertEquals("IR120170000000123456789012", clearing.getString("shaba_number"));
        assertEquals("6037991234567890", clearing.getString("card_num"));
    }

    @Test
    public void supportWalksTopicsSubmitsATicketAnswersItsConversationAndDials() throws Exception {
        Jobs.menu(main, MainActivity.MENU_SUPPORT);
        Activity support = Jobs.next();
        // Eight top-level topics; choosing one shows its three subtopics, and choosing a leaf
        // opens the ticket form.
        Jobs.until(() -> count(support, R.id.rv) == 8);
        tap(support, R.id.rv, "پرداخت کرایه");
        Jobs.until(() -> count(support, R.id.rv) == 3);
        tap(support, R.id.rv, "کرایه پرداخت نشده");
        Jobs.until(() -> support.findViewById(R.id.support_submit_send) != null);
        // Sending with an empty description sets an error on that field.
        support.findViewById(R.id.support_submit_send).performClick();
        assertNotNull(((EditText) support.findViewById(R.id.support_submit_description)).getError());
        ((EditText) support.findViewById(R.id.support_submit_description)).setText("کرایه سفر دیروز پرداخت نشد");
        support.findViewById(R.id.support_submit_send).performClick();
        // The submitted ticket adds a ninth row, and the server's third topic now has two
        // children.
        Jobs.until(() -> count(support, R.id.rv) == 9);
        assertEquals(2, server("support").getJSONArray("drivers_support").getJSONObject(2).getJSONArray("childs").length());

        tap(support, R.id.rv, "کرایه پرداخت نشده");
        Activity chat = Jobs.next();
        Jobs.until(() -> count(chat, R.id.fr_message_rv) == 1);
        assertEquals("کرایه پرداخت نشده", text(chat, R.id.fr_message_title_text));
        // Sending an empty message adds nothing on the server; the count stays at 1 until text is
        // typed.
        chat.findViewById(R.id.fr_message_send_btn).performClick();
        assertEquals(1, server("support/messages", "conversation", "2").getJSONArray("messages").length());
        ((EditText) chat.findViewById(R.id.fr_message_your_text_et)).setText("شماره سفر ۱۲");
        chat.findViewById(R.id.fr_message_send_btn).performClick();
        Jobs.until(() -> count(chat, R.id.fr_message_rv) == 2);
        assertEquals(2, server("support/messages", "conversation", "2").getJSONArray("messages").length());

        support.findViewById(R.id.support_call_btn).performClick();
        // The call button starts an ACTION_DIAL intent for the support number resource.
        Intent dial = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + support.getString(R.string.support_number), dial.getDataString());
    }

    @Test
    public void aConversationOpenedWhileTheServerIsAwayTakesAReplyOnceItIsBack() throws Exception {
        // The conversation opens with the server stopped; once loading has given up, a fresh
        // server is started and a reply sent.
        StubServer.stop();
        Activity chat = Robolectric.buildActivity(ActivityMessages.class,
                new Intent(Jobs.app(), ActivityMessages.class).putExtra("conversation_id", 1)).setup().get();
        Jobs.until(() -> !Jobs.shown(Helper.progress));
        Jobs.freshServer();
        ((EditText) chat.findViewById(R.id.fr_message_your_text_et)).setText("شارژ هنوز نیامده");
        chat.findViewById(R.id.fr_message_send_btn).performClick();
        Jobs.until(() -> count(chat, R.id.fr_message_rv) == 1);
    }

    /** The payment page the app opened in the browser: fetched, its redirect followed into the app as Android would. */
    private Activity payBack(String amount, String shown) throws Exception {
        // The browser intent is read from the application's started activities, and its URL must
        // end in the expected amount.
        Intent browser = shadowOf(Jobs.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith(amount));
        // Redirects are not followed, so the 302 and its Location can be checked and turned into
        // the deep link a browser would fire.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link must resolve through the package manager to ActivityHost, the screen the app's
        // intent filter maps it to.
        assertEquals(ActivityHost.class.getName(), Jobs.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity host = Robolectric.buildActivity(ActivityHost.class, link).setup().get();
        assertEquals(shown, text(host, R.id.host_message_tv));
        return host;
    }

    /** Taps a menu entry and lets its screen come at once, before the server has answered anything. */
    private void tapNow(int entry) {
        // The boom buttons are found anywhere in the window; entry is an index into them in
        // traversal order.
        main.findViewById(R.id.bmb).performClick();
        Jobs.views(main.getWindow().getDecorView(), v -> v instanceof TextInsideCircleButton).get(entry).performClick();
        // Runs the menu's fragment transaction now, so the screen exists before any server reply
        // arrives.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void settlementTab() {
        ((TabLayout) main.findViewById(R.id.fr_2_tabs)).getTabAt(2).select();
    }

    /** Clicks the shown row text under root. */
    private static void tap(Activity a, int id, String text) {
        // On a miss the list scrolls 200 pixels and the condition polls again, so rows below the
        // fold are reached.
        Jobs.until(() -> {
            View list = a.findViewById(id);
            if (find(list, text)) return true;
            list.scrollBy(0, 200);
            return false;
        });
        Jobs.step();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text; from a match it climbs
     * to the nearest ancestor with a click listener and clicks it.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View row = v;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
            // If no ancestor has a listener the top view's click returns false, and the search
            // goes on.
            return row.performClick();
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Counts adapter items, not laid-out rows, and gives 0 while the list or its adapter is
        // missing.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView tv = root.findViewById(id);
        return tv == null ? null : tv.getText().toString();
    }

    private String profile(String key) {
        return profile("drivers/", "mobile=09120000001&password=24680", key);
    }

    /**
     * Checked exceptions are wrapped so the call can be used inside Jobs.until lambdas.
     */
    private static String profile(String kind, String login, String key) {
        try {
            return new JSONObject(Jobs.post(kind + "users/profile", login)).getJSONObject("info").getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The backend's state, read through the app's own endpoints as the stored driver. */
    private static JSONObject server(String op, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("mobile=09120000001&password=24680");
        // Extra arguments are key and value pairs; only values are URL-encoded, and an odd count
        // throws an index error.
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        return new JSONObject(Jobs.post("drivers/" + op, body.toString()));
    }
}
