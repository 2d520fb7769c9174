/*
 * Pairs the summary screen's view and presenter: the presenter drives the view through
 * finishWithResult, showSummary and showWordTitles, while SummaryPresenter adds nothing beyond
 * IPresenter.
 */
package com.fenrorex.educate.children.curriculum.activity.summary;

import android.content.Intent;

import com.fenrorex.educate.children.curriculum.bean.ClassSummaryBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface SummaryContract {

    interface SummaryPresenter extends IPresenter {

    }

    interface SummaryView extends IView {

        void finishWithResult(Intent intent);

        void showSummary(ClassSummaryBean.BodyBean summaryBean);

        void showWordTitles(int audioLang);
    }
}
