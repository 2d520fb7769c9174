/*
 * Defines the roles for a chat details screen: the presenter loads history by chat id and a title
 * by user id, and the model fetches history through a callback and sends protocol messages. The
 * view either replaces its whole list or applies changes at one position. TeacherView adds title,
 * type and course display on top of View.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;

import educate.fenrorex.common.bean.ClassTodayBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IChatDetailsContract.java </p>
 * <p> 备注 : ChatDetails Mvp 类 </p>
 */
@SuppressWarnings("ALL")
public interface IChatDetailsContract {
    interface View extends IView{
        void refreshData(List<ChatEntity> data);
        void moveToPosition(int position);
        void refreshDataOnMainThread();
        void showNotMyFriend(String userId);
        void followReadCallback(boolean success);
        void compositeSuccess(String origin_chatId, String userId, String fileName);

        /**
         * Per-item updates by adapter position, an alternative to a full refreshData when one
         * message changes, arrives or is removed.
         */
        void notifyItemChanged(int position);
        void notifyItemAdd(ChatEntity entity);
        void notifyItemDelete(int position);
        void showGroupNotice(boolean visible, String text);
    }
    //老师端专用
    interface TeacherView extends View{
        void setTitleAndType(String name, int type);
        void showCourse(ClassTodayBean.BodyBean course);
    }
    interface Presenter {
        void getHistoryChat(String chatId);
        void getChatTitle(String userId);
    }
    interface Model extends IModel{
        void getHistoryChat(String chatId, BaseDataCallback<List<ChatEntity>> callback);
        /**
         * Takes no callback, so the send result does not come back through this method.
         */
        void sendMessage(ImType type, IMProtocal message);
    }
}
