package com.fenrorex.educate.children.main.activity.home;

import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * Contract pairing a view that can show an upgrade with its presenter.
 */
public interface HomeContract2 {

    interface HomeContractView extends IView {

        // 展示版本更新
        void showUpgrade(UpgradeBean.BodyBean entity);
    }

    interface HomeContractPresenter extends IPresenter {

    }
}
