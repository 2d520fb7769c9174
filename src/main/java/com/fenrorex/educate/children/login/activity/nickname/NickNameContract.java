/*
 * Pairs the nickname screen's view callbacks, a hint given as a string resource and a save notice,
 * with an empty presenter interface.
 */
package com.fenrorex.educate.children.login.activity.nickname;

import android.support.annotation.StringRes;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 昵称
 */

public interface NickNameContract {
    interface View2 extends IView {

        void showHint(@StringRes int tips);

        void onNicknameSaved();
    }

    interface Presenter extends IPresenter {
    }
}
