/*
 * Static helpers for the soft keyboard: show, hide, toggle, moving the caret to the end, and a
 * layout listener that pads the content when the keyboard covers it. The listener and
 * getContentViewInvisibleHeight share the static sContentViewInvisibleHeightPre5497, the last
 * measured hidden height. That single field means the padding fix tracks one activity at a time.
 */
package educate.dosmono.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class InputMethodUtil {

    /**
     * 打开软键盘
     *
     * @param context 上下文
     * @param text
     */
    public static void openSoftKeyboard(Context context, EditText text) {
        // The field must have focus before showSoftInput, or the request is ignored.
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        setEditTextSelectionToEnd(text);
    }

    /**
     * 关闭软键盘
     *
     * @param activity 活动
     */
    public static void closeSoftKeyboard(Activity activity) {
        // peekDecorView returns null when the window has no decor yet; then nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 切换键盘的显示和消失
     *
     * @param context 上下文
     */
    public static void toggleSoftKeyboardState(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if hidden and hides it if shown implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置光标位置
     */
    public static final void setEditTextSelectionToEnd(EditText editText) {
        Editable etext = editText.getEditableText();
        // Places the caret after the last character; empty text puts it at 0.
        Selection.setSelection(etext, etext.toString().length());
    }

    /**
     * 修复键盘弹出的覆盖问题
     * @param activity
     */
    public static void fixAndroidBug5497(Activity activity) {
        // A window laid out with no limits extends under system bars, which breaks the height
        // measurement below, so the flag is cleared.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                != 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        FrameLayout content = activity.findViewById(android.R.id.content);
        final View contentViewChild = content.getChildAt(0);
        final int paddingBottom = contentViewChild.getPaddingBottom();
        final int paddingTop = contentViewChild.getPaddingTop();
        // Baseline hidden height, so the first layout only pads when the height really changes.
        sContentViewInvisibleHeightPre5497
                = getContentViewInvisibleHeight(activity);
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = getContentViewInvisibleHeight(activity);
                        if (sContentViewInvisibleHeightPre5497 != height) {
                            // Top padding is the original plus the hidden height minus the status
                            // bar; e.g. hidden 900 and bar 60 add 840, while hidden 0 restores the
                            // original.
                            contentViewChild.setPadding(contentViewChild.getPaddingLeft(),
                                    paddingTop + (height == 0 ? height : height - getStatusBarHeight()),
                                    contentViewChild.getPaddingRight(), contentViewChild.getPaddingBottom());
                            sContentViewInvisibleHeightPre5497 = height;
                        }
                    }
                });
    }

    /**
     * Instance method with a side effect: when the soft input state is unspecified it sets it to
     * hidden and returns true, otherwise returns false.
     */
    public boolean keyBoxIsShow(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            return true;
        }
        return false;
    }

    private static int sContentViewInvisibleHeightPre5497;
    private static int getContentViewInvisibleHeight(Activity activity) {
        // Hidden height is the content child's bottom minus the visible frame's bottom, e.g. 1920
        // − 1080 = 840 while the keyboard is up, 0 otherwise.
        final View contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        Log.d("KeyboardUtils", "getContentViewInvisibleHeight: "
                + (contentView.getBottom() - r.bottom));
        return contentView.getBottom() - r.bottom;
    }

    public static int getStatusBarHeight() {
        Resources resources = com.fenrorex.asmack.util.AppUtil.getResources();
        // Reads the platform status_bar_height dimension; if it is absent the id is 0 and
        // getDimensionPixelSize throws.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


}
