/*
 * Pairs the account screen's view and presenter: the presenter adds nothing to IPresenter, and the
 * view adds showPayInfo to receive pay settings.
 */
package com.fenrorex.educate.children.me.activity.account;

import com.fenrorex.educate.children.me.bean.PaySettingBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 支付契约文件
 */

public interface PayContract {

    interface PayPresenter extends IPresenter {

    }

    interface PayView extends IView {
        void showPayInfo(PaySettingBean.BodyBean payBean);
    }
}
