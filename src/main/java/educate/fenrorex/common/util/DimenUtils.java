/*
 * Reads screen pixel sizes from the context's display metrics and converts dp to pixels. All int
 * converters go through dp2px, so they round the same way.
 */
package educate.fenrorex.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and dp to pixel conversion.
 */
public class DimenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dp2pxFloat(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension with COMPLEX_UNIT_DIP multiplies dp by the metrics' density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** Rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values, for example 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5. The cast truncates toward zero, so a negative value such as -4.5
        // becomes -4.
        return (int) (dp2pxFloat(context, dp) + 0.5F);
    }

    /**
     * dpToPx, dip2px and toPx only delegate to dp2px and give the same result.
     */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
