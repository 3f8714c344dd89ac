/*
 * Shows the details of one trip order fetched from the server and lets the driver accept it,
 * cancel it or bid a new price, handing the outcome back to the caller as an activity result.
 * onCreate builds the toolbar and views, then, if the launching intent carries a serialized
 * "order", fetchData posts its id and fills a fresh ObjectOrder from the JSON reply. That object
 * becomes currentOrder, which every click branch reads: accept goes through registerOrder, and a
 * bid goes through openSuggestionDialog and then sendSuggestion. Each finishing path calls
 * setResult and then finish(), and the inner AdapterFactor lists the order's factor rows.
 */
package ir.quarivik.rahinodriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjPairs;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick tells the five buttons registered in
 * initViews apart by view id.
 */
public class ActivityTripHistoryDetails extends AppCompatActivity implements View.OnClickListener {

    private ImageView mapImage;
    private WebService webService;
    private TextView serviceTypeTV;
    private TextView receptionsTV;
    private TextView startSourceAddressTV;
    private TextView startDestAddressTV;
    private TextView endSourceAddressTV;
    private TextView endDestAddressTV;
    private TextView startTimeTV;
    private TextView endTimeTV;
    private TextView priceTV;
    private TextView dateTV;
    private TextView dayTV;
    private ImageView exclusiveIcon;
    private Button acceptOrder, sendNewPrice;
    /**
     * Built from the server response, not from the intent extra. It stays null until fetchData
     * succeeds, and it is the object put under "order" in each RESULT_OK intent.
     */
    private ObjectOrder currentOrder;
    private LinearLayout loadingLayout;
    private CardView returnTrackCV;
    private CardView buttonsLayout;
    private CardView tollLayout;
    private RecyclerView rvToll;
    private TextView order_detail_description_tv;
    private CardView crd_show_suggestion;
    private TextView txt_driver_annunciaition;
    private TextView comissionTV;


    /**
     * Key of the result extra naming which of the three operations below ended the screen. Every
     * RESULT_OK intent also carries the order under "order".
     */
    public static final String EXTRA_OPERATION = "operation";
    public static final String OPERATION_CANCEL = "cancel";
    public static final String OPERATION_ACCEPT = "accept";
    public static final String OPERATION_REMOVE_ORDER = "remove";
    private CardView card_description;
    private CardView card_reception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before fetchData, because the response callback writes into the views
        // it looks up. Without an "order" extra no request is made and the layout keeps its
        // defaults.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_details);

        // One WebService instance serves all three requests this screen makes: details, bid and
        // accept.
        webService = new WebService(this);
        initToolbar();
        initViews();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            ObjectOrder order = (ObjectOrder) args.getSerializable("order");
            if (order != null) {
                fetchData(order);
            }
        }
    }

    /**
     * Sets an empty title with an up arrow. The arrow is handled in onOptionsItemSelected, which
     * finishes without setting a result.
     */
    private void initToolbar() {
        // The header image is looked up here and filled later by Helper.getStaticMapFromUrl once
        // the details arrive.
        mapImage = findViewById(R.id.mapImage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
    }

    /**
     * Looks up every view the response handlers write to and wires the click listeners. The
     * activity-type check at the end decides whether the reception card shows at all.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        serviceTypeTV = findViewById(R.id.order_detail_type_tv);
        receptionsTV = findViewById(R.id.order_detail_receptions_v);
        startSourceAddressTV = findViewById(R.id.order_detail_start_source_address_tv);
        startDestAddressTV = findViewById(R.id.order_detail_start_dest_address_tv);
        endSourceAddressTV = findViewById(R.id.order_detail_end_source_address_tv);
        endDestAddressTV = findViewById(R.id.order_detail_end_dest_address_tv);
        startTimeTV = findViewById(R.id.order_detail_start_time_tv);
        endTimeTV = findViewById(R.id.order_detail_end_time_tv);
        priceTV = findViewById(R.id.order_detail_price_tv);
        comissionTV = findViewById(R.id.order_detail_comission_tv);
        dateTV = findViewById(R.id.order_detail_date_tv);
        dayTV = findViewById(R.id.order_detail_day_tv);
        exclusiveIcon = findViewById(R.id.order_detail_type_exclusive_iv);
        returnTrackCV = findViewById(R.id.order_detail_end_info_cv);
        buttonsLayout = findViewById(R.id.trip_history_detail_buttons_layout);
        rvToll = findViewById(R.id.rv_toll);
        tollLayout = findViewById(R.id.trip_history_detail_toll_layout);
        order_detail_description_tv = findViewById(R.id.order_detail_description_tv);

        crd_show_suggestion = findViewById(R.id.crd_show_suggestion);
        txt_driver_annunciaition = findViewById(R.id.txt_driver_annunciaition);

        acceptOrder = findViewById(R.id.order_detail_accept_order_btn);
        acceptOrder.setOnClickListener(this);
        sendNewPrice = findViewById(R.id.order_detail_send_new_price_btn);
        sendNewPrice.setOnClickListener(this);
        // The cancel button gets no guard, so it works even before the details have loaded.
        findViewById(R.id.order_detail_cancel_order_btn).setOnClickListener(this);
        findViewById(R.id.trip_history_show_map_origin_btn).setOnClickListener(this);
        findViewById(R.id.trip_history_show_map_destination_btn).setOnClickListener(this);
        // The layout manager is set now, but an adapter is attached only when the response
        // contains a factor array.
        rvToll.setLayoutManager(new LinearLayoutManager(this));

        card_reception = findViewById(R.id.card_reception);

        // String.matches is a whole-string regex match, so the reception card is hidden only when
        // the stored activity is exactly "taxi".
        if (DataBase.getUserActivityChoosen(this).matches("taxi")) {
            card_reception.setVisibility(View.GONE);
        } else {
            card_reception.setVisibility(View.VISIBLE);
        }

        card_description = findViewById(R.id.card_description);
    }

    /**
     * Only order.getId() is taken from the passed order. Everything shown on screen comes from the
     * server reply.
     */
    private void fetchData(ObjectOrder order) {
        // Any stored activity other than "mass", including "taxi", uses the taxi_drivers path. For
        // example, "mass" gives url_main + "drivers/orders/details".
        String path = DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/orders/details" : "taxi_drivers/orders/details";
        String url = getString(R.string.url_main) + path;
        // The credentials are copied into a new HashMap, so adding "order" leaves the map returned
        // by DataBase unchanged.
        HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(this));
        params.put("order", String.valueOf(order.getId()));
        Helper.logParams(url, params);
        // The progress dialog is dismissed first thing in the callback whether or not the request
        // succeeded. On failure nothing else happens and the screen stays empty.
        Helper.popUpProgress(this);
        webService.Request(url, params, (success, response) -> {
            Helper.progress.dismiss();
            if (success) {
                try {
                    JSONObject master = new JSONObject(response.toString());
                    JSONArray ordersArray = master.getJSONArray("order");
                    // Only the first element of "order" is used. A missing key or an empty array
                    // throws JSONException, which is only printed, so the screen stays unfilled.
                    JSONObject orderJSON = ordersArray.getJSONObject(0);
                    ObjectOrder orderObj = new ObjectOrder();
                    // The opt getters fall back to 0, "" or false for missing fields, so a sparse
                    // order object still loads. Only the array access above can throw.
                    orderObj.setId(orderJSON.optInt("id", 0));
                    orderObj.setStartLat(orderJSON.optDouble("source_glat", 0));
                    orderObj.setStartLng(orderJSON.optDouble("source_glng", 0));
                    orderObj.setDestLat(orderJSON.optDouble("destination_glat", 0));
                    orderObj.setDestLng(orderJSON.optDouble("destination_glng", 0));
                    orderObj.setTripDate(orderJSON.optString("trip_date", ""));
                    orderObj.setTimeStart(orderJSON.optString("start_date", ""));
                    orderObj.setTimeEnd(orderJSON.optString("end_date", ""));
                    orderObj.setServiceType(orderJSON.optInt("service_type", 0));
                    orderObj.setReceptions(orderJSON.optString("receptions", ""));
                    orderObj.setAddressStart(orderJSON.optString("source_address", ""));
                    orderObj.setAddressDestination(orderJSON.optString("destination_address", ""));
                    orderObj.setPrice(orderJSON.optInt("order_price", 0));
                    orderObj.setCommission(orderJSON.optInt("comission", 0));
                    orderObj.setAccepted(orderJSON.optBoolean("accepted", false));
                    orderObj.setStatus(orderJSON.optInt("status", 0));
                    orderObj.setPassengerId(orderJSON.optInt("passenger", 0));
                    orderObj.setStatusText(orderJSON.optString("status_string", ""));
                    orderObj.setSweep(orderJSON.optString("sweep", ""));
                    orderObj.setPassengerPhone(orderJSON.optString("passenger_mobile", ""));
                    orderObj.setPassengerforOtherPhone(orderJSON.optString("other_mobile", ""));
                    orderObj.setDescription(orderJSON.optString("description", ""));

                    // Stars are copied only when both keys are present. setOrderToViews shows the
                    // star line only when getCarStars() is non-null and showStarTitle equals "1".
                    if (orderJSON.has("star_title") && orderJSON.has("showStarTitle")) {
                        orderObj.setCarStars(orderJSON.optString("star_title"));
                        orderObj.setShowStarTitle(orderJSON.optString("showStarTitle"));
                    }

                    // AuctionAccept starts false and is switched on only by
                    // price_annunciaition.enable below. onClick opens the bid dialog only when
                    // both auction and this flag are true.
                    orderObj.setAuctionAccept(false);
                    orderObj.setAuction(orderJSON.optBoolean("auction", false));

                    // The button bar is hidden for an order that is already accepted. The
                    // closed-bidding branch below may hide it again.
                    buttonsLayout.setVisibility(orderObj.isAccepted() ? View.GONE : View.VISIBLE);
                    boolean auction = orderJSON.optBoolean("auction", false);
                    // There are three cases. With an annunciation block and enable true, the bid
                    // button shows unless the order is accepted. With enable false, the bid button
                    // and the whole button bar are hidden and any earlier bid is summarised.
                    // Without auction or the block, only the bid button is hidden.
                    if (auction && orderJSON.has("price_annunciaition")) {
                        JSONObject priceAnnunciation = orderJSON.optJSONObject("price_annunciaition");
                        boolean enable = priceAnnunciation.optBoolean("enable", false);
                        orderObj.setAuctionAccept(enable);
                        String driverAnnunciaition = priceAnnunciation.optString("driver_annunciaition", "");
                        String passengerStatus = priceAnnunciation.optString("passenger_status", "");
                        String passengerStatusText = priceAnnunciation.optString("passenger_status_text", "");

                        orderObj.setDriver_annunciaition(driverAnnunciaition);
                        orderObj.setPassenger_status(passengerStatus);
                        orderObj.setPassenger_status_text(passengerStatusText);

                        if (enable) {
                            sendNewPrice.setVisibility(orderObj.isAccepted() ? View.GONE : View.VISIBLE);
                            Log.e("Dariush joon", "in if: " + sendNewPrice.getVisibility());
                        } else {
                            sendNewPrice.setVisibility(View.GONE);
                            Log.e("Dariush joon", "in else: " + sendNewPrice.getVisibility());
                            buttonsLayout.setVisibility(View.GONE);
                            // A missing earlier bid arrives as the literal text "null", so only a
                            // real amount builds the summary. For example, "150000" is parsed to
                            // 150000 and formatted by Helper.addCommaToPrice before the fixed
                            // message text.
                            if (!driverAnnunciaition.equals("null")) {
                                crd_show_suggestion.setVisibility(View.VISIBLE);
                                String s = "پیشنهاد شما به مبلغ " + Helper.addCommaToPrice(Integer.parseInt(driverAnnunciaition));
                                s += " تومان ثبت شده است و برای مسافر ارسال شد";
                                // The passenger's status text is appended after a blank line
                                // unless it is the literal "null".
                                if (!passengerStatusText.matches("null"))
                                    s += "\n\n" + passengerStatusText;
                                txt_driver_annunciaition.setText(s);
                            }
                        }
                    } else
                        sendNewPrice.setVisibility(View.GONE);


                    // Extra destinations are read only in taxi mode. In any other mode
                    // destination_locs is never set here, so setOrderToViews adds no extra points.
                    if (DataBase.getUserActivityChoosen(this).matches("taxi")){
                        String destinationLoc = orderJSON.optString("destination_locs");

                        // optString with no fallback gives "" for a missing key, which the
                        // empty-string test rejects, just as the "null" test rejects a literal
                        // null text.
                        if (!destinationLoc.matches("null") && !destinationLoc.matches("") && destinationLoc != null)
                            orderObj.setDestination_locs(destinationLoc);
                    }


                    // currentOrder must be set before the click handlers act. Until this response
                    // arrives, the map buttons do nothing, and cancel returns a null order.
                    currentOrder = orderObj;
                    setOrderToViews(orderObj);

                    // The static map URL is read from the top-level object, not from the order.
                    // Helper loads it into the header image and is given the loading layout.
                    Helper.getStaticMapFromUrl(this, master.optString("static_map"), mapImage, loadingLayout);
                    // Each factor entry gives a title and an integer price, which is stored as
                    // text and parsed back in AdapterFactor. For example,
                    // {"title":"toll","price":5000} becomes field "toll" and content "5000". An
                    // empty array still shows the toll card, with no rows.
                    JSONArray factors = orderJSON.optJSONArray("factor");
                    if (factors != null) {
                        List<ObjPairs> facs = new ArrayList<>();
                        for (int i = 0; i < factors.length(); i++) {
                            JSONObject fac = factors.optJSONObject(i);
                            ObjPairs objPairs = new ObjPairs();
                            objPairs.setField(fac.optString("title", ""));
                            objPairs.setContent(String.valueOf(fac.optInt("price", 0)));
                            facs.add(objPairs);
                        }
                        tollLayout.setVisibility(View.VISIBLE);
                        rvToll.setAdapter(new AdapterFactor(facs));
                    } else {
                        // A missing "factor" key, or a value that is not an array, hides the toll
                        // card entirely.
                        tollLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the bid dialog. setCancelable(false) means back and outside taps do not close it, so
     * only the cancel button, the close icon or a successful send dismisses it.
     */
    private void openSuggestionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_suggestion);
        dialog.setCancelable(false);

        Button btnApprove = dialog.findViewById(R.id.dialog_btn_approve);
        EditText amount = dialog.findViewById(R.id.edt_price);
        Button btnCancel = dialog.findViewById(R.id.dialog_btn_cancel);
        ImageButton img_close = dialog.findViewById(R.id.img_close);

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        img_close.setOnClickListener(v -> dialog.dismiss());

        btnApprove.setOnClickListener(v -> {
            // The typed text is passed on as it stands, and no check is made on it in this method.
            sendSuggestion(dialog, amount.getText().toString());
        });

        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * This runs only from the dialog's approve button. On success the dialog is dismissed and the
     * activity finishes; on failure the dialog stays open so the amount can be resent.
     */
    private void sendSuggestion(Dialog dialog, String suggestion) {
        // Makes the same DataBase.firstOrder(this, false) call that the accept path makes after
        // its first-order message, here before the request is sent.
        DataBase.firstOrder(this, false);
        String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/orders/price_annunciaition" : "taxi_drivers/orders/price_annunciaition");
        HashMap<String, String> params = new HashMap<String, String>(DataBase.mobilePassword(ActivityTripHistoryDetails.this));
        // currentOrder is non-null here, because the dialog opens only from the onClick branch
        // that checks it.
        params.put("order", String.valueOf(currentOrder.getId()));
        params.put("price", String.valueOf(suggestion));
        Helper.logParams(url, params);
        Helper.popUpProgress(this);
        webService.Request(url, params, (success, response) -> {
            Helper.progress.dismiss();
            if (success) {
                dialog.dismiss();
                Intent intent = new Intent();
                // A successful bid ends with OPERATION_ACCEPT, the same operation an accepted
                // order returns, so the result carries no separate bid value.
                intent.putExtra("order", currentOrder);
                intent.putExtra(EXTRA_OPERATION, OPERATION_ACCEPT);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Fills the detail views from the parsed order. Service type code 1 hides the return-track
     * card, and code 3 shows the exclusive icon further down.
     */
    private void setOrderToViews(ObjectOrder orderObj) {
        returnTrackCV.setVisibility(orderObj.getServiceTypeCode() == 1 ? View.GONE : View.VISIBLE);

        // The bounds builder collects the source, the destination and, below, each extra stop.
        LatLng latLngSource = new LatLng(orderObj.getStartLat(), orderObj.getStartLng());
        LatLng latLngDestination = new LatLng(orderObj.getDestLat(), orderObj.getDestLng());

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLngSource);
        builder.include(latLngDestination);


        Uri markerOriginIcon = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_start));
        Uri markerDestinationIcon = Uri.parse(getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));

        if (orderObj.getDestination_locs() != null) {

            Map<Object, String> destinationLocMark = new HashMap<>();
            // Keys 2 to 5 all map to the end-marker URL. The loop looks up i + 2, so the first
            // extra stop uses key 2.
            destinationLocMark.put(2, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
            destinationLocMark.put(3, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
            destinationLocMark.put(4, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));
            destinationLocMark.put(5, getResources().getString(R.string.url_base_marker) + getResources().getString(R.string.url_marker_End));

            // Extra destinations come as comma-separated "lat-lng" pairs
            String[] lat_lng_locs = orderObj.getDestination_locs().split(",");
            for (int i = 0; i < lat_lng_locs.length; i++) {

                // For example, "35.70-51.40,35.80-51.50" yields two entries. The first splits into
                // "35.70" and "51.40", which become the latitude and longitude of one included
                // point.
                String[] lats_lngs = lat_lng_locs[i].split("-");

                LatLng latLngDestLoc = new LatLng(Double.parseDouble(lats_lngs[0]), Double.parseDouble(lats_lngs[1]));
                builder.include(latLngDestLoc);

                Uri markerDestLoc = Uri.parse(destinationLocMark.get(i + 2));
            }
        }


        LatLngBounds latLngBounds = builder.build();

        latLngBounds.getCenter();

        // The label uses getServiceType() for display, while the visibility checks use the numeric
        // getServiceTypeCode().
        serviceTypeTV.setText("نوع سفر: " + orderObj.getServiceType());
        receptionsTV.setText(orderObj.getReceptions());
        startSourceAddressTV.setText(orderObj.getAddressStart());
        startDestAddressTV.setText(orderObj.getAddressDestination());
        // The return leg runs back from the destination to the start, so its source and
        // destination addresses are swapped relative to the outbound leg.
        endDestAddressTV.setText(orderObj.getAddressStart());
        endSourceAddressTV.setText(orderObj.getAddressDestination());
        priceTV.setText(Helper.addCommaToPrice(orderObj.getPrice()) + " تومان");
        comissionTV.setText(Helper.addCommaToPrice(orderObj.getCommission()) + " تومان");
        dateTV.setText(orderObj.getTripDate());
        // The day line is cleared first, so it shows the car-star request text only when the star
        // data exists and showStarTitle is exactly "1".
        dayTV.setText("");

        if (orderObj.getCarStars() != null) {
            if (orderObj.getShowStarTitle().matches("1")) {
                dayTV.setText("درخواست خودروی " + orderObj.getCarStars());
            }
        }


        startTimeTV.setText(orderObj.getTimeStart());
        endTimeTV.setText(orderObj.getTimeEnd());
        exclusiveIcon.setVisibility(orderObj.getServiceTypeCode() == 3 ? View.VISIBLE : View.GONE);

        // The description card is hidden when the text is null, the literal "null" or empty.
        // Otherwise the card shows the text.
        if (orderObj.getDescription() == null || orderObj.getDescription().matches("null") || orderObj.getDescription().matches("")) {
            card_description.setVisibility(View.GONE);
        } else {
            card_description.setVisibility(View.VISIBLE);
            order_detail_description_tv.setText(orderObj.getDescription());
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_accept_order_btn:

                if (currentOrder != null) {
                    // The first accepted order shows Helper's first-order message first. Its
                    // button dismisses Helper.dialog, clears the flag and then registers the
                    // order. Later orders register directly.
                    if (DataBase.isFirstOrder(this)) {
                        Helper.firstOrderMessage(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.dialog.dismiss();
                                DataBase.firstOrder(ActivityTripHistoryDetails.this, false);
                                registerOrder();
                            }
                        });
                    } else {
                        registerOrder();
                    }
                }

                break;
            case R.id.order_detail_cancel_order_btn:
                // No request is made for a cancel. Returning OPERATION_CANCEL with the order is
                // the entire cancel action on this screen.
                Intent intent = new Intent();
                intent.putExtra("order", currentOrder);
                intent.putExtra(EXTRA_OPERATION, OPERATION_CANCEL);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.order_detail_send_new_price_btn:

                if (currentOrder != null) {
                    Log.e("Dariush joon", "current order ke null nist");
                    Log.e("Dariush joon", "currentOrder.getAuction(): " + currentOrder.getAuction());
                    Log.e("Dariush joon", "currentOrder.getAuctionAccept(): " + currentOrder.getAuctionAccept());
                    // Both flags come from fetchData: auction from the order, and AuctionAccept
                    // from price_annunciaition.enable.
                    if (currentOrder.getAuction() && currentOrder.getAuctionAccept()) {

                        openSuggestionDialog();
                    }
                } else {
                    Log.e("Dariush joon", "current order nulle!!!!!");
                }
                break;
            case R.id.trip_history_show_map_origin_btn:
                // A tap before fetchData returns, or after a failed fetch, has no order to show.
                if (currentOrder != null)
                    Helper.popUpOpenMap(this, new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()));
                break;
            case R.id.trip_history_show_map_destination_btn:
                if (currentOrder != null)
                    Helper.directionFromHere(this, new LatLng(currentOrder.getDestLat(), currentOrder.getDestLng()));
                break;
        }
    }

    /**
     * Posts the accept request. Success returns OPERATION_ACCEPT. A failure with accept_by_another
     * true returns OPERATION_REMOVE_ORDER. Any other parsed failure returns RESULT_CANCELED with
     * an empty intent.
     */
    private void registerOrder() {
        // Uses the same path rule as fetchData: "mass" gives drivers/, and anything else gives
        // taxi_drivers/.
        String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ? "drivers/orders/accept_request" : "taxi_drivers/orders/accept_request");
        HashMap<String, String> params = new HashMap<String, String>(DataBase.mobilePassword(ActivityTripHistoryDetails.this));
        params.put("order", String.valueOf(currentOrder.getId()));
        Helper.popUpProgress(ActivityTripHistoryDetails.this);
        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                Helper.progress.dismiss();
                if (success) {
                    Intent intent = new Intent();
                    intent.putExtra("order", currentOrder);
                    intent.putExtra(EXTRA_OPERATION, OPERATION_ACCEPT);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        // For example, {"accept_by_another":true} removes the order from the
                        // caller's view, while {"accept_by_another":false} or a body without the
                        // key ends as RESULT_CANCELED.
                        if (obj.has("accept_by_another")) {
                            if (obj.optBoolean("accept_by_another", false)) {
                                Intent intent = new Intent();
                                intent.putExtra("order", currentOrder);
                                intent.putExtra(EXTRA_OPERATION, OPERATION_REMOVE_ORDER);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_CANCELED, intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        // If the failure body is not JSON, the exception is only printed. The
                        // activity stays open, and its progress dialog has already been dismissed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes any of Helper's shared dialogs still showing before the activity is torn down.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Each static Helper dialog is checked for null and for being shown before it is dismissed.
     */
    private void dismissProgressDialog() {
        if (Helper.dialog != null)
            if (Helper.dialog.isShowing())
                Helper.dialog.dismiss();

        if (Helper.progress != null)
            if (Helper.progress.isShowing())
                Helper.progress.dismiss();
    }

    /**
     * Lists the order's factor rows. It keeps the list it is given and reports its size as the
     * item count.
     */
    public class AdapterFactor extends RecyclerView.Adapter<AdapterFactor.Holder> {

        List<ObjPairs> data;

        public AdapterFactor(List<ObjPairs> data) {
            this.data = data;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_info, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            holder.fieldTV.setText(data.get(i).getField());
            // The content stored as text is parsed back to an int for formatting. For example,
            // "5000" becomes 5000, is passed to Helper.addCommaToPrice, and is followed by the
            // currency label.
            holder.contentTV.setText(Helper.addCommaToPrice(Integer.parseInt(data.get(i).getContent())) + " تومان");
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the field and content text views of one row_info row, so binding does not look
         * them up again.
         */
        public class Holder extends RecyclerView.ViewHolder {
            private TextView fieldTV;
            private TextView contentTV;

            public Holder(View itemView) {
                super(itemView);
                fieldTV = itemView.findViewById(R.id.row_info_field_tv);
                contentTV = itemView.findViewById(R.id.row_info_content_tv);
            }
        }
    }
}
