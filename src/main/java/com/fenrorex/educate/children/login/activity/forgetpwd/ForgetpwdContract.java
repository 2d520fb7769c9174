/*
 * Links the password-reset presenter to the view callbacks it drives: countdown start, hint text
 * and success result.
 */
package com.fenrorex.educate.children.login.activity.forgetpwd;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface ForgetpwdContract {

    interface Presenter extends IPresenter {}

    interface View2 extends IView {

        void startCountDown();
        void showHint(String hint);
        void finishWithSuccess();
    }


}
