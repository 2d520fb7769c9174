/*
 * Pairs the start screen's presenter and view; neither adds members to the shared base interfaces.
 */
package com.fenrorex.educate.children.login.activity.welcome;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface WelcomeContract {
    interface WelcomePresenterContract extends IPresenter {
    }

    interface WelcomeViewContract extends IView {
    }
}
