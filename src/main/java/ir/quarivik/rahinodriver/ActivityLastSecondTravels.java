/*
 * Lists the driver's "last second" orders fetched from the server and lets the driver register a
 * new one through a dialog. fetchData chooses its endpoint from the stored activity choice, "mass"
 * for the drivers path and anything else for the taxi_drivers path. It sends the stored
 * mobile/password map, turns the "orders" array into ObjLastSecondTravel objects and installs a
 * fresh adapter. The dialog collects the form and posts it to the matching reg_last_second
 * endpoint, and on success it calls fetchData again to refresh the list. day_selected is shared
 * between the dialog's day tabs and that post.
 */
package ir.quarivik.rahinodriver;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.quarivik.rahinodriver.adapters.AdapterRVLastSecondOrders;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjLastSecondTravel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLastSecondTravels extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv_orders;
    /**
     * Written by the three day tabs and read when the order is posted. The only values it takes
     * are "today", "tomorrow" and "after_tomorrow".
     */
    String day_selected = "today";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_second_travels);
        initViews();
        fetchData();
    }

    private void fetchData() {
        WebService webService = new WebService(this);
        Helper.popUpProgress(this);
        // new HashMap<>(...) copies the credentials map, so the request works on its own copy. The
        // progress pop-up is dismissed as soon as the callback runs, so it closes on failure too.
        // On failure nothing else happens and the current list stays on screen.
        webService.Request(getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/orders/last_seconds" : "taxi_drivers/orders/last_seconds"), new HashMap<>(DataBase.mobilePassword(this)), (success, resultString) -> {
            Helper.progress.dismiss();
            if (success) {
                try {
                    JSONObject json = new JSONObject(resultString.toString());
                    JSONArray jsonArray = json.optJSONArray("orders");
                    List<ObjLastSecondTravel> lastSecondTravelsList = new ArrayList<>();
                    ObjLastSecondTravel travel;
                    // The opt getters return defaults for missing keys, 0 for ints, "" for strings
                    // and false for booleans, so a partial order still produces a row.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        travel = new ObjLastSecondTravel();
                        travel.setId(jsonObject.optInt("id"));
                        travel.setSource_address(jsonObject.optString("source_address"));
                        travel.setDestination_address(jsonObject.optString("destination_address"));
                        travel.setRequest_day(jsonObject.optString("request_day"));
                        travel.setRegister_date(jsonObject.optString("register_date"));
                        travel.setNum_of_people(jsonObject.optString("num_of_people"));
                        travel.setOffered_price(jsonObject.optInt("offered_price"));
                        travel.setDescription(jsonObject.optString("description"));
                        travel.setIs_mine(jsonObject.optBoolean("is_mine"));
                        travel.setCar_model(jsonObject.optString("car_model"));
                        lastSecondTravelsList.add(travel);
                    }
                    // Each fetch builds a new adapter instead of updating the old one, so the list
                    // always shows exactly the latest response.
                    AdapterRVLastSecondOrders lastSecondOrdersAdapter = new AdapterRVLastSecondOrders(this, lastSecondTravelsList);
                    rv_orders.setAdapter(lastSecondOrdersAdapter);
                } catch (JSONException e) {
                    // On malformed JSON only the stack trace is printed, and the RecyclerView
                    // keeps its previous adapter.
                    e.printStackTrace();
                }
            }
        });
    }


    private void initViews() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.last_second_orders));
        // The support-call floating button gets a plus icon, and its click opens the new-order
        // dialog through onClick. Calling support is handled by img_call instead.
        FloatingActionButton support_call_btn = findViewById(R.id.support_call_btn);
        support_call_btn.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_add_24_white));
        support_call_btn.setOnClickListener(this);
        findViewById(R.id.back_imgb).setOnClickListener(this);
        rv_orders = findViewById(R.id.rv_orders);
        findViewById(R.id.img_call).setOnClickListener(this);
    }

    private void showOrderDialog() {
        // Reset on every opening so a new dialog starts on "today", matching the tab that the
        // layout is assumed to show as selected.
        day_selected = "today";
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reg_last_second_order);
        dialog.setCancelable(true);

        AutoCompleteTextView source_province = dialog.findViewById(R.id.atv_source_province);
        AutoCompleteTextView source_city = dialog.findViewById(R.id.atv_source_city);
        EditText source_address = dialog.findViewById(R.id.et_source_address);
        AutoCompleteTextView destination_province = dialog.findViewById(R.id.atv_destination_province);
        AutoCompleteTextView destination_city = dialog.findViewById(R.id.atv_destination_city);
        EditText destination_address = dialog.findViewById(R.id.et_destination_address);
        EditText num_of_people = dialog.findViewById(R.id.et_num_of_people);
        EditText offered_price = dialog.findViewById(R.id.et_offered_price);
        EditText description = dialog.findViewById(R.id.et_description);
        Button dialog_ask_accept_btn = dialog.findViewById(R.id.dialog_ask_accept_btn);
        Button dialog_ask_cancel_btn = dialog.findViewById(R.id.dialog_ask_cancel_btn);
        TextView tv_today = dialog.findViewById(R.id.tv_today);
        TextView tv_tomorrow = dialog.findViewById(R.id.tv_tomorrow);
        TextView tv_after_tomorrow = dialog.findViewById(R.id.tv_after_tomorrow);

        // The three tab listeners keep exactly one tab highlighted and set day_selected to that
        // tab's key.
        tv_today.setOnClickListener((v) -> {
            tv_today.setBackgroundResource(R.drawable.selected_reception_bg);
            tv_tomorrow.setBackgroundResource(R.drawable.unselected_reception_bg);
            tv_after_tomorrow.setBackgroundResource(R.drawable.unselected_reception_bg);
            day_selected = "today";
        });
        tv_tomorrow.setOnClickListener((v) -> {
            tv_today.setBackgroundResource(R.drawable.unselected_reception_bg);
            tv_tomorrow.setBackgroundResource(R.drawable.selected_reception_bg);
            tv_after_tomorrow.setBackgroundResource(R.drawable.unselected_reception_bg);
            day_selected = "tomorrow";
        });
        tv_after_tomorrow.setOnClickListener((v) -> {
            tv_today.setBackgroundResource(R.drawable.unselected_reception_bg);
            tv_tomorrow.setBackgroundResource(R.drawable.unselected_reception_bg);
            tv_after_tomorrow.setBackgroundResource(R.drawable.selected_reception_bg);
            day_selected = "after_tomorrow";
        });
        dialog_ask_accept_btn.setOnClickListener((v) -> {
            // Seven fields are required: province, city and address for both source and
            // destination, plus the number of people. Offered price and description may be empty
            // and are sent as empty strings.
            if (!(source_province.getText().toString().isEmpty() || source_city.getText().toString().isEmpty() || source_address.getText().toString().isEmpty() || destination_province.getText().toString().isEmpty() || destination_city.getText().toString().isEmpty() || destination_address.getText().toString().isEmpty() || num_of_people.getText().toString().isEmpty())) {
                WebService webService = new WebService(this);
                Helper.popUpProgress(this);
                // Uses the same mass/taxi endpoint choice as fetchData, so a registered order
                // appears in the list that is fetched next.
                String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/orders/reg_last_second" : "taxi_drivers/orders/reg_last_second");
                // The form fields are added to a copy of the credentials, so the stored map is
                // left unchanged.
                HashMap<String, String> data = new HashMap<>(DataBase.mobilePassword(this));
                data.put("source_province", source_province.getText().toString());
                data.put("source_city", source_city.getText().toString());
                data.put("source_address", source_address.getText().toString());
                data.put("destination_province", destination_province.getText().toString());
                data.put("destination_city", destination_city.getText().toString());
                data.put("destination_address", destination_address.getText().toString());
                data.put("num_of_people", num_of_people.getText().toString());
                data.put("offered_price", offered_price.getText().toString());
                data.put("description", description.getText().toString());
                data.put("day_selected", day_selected);
                // On success the dialog closes and the list reloads. On failure the dialog stays
                // open with the entered values, and only the progress pop-up goes away.
                webService.Request(url, data, (success, resultString) -> {
                    Helper.progress.dismiss();
                    if (success) {
                        dialog.dismiss();
                        fetchData();
                    }
                });
            } else {
                Helper.ToastLong(this, "لطفا تمامی اطلاعات را وارد نمایید!");
            }
        });
        dialog_ask_cancel_btn.setOnClickListener(v -> dialog.dismiss());
        // Replaces the dialog window's default background with a transparent one, so only what the
        // layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the floating add button and the call icon, and it
        // chooses the action by view id.
        int id = v.getId();
        if (id == R.id.back_imgb) {
            finish();
        } else if (id == R.id.support_call_btn) {
            showOrderDialog();
        } else if (id == R.id.img_call) {
            // Helper.call builds an intent for the support number, and that intent is started
            // directly.
            startActivity(Helper.call(getString(R.string.support_number)));
        }
    }
}
