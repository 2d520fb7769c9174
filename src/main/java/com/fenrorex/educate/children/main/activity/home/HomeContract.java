/*
 * Declares the home screen's MVP contract: an empty presenter type over IPresenter, a view that
 * shows new messages, upgrade data, user and call details and toggles a feature, and a listener
 * for IM events.
 */
package com.fenrorex.educate.children.main.activity.home;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface HomeContract {

    interface HomePresenter extends IPresenter {
    }

    interface HomeView extends IView {

        void showNewMessage(NewMessageBean data);

        void showUpgrade(UpgradeBean.BodyBean data);

        void showUserInfo(String userId, String userName);

        void showCallInfo(String userId, String avatar, String userName,String roomId, String roomName);

        void setFeatureEnabled(boolean enabled);

        boolean hasUnreadMessage();

    }

    /**
     * Callback pair for IM events: login status changes arrive through onImStatus and each
     * incoming message through onNewMessage.
     */
    interface ImListener {
        void onImStatus(LoginResult status);

        void onNewMessage(NewMessageBean message);
    }

}
