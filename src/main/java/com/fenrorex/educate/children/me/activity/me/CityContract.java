package com.fenrorex.educate.children.me.activity.me;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.mvp.IView;

/**
 * The "me" page and screen (MeFragment, MeActivity) with MePresenter.
 */
public interface CityContract {

    interface CityView extends IView {

        void showUser(UserEntity entity);
    }

    interface CityPresenter extends IPresenter {

        void openSecurity();

        void openAccount();

        void openFriends();

        void refreshUser();

        void clearCache();

        void logout();
    }
}
