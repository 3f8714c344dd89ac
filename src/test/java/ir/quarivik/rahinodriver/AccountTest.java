/*
 * Robolectric tests that drive the splash and login screens against StubServer. Before each test,
 * the server's SMS hook is swapped for one that records each code by mobile number, and a fresh
 * server is started. After each test, the original hook is put back and the seed override is
 * cleared. The tests advance the app with Jobs.step and Jobs.until and read the next opened
 * activity with Jobs.next. They inspect the shared Helper.dialog and Helper.dialogError popups.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import stubserver.StubServer;

/** Account jobs: the start (check_login, a flagged release, a network error) and the login with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Holds the hook as it was when the test instance was built, so reset can put it back.
     */
    private final BiConsumer<String, String> console = StubServer.sms;
    private final Map<String, String> codes = new HashMap<>();

    @Before
    public void server() throws Exception {
        // Keeps only the digits of the SMS text: "code: 24680" is stored as "24680".
        StubServer.sms = (mobile, text) -> codes.put(mobile, text.replaceAll("\\D", ""));
        Jobs.freshServer();
    }

    @After
    public void reset() {
        StubServer.sms = console;
        // Without this, the next test's server would start from the modified seed.
        System.clearProperty("stub.seed");
    }

    /** Restarts the backend with the seed's release replaced, through the server's own seed property. */
    private void release(boolean available, String forced) throws Exception {
        // The path is relative to the working directory the tests run in.
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
        seed.getAsJsonObject("release").addProperty("update_available", available);
        seed.getAsJsonObject("release").addProperty("update_forced", forced);
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        // The file lives until the JVM exits, because the server reads it after this method
        // returns.
        file.toFile().deleteOnExit();
        // Must be set before freshServer so the new server picks up the modified seed.
        System.setProperty("stub.seed", file.toString());
        Jobs.freshServer();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the work the click queued before the test goes on to assert.
        Jobs.step();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Expects the app's custom toast layout. With no toast shown, getLatestToast is null and
        // this call throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    @Test
    public void storedDriverWithAnOptionalReleaseIsAskedThenGoesOnToTheMainScreen() throws Exception {
        // An empty forced version together with an available update makes the prompt optional.
        release(true, ""); // no forced version given
        Jobs.storeDriver("09120000001", "24680");
        assertEquals(ActivitySplash.class, Jobs.launch().getClass());
        assertTrue(Helper.dialog.isShowing());
        assertTrue(text(Helper.dialog, R.id.dialog_message_tv).contains("آیا مایل"));
        // The stored driver is already loaded while the update prompt is open.
        assertEquals("علی", DataBase.loadUser(Jobs.app()).getfName());
        click(Helper.dialog, R.id.dialog_btn_cancel);
        assertEquals(MainActivity.class, Jobs.next().getClass());
    }

    @Test
    public void aForcedReleaseAndANetworkErrorKeepTheDriverOnTheSplash() throws Exception {
        // "999" is a forced version for the seed, so the prompt blocks the way forward.
        release(true, "999");
        Jobs.storeDriver("09120000001", "24680");
        Activity splash = Jobs.launch();
        assertEquals(ActivitySplash.class, splash.getClass());
        assertTrue(text(Helper.dialog, R.id.dialog_message_tv).contains("حتما"));
        click(Helper.dialog, R.id.dialog_btn_cancel);
        // Neither cancel nor back closes the forced prompt.
        Helper.dialog.onBackPressed();
        Jobs.step();
        assertTrue(Helper.dialog.isShowing());
        assertNull(Jobs.next());

        // The network fails: a warning, then the retry button, which logs in once the server answers.
        System.clearProperty("stub.seed");
        // With the server stopped, the next launch fails on the network.
        StubServer.stop();
        splash = Jobs.launch();
        assertEquals(ActivitySplash.class, splash.getClass());
        assertTrue(text(Helper.dialog, R.id.dialog_message_tv).contains("اینترنت"));
        View retry = splash.findViewById(R.id.retry_btn);
        // The retry button stays hidden until the warning is approved.
        assertEquals(View.GONE, retry.getVisibility());
        click(Helper.dialog, R.id.dialog_btn_approve);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The server must be answering again before retry is clicked.
        Jobs.freshServer();
        retry.performClick();
        // A one-slot array lets the lambda store the opened activity, since lambdas can only read
        // effectively final locals.
        Activity[] opened = new Activity[1];
        Jobs.until(() -> (opened[0] = Jobs.next()) != null);
        assertEquals(MainActivity.class, opened[0].getClass());
    }

    /** Launches the app to the login, chooses the activity by its button, and enters the mobile: the code popup shows. */
    private Dialog askCode(int activity, String mobile) throws Exception {
        Activity login = Jobs.launch();
        login.findViewById(activity).performClick();
        Jobs.step();
        ((EditText) login.findViewById(R.id.fr_login_mobile_et)).setText(mobile);
        login.findViewById(R.id.fr_login_enter).performClick();
        // Waits for both the captured SMS code and the popup, because entering the code needs
        // both.
        Jobs.until(() -> codes.containsKey(mobile) && Jobs.shown(Helper.dialog));
        return Helper.dialog;
    }

    @Test
    public void taxiDriverLogsInWithTheSmsCode() throws Exception {
        Dialog code = askCode(R.id.fr_activity_taxi, "09120000003");

        // A wrong code is refused with the server's message.
        ((EditText) code.findViewById(R.id.dialog_confirm_code_et)).setText("1");
        click(code, R.id.dialog_btn_approve);
        Jobs.until(() -> Jobs.shown(Helper.dialogError));
        assertEquals("wrong activation code", text(Helper.dialogError, R.id.dialog_message_tv));
        // A wrong code leaves the code popup open for another attempt.
        assertTrue(code.isShowing());
        // The error popup is closed before the right code is entered.
        click(Helper.dialogError, R.id.dialog_btn_approve);

        ((EditText) code.findViewById(R.id.dialog_confirm_code_et)).setText(codes.get("09120000003"));
        click(code, R.id.dialog_btn_approve);
        Activity[] opened = new Activity[1];
        Jobs.until(() -> (opened[0] = Jobs.next()) != null);
        assertEquals(MainActivity.class, opened[0].getClass());
        assertEquals("taxi", DataBase.getUserActivityChoosen(Jobs.app()));
        assertEquals("09120000003", DataBase.loadUser(Jobs.app()).getMobile());
        assertEquals(codes.get("09120000003"), DataBase.loadUser(Jobs.app()).getPassword());
    }

    @Test
    public void resendInTheCodePopupAsksForANewCode() throws Exception {
        View resend = askCode(R.id.fr_activity_mass, "09120000001").findViewById(R.id.dialog_confirm_code_resend);
        // Emptying the map lets the wait below detect only the code sent by resend.
        codes.clear();
        assertEquals(View.GONE, resend.getVisibility());
        // Moves the main looper clock 61 seconds forward, past the wait that keeps resend hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // After the reset, only the toast raised by resend can satisfy the wait.
        ShadowToast.reset();
        resend.performClick();
        Jobs.until(() -> codes.containsKey("09120000001") && ShadowToast.getLatestToast() != null);
        assertEquals(Jobs.app().getString(R.string.confirm_code_resent), toast());
        assertEquals(View.GONE, resend.getVisibility());
    }
}
