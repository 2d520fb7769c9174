/*
 * Keeps the conversation list for the message screen and routes taps on it to the matching screen.
 * loadChatList reads sessions of the requested type from ChatSessionHelper inside an Observable
 * run by RxUtils.subscribeWithCallback. It copies them into messageList and passes that same list
 * to the view, so positions in the view match the indexes used by skipToChatDetails. listType
 * remembers the last loaded type, so deleting a session reloads the same list. Each subscription
 * is registered through addDisposable.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.educate.message.chat.ChatActivity;
import com.fenrorex.educate.message.chat.GroupNotiActivity;
import com.fenrorex.educate.message.chat.TeacherChatActivity;
import com.fenrorex.educate.message.chat.contract.IMessageMainContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageMainPresenter extends BasePresenter<IMessageMainContract.View>
        implements IMessageMainContract.Presenter {

    /**
     * The same instance is handed to the view on every refresh and is refilled in place rather
     * than replaced.
     */
    private List<MessageListEntiry> messageList;
    /**
     * Set by every loadChatList call and reused by deleteMessageListEntity.
     */
    private int listType;

    public MessageMainPresenter(Context context, IMessageMainContract.View view) {
        super(context, view);
        messageList = new ArrayList<>();
    }


    @Override
    @SuppressLint("CheckResult")
    public void loadChatList(final int type, final boolean isShowLoading) {
        // Stored before the load starts, so a later delete reloads this type even if this load
        // fails.
        listType = type;
        if (isShowLoading) {
            mView.showLoading();
        }
        addDisposable(RxUtils.subscribeWithCallback(
                new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleList((List) o);
                    }

                    public void handleList(List<MessageListEntiry> list) {
                        // Cleared and then refilled, so the view's reference to messageList sees
                        // the new contents.
                        messageList.clear();
                        messageList.addAll(list);
                        mView.refreshData(messageList);
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                }, new io.reactivex.ObservableOnSubscribe<List<MessageListEntiry>>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<List<MessageListEntiry>> e) {
                        // Emits one list per subscription; the session query runs inside
                        // subscribe, not when loadChatList is called.
                        List<MessageListEntiry> list = ChatSessionHelper.getMessageList(type);
                        e.onNext(list);
                    }
                }));
    }

    @Override
    public void skipToChatDetails(int position) {
        // An empty list does nothing; when the list is not empty, position must still be within
        // its bounds.
        if (messageList != null && messageList.size() > 0) {
            final MessageListEntiry temp = messageList.get(position);
            // Routing depends on the query code of the tapped entry. Group notice codes open
            // GroupNotiActivity, group chat codes open ChatActivity with 2, and one-to-one chat
            // codes open ChatActivity with 1 or TeacherChatActivity with 3. Any other code does
            // nothing.
            if (temp.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {
                GroupNotiActivity.start(mContext);
            }else if (temp.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())
                    || temp.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery())
                    || temp.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery())) {
                ChatActivity.start(mContext, messageList.get(position).getSessionId(), 2);
            } else if (temp.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())
                    || temp.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())) {
                // A personage of 0 opens ChatActivity; every other value opens
                // TeacherChatActivity.
                if (messageList.get(position).getPersonage() == 0) {
                    ChatActivity.start(mContext, messageList.get(position).getSessionId(), 1);
                } else {
                    TeacherChatActivity.start(mContext, messageList.get(position).getSessionId(), 3);
                }

            }
        }
    }

    @Override
    public void deleteMessageListEntity(final MessageListEntiry entity) {
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                if (result) {
                    // Reloads the last loaded type without showing the loading indicator.
                    loadChatList(listType,false);
                }
            }

            @Override
            public void onFinish() {

            }

        }, new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> e) {
                // The session's chat records are deleted before the session itself, and then true
                // is emitted so the list reloads.
                ChatEntityQuery.deleteBySession(entity.getSessionId());
                ChatSessionHelper.deleteSession(entity.getSessionId());
                e.onNext(true);
            }
        }));
    }
}
