/*
 * Pairs LearnTimeActivity with LearnTimePresenter: the view receives the option list and a saved
 * notice, and the presenter adds nothing beyond IPresenter.
 */
package com.fenrorex.educate.children.login.activity.learn;

import com.fenrorex.educate.children.login.bean.ChooseGradeBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface LearnTimeContract {
    interface View extends IView {
        void showLearnTimes(List<ChooseGradeBean.BodyBean> bodyBeans);

        void onLearnTimeSaved();
    }

    interface Presenter extends IPresenter {

    }
}
