/*
 * Declares the calls between the pay QR code screen and its presenter.
 */
package com.fenrorex.educate.children.me.activity.account.paycode;

import com.fenrorex.educate.children.me.bean.PayInfoBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface PayQRCodeContract {

    interface Presenter extends IPresenter {

    }

    interface View2 extends IView {

        void showPayInfo(PayInfoBean.BodyBean bean);

        /**
         * Called after the status screen returns RESULT_OK.
         */
        void onPaySucceeded();

    }

}
