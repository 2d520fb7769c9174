/*
 * Pairs the bind-account presenter and view. The presenter side adds nothing to IPresenter, and
 * the view side adds four callbacks the presenter drives.
 */
package com.fenrorex.educate.children.me.activity.security.bindaccount;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface BindAccountContract {
    interface BindAccountPresenterContract extends IPresenter{

    }

    interface BindAccountViewContract extends IView{
        void showAccount(String account);
        void showPwdError(String message);
        void dismissDialog();
        void finishWithSuccess();
    }
}
