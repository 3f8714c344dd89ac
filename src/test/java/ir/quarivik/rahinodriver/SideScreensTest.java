/*
 * Covers the main screen's side features against the stub server: lost-things reports, last-second
 * trips, the invite share, boom menu navigation with back and log out, and the one-time guided
 * tours. Each test starts from the main screen; dialogs are reached through ShadowDialog or
 * Helper's static dialog fields and filled by the type helper. After each flow the server is
 * queried with the stored driver's credentials via post, so every kept record is checked, not just
 * the rows on screen. The tour test relies on DataBase recording a watched tour, so a second visit
 * shows no prompts.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.Fragment11Requests;
import ir.quarivik.rahinodriver.fragments.Fragment1Main;
import ir.quarivik.rahinodriver.fragments.Fragment1MapCedar;
import ir.quarivik.rahinodriver.fragments.Fragment2OmurMali;
import ir.quarivik.rahinodriver.fragments.Fragment3Payams;
import ir.quarivik.rahinodriver.fragments.Fragment4SafirIntro;
import ir.quarivik.rahinodriver.fragments.Fragment6Profile;

/** The driver's side screens: lost things, last-second trips, invite, the boom menu and the first-run tours. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * The toast text the lost-things and trip forms show when a required field is empty.
     */
    private static final String FILL_ALL = "لطفا تمامی اطلاعات را وارد نمایید!";
    private AppCompatActivity main;

    @Before
    public void mainScreen() throws Exception {
        main = (AppCompatActivity) Jobs.mainScreen();
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void lostThingsListAndReportsWithAndWithoutPhoto() throws Exception {
        main.findViewById(R.id.fab_lost_things).performClick();
        Activity lost = Jobs.next();
        assertEquals(LostActivity.class, lost.getClass());
        // The seed holds two lost-things reports.
        Jobs.until(() -> Jobs.rows(lost.findViewById(R.id.rv_orders)) == 2);

        lost.findViewById(R.id.support_call_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A title alone is refused with FILL_ALL; adding a description sends the report, closes
        // the form and adds a third row.
        type(form, R.id.et_title, "گوشی");
        form.findViewById(R.id.dialog_ask_accept_btn).performClick();
        assertEquals(FILL_ALL, toast());
        type(form, R.id.et_description, "گوشی سفید روی صندلی جلو");
        form.findViewById(R.id.dialog_ask_accept_btn).performClick();
        Jobs.until(() -> !form.isShowing() && Jobs.rows(lost.findViewById(R.id.rv_orders)) == 3);

        lost.findViewById(R.id.support_call_btn).performClick();
        Dialog photoForm = ShadowDialog.getLatestDialog();
        // tv_person switches the report's type; the photo comes through the gallery option at
        // position 1 of the chooser dialog.
        photoForm.findViewById(R.id.tv_person).performClick();
        photoForm.findViewById(R.id.iv_add_photo).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Here the picker is opened as a plain activity, and its own for-result gallery intent
        // gets a 40x30 PNG URI back.
        Activity picker = Jobs.next();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = new File(lost.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        // The picker's result reaches the lost-things screen against the intent that started the
        // picker.
        shadowOf(lost).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(photoForm, R.id.et_title, "کودک");
        type(photoForm, R.id.et_description, "کودک در ایستگاه");
        photoForm.findViewById(R.id.dialog_ask_accept_btn).performClick();
        Jobs.until(() -> !photoForm.isShowing() && Jobs.rows(lost.findViewById(R.id.rv_orders)) == 4);

        // The next report starts again without a photo.
        lost.findViewById(R.id.support_call_btn).performClick();
        Dialog nextForm = ShadowDialog.getLatestDialog();
        type(nextForm, R.id.et_title, "کیف");
        type(nextForm, R.id.et_description, "کیف مشکی");
        nextForm.findViewById(R.id.dialog_ask_accept_btn).performClick();
        Jobs.until(() -> !nextForm.isShowing() && Jobs.rows(lost.findViewById(R.id.rv_orders)) == 5);

        // Server order matches submission order: index 2 is the text-only report as objects with
        // no image, 3 the person report with a photo, 4 the last report with no image.
        JSONArray kept = new JSONObject(post("drivers/lost_things", "")).getJSONArray("content");
        assertEquals("گوشی", kept.getJSONObject(2).getString("title"));
        assertEquals("objects", kept.getJSONObject(2).getString("type"));
        assertEquals("", kept.getJSONObject(2).getString("image"));
        assertEquals("person", kept.getJSONObject(3).getString("type"));
        assertEquals("", kept.getJSONObject(4).getString("image"));
        // The stored photo must be served from images/lost_things with a JPEG content type.
        HttpURLConnection photo = (HttpURLConnection) new URL(url("images/lost_things/" + kept.getJSONObject(3).getString("image"))).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/jpeg", photo.getContentType());
    }

    @Test
    public void lastSecondTripsListPostAndCancelOwn() throws Exception {
        main.findViewById(R.id.fab_last_second_orders).performClick();
        Activity trips = Jobs.next();
        assertEquals(ActivityLastSecondTravels.class, trips.getClass());
        RecyclerView list = trips.findViewById(R.id.rv_orders);
        // The seed holds one trip.
        Jobs.until(() -> Jobs.rows(list) == 1);

        trips.findViewById(R.id.support_call_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.atv_source_province, R.id.atv_source_city, R.id.et_source_address, R.id.atv_destination_province,
                R.id.atv_destination_city, R.id.et_destination_address};
        String[] values = {"تهران", "تهران", "ترمینال جنوب", "قم", "قم", "حرم"};
        // The six address fields alone are refused; people and price complete the form, and
        // choosing tomorrow sends it.
        for (int i = 0; i < fields.length; i++) type(form, fields[i], values[i]);
        form.findViewById(R.id.dialog_ask_accept_btn).performClick();
        assertEquals(FILL_ALL, toast());
        type(form, R.id.et_num_of_people, "4");
        type(form, R.id.et_offered_price, "500000");
        form.findViewById(R.id.tv_tomorrow).performClick();
        form.findViewById(R.id.dialog_ask_accept_btn).performClick();
        Jobs.until(() -> !form.isShowing() && Jobs.rows(list) == 2);

        JSONArray orders = new JSONObject(post("drivers/orders/last_seconds", "")).getJSONArray("orders");
        JSONObject mine = orders.getJSONObject(1);
        // The new order's request_day must differ from the seed order's, and the server joins
        // province, city and address with " - ".
        assertNotEquals(orders.getJSONObject(0).getString("request_day"), mine.getString("request_day"));
        assertTrue(mine.getBoolean("is_mine"));
        assertEquals("تهران - تهران - ترمینال جنوب", mine.getString("source_address"));
        assertEquals(500000, mine.getInt("offered_price"));

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Only the driver's own order shows a cancel control; cancelling it leaves the seed order
        // with id 1.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_orders_cancel_tv).getVisibility());
        row.findViewById(R.id.row_orders_cancel_tv).performClick();
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(() -> Jobs.rows(list) == 1);
        JSONArray left = new JSONObject(post("drivers/orders/last_seconds", "")).getJSONArray("orders");
        assertEquals(1, left.length());
        assertEquals(1, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void refusedReportsKeepTheirFormsAndRows() throws Exception {
        main.findViewById(R.id.fab_lost_things).performClick();
        Activity lost = Jobs.next();
        Jobs.until(() -> Jobs.rows(lost.findViewById(R.id.rv_orders)) == 2);
        lost.findViewById(R.id.support_call_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A title of one space is refused, and the form stays open with the server still holding
        // two reports.
        type(form, R.id.et_title, " ");
        type(form, R.id.et_description, "کیف");
        form.findViewById(R.id.dialog_ask_accept_btn).performClick();
        Jobs.until(() -> !Jobs.shown(Helper.progress));
        assertTrue(form.isShowing());
        assertEquals(2, new JSONObject(post("drivers/lost_things", "")).getJSONArray("content").length());

        lost.finish();
        String trip = "&source_province=a&source_city=b&source_address=c&destination_province=d&destination_city=e"
                + "&destination_address=f&num_of_people=2";
        // A trip is made directly on the server and then cancelled there, so the app's later
        // cancel of that row is refused and the row stays.
        int id = new JSONObject(post("drivers/orders/reg_last_second", trip)).getInt("id");
        main.findViewById(R.id.fab_last_second_orders).performClick();
        Activity trips = Jobs.next();
        RecyclerView list = trips.findViewById(R.id.rv_orders);
        Jobs.until(() -> Jobs.rows(list) == 2);
        post("drivers/orders/cancel_last_second", "&order=" + id);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_orders_cancel_tv).performClick();
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.until(() -> !Jobs.shown(Helper.progress));
        assertEquals(2, Jobs.rows(list));
    }

    @Test
    public void inviteSharesTheReferralText() {
        Jobs.menu(main, MainActivity.MENU_SAFIR_INTRO);
        Jobs.until(() -> shown() instanceof Fragment4SafirIntro);
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.fr_4_new_safir_name_et)).setText("رضا");
        form.findViewById(R.id.fr_4_new_safir_btn).performClick();
        assertEquals("اطلاعات را به صورت صحیح وارد کنید", toast());
        // With no mobile the form only toasts and starts nothing.
        assertNull(shadowOf(Jobs.app()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.fr_4_new_safir_mobile_et)).setText("09351234567");
        form.findViewById(R.id.fr_4_new_safir_btn).performClick();
        Intent share = shadowOf(Jobs.app()).getNextStartedActivity();
        // A chooser wrapper is unwrapped, so the test accepts either a direct or a wrapped share.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the invitee's name and carries the driver's mobile and the
        // app's download link.
        assertTrue(text, text.startsWith("رضا") && text.contains("09120000001") && text.contains(Jobs.app().getString(R.string.url_downlaod_app)));
    }

    @Test
    public void everyMenuEntryOpensItsScreenBackAsksAndLogOutReturnsToLogin() {
        // Array index equals menu index; null slots are skipped in the loop and handled
        // separately.
        Class<?>[] screens = {null, Fragment3Payams.class, Fragment6Profile.class, Fragment1Main.class, Fragment11Requests.class,
                Fragment2OmurMali.class, null, null, Fragment4SafirIntro.class};
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            Class<?> screen = screens[i];
            Jobs.menu(main, i);
            Jobs.until(() -> screen.isInstance(shown()) && shown().isResumed());
            // The lost-things button is shown only while the main request screen is up.
            assertEquals(i == MainActivity.MENU_MAIN, main.findViewById(R.id.fab_lost_things).isShown());
        }
        // This entry only shows a blocking dialog, while the support entry opens a separate
        // activity.
        Jobs.menu(main, MainActivity.MENU_KIF_HADAYA);
        assertEquals(Jobs.app().getString(R.string.gift_block_text),
                ((TextView) Helper.dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        Jobs.menu(main, MainActivity.MENU_SUPPORT);
        assertEquals(ActivitySupport.class, Jobs.next().getClass());

        // After the first back nine boom buttons are still in the window; the second back asks to
        // exit, cancel keeps the activity, approve finishes it.
        main.onBackPressed();
        assertEquals(9, Jobs.views(main.getWindow().getDecorView(), v -> v instanceof TextInsideCircleButton).size());
        main.onBackPressed();
        assertTrue(Helper.dialog.isShowing());
        Helper.dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        assertTrue(main.isFinishing());

        Jobs.menu(main, MainActivity.MENU_LOG_OUT);
        Helper.dialog.findViewById(R.id.dialog_btn_approve).performClick();
        // Log out clears the stored user before navigating.
        assertNull(DataBase.loadUser(Jobs.app()));
        Activity screen = Jobs.next();
        // Screens may chain through several activities, so thirty steps are run, keeping the last
        // activity started, which must be the login screen.
        for (int quiet = 0; quiet < 30; quiet++) {
            Jobs.step();
            Activity opened = Jobs.next();
            if (opened != null) screen = opened;
        }
        assertEquals(ActivityLogin.class, screen.getClass());
    }

    @Test
    public void toursShowOnceOnTheRequestAndMapScreens() {
        View decor = main.getWindow().getDecorView();
        // The requests tour shows on first arrival and is tapped until recorded as watched.
        Jobs.until(() -> !prompts(decor).isEmpty());
        tapThrough(decor, DataBase.TOUR_REQUESTS);
        // RESPONSE is cleared so the wait can tell when the reopened main screen has its server
        // reply; ten more steps then show no tour prompt.
        Fragment1Main.RESPONSE = "";
        Jobs.menu(main, MainActivity.MENU_MAIN);
        Jobs.until(() -> !Fragment1Main.RESPONSE.isEmpty());
        for (int i = 0; i < 10; i++) Jobs.step();
        assertTrue(prompts(decor).isEmpty());

        // The first visit to the map on a trip shows its tour; the second must not.
        for (int round = 0; round < 2; round++) {
            beginTripOnTheWay();
            Jobs.until(() -> shown() instanceof Fragment1MapCedar && shown().isResumed());
            if (round == 0) {
                Jobs.until(() -> !prompts(decor).isEmpty());
                tapThrough(decor, DataBase.TOUR_MAP_ON_ROAD);
            } else {
                for (int i = 0; i < 10; i++) Jobs.step();
                assertTrue(prompts(decor).isEmpty());
            }
            main.onBackPressed();
            Jobs.until(() -> shown() instanceof Fragment1Main);
        }
    }

    /** Presses the row button of the driver's trip on the way (order 103) in the request lists. */
    private void beginTripOnTheWay() {
        // Rows must be present first; each RecyclerView in the pager is then walked by position.
        Jobs.until(() -> Jobs.rows(main.findViewById(R.id.fr_1_main_vp)) > 0);
        for (View list : Jobs.views(main.findViewById(R.id.fr_1_main_vp), v -> v instanceof RecyclerView)) {
            RecyclerView rv = (RecyclerView) list;
            for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount(); p++) {
                // Scrolling to the position and stepping makes its view holder exist before it is
                // read.
                rv.scrollToPosition(p);
                Jobs.step();
                View row = rv.findViewHolderForAdapterPosition(p).itemView;
                TextView status = row.findViewById(R.id.row_orders_trip_status_tv);
                if (status != null && "در حال سفر".contentEquals(status.getText())) {
                    row.findViewById(R.id.row_orders_btn).performClick();
                    return;
                }
            }
        }
        // Reached only when no row in any list shows the on-trip status.
        throw new AssertionError("no trip on the way in the lists");
    }

    /** Taps each prompt of the tour as it shows until the tour counts as watched. */
    private static void tapThrough(View decor, String tour) {
        // Every visible prompt gets a DOWN touch at 5,5 on each poll, until DataBase reports the
        // tour watched; then the prompts must all leave the window.
        Jobs.until(() -> {
            for (View prompt : prompts(decor)) {
                long now = SystemClock.uptimeMillis();
                prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            }
            return DataBase.isTourWatched(Jobs.app(), tour);
        });
        Jobs.until(() -> prompts(decor).isEmpty());
    }

    private static List<View> prompts(View decor) {
        // Prompt views are matched by class-name suffix, since their class is nested inside the
        // prompt library.
        return Jobs.views(decor, v -> v.getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView"));
    }

    /** Opens the boom menu as the driver does and taps its entry at index. */
    private Fragment shown() {
        // The fragment in the main container, or null before one is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
    }

    private static String url(String path) {
        return Jobs.app().getString(R.string.url_main) + path;
    }

    /** Posts a form to the backend as the stored driver. */
    private static String post(String path, String form) throws Exception {
        // form is appended to the stored driver's credentials, so it must be empty or start with
        // an ampersand.
        return Jobs.post(path, "mobile=09120000001&password=24680" + form);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Reads the app's custom toast layout through its toast_tv text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
