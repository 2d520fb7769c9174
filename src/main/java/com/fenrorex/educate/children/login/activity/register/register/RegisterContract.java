/*
 * Declares what the registration screen must do for its presenter (start the countdown, show a
 * hint, report success) and declares an empty presenter interface.
 */
package com.fenrorex.educate.children.login.activity.register.register;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 注册
 */

public class RegisterContract {
    interface View2 extends IView {

        void startCountDown();

        void showHint(String tips);

        void onRegisterSuccess();
    }

    interface Presenter extends IPresenter {
    }
}
