/*
 * Models one instant-message envelope: who sends it, to which user or group, a category in query,
 * a message name, send time, a message id, a protocol version and an untyped content payload.
 * Content is typed Object, so any object can be attached, and toString renders it through that
 * object's own toString.
 */
package com.fenrorex.asmack.model;

public class IMProtocal {
    /**
     * 消息主体
     */
    private String msgName;
    /**
     * 上报时的发送时间（毫秒级）
     */
    private Long sendTime;
    /**
     * 消息ID
     */
    private Long messageId;
    /**
     * 发送用户ID
     */
    private String fromUser;
    /**
     * 接收方的用户或群
     */
    private String toUser;
    /**
     * im消息协议版本ver
     */
    private String ver;
    /**
     * 消息内容
     */
    private Object content;

    /**
     * 消息类目
     */
    private String query;

    /**
     * An int with no comment of its own; it defaults to 0, neither constructor sets it and
     * toString does not print it.
     */
    private int personage;

    /**
     * Leaves every field null, including ver and both timestamps, for code that fills the message
     * through setters.
     */
    public IMProtocal(){}

    /**
     * Sets messageId and sendTime from two separate reads of the millisecond clock, so they can
     * differ by one if the clock ticks between them, and two messages built in the same
     * millisecond get the same messageId; toUser stays null and ver is fixed at 1.0.0.
     */
    public IMProtocal(String query, String msgName, String fromUser, Object content) {

        this.query = query;
        this.msgName = msgName;
        this.fromUser = fromUser;
        this.content = content;
        this.messageId = System.currentTimeMillis();
        this.sendTime = System.currentTimeMillis();
        this.ver = "1.0.0";
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public int getPersonage() {
        return personage;
    }

    public void setPersonage(int personage) {
        this.personage = personage;
    }

    @Override
    public String toString() {
        return "IMProtocal{" +
                "query='" + query + '\'' +
                ", messageId=" + messageId +
                ", msgName='" + msgName + '\'' +
                ", sendTime=" + sendTime +
                ", fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", ver='" + ver + '\'' +
                ", content=" + content +
                '}';
    }
}
