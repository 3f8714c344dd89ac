// Stand-in for the app's backend: a small HTTP server (JDK HttpServer + Gson) serving the driver API
// (form-encoded or multipart POST), its images and the wallet payment page. State starts from seed.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    /** The payment gateway stand-in declines every payment unless a test sets this. */
    public static volatile boolean gatewayPays = false;
    /** Receives (mobile, text) in place of an SMS gateway. */
    public static volatile BiConsumer<String, String> sms = (mobile, text) -> System.out.println("SMS to " + mobile + ": " + text);

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static Backend backend;

    static class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }

        String extension() {
            int dot = filename.lastIndexOf('.');
            return dot < 0 ? ".jpg" : filename.substring(dot).toLowerCase();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Stub backend listening on http://127.0.0.1:" + port + "/");
    }

    public static synchronized void start(int port) throws IOException {
        String seed = Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")));
        files.clear();
        backend = new Backend(JsonParser.parseString(seed).getAsJsonObject(), files);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.getProperties().put("stub.server", server);
    }

    /** Stops the JVM's one server, also when a Robolectric sandbox of its own loaded this class anew and started it. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove("stub.server");
        if (running != null) ((HttpServer) running).stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, Part> parts = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, parts);
            } else {
                p.putAll(form(new String(body, UTF_8)));
            }
            Matcher m = Pattern.compile("(taxi_drivers|drivers)/(.+)").matcher(path);
            if (path.startsWith("images/")) {
                image(ex, path.substring("images/".length()));
            } else if (!m.matches()) {
                throw new Backend.Fail(404, "unknown path " + path);
            } else if (m.group(2).equals("payments/charge_wallet")) {
                pay(ex, p);
            } else {
                String kind = m.group(1).equals("taxi_drivers") || m.group(2).endsWith("_taxi") ? "taxi" : "mass";
                reply(ex, 200, backend.call(kind, m.group(2), p, parts, "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
            }
        } catch (Backend.Fail f) {
            reply(ex, f.code, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, new Backend.Fail(500, e.toString()).body);
        }
    }

    /** Payment page: sends the browser back to the app's return link, crediting the wallet only when the gateway pays. */
    private static void pay(HttpExchange ex, Map<String, String> p) throws IOException {
        boolean paid = gatewayPays;
        int credit = backend.charge(p, paid);
        String link = "rahinodriver://payment?Status=" + (paid ? "OK" : "NOK") + "&credit=" + credit + "&type=charge_wallet";
        ex.getResponseHeaders().set("Location", link);
        send(ex, 302, "text/html; charset=utf-8", ("<html><body><a href=\"" + link + "\">"
                + (paid ? "پرداخت انجام شد" : "پرداخت انجام نشد") + "</a></body></html>").getBytes(UTF_8));
    }

    private static void image(HttpExchange ex, String name) throws IOException {
        byte[] stored = files.get(name);
        if (stored != null) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", stored);
        } else if (name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else {
            throw new Backend.Fail(404, "no image " + name);
        }
    }

    /** A 96x96 PNG: a colour taken from the name with a white ring. */
    static byte[] png(String name) throws IOException {
        int size = 96, rgb = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int c = Math.abs(Math.hypot(x - size / 2.0, y - size / 2.0) - size / 3.0) < 5 ? 0xFFFFFF : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(z)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> parts) {
        String text = new String(body, ISO_8859_1);
        String sep = "--" + boundary;
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (int at = text.indexOf(sep); at >= 0 && !text.startsWith("--", at + sep.length()); ) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + sep, headEnd);
            if (next < 0) throw new Backend.Fail(400, "broken multipart body");
            String head = new String(text.substring(at, headEnd).getBytes(ISO_8859_1), UTF_8);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) throw new Backend.Fail(400, "multipart part without a name");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (f.find()) {
                parts.put(n.group(1), new Part(f.group(1), data));
            } else {
                p.put(n.group(1), new String(data, UTF_8));
            }
            at = next + 2;
        }
    }

    private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
