/*
 * Renders a chat conversation as a multi-type list. Each ChatEntity is sorted by sender and query
 * code into a view type, and the registered item providers draw the matching bubble. The
 * constructor stores the current user on the instance for this sorting. It also stores it in
 * ChatItemProvider's static field, which is shared by all providers, so the most recently built
 * adapter sets that user for every provider. The same message list and click listener are handed
 * to each provider when registerItemProvider runs.
 */
package com.fenrorex.educate.message.chat.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.educate.message.chat.adapter.item.AudioItem;
import com.fenrorex.educate.message.chat.adapter.item.ChatItemProvider;
import com.fenrorex.educate.message.chat.adapter.item.GroupVcardProvider;
import com.fenrorex.educate.message.chat.adapter.item.ImageItem2;
import com.fenrorex.educate.message.chat.adapter.item.ImageMessageProvider;
import com.fenrorex.educate.message.chat.adapter.item.NoticeItem;
import com.fenrorex.educate.message.chat.adapter.item.TextMessageProvider;
import com.fenrorex.educate.message.chat.adapter.item.TextMessageProvider2;
import com.fenrorex.educate.message.chat.adapter.item.TranslatedAudioItem;
import com.fenrorex.educate.message.chat.adapter.item.VcardProvider;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;

import educate.fenrorex.common.entity.UserEntity;

import java.util.List;

public class ChatDetailsAdapter extends MultipleItemRvAdapter {

    /**
     * Compared case-insensitively with each message's sender account: a match makes the row
     * outgoing (even type), anything else makes it incoming (odd type).
     */
    private final UserEntity currentUser;
    private final IChatItemClickListener itemClickListener;
    private final List<ChatEntity> chatList;

    public ChatDetailsAdapter(@Nullable List<ChatEntity> data, UserEntity currentUser, IChatItemClickListener itemClickListener) {
        super(data);
        // Kept only so it can be passed to the providers in registerItemProvider, and it may be
        // null as the annotation allows.
        chatList = data;
        this.currentUser = currentUser;
        ChatItemProvider.currentUser = currentUser;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getViewType(Object t) {
        return resolveViewType((ChatEntity) t);
    }

    // Even types are messages sent by the current user, odd types are received ones, 8 is a system notice.
    protected int resolveViewType(ChatEntity t) {
        String fromAccount = t.getFromAccount();

        // This if has no braces, so it covers the whole sent/received block. An empty or null
        // sender skips every check and reaches return 0. Inside the block getQuery() is
        // dereferenced, so a message with a sender must carry a non-null query.
        if (!TextUtils.isEmpty(fromAccount))
            if (fromAccount.equalsIgnoreCase(this.currentUser.getMonoId())) {
                // Each message kind accepts both its one-to-one and its group query code, except
                // vcard, which matches only the one-to-one code.
                if (t.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
                    return 0;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
                    return 2;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                    return 4;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {
                    return 6;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHAT_MSG_NOTI.getQuery())) {
                    // A sent notice still gets 8, not an even type, so notices are drawn the same
                    // way whoever sent them.
                    return 8;
                }
            } else {
                // Received messages use the same groups plus CHAT_AUDIO_TRANSLATION, which is
                // checked only here, so a sent translation message falls through to 0. Example: a
                // received CHATGROUP_IMAGE yields 3.
                if (t.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
                    return 1;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
                    return 3;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHAT_AUDIO_TRANSLATION.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                    return 5;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {
                    return 7;
                } else if (t.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery()) ||
                        t.getQuery().equals(ImQueryCode.CHAT_MSG_NOTI.getQuery())) {
                    // The same nine notice codes as in the sent branch, listed in a different
                    // order.
                    return 8;
                }
            }
        // Reached for an empty sender or an unmatched query code. Both cases get type 0, the
        // sent-text type.
        return 0;
    }

    @Override
    public void registerItemProvider() {
        // Nine providers share the message list and the click listener. The view type each one
        // serves is declared inside the provider. NoticeItem is the only one built without the
        // listener.
        mProviderDelegate.registerProvider(new TextMessageProvider2(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new TextMessageProvider(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new ImageMessageProvider(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new ImageItem2(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new AudioItem(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new TranslatedAudioItem(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new VcardProvider(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new GroupVcardProvider(chatList, itemClickListener));
        mProviderDelegate.registerProvider(new NoticeItem(chatList));
    }
}
