/*
 * A static toolkit for the driver app's screens. It builds modal popups (questions, warnings, a
 * date picker, a plate picker, and a code entry with countdown), runs circular reveal animations,
 * writes logs, converts Persian digits and prices, computes map zoom levels and distances, and
 * hands work to other apps, alarms and notifications. Most popups share the static field dialog,
 * so opening one dismisses whichever popup currently sits in that field. Callers read user input
 * afterwards through static fields such as et_overtime, registerationCodeET, plakDigit and
 * plakLetter. Many methods that take a Context cast it to Activity, so they need an Activity
 * there.
 */
package ir.quarivik.rahinodriver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.adapters.AdapterRVDropdown;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.dataBase.DataProvider;
import ir.quarivik.rahinodriver.interfaces.DictionaryClickListener;
import ir.quarivik.rahinodriver.pojo.ObjValue;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectUser;
import ir.quarivik.rahinodriver.services.AlarmReceiver;
import ir.quarivik.rahinodriver.utility.CustomTypefaceSpan;
import ir.quarivik.rahinodriver.utility.FormatP;
import ir.quarivik.rahinodriver.utility.GetDate;
import ir.quarivik.rahinodriver.utility.NumberTextWatcherForThousand;
import ir.quarivik.rahinodriver.utility.PersianDatePicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has no instance state; every member is static, so a value left by one popup or animation stays
 * visible to the next caller until something overwrites it.
 */
public class Helper {
    public final static String KEY_ACTION = "action";
    public static final String MAIN_TAB_1 = "امروز";
    public static final String MAIN_TAB_2 = "فردا";
    public static final String MAIN_TAB_3 = "این ماه";
    public static final int REQUEST_CODE_MAP = 111;
    public static final int REQUEST_CODE_ADD_ADDRESS = 456;
    public static final int REQUEST_CODE_EDIT_ADDRESS = 457;
    public static final String VAL_RING_SIZE = "ring size calculator";
    public static final String VAL_INSTALLMENT_HISTORY = "installment history";
    public static final String VAL_BUY_COIN_HISTORY = "buyCoinHistory";

    public static final String TYPE_INSTALLMENT_ONLINE = "0";
    public static final String TYPE_INSTALLMENT_BANK_ACCOUNT = "1";
    public static final String EXTRA_FCM_ACTION = "action";
    public static final String EXTRA_FCM_TITLE = "notifTitle";
    public static final String EXTRA_FCM_BODY = "notifBody";
    public static final String EXTRA_FCM_MESSAGE = "fcm_message";
    public static final String EXTRA_NOTI_CHANNEL_ID = "channel_id";
    public static final String EXTRA_NOTI_ID = "noti_id";
    public static final String EXTRA_FCM_ORDER_ID = "order_id";
    public static final String EXTRA_FCM_PASSENGER_ID = "passenger_id";
    /**
     * These codes choose the icon drawn above the message text in popUpAsk, popUpWarningUpdate,
     * popUpWarning and popUpGuid; an unlisted value keeps whatever icon was already set.
     */
    public static final int TYPE_WARNING = 23;
    public static final int TYPE_ERROR = 24;
    public static final int TYPE_SUCCESS = 25;
    public static final int TYPE_FAIL = 26;
    public static final int TYPE_INFO = 27;
    /**
     * These values pick the circle centre in viewRevealCustom and viewHideCustom; any other value
     * keeps their default centre, 48 dp left of the right edge and halfway down the view.
     */
    public static final int REVEAL_DIRECTION_TOP = 1;
    public static final int REVEAL_DIRECTION_TOP_LEFT = 2;
    public static final int REVEAL_DIRECTION_TOP_RIGHT = 3;
    public static final int REVEAL_DIRECTION_BOTTOM = 4;
    public static final int REVEAL_DIRECTION_BOTTOM_LEFT = 5;
    public static final int REVEAL_DIRECTION_BOTTOM_RIGHT = 6;
    public static final int REVEAL_DIRECTION_LEFT = 7;
    public static final int REVEAL_DIRECTION_RIGHT = 8;
    public static final int REVEAL_DIRECTION_CENTER = 9;
    public static final int INPUT_TYPE_DEFAULT = -1;
    public static final int ADD = 1;
    public static final int REMOVE = 2;
    /**
     * startAlarm and cancelAlarm both build an Intent with exactly this action and the request
     * code below, which is what makes cancelAlarm's PendingIntent refer to the alarm that
     * startAlarm scheduled; change both or neither.
     */
    public static final String UPDATE_ACTION = " ir.quarivik.rahinodriver.services.AlarmReciever";
    public static final int ALARM_REQUEST_CODE = 101;
    /**
     * badgeRemover restores tab labels to these plain strings, so they must match the labels the
     * tabs show.
     */
    public static final String[] TABS_NAME = {MAIN_TAB_1, MAIN_TAB_2, MAIN_TAB_3};
    private static final int ZOOM_MAX = 20;
    /**
     * zoomLevel scans these from index 0 and returns the first index whose entry is below the
     * computed meters per pixel; each entry is about half the one before, so a higher index means
     * a finer scale.
     */
    public static double[] zoomDensity = {59959.436, 29979.718, 14989.859, 7494.929, 3747.465, 1873.732, 936.866,
            468.433, 234.217, 117.108, 58.554, 29.277, 14.639, 7.319, 3.660, 1.830, 0.915, 0.457, 0.229, 0.114,
            0.057, 0.029, 0.014};
    private static final long COUNTDOWN_RESEND_CODE = 60000;
    private static final String TAG = "APP_LOG";
    private static final String TAG_CONNECTION = "connection";
    /**
     * Keeps the last popup opened by showDropDown so other code can dismiss it later.
     */
    public static PopupWindow mDropdown;
    public static int insCount = 0;
    public static EditText installmentPrePayET;
    public static int rate = 3;
    /**
     * dialog is shared by most popups, progress by the two spinner popups, and dialogError by
     * alertResponse alone, so a server error can appear without closing a popup held in dialog.
     */
    public static Dialog dialog, progress, dialogError, dialogNewMessage;
    public static EditText registerationCodeET;
    /**
     * et_overtime is assigned by popUpAskOvertime and popUpAskChargeAmount so the caller's approve
     * listener can read what the user typed.
     */
    public static EditText et_overtime, etEnterText, etNewMessage;
    /**
     * True from startTimer until the countdown's onFinish runs.
     */
    public static boolean timerRunning = false;
    /**
     * Set by startAlarm; cancelAlarm cancels nothing while this is still null.
     */
    public static AlarmManager alarmManager;
    /**
     * Hold the current popUpGetDate selection as text; the picker listeners update them and the
     * approve button reads them.
     */
    private static String day, month, year;
    private static String hour, minute;
    public static CountDownTimer countDownTimer;
    /**
     * Hold the plate being edited in popUpSelectPlak. Each digit slot stores a zero-based index
     * into DataProvider.DIGITS and the letter is taken from DataProvider.LETTERS; the initPicker
     * listeners write into these fields.
     */
    public static int[] plakDigit;
    public static String plakLetter;
    private static int numberPickerPosition;
    private static String numberPickerValue;

    static {
        // Seven slots, one for each digit picker at positions 0 to 6 in initPicker.
        plakDigit = new int[7];
    }

    /**
     * Replaces any spinner held in progress with a new one that cannot be cancelled, so the back
     * key does not close it; the caller must dismiss progress when its work ends.
     */
    public static void popUpProgress(Context context) {
        if (progress != null) progress.dismiss();
        progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress_layout);
        progress.setCancelable(false);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.show();
    }

    /**
     * Same spinner as popUpProgress, but it shows a message and can be cancelled with the back
     * key.
     */
    public static void popUpProgressMessage(Context context, String message) {
        if (progress != null) progress.dismiss();
        progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress_layout);
        ((TextView) progress.findViewById(R.id.progress_message)).setText(message);
        progress.setCancelable(true);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.show();
    }

    /**
     * Two-button question. Cancel and the close icon dismiss dialog. The approve listener is only
     * attached, so it must dismiss dialog itself if the popup should close. Cancelable is false,
     * so back or an outside tap leaves the popup open.
     */
    public static void popUpAsk(Context context, String title, String message, String btnApprove, String btnCancel,
                                View.OnClickListener listener) {
        // Dismissing first keeps at most one popup from the shared field on screen; without this,
        // the old popup would stay visible and no field would reach it.
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_ask);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
        tvTitle.setText(title);
        btnApply.setText(btnApprove);
        btnReject.setText(btnCancel);

        btnApply.setOnClickListener(listener);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own rounded shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Same as the overload above, but messageType replaces the default warning icon.
     */
    public static void popUpAsk(Context context, String title, String message, String btnApprove, String btnCancel,
                                int messageType, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_ask);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        // This warning icon stays in place for any messageType the switch below does not list.
        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
        tvTitle.setText(title);
        btnApply.setText(btnApprove);
        btnReject.setText(btnCancel);

        btnApply.setOnClickListener(listener);
        switch (messageType) {
            case TYPE_WARNING:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
                break;
            // TYPE_ERROR and TYPE_FAIL fall through to the same error icon.
            case TYPE_ERROR:
            case TYPE_FAIL:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_SUCCESS:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_success, 0, 0);
                break;
            case TYPE_INFO:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_info, 0, 0);
                break;
        }

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * When specialCase is true, the popup cannot be cancelled, so only its buttons close it.
     * Cancel and the close icon both run cancelClickListener, which must dismiss dialog itself
     * because nothing else here does.
     */
    public static void popUpWarningUpdate(Context context, String title, String message, String btnApprove,
                                          int messageType, String btnCancel, boolean specialCase,
                                          View.OnClickListener approveClickListener,
                                          View.OnClickListener cancelClickListener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_ask);
        dialog.setCancelable(!specialCase);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
        tvTitle.setText(title);
        btnApply.setText(btnApprove);
        btnReject.setText(btnCancel);

        btnApply.setOnClickListener(approveClickListener);
        switch (messageType) {
            case TYPE_WARNING:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
                break;
            case TYPE_ERROR:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_SUCCESS:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_success, 0, 0);
                break;
            case TYPE_FAIL:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_INFO:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_info, 0, 0);
                break;
        }

        btnReject.setOnClickListener(cancelClickListener);
        ibClose.setOnClickListener(cancelClickListener);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dialog != null) dialog.show();
    }

    /**
     * Asks for an overtime value. The input field is published in et_overtime for the approve
     * listener to read; this layout gets no title or message text.
     */
    public static void popUpAskOvertime(Context context, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_overtime);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);
        et_overtime = dialog.findViewById(R.id.dialog_et_overtime);

        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);

        btnApply.setOnClickListener(listener);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reuses the overtime layout and its input to ask for an amount, with a caller-supplied title,
     * message, hint and button labels; the value is read through et_overtime.
     */
    public static void popUpAskChargeAmount(Context context, String title, String message, String hint,
                                            String btnApprove, String btnCancel, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_overtime);
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.dialog_title_tv)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message_tv)).setText(message);
        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        btnApply.setText(btnApprove);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        btnReject.setText(btnCancel);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);
        et_overtime = dialog.findViewById(R.id.dialog_et_overtime);
        et_overtime.setHint(hint);

        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);

        btnApply.setOnClickListener(listener);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows three wheels for day, month and year, starts them from the Y/M/D text already in
     * tvDate when there is any, and on approve passes the selection to listener.onDateSet as
     * year/month/day. The month is one-based in the result, and no part is zero-padded.
     */
    public static void popUpGetDate(Context context, TextView tvDate, int minimumYear, int defaultYear,
                                    final GetDate listener) {
        if (Helper.dialog != null) Helper.dialog.dismiss();
        Helper.dialog = new Dialog(context);
        Helper.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Helper.dialog.setContentView(R.layout.dialog_get_date);
        Helper.dialog.setCancelable(true);


        Button btnApply = Helper.dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = Helper.dialog.findViewById(R.id.dialog_btn_cancel);
        ImageButton ibClose = Helper.dialog.findViewById(R.id.dialog_close_ib);

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.dialog.dismiss();
            }
        });


        PersianDatePicker picker_day = Helper.dialog.findViewById(R.id.dialog_date_day);
        PersianDatePicker picker_month = Helper.dialog.findViewById(R.id.dialog_date_month);
        PersianDatePicker picker_year = Helper.dialog.findViewById(R.id.dialog_date_year);
        final String[] list_months = {"\u0641\u0631\u0648\u0631\u062f\u064a\u0646",
                "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
                "\u062a\u064a\u0631", "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u064a\u0648\u0631",
                "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u064a",
                "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};

        // Starts with 31 days for every month; the month listener narrows the range once the user
        // moves the month wheel.
        picker_day.setMinValue(1);
        picker_day.setMaxValue(31);
        picker_day.setWrapSelectorWheel(true);

        // Month wheel values are zero-based indexes into list_months; the stored month is always
        // the index plus one.
        picker_month.setMinValue(0);
        picker_month.setMaxValue(11);
        picker_month.setDisplayedValues(list_months);
        picker_month.setWrapSelectorWheel(true);

        // Years run from minimumYear to a fixed upper bound and wrap around at the ends.
        picker_year.setMinValue(minimumYear);
        picker_year.setMaxValue(1405);
        picker_year.setWrapSelectorWheel(true);

        //set default value
        day = String.valueOf(picker_day.getMinValue());
        month = String.valueOf(picker_month.getMinValue() + 1);
        year = String.valueOf(defaultYear);


        String getDate = tvDate.getText().toString();
        if (getDate.contains("/")) {
            // Splitting on '/' gives year, month and day in that order. The month wheel takes the
            // one-based month minus one, so a month part of 3 selects index 2. Every part must be
            // an integer, or parseInt throws.
            String dateComponent[] = getDate.split("/");
            day = dateComponent[2];
            month = dateComponent[1];
            year = dateComponent[0];
            picker_day.setValue(Integer.parseInt(day));
            picker_month.setValue(Integer.parseInt(dateComponent[1]) - 1);
            picker_year.setValue(Integer.parseInt(dateComponent[0]));
        } else {
            Helper.logDebug("getDate", "current date: " + getDate);
            //set default value
            day = String.valueOf(picker_day.getMinValue());
            month = String.valueOf(picker_month.getMinValue() + 1);
            year = String.valueOf(defaultYear);
            picker_year.setValue(defaultYear);
        }

        picker_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = String.valueOf(newVal);
            }
        });

        picker_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Month indexes 0 to 5 allow 31 days, 6 to 10 allow 30, and the last index, 11,
                // allows 29. For example, moving to index 6 sets the maximum to 30, and a chosen
                // day 31 becomes 30.
                picker_day.setMaxValue(newVal > 5 ? 30 : 31);
                if (newVal == list_months.length - 1)
                    picker_day.setMaxValue(29);
                day = String.valueOf(picker_day.getValue());

                String old_month = list_months[oldVal];
                String new_month = list_months[newVal];

                // Stored one-based, so index 0 becomes month "1".
                month = String.valueOf(newVal + 1);
            }
        });

        picker_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = String.valueOf(newVal);
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the static day, month and year strings at click time.
                listener.onDateSet(year + "/" + month + "/" + day);
                Helper.dialog.dismiss();
            }
        });

        Helper.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Helper.dialog.show();
    }

    /**
     * Opens the plate editor: seven digit wheels and one letter wheel. It starts them from
     * currentPlak when there is one, and on approve passes a new ObjectPlak built from plakDigit
     * and plakLetter to selectorClick.
     */
    public static void popUpSelectPlak(final Context context, ObjectPlak currentPlak,
                                       final SelectorClick selectorClick) {
        if (dialog != null) dialog.dismiss();
        // Resets picker state left over from the previous plate popup before it builds the new
        // one.
        numberPickerValue = "";
        numberPickerPosition = 0;
        final String[] valueSet = {numberPickerValue};

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_plak);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        Button btnReject = dialog.findViewById(R.id.dialog_btn_cancel);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        final FrameLayout centerFP = dialog.findViewById(R.id.dialog_plak_picker_center_bg);
        final FrameLayout rightFP = dialog.findViewById(R.id.dialog_plak_picker_center_right);
        com.shawnlin.numberpicker.NumberPicker pDig1 = dialog.findViewById(R.id.dialog_plak_picker_1);
        com.shawnlin.numberpicker.NumberPicker pDig2 = dialog.findViewById(R.id.dialog_plak_picker_2);
        com.shawnlin.numberpicker.NumberPicker pDig3 = dialog.findViewById(R.id.dialog_plak_picker_3);
        com.shawnlin.numberpicker.NumberPicker pDig4 = dialog.findViewById(R.id.dialog_plak_picker_4);
        com.shawnlin.numberpicker.NumberPicker pDig5 = dialog.findViewById(R.id.dialog_plak_picker_5);
        com.shawnlin.numberpicker.NumberPicker pDig6 = dialog.findViewById(R.id.dialog_plak_picker_6);
        com.shawnlin.numberpicker.NumberPicker pDig7 = dialog.findViewById(R.id.dialog_plak_picker_7);
        final com.shawnlin.numberpicker.NumberPicker pWrd = dialog.findViewById(R.id.dialog_plak_picker_word);

        // Each call resets its own slot to the default before attaching a listener, so pickers 1
        // to 7 map to digit slots 0 to 6 and the letter picker maps to position 7.
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig1, 0);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig2, 1);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig3, 2);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig4, 3);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig5, 4);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig6, 5);
        initPicker(context, centerFP, rightFP, DataProvider.DIGITS, pDig7, 6);
        initPicker(context, centerFP, rightFP, DataProvider.LETTERS, pWrd, 7);

        if (currentPlak != null) {
            logDebug("Helper/popUpSelectPlak", "current plack:" + currentPlak.toString());
            plakDigit = currentPlak.getDigits();
            plakLetter = currentPlak.getLetter();
            //for change picker item to index+1
            pDig1.setValue(currentPlak.getDigits()[0] + 1);
            pDig2.setValue(currentPlak.getDigits()[1] + 1);
            pDig3.setValue(currentPlak.getDigits()[2] + 1);
            pDig4.setValue(currentPlak.getDigits()[3] + 1);
            pDig5.setValue(currentPlak.getDigits()[4] + 1);
            pDig6.setValue(currentPlak.getDigits()[5] + 1);
            pDig7.setValue(currentPlak.getDigits()[6] + 1);

            List<String> lstLetters = Arrays.asList(DataProvider.LETTERS);
            // When the letter is not in DataProvider.LETTERS, the letter wheel keeps the value
            // initPicker gave it and the plate background is not changed.
            if (lstLetters.contains(currentPlak.getLetter())) {
                pWrd.setValue(lstLetters.indexOf(currentPlak.getLetter()) + 1);
                setColorPlak(centerFP, rightFP, currentPlak.getLetter().matches("ع")
                        || currentPlak.getLetter().matches("ت"));
            }
        } else {
            // With no plate, the letter wheel goes to value 21, which is index 20, the same letter
            // initPicker stored, and the plate is drawn yellow.
            pWrd.setValue(21);
            setColorPlak(centerFP, rightFP, true);
        }

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static fields at click time, so the plate reflects every wheel change
                // made since the popup opened.
                ObjectPlak plak = new ObjectPlak(plakDigit, plakLetter);
                selectorClick.onPlakSelect(plak);
                logDebug("Helper/popUpSelectPlak", "setOnClickListener:" + plak.toString());
                dialog.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public static void firstOrderMessage(Context context, View.OnClickListener listener) {
        String message = "سفیر گرامی:\n" + " قبول کردن درخواست سفر به منزله بررسی کامل "
                + " شرایط  سفر و  پذیرش آن می باشد لذا امکان لغو سفر پس از قبول کردن درخواست "
                + " وجود ندارد.";
        popUpAsk(context, "توجه", message, "قبول دارم", "انصراف", TYPE_WARNING, listener);
    }

    /**
     * A true switcher picks the yellow plate backgrounds; false picks the plain ones.
     */
    public static void setColorPlak(View centerFP, View rightFP, boolean switcher) {
        centerFP.setBackgroundResource(switcher ? R.drawable.bg_plak_center_yellow : R.drawable.bg_plak_center);
        rightFP.setBackgroundResource(switcher ? R.drawable.bg_plak_right_yellow : R.drawable.bg_plak_right);
    }

    //  init plak wheel picker
    private static void initPicker(final Context context, final FrameLayout centerFP, final FrameLayout rightFP,
                                   final String[] data, com.shawnlin.numberpicker.NumberPicker picker, final int position) {

        // Resets this picker's slot: each digit becomes index 9, which matches value 10 set below,
        // and the letter becomes DataProvider.LETTERS[20].
        if (position < 7) plakDigit[position] = 9;
        else if (position == 7) plakLetter = data[20];

        picker.setTypeface(Helper.fontRegular(context));
        // The maximum equals the data length because values are treated as one-based positions,
        // value v showing data[v - 1].
        picker.setMaxValue(data.length);
        picker.setDisplayedValues(data);
        picker.setFadingEdgeEnabled(true);
        picker.setScrollerEnabled(true);
        picker.setWrapSelectorWheel(true);
        picker.setValue(10);
        picker.setOnValueChangedListener(new com.shawnlin.numberpicker.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(com.shawnlin.numberpicker.NumberPicker picker, int oldVal, int newVal) {
                // Converts the wheel value back to an index with newVal - 1, so value 10 stores 9.
                // The letter wheel also recolours the plate yellow at values 21 and 4, which are
                // indexes 20 and 3.
                if (position < 7)
                    plakDigit[position] = newVal - 1;
                else if (position == 7) {
                    plakLetter = data[newVal - 1];
                    setColorPlak(centerFP, rightFP, newVal == 21 || newVal == 4);
                }
            }
        });
    }

    /**
     * Opens a geo: URI at the given point in any app that handles it; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public static void popUpOpenMap(Context context, LatLng currentLoc) {
        String map = "geo:" + currentLoc.getLatitude() + "," + currentLoc.getLongitude();
        Uri gmmIntentUri = Uri.parse(map);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        context.startActivity(mapIntent);
    }

    /**
     * Starts turn-by-turn navigation to the coordinates with a google.navigation URI, which only
     * apps registered for that scheme can handle.
     */
    public static void popUpOpenMap(Context context, double latitude, double longitude) {
        logDebug("GOOGLE MAP LAT", latitude + "");
        logDebug("GOOGLE MAP LNG", longitude + " ");
        //For google map
        String map = "google.navigation:q=" + latitude + "," + longitude;
        Uri gmmIntentUri = Uri.parse(map);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        context.startActivity(mapIntent);
    }

    /**
     * Single-button notice with an icon chosen by messageType. The close icon dismisses it, but
     * the approve listener must dismiss dialog itself.
     */
    public static void popUpWarning(Context context, String title, String message, String btnApprove,
                                    int messageType, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_warning);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        tvTitle.setText(title);
        btnApply.setText(btnApprove);

        btnApply.setOnClickListener(listener);
        switch (messageType) {
            case TYPE_WARNING:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
                break;
            case TYPE_ERROR:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_SUCCESS:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_success, 0, 0);
                break;
            case TYPE_FAIL:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_INFO:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_info, 0, 0);
                break;
        }

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Guide popup with an optional help image loaded from url_base + "images/helps/" + photo. A
     * null or empty photo, or the literal text "null", hides the image view instead.
     */
    public static void popUpGuid(Context context, String title, String photo, String message, String btnApprove,
                                 int messageType, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_guide);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        TextView tvMessage = dialog.findViewById(R.id.dialog_message_tv);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        tvTitle.setText(title);
        btnApply.setText(btnApprove);

        btnApply.setOnClickListener(listener);
        ImageView ivPic = dialog.findViewById(R.id.dialog_message_photo_iv);
        if (photo != null && !photo.isEmpty() && !photo.matches("null")) {
            logDebug("Helper/popUpGuid", context.getString(R.string.url_base) + "images/helps/" + photo);
            Picasso.get().load(context.getString(R.string.url_base) + "images/helps/" + photo).into(ivPic);
        } else ivPic.setVisibility(View.GONE);

        switch (messageType) {
            case TYPE_WARNING:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_warning, 0, 0);
                break;
            case TYPE_ERROR:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_SUCCESS:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_success, 0, 0);
                break;
            case TYPE_FAIL:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_error, 0, 0);
                break;
            case TYPE_INFO:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_info, 0, 0);
                break;
            // An unknown messageType removes every icon, unlike the other popups, which keep a
            // warning icon.
            default:
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the send-code layout; only the approve listener and the close icon are wired here.
     */
    public static void popUpSendCode(Context context, View.OnClickListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_code);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        btnApply.setOnClickListener(listener);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the registration code entry. It exposes the input as registerationCodeET for
     * sendCodeClickListener and starts a countdown of timerTime seconds. The resend link hides
     * while the countdown runs; tapped after the countdown ends, it restarts it and asks the server to
     * send the code again.
     */
    public static void popUpActivation(final Context context, ObjectUser user, int timerTime,
                                       View.OnClickListener sendCodeClickListener) {
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_confirm_registeration);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.dialog_btn_approve);
        btnApply.setOnClickListener(sendCodeClickListener);

        registerationCodeET = dialog.findViewById(R.id.dialog_confirm_code_et);
        final TextView tvResend = dialog.findViewById(R.id.dialog_confirm_code_resend);
        ImageButton ibClose = dialog.findViewById(R.id.dialog_close_ib);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Must run after dialog holds this popup's layout, because startTimer looks up the counter
        // views through the shared dialog field.
        startTimer(context, tvResend, timerTime);

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer(context, tvResend, timerTime);
                resendActivationCode(context, user);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Asks the server (drivers/ or taxi_drivers/ by the chosen activity) to send user's activation
     * code again, and says so when it has.
     */
    public static void resendActivationCode(final Context context, ObjectUser user) {
        String url = context.getResources().getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(context).matches("mass") ? "drivers/users/resend_activation_code" : "taxi_drivers/users/resend_activation_code");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", FormatP.english(user.getMobile()));
        logParams(url, params);
        new WebService(context).Request(url, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean isSuccess, Object response) {
                if (isSuccess) {
                    ToastShort(context, context.getString(R.string.confirm_code_resent));
                }
            }
        });
    }

    /**
     * Server-response popup kept in dialogError, so it can appear over a popup in dialog. Both of
     * its buttons dismiss only dialogError.
     */
    public static void alertResponse(Context context, String title, String message, int code, String html) {
        if (dialogError != null) dialogError.dismiss();
        dialogError = new Dialog(context);
        dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogError.setContentView(R.layout.dialog_view_server_message);
        dialogError.setCancelable(false);

        Button btnApply = dialogError.findViewById(R.id.dialog_btn_approve);
        TextView tvMessage = dialogError.findViewById(R.id.dialog_message_tv);
        TextView tvCode = dialogError.findViewById(R.id.dialog_message_code_tv);
        TextView tvHtml = dialogError.findViewById(R.id.dialog_message_html_tv);
        TextView tvTitle = dialogError.findViewById(R.id.dialog_title_tv);
        ImageButton ibClose = dialogError.findViewById(R.id.dialog_close_ib);

        tvMessage.setText(message);
        tvCode.setText("Error Code: " + code);
        // html is parsed in legacy mode; a null html would fail inside fromHtml.
        tvHtml.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvTitle.setText(title);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogError.dismiss();
            }
        });
        dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogError.show();
    }

    /**
     * Runs a countdown of timerTime seconds in the counter views of the current dialog, animating
     * each new number, then shows the resend link again when it finishes.
     */
    private static void startTimer(final Context context, final TextView tvResend, int timerTime) {
        final int animations[] = {R.anim.slide_in_bottom, R.anim.slide_out_top};
        final TextView tvCounter = dialog.findViewById(R.id.dialog_counter_tv);
        final TextSwitcher tsCounter = dialog.findViewById(R.id.dialog_counter_switcher_tv);

        tsCounter.setCurrentText(String.valueOf(0));
        tsCounter.setInAnimation(context, animations[0]);
        tsCounter.setOutAnimation(context, animations[1]);

        tvResend.setVisibility(View.GONE);
        // A countdown of an earlier popup stops before this one starts.
        if (countDownTimer != null) countDownTimer.cancel();
        // timerTime is in seconds, so 60 becomes 60000 ms, with one tick each second.
        countDownTimer = new CountDownTimer(timerTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the leftover milliseconds, so 59400 ms left shows 59.
                tsCounter.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                tvCounter.setText(String.valueOf(0));
                tsCounter.setText(String.valueOf(0));
                timerRunning = false;
                tvResend.setVisibility(View.VISIBLE);
            }
        }.start();

        timerRunning = true;
    }

    /**
     * Circular reveal from the middle of the view. For a 400 x 300 view at left 0, cx is 200 and
     * cy is 150, so the radius grows to hypot(200, 150) = 250.
     */
    public static void viewReveal(Context context, View myView) {
        int cx = (myView.getRight()) / 2;
        int cy = myView.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

        myView.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Reverse of viewReveal. The view becomes INVISIBLE only at animation end, so it keeps its
     * layout space and stays visible while it shrinks.
     */
    public static void viewHide(Context context, final View myView) {

        int cx = (myView.getRight()) / 2;
        int cy = myView.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.INVISIBLE);
            }
        });

        anim.start();
    }

    /**
     * Reveal whose centre comes from revealDirection. The final radius is the distance from that
     * centre to the view's farthest corner, which the animation grows to from zero.
     */
    public static void viewRevealCustom(Context context, View myView, int revealDirection) {

        // Default centre used for any value the switch does not list: 48 dp left of the right
        // edge, halfway down.
        int cx = (myView.getRight()) - dip2px(context, 48);
        int cy = myView.getHeight() / 2;

        switch (revealDirection) {
            case REVEAL_DIRECTION_CENTER:
                cx = (myView.getRight()) / 2;
                cy = myView.getHeight() / 2;
                break;
            case REVEAL_DIRECTION_TOP:
                cx = (myView.getRight()) / 2;
                cy = 0;
                break;
            case REVEAL_DIRECTION_TOP_LEFT:
                cx = 0;
                cy = 0;
                break;
            case REVEAL_DIRECTION_TOP_RIGHT:
                cx = (myView.getRight());
                cy = 0;
                break;
            case REVEAL_DIRECTION_BOTTOM:
                cx = (myView.getRight()) / 2;
                cy = myView.getHeight();
                break;
            case REVEAL_DIRECTION_BOTTOM_LEFT:
                cx = 0;
                cy = myView.getHeight();
                break;
            case REVEAL_DIRECTION_BOTTOM_RIGHT:
                cx = (myView.getRight());
                cy = myView.getHeight();
                break;
            case REVEAL_DIRECTION_LEFT:
                cx = 0;
                cy = myView.getHeight() / 2;
                break;
            case REVEAL_DIRECTION_RIGHT:
                cx = (myView.getRight());
                cy = myView.getHeight() / 2;
                break;
        }


        float finalRadius = (float) Math.hypot(Math.max(cx, myView.getWidth() - cx), Math.max(cy, myView.getHeight() - cy));
        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

        myView.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Shrinking counterpart of viewRevealCustom. TOP_LEFT and BOTTOM_LEFT centre the circle 28 dp
     * in from those corners rather than exactly on them, and the view becomes INVISIBLE at the
     * end.
     */
    public static void viewHideCustom(Context context, final View myView, int revealDirection) {

        int cx = (myView.getRight()) - dip2px(context, 48);
        int cy = myView.getHeight() / 2;
        switch (revealDirection) {
            case REVEAL_DIRECTION_CENTER:
                cx = (myView.getRight()) / 2;
                cy = myView.getHeight() / 2;
                break;
            case REVEAL_DIRECTION_TOP:
                cx = (myView.getRight()) / 2;
                cy = 0;
                break;
            case REVEAL_DIRECTION_TOP_LEFT:
                cx = dip2px(context, 28);
                cy = dip2px(context, 28);
                break;
            case REVEAL_DIRECTION_TOP_RIGHT:
                cx = (myView.getRight());
                cy = 0;
                break;
            case REVEAL_DIRECTION_BOTTOM:
                cx = (myView.getRight()) / 2;
                cy = myView.getHeight();
                break;
            case REVEAL_DIRECTION_BOTTOM_LEFT:
                cx = dip2px(context, 28);
                cy = myView.getHeight() - dip2px(context, 28);
                break;
            case REVEAL_DIRECTION_BOTTOM_RIGHT:
                cx = (myView.getRight());
                cy = myView.getHeight();
                break;
            case REVEAL_DIRECTION_LEFT:
                cx = 0;
                cy = myView.getHeight() / 2;
                break;
            case REVEAL_DIRECTION_RIGHT:
                cx = (myView.getRight());
                cy = myView.getHeight() / 2;
                break;
        }
        float finalRadius = (float) Math.hypot(Math.max(cx, myView.getWidth() - cx), Math.max(cy, myView.getHeight() - cy));

        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.INVISIBLE);
            }
        });

        anim.start();
    }

    /**
     * Every app log goes under the single tag APP_LOG with the caller's tag as a prefix, so
     * filtering on APP_LOG shows them all.
     */
    public static void logDebug(String tag, String message) {

        Log.d(TAG, tag + ">>> " + message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(TAG, tag + ">>> " + message);
    }

    public static void logError(String tag, String message) {
        Log.e(TAG, tag + ">>> " + message);
    }

    /**
     * Calls response.toString(), so a null response throws a NullPointerException.
     */
    public static void logResponse(String url, Object response) {
        Log.d(TAG_CONNECTION, "URL: " + url + "\nResponse: " + response.toString());
    }

    /**
     * Writes one key:value line per parameter, in the map's iteration order, at warning level
     * under the connection tag.
     */
    public static void logParams(String url, HashMap<String, String> params) {
        Log.d(TAG_CONNECTION, "URL: " + url);
        String str = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            str += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        Log.w(TAG_CONNECTION, "Params :\n" + str);
    }

    public static void logParamsUri(String url, HashMap<String, Uri> params) {
        Log.d(TAG_CONNECTION, "URL: " + url);
        String str = "";
        for (Map.Entry<String, Uri> entry : params.entrySet()) {
            // A null Uri is printed as xxx; otherwise only its path part is logged.
            str += entry.getKey() + ":" + (entry.getValue() == null ? "xxx" : entry.getValue().getPath()) + "\n";
        }
        Log.w(TAG_CONNECTION, "Uri Params :\n" + str);
    }

    /**
     * Casts context to Activity to use its class name, so passing a non-Activity Context throws a
     * ClassCastException; the same holds for the overloads below.
     */
    public static void logDebug(Context context, String message) {

        Log.d(TAG, ((Activity) context).getLocalClassName() + ">>> " + message);
    }

    public static void logWarning(Context context, String message) {
        Log.w(TAG, ((Activity) context).getLocalClassName() + ">>> " + message);
    }

    public static void logError(Context context, String message) {
        Log.e(TAG, ((Activity) context).getLocalClassName() + ">>> " + message);
    }

    public static void logResponse(Context context, String url, Object response) {
        Log.d(TAG_CONNECTION, ((Activity) context).getLocalClassName() + "//URL: " + url + "\nResponse: " + response.toString());
    }

    public static void logParams(Context context, String url, HashMap<String, String> params) {
        Log.d(TAG_CONNECTION, ((Activity) context).getLocalClassName() + "//URL: " + url);
        String str = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            str += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        Log.w(TAG_CONNECTION, "Params :\n" + str);
    }

    /**
     * The TAG parameter here hides the class field TAG; it only prefixes the message, which is
     * logged under the connection tag.
     */
    public static void logErrorWeb(final String TAG, final String message) {
        Log.e(TAG_CONNECTION, TAG + ">>> " + message);
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. At density 2.0, 48 dp gives 96.5,
     * which becomes 96 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding. At density 3.0, 100 px gives 33.83, which becomes
     * 33 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Needs an Activity for its window manager; returns the display width in pixels.
     */
    public static int width(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int height(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Converts Persian digits to ASCII digits one character at a time and leaves every other
     * character unchanged, so "۱۲a" becomes "12a". An empty string comes back empty.
     */
    public static String formatNumbers(String number) {

        // The lookahead (?!^) splits between every pair of characters but not before the first,
        // giving one string per character.
        String pfArray[] = number.split("(?!^)");
        for (int i = 0; i < number.split("(?!^)").length; i++) {
            Log.i("num", "number.split in loop : " + number.split("(?!^)").length);
            switch (pfArray[i]) {
                case "۱":
                    pfArray[i] = "1";
                    break;
                case "۲":
                    pfArray[i] = "2";
                    break;
                case "۳":
                    pfArray[i] = "3";
                    break;
                case "۴":
                    pfArray[i] = "4";
                    break;
                case "۵":
                    pfArray[i] = "5";
                    break;
                case "۶":
                    pfArray[i] = "6";
                    break;
                case "۷":
                    pfArray[i] = "7";
                    break;
                case "۸":
                    pfArray[i] = "8";
                    break;
                case "۹":
                    pfArray[i] = "9";
                    break;
                case "۰":
                    pfArray[i] = "0";
                    break;
            }
        }
        String str = "";
        for (int i = 0; i < pfArray.length; i++) {
            str += pfArray[i];
        }
        return str;
    }

    /**
     * With the US locale, the pattern groups by threes using commas: 1234567 becomes "1,234,567"
     * and 999 stays "999".
     */
    public static String addCommaToPrice(long price) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###,###,###");
        return formatter.format(price);
    }

    /**
     * An empty string returns 0. Commas are removed and Persian digits are converted, so "۱,۲۵۰"
     * gives 1250. Any other non-digit text makes parseLong throw a NumberFormatException.
     */
    public static long removeCommaFromPrice(String price) {
        long finalPrice;
        if (price.matches("")) return 0;
        if (price.contains(",")) {
            price = price.replaceAll(",", "");
            finalPrice = Long.parseLong(formatNumbers(price));
        } else
            finalPrice = Long.parseLong(formatNumbers(price));
        Helper.logDebug("Helper", "finalPrice:" + finalPrice);
        return finalPrice;
    }

    public static String addCommaToPriceInt(int price) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###,###,###");
        return formatter.format(price);
    }

    /**
     * Same as removeCommaFromPrice but parsed as int, so values beyond the int range also throw a
     * NumberFormatException.
     */
    public static int removeCommaFromPriceInt(String price) {
        int finalPrice;
        if (price.matches("")) return 0;
        if (price.contains(",")) {
            price = price.replaceAll(",", "");
            finalPrice = Integer.parseInt(formatNumbers(price));
        } else
            finalPrice = Integer.parseInt(formatNumbers(price));
        Helper.logDebug("Helper", "finalPriceInt:" + finalPrice);
        return finalPrice;
    }

    /**
     * Attaches suggestions to source, starting after one typed character. On selection, the
     * listener gets the text now in the field and the item's position in the filtered list.
     */
    public static void prediction(final Context context, final AutoCompleteTextView source, List<String> list,
                                  final DictionaryClickListener dictionaryClickListener) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.row_dictionary_item, R.id.tv_title_search, list);
        source.setThreshold(1);
        source.setAdapter(dataAdapter);
        source.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dictionaryClickListener.onPredictionClick(source.getText().toString(), position);
            }
        });
    }

    /**
     * Returns the installed version code as text, or "0" when the package lookup fails.
     */
    public static String versionCode(Context context) {
        PackageInfo pInfo = null;
        int version = 0;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(version);
    }

    /**
     * Hides the soft keyboard for the focused view and returns whether the input method still
     * reports that it accepts text.
     */
    public static boolean hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();
        /*
         * If not null, then find the view that is in focus
         *  If it is null, we call this function from a non focusable element.
         *  To avoid exceptions, we pass a dummy view created programmatically as the argument.
         */
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        return inputManager.isAcceptingText();
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect from API 26 on and the older millisecond call
     * before that.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Toast with the custom layout, placed bottom-centre and 250 px up from the bottom edge;
     * ToastLong differs only in duration.
     */
    public static void ToastShort(Context context, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.toast_custom, null);

        TextView toastText = layout.findViewById(R.id.toast_tv);
        toastText.setText(message);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void ToastLong(Context context, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.toast_custom, null);

        TextView toastText = layout.findViewById(R.id.toast_tv);
        toastText.setText(message);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 250);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void underConstruct(Context context) {
        Helper.ToastShort(context, "این قسمت در دست ساخت می باشد");
    }

    /**
     * Shows items under anchorView in a popup as wide as the anchor. With an empty list it writes
     * the fixed text into the anchor when the anchor is a TextView, or else shows it as a toast.
     */
    public static void showDropDown(Context context, View anchorView, List<ObjValue> items, AdapterRVDropdown.DropdownClickListener listener) {
        if (items.size() > 0) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.dropdown_layout, null);

            RecyclerView rvDropdown = popupView.findViewById(R.id.rv_dropdown);
            rvDropdown.setLayoutManager(new LinearLayoutManager(context));

            // Measures the content before the popup is created; the width is then overridden with
            // the anchor's width.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // A focusable, outside-touchable popup closes on an outside tap or on the back key.
            mDropdown = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mDropdown.setWidth(anchorView.getWidth());
            mDropdown.setOutsideTouchable(true);
            mDropdown.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDropdown.setFocusable(true);
            mDropdown.showAsDropDown(anchorView);

            rvDropdown.setAdapter(new AdapterRVDropdown(context, items, listener));
        } else {
            if (anchorView instanceof TextView) ((TextView) anchorView).setText("ندارد");
            else ToastShort(context, "ندارد");
        }
    }

    /**
     * Each call loads a new Typeface from the asset path named in resources; fontRegular and
     * fontBold work the same way.
     */
    public static Typeface fontTitle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_title));
    }

    public static Typeface fontRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
    }

    public static Typeface fontBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_bold));
    }

    //change font in toolbar
    public static void changeToolbarFont(Toolbar toolbar, Activity context) {
        // Finds the first direct child TextView whose text equals the toolbar title and gives it
        // the fixed asset font. It stops at that match and does nothing if no child matches.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle())) {
                    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans_mobile_full.ttf");
                    tv.setTypeface(face);
                    return;
                }
            }
        }
    }

    //show error with new fonts
    public static SpannableStringBuilder fontError(Context context, String error) {
        // Covers the whole error text with the regular font and 80% size, so it can be passed to
        // setError-style APIs.
        SpannableStringBuilder SS = new SpannableStringBuilder(error);
        SS.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular))), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SS.setSpan(new RelativeSizeSpan(0.8f), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return SS;
    }

    /**
     * Walks the view tree depth first and sets the fixed asset font on every TextView leaf, which
     * includes buttons and edit texts. Any exception stops the walk silently.
     */
    public static void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans_mobile_full.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects the TabLayout's first child to be a ViewGroup of tab ViewGroups; any other structure
     * throws a ClassCastException. Every TextView inside a tab gets the fixed font.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans_mobile_full.ttf"));
                }
            }
        }
    }

    /**
     * Walks the tree and, for each TextView whose text contains setFor, sets the text to setFor, a
     * space, MainActivity.newOrdersCount[position] and "+". A label "X" with a count of 3 becomes
     * "X 3+"; running it again rebuilds the same text. Exceptions are swallowed.
     */
    public static void badgeSetter(Context context, final View v, String setFor, int position) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    badgeSetter(context, vg.getChildAt(i), setFor, position);
                }
            } else if (v instanceof TextView) {
                if (((TextView) v).getText().toString().contains(setFor) && MainActivity.newOrdersCount != null) {
                    if (MainActivity.newOrdersCount[position] > 0)
                        ((TextView) v).setText(setFor + " " + MainActivity.newOrdersCount[position] + "+");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks the tree and resets any TextView whose text contains a TABS_NAME entry back to that
     * plain entry, which removes what badgeSetter added.
     */
    public static void badgeRemover(final View v, int position) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    badgeRemover(vg.getChildAt(i), position);
                }
            } else if (v instanceof TextView) {
                for (int i = 0; i < TABS_NAME.length; i++) {

                    if (((TextView) v).getText().toString().contains(TABS_NAME[i])) {
                        ((TextView) v).setText(TABS_NAME[i]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Children are passed to overrideFonts, so the result is the same font that overrideFonts
     * applies.
     */
    public static void overrideFontsRegular(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans_mobile_full.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rounds to a whole number with %.0f, so 1234.5 becomes "1235". It then passes the result
     * through the thousand formatter and FormatP.persian and appends the currency word.
     */
    public static String formatNumberPrice(double number) {
        return FormatP.persian(NumberTextWatcherForThousand.getDecimalFormattedString(String.format(Locale.US, "%.0f", number)))
                + " تومان";
    }

    public static String formatNumberWeight(double number) {
        return formatNumberSmall(number) + " گرم";
    }

    /**
     * Whole values go through Math.round so 5.0 prints as "5", while 2.5 keeps its decimal part.
     */
    public static String formatNumberSmall(double number) {
        String formattedDouble;
        if (number % 1 == 0)
            formattedDouble = FormatP.persian(NumberTextWatcherForThousand.getDecimalFormattedString(String.valueOf(Math.round(number))));
        else
            formattedDouble = FormatP.persian(NumberTextWatcherForThousand.getDecimalFormattedString(String.valueOf(number)));
        return formattedDouble;
    }

    public static String formatNumberLarge(double number) {
        return FormatP.persian(NumberTextWatcherForThousand.getDecimalFormattedString(String.format(Locale.US, "%.0f", number)));
    }

    /**
     * Callback used by popUpSelectPlak to hand over the chosen plate.
     */
    public interface SelectorClick {
        void onPlakSelect(ObjectPlak plak);
    }

    public interface NewMessageDialogClickListener {
        void onMessageSubmit(String to, String message);
    }

    /**
     * Resizes only the first occurrence of resize inside series by amount. If resize does not
     * occur, indexOf returns -1 and setSpan throws.
     */
    public static SpannableStringBuilder fontSize(String series, String resize, float amount) {
        SpannableStringBuilder SS = new SpannableStringBuilder(series);
        SS.setSpan(new RelativeSizeSpan(amount), series.indexOf(resize), series.indexOf(resize) + resize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SS;
    }

    /**
     * Builds the Persian-calendar date as year/month/day, adding one to getPersianMonth and using
     * no zero padding, followed by " - " and the 24-hour HH:mm time.
     */
    public static String getCurrentTime() {
        PersianCalendar persianCalendar = new PersianCalendar(Calendar.getInstance().getTimeInMillis());

        String y = String.valueOf(persianCalendar.getPersianYear());
        String m = String.valueOf(persianCalendar.getPersianMonth() + 1);
        String d = String.valueOf(persianCalendar.getPersianDay());

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date currentLocalTime = Calendar.getInstance().getTime();
        return y + '/' + m + '/' + d + " - " + dateFormat.format(currentLocalTime);
    }

    /**
     * Floor of log2(mapPx / worldPx / fraction), so a 1000 px map with 256 px tiles gives 3.9 before
     * the fraction is applied.
     */
    private static int zoom(int mapPx, int worldPx, double fraction) {
        return (int) Math.floor(Math.log((double) mapPx / worldPx / fraction) / Math.log(2));
    }

    /**
     * Picks the largest zoom at which the bounds fit both the map height and the map width on 256
     * px tiles, capped at ZOOM_MAX.
     */
    public static int getBoundsZoomLevel(LatLngBounds bounds, int mapHeightPx, int mapWidthPx) {
        LatLng ne = bounds.getNorthEast();
        LatLng sw = bounds.getSouthWest();

        double latFraction = (latRad(ne.getLatitude()) - latRad(sw.getLatitude())) / Math.PI;
        double lngDiff = ne.getLongitude() - sw.getLongitude();
        // A negative longitude span means the bounds cross the 180° meridian, so 360 is added: ne
        // 10 and sw 170 give 200 degrees, a fraction of 200/360.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        int latZoom = zoom(mapHeightPx, 256, latFraction);
        int lngZoom = zoom(mapWidthPx, 256, lngFraction);

        return Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
    }

    /**
     * Mercator projection of a latitude, clamped to ±π and then halved, so the span between two
     * latitudes can be divided by π.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6378.137 km, returned in meters. One
     * degree of latitude gives about 111,319 m.
     */
    public static double measureLinearDistance(double lat1, double long1, double lat2, double long2) {
        final double R = 6378.137; // Radius of the earth in km

        Double latDistance = Math.toRadians(lat2 - lat1);
        Double lonDistance = Math.toRadians(long2 - long1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        return distance;
    }

    public static double measureMaxDistanceForZoomLevel(double startLat, double startLng, double endLat, double endLng) {
        // Turns each degree difference into meters with the same factor of about 111,319 m per
        // degree, ignoring how longitude shrinks with latitude.
        double dLat = Math.abs(endLat - startLat) * 6378.137 * Math.PI / 180d * 1000d;
        double dLon = Math.abs(endLng - startLng) * 6378.137 * Math.PI / 180 * 1000;
        logDebug("Helper/measureMaxDistanceForZoomLevel", "dLat: " + dLat + "m ||| dLon: " + dLon + "m");
        // The nested choice returns the larger of dLat and dLon.
        return dLon < dLat ? dLat : dLon > dLat ? dLon : dLat;
    }

    /**
     * Adds a 20% margin to the larger span and divides by the screen width to get meters per
     * pixel. For 1000 m on a 1080 px screen, 1200 / 1080 ≈ 1.11, and the first entry below that is
     * 0.915 at index 16.
     */
    public static int zoomLevel(Context context, LatLng start, LatLng end) {
        double maxDistance = measureMaxDistanceForZoomLevel(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude()) * 1.2;
        double meterPixel = maxDistance / width(context);
        logDebug("Helper/zoomLevel", "meterPixel: " + meterPixel + "m ||| distance: " + maxDistance + "m");
        for (int i = 0; i < zoomDensity.length; i++)
            if (meterPixel > zoomDensity[i])
                return i;
        // Reached when no entry is smaller, for example when start and end are the same point and
        // meters per pixel is 0: the closest zoom.
        return zoomDensity.length - 1;
    }

    /**
     * The package counts as installed when getPackageInfo finds it; a NameNotFoundException means
     * it is absent.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Picasso loads asynchronously, so pb is hidden as soon as the load starts rather than when
     * the image arrives. The URL is logged at error level.
     */
    public static void getStaticMapFromUrl(Context context, String url, ImageView image, View pb) {
        logError(context, url);
        Picasso.get().load(url).into(image);
        pb.setVisibility(View.GONE);
    }

    /**
     * Reports background for any importance other than IMPORTANCE_FOREGROUND, which includes
     * visible but unfocused states.
     */
    public static boolean isInBackground() {

        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            return true;

        return false;
    }

    /**
     * Matches running process names exactly against packageName; a null process list counts as not
     * running.
     */
    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the Instagram app first and falls back to opening the profile page in the browser when
     * no activity handles the app intent.
     */
    public static void openInstagram(Context context, String username) {
        final Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        final Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + username)));
        }
    }

    /**
     * Only builds the intent, using the tg scheme when the messenger is installed and the web link
     * otherwise; the caller must start it.
     */
    public static Intent telegramApp(Context context, String username) {

        if (isAppAvailable(context, "org.telegram.messenger")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + username));
        } else {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telegram.me/" + username));
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    public static Intent call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        return intent;
    }

    /**
     * Opens the wa.me link only when the WhatsApp package is installed; otherwise it shows a
     * toast.
     */
    public static void openWhatsApp(Context context, String number) {

        if (isAppAvailable(context, "com.whatsapp")) {
            String url = "https://wa.me/" + number;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } else {
            Helper.ToastShort(context, "Install WhatsApp First!");
        }
    }

    /**
     * Builds a plain-text send intent with address and sms_body extras, pinned to the default SMS
     * app when one is set; the caller starts it.
     */
    public static Intent sendSMS(Context context, String number, String message) {
        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(context);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra("address", number);
        sendIntent.putExtra("sms_body", message);

        if (defaultApplication != null)
            sendIntent.setPackage(defaultApplication);
        return sendIntent;
    }

    public static void openLink(Context context, String link) {
        String first4Char;
        first4Char = link.substring(0, 4);
        if (first4Char.contains("http"))
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        else
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + link)));
    }

    /**
     * Opens a chooser of email apps with only the recipient filled in.
     */
    public static void sendEmail(Context context, String email) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, "برنامه مورد نظر را انتخاب کنید"));
    }

    /**
     * Local wall-clock time as HH:mm:ss; getDate gives the Gregorian date as yyyy-MM-dd.
     */
    public static String getTime() {
        Date currentLocalTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return dateFormat.format(currentLocalTime);
    }

    public static String getDate() {
        Date currentLocalTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(currentLocalTime);
    }

    /**
     * The share text embeds userName and the mobile number of the user stored in DataBase,
     * followed by the download link from resources.
     */
    public static void shareCode(Context context, String userName, String code) {
        ObjectUser myUser = DataBase.loadUser(context);
        String shareText = String.format(Locale.US, "%s شما به عنوان سفیر حرفه ای ، جهت همکاری با اپلیکیشن نمونه دعوت شده اید.\n کد معرف %s\n%s", userName, myUser.getMobile(), context.getString(R.string.url_downlaod_app));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Debug popup that lists the stored location records. The cancel button clears the stored
     * locations but neither closes the popup nor refreshes the text already shown.
     */
    public static void popUpLogs(Context context) {
        DataBase db = new DataBase();
        if (dialog != null) dialog.dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_logs);
        dialog.setCancelable(true);
        TextView logs = dialog.findViewById(R.id.dialog_message_tv);
        TextView records = dialog.findViewById(R.id.dialog_message_records_tv);
        records.setText(DataBase.getlocations());
        logs.setText("No Record Saved!");

        Button btnOk = dialog.findViewById(R.id.dialog_approve_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnClose = dialog.findViewById(R.id.dialog_cancel_btn);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.clearLocationData();
            }
        });

        ImageButton ibClose = dialog.findViewById(R.id.dialog_exit);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Removes the notification with this id and, from API 26 on, deletes channelId as well, which
     * also affects any other notifications in that channel.
     */
    public static void cancelNotification(Context context, int ordId, String channelId) {
        logError(context, "cancel notification with id : " + ordId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(ordId);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    /**
     * Registers a new AlarmReceiver for UPDATE_ACTION and schedules an inexact repeating broadcast
     * starting now. It returns the receiver so the caller can unregister it later; each call
     * registers another one.
     */
    public static AlarmReceiver startAlarm(Context context, int mins, String act) {
        String action = UPDATE_ACTION;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter(action);

        AlarmReceiver receiver = new AlarmReceiver();
        context.registerReceiver(receiver, filter);

        Intent intent = new Intent(action);
        PendingIntent pendingIntent;
        // From API 31 on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is added;
        // cancelAlarm must use the same flags to get the matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long startTime = System.currentTimeMillis();
        // The arithmetic is int, so 5 minutes gives 300000 ms.
        long intervalTime = mins * 60 * 1000;

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalTime, pendingIntent);
        Helper.logError("Helper/startAlarm", "A repeat alarm has been created. Start from " + act);
        return receiver;
    }

    /**
     * Rebuilds the same PendingIntent as startAlarm and cancels the alarm through the cached
     * alarmManager. It does not unregister the receiver that startAlarm returned.
     */
    public static void cancelAlarm(Context context) {
        String action = UPDATE_ACTION;
        Intent intent = new Intent(action);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (pendingIntent != null && alarmManager != null)
            alarmManager.cancel(pendingIntent);

        Helper.logError("Helper/cancelAlarm", "A repeat alarm has been cancelld");
    }

    /**
     * Opens a maps web URL with both endpoints, formatted with the US locale so the decimals use
     * dots.
     */
    public static void directionTo(Context context, LatLng start, LatLng des) {
        String url = String.format(Locale.US,
                "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                start.getLatitude(),
                start.getLongitude(),
                des.getLatitude(),
                des.getLongitude());

        context.startActivity(new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse(url)));
        logWarning("Helper/directionTo", url);
    }

    /**
     * Gives only a destination, so the maps app starts from the device's current location.
     */
    public static void directionFromHere(Context context, LatLng des) {
        String url = String.format(Locale.US,
                "http://maps.google.com/maps?daddr=%f,%f",
                des.getLatitude(),
                des.getLongitude());

        context.startActivity(new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse(url)));
        logWarning("Helper/directionFromHere", url);
    }

    /**
     * Returns whether the GPS provider is on, treating any exception as off. If it is off and
     * showDialog is true, it asks the user; approving dismisses the shared dialog and opens the
     * location settings screen.
     */
    public static boolean locationEnabled(Context context, boolean showDialog) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gps_enabled && showDialog) {
            Helper.popUpAsk(context, "مکان یاب", "مکان یاب (GPS) همراه شما غیرفعال است. برای نمایش موقعیت فعلی باید مکان یاب فعال باشد!",
                    "تنظیمات GPS", "انصراف", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
        }

        return gps_enabled;
    }

}
