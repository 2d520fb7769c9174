/*
 * Defines the contract between the schedule screen and its presenter: view calls that replace or
 * prepend lessons and drive the load-more footer, and a presenter interface that adds nothing to
 * IPresenter.
 */
package com.fenrorex.educate.children.curriculum.activity.schedule;

import com.fenrorex.educate.children.curriculum.bean.ClassScheduleBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface ScheduleContract {
    interface ScheduleView extends IView {
        void showLessons(List<ClassScheduleBean.BodyBean.ClasslistBean> lessons);
        void appendLessons(List<ClassScheduleBean.BodyBean.ClasslistBean> preLessons);

        void onLoadMoreComplete();
        void onLoadMoreFailed();
        void setLoadMoreEnd(boolean gone);
    }

    interface SchedulePresenter extends IPresenter {
    }
}
