/*
 * Lists conversations on the main message screen. Each MessageListEntiry is sorted by its query
 * code into one of five view types (0 to 4), and four registered conversation providers draw the
 * rows. Every provider gets the same entry list and the OnMessageClickListener, which carries a
 * tapped row's entity back to the owner of the list.
 */
package com.fenrorex.educate.message.chat.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.educate.message.chat.adapter.conversation.ChatMessageProvider;
import com.fenrorex.educate.message.chat.adapter.conversation.GroupMessageProvider;
import com.fenrorex.educate.message.chat.adapter.conversation.GroupNotifyItem;
import com.fenrorex.educate.message.chat.adapter.conversation.TeacherItem;

import java.util.List;

public class MessageMainAdapter extends MultipleItemRvAdapter {

    private final List<MessageListEntiry> messageList;
    private OnMessageClickListener clickListener;

    public MessageMainAdapter(@Nullable List<MessageListEntiry> data, OnMessageClickListener clickListener) {
        super(data);
        // Shared with each provider in registerItemProvider.
        messageList = data;
        this.clickListener = clickListener;
    }

    @Override
    protected int getViewType(Object t) {
        return resolveViewType((MessageListEntiry) t);
    }

    // 3: group notifications, 2: group chats, 1: one-to-one chats, 4: initial friend add, 0: anything else.
    protected int resolveViewType(MessageListEntiry t) {
        if (t.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())
                || t.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {
            return 3;
        } else if (t.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())
                || t.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())
                || t.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())
                || t.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())
                || t.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())
                || t.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery())
                || t.getQuery().equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery())) {
            return 2;
        } else if (t.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                || t.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                || t.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                || t.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())
                || t.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())) {
            return 1;
        } else if (t.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())) {
            return 4;
        }
        // Any query code not named in the lists above gets 0.
        return 0;
    }

    @Override
    public void registerItemProvider() {
        // The view type each provider handles is set inside that provider.
        mProviderDelegate.registerProvider(new TeacherItem(messageList, clickListener));
        mProviderDelegate.registerProvider(new GroupMessageProvider(messageList, clickListener));
        mProviderDelegate.registerProvider(new GroupNotifyItem(messageList, clickListener));
        mProviderDelegate.registerProvider(new ChatMessageProvider(messageList, clickListener));
    }

    /**
     * Passed to every provider, so a row can report the entry it shows.
     */
    public interface OnMessageClickListener {
        void onItemClick(MessageListEntiry msg);
    }
}
