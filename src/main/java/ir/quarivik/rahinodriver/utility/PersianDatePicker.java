/*
 * NumberPicker that sets the font on its inner EditText at the moment the child is attached. That
 * catches the field NumberPicker adds while it is being built, and the font comes from
 * Helper.fontRegular.
 */
package ir.quarivik.rahinodriver.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import ir.quarivik.rahinodriver.Helper;

/**
 * NumberPicker whose text field uses the app's regular Persian font.
 */
public class PersianDatePicker extends NumberPicker {

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is attached first, and only EditText children are restyled.
        super.addView(child, index, params);
        if (child instanceof EditText)
            ((EditText) child).setTypeface(Helper.fontRegular(getContext()));
    }
}
