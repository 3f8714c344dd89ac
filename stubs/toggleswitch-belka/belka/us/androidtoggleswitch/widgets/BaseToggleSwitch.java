/*
 * Stand-in for belka.us.androidtoggleswitch.widgets.BaseToggleSwitch (belka androidtoggleswitch
 * 1.2.2, not served here): a row of label TextViews of which one is checked, position 0 first. A
 * tap checks a label and reports (position, true) to the listener.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Checked and unchecked label colours and the padding are fixed values in this stub, whereas the
 * library lets layout attributes set the colours; a tap on the label that is already checked still
 * reports (position, true).
 */
public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener onToggleSwitchChangeListener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList<String> labels = new ArrayList<>();
        for (String name : new String[]{"textToggleLeft", "textToggleCenter", "textToggleRight"}) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{context.getResources().getIdentifier(name, "attr", context.getPackageName())});
            if (a.getString(0) != null) {
                labels.add(a.getString(0));
            }
            a.recycle();
        }
        setLabels(labels);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        onToggleSwitchChangeListener = listener;
    }

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setPadding(16, 16, 16, 16);
            label.setOnClickListener(v -> {
                setChecked(position);
                if (onToggleSwitchChangeListener != null) {
                    onToggleSwitchChangeListener.onToggleSwitchChangeListener(position, true);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setChecked(0);
    }

    private void setChecked(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setBackgroundColor(i == position ? 0xFF123256 : 0xFFE0E0E0);
            label.setTextColor(i == position ? 0xFFFFFFFF : 0xFF424242);
        }
    }
}
