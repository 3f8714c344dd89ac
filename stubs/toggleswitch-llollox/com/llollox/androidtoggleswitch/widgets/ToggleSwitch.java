/*
 * Stand-in for com.llollox.androidtoggleswitch.widgets.ToggleSwitch (llollox androidtoggleswitch
 * 2.0.1, not served here): a row of label TextViews from the textToggleLeft/Center/Right
 * attributes, none checked at first. A tap on an unchecked label checks it and reports its
 * position; setCheckedPosition checks one without reporting.
 */
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Checked and unchecked colours and the label padding are fixed values in this stub, whereas the
 * library lets layout attributes set the colours; a call to setCheckedPosition with a position
 * that matches no label leaves every label unchecked.
 */
public class ToggleSwitch extends LinearLayout {

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private OnChangeListener onChangeListener;
    private int checkedPosition = -1;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String name : new String[]{"textToggleLeft", "textToggleCenter", "textToggleRight"}) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{context.getResources().getIdentifier(name, "attr", context.getPackageName())});
            if (a.getString(0) != null) {
                final int position = getChildCount();
                TextView label = new TextView(context);
                label.setText(a.getString(0));
                label.setGravity(Gravity.CENTER);
                label.setPadding(16, 16, 16, 16);
                label.setOnClickListener(v -> {
                    if (position != checkedPosition) {
                        setCheckedPosition(position);
                        if (onChangeListener != null) {
                            onChangeListener.onToggleSwitchChanged(position);
                        }
                    }
                });
                addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            a.recycle();
        }
        setCheckedPosition(-1);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setBackgroundColor(i == position ? 0xFF42A5F5 : 0xFFEEEEEE);
            label.setTextColor(i == position ? 0xFFFFFFFF : 0xFF424242);
        }
    }
}
