package com.fenrorex.asmack.data;

import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.LoginCache;

/**
 * Builds the message envelopes this account sends: from the logged-in monoid, protocol version
 * "1.0.0", message id and send time from the clock.
 */
public class MessageFactory {

    /**
     * A message of the given kind to a user or room; content may be null for a bare command.
     */
    public static IMProtocal createProtocal(String toUser, ImQueryCode code, Object content) {
        IMProtocal protocal = new IMProtocal(code.getQuery(), "message", LoginCache.getLogin().monoid, content);
        protocal.setToUser(toUser);
        return protocal;
    }

    /**
     * A command or local notice with no content.
     */
    public static IMProtocal createProtocal(String toUser, ImQueryCode code) {
        return createProtocal(toUser, code, (Object) null);
    }

    /**
     * A command on one message (a recall): it goes under the id of the message it acts on, which
     * the receiving ChatMessageUpdateProcessor looks up.
     */
    public static IMProtocal createProtocal(String toUser, ImQueryCode code, Long messageId) {
        IMProtocal protocal = createProtocal(toUser, code, (Object) null);
        protocal.setMessageId(messageId);
        return protocal;
    }

    /**
     * The envelope of a stored message, for sending it again under the same message id. The
     * caller sets the typed content.
     */
    public static IMProtocal createProtocal(ChatEntity entity) {
        IMProtocal protocal = new IMProtocal(entity.getQuery(), "message", entity.getFromAccount(), entity.getContent());
        protocal.setToUser(entity.getSessionId());
        protocal.setMessageId(entity.getMessageId());
        return protocal;
    }
}
