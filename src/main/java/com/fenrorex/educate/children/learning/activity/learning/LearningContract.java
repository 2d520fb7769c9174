/*
 * Empty marker interfaces that bind the learning activity and presenter to the shared MVP base
 * types.
 */
package com.fenrorex.educate.children.learning.activity.learning;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public class LearningContract {
    interface PresenterContract extends IPresenter {
    }

    public interface ViewContract extends IView {
    }
}
