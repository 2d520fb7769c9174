/*
 * Declares what the code-based reset presenter may ask of its screen: show the account, start the
 * resend countdown, show an inline hint and report success.
 */
package com.fenrorex.educate.children.me.activity.security.code;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * <p>
 * 通过手机重置密码的输入新密码的界面功能
 * </p>
 */
public interface CodeChangeContract {
    interface View2 extends IView {
        void showPhone(String phone);

        void startCountdown();

        void showHint(String hint);

        void finishWithSuccess();
    }

    interface Presenter extends IPresenter {
    }
}
