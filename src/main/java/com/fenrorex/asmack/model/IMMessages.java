/*
 * Holds one message in the shape MessageConverter produces: message id, query kind, session,
 * sender, content as text, an int state and a time. It has no row id and no constructor arguments,
 * so it is filled through its setters.
 */
package com.fenrorex.asmack.model;

/**
 * One message as stored locally: the row behind ChatEntity and NotiListEntity.
 */
public class IMMessages {

    private Long messageId;
    private String query;
    private String sessionId;
    private String fromAccount;
    /**
     * Content is text; MessageConverter turns an envelope's content object into JSON before
     * storing it here.
     */
    private String content;
    /**
     * The state as the int that SendState.getValue gives, not the enum itself.
     */
    private int messageState;
    private Long messageTime;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public Long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Long messageTime) {
        this.messageTime = messageTime;
    }
}
