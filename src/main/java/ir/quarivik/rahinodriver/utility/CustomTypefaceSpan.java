/*
 * Span that sets the given Typeface for both measuring and drawing, so text widths match what is
 * drawn. The family name goes only to the superclass, and both overrides ignore it.
 */
package ir.quarivik.rahinodriver.utility;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies a Typeface object (TypefaceSpan takes one only from API 28).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface type;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(type);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(type);
    }
}
