/*
 * Declares what the syllabus screen and its presenter exchange: the view calls the presenter uses
 * to show the first page, redraw after appending a page, and report each load-more outcome.
 */
package com.fenrorex.educate.children.curriculum.activity.syllabus;

import com.fenrorex.educate.children.curriculum.bean.ClassSyllabusBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface SyllabusContract {

    interface SyllabusView extends IView {

        /**
         * 显示列表数据
         * @param items 课程列表
         */
        void showItems(List<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean> items);

        /**
         * 通知数据变化
         */
        void notifyDataChanged();

        /**
         * 显示分页加载已完成
         */
        void showLoadMoreComplete();

        /**
         * 显示加载分页失败
         */
        void showLoadMoreFailed();

        /**
         * 显示加载分页结束
         */
        void showLoadMoreEnd();

    }

    /**
     * Adds nothing to IPresenter; the screen calls SyllabusPresenter's own public methods
     * directly.
     */
    interface Presenter extends IPresenter {

    }

}
