package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

/** The stand-in backend's rules that the app's jobs rest on, checked over HTTP. */
public class StubServerRulesTest {

    private static final String BASE = "http://127.0.0.1:8766/drivers/";
    private final Map<String, String> sms = new HashMap<>();
    private final BiConsumer<String, String> console = StubServer.sms;
    private int status;

    @Before
    public void start() throws Exception {
        StubServer.sms = sms::put;
        StubServer.start(8766);
    }

    @After
    public void stop() {
        StubServer.stop();
        StubServer.gatewayPays = false;
        StubServer.sms = console;
    }

    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject failing(int expected, String path, String form) throws Exception {
        JsonObject r = post(path, form);
        assertEquals(expected, status);
        assertFalse(r.get("status").getAsBoolean());
        return r;
    }

    @Test
    public void activationCodeIsSentBySmsAndBecomesThePassword() throws Exception {
        assertEquals(60, post("users/login", "mobile=09120000001").get("timer_time").getAsInt());
        String code = sms.get("09120000001").replaceAll("\\D", "");
        failing(403, "users/activation", "code=" + (code.equals("11111") ? "22222" : "11111"));
        JsonObject info = post("users/activation", "code=" + code + "&device_token=").getAsJsonObject("info");
        assertEquals("09120000001", info.get("mobile").getAsString());
        assertEquals(code, info.get("activation_code").getAsString());
        failing(403, "users/activation", "code=" + code);
        post("users/check_login", "mobile=09120000001&password=" + code);
        assertEquals(200, status);
        failing(403, "users/check_login", "mobile=09120000001&password=24680");
        failing(404, "users/login", "mobile=09999999999");
    }

    @Test
    public void credentialsAreChecked() throws Exception {
        assertEquals("09120000001", post("users/check_login", "mobile=09120000001&password=24680").getAsJsonObject("info").get("mobile").getAsString());
        failing(403, "users/check_login", "mobile=09120000001&password=wrong");
        failing(403, "orders", "");
        failing(400, "orders/details", "mobile=09120000001&password=24680");
    }

    @Test
    public void orderTakenByAnotherIsRefused() throws Exception {
        JsonObject r = failing(409, "orders/accept_request", "mobile=09120000001&password=24680&order=105");
        assertTrue(r.get("accept_by_another").getAsBoolean());
        assertEquals(7, post("orders/accept_request", "mobile=09120000001&password=24680&order=101").get("order_status").getAsInt());
        assertTrue(failing(409, "orders/accept_request", "mobile=09120000002&password=13579&order=101").get("accept_by_another").getAsBoolean());
        String today = post("orders", "mobile=09120000001&password=24680").getAsJsonArray("today").toString();
        assertTrue(today.contains("\"id\":101") && today.contains("\"accepted\":true") && !today.contains("\"id\":105"));
    }

    @Test
    public void roundTripStatusMovesAndFinishedTripCounts() throws Exception {
        String c = "mobile=09120000001&password=24680&order=102";
        int before = post("financial/income", c).getAsJsonObject("clearing").get("credit").getAsInt();
        failing(409, "orders/arrived_source_address", c);
        assertEquals(8, post("orders/go_to_source_address", c).get("new_status").getAsInt());
        assertEquals(1, post("orders/arrived_source_address", c + "&driver_glat=35.7&driver_glng=51.4").get("new_status").getAsInt());
        assertEquals(9, post("orders/finish", c).get("new_status").getAsInt());
        assertEquals(10, post("orders/go_to_source_address", c).get("new_status").getAsInt());
        assertEquals(1, post("orders/arrived_source_address", c).get("new_status").getAsInt());
        assertEquals(2, post("orders/finish", c).get("new_status").getAsInt());
        failing(409, "orders/go_to_source_address", c);
        post("orders/polls", c + "&poll=1");
        assertEquals(200, status);
        assertTrue(post("orders/previous", c).getAsJsonArray("orders").toString().contains("\"id\":102"));
        JsonObject income = post("financial/income", c);
        assertEquals(before - 240000, income.getAsJsonObject("clearing").get("credit").getAsInt());
        assertEquals(2160000, income.getAsJsonObject("income").getAsJsonArray("today").get(0).getAsJsonObject().get("income").getAsInt());
        failing(403, "orders/finish", "mobile=09120000002&password=13579&order=102");
    }

    @Test
    public void gatewayCreditsOnlyWhenPaid() throws Exception {
        String page = "payments/charge_wallet?mobile=09120000001&password=24680&amount=50000";
        int credit = post("financial/income", "mobile=09120000001&password=24680").getAsJsonObject("clearing").get("credit").getAsInt();
        assertEquals("rahinodriver://payment?Status=NOK&credit=" + credit + "&type=charge_wallet", redirect(page));
        StubServer.gatewayPays = true;
        assertEquals("rahinodriver://payment?Status=OK&credit=" + (credit + 50000) + "&type=charge_wallet", redirect(page));
        assertNotEquals(credit, post("financial/income", "mobile=09120000001&password=24680").getAsJsonObject("clearing").get("credit").getAsInt());
    }

    private String redirect(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
