/*
 * Lists the calls NewAccountPresenterImpl makes on the verification screen; the presenter side
 * adds nothing beyond IPresenter.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface NewAccountContract {

    interface NewAccountPresenter extends IPresenter {
    }


    interface NewAccountView extends IView {

        void startCountdown();

        void showError(String message);

        void finishWithResult();
    }
}
