/*
 * Declares the calls between the payment list screen and its presenter.
 */
package com.fenrorex.educate.children.me.activity.account.paylist;

import com.fenrorex.educate.children.me.bean.PayListBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface PayListContract {
    interface Presenter extends IPresenter {

    }

    interface View2 extends IView {

        /**
         * Receives the full list, with the header row first.
         */
        void showPayList(List<PayListBean.BodyBean> payItems);
    }
}
