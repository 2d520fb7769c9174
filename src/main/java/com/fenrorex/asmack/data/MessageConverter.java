/*
 * Copies message data into IMMessages from one of two sources: an IMProtocal envelope together
 * with a chosen SendState, or a ChatEntity row. The envelope path serializes the content object to
 * JSON text with fastjson. The row path copies the content string unchanged, since it is already
 * text.
 */
package com.fenrorex.asmack.data;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;

/**
 * Turns envelopes and stored rows into IMMessages, the form DaoManager stores.
 */
public class MessageConverter {

    /**
     * The session is toUser and the content is stored as JSON text, as ChatEntityQuery does.
     */
    public static IMMessages toIMMessages(IMProtocal protocal, SendState state) {
        IMMessages messages = new IMMessages();
        messages.setMessageId(protocal.getMessageId());
        messages.setQuery(protocal.getQuery());
        messages.setSessionId(protocal.getToUser());
        messages.setFromAccount(protocal.getFromUser());
        messages.setContent(JSON.toJSONString(protocal.getContent()));
        // The state is stored as the int that SendState.getValue returns, not as the enum itself.
        messages.setMessageState(state.getValue());
        messages.setMessageTime(protocal.getSendTime());
        return messages;
    }

    public static IMMessages toIMMessages(ChatEntity entity) {
        IMMessages messages = new IMMessages();
        messages.setMessageId(entity.getMessageId());
        messages.setQuery(entity.getQuery());
        messages.setSessionId(entity.getSessionId());
        messages.setFromAccount(entity.getFromAccount());
        // The row already holds text, so it is copied without being serialized a second time.
        messages.setContent(entity.getContent());
        messages.setMessageState(entity.getMessageState());
        messages.setMessageTime(entity.getMessageTime());
        return messages;
    }
}
