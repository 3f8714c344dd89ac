/*
 * Stand-in for com.nightonke.boommenu.BoomButtons.TextInsideCircleButton and its Builder (BoomMenu
 * 2.1.1, not served here): a circle of the normal colour with the image and the text placed in
 * their rects. Nothing is animated, so rotateImage has no effect.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextInsideCircleButton extends FrameLayout {

    private TextInsideCircleButton(Context context, Builder builder) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(builder.normalColor);
        setBackground(builder.rippleEffect
                ? new RippleDrawable(ColorStateList.valueOf(0x40FFFFFF), circle, null) : circle);
        setClipToOutline(true);
        ImageView image = new ImageView(context);
        image.setImageResource(builder.normalImageRes);
        image.setPadding(builder.imagePadding.left, builder.imagePadding.top,
                builder.imagePadding.right, builder.imagePadding.bottom);
        addView(image, rectParams(builder.imageRect));
        TextView text = new TextView(context);
        text.setText(builder.normalText);
        text.setTypeface(builder.typeface);
        text.setTextSize(builder.textSize);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, rectParams(builder.textRect));
        setLayoutParams(new LayoutParams(2 * builder.buttonRadius, 2 * builder.buttonRadius, Gravity.CENTER));
    }

    private static LayoutParams rectParams(Rect rect) {
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        return params;
    }

    /**
     * Fields that are never set keep Java defaults here: null rects, radius 0, colour 0 and no
     * ripple. So building without imageRect, imagePadding or textRect throws NullPointerException,
     * unlike the library's builder, which starts from default values.
     */
    public static class Builder {

        private int buttonRadius;
        private int normalImageRes;
        private Rect imageRect;
        private Rect imagePadding;
        private String normalText;
        private Typeface typeface;
        private boolean rippleEffect;
        private int pieceColor;
        private int normalColor;
        private int textSize;
        private Rect textRect;
        private OnBMClickListener listener;

        public Builder buttonRadius(int buttonRadius) {
            this.buttonRadius = buttonRadius;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder imageRect(Rect imageRect) {
            this.imageRect = imageRect;
            return this;
        }

        public Builder imagePadding(Rect imagePadding) {
            this.imagePadding = imagePadding;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder rippleEffect(boolean rippleEffect) {
            this.rippleEffect = rippleEffect;
            return this;
        }

        public Builder pieceColor(int pieceColor) {
            this.pieceColor = pieceColor;
            return this;
        }

        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textRect(Rect textRect) {
            this.textRect = textRect;
            return this;
        }

        public Builder rotateImage(boolean rotateImage) {
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public int getPieceColor() {
            return pieceColor;
        }

        public OnBMClickListener getListener() {
            return listener;
        }

        public TextInsideCircleButton build(Context context) {
            return new TextInsideCircleButton(context, this);
        }
    }
}
