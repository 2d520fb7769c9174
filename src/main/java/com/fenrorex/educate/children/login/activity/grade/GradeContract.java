/*
 * Pairs ChooseGradeActivity with ChooseGradePresenter: the view receives the grade list and a
 * saved notice, while the presenter adds nothing to IPresenter.
 */
package com.fenrorex.educate.children.login.activity.grade;

import com.fenrorex.educate.children.login.bean.ChooseGradeBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface GradeContract {
    interface View extends IView {
        void showGrades(List<ChooseGradeBean.BodyBean> bodyBeans);

        void onGradeSaved();
    }

    interface Presenter extends IPresenter {

    }
}
