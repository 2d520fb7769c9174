/*
 * Declares the two view calls NewPhonePresenterImpl needs beyond IView: showing a hint and setting
 * the success result.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 获取验证码
 */
public interface NewPhoneContract {

    interface NewPhonePresenter extends IPresenter {

    }

    interface NewPhoneView extends IView {

        void finishWithResult();

        void showHint(String message);

    }
}
