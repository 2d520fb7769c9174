/*
 * Creates focusable popup windows whose size is given in dp and shows them below a target view.
 */
package educate.dosmono.common.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {
    public static PopupWindow showAsDropDown(View content, int width, int height, View target, Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // The compound assignment truncates back to int: 101 dp at density 1.5 gives 151.5, stored
        // as 151.
        width *= density;
        height *= density;
        PopupWindow popupWindow = createPopupWindow(content, width, height);
        popupWindow.showAsDropDown(target, 0, 0);
        return popupWindow;
    }

    @NonNull
    private static PopupWindow createPopupWindow(View content, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(content, width, height, true);
        popupWindow.setOutsideTouchable(false);
        // setupPopupBackground runs after setOutsideTouchable(false) and sets it to true, so the
        // window ends up outside-touchable.
        setupPopupBackground(popupWindow);
        return popupWindow;
    }

    public static void setupPopupBackground(PopupWindow popupWindow) {
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外面和返回键关闭弹窗
        popupWindow.setOutsideTouchable(true);
    }
}
