/*
 * Conversation-list roles: the presenter loads the list, opens a chat by position and deletes an
 * entry. The model queries the list and deletes entries through callbacks, and the view shows the
 * list.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.MessageListEntiry;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IMessageMainContract.java </p>
 * <p> 备注 : MessageMainPresenter Mvp 类 </p>
 */
public interface IMessageMainContract {
    public interface View extends IView {
        void refreshData(List<MessageListEntiry> data);
        /**
         * An overload that carries remove and add ints with the list, beside the list-only refresh
         * above.
         */
        void refreshData(int remove, int add, List<MessageListEntiry> data);
    }

    public interface Presenter {
        void loadChatList(int pageIndex, boolean needProgress);
        void skipToChatDetails(int position);
        void deleteMessageListEntity(MessageListEntiry entity);
    }

    public interface Model extends IModel {
        void querryMessageList(final BaseDataCallback<List<MessageListEntiry>> callback);
        void deleteMessageEntity(MessageListEntiry entity, BaseDataCallback<Boolean> callback);
    }
}
