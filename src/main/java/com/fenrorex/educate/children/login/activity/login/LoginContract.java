/*
 * Defines the methods LoginPresenter calls on the login screen beyond the shared IView ones, plus
 * an empty presenter interface that LoginPresenter implements.
 */
package com.fenrorex.educate.children.login.activity.login;

import android.support.annotation.StringRes;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface LoginContract {

    interface ViewContract extends IView {

        /**
         * 开始发送倒计时
         */
        void startCountdown();

        /**
         * 提示信息
         */
        void showHint(@StringRes int strRes);

        /**
         * 是否是手机登录
         */
        boolean isPhoneTabSelected();

    }

    interface PresenterContract extends IPresenter {

    }

}
