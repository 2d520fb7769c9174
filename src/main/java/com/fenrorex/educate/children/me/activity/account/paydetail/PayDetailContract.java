/*
 * Declares the calls between the payment detail screen and its presenter.
 */
package com.fenrorex.educate.children.me.activity.account.paydetail;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface PayDetailContract {
    interface Presenter extends IPresenter {

    }

    interface View2 extends IView {

        /**
         * Receives the formatted date range and the amount.
         */
        void showDetail(String date, String money);
    }
}
