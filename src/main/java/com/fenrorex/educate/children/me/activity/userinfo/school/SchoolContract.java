/*
 * Declares both sides of the school picker: the view receives the school list and a save-success
 * signal. The presenter side adds nothing to IPresenter.
 */
package com.fenrorex.educate.children.me.activity.userinfo.school;

import com.fenrorex.educate.children.me.bean.SchoolBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface SchoolContract {

    interface ViewContract extends IView {
        void showSchools(List<SchoolBean.BodyBean> body);

        void onSaveSuccess();
    }

    interface PresenterContract extends IPresenter {
    }

}
