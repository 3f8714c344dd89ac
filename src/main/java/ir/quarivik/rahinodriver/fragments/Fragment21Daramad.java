/*
 * Shows a driver's trip counts and income for today, this week or this month, chosen with a
 * three-position toggle. The JSON response passed in as an argument is parsed once in
 * onCreateView. The first entry of each period array under "income" becomes an ObjectIncome, and a
 * period without data stays null. Today is shown first, and each toggle change sends the chosen
 * period's done count, cancel count and income to updateTextView, which animates all three text
 * views up from zero.
 */
package ir.quarivik.rahinodriver.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectIncome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment21Daramad extends Fragment {

    private Context mContext;
    /**
     * Parsed per-period figures; each stays null when its array is missing or empty, and the
     * toggle then shows zeros for that period.
     */
    private ObjectIncome incomeToday, incomeThisWeek, incomeThisMonth;
    private ToggleSwitch toggleSwitch;

    private TextView tripDoneTV;
    private TextView tripCancelTV;
    private TextView tripIncomeTV;

    /**
     * The response string travels in the arguments bundle, so the fragment can read it again when
     * it is recreated.
     */
    public static Fragment newInstance(String response) {
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        Fragment21Daramad fragment21Daramad = new Fragment21Daramad();
        fragment21Daramad.setArguments(bundle);
        return fragment21Daramad;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2_1_daramad, container, false);

        tripDoneTV = view.findViewById(R.id.fr_2_1_trip_done_tv);
        tripCancelTV = view.findViewById(R.id.fr_2_1_trip_cancel_tv);
        tripIncomeTV = view.findViewById(R.id.fr_2_1_trip_income_tv);

        toggleSwitch = view.findViewById(R.id.fr_2_1_toggle_switch);
        Helper.overrideFontsRegular(mContext, toggleSwitch);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String response = bundle.getString("response");
            try {
                // Invalid JSON throws here and is only printed, which leaves the text views unset
                // and the toggle without a listener.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject objectIncome = jsonObject.optJSONObject("income");
                // A missing "income" or period array is read as empty, so that period shows zeros.
                if (objectIncome == null) {
                    objectIncome = new JSONObject();
                }
                JSONArray arrayToday = objectIncome.optJSONArray("today");
                JSONArray arrayThisWeek = objectIncome.optJSONArray("this_week");
                JSONArray arrayThisMonth = objectIncome.optJSONArray("this_month");
                // Only the first element of each array is read; a key missing from that element is
                // stored as -1 and displayed as -1.
                if (arrayToday != null && arrayToday.length() > 0) {
                    JSONObject each = arrayToday.optJSONObject(0);
                    incomeToday = new ObjectIncome();
                    incomeToday.setIncome(each.optInt("income", -1));
                    incomeToday.setCancelCount(each.optInt("cancel_count", -1));
                    incomeToday.setDoingCount(each.optInt("doing_count", -1));
                }
                if (arrayThisWeek != null && arrayThisWeek.length() > 0) {
                    JSONObject each = arrayThisWeek.optJSONObject(0);
                    incomeThisWeek = new ObjectIncome();
                    incomeThisWeek.setIncome(each.optInt("income", -1));
                    incomeThisWeek.setCancelCount(each.optInt("cancel_count", -1));
                    incomeThisWeek.setDoingCount(each.optInt("doing_count", -1));
                }
                if (arrayThisMonth != null && arrayThisMonth.length() > 0) {
                    JSONObject each = arrayThisMonth.optJSONObject(0);
                    incomeThisMonth = new ObjectIncome();
                    incomeThisMonth.setIncome(each.optInt("income", -1));
                    incomeThisMonth.setCancelCount(each.optInt("cancel_count", -1));
                    incomeThisMonth.setDoingCount(each.optInt("doing_count", -1));
                }

                // Today is shown at once, before the toggle listener is attached; with no today
                // data the three views are left as inflated.
                if (incomeToday != null) {
                    updateTextView(
                            incomeToday.getDoingCount(),
                            incomeToday.getCancelCount(),
                            incomeToday.getIncome()
                    );
                }

                toggleSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
                    @Override
                    public void onToggleSwitchChanged(int position) {
                        Helper.logDebug(mContext, "position " + position);
                        // Positions run from month to today: 0 is this month, 1 is this week and 2
                        // is today. For example, position 1 with week data of 12 done, 2 cancelled
                        // and 850000 income counts the three views up to those numbers. With no
                        // week data, it shows 0, 0 and 0.
                        switch (position) {
                            case 0:
                                if (incomeThisMonth != null) {
                                    updateTextView(
                                            incomeThisMonth.getDoingCount(),
                                            incomeThisMonth.getCancelCount(),
                                            incomeThisMonth.getIncome()
                                    );
                                } else {
                                    updateTextView(0, 0, 0);
                                }
                                break;
                            case 1:
                                if (incomeThisWeek != null) {
                                    updateTextView(
                                            incomeThisWeek.getDoingCount(),
                                            incomeThisWeek.getCancelCount(),
                                            incomeThisWeek.getIncome()
                                    );
                                } else {
                                    updateTextView(0, 0, 0);
                                }
                                break;
                            case 2:
                                if (incomeToday != null) {
                                    updateTextView(
                                            incomeToday.getDoingCount(),
                                            incomeToday.getCancelCount(),
                                            incomeToday.getIncome()
                                    );
                                } else {
                                    updateTextView(0, 0, 0);
                                }
                                break;
                        }
                    }
                });
                // Position 2 is today, the period already on screen.
                toggleSwitch.setCheckedPosition(2);
                Helper.overrideFontsRegular(mContext, toggleSwitch);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return view;
    }

    /**
     * Every call restarts all three counts from 0, so switching periods recounts from zero instead
     * of moving on from the previous figures.
     */
    private void updateTextView(int doingCount, int cancelCount, int income) {
        animateTextView(tripDoneTV, 0, doingCount);
        animateTextView(tripCancelTV, 0, cancelCount);
        animateTextView(tripIncomeTV, 0, income);
    }

    /**
     * Counts the text from startValue up to endValue over one second, slowing down near the end; each
     * step is formatted, for example 0 to 1500000.
     */
    private void animateTextView(TextView tv, int startValue, int endValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so this cast holds; each frame shows the current
                // value through the large-number formatter.
                int value = (Integer) animation.getAnimatedValue();
                tv.setText(Helper.formatNumberLarge(value));
                //set value to textView here
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }
}
