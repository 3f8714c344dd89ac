/*
 * Shows the driver's current order on an osmdroid map, with markers for the driver, the pickup
 * point and each destination, plus buttons that move the trip to its next status. newInstance
 * stores the order in the arguments, and onViewCreated reads it back, loads the osmdroid
 * configuration, binds the buttons, may start a one-time guided tour, and schedules map setup 500
 * ms later. Map setup checks permissions and GPS, asks the fused provider for one high-accuracy
 * fix, centres the map on it and calls handleDirections, which replaces the Marker overlays
 * according to the order status. The end-trip button posts a status change to the server, and the
 * reply's new_status is passed to setStatusToViews. That method either relabels the button or
 * hands the order to the host through Fragment1Clicks, which the host context must implement
 * because onAttach casts it.
 */
package ir.quarivik.rahinodriver.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import ir.quarivik.rahinodriver.Constants;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;
import ir.quarivik.rahinodriver.services.ServiceTrackingFast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

import static ir.quarivik.rahinodriver.Helper.dip2px;
import static ir.quarivik.rahinodriver.Helper.locationEnabled;
import static ir.quarivik.rahinodriver.Helper.logDebug;
import static ir.quarivik.rahinodriver.Helper.logError;
import static ir.quarivik.rahinodriver.Helper.logWarning;
import static ir.quarivik.rahinodriver.Helper.progress;

/**
 * Acts as the click listener for each button bound in initViews and as the Mapbox camera-tracking
 * listener, whose two callbacks at the end of the class have empty bodies.
 */
public class Fragment1MapCedar
        extends Fragment implements View.OnClickListener, OnCameraTrackingChangedListener {

    private static final String TAG = "Fragment1MapCedar";
    /**
     * Zoom level that get_location_first passes to change_map_location when it centres the
     * osmdroid map on the first fix.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 14;
    private TextView distanceTextView;
    private Button endTripBtn;
    private Activity activity;
    private Context mContext;
    private WebService webService;
    private Fragment1Clicks fragment1Clicks;
    private MapView mapView;
    /**
     * Created on the thread that constructs the fragment, so map() runs on that thread's looper;
     * onDestroyView clears it so a pending setup does not run after the view is gone.
     */
    private final Handler mapHandler = new Handler();
    private MapController mMapController;
    private MapboxMap mapboxMap;
    /**
     * One instance is kept so that the same object is passed both to requestLocationUpdates and to
     * removeLocationUpdates in onDestroyView; removal matches by this reference.
     */
    private MapFragmentLocationCallback callback = new MapFragmentLocationCallback(this);
    private ImageButton chatFAB;

    /**
     * Stays null until initializeLocationEngine runs, which is why onDestroyView checks it before
     * removing updates.
     */
    private LocationEngine locationEngine = null;
    /**
     * Read from the "order" argument in onViewCreated; most methods below dereference it directly,
     * so the fragment depends on being built through newInstance.
     */
    private ObjectOrder currentOrder;
    private LineManager lineManager;
    private SymbolManager symbolManager;

    /**
     * These keys are matched in addMarkerToMapViewAtPosition to pick a drawable; the numbered
     * DESTINATION keys mark extra stops 2 to 5, and the plain one marks the main destination.
     */
    private static final String DESTINATION_IMAGE5 = "DESTINATION_IMAGE5";
    private static final String DESTINATION_IMAGE4 = "DESTINATION_IMAGE4";
    private static final String DESTINATION_IMAGE3 = "DESTINATION_IMAGE3";
    private static final String DESTINATION_IMAGE2 = "DESTINATION_IMAGE2";
    private static final String DESTINATION_IMAGE = "DESTINATION_IMAGE";
    private static final String DEPARTURE_IMAGE = "DEPARTURE_IMAGE";
    private static final String DRIVER_IMAGE = "DRIVER_IMAGE";

    private ImageView serverLight;
    private LinearLayout loadingGPS;
    private LocationComponent locationComponent;
    /**
     * Cleared together with the annotation managers in resetToInitialState.
     */
    private ArrayList<Symbol> symbols = new ArrayList<>();
    private FloatingActionButton testFab, testDirectionFab;

    private FloatingActionButton viewFAB;
    /**
     * True while the overlay buttons are on screen; the fr_1_view_show button flips it and
     * updateViewButton applies it.
     */
    private boolean viewOn = true;
    private LinearLayout endBtnsLayout, startBtnsLayout, topBtnslayout;
    /**
     * Delay in milliseconds passed with the first two tour prompts when they are added to the
     * sequence.
     */
    private static final int TOUR_SEQUENCE_TIME = 5000;

    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Request code sent with the permission request and checked again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Static, so it is shared by every instance and readable from other classes; it is true only
     * between onResume and onPause.
     */
    public static boolean isInMap = false;

    public Fragment1MapCedar() {
    }

    /**
     * Packs the order as a Serializable under the "order" key, the same key onViewCreated reads,
     * so the order survives the fragment being recreated from its arguments.
     */
    public static Fragment newInstance(ObjectOrder order) {
        Fragment1MapCedar fragment1Map = new Fragment1MapCedar();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        fragment1Map.setArguments(bundle);
        return fragment1Map;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The casts below throw ClassCastException unless the host is an Activity that implements
        // Fragment1Clicks; the context is also kept for later resource, permission and dialog
        // calls.
        mContext = context;
        fragment1Clicks = (Fragment1Clicks) context;
        webService = new WebService(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which then clears the host menu while this
        // fragment is shown.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment1_map_cedar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle argument = getArguments();
        // When there are no arguments, currentOrder stays null; the later calls that read it
        // assume the fragment came from newInstance.
        if (argument != null) {
            currentOrder = (ObjectOrder) argument.getSerializable("order");
            Helper.logDebug(TAG, "Selected Order:" + currentOrder.toString());
        }
        /*
         * Initialize OSM
         * */
        Configuration.getInstance().load(mContext, PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()));
        // initMap only schedules the map work, so the views, the tour and the location button are
        // set up first, and the map is configured about 500 ms later.
        initMap(view, savedInstanceState);
        initViews(view);
        startTour();
        // Called here because getView() is already non-null in onViewCreated; earlier it would
        // return null and the button would get no listener.
        setupCurrentLocationButton();
    }

    /**********************************************************************
     * initViews()
     * Initialize the views and set onClick listeners
     *********************************************************************/
    private void initViews(View view) {
        // Every button bound here routes to this fragment's onClick, which switches on the view
        // id.
        distanceTextView = view.findViewById(R.id.fr_1_distance_tv);
        ImageButton tripHistoryFAB = view.findViewById(R.id.fr_1_history_btn);
        tripHistoryFAB.setOnClickListener(this);

        viewFAB = view.findViewById(R.id.fr_1_view_show);
        viewFAB.setOnClickListener(this);

        FloatingActionButton callCustomerFAB = view.findViewById(R.id.fr_1_call_customer_btn);
        callCustomerFAB.setOnClickListener(this);

        ImageButton infoFAB = view.findViewById(R.id.fr_1_info_btn);
        infoFAB.setOnClickListener(this);

        FloatingActionButton tripShareFAB = view.findViewById(R.id.fr_1_share_btn);
        tripShareFAB.setOnClickListener(this);

        endTripBtn = view.findViewById(R.id.fr_1_end_trip_btn);
        endTripBtn.setOnClickListener(this);

        testFab = view.findViewById(R.id.fr_1_test_btn);
        testFab.setOnClickListener(this);

        testDirectionFab = view.findViewById(R.id.fr_1_test_type_btn);
        testDirectionFab.setOnClickListener(this);

        chatFAB = view.findViewById(R.id.fr_1_chat_btn);
        chatFAB.setOnClickListener(this);

        serverLight = view.findViewById(R.id.fr_1_chat_light);

        // These three layouts, together with endTripBtn, are the views that showBtns and hideBtns
        // slide in and out.
        endBtnsLayout = view.findViewById(R.id.fr_1_end_btn_layout);
        startBtnsLayout = view.findViewById(R.id.fr_1_start_btn_layout);
        topBtnslayout = view.findViewById(R.id.fr_1_top_btn_layout);

        // init progress layout
        loadingGPS = view.findViewById(R.id.fr_1_loading_gps);
        // The GPS loading panel starts hidden.
        loadingGPS.setVisibility(View.GONE);
    }

    private void showBtns() {
        // Slides each group back to zero translation, its resting layout position;
        // AnticipateOvershoot gives the slight bounce when the buttons return.
        endBtnsLayout.animate().translationX(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
        startBtnsLayout.animate().translationX(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
        endTripBtn.animate().translationY(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
        topBtnslayout.animate().translationY(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
    }

    private void hideBtns() {
        // Pushes the end layout 120 dp to the right and the start layout 120 dp to the left, moves
        // the end-trip button down and the top row up, so the map is left clear; dip2px turns the
        // dp amount into pixels for the device.
        endBtnsLayout.animate().translationX(Helper.dip2px(mContext, 120)).setInterpolator(new AccelerateInterpolator()).start();
        startBtnsLayout
                .animate()
                .translationX(Helper.dip2px(mContext, 120) * -1)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        endTripBtn.animate().translationY(Helper.dip2px(mContext, 120)).setInterpolator(new AccelerateInterpolator()).start();
        topBtnslayout
                .animate()
                .translationY(Helper.dip2px(mContext, 120) * -1)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /********************************
     * BTNS
     ********************************/

    private void updateViewButton() {
        // The icon shows the action the next tap will take: the hide icon while the buttons are
        // visible, the show icon while they are hidden.
        if (viewOn) {
            viewFAB.setImageResource(R.drawable.ic_view_hide);
            showBtns();
        } else {
            viewFAB.setImageResource(R.drawable.ic_view_show);
            hideBtns();
        }
    }

    /**
     * Help or Tour Guide
     */
    private void startTour() {
        // Runs only until the "map_on_road" tour is recorded as watched; the record is written
        // only when the whole sequence completes, so leaving midway shows the tour again next
        // time.
        if (!DataBase.isTourWatched(mContext, "map_on_road")) {
            // The bold font from assets is used for both the primary and secondary prompt texts;
            // the primary text is empty, so only the secondary line carries the message.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_bold));
            MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
            // Seven prompts are chained in this order: end trip, hide/show buttons, current
            // location, routing, trip info, call passenger and chat. The first two are created
            // with a 5000 ms time value; the rest are added as builders.
            sequence
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_end_trip_btn)
                                    .setPrimaryText("")
                                    .setSecondaryText("برای تغییر وضعیت در طول سفر از این دکمه استفاده نمائید")
                                    .setFocalPadding(R.dimen.tour_guide_padding)
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .create(),
                            TOUR_SEQUENCE_TIME)
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_view_show)
                                    .setPrimaryText("")
                                    .setSecondaryText("اگر دکمه ها مزاحم دیدن نقشه هستند با این گزینه دکمه ها کنار می روند ")
                                    .setFocalPadding(R.dimen.tour_guide_padding)
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .create(),
                            TOUR_SEQUENCE_TIME)
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.showCurrentLocationButton)
                                    .setPrimaryText("")
                                    .setSecondaryText("جهت نمایش مکان فعلی خود بر روی نقشه از این دکمه استفاده نمائید.")
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                                    .setFocalPadding(R.dimen.tour_guide_padding))

                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_history_btn)
                                    .setPrimaryText("")
                                    .setSecondaryText("جهت استفاده از مسیریابی هوشمند در طول سفر از این گزینه استفاده نمایید")
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                                    .setFocalPadding(R.dimen.tour_guide_padding))

                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_info_btn)
                                    .setPrimaryText("")
                                    .setSecondaryText("اگر قصد مشاهده جزئیات سفر را دارید از این گزینه استفاده نمائید.")
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                                    .setFocalPadding(R.dimen.tour_guide_padding))
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_call_customer_btn)
                                    .setPrimaryText("")
                                    .setSecondaryText("اگر تمایل به تماس با مسافر دارید از این گزینه استفاده نمائید.")
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                                    .setFocalPadding(R.dimen.tour_guide_padding))
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(activity)
                                    .setPrimaryTextTypeface(typeFace)
                                    .setSecondaryTextTypeface(typeFace)
                                    .setTarget(R.id.fr_1_chat_btn)
                                    .setPrimaryText("")
                                    .setSecondaryText("اگر تمایل به چَت کردن با مسافر دارید از این گزینه استفاده نمائید.")
                                    .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                                    .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                                    .setFocalPadding(R.dimen.tour_guide_padding))
                    .setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                        @Override
                        public void onSequenceComplete() {
                            // Stores the watched flag so that startTour skips the sequence on
                            // later visits.
                            DataBase.tourWatched(mContext, "map_on_road", true);
                        }
                    })
                    .show();
        }
    }


    /******************
     * API
     *******************/
    /**
     * change the trip status --
     */
    private void changeTripStatus() {
        // Logs the current status and sweep before the request, which helps trace which branch
        // below is taken.
        logDebug(TAG, "(changeTripStatus - by click) status: " + currentOrder.getStatus() + " - sweep: " + currentOrder.getSweep());
        String url = "";
        // Starts from the stored mobile/password parameters and adds the order id; every branch
        // below sends this same map.
        final HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(mContext));
        params.put("order", String.valueOf(currentOrder.getId()));
        // The status picks the endpoint: the three pre-pickup statuses report arrival at the
        // source address, and TRAVELLING reports the end of the trip.
        switch (currentOrder.getStatus()) {
            case Constants.TRIP_STATUS_RETURN_START:
            case Constants.TRIP_STATUS_MOVE_DRIVER:
            case Constants.TRIP_STATUS_ENTRY:
                // Users whose chosen activity is "mass" use the drivers/ endpoints, and all others
                // use taxi_drivers/; matches needs the whole string to equal "mass".
                url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/orders/arrived_source_address" : "taxi_drivers/orders/arrived_source_address");
                // The arrival report gets a fresh location. The fix is fetched asynchronously and
                // the request is sent from the completion callback, and the return below stops the
                // synchronous path from sending a second request without coordinates.
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity());
                final String arrivedUrl = url;
                // The location is fetched asynchronously and written into params from the
                // completion callback, which then sends the request.
                fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                        .addOnCompleteListener((Activity) mContext, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        logDebug(TAG + "|TASK=>", task.toString());
                        // Coordinates are added only when the task succeeds with a non-null
                        // location; otherwise the arrival is still reported, just without
                        // driver_glat and driver_glng.
                        if (task.isSuccessful()) {
                            Location location = task.getResult();
                            if (location != null) {
                                params.put("driver_glat", String.valueOf(location.getLatitude()));
                                params.put("driver_glng", String.valueOf(location.getLongitude()));
                            }
                        }
                        changeTripStatusContinue(arrivedUrl, params);
                    }
                });
                return;
            case Constants.TRIP_STATUS_TRAVELLING:
                // Same mass/taxi split as the arrival URL, pointing at the finish endpoint.
                url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/orders/finish" : "taxi_drivers/orders/finish");
                break;
            case Constants.TRIP_STATUS_TRAVEL_DONE:
            case Constants.TRIP_STATUS_RETURN_AWAITING:
                break;
        }
        String finalUrl = url;
        // Finishing a trip of service type 3 first opens an overtime dialog, and the request is
        // sent only when the driver confirms. Every other case sends at once with the URL chosen
        // above.
        if (currentOrder.getStatus() == Constants.TRIP_STATUS_TRAVELLING && currentOrder.getServiceTypeCode() == 3) {
            Helper.popUpAskOvertime(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Helper.et_overtime and Helper.dialog are static fields filled by
                    // popUpAskOvertime, so they are read here after that popup has been shown. The
                    // text is sent exactly as typed in overtime_hour.
                    String overTime = Helper.et_overtime.getText().toString();
                    params.put("overtime_hour", overTime);
                    changeTripStatusContinue(finalUrl, params);
                    Helper.dialog.dismiss();
                }
            });
        } else {
            changeTripStatusContinue(url, params);
        }
    }

    private void changeTripStatusContinue(final String url, final HashMap<String, String> hashMap) {
        // A progress popup covers the screen while the request runs, and the callback dismisses it
        // whether or not the request succeeded.
        Helper.popUpProgress(mContext);
        webService.Request(url, hashMap, (isSuccessful, result) -> {
            Helper.progress.dismiss();
            if (isSuccessful) {
                try {
                    // The server's new_status becomes the order's status, or -1 when the key is
                    // absent. handleStatus then updates the screen, so the button label always
                    // follows the server's reply and not a locally guessed next step.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    currentOrder.setStatus(jsonObject.optInt("new_status", -1));
                    handleStatus();
                } catch (JSONException e) {
                    // A malformed reply is only printed; the order status and the views stay as
                    // they were.
                    e.printStackTrace();
                }
            }
        });
    }

    /****************
     * ACTIONS
     ***************/
    private void handleStatus() {
        // Refreshes the location and markers before the views are relabelled for the new status.
        if (locationEnabled(mContext, false)) {
            currentLocation(true);
        }
        logWarning(TAG, "(handleStatus) status: " + currentOrder.getStatus() + " [" + Constants.TRIP_STATUS[currentOrder.getStatus()] + "] - sweep: " + currentOrder.getSweep());
        setStatusToViews();
    }

    private void setStatusToViews() {
        // Only the pickup statuses and TRAVELLING relabel the button. For service type 2, the
        // sweep value "forward" or "return" adds the route leg to the label, and any other sweep
        // leaves the label as it was.
        switch (currentOrder.getStatus()) {
            case Constants.TRIP_STATUS_RETURN_START:
            case Constants.TRIP_STATUS_MOVE_DRIVER:
            case Constants.TRIP_STATUS_ENTRY:
                if (currentOrder.getServiceTypeCode() == 2) {
                    if (currentOrder.getSweep().matches("forward")) {
                        endTripBtn.setText("به مسافران رسیدم\n(مسیر رفت)");
                    } else if (currentOrder.getSweep().matches("return")) {
                        endTripBtn.setText("به مسافران رسیدم\n(مسیر برگشت)");
                    }
                } else {
                    endTripBtn.setText("به مسافران رسیدم");
                }
                break;
            case Constants.TRIP_STATUS_TRAVELLING:
                if (currentOrder.getServiceTypeCode() == 2) {
                    if (currentOrder.getSweep().matches("forward")) {
                        endTripBtn.setText("اعلام اتمام سفر\n(مسیر رفت)");
                    } else if (currentOrder.getSweep().matches("return")) {
                        endTripBtn.setText("اعلام اتمام سفر\n(مسیر برگشت)");
                    }
                } else {
                    endTripBtn.setText("پایان سفر");
                }
                break;
            // A finished or awaiting-return order leaves this screen through the host's
            // onEndTripClick. Because onResume also calls this method, resuming with such a status
            // triggers the callback again.
            case Constants.TRIP_STATUS_TRAVEL_DONE:
            case Constants.TRIP_STATUS_RETURN_AWAITING:
                fragment1Clicks.onEndTripClick(currentOrder);
                break;
        }
    }

    public void handleDirections(final Location currentLocation, boolean animate) {
        // The markers of an earlier fix go, so each fix leaves one set.
        for (int i = mapView.getOverlays().size() - 1; i >= 0; i--) {
            if (mapView.getOverlays().get(i) instanceof Marker)
                mapView.getOverlays().remove(i);
        }
        // While travelling, the map shows the driver, the pickup and the main destination plus any
        // extra stops. Entry and move-driver statuses show only the driver and the pickup. Any
        // other status, RETURN_START included, leaves the map with no markers after the loop
        // above.
        switch (currentOrder.getStatus()) {
            case Constants.TRIP_STATUS_TRAVELLING:
                addMarkerToMapViewAtPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DRIVER_IMAGE);
                addMarkerToMapViewAtPosition(new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()), DEPARTURE_IMAGE);
                addMarkerToMapViewAtPosition(new LatLng(currentOrder.getDestLat(), currentOrder.getDestLng()), DESTINATION_IMAGE);
                if (currentOrder.getDestination_locs() != null) {
                    HashMap<Integer, String> destsImages = new HashMap<>();
                    destsImages.put(2, DESTINATION_IMAGE2);
                    destsImages.put(3, DESTINATION_IMAGE3);
                    destsImages.put(4, DESTINATION_IMAGE4);
                    destsImages.put(5, DESTINATION_IMAGE5);
                    // destination_locs holds "lat-lng" pairs separated by commas. For
                    // "35.7-51.4,35.8-51.5", stop 0 gets DESTINATION_IMAGE2 at (35.7, 51.4) and
                    // stop 1 gets DESTINATION_IMAGE3 at (35.8, 51.5).
                    String[] destinations = currentOrder.getDestination_locs().split(",");
                    for (int i = 0; i < destinations.length; i++) {
                        String[] tmp = destinations[i].split("-");
                        LatLng latLng = new LatLng(Double.parseDouble(tmp[0]), Double.parseDouble(tmp[1]));
                        // Only i + 2 from 2 to 5 has an image, so at most four extra stops are
                        // drawn. A fifth gets null from the map, and requireNonNull throws
                        // NullPointerException.
                        String image = destsImages.get(i + 2);
                        addMarkerToMapViewAtPosition(latLng, Objects.requireNonNull(image));
                    }
                }
                break;
            case Constants.TRIP_STATUS_ENTRY:
            case Constants.TRIP_STATUS_MOVE_DRIVER:
                addMarkerToMapViewAtPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DRIVER_IMAGE);
                addMarkerToMapViewAtPosition(new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()), DEPARTURE_IMAGE);
                break;
        }
    }

    /**
     * Each call adds a new Marker overlay; handleDirections removes the earlier ones first.
     */
    private void addMarkerToMapViewAtPosition(LatLng position, String assetName) {
        // Converts the Mapbox LatLng to an osmdroid GeoPoint, because the markers are drawn on the
        // osmdroid MapView and not on a Mapbox map.
        GeoPoint point = new GeoPoint(position.getLatitude(), position.getLongitude());
        Marker marker = new Marker(mapView);
        marker.setPosition(point);

        // A name that is not one of the seven keys leaves the Marker with its default icon.
        switch (assetName) {
            case DESTINATION_IMAGE5:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_end_standing5));
                break;
            case DESTINATION_IMAGE4:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_end_standing4));
                break;
            case DESTINATION_IMAGE3:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_end_standing3));
                break;
            case DESTINATION_IMAGE2:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_end_standing2));
                break;
            case DESTINATION_IMAGE:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_end_standing));
                break;
            case DEPARTURE_IMAGE:
                marker.setIcon(getResources().getDrawable(R.drawable.cedarmaps_marker_icon_start));
                break;
            case DRIVER_IMAGE:
                marker.setIcon(getResources().getDrawable(R.drawable.ic_bus_vr));
                break;
        }
        // Anchors the icon at its bottom centre, so the tip of the pin, not the middle of the
        // image, sits on the coordinate.
        marker.setAnchor(0.5f,1);
        mapView.getOverlays().add(marker);
        // Forces a redraw so that the new overlay appears without waiting for the next map
        // gesture.
        mapView.invalidate();
    }

    private void resetToInitialState() {
        // Clears all Mapbox annotations, the cached symbol list and any open progress dialog.
        // symbolManager and lineManager must already exist when this is called.
        symbolManager.deleteAll();
        lineManager.deleteAll();
        symbols.clear();
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void initMap(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.mapView);
        // Map setup is delayed by 500 ms on the main thread after the view is created; a Handler
        // without a Looper argument binds to the calling thread's looper. onDestroyView cancels it.
        mapHandler.postDelayed(() -> map(savedInstanceState), 500);
    }

    private void map(Bundle savedInstanceState) {
        Helper.locationEnabled(mContext, true);
        // Turns on pinch zoom and hides the built-in zoom buttons, then starts the permission and
        // location flow that centres the map.
        mMapController = (MapController) mapView.getController();
        mapView.setMultiTouchControls(true);
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        get_location_device();

    }

    private void get_location_device(){
        // get location
        try {
            // When neither fine nor coarse permission is held, permission is requested and the
            // flow ends here; onRequestPermissionsResult retries it once access is granted.
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                get_permission();
            } else {
                logDebug(TAG, "get_location");
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked. When it is off, the attempt is just logged and
                // the map keeps its default position until the flow runs again, for example from
                // onResume or the location button.
                boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (statusOfGPS) {
                    get_location_first();
                } else {
                    logDebug(TAG, "GPS_PROVIDER OFF");
                }

            }
        } catch (Exception exception) {
            // Any failure in the permission or GPS lookup is logged and swallowed, so the fragment
            // stays usable without a map position.
            logError("Fragment1MapCedar|get_location_device", exception.toString());
        }
    }


    public void get_permission() {
        logDebug(TAG, "get_permission");
        try {
            // Check for permissions
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission to get location, so request it
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        } catch (SecurityException exception) {
            logError("Fragment1MapCedar", exception.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Only the first grant result, fine location in the order requested, is checked before the
        // location flow is retried.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                get_location_device();
            }
    }

    private void get_location_first(){
        logDebug(TAG, "get_location_first");
        // Asks once for a high-accuracy current fix with no cancellation token. The listener is
        // tied to the activity, so Play services drops it when the activity stops.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        logDebug(TAG, "wait for get location");
        fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                .addOnCompleteListener((Activity) mContext, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                logDebug(TAG + "|TASK=>", task.toString());
                if (task.isSuccessful()) {
                    Location location = task.getResult();
                    // mapView is cleared when the fragment is detached before the fix arrives.
                    if (location == null || mapView == null) {
                        return;
                    }
                    // Centres the map at zoom 14 on the fix and then redraws the markers for the
                    // current status, without animation.
                    change_map_location(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM_LEVEL);
                    handleDirections(location, false);
                }
            }
        });
    }

    private void change_map_location(LatLng co_ordinate, double zoom){
        logDebug(TAG, "change_map_location");
        logDebug(TAG + "LAT=>", co_ordinate.getLatitude() + "");
        logDebug(TAG + "LNG=>", co_ordinate.getLongitude() + "");
        GeoPoint point = new GeoPoint(co_ordinate.getLatitude(), co_ordinate.getLongitude());
        // The controller is looked up again each time because mapView may have changed or become
        // null since map() ran.
        if (mapView != null && mapView.getController() != null) {
            mMapController = (MapController) mapView.getController();
            // The map pans to the point first and then sets the zoom level.
            mMapController.animateTo(point);
            mMapController.setZoom(zoom);
        }
    }



    /**
     * register a listener for the CurrentLocationButton and perform an action when the button is clicked
     */
    private void setupCurrentLocationButton() {
        // The view can be null only when this is called outside the view's lifetime, and then no
        // listener is attached.
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        ImageButton showCurrentLocationButton = rootView.findViewById(R.id.showCurrentLocationButton);
        showCurrentLocationButton.setOnClickListener(view -> {
            logDebug("showCurrentLocationButton", "CLICK");
            // The location flow runs only when Helper reports that location is enabled; the true
            // argument is the same one map() passes.
            if (Helper.locationEnabled(mContext, true)) {
                logDebug("showCurrentLocationButton", "OK");
                currentLocation(false);
            }
        });
    }

    /**
     * Mapbox path for drawing the user's puck. It needs mapboxMap to be set and a loaded style,
     * and it does nothing unless Mapbox reports that location permission is granted.
     */
    private void enableLocationComponent(Style loadedMapStyle) {
        // Only when location permissions are granted
        if (PermissionsManager.areLocationPermissionsGranted(mContext)) {
            // Activate the MapboxMap LocationComponent to show user location
            LocationComponentOptions locationComponentOptions =
                    LocationComponentOptions.builder(mContext)
                            .elevation(5)
                            .accuracyAlpha(.6f)
                            .accuracyColor(Color.CYAN)
                            .backgroundDrawableStale(R.drawable.ic_bus_vr_disable)
                            .foregroundDrawableStale(R.drawable.ic_bus_vr_disable)
                            .bearingDrawable(R.drawable.ic_bus_vr)
                            .build();
            locationComponent = mapboxMap.getLocationComponent();
            LocationComponentActivationOptions locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder(mContext, loadedMapStyle)
                            .locationComponentOptions(locationComponentOptions)
                            .useDefaultLocationEngine(true)
                            .build();

            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            locationComponent.setLocationComponentEnabled(true);
            // Set the component's camera mode
            locationComponent.setCameraMode(CameraMode.TRACKING);
            locationComponent.setRenderMode(RenderMode.COMPASS);
            locationComponent.addOnCameraTrackingChangedListener(this);
            initializeLocationEngine();
        }
    }

    private void drawCoordinatesInBound(ArrayList<LatLng> coordinates, LatLngBounds latLngBounds, boolean animate) {
        // Returns unless the map and context exist and animation is requested, so a non-animated
        // call changes nothing.
        if (mapboxMap == null || getContext() == null || !animate) {
            return;
        }
        // Fits the bounds with 80 dp of padding. The zoom that update would reach is stored on the
        // order before the camera eases there over 1000 ms.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, dip2px(mContext, 80));
        if (cameraUpdate.getCameraPosition(mapboxMap) != null) {
            currentOrder.setZoomLevel(cameraUpdate.getCameraPosition(mapboxMap).zoom);
            mapboxMap.easeCamera(cameraUpdate, 1000);
        }
    }



    private void initializeLocationEngine() {
        if (getActivity() == null) {
            return;
        }
        // Asks for updates every 1000 ms at high accuracy and lets the engine batch them for up to
        // 5000 ms before delivering.
        locationEngine = LocationEngineProvider.getBestLocationEngine(getActivity());
        LocationEngineRequest locationEngineRequest = new LocationEngineRequest.Builder(1000)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(5000).build();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates arrive on the main looper, so the callback can touch views. getLastLocation also
        // delivers a cached fix at once, without waiting for the first interval.
        locationEngine.requestLocationUpdates(locationEngineRequest, callback, Looper.getMainLooper());
        locationEngine.getLastLocation(callback);
    }

    private void currentLocation(boolean drawDirection) {
        // Reruns the whole permission, GPS and single-fix flow of get_location_device.
        get_location_device();
    }

    private void toggleCurrentLocationButton(MapboxMap.CancelableCallback callback, final boolean triggerCurrentLocation) {
        // Also reruns the permission, GPS and single-fix flow.
        get_location_device();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_1_history_btn:
                // Routes to the pickup point before pickup and to the destination while
                // travelling; other statuses do nothing.
                switch (currentOrder.getStatus()) {
                    case Constants.TRIP_STATUS_RETURN_START:
                    case Constants.TRIP_STATUS_MOVE_DRIVER:
                    case Constants.TRIP_STATUS_ENTRY:
                        Helper.directionFromHere(mContext, new LatLng(currentOrder.getStartLat(), currentOrder.getStartLng()));
                        break;
                    case Constants.TRIP_STATUS_TRAVELLING:
                        Helper.directionFromHere(mContext, new LatLng(currentOrder.getDestLat(), currentOrder.getDestLng()));
                        break;
                }
                break;
            case R.id.fr_1_share_btn:
                break;
            case R.id.fr_1_end_trip_btn:
                changeTripStatus();
                break;
            case R.id.fr_1_chat_btn:
                fragment1Clicks.onChatClick(currentOrder);
                break;
            case R.id.fr_1_view_show:
                viewOn = !viewOn;
                updateViewButton();
                break;
            case R.id.fr_1_info_btn:
                fragment1Clicks.onInfoClick(currentOrder);
                break;
            case R.id.fr_1_call_customer_btn:
                // A phone number for someone travelling on another's behalf counts only when it is
                // non-null and not the text "null" or empty. Then a bottom sheet offers both
                // numbers; otherwise the passenger's phone is dialled directly.
                if (currentOrder.getPassengerforOtherPhone() != null && !currentOrder.getPassengerforOtherPhone().matches("null")
                        && !currentOrder.getPassengerforOtherPhone().matches("")) {
                    FragmentCallBottom fragmentCall = new FragmentCallBottom
                            (
                                    mContext,
                                    currentOrder.getPassengerforOtherPhone(),
                                    currentOrder.getPassengerPhone());
                    fragmentCall.show(((AppCompatActivity) mContext).getSupportFragmentManager(), TAG);
                } else {
                    mContext.startActivity(Helper.call(currentOrder.getPassengerPhone()));
                }
                break;
            case R.id.fr_1_test_btn:
                break;
            case R.id.fr_1_test_type_btn:
                break;
            default:
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        logDebug("fr1mapcedar", "onStart called!");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells osmdroid to tear the map view down once it detaches.
        mapView.setDestroyMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // osmdroid's MapView must be resumed and paused along with the fragment. The label and
        // location are refreshed here, so returning to the screen shows the latest status.
        mapView.onResume();
        logDebug(TAG, "onResume...");
        setStatusToViews();
        currentLocation(false);
        isInMap = true;
        // The tracking service is started on every resume; calling startService on a service that
        // is already running just delivers another start command to it.
        activity.startService(new Intent(mContext, ServiceTrackingFast.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Clears the flag that marks the map as the foreground screen.
        isInMap = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops Mapbox updates with the same callback instance that was registered, and clears the
        // handler so a still-pending map() call does not run on a torn-down view.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.setDestroyMode(true);
        mapHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the view lets the late fused-location callback in get_location_first see that
        // the fragment is gone and return early.
        mapView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host put in the menu while this fragment is shown.
        menu.clear();
    }


    /**
     * Implemented by the hosting activity, which onAttach casts to this type. The fragment uses it
     * to hand the order over for ending the trip, opening the chat or showing the trip info.
     */
    public interface Fragment1Clicks {
        void onEndTripClick(ObjectOrder order);

        void onInfoClick(ObjectOrder order);

        void onTripHistoryClick();

        void onChatClick(ObjectOrder order);
    }

    @Override
    public void onCameraTrackingDismissed() {
    }


    @Override
    public void onCameraTrackingChanged(int currentMode) {
    }

    /**
     * Static and holding only a WeakReference, so the location engine's reference to this callback
     * does not keep a destroyed fragment alive; each update first checks that the fragment still
     * exists.
     */
    private static class MapFragmentLocationCallback
            implements LocationEngineCallback<LocationEngineResult> {

        private WeakReference<Fragment1MapCedar> fragmentWeakReference;
        /**
         * Both start at 0.0, so the first fix counts as a move unless it lies exactly at 0,0.
         */
        private double myLat, myLng;

        MapFragmentLocationCallback(Fragment1MapCedar fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(LocationEngineResult result) {
            Fragment1MapCedar fragment = fragmentWeakReference.get();
            if (fragment != null) {
                Location location = result.getLastLocation();
                if (location == null) {
                    return;
                }
                // Pass the new location to the Maps SDK's LocationComponent
                if (fragment.mapboxMap != null && result.getLastLocation() != null) {
                    fragment.mapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                    // Markers are redrawn only when the position actually changes. A repeated
                    // identical fix updates the location component but leaves the overlays alone.
                    if (location.getLatitude() != myLat || location.getLongitude() != myLng) {
                        /*
                         * update local variables
                         * handle directions
                         * */
                        myLat = location.getLatitude();
                        myLng = location.getLongitude();
                        fragment.handleDirections(location, false);
                    }
                }
            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can't be captured
         *
         * @param exception the exception message
         */
        @Override
        public void onFailure(@NonNull Exception exception) {
            // A failed fix is only logged; the engine keeps delivering later updates to this
            // callback.
            Helper.logDebug("LocationChange", exception.getLocalizedMessage());
        }

        public interface LocationCallbackListener {
            void onLocationUpdateSuccessfully(Location location);
        }
    }
}
