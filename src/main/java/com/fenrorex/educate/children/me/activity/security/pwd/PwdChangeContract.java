/*
 * Pairs the password screen with its presenter, giving the view a success callback and an inline
 * error message.
 */
package com.fenrorex.educate.children.me.activity.security.pwd;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 修改密码
 */
public interface PwdChangeContract {

    interface Presenter extends IPresenter {
    }

    interface View2 extends IView {
        void onPwdChanged ();

        void showError (String msg);
    }

}
