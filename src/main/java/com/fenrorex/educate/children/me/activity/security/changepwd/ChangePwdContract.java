/*
 * Pairs the change-password screen with its presenter; the view's only extra callback reports a
 * successful change.
 */
package com.fenrorex.educate.children.me.activity.security.changepwd;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * <p>
 * 修改密码
 * </p>
 */
public interface ChangePwdContract {
    interface View2 extends IView {


        void onPasswordChanged();
    }

    interface Presenter extends IPresenter {
    }
}
