/*
 * Updates the stored query of one chat message, found by message id within the toUser session.
 * When isSelf is set, it also refreshes that session's list entry from the session's newest stored
 * message.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.model.IMProtocal;

/**
 * 更新消息状态
 */
public class ChatMessageUpdateProcessor implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // The arguments go in the order message id, then session. If no stored message matches,
        // the update is skipped, but the session refresh below still runs.
        ChatEntity chatEntity = ChatEntityQuery.findBySessionAndMessageId(bean.getMessageId(), bean.getToUser());
        if (chatEntity != null) {
            chatEntity.setQuery(bean.getQuery());
            ChatEntityQuery.updateChat(chatEntity);
        }
        if (isSelf){
        // The preview is taken from the latest message in the session, not from the one just
        // updated. Updating an older message therefore leaves the preview text on the newest one.
        ChatEntity newestChatEntity = ChatEntityQuery.findLatestBySession(bean.getToUser());
        if (newestChatEntity!=null){
            MessageListEntiry messageListEntiry= ChatSessionHelper.findSession(bean.getToUser());
            if (messageListEntiry!=null) {
                messageListEntiry.setNewestMsg(newestChatEntity.getContent());
                messageListEntiry.setQuery(newestChatEntity.getQuery());
                ChatSessionHelper.updateSession(messageListEntiry);
            }
        }
        }

    }
}
