/*
 * A form with latitude and longitude fields and an add button. A tap passes the two texts and a
 * random one-digit id to addToFB. checkRoot sends a GET through Volley and reports back through
 * CheckResponse. A body equal to the text "null" calls newNode. Any other body that parses as a
 * JSON object calls onSuccess with the raw text. Network errors and parse failures are only
 * printed.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFireBase extends Fragment implements View.OnClickListener {

    private Button btnAdd;
    private RecyclerView rv;
    private EditText latET, lngET;
    private Context mContext;
    private String urlBase = "https://demo-project.example/driver";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static Fragment newInstance() {
        return new FragmentFireBase();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fire_base, container, false);

        latET = view.findViewById(R.id.fr_fb_lat);
        lngET = view.findViewById(R.id.fr_fb_lng);
        rv = view.findViewById(R.id.fr_fb_rv);
        btnAdd = view.findViewById(R.id.fr_fb_add_btn);
        btnAdd.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fr_fb_add_btn) {
            Random random = new Random();
            // nextInt(10) returns 0 to 9 inclusive, so the id is always one digit, for example
            // "7".
            int uCode = random.nextInt(10);
            addToFB(latET.getText().toString(), lngET.getText().toString(), String.valueOf(uCode));
        }
    }

    private void addToFB(String lat, String lng, String id) {

    }

    /**
     * Callbacks for checkRoot: newNode when the server answers with the JSON literal null, and
     * onSuccess with the raw body otherwise.
     */
    public interface CheckResponse {
        void newNode();

        void onSuccess(String response);
    }

    private void checkRoot(String url, CheckResponse checkResponseListener) {

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Helper.logDebug("frFirebase", "response: " + response);

                        // The comparison is exact and case-sensitive, so only the bare text null
                        // counts as an empty node; " null" or "NULL" goes on to parsing.
                        if (response.equals("null")) {
                            checkResponseListener.newNode();
                        } else {
                            try {
                                // The parse only checks that the body is a JSON object. A body
                                // such as an array or a number throws, goes to the catch, and
                                // calls neither callback.
                                JSONObject object = new JSONObject(response);
                                checkResponseListener.onSuccess(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                System.out.println("" + error);
            }
        });

        // A new request queue is created for each call and tied to mContext.
        Volley.newRequestQueue(mContext).add(request);

    }

}
