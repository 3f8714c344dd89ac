/*
 * Drives a new driver's registration end to end against the stub server, through a real login
 * screen, the registration activity's four pager pages and the photo picker activity. The static
 * helpers stand in for finger input: wheel fires a NumberPicker listener by hand, pick runs the
 * whole gallery round trip between two activities, and laidOut forces RecyclerView rows into
 * existence. Each form step is checked first against the app's own validation, then against the
 * server, before moving on. StubServer's SMS sink is swapped for a map before each test and
 * restored after it, so the final assertions can see which mobile the server texted.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import stubserver.StubServer;

/** Registration: required info and models load, each step is checked by the server, photos, review, upload. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Captures the static SMS sink as it was when the test instance was built, so reset can put it
     * back.
     */
    private final BiConsumer<String, String> console = StubServer.sms;
    /**
     * Keyed by the sink's first argument, which the last assertion treats as the mobile number the
     * server texted.
     */
    private final Map<String, String> sms = new HashMap<>();

    @Before
    public void server() throws Exception {
        // The hook is set before the fresh server starts, so messages sent during setup are
        // recorded too.
        StubServer.sms = sms::put;
        Jobs.freshServer();
    }

    @After
    public void reset() {
        // StubServer.sms is static; without restoring it, later test classes would keep writing
        // into this instance's map.
        StubServer.sms = console;
    }

    /**
     * Null until that page's fragment has built its view, which is why the test waits for page 3
     * before touching any page.
     */
    private static View page(ViewPager vp, int n) {
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(n).getView();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Turns a wheel to value as the driver's swipe does, which tells its listener. */
    private static void wheel(View root, int id, int value) {
        // NumberPicker.setValue does not call its OnValueChangeListener, so the private listener
        // field is read by reflection and called with the old and new values, as a swipe would; it
        // throws if no listener is set.
        NumberPicker picker = root.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        ((NumberPicker.OnValueChangeListener) ReflectionHelpers.getField(picker, "mOnValueChangeListener")).onValueChange(picker, old, value);
    }

    /**
     * After the click, one Jobs.step lets the work the click queued move on before the caller
     * asserts.
     */
    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        Jobs.step();
    }

    /** The driver taps a photo button, chooses the gallery and picks an image there. */
    private static void pick(Activity register, View page, int id) throws Exception {
        // The options dialog is expected to be the latest dialog shown; item position 1 is taken
        // to be the gallery entry.
        click(page, id);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        ListView choices = options.getListView();
        choices.performItemClick(null, 1, 1);
        // The intent the registration screen started for a result is used to build the picker, so
        // the picker sees exactly what the app sent it.
        ShadowActivity.IntentForResult forPicker = shadowOf(register).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ActivityImagePicker.class, forPicker.intent).setup().get();
        // A real 30x20 PNG is written to the picker's cache, so the app can decode the returned
        // URI.
        File image = new File(picker.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker must have opened the system gallery with ACTION_GET_CONTENT; the file URI is
        // then fed back as that gallery's result.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker must finish after one pick, and its result code and data are then delivered
        // to the registration screen against the original request intent.
        assertTrue(picker.isFinishing());
        shadowOf(register).receiveResult(forPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Jobs.step();
    }

    /** The rows of a list laid out on a phone-sized screen. */
    private static RecyclerView laidOut(RecyclerView rv) {
        // A RecyclerView creates no child rows until measured and laid out; the exact 480 by 4000
        // size is tall enough that the rows asserted on by index all exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /**
     * Posts only the mobile field to drivers/users/op and returns the HTTP status, with no
     * password, to probe whether the server knows that number.
     */
    private static int post(String op, String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Jobs.app().getString(R.string.url_main) + "drivers/users/" + op).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile=" + mobile).getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    @Test
    public void aNewMassDriverRegistersWithPhotosAndTheServerKeepsHim() throws Exception {
        Activity login = Jobs.launch();
        login.findViewById(R.id.fr_activity_mass).performClick();
        Jobs.step();
        login.findViewById(R.id.fr_login_register).performClick();
        // A one-element array holds the opened activity because the lambda can only write through
        // an effectively final reference.
        Activity[] opened = new Activity[1];
        Jobs.until(() -> (opened[0] = Jobs.next()) != null);
        Activity register = opened[0];
        ViewPager vp = register.findViewById(R.id.register_steps_vp);
        // Waits for the adapter and the fourth page's view, so all four page views exist before
        // any is used.
        Jobs.until(() -> vp.getAdapter() != null && page(vp, 3) != null);

        // Step 1: each check in turn refuses, the server last.
        View s1 = page(vp, 0);
        // With nothing filled in, the first refusal is the missing profile photo toast.
        click(s1, R.id.fr_step_next);
        assertEquals("عکس پروفایل خود را انتخاب کنید!", AccountTest.toast());
        pick(register, s1, R.id.fr_reg_1_add_photo_btn);
        click(s1, R.id.fr_reg_1_birth_date_dropdown);
        // The dialog's root is reached through its approve button, so wheel and click can search
        // the whole date dialog.
        View date = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_approve).getRootView();
        // Day is set to 31 before a 30-day month is chosen; the expected text ends in day 30, so
        // the dialog clamps the day to the month's length.
        wheel(date, R.id.dialog_date_day, 31);
        wheel(date, R.id.dialog_date_month, 6); // a 30-day month
        click(date, R.id.dialog_btn_approve);
        assertEquals("1398/7/30", ((TextView) s1.findViewById(R.id.fr_reg_1_birth_date_dropdown)).getText().toString());
        // With a photo and a date, the next check in line is the empty name, which sets an error
        // on that field.
        click(s1, R.id.fr_step_next);
        assertNotNull(((EditText) s1.findViewById(R.id.fr_reg_1_et_name)).getError());
        type(s1, R.id.fr_reg_1_et_name, "سارا");
        type(s1, R.id.fr_reg_1_et_family, "کریمی");
        type(s1, R.id.fr_reg_1_et_melli_code, "0012345678");
        type(s1, R.id.fr_reg_1_et_mobile, "09120000001");
        type(s1, R.id.fr_reg_1_et_city, "تهران");
        // Every field is valid locally, but the first mobile is already stored on the stub server,
        // so the refusal arrives in the error dialog and the pager stays on page 0.
        click(s1, R.id.fr_step_next);
        Jobs.until(() -> Jobs.shown(Helper.dialogError));
        assertEquals("mobile already registered", ((TextView) Helper.dialogError.findViewById(R.id.dialog_message_tv)).getText().toString());
        assertEquals(0, vp.getCurrentItem());
        Helper.dialogError.dismiss();
        // A number the server does not hold lets step 1 pass and the pager move to page 1.
        type(s1, R.id.fr_reg_1_et_mobile, "09120000077");
        click(s1, R.id.fr_step_next);
        Jobs.until(() -> vp.getCurrentItem() == 1);

        // Step 2: the car types came with the required info; a type loads its models.
        View s2 = page(vp, 1);
        click(s2, R.id.fr_reg_2_dd_car_type);
        // Position 1 in the popup list is the second car type; choosing it starts loading that
        // type's models.
        laidOut(Helper.mDropdown.getContentView().findViewById(R.id.rv_dropdown)).getChildAt(1)
                .findViewById(R.id.dropdown_item_tv).performClick();
        AutoCompleteTextView model = s2.findViewById(R.id.fr_reg_2_dd_car_model);
        // The model field has no adapter until the models arrive from the server.
        Jobs.until(() -> model.getAdapter() != null);
        assertEquals("ون هیوندای", model.getAdapter().getItem(0));
        model.setText("ون هیوندای");
        type(s2, R.id.fr_reg_2_et_car_capacity, "12");
        // The plate dialog is approved with whatever values it opens with.
        click(s2, R.id.fr_reg_2_plak_layout);
        click(Helper.dialog.findViewById(R.id.dialog_btn_approve).getRootView(), R.id.dialog_btn_approve);
        click(s2, R.id.fr_step_next);
        Jobs.until(() -> vp.getCurrentItem() == 2);

        // Step 3: the documents' photos, the rules, then the form and photos go up.
        View s3 = page(vp, 2);
        // The eight document photo slots are each filled through the same gallery round trip.
        for (int id : new int[]{R.id.fr_reg_3_layout_car_card_front, R.id.fr_reg_3_layout_car_card_behind,
                R.id.fr_reg_3_layout_driving_license_front, R.id.fr_reg_3_layout_driving_license_behind,
                R.id.fr_reg_3_layout_diag_front, R.id.fr_reg_3_layout_diag_behind, R.id.fr_reg_3_layout_car_doc_photo_layout, R.id.fr_reg_3_layout_insurance_photo_layout}) {
            pick(register, s3, id);
        }
        type(s3, R.id.fr_reg_3_et_cert_no, "445566");
        click(s3, R.id.fr_reg_3_rules_switch);
        // Next becomes enabled only after the rules switch is turned on.
        assertTrue(s3.findViewById(R.id.fr_step_next).isEnabled());
        // Clears earlier started activities so that the activity read at the end is the one opened
        // after this step.
        shadowOf(Jobs.app()).clearNextStartedActivities();
        click(s3, R.id.fr_step_next);

        // Step 4 shows what was entered while the upload runs.
        assertEquals(3, vp.getCurrentItem());
        RecyclerView review = laidOut(page(vp, 3).findViewById(R.id.fr_reg_4_rv));
        // Row 1 of the review list holds the first name typed on step 1, and exactly one text view
        // shows the chosen car type's label.
        assertEquals("سارا", ((TextView) review.getChildAt(1).findViewById(R.id.row_info_content_tv)).getText().toString());
        assertEquals(1, Jobs.views(review, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("ون")).size());
        // The success dialog, whose message starts with a greeting to the typed first name, marks
        // the end of the upload.
        Jobs.until(() -> Jobs.shown(Helper.dialog) && ((TextView) Helper.dialog.findViewById(R.id.dialog_message_tv)).getText().toString().startsWith("سارا عزیز"));
        // The server now accepts a login for the new mobile and has sent it an SMS, which the
        // swapped sink recorded.
        assertEquals(200, post("login", "09120000077"));
        assertTrue(sms.containsKey("09120000077"));
        // Approving the success dialog opens the splash screen.
        click(Helper.dialog.findViewById(R.id.dialog_btn_approve).getRootView(), R.id.dialog_btn_approve);
        assertEquals(ActivitySplash.class, Jobs.next().getClass());
    }
}
