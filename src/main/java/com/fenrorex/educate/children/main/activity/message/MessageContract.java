package com.fenrorex.educate.children.main.activity.message;

import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * The new-message list: teacher bind requests and chats waiting to be read.
 */
public interface MessageContract {

    interface MessageView extends IView {

        void showMessages(List<NewMessageBean> messages);

        void refreshList();
    }

    interface MessageCallback {

        void onMessagesLoaded(List<NewMessageBean> messages);

        void onMessageReceived(NewMessageBean message);
    }

    interface MessagePresenter extends IPresenter {

    }
}
