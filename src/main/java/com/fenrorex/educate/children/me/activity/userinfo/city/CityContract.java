/*
 * Contract between the region picker and its presenter: the view shows one level's entries and is
 * told once the chosen address is saved.
 */
package com.fenrorex.educate.children.me.activity.userinfo.city;

import com.fenrorex.educate.children.me.bean.CityBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface CityContract {
    interface CityPresenter extends IPresenter {
    }

    interface CityView extends IView {
        void showCities(List<CityBean.BodyBean> bodyList);

        void onSelectionDone();
    }
}
