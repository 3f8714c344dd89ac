/*
 * Shows the signed-in driver's profile and lets the driver change their trip type and two yes/no
 * plan flags. onAttach loads the stored user and creates the web client. onCreateView binds the
 * views in initialize and then calls fetchInfo, which posts the mobile and password and fills the
 * name, mobile, car model, avatar, rating and plate views from the reply. The fields
 * driver_trip_type, has_traffic_plan and has_air_pollution_plan hold the current choices: card
 * clicks change them and repaint the cards, and the two buttons send the held values. Every
 * endpoint path starts with "drivers/" when the stored activity choice matches "mass", and with
 * "taxi_drivers/" otherwise.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRVLearning;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.dataBase.DataProvider;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectUser;
import ir.quarivik.rahinodriver.utility.FormatP;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment6Profile extends Fragment implements View.OnClickListener {
    private Context mContext;
    private NestedScrollView nsv;
    private TextView fullnameTV, mobileTV, carModelTV, rateTV, plakLetterTextView;
    private LinearLayout plakCenterBG, plakRightBG;
    /**
     * Seven digit views in plate order; the eight-character plate string fills them from positions
     * 0, 1 and 3 to 7, skipping the letter at position 2.
     */
    private TextView plakDigitsTextViews[] = new TextView[7];
    private RecyclerView rvLearning;
    private RecyclerView rvTripHistory;
    private CircleImageView avatarView;
    private WebService webService;
    private ObjectUser user;
    private CardView cvInTown, cvSuruban, cvBoth;
    private TextView tvInTown, tvSuruban, tvBoth;
    /**
     * Holds "in_town", "suburban" or "both". It is set from the server in fetchInfo or by a card
     * click, and sent unchanged by callChangeTripTypeAPI. Any other value makes
     * set_driver_trip_type_color change no background.
     */
    private String driver_trip_type = "both";

    private CardView cvHasTrafficPlanYes, cvHasTrafficPlanNo;
    private CardView cvHasAirPollutionPlanYes, cvHasAirPollutionPlanNo;
    private TextView tvHasTrafficPlanYes, tvHasTrafficPlanNo;
    private TextView tvHasAirPollutionPlanYes, tvHasAirPollutionPlanNo;
    /**
     * Both plan flags are kept as "yes" or "no" strings and become "1" or "0" only when
     * callChangePlansAPI sends them.
     */
    private String has_traffic_plan = "no";
    private String has_air_pollution_plan = "no";

    /**
     * The point must not be null, because onCreateView calls isEmpty on it; any non-empty value
     * asks for the scroll to the trip history.
     */
    public static Fragment newInstance(String point) {
        Fragment newFragment = new Fragment6Profile();
        Bundle args = new Bundle();
        args.putString("position", point);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so mContext, webService and user are ready when
        // fetchInfo builds its request.
        super.onAttach(context);
        mContext = context;
        webService = new WebService(context);
        user = DataBase.loadUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment6_profile, container, false);
        initialize(view);
        // Only emptiness is tested; the content of the position string is not used for anything
        // else.
        if (!getArguments().getString("position").isEmpty()) {
            scrollToView();
        }
        // This must come after initialize, because the response callback writes straight into the
        // views bound there.
        fetchInfo();
        return view;
    }

    private void fetchInfo() {
        String url = mContext.getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/users/profile" : "taxi_drivers/users/profile");
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", user.getMobile());
        data.put("password", user.getPassword());
        // The progress dialog stays up until the callback dismisses it, which it does before
        // checking isSuccess, so a failed request also closes it.
        Helper.popUpProgress(mContext);
        webService.Request(url, data, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean isSuccess, Object response) {
                Helper.progress.dismiss();
                if (isSuccess) {
                    JSONObject object;
                    try {
                        object = new JSONObject(response.toString());
                        // The driver's fields come from the nested "info" object, while the rating
                        // is read later from the top level of the reply.
                        JSONObject data = object.optJSONObject("info");
                        fullnameTV.setText(data.optString("fname", "") + " " + data.optString("lname", ""));
                        mobileTV.setText(data.optString("mobile", ""));
                        carModelTV.setText(data.optString("car_model", ""));
                        // optString with no default gives "" for a missing key, and "" matches
                        // none of the three trip types, so the cards keep their layout
                        // backgrounds.
                        driver_trip_type = data.optString("trip_type");
                        set_driver_trip_type_color();
                        has_traffic_plan = data.optString("has_traffic_plan");
                        has_air_pollution_plan = data.optString("has_air_pollution_plan");
                        set_driver_traffic_plan_color();
                        set_driver_air_pollution_plan_color();
                        // The avatar URL is the image base string plus the "image" value; the
                        // profile icon shows while loading and replaces the image if loading
                        // fails.
                        Picasso.get().load(mContext.getString(R.string.url_driver_images) + data.optString("image")).error(R.drawable.ic_6_profile)
                                .placeholder(R.drawable.ic_6_profile).into(avatarView);
                        String plak = data.optString("car_number_plate", "");
                        // The plate must be at least eight characters: two digits, a letter at
                        // index 2, then five digits. A shorter string makes charAt throw, and a
                        // non-digit at a digit position makes parseInt throw; neither exception is
                        // a JSONException.
                        if (!plak.isEmpty()) {
                            // character 2 of the plate is the letter, the others are digits
                            for (int i = 0; i < 8; i++) {
                                Helper.logDebug("plak " + i + " : ", String.valueOf(plak.charAt(i)));
                                // Each digit character is parsed and used as an index 0 to 9 into
                                // DataProvider.DIGITS. For a plate whose characters are 1, 2,
                                // letter, 3, 4, 5, 6, 7: i=0 and i=1 fill views 0 and 1, i=2 is
                                // skipped, and i=3 through i=7 fill views 2 through 6 through the
                                // i - 1 shift.
                                if (i < 2) {
                                    plakDigitsTextViews[i].setText(DataProvider.DIGITS[Integer.parseInt(String.valueOf(plak.charAt(i)))]);
                                } else if (i > 2) {
                                    plakDigitsTextViews[i - 1].setText(DataProvider.DIGITS[Integer.parseInt(String.valueOf(plak.charAt(i)))]);
                                }
                            }
                            plakLetterTextView.setText(String.valueOf(plak.charAt(2)));
                            // setColorPlak gets true only when the letter is exactly one of the
                            // two characters compared here; a single-character regex in matches
                            // only matches that same character.
                            Helper.setColorPlak(plakCenterBG, plakRightBG, String.valueOf(plak.charAt(2)).matches("ع") || String.valueOf(plak.charAt(2)).matches("ت"));
                        }
                        // The top-level "point" value is shown with a fixed suffix; a missing key
                        // shows just the suffix.
                        rateTV.setText(object.optString("point") + " امتیاز");
                    } catch (JSONException e) {
                        // A reply that does not parse is only logged, so views set before the
                        // failing step keep their new values and later ones keep their old ones.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds every view the other methods use and registers this fragment as the click listener for
     * the three trip cards, the four plan cards and the two save buttons, so onClick tells them
     * apart by id. The learning list scrolls horizontally.
     */
    private void initialize(View view) {
        fullnameTV = view.findViewById(R.id.fr_6_fullname_tv);
        mobileTV = view.findViewById(R.id.fr_6_mobile_tv);
        carModelTV = view.findViewById(R.id.fr_6_car_model_tv);
        rateTV = view.findViewById(R.id.fr_6_rate_tv);
        plakCenterBG = view.findViewById(R.id.fr_6_plak_layout_bg_center);
        plakRightBG = view.findViewById(R.id.fr_6_plak_layout_bg_right);
        avatarView = view.findViewById(R.id.avatar);

        plakDigitsTextViews[0] = view.findViewById(R.id.fr_6_digit_1_tv);
        plakDigitsTextViews[1] = view.findViewById(R.id.fr_6_digit_2_tv);
        plakDigitsTextViews[2] = view.findViewById(R.id.fr_6_digit_3_tv);
        plakDigitsTextViews[3] = view.findViewById(R.id.fr_6_digit_4_tv);
        plakDigitsTextViews[4] = view.findViewById(R.id.fr_6_digit_5_tv);
        plakDigitsTextViews[5] = view.findViewById(R.id.fr_6_digit_6_tv);
        plakDigitsTextViews[6] = view.findViewById(R.id.fr_6_digit_7_tv);

        plakLetterTextView = view.findViewById(R.id.fr_6_letter_tv);
        nsv = view.findViewById(R.id.fr_6_scrollview);
        rvLearning = view.findViewById(R.id.fr_6_learning_rv);
        rvLearning.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rvLearning.setAdapter(new AdapterRVLearning());
        cvInTown = view.findViewById(R.id.cv_in_town);
        cvSuruban = view.findViewById(R.id.cv_suburban);
        cvBoth = view.findViewById(R.id.cv_both);
        tvInTown = view.findViewById(R.id.tv_in_town);
        tvSuruban = view.findViewById(R.id.tv_suburban);
        tvBoth = view.findViewById(R.id.tv_both);
        cvInTown.setOnClickListener(this);
        cvSuruban.setOnClickListener(this);
        cvBoth.setOnClickListener(this);

        Button btn_change_trip_type = view.findViewById(R.id.btn_change_trip_type);
        btn_change_trip_type.setOnClickListener(this);

        cvHasTrafficPlanYes = view.findViewById(R.id.cv_traffic_plan_yes);
        cvHasTrafficPlanNo = view.findViewById(R.id.cv_traffic_plan_no);
        cvHasAirPollutionPlanYes = view.findViewById(R.id.cv_air_pollution_plan_yes);
        cvHasAirPollutionPlanNo = view.findViewById(R.id.cv_air_pollution_plan_no);

        tvHasTrafficPlanYes = view.findViewById(R.id.tv_traffic_plan_yes);
        tvHasTrafficPlanNo = view.findViewById(R.id.tv_traffic_plan_no);
        tvHasAirPollutionPlanYes = view.findViewById(R.id.tv_air_pollution_plan_yes);
        tvHasAirPollutionPlanNo = view.findViewById(R.id.tv_air_pollution_plan_no);

        cvHasTrafficPlanYes.setOnClickListener(this);
        cvHasTrafficPlanNo.setOnClickListener(this);
        cvHasAirPollutionPlanYes.setOnClickListener(this);
        cvHasAirPollutionPlanNo.setOnClickListener(this);

        Button btn_change_plans = view.findViewById(R.id.btn_change_plans);
        btn_change_plans.setOnClickListener(this);
    }

    private void scrollToView() {
        // Screen positions are only valid after layout, so the scroll is postponed to the first
        // pre-draw after the view is created.
        runJustBeforeBeingDrawn(rvTripHistory, new Runnable() {
            @Override
            public void run() {
                nsv.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                int[] location = new int[2];
                rvTripHistory.getLocationOnScreen(location);
                // The target is the list's screen Y minus the scroll view's Y in its parent. For
                // example, a list at screen Y 1400 and a scroll view at Y 200 gives a scroll of
                // 1200.
                int scrollY = (int) (location[1] - nsv.getY());
                nsv.setScrollY(scrollY);
                // After setScrollY moves the content directly, these calls report the same
                // distance to any nested-scrolling parent, inside a start and stop pair.
                nsv.dispatchNestedPreScroll(0, scrollY, null, null);
                nsv.dispatchNestedScroll(0, 0, 0, scrollY, null);
                nsv.stopNestedScroll();
            }
        });
    }

    /**
     * Runs the runnable once, on the next pre-draw of the view. The listener removes itself before
     * running, so later frames do not repeat the work, and returning true lets the frame draw as
     * normal.
     */
    public static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Reads the plate back from the views. Each digit text is turned into ASCII digits by
     * FormatP.english and parsed; if any value is outside 1 to 9, zero included, the result is
     * null. It is also null when the letter is not in DataProvider.LETTERS. For example, a plate
     * showing a 0 in any slot returns null.
     */
    private ObjectPlak currentPlak() {
        String digit;
        int[] digits = new int[7];
        for (int i = 0; i < plakDigitsTextViews.length; i++) {
            digit = FormatP.english(plakDigitsTextViews[i].getText().toString());
            int digitValue = Integer.parseInt(digit);
            if (digitValue <= 0 || digitValue >= 10) {
                return null;
            }
            digits[i] = digitValue;
        }
        String selectedLetter = plakLetterTextView.getText().toString();
        if (Arrays.asList(DataProvider.LETTERS).contains(selectedLetter)) {
            return new ObjectPlak(digits, selectedLetter);
        }
        return null;
    }

    private void set_driver_trip_type_color() {
        // Exactly one of the three backgrounds is marked selected for a known value, so the card
        // choice reads as a single choice.
        if (driver_trip_type.matches("in_town")) {
            tvInTown.setBackgroundResource(R.drawable.selected_reception_bg);
            tvSuruban.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (driver_trip_type.matches("suburban")) {
            tvInTown.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvSuruban.setBackgroundResource(R.drawable.selected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (driver_trip_type.matches("both")) {
            tvInTown.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvSuruban.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    private void set_driver_traffic_plan_color() {
        // A value other than "yes" or "no" leaves both backgrounds unchanged.
        if (has_traffic_plan.matches("yes")) {
            tvHasTrafficPlanYes.setBackgroundResource(R.drawable.selected_reception_bg);
            tvHasTrafficPlanNo.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (has_traffic_plan.matches("no")) {
            tvHasTrafficPlanYes.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvHasTrafficPlanNo.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    private void set_driver_air_pollution_plan_color() {
        // Same rule as the traffic plan: only "yes" or "no" repaint the two backgrounds.
        if (has_air_pollution_plan.matches("yes")) {
            tvHasAirPollutionPlanYes.setBackgroundResource(R.drawable.selected_reception_bg);
            tvHasAirPollutionPlanNo.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (has_air_pollution_plan.matches("no")) {
            tvHasAirPollutionPlanYes.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvHasAirPollutionPlanNo.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    /**
     * Sends whatever driver_trip_type holds at the time of the tap. A failed request only
     * dismisses the progress dialog, so the cards keep showing the unsaved choice.
     */
    private void callChangeTripTypeAPI() {
        String url = mContext.getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/users/change_trip_type" : "taxi_drivers/users/change_trip_type");
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", user.getMobile());
        data.put("password", user.getPassword());
        data.put("trip_type", driver_trip_type);
        Helper.popUpProgress(mContext);
        webService.Request(url, data, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean isSuccess, Object response) {
                Helper.progress.dismiss();
                if (isSuccess) {
                    Helper.ToastLong(mContext, "\u0646\u0648\u0639 \u0633\u0631\u0648\u06cc\u0633 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u062a \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f.");
                }
            }
        });
    }

    private void callChangePlansAPI() {
        String url = mContext.getString(R.string.url_main) +
                (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/users/change_plans" : "taxi_drivers/users/change_plans");
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", user.getMobile());
        data.put("password", user.getPassword());
        // Only the exact "yes" becomes "1"; "no", an empty string or any other value is sent as
        // "0".
        data.put("has_traffic_plan", has_traffic_plan.matches("yes") ? "1" : "0");
        data.put("has_air_pollution_plan", has_air_pollution_plan.matches("yes") ? "1" : "0");
        Helper.popUpProgress(mContext);
        webService.Request(url, data, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean isSuccess, Object response) {
                Helper.progress.dismiss();
                if (isSuccess) {
                    Helper.ToastLong(mContext, "\u0646\u0648\u0639 \u0637\u0631\u062d \u0647\u0627\u06cc \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u062a \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f.");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Card clicks only change the local field and repaint; nothing reaches the server until
        // the matching save button calls its API method.
        int id = v.getId();
        if (id == R.id.cv_in_town) {
            driver_trip_type = "in_town";
            set_driver_trip_type_color();
        } else if (id == R.id.cv_suburban) {
            driver_trip_type = "suburban";
            set_driver_trip_type_color();
        } else if (id == R.id.cv_both) {
            driver_trip_type = "both";
            set_driver_trip_type_color();
        } else if (id == R.id.btn_change_trip_type) {
            callChangeTripTypeAPI();
        } else if (id == R.id.cv_traffic_plan_yes) {
            has_traffic_plan = "yes";
            set_driver_traffic_plan_color();
        } else if (id == R.id.cv_traffic_plan_no) {
            has_traffic_plan = "no";
            set_driver_traffic_plan_color();
        } else if (id == R.id.cv_air_pollution_plan_yes) {
            has_air_pollution_plan = "yes";
            set_driver_air_pollution_plan_color();
        } else if (id == R.id.cv_air_pollution_plan_no) {
            has_air_pollution_plan = "no";
            set_driver_air_pollution_plan_color();
        } else if (id == R.id.btn_change_plans) {
            callChangePlansAPI();
        }
    }
}
