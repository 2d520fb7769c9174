/*
 * Declares an empty view and presenter pair for the analysis screen, adding nothing to the base
 * MVP interfaces.
 */
package com.fenrorex.educate.children.learning.activity.analyze;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public class AnalyzeContract {
    public interface AnalyzeView extends IView {

    }

    public interface AnalyzePresenter extends IPresenter {

    }
}
