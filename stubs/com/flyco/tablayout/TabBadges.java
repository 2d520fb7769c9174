package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the FlycoTabLayout stand-in (not served): the red badge on a tab, a number or a dot.
 */
final class TabBadges {

    private TabBadges() {
    }

    static TextView create(Context context) {
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xF4, 0x43, 0x36));
        background.setCornerRadius(100);
        badge.setBackground(background);
        badge.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        badge.setLayoutParams(params);
        return badge;
    }

    /** num 0 or less shows a dot, more a number ("99+" above 99). */
    static void show(TextView badge, int num) {
        int dp = (int) badge.getResources().getDisplayMetrics().density;
        if (num <= 0) {
            badge.setText("");
            badge.setMinWidth(8 * dp);
            badge.setMinHeight(8 * dp);
            badge.setPadding(0, 0, 0, 0);
        } else {
            badge.setText(num > 99 ? "99+" : String.valueOf(num));
            badge.setMinWidth(16 * dp);
            badge.setMinHeight(16 * dp);
            badge.setPadding(4 * dp, 0, 4 * dp, 0);
        }
        badge.setVisibility(View.VISIBLE);
    }

    static void margin(TextView badge, float leftPadding, float bottomPadding) {
        float density = badge.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badge.getLayoutParams();
        params.rightMargin = (int) (-leftPadding * density);
        params.topMargin = (int) (bottomPadding * density);
        badge.setLayoutParams(params);
    }
}
