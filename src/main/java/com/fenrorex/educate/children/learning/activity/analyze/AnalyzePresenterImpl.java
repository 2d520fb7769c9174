/*
 * Presenter for the analysis screen with no logic of its own; it only passes the view to the base
 * presenter.
 */
package com.fenrorex.educate.children.learning.activity.analyze;

import educate.fenrorex.common.mvp.BasePresenter;

public class AnalyzePresenterImpl extends BasePresenter<AnalyzeContract.AnalyzeView> implements AnalyzeContract.AnalyzePresenter {

    public AnalyzePresenterImpl(AnalyzeContract.AnalyzeView view) {
        super(view);
    }

}
