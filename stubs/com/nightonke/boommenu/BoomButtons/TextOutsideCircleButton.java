/*
 * The BoomMenuButton stub shows these settings as a plain icon-over-label popup entry, not as the
 * library's circular button with its label outside.
 */
package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for BoomMenu's TextOutsideCircleButton (com.nightonke.boommenu, not served): only its
 * Builder, which holds one button's listener, icon, label, label colour and text size (in sp).
 */
public class TextOutsideCircleButton {

    public static class Builder {

        OnBMClickListener listener;
        int normalImageRes;
        String normalText;
        int normalTextColorRes;
        int textSize;

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder normalTextColorRes(int normalTextColorRes) {
            this.normalTextColorRes = normalTextColorRes;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public OnBMClickListener getListener() {
            return listener;
        }

        public int getNormalImageRes() {
            return normalImageRes;
        }

        public String getNormalText() {
            return normalText;
        }

        public int getNormalTextColorRes() {
            return normalTextColorRes;
        }

        public int getTextSize() {
            return textSize;
        }
    }
}
