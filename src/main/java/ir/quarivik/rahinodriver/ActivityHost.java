/*
 * Shows the result of a payment when this screen is opened through a URI whose query carries the
 * outcome. onCreate first wires the approve button, which returns to MainActivity, and then calls
 * handlePaymentReturn. handlePaymentReturn passes the URI to handleQueries, which stores the type
 * and credit parameters in the fields. It then picks the message text and icon by searching the
 * raw query for a status marker.
 */
package ir.quarivik.rahinodriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHost extends AppCompatActivity {
    private static final String TAG = "ActivityHost";
    private TextView message;
    private String type = "";
    /**
     * -1 stays as the value until a credit parameter is parsed, and type stays empty until a type
     * parameter is found.
     */
    private int credit = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        message = findViewById(R.id.host_message_tv);
        findViewById(R.id.host_btn_approve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHost.this, MainActivity.class);
                i.putExtra("from_activity_host", true);
                // setFlags replaces any existing flags rather than adding to them. CLEAR_TOP makes
                // an existing MainActivity in the task come to the top instead of stacking a new
                // one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Closes this activity and every activity below it in the same task that shares
                // its affinity, so pressing back from MainActivity cannot return here.
                finishAffinity();
            }


        });

        // -------------------------------- handle result of any activity by using manifest -------------------------------------------- \\
        handlePaymentReturn();

    }

    private void handlePaymentReturn() {
        // Without URI data, for example when the screen is launched by a plain intent, the message
        // keeps whatever text the layout defines.
        if (getIntent().getData() != null) {
            Helper.logDebug(TAG, "payment Query : " + getIntent().getData().getQuery());
            String query = getIntent().getData().getQuery();
            // Runs before the status checks, so type and credit are filled in whatever the status
            // turns out to be.
            handleQueries(getIntent().getData());
            if (query != null) {
                // This is a substring test on the whole query, so "credit=5&Status=OK" selects the
                // success text and icon. "Status=NOK" does not contain "Status=OK", so the two
                // branches cannot both match.
                if (query.contains("Status=OK")) {
                    Helper.logDebug(TAG, "payment result : status OK!");
                    message.setText("پرداخت با موفقیت انجام شد");
                    message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_success, 0, 0);
                } else if (query.contains("Status=NOK")) {
                    Helper.logDebug(TAG, "payment result : status NOK!");
                    message.setText("متاسفانه پرداخت انجام نشد. لطفا دوباره امتحان کنید.");
                    message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                } else {
                    // The query exists but carries neither status marker.
                    message.setText("خطا در پرداخت.\n با پشتیبانی تماس بگیرید.");
                    message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                }
            } else {
                // The URI has no query part at all.
                message.setText("خطا در پرداخت.\n با پشتیبانی تماس بگیرید.");
                message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
            }
        }
    }

    private void handleQueries(Uri data) {
        for (String key : data.getQueryParameterNames()) {
            Helper.logDebug(TAG, "QueryParameterName: " + key);
            // matches() with a pattern that has no special characters behaves like equals. Only
            // the first value is taken when the key repeats.
            if (key.matches("type")) {
                type = data.getQueryParameters(key).get(0);
            }
            if (key.matches("credit")) {
                // A credit value that is not an integer makes parseInt throw
                // NumberFormatException.
                credit = Integer.parseInt(data.getQueryParameters(key).get(0));
            }
        }
    }

    private void parseIntentQuery(String queries) {
        String[] res = queries.split("&");
        type = res[2].substring(5);
        credit = Integer.parseInt(res[1].substring(7));
        Helper.logDebug(TAG, "type: " + type + "  -  Credit: " + credit);
    }
}
