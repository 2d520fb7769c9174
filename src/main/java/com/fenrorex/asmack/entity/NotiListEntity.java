/*
 * Carries one notification: a Long id, the sender's account, a query string, an int state, a Long
 * time and text content. It defines no equals, hashCode or ordering of its own. Two instances with
 * the same messageId therefore count as different objects in collections, and lists of them keep
 * whatever order they were added in.
 */
package com.fenrorex.asmack.entity;

import java.io.Serializable;

public class NotiListEntity implements Serializable {

    private Long messageId;
    private String fromAccount;
    private String query;
    /**
     * Primitive int, so it reads 0 when never set, while the boxed messageId and messageTime stay
     * null.
     */
    private int  notiState;
    private Long messageTime;
    private String content;

    /**
     * Assigns all six fields in the order given. The no-argument constructor leaves every Long and
     * String field null.
     */
    public NotiListEntity(Long messageId, String fromAccount, String query, int notiState, Long messageTime, String content) {
        this.messageId = messageId;
        this.fromAccount = fromAccount;
        this.query = query;
        this.notiState = notiState;
        this.messageTime = messageTime;
        this.content = content;
    }

    public NotiListEntity() {
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getNotiState() {
        return notiState;
    }

    public void setNotiState(int notiState) {
        this.notiState = notiState;
    }

    public Long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Long messageTime) {
        this.messageTime = messageTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
