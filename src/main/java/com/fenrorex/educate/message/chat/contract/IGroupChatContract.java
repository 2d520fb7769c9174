/*
 * Roles for a group chat screen: the presenter loads history and the group name, sends text and
 * switches language. The model fetches history through a callback, sends protocol messages with no
 * result, and sets the chat language. The view takes full or per-position list updates, a notice,
 * a numeric state and language changes.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IGroupChatContract.java </p>
 * <p> 备注 : GroupChat MVP class </p>
 */
public interface IGroupChatContract {
    interface View extends IView{
        void refreshData(List<ChatEntity> data);
        void moveToPosition(int position);
        void refreshDataOnMainThread();

        void notifyItemChanged(int position);
        void notifyItemAdd(ChatEntity entity);
        void notifyItemDelete(int position);
        void showGroupNotice(boolean visible, String text);
        void updateState(int state);
        void onLanguageChange(String language);
    }
    interface Presenter {
        void getHistoryChat(String chatId);
        void getGroupName(String groupId);
        void sendTextMsg(String groupId, String msg);
        void changeLanguage();
    }
    interface Model extends IModel{
        void getHistoryChat(String chatId, BaseDataCallback<List<ChatEntity>> callback);
        void sendMessage(ImType type, IMProtocal message);
        /**
         * Needs both a group id and a class id beside the language, and reports a String through
         * the callback.
         */
        void setGroupChatLanguage(String language, String groupId, String classId, BaseDataCallback<String> callback);
    }
}
