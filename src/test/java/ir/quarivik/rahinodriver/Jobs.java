package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectUser;
import ir.quarivik.rahinodriver.services.ServiceLocationTrack;
import stubserver.StubServer;

/**
 * What the job tests and the start runner share: a fresh stand-in backend on url_main's port, a driver stored by
 * an earlier login, and the host's part of Android: starting each activity that the app asks for and letting the
 * main looper and its clock run while the backend answers.
 */
public final class Jobs {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh backend for the next job; Helper's shared popups of an earlier test's windows are let go too. */
    public static void freshServer() throws Exception {
        Helper.dialog = Helper.progress = Helper.dialogError = Helper.dialogNewMessage = null;
        StubServer.stop();
        StubServer.start(android.net.Uri.parse(app().getString(R.string.url_main)).getPort());
    }

    /** A fresh backend and the seed's first driver, stored by an earlier login: the app is launched to the screen it stays on. */
    public static Activity mainScreen() throws Exception {
        freshServer();
        storeDriver("09120000001", "24680");
        return launch();
    }

    public static void storeDriver(String mobile, String password) {
        ObjectUser user = new ObjectUser();
        user.setMobile(mobile);
        user.setPassword(password);
        DataBase.saveUser(app(), user);
    }

    /** Runs the main looper, 100 ms of its clock a step, until done holds; fails after 20 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
    }

    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean shown(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** Starts the activity that the app last asked for, as Android does; null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the app by the manifest's launcher activity and follows the screens it opens until one stays. */
    public static Activity launch() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Binding hands over the bound service's name and binder, as Android does.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ServiceLocationTrack.class),
                Robolectric.setupService(ServiceLocationTrack.class).onBind(null));
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        for (int quiet = 0; quiet < 80; quiet++) {
            step();
            Activity opened = next();
            if (opened != null) {
                screen = opened;
                quiet = 0;
            }
        }
        return screen;
    }

    /** The number of rows of the first shown list with rows under the view, 0 when none. */
    public static int rows(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return ((RecyclerView) view).getAdapter().getItemCount();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                int n = rows(group.getChildAt(i));
                if (n > 0) return n;
            }
        }
        return 0;
    }

    /** Posts a form to the backend (a path under url_main) and returns its reply, a refusal's too. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.url_main) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The views under root, itself included, that match. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) found.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), match));
        }
        return found;
    }

    /** Rebuilds the activity as Android does after a rotation: the old one goes, a new one is made from its saved state. */
    public static Activity recreate(Activity old) {
        Bundle saved = new Bundle();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(old);
        host.callActivityOnStop(old);
        host.callActivityOnSaveInstanceState(old, saved);
        host.callActivityOnDestroy(old);
        return Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(saved).get();
    }

    /** Opens the main screen's boom menu as the driver does and taps its entry at index. */
    public static void menu(Activity main, int index) {
        main.findViewById(R.id.bmb).performClick();
        views(main.getWindow().getDecorView(), v -> v instanceof TextInsideCircleButton).get(index).performClick();
        step();
    }
}
