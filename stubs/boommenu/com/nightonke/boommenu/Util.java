/*
 * Stand-in for com.nightonke.boommenu.Util (BoomMenu 2.1.1, not served here): dp to pixels at
 * the system display density.
 */
package com.nightonke.boommenu;

import android.content.res.Resources;

public class Util {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
