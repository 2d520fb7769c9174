/*
 * Pairs the user-info view, which renders a UserEntity through showUserInfo, with a presenter
 * contract that adds nothing to IPresenter.
 */
package com.fenrorex.educate.children.me.activity.info;

import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface UserInfoContract {

    interface UserInfoViewContract extends IView {
        void showUserInfo(UserEntity user);
    }

    interface UserInfoPresenterContract extends IPresenter {

    }
}
