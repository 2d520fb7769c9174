package educate.fenrorex.common.mvp;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

import educate.dosmono.common.dialog.TextDialog;
import educate.fenrorex.common.entity.Course;
import educate.fenrorex.common.entity.UserEntity;

/**
 * Presenters reach the screen through this interface; BasePresenter holds it as mView and sets it
 * to null in onDestroy.
 */
public interface IView {

    void showLoading();

    void showLoading(@StringRes int resId);

    void hideLoading();

    void showMessage(String message);

    void showMessage(@StringRes int resId);

    /**
     * 用于触发启动Activity
     **/
    void launchActivity(Intent intent);

    /**
     * 用于触发启动ActivityForResult
     **/
    void launchActivityForResult(Intent intent, int requestCode);

    /**
     * 用于关闭Activity
     **/
    void killMyself();

    /**
     * Gets the user entity
     *
     * @return the user entity
     */
    UserEntity getUserEntity();

    /**
     * Create empty view.
     *
     * @param sourceText the source text
     * @param err        the err
     * @return the view
     */
    View getEmptyView(String sourceText, @DrawableRes int err, boolean removeBtn);

    void setTitle(String title);

    Course getCourse();

    void showTextDialog(String title, String meaning, String confirmText, String cancelText,
                        TextDialog.ButtonClickListener clickListener, boolean outside);
}
