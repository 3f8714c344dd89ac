/*
 * Sends every request as a POST through one process-wide Volley queue with caching off and no
 * retries. Request passes form fields that Volley encodes later, while RequestSendImageURI first
 * builds a whole multipart body in memory and hands the bytes to the same Call type. Call picks
 * between the two by whether multipart is null. Replies are decoded as UTF-8 and sent to the
 * caller's SuccessResponse. Error replies also go through showRefusal before the callback.
 */
package ir.quarivik.rahinodriver.connection;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import ir.quarivik.rahinodriver.Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form (or multipart) requests with Volley. The callback runs once on the main thread: true with
 * the body of a 2xx reply; false with the body of an error reply, "time out" or "network error". On a screen, an
 * error reply's message is also shown in Helper.alertResponse's popup.
 */
public class WebService {

    /**
     * Read in send for each new request, so a change here affects only requests sent after it.
     */
    static int timeoutMs = 20000;
    /**
     * Created on first send and shared by every WebService instance after that.
     */
    private static RequestQueue queue;
    private final Context context;

    public WebService(Context context) {
        this.context = context;
    }

    public void Request(String url, Map<String, String> params, SuccessResponse callback) {
        send(new Call(context, url, params, null, null, callback));
    }

    public void RequestSendImageURI(String url, HashMap<String, String> params, HashMap<String, Uri> files, SuccessResponse callback) {
        // A random UUID is very unlikely to appear inside field values or file bytes, which would
        // otherwise end a part early.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // fields drops null values, so a null-valued key sends no part at all.
            for (Map.Entry<String, String> e : fields(params).entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Uri> e : files.entrySet()) {
                // A null Uri skips that file but keeps the other parts.
                if (e.getValue() == null) continue;
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + e.getValue().getLastPathSegment() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                try (InputStream in = context.getContentResolver().openInputStream(e.getValue())) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; each chunk is
                    // copied into the in-memory body, so the whole file is held in memory.
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter with trailing "--" marks the end of the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // Posted rather than called directly, so this failure reaches the callback on the main
            // thread just as Volley replies do; nothing is sent.
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccessResponse(false, "network error"));
            return;
        }
        send(new Call(context, url, null, body.toByteArray(), boundary, callback));
    }

    /**
     * Copies only the entries with non-null values, for example {a=1, b=null} gives {a=1}.
     */
    private static HashMap<String, String> fields(Map<String, String> params) {
        HashMap<String, String> fields = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) fields.put(e.getKey(), e.getValue());
        }
        return fields;
    }

    /**
     * Synchronized so concurrent first calls create only one queue.
     */
    private static synchronized void send(Call call) {
        if (queue == null) {
            // NoCache and a started queue mean every request goes to the network right away.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        call.setShouldCache(false);
        // Zero retries with a 1.0 backoff makes one attempt that times out after timeoutMs, 20 s
        // by default.
        call.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        queue.add(call);
    }

    private static class Call extends com.android.volley.Request<String> {
        private final Map<String, String> params;
        private final byte[] multipart;
        private final String boundary;
        private final SuccessResponse callback;

        Call(Context context, String url, Map<String, String> params, byte[] multipart, String boundary, SuccessResponse callback) {
            // The popup is shown before the callback, so a dialog the callback opens appears above
            // it.
            super(Method.POST, url, error -> {
                showRefusal(context, error);
                callback.onSuccessResponse(false, errorText(error));
            });
            // For multipart calls params is null; getParams is then not reached, because getBody
            // returns the prepared bytes instead of calling super.
            this.params = params;
            this.multipart = multipart;
            this.boundary = boundary;
            this.callback = callback;
        }

        @Override
        protected Map<String, String> getParams() {
            // Read when the request goes out, so fields a caller adds meanwhile still go with it.
            return fields(params);
        }

        @Override
        public String getBodyContentType() {
            // super gives Volley's URL-encoded form type for plain requests; multipart calls must
            // name the same boundary used to build the body.
            return multipart == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            return multipart == null ? super.getBody() : multipart;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded as UTF-8 whatever charset the reply headers state.
            return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley's default delivery runs this on the main thread, only for 2xx replies.
            callback.onSuccessResponse(true, response);
        }
    }

    /** The server's refusal (an error reply) is shown in its own popup, over any popup of the screen. */
    private static void showRefusal(Context context, VolleyError error) {
        // Returns at once for timeouts and network failures (no networkResponse), for non-Activity
        // contexts and for closing screens.
        if (error.networkResponse == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        String message = errorText(error);
        try {
            // A body such as {"message":"x"} shows "x"; JSON without that key, or non-JSON text,
            // is shown whole.
            message = new JSONObject(message).optString("message", message);
        } catch (JSONException e) {
            // not JSON: shown as it came
        }
        Helper.alertResponse(context, "خطا", message, error.networkResponse.statusCode, "");
    }

    private static String errorText(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return new String(error.networkResponse.data, StandardCharsets.UTF_8);
        }
        // A TimeoutError yields "time out"; every other error without a reply body yields "network
        // error".
        return error instanceof TimeoutError ? "time out" : "network error";
    }

    public interface SuccessResponse {
        /**
         * Every call in this class passes a String as result.
         */
        void onSuccessResponse(boolean success, Object result);
    }
}
