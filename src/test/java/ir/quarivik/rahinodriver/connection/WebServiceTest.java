/*
 * Exercises WebService against a stub server on port 8765, started once for the class. It covers
 * JSON bodies on success and failure, transport errors, the timeout, and an image upload read back
 * byte for byte. Each callback is recorded together with the thread it ran on. await then drives
 * Robolectric's paused main looper until that record appears.
 */
package ir.quarivik.rahinodriver.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.quarivik.rahinodriver.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String url = context.getString(R.string.url_main);
    /**
     * Each entry holds the success flag, the result and the callback's thread; record() fills it
     * and await() drains it.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Stopping first clears any stub server left running before a new one starts.
        StubServer.stop();
        StubServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private WebService.SuccessResponse record() {
        return (success, result) -> calls.add(new Object[]{success, result, Thread.currentThread()});
    }

    /** Idles the paused main looper until the callback ran, then a little longer to see that it runs once. */
    private Object[] await() throws InterruptedException {
        // Waits at most 15 seconds, idling the main looper every 10 ms, since the callbacks run on
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 100 ms and idle give a second callback time to appear, which the size check of
        // 1 would then catch.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals(Looper.getMainLooper().getThread(), calls.get(0)[2]);
        return calls.remove(0);
    }

    private Map<String, String> creds(String password) {
        Map<String, String> p = new HashMap<>();
        p.put("mobile", "09120000001");
        p.put("password", password);
        return p;
    }

    @Test
    public void successAndFailureHandOverTheJsonBody() throws Exception {
        Map<String, String> params = creds("24680");
        // A null parameter value must not stop the request.
        params.put("device_token", null);
        new WebService(context).Request(url + "drivers/users/check_login", params, record());
        Object[] ok = await();
        assertTrue((Boolean) ok[0]);
        assertEquals("علی", new JSONObject(ok[1].toString()).getJSONObject("info").getString("fname"));

        // A wrong password still delivers the body, with false as the success flag and status
        // false inside the JSON.
        new WebService(context).Request(url + "drivers/users/check_login", creds("wrong"), record());
        Object[] failed = await();
        assertFalse((Boolean) failed[0]);
        assertFalse(new JSONObject(failed[1].toString()).getBoolean("status"));
    }

    @Test
    public void transportFailuresGiveNetworkErrorOrTimeOut() throws Exception {
        // Port 1 on loopback refuses the connection and an empty URL cannot be opened; both end as
        // network error.
        new WebService(context).Request("http://127.0.0.1:1/drivers/orders", creds("24680"), record());
        assertEquals("network error", await()[1]);
        new WebService(context).Request("", creds("24680"), record());
        assertEquals("network error", await()[1]);

        // timeoutMs is static, so the old value is restored in finally and later tests keep the
        // usual timeout.
        int saved = WebService.timeoutMs;
        // The socket accepts connections into its backlog but never answers. With a 500 ms timeout
        // the request therefore fails as time out rather than network error.
        try (ServerSocket silent = new ServerSocket(0)) {
            WebService.timeoutMs = 500;
            new WebService(context).Request("http://127.0.0.1:" + silent.getLocalPort() + "/", creds("24680"), record());
            Object[] r = await();
            assertFalse((Boolean) r[0]);
            assertEquals("time out", r[1]);
        } finally {
            WebService.timeoutMs = saved;
        }
    }

    @Test
    public void uploadArrivesWhole() throws Exception {
        byte[] photo = new byte[200_000];
        // The fixed seed makes the 200,000 bytes the same on every run, so a failure repeats.
        new Random(7).nextBytes(photo);
        File file = new File(context.getCacheDir(), "found.jpg");
        Files.write(file.toPath(), photo);
        HashMap<String, String> params = new HashMap<>(creds("24680"));
        params.put("title", "کیف سفید");
        params.put("description", "روی صندلی عقب");
        HashMap<String, Uri> files = new HashMap<>();
        files.put("image", Uri.fromFile(file));
        new WebService(context).RequestSendImageURI(url + "drivers/lost_things/register", params, files, record());
        Object[] r = await();
        assertTrue((Boolean) r[0]);
        String image = new JSONObject(r[1].toString()).getString("image");
        // The stored image is fetched by the name the reply gave and must equal the written bytes
        // exactly.
        try (InputStream in = new URL(url + "images/lost_things/" + image).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        // The lost-things list then names the new item and its image.
        new WebService(context).Request(url + "drivers/lost_things", creds("24680"), record());
        String list = await()[1].toString();
        assertTrue(list.contains("کیف سفید") && list.contains(image));
    }
}
