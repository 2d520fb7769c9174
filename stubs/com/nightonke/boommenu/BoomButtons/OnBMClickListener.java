package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for BoomMenu's OnBMClickListener (com.nightonke.boommenu, not served): told the
 * position of the button chosen.
 */
public interface OnBMClickListener {

    void onBoomButtonClick(int index);
}
