/*
 * Runs the driver's main screen: a toolbar with an online/offline switch, a boom menu whose nine
 * entries swap fragments into main_activity_container or open other activities, and bottom sheets
 * for order info, trip history and the end-of-trip poll. Flipping the switch posts to the server,
 * and the server's service_status decides whether location tracking starts (a periodic WorkManager
 * job plus the started and bound ServiceLocationTrack) or stops. Fragments report clicks through
 * the implemented interfaces; those handlers send WebService requests whose replies open map, chat
 * or history fragments. Launch extras and FCMMessage broadcasts update tab badges through
 * NotificationBadgeSetter, refresh orders through OrderActionListener, or post system
 * notifications. Both listeners stay null until badgeNotifier and actionListener are called.
 */
package ir.quarivik.rahinodriver;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Util;

import ir.quarivik.rahinodriver.adapters.AdapterRVTripHistory;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.dataBase.DataProvider;
import ir.quarivik.rahinodriver.fragments.Fragment11Requests;
import ir.quarivik.rahinodriver.fragments.Fragment1Main;
import ir.quarivik.rahinodriver.fragments.Fragment1MapCedar;
import ir.quarivik.rahinodriver.fragments.Fragment2OmurMali;
import ir.quarivik.rahinodriver.fragments.Fragment3Payams;
import ir.quarivik.rahinodriver.fragments.Fragment4SafirIntro;
import ir.quarivik.rahinodriver.fragments.Fragment6Profile;
import ir.quarivik.rahinodriver.fragments.FragmentChat;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;
import ir.quarivik.rahinodriver.services.MyWorker;
import ir.quarivik.rahinodriver.services.ServiceLocationTrack;
import ir.quarivik.rahinodriver.services.ServiceTrackingFast;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback target for the main, map and request-list fragments, so every
 * fragment action that needs navigation or a server call ends up in one of the handlers below.
 */
public class MainActivity extends AppCompatActivity implements OnBMClickListener,
        Fragment1Main.Fragment1MainClicks, Fragment1MapCedar.Fragment1Clicks,
        Fragment11Requests.OrderClicks{

    private static final String TAG = "MainActivity";
    /**
     * Tag given to every fragment placed by setFragment and setFragmentWithBackStack, so a lookup
     * by it returns whichever non-main fragment was placed last.
     */
    private static final String FRG_TAG = "currentFragment";
    /**
     * Tag used only by setMainFragment; onBackPressed and the broadcast receiver look the main
     * fragment up by it to decide whether to refresh orders or update badges.
     */
    private static final String FRG_TAG_Main = "main_fragment";

    /**
     * Holds the bound service only between onServiceConnected and onServiceDisconnected or the
     * unbind in stopTracking; it is null before binding completes, so every use checks it first.
     */
    ServiceLocationTrack serviceLocationTrack;

    private Toolbar toolbar;
    private TextView toolbarTitle, statusText;
    private Switch statusSwitch;
    private ProgressBar statusPb;

    private BoomMenuButton bmb;
    FloatingActionButton fab_last_second_orders, fab_lost_things;

    public static final int REQUEST_ORDER = 206;

    private BottomSheetLayout bottomSheetLayout;

    public boolean mTracking = false;
    /**
     * The nine zeros are replaced in mainOptions by the optionsColor resource array, which must
     * hold at least as many entries as the boom menu has pieces.
     */
    private int[] colors = new int[9];
    /**
     * Labels indexed by the MENU_ constants; optionsAction copies the chosen label into the
     * toolbar title, so the order here must match the constants and the icons array.
     */
    private String[] options = {
            "خروج از حساب", "پیام ها", "پروفایل", "درخواست ها",
            "تاریخچه سفرها", "امور مالی", "کیف هدایا", "پشتیبانی",
            "معرفی سفیر"
    };
    /**
     * Icons in the same index order as options, one per boom button.
     */
    private int[] icons = {R.drawable.ic_8_logout, R.drawable.ic_3_payams,
            R.drawable.ic_6_profile, R.drawable.ic_trip,
            R.drawable.ic_7_history, R.drawable.ic_2_omur_mali,
            R.drawable.ic_5_kif_hadaya, R.drawable.ic_support, R.drawable.ic_4_safir_intro};

    /**
     * Boom button indices, matching positions in options and icons; optionsAction switches on
     * these values.
     */
    public static final int MENU_LOG_OUT = 0;
    public static final int MENU_PAYAMS = 1;
    public static final int MENU_PROFILE = 2;
    public static final int MENU_MAIN = 3;
    public static final int MENU_HISTORY = 4;
    public static final int MENU_OMUR_MALI = 5;
    public static final int MENU_KIF_HADAYA = 6;
    public static final int MENU_SUPPORT = 7;
    public static final int MENU_SAFIR_INTRO = 8;

    // notification badge setter
    private NotificationBadgeSetter notificationBadgeSetter;
    /**
     * Values carried in the "order_day" launch extra and the broadcast "action" extra; each
     * selects one of the three order tabs.
     */
    public static final String ORDER_TODAY = "today";
    public static final String ORDER_TOMORROW = "tomorrow";
    public static final String ORDER_THIS_MONTH = "this_month";
    /**
     * Static, so the counts outlive any single activity instance; positions 0, 1 and 2 are also
     * the tab positions passed to onTabBadgeSet.
     */
    public static int newOrdersCount[] = new int[3]; // 0:today, 1:tomorrow, 2:current_month

    /**
     * Request code for the location permission prompt raised from startTracking.
     */
    public static final int PERMISSION_REQUEST_CODE = 317;

    /**
     * Created at the start of onCreate, before any path that sends a request can run.
     */
    private WebService webService;

    /**
     * Only ServiceLocationTrack is bound in this class; the class-name suffix check keeps any
     * other connection from touching the serviceLocationTrack field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (className.getClassName().endsWith("ServiceLocationTrack")) {
                // The binder is cast to ServiceLocationTrack.LocationServiceBinder to get the
                // service instance, which startTracking and stopTracking then call directly.
                serviceLocationTrack = ((ServiceLocationTrack.LocationServiceBinder) service).getService();
                Helper.logDebug(TAG, "GPS Ready");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().endsWith("ServiceLocationTrack")) {
                Helper.logDebug(TAG, "GPS Disconnected!");
                // Cleared so the delayed GPS check and stopTracking skip the service once it has
                // gone.
                serviceLocationTrack = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Helper.logDebug("ServiceConnection", "onBindingDied");

        }

        @Override
        public void onNullBinding(ComponentName name) {
            Helper.logDebug("ServiceConnection", "onNullBinding");

        }
    };

    /**
     * Order matters: the toolbar setup may start tracking from the stored status, the menu needs
     * the toolbar fonts, and the receiver is registered last after launch extras have been
     * handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webService = new WebService(this);

        // UI
        initToolbarAndNavigation();
        mainOptions();

        // The first fragment is placed only after both location permissions are granted; if either
        // is denied the container stays empty.
        checkPermissions(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    // The from_activity_host flag opens Fragment2OmurMali with argument 2 in place
                    // of the main fragment; without it the main fragment is placed under
                    // FRG_TAG_Main.
                    if (getIntent().getExtras() != null
                            && getIntent().getBooleanExtra("from_activity_host", false)) {
                        setFragment(Fragment2OmurMali.newInstance(2));
                    } else {
                        setMainFragment(Fragment1Main.newInstance());
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing without a custom explanation lets Dexter go straight on to the system
                // permission dialog.
                token.continuePermissionRequest();
            }
        });

        // Handle Notification
        handleNotificationIntent(getIntent().getExtras());

        // Register Receiver
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("FCMMessage"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only logs the query of a data URI on the launching intent; no other action is taken on it
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Helper.logError(this, "onResume");
        if (getIntent().getData() != null) {
            // Extract the data.
            Helper.logDebug(TAG, "payment Query : " + getIntent().getData().getQuery());
            if (getIntent().getData().getQuery() != null){
                Helper.logError(this, "too if ham miyad");
            }
        }
    }

    /**
     * Handles three independent extras: order_day sets a tab badge, passenger opens a chat, and
     * action "important_message" opens Fragment3Payams. The action check runs even after one of
     * the first two branches.
     */
    private void handleNotificationIntent(Bundle extras) {
        Helper.logDebug(TAG, "Bundle null: " + (extras == null));
        if (extras != null) {
            Helper.logDebug(TAG, "Bundle contains action: " + extras.containsKey("action"));
            // The badge update is delayed by 1000 ms and goes through notificationBadgeSetter,
            // which is only assigned by badgeNotifier; if the main fragment has not called it by
            // then, no badge is set.
            if (extras.getString("order_day") != null) {
                final String orderDay = extras.getString("order_day");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notificationBadgeSetter == null) return;
                        // Values other than the three ORDER_ constants fall through the switch and
                        // change no badge.
                        switch (orderDay) {
                            case ORDER_TOMORROW:
                                notificationBadgeSetter.onTabBadgeSet("فردا", 1);
                                break;
                            case ORDER_TODAY:
                                notificationBadgeSetter.onTabBadgeSet("امروز", 0);
                                break;
                            case ORDER_THIS_MONTH:
                                notificationBadgeSetter.onTabBadgeSet("این ماه", 2);
                                break;
                        }
                    }
                }, 1000);
            } else if (extras.containsKey("passenger")) {
                // passenger and order arrive as strings and are parsed with Integer.valueOf, so a
                // missing or non-numeric value throws NumberFormatException here.
                String passenger = extras.getString("passenger");
                String orderId = extras.getString("order");
                ObjectOrder order = new ObjectOrder();
                order.setPassengerId(Integer.valueOf(passenger));
                order.setId(Integer.valueOf(orderId));
                // The chat is added with a back stack entry, so pressing back returns to whatever
                // fragment was shown before.
                setFragmentWithBackStack(new FragmentChat(order));
            }
            String action = extras.getString("action");
            if (action != null) {
                Helper.logDebug(TAG, "get intent action: " + action);
                // matches is a regex test, but this literal has no special characters, so it acts
                // as an exact whole-string comparison.
                if (action.matches("important_message")) {
                    // After 500 ms the toolbar title is set to the messages label and
                    // Fragment3Payams replaces the current fragment with no back stack entry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbarTitle.setText(options[MENU_PAYAMS]);
                            setFragment(Fragment3Payams.newInstance(true));
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Builds one TextInsideCircleButton per piece of the boom menu, taking icon, label and color
     * from the arrays at the same index, so every array must have at least pieceNumber() entries.
     */
    private void mainOptions() {
        // The resource array replaces the placeholder array created at declaration.
        colors = getResources().getIntArray(R.array.optionsColor);

        bmb = findViewById(R.id.bmb);
        // Each button is 112 dp across: the image fills the top 112 x 64 dp with 8 dp padding on
        // the top and sides, and the label band runs from 56 to 112 dp, so image and text overlap
        // by 8 dp.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            TextInsideCircleButton.Builder builder = new TextInsideCircleButton.Builder()
                    .buttonRadius(Util.dp2px(56))
                    .normalImageRes(icons[i])
                    .imageRect(new Rect(Util.dp2px(0), Util.dp2px(0),
                            Util.dp2px(112), Util.dp2px(64)))
                    .imagePadding(new Rect(Util.dp2px(8), Util.dp2px(8),
                            Util.dp2px(8), Util.dp2px(0)))
                    .normalText(options[i])
                    .typeface(Helper.fontTitle(this)).rippleEffect(true).pieceColor(colors[i])
                    .normalColor(colors[i]).textSize(14)
                    .textRect(new Rect(Util.dp2px(0), Util.dp2px(56), Util.dp2px(112), Util.dp2px(112)))
                    .rotateImage(true).listener(this);
            // Each builder's listener is this activity, so a tap arrives at onBoomButtonClick with
            // the button's index.
            bmb.addBuilder(builder);
        }
        // The menu does not handle the back key itself; onBackPressed decides whether to open the
        // menu or ask about leaving.
        bmb.setBackPressListened(false);
    }

    /**
     * Binds the toolbar widgets and floating buttons, applies the stored online status, and only
     * then attaches the switch listener that talks to the server.
     */
    private void initToolbarAndNavigation() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        statusText = findViewById(R.id.toolbar_status);
        statusSwitch = findViewById(R.id.toolbar_status_switch);
        statusPb = findViewById(R.id.service_status_pb);
        setSupportActionBar(toolbar);
        Helper.changeToolbarFont(toolbar, this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(options[MENU_LOG_OUT]);
        }
        // Shows the same text as options[MENU_MAIN], matching the main fragment that onCreate
        // places.
        toolbarTitle.setText("درخواست ها");

        fab_last_second_orders = findViewById(R.id.fab_last_second_orders);
        // The two floating buttons open their own activities; optionsAction hides them on every
        // screen except the main one.
        fab_last_second_orders.setOnClickListener(v -> startActivity(new Intent(MainActivity.this , ActivityLastSecondTravels.class)));
        fab_lost_things = findViewById(R.id.fab_lost_things);
        fab_lost_things.setOnClickListener(v -> startActivity(new Intent(MainActivity.this , LostActivity.class)));
        bottomSheetLayout = findViewById(R.id.bottomsheet);

        // The switch is set from the stored status before its listener is attached at the end of
        // this method, so this setChecked sends no request to the server.
        statusSwitch.setChecked(DataBase.serviceStatus(this));
        // On start the stored status alone decides tracking: true starts the worker and location
        // service, false cancels the worker and releases the service.
        if (DataBase.serviceStatus(this)) {
            startTracking();
        } else {
            stopTracking();
        }
        Helper.logDebug(TAG, "DataBase.serviceStatus: " + DataBase.serviceStatus(this));
        statusText.setText(statusSwitch.isChecked() ? getString(R.string.status_connected)
                : getString(R.string.status_disconnected));

        // A toggle does not change the status locally; it sends a request, and the server's reply
        // sets the stored status, the switch and tracking.
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The replies below set the switch to the stored status; only a toggle away from
                // it is the driver's and sends a request.
                if (isChecked == DataBase.serviceStatus(MainActivity.this)) return;
                // The endpoint prefix depends on the stored activity type: "mass" selects
                // drivers/, any other value selects taxi_drivers/. The same split is used for
                // every request in this class.
                String url = getString(R.string.url_main) +
                        (DataBase.getUserActivityChoosen(MainActivity.this).matches("mass") ?
                                "drivers/users/change_service_status" : "taxi_drivers/users/change_service_status");
                // Starts from a copy of the stored credentials map, so adding parameters never
                // changes what DataBase returned.
                HashMap<String , String> params = new HashMap<>(DataBase.mobilePassword(MainActivity.this));
                // The progress bar is shown and the switch disabled until the reply arrives, so no
                // second toggle can be sent while one is pending.
                statusPb.setVisibility(View.VISIBLE);
                statusSwitch.setEnabled(false);
                webService.Request(url, params, new WebService.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(boolean response, Object result) {
                        // Restored on every reply, whether the request succeeded or not; the switch
                        // goes back to the stored status until a reply changes it.
                        statusPb.setVisibility(View.GONE);
                        statusSwitch.setEnabled(true);
                        statusSwitch.setChecked(DataBase.serviceStatus(MainActivity.this));
                        if (response) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // A missing service_status counts as 0; only 1 means connected.
                                // For example a reply of {"service_status":1} stores 1, checks the
                                // switch, shows the connected text and starts tracking.
                                int mode = jsonObject.optInt("service_status", 0);
                                DataBase.setServiceStatus(MainActivity.this, mode);
                                boolean status = mode == 1;
                                statusSwitch.setChecked(status);
                                statusText.setText(status ? getString(R.string.status_connected)
                                        : getString(R.string.status_disconnected));
                                if (status) {
                                    startTracking();
                                } else {
                                    stopTracking();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    // bottom sheet layouts
    public static void popHistorySheet(Context context, BottomSheetLayout bottomSheetLayout) {
        View view = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.bottom_sheet_layout_history, null, false);
        ImageButton dissmissBtn = view.findViewById(R.id.bottom_sheet_dissmiss_btn);
        RecyclerView recyclerView = view.findViewById(R.id.bottom_sheet_trips_rv);
        TextView warning = view.findViewById(R.id.bottom_sheet_warning);
        dissmissBtn.setOnClickListener(v -> bottomSheetLayout.dismissSheet());
        // The list is filled before the sheet is shown, so it appears already populated.
        setHistoryAdapter(context, recyclerView, warning);
        bottomSheetLayout.showWithSheetView(view);
    }
    /**
     * Shows an order's details in a sheet; containsButtons toggles both the accept/cancel row and
     * the map button, and accept, cancel and dismiss only close the sheet.
     */
    public static void popInfoSheet(Context context, BottomSheetLayout bottomSheetLayout,
                                    ObjectOrder objectOrder, boolean containsButtons,
                                    View.OnClickListener mapShow) {
        View view = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.bottom_sheet_layout_info, null, false);
        ImageButton dissmissBtn = view.findViewById(R.id.bottom_sheet_dissmiss_btn);
        Button cancelBtn = view.findViewById(R.id.bottom_sheet_cancel_btn);
        Button acceptBtn = view.findViewById(R.id.bottom_sheet_accept_btn);
        Button mapBtn = view.findViewById(R.id.bottom_sheet_show_map_btn);
        TextView textView = view.findViewById(R.id.bottom_sheet_info);
        textView.setText(objectOrder.getReceptions());
        LinearLayout linearLayout = view.findViewById(R.id.bottom_sheet_btn_layout);
        linearLayout.setVisibility(containsButtons ? View.VISIBLE : View.GONE);
        mapBtn.setVisibility(containsButtons ? View.VISIBLE : View.GONE);
        dissmissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.dismissSheet();
            }
        });
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.dismissSheet();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.dismissSheet();
            }
        });
        // The map button gets the caller's listener unchanged; onInfoClick passes an empty one and
        // hides the button anyway.
        mapBtn.setOnClickListener(mapShow);
        TextView tripType = view.findViewById(R.id.bottom_sheet_trip_type);
        TextView passengers = view.findViewById(R.id.bottom_sheet_passenger_count);
        TextView start = view.findViewById(R.id.bottom_sheet_address_start);
        TextView dest = view.findViewById(R.id.bottom_sheet_address_dest);
        TextView cost = view.findViewById(R.id.bottom_sheet_trip_cost);
        TextView commission = view.findViewById(R.id.bottom_sheet_trip_commission);

        tripType.setText(objectOrder.getServiceType());
        // Locale.US keeps the formatted numbers in Western digits whatever the device locale is.
        passengers.setText(String.format(Locale.US, "%d نفر", objectOrder.getPassengerCount()));
        start.setText(objectOrder.getAddressStart());
        dest.setText(objectOrder.getAddressDestination());
        cost.setText(String.format(Locale.US, "%d تومان", objectOrder.getPrice()));
        commission.setText(String.format(Locale.US, "%d درصد", objectOrder.getCommission()));
        bottomSheetLayout.showWithSheetView(view);
    }
    /**
     * The two poll buttons report answer 0 and 1 to the listener without closing the sheet;
     * pollRequest closes it once the server accepts the answer.
     */
    public static void popEndTripSheet(Context context, BottomSheetLayout bottomSheetLayout, PollListener pollListener) {
        View view = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.bottom_sheet_layout_ent_trip, null, false);
        ImageButton dissmissBtn = view.findViewById(R.id.bottom_sheet_dissmiss_btn);
        Button trueBtn = view.findViewById(R.id.bottom_sheet_end_trip_poll_0);
        Button falseBtn = view.findViewById(R.id.bottom_sheet_end_trip_poll_1);
        trueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pollListener.onPoll(0);
            }
        });
        falseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pollListener.onPoll(1);
            }
        });
        dissmissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.dismissSheet();
            }
        });
        bottomSheetLayout.showWithSheetView(view);
    }

    /**
     * Private, so only the poll sheets built in this class can take an answer.
     */
    private interface PollListener{
        void onPoll(int answerIndex);
    }

    // bottom sheet layout modules
    private static void setHistoryAdapter(Context context, RecyclerView recyclerView, TextView warningText) {
        recyclerView.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new AdapterRVTripHistory(context, DataProvider.trips()));
    }

    // notification badge setter
    public void badgeNotifier(NotificationBadgeSetter badgeSetter) {
        notificationBadgeSetter = badgeSetter;
    }
    /**
     * Receives a tab title and its position (0, 1 or 2), the same positions used in
     * newOrdersCount.
     */
    public interface NotificationBadgeSetter {
        void onTabBadgeSet(String title, int pos);
    }

    // on Order Action listener
    public void actionListener(OrderActionListener orderActionListener) {
        this.orderActionListener = orderActionListener;
    }
    /**
     * Null until actionListener is called; only onEndTripClick checks it for null, and the other
     * callers use it directly.
     */
    private OrderActionListener orderActionListener;

    /**
     * onOrderAction receives an operation string (only "refresh" is sent here); deniedOrders and
     * deleteOrder receive the id from an order result.
     */
    public interface OrderActionListener {
        void onOrderAction(String operation);
        void deniedOrders(int orderId);
        void deleteOrder(int orderId);
    }

    /**
     * With a back stack it pops one entry; without one the first press opens the boom menu and a
     * press while it is open asks whether to leave the app.
     */
    @Override
    public void onBackPressed() {
        Helper.logDebug(this, "boomed?" + bmb.isBoomed());
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        Helper.logDebug(this, "backStackCount: " + backStackCount);
        if (backStackCount > 0) {
            // popBackStack is asynchronous, so the lookup below runs before the pop has been
            // applied; it only checks whether a fragment tagged as main is known to the manager.
            getSupportFragmentManager().popBackStack();

            Fragment fr = getSupportFragmentManager().findFragmentByTag(FRG_TAG_Main);
            Helper.logDebug(TAG, "onBackPressed() : fr is null ? " + (fr == null));
            if (fr != null){
                Helper.logDebug(TAG, "onBackPressed() : fr instanceof Fragment1Main ? " + (fr instanceof Fragment1Main )
                        + " / Name: " + fr.getClass().getName());

                // Returning toward the main fragment asks the listener to reload the order list.
                if (fr instanceof Fragment1Main){
                    // refresh requests
                    orderActionListener.onOrderAction("refresh");
                }
            }
        } else {
            if (bmb.isBoomed()) {
                Helper.popUpAsk(this, "خروج", "آیا مایل به خروج از برنامه می باشید؟",
                        "بله", "خیر", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.dialog.dismiss();
                                // finishAffinity closes this activity and any activities below it
                                // in the same task.
                                MainActivity.this.finishAffinity();
                            }
                        });
            } else {
                bmb.boom();
            }
        }
    }

    /**
     * Closes Helper's shared dialogs, removes the receiver registered in onCreate, stops
     * ServiceTrackingFast and unbinds the tracking service before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();

        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);

        stopService(new Intent(this, ServiceTrackingFast.class));
        if (serviceLocationTrack != null)
            unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Helper.dialog and Helper.progress are shared dialogs; each is dismissed only if it exists
     * and is still showing.
     */
    private void dismissProgressDialog() {
        if (Helper.dialog != null && Helper.dialog.isShowing()) {
            Helper.dialog.dismiss();
        }
        if (Helper.progress != null && Helper.progress.isShowing()) {
            Helper.progress.dismiss();
        }
    }

    @Override
    public void onBoomButtonClick(int index) {
        optionsAction(index);
    }

    /**
     * First copies the label into the toolbar title for the screen entries (log out and support
     * leave the title as it is), then runs the action for the index. The floating buttons are
     * shown only for MENU_MAIN and hidden for the others.
     */
    private void optionsAction(int index) {
        if (index > 0) {
            switch (index) {
                case MENU_HISTORY:
                case MENU_PROFILE:
                case MENU_MAIN:
                case MENU_OMUR_MALI:
                case MENU_PAYAMS:
                case MENU_KIF_HADAYA:
                case MENU_SAFIR_INTRO:
                    toolbarTitle.setText(options[index]);
                    break;
            }
        }
        switch (index) {
            case MENU_LOG_OUT: //خروج
                // Logging out only happens after confirmation; the stored user is cleared, the
                // splash screen is started, and finishAffinity removes this task's activities so
                // back cannot return here.
                Helper.popUpAsk(this, options[index], "آیا مایل به خروج از حساب کاربری خود می باشید؟"
                        , "بله", "خیر", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.dialog.dismiss();
                                DataBase.logOutUser(MainActivity.this);
                                startActivity(new Intent(MainActivity.this, ActivitySplash.class));
                                finishAffinity();
                            }
                        });
                break;
            case MENU_PAYAMS:
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                setFragment(Fragment3Payams.newInstance(false));
                break;
            case MENU_PROFILE:
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                setFragment(Fragment6Profile.newInstance(""));
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                break;
            case MENU_MAIN:
                fab_last_second_orders.setVisibility(View.VISIBLE);
                fab_lost_things.setVisibility(View.VISIBLE);
                // Placed under FRG_TAG_Main, which lets back navigation and the broadcast receiver
                // recognise it.
                setMainFragment(Fragment1Main.newInstance());
                break;
            case MENU_HISTORY:
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                // No fragment is placed yet; tripHistory fetches past orders and places the list
                // when the server answers.
                tripHistory();
                break;
            case MENU_OMUR_MALI:
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                // Passes -1, while the host-activity path in onCreate passes 2.
                setFragment(Fragment2OmurMali.newInstance(-1));
                break;
            case MENU_KIF_HADAYA:
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                // Shows a warning dialog only; the current fragment stays in place.
                Helper.popUpWarning(this, "", getString(R.string.gift_block_text), "باشه", Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;
            case MENU_SUPPORT: //پشتیبانی
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                // A separate activity is started, so the current fragment stays under it.
                startActivity(new Intent(this, ActivitySupport.class));
                break;
            case MENU_SAFIR_INTRO: // سفیر معرفی
                fab_last_second_orders.setVisibility(View.GONE);
                fab_lost_things.setVisibility(View.GONE);
                setFragment(Fragment4SafirIntro.newInstance());
                break;
            case 9:
                finishAffinity();
                break;
        }
    }

    /**
     * <p>Runs the procedure to check and ask for permission.</p>
     */
    private void checkPermissions(MultiplePermissionsListener listener) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(listener)
                .check();
    }

    /**
     * <p>Sets up the passed fragment to the frame layout.</p>
     *
     * @param fragment is the new fragment we want to replace with the old one.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.main_activity_container, fragment , FRG_TAG);
        transaction.commit();
        Helper.logDebug("MainActivity/setFragment", "backStack: " + manager.getBackStackEntryCount());
    }

    /**
     * <p>Sets up the passed fragment to the frame layout.</p>
     *
     * @param fragment is the new fragment we want to replace with the old one.
     */
    private void setFragmentWithBackStack(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_top);
        transaction.replace(R.id.main_activity_container, fragment , FRG_TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * <p>Sets up the passed fragment to the frame layout.</p>
     *
     * @param fragment is the new fragment we want to replace with the old one.
     */
    private void setMainFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_top);
        transaction.replace(R.id.main_activity_container, fragment , FRG_TAG_Main);
        transaction.commit();
    }

    /**
     * Tag shared by the periodic location worker, its lookup in startTracking, and
     * cancelAllWorkByTag in stopTracking.
     */
    private static final String TAG_UPDATE_LOCATION = "locationUpdate";

    private boolean isWorkScheduled(List<WorkInfo> statuses) {
        // A null or empty list means no work with the tag exists, so the worker is treated as not
        // scheduled.
        if (statuses == null || statuses.size() == 0) return false;
        boolean running = false;
        for (WorkInfo status : statuses) {
            running |= (status.getState() == WorkInfo.State.RUNNING) | (status.getState() == WorkInfo.State.ENQUEUED);
        }
        return running;
    }

    /**
     * Ensures the periodic location worker is enqueued, then starts and binds ServiceLocationTrack
     * if it is not already running. It is called from the toolbar setup and from switch replies.
     */
    private void startTracking() {
        if (!checkLocationPermission()) {
            // The permission request is asynchronous; the rest of this method runs in the same
            // call whatever the user answers.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
        try {
            WorkManager workManager = WorkManager.getInstance();
            // get() waits on the calling thread until WorkManager returns the infos for the tag.
            List<WorkInfo> statuses = workManager.getWorkInfosByTag(TAG_UPDATE_LOCATION).get();
            if (isWorkScheduled(statuses)) {
                Helper.logError(TAG, "Location Worker is Already Started");
            } else {
                PeriodicWorkRequest periodicRequest =
                        new PeriodicWorkRequest.Builder(MyWorker.class,
                                1, TimeUnit.MINUTES)
                                .addTag(TAG_UPDATE_LOCATION)
                                .build();
                // The unique name "Location" with REPLACE means any existing work under that name
                // is replaced by this request, so only one periodic location request runs under
                // that name.
                WorkManager.getInstance()
                        .enqueueUniquePeriodicWork("Location", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest);
                Helper.logWarning(TAG, "Location Worker Started : " + periodicRequest.getId());
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Start Location
        if (!checkServiceRunning()) {
            Helper.logWarning(TAG, "ServiceLocationTrack Starting...");
            Intent intent = new Intent(this, ServiceLocationTrack.class);
            // Started as well as bound, so the service keeps running when stopTracking unbinds it.
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // check GPS setting
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serviceLocationTrack != null && !serviceLocationTrack.canGetLocation()) {
                        serviceLocationTrack.showSettingsAlert(MainActivity.this);
                    }
                }
            }, 3000);
        } else {
            Helper.logWarning(TAG, "ServiceLocationTrack is Already Started");
        }
    }

    /**
     * Cancels the tagged worker and Helper's alarm, then tells the bound service to stop listening
     * and tracking; the unbind only happens when the service field is set and the service is found
     * running.
     */
    private void stopTracking() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG_UPDATE_LOCATION);
        Helper.cancelAlarm(this);
        if (serviceLocationTrack != null) {
            serviceLocationTrack.stopListener();
            serviceLocationTrack.stopTracking();
            if (checkServiceRunning())
                unbindService(serviceConnection);
            serviceLocationTrack = null;
        }
    }

    /**
     * Both coarse and fine location must be granted; either one missing returns false.
     */
    private boolean checkLocationPermission() {
        int coarsePermissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        return coarsePermissionState == PackageManager.PERMISSION_GRANTED
                && fineLocationPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scans running services for a class name built from the package name plus
     * ".services.ServiceLocationTrack"; the first match returns true, otherwise it returns false.
     */
    public boolean checkServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String myService = getPackageName() + ".services.ServiceLocationTrack";
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (myService.equals(service.service.getClassName())) {
                Helper.logDebug(TAG, "ServiceLocationTrack is already running...");
                return true;
            }
        }
        Helper.logDebug(TAG, "ServiceLocationTrack is Not running! It's going to run... ");
        return false;
    }

    @Override
    public void onTripHistoryClick() {
        // Uses the activity's own bottom sheet layout found in initToolbarAndNavigation.
        popHistorySheet(this, bottomSheetLayout);
    }

    @Override
    public void onInfoClick(ObjectOrder objectOrder) {
        // Opens the info sheet without buttons and with an empty map listener, so only the dismiss
        // button does anything.
        popInfoSheet(this, bottomSheetLayout, objectOrder, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Status 9 shows a completion toast, status 2 opens the poll sheet, and any other status shows
     * nothing. In every case one back stack entry is popped and, if a listener is set, orders are
     * refreshed.
     */
    @Override
    public void onEndTripClick(ObjectOrder objectOrder) {
        Helper.logDebug(TAG, "(onEndTripClick) order status = " + objectOrder.getStatus() + " : " + objectOrder.getStatusText());
        if (objectOrder.getStatus() == Constants.TRIP_STATUS_RETURN_AWAITING) {
            Helper.ToastShort(this, "سفر شما با موفقیت پایان یافت.\nآماده برگشت مسافران باشید! ");
        } else if (objectOrder.getStatus() == Constants.TRIP_STATUS_TRAVEL_DONE) {
            popEndTripSheet(this, bottomSheetLayout, new PollListener() {
                @Override
                public void onPoll(int answerIndex) {
                    pollRequest(answerIndex, objectOrder);
                }
            });
        }

        getSupportFragmentManager().popBackStack();
        if (orderActionListener != null)
            orderActionListener.onOrderAction("refresh");
    }

    /**
     * Sends the order id and the chosen poll index (0 or 1) to the polls endpoint, then opens trip
     * history whether or not the request succeeded.
     */
    private void pollRequest(int answerIndex, ObjectOrder objectOrder) {
        Helper.popUpProgress(this);
        String url = getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(this).matches("mass") ?
                        "drivers/orders/polls" : "taxi_drivers/orders/polls");
        HashMap<String , String> params = new HashMap<>(DataBase.mobilePassword(this));
        params.put("order", String.valueOf(objectOrder.getId()));
        params.put("poll", String.valueOf(answerIndex));
        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean response, Object result) {
                // Helper.popUpProgress at the start of this method sets Helper.progress, which is
                // dismissed here on every reply.
                Helper.progress.dismiss();
                if (response) {
                    Helper.ToastShort(MainActivity.this, "سفر شما با موفقیت پایان یافت");
                    bottomSheetLayout.dismissSheet();
                }
                // Goes through optionsAction so the title and floating buttons match the history
                // screen before tripHistory runs.
                optionsAction(MainActivity.MENU_HISTORY);
            }
        });
    }

    /**
     * Fetches previous orders and, on success, shows them in Fragment11Requests in history mode
     * with the raw reply text; on failure only the progress dialog is closed.
     */
    private void tripHistory() {
        Helper.popUpProgress(this);
        String url = getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(this).matches("mass") ?
                        "drivers/orders/previous" : "taxi_drivers/orders/previous");
        HashMap<String , String> params = new HashMap<>(DataBase.mobilePassword(this));
        webService.Request(url, params, (response, result) -> {
            Helper.progress.dismiss();
            if (response) {
                setFragment(Fragment11Requests.newInstance(Fragment11Requests.TYPE_TRIPS_HISTORY, result.toString() ));
            }
        });
    }

    @Override
    public void onChatClick(ObjectOrder objectOrder) {
        // Added with a back stack entry, so back returns to the list the chat was opened from.
        setFragmentWithBackStack(new FragmentChat(objectOrder));
    }

    @Override
    public void onMapClick() {
        // A null order opens the map with no trip loaded.
        setFragmentWithBackStack(Fragment1MapCedar.newInstance(null));
    }

    /**
     * Opens the order details for a result; the returned operation is handled in onActivityResult
     * under REQUEST_ORDER.
     */
    @Override
    public void onOrderClick(ObjectOrder objectOrder) {
        Helper.logDebug(TAG, "(onOrderClick) order status = " + objectOrder.getStatus() + " : " + objectOrder.getStatusText());
        Intent intent = new Intent(this, ActivityTripHistoryDetails.class);
        intent.putExtra("order", objectOrder);
        startActivityForResult(intent, REQUEST_ORDER);
    }

    /**
     * Status 9 or 7 first asks for confirmation, posts go_to_source_address and, if that succeeds,
     * opens the map via fetchOrderDetails. Status 2 opens the end-trip poll, and any other status
     * opens the map directly.
     */
    @Override
    public void onBeginOrderClick(ObjectOrder objectOrder) {
        Helper.logDebug(TAG, "(onBeginOrderClick) order status = " + objectOrder.getStatus() + " : " + objectOrder.getStatusText());
        switch (objectOrder.getStatus()) {
            case Constants.TRIP_STATUS_RETURN_AWAITING:
            case Constants.TRIP_STATUS_START_AWAITING:
                Helper.popUpAsk(MainActivity.this, "حرکت به سمت مسافران",
                        "قصد حرکت به سمت مسافران را دارید؟",
                        "بله", "خیر", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.dialog.dismiss();
                                String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(MainActivity.this).matches("mass") ?
                                                "drivers/orders/go_to_source_address" : "taxi_drivers/orders/go_to_source_address");
                                HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(MainActivity.this));
                                params.put("order", String.valueOf(objectOrder.getId()));
                                Helper.popUpProgress(MainActivity.this);
                                webService.Request(url, params, new WebService.SuccessResponse() {
                                    @Override
                                    public void onSuccessResponse(boolean response, Object result) {
                                        Helper.progress.dismiss();
                                        if (response) {
                                            fetchOrderDetails(objectOrder);
                                        }
                                    }
                                });
                            }
                        });
                break;
            case Constants.TRIP_STATUS_TRAVEL_DONE:
                popEndTripSheet(this, bottomSheetLayout, new PollListener() {
                    @Override
                    public void onPoll(int answerIndex) {
                        pollRequest(answerIndex, objectOrder);
                    }
                });
                break;
            default:
                fetchOrderDetails(objectOrder);
        }
    }

    @Override
    public void onChatWithPassenger(ObjectOrder objectOrder) {
        setFragmentWithBackStack(new FragmentChat(objectOrder));
    }

    @Override
    public void onStatusChange(int statusCode) {
    }

    /**
     * Reloads the order from the details endpoint, builds a fresh ObjectOrder from the first
     * element of the reply's "order" array, and opens the map fragment with it on the back stack.
     */
    private void fetchOrderDetails(ObjectOrder objectOrder) {
        String url = getString(R.string.url_main) + (DataBase.getUserActivityChoosen(this).matches("mass") ?
                "drivers/orders/details" : "taxi_drivers/orders/details");
        HashMap<String, String> params = new HashMap<>(DataBase.mobilePassword(this));
        params.put("order", String.valueOf(objectOrder.getId()));
        Helper.popUpProgress(MainActivity.this);
        webService.Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean response, Object result) {
                Helper.progress.dismiss();
                if (response) {
                    try {
                        JSONObject orderRes = new JSONObject(result.toString());
                        JSONArray orderArr = orderRes.optJSONArray("order");
                        // An empty "order" array makes getJSONObject(0) throw JSONException, which
                        // is caught below, so no map opens.
                        JSONObject object = orderArr.getJSONObject(0);

                        ObjectOrder order = new ObjectOrder();
                        // Every field falls back to 0, 0.0 or an empty string when its key is
                        // missing, so a partial reply still builds an order.
                        order.setId(object.optInt("id", 0));
                        order.setStartLat(object.optDouble("source_glat", 0.0));
                        order.setStartLng(object.optDouble("source_glng", 0.0));
                        order.setDestLat(object.optDouble("destination_glat", 0.0));
                        order.setDestLng(object.optDouble("destination_glng", 0.0));
                        order.setTripDate(object.optString("start_date", ""));
                        order.setServiceType(object.optInt("service_type", 0));
                        order.setReceptions(object.optString("receptions", ""));
                        order.setAddressStart(object.optString("source_address", ""));
                        order.setAddressDestination(object.optString("destination_address", ""));
                        order.setPrice(object.optInt("order_price", 0));
                        order.setCommission(object.optInt("comission", 0));
                        order.setStatus(object.optInt("status", 0));
                        order.setPassengerId(object.optInt("passenger", 0));
                        order.setStatusText(object.optString("status_string", ""));
                        order.setSweep(object.optString("sweep", ""));
                        order.setPassengerPhone(object.optString("passenger_mobile", ""));
                        order.setPassengerforOtherPhone(object.optString("other_mobile", ""));
                        // The star fields are copied only when both keys are present; otherwise
                        // they stay at ObjectOrder's defaults.
                        if (object.has("star_title") && object.has("showStarTitle")) {
                            order.setCarStars(object.optString("star_title"));
                            order.setShowStarTitle(object.optString("showStarTitle"));
                        }

                        // destination_locs is read only for the taxi activity type; a JSON null
                        // comes back from optString as the text "null", which is skipped along
                        // with an empty string.
                        if (DataBase.getUserActivityChoosen(MainActivity.this).matches("taxi")) {
                            String destinationLocs = object.optString("destination_locs");
                            if (!destinationLocs.matches("null") && !destinationLocs.matches("") && destinationLocs != null)
                                order.setDestination_locs(destinationLocs);
                        }
                        setFragmentWithBackStack(Fragment1MapCedar.newInstance(order));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Handles only successful results for REQUEST_ORDER that carry extras: "remove" deletes the
     * order, "accept" refreshes, "cancel" marks it denied, and any other operation is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ORDER && data != null ) {
                if (data.getExtras() != null) {
                    ObjectOrder order = (ObjectOrder) data.getSerializableExtra("order");
                    String operation = data.getExtras().getString("operation");
                    Helper.logDebug(TAG + "/onActivityResult", "operation: " + operation);
                    switch (operation) {
                        case "remove": // حذف
                            Helper.logDebug(TAG + "/onActivityResult", "orderId: " + order.getId());
                            orderActionListener.deleteOrder(order.getId());
                            break;
                        case "accept": // پذیرش
                            orderActionListener.onOrderAction("refresh");
                            break;
                        case "cancel": // رد
                            Helper.logDebug(TAG + "/onActivityResult", "orderId: " + order.getId());
                            orderActionListener.deniedOrders(order.getId());
                            break;
                    }
                }
            }
        }
    }

    // handle notification
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Helper.logDebug(TAG, "BroadcastReceiver(onReceive) ? " + (intent.getExtras() != null));
            if (intent.getExtras() != null) {
                final String notifType = intent.getStringExtra("fcm_message");
                final String channelID = intent.getStringExtra("channel_id");
                final String title = intent.getStringExtra("notifTitle");
                final String message = intent.getStringExtra("notifBody");
                final String action = intent.getStringExtra("action");
                final String orderId = intent.getStringExtra("order_id");
                final String passID = intent.getStringExtra("passenger_id");
                final int id = intent.getIntExtra("noti_id", 0);
                // Both lookups can return fragments at once, so for a single broadcast both the
                // main-fragment block and the chat block below may run.
                Fragment fr = getSupportFragmentManager().findFragmentByTag(FRG_TAG_Main);
                Fragment frChat = getSupportFragmentManager().findFragmentByTag(FRG_TAG);

                Helper.logDebug(TAG, "BroadcastReceiver(onReceive) : fr is null ? " + (fr == null) + "  /// c0:"
                        + newOrdersCount[0] + " - c1:" + newOrdersCount[1] + " - c2:" + newOrdersCount[2]);
                Helper.logDebug(TAG, "BroadcastReceiver(onReceive) : frChat is null ? " + !(frChat != null));

                if (fr != null) {
                    if (fr instanceof Fragment1Main) {
                        // Handled 1000 ms later: new_order vibrates, counts and badges a tab;
                        // cancel_order shows a warning whose dismissal refreshes; order_payed
                        // badges the tab and refreshes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (notifType.matches("new_order")) {
                                    Helper.vibrate(MainActivity.this);
                                    Helper.logDebug(TAG, "BroadcastReceiver(onReceive) : action? " + action);
                                    switch (action) {
                                        case ORDER_TODAY:
                                            // The action picks the counter and tab together: for
                                            // example "tomorrow" increments newOrdersCount[1] and
                                            // badges tab 1.
                                            newOrdersCount[0]++;
                                            notificationBadgeSetter.onTabBadgeSet("امروز", 0);
                                            break;
                                        case ORDER_TOMORROW:
                                            newOrdersCount[1]++;
                                            notificationBadgeSetter.onTabBadgeSet("فردا", 1);
                                            break;
                                        case ORDER_THIS_MONTH:
                                            newOrdersCount[2]++;
                                            notificationBadgeSetter.onTabBadgeSet("این ماه", 2);
                                            break;
                                    }
                                } else if (notifType.matches("cancel_order")) {
                                    Helper.popUpWarning(MainActivity.this, title, message, "باشه", Helper.TYPE_FAIL, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Helper.dialog.dismiss();
                                            orderActionListener.onOrderAction("refresh");
                                        }
                                    });
                                } else if (notifType.matches("order_payed")) {
                                    switch (action) {
                                        case ORDER_TODAY:
                                            notificationBadgeSetter.onTabBadgeSet("امروز", 0);
                                            break;
                                        case ORDER_TOMORROW:
                                            notificationBadgeSetter.onTabBadgeSet("فردا", 1);
                                            break;
                                        case ORDER_THIS_MONTH:
                                            notificationBadgeSetter.onTabBadgeSet("این ماه", 2);
                                            break;
                                    }
                                    orderActionListener.onOrderAction("refresh");
                                }
                            }
                        }, 1000);
                    } else {
                        // "chat" actions build a chat notification that carries the order and
                        // passenger ids; any other action builds a plain notification.
                        if (action.matches("chat"))
                            NotificationUtilities.createNotificationChat(MainActivity.this, id, title, message, orderId, passID);
                        else
                            NotificationUtilities.createNotification(MainActivity.this, id, title, message);
                    }
                }
                // An open FragmentChat reloads its messages instead of posting a notification; any
                // other fragment under FRG_TAG gets a notification.
                if (frChat != null) {
                    if (frChat instanceof FragmentChat) {
                        ((FragmentChat) frChat).getChats();
                    } else {
                        if (action.matches("chat"))
                            NotificationUtilities.createNotificationChat(MainActivity.this, id, title, message, orderId, passID);
                        else
                            NotificationUtilities.createNotification(MainActivity.this, id, title, message);
                    }
                }
                // With no fragment under either tag, the message is only posted as a system
                // notification.
                if (fr == null && frChat == null) {
                    if (action.matches("chat"))
                        NotificationUtilities.createNotificationChat(MainActivity.this, id, title, message, orderId, passID);
                    else
                        NotificationUtilities.createNotification(MainActivity.this, id, title, message);
                }
            }
        }
    };

}
