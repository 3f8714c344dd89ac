/*
 * Stand-in for com.nightonke.boommenu.BoomButtons.OnBMClickListener (BoomMenu 2.1.1, not served
 * here).
 */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
