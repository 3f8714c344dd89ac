/*
 * Stand-in for com.nightonke.boommenu.BoomMenuButton (BoomMenu 2.1.1, not served here): a view
 * showing one dot per builder in its piece colour. boom() lays the built buttons out three to a
 * row over a dimmed layer on the window's root view; a tap on a button reports its index to the
 * builder's listener and closes the menu, as does a tap on the dimmed layer, or Back while
 * back-press listening is on. There is no animation, so isBoomed() is true as soon as boom() ran.
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;

public class BoomMenuButton extends View {

    private final PiecePlaceEnum piecePlaceEnum;
    private final ArrayList<TextInsideCircleButton.Builder> builders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean backPressListened = true;
    private FrameLayout background;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{context.getResources().getIdentifier("bmb_piecePlaceEnum", "attr", context.getPackageName())});
        int piecePlace = a.getInt(0, -1);
        a.recycle();
        piecePlaceEnum = piecePlace < 0 ? PiecePlaceEnum.Unknown : PiecePlaceEnum.values()[piecePlace];
        setOnClickListener(v -> boom());
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void addBuilder(TextInsideCircleButton.Builder builder) {
        builders.add(builder);
        invalidate();
    }

    public void setBackPressListened(boolean backPressListened) {
        this.backPressListened = backPressListened;
    }

    public boolean isBoomed() {
        return background != null;
    }

    public void boom() {
        if (background != null) {
            return;
        }
        background = new FrameLayout(getContext());
        background.setBackgroundColor(0x55000000);
        background.setOnClickListener(v -> reboom());
        background.setFocusableInTouchMode(true);
        background.setOnKeyListener((v, keyCode, event) -> {
            if (!backPressListened || keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                reboom();
            }
            return true;
        });
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            final TextInsideCircleButton.Builder builder = builders.get(i);
            TextInsideCircleButton button = builder.build(getContext());
            int step = button.getLayoutParams().width + Util.dp2px(8);
            button.setTranslationX((i % 3 - 1) * step);
            button.setTranslationY((i / 3 - (builders.size() - 1) / 3 / 2f) * step);
            button.setOnClickListener(v -> {
                if (builder.getListener() != null) {
                    builder.getListener().onBoomButtonClick(index);
                }
                reboom();
            });
            background.addView(button);
        }
        ((ViewGroup) getRootView()).addView(background,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.requestFocus();
    }

    private void reboom() {
        if (background != null) {
            ((ViewGroup) background.getParent()).removeView(background);
            background = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 14f;
        for (int i = 0; i < builders.size(); i++) {
            paint.setColor(builders.get(i).getPieceColor());
            canvas.drawCircle(getWidth() / 2f + (i % 3 - 1) * 3 * radius,
                    getHeight() / 2f + (i / 3 - 1) * 3 * radius, radius, paint);
        }
    }
}
