/*
 * The MVP contract for the class-type selection screen: the presenter adds nothing to IPresenter,
 * and the view can display the type list and report a saved choice.
 */
package com.fenrorex.educate.children.curriculum.activity.choice;

import com.fenrorex.educate.children.curriculum.bean.ClassTypeBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * Function: 选择课程类别
 */
public interface ChoiceContract {
    interface Presenter extends IPresenter {

    }

    interface View2 extends IView {

        void showClassTypes(List<ClassTypeBean.BodyBean.ClassTypeListBean> result);

        /**
         * Called after a selection is stored, so the host can set an OK result for its caller.
         */
        void showChoiceSaved();
    }
}
