/*
 * Pairs the gender screen's presenter and view; the view adds one callback for when the gender
 * step is finished.
 */
package com.fenrorex.educate.children.login.activity.sex;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface SexContract {
    interface SexPresenterContract extends IPresenter{
    }

    interface SexViewContract extends IView {
        void onGenderSaved();
    }
}
