/*
 * Holds one row of the message list: a session's id, sender, newest message, its time, unread
 * count and state, plus a TeacherEntity attached separately. Equality and hashing use sessionId
 * alone, so collection lookups match entries by session whatever their message fields hold. The
 * natural order sorts by messageTime, newest first.
 */
package com.fenrorex.asmack.entity;

import java.io.Serializable;

public class MessageListEntiry implements Serializable ,Comparable<MessageListEntiry>{

  private Long messageId;
  private String query;
  private String sessionId;
  private String fromUser;
  private String newestMsg;
  private Long messageTime;
  private int personage;
  /**
   * The unread count is stored as text, not as a number.
   */
  private String unReadMsgCount;
  private int messageState;
  private TeacherEntity teacherEntity;

  /**
   * Sets every field except teacherEntity; only setTeacherEntity assigns that one.
   */
  public MessageListEntiry(Long messageId, String query, String sessionId, String fromUser,
      String newestMsg, Long messageTime, int personage, String unReadMsgCount,
      int messageState) {
    this.messageId = messageId;
    this.query = query;
    this.sessionId = sessionId;
    this.fromUser = fromUser;
    this.newestMsg = newestMsg;
    this.messageTime = messageTime;
    this.personage = personage;
    this.unReadMsgCount = unReadMsgCount;
    this.messageState = messageState;
  }

  public MessageListEntiry() {
  }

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

  public String getNewestMsg() {
    return newestMsg;
  }

  public void setNewestMsg(String newestMsg) {
    this.newestMsg = newestMsg;
  }

  public Long getMessageTime() {
    return messageTime;
  }

  public void setMessageTime(Long messageTime) {
    this.messageTime = messageTime;
  }

  public String getUnReadMsgCount() {
    return unReadMsgCount;
  }

  public void setUnReadMsgCount(String unReadMsgCount) {
    this.unReadMsgCount = unReadMsgCount;
  }

  public String getFromUser() {
    return fromUser;
  }

  public void setFromUser(String fromUser) {
    this.fromUser = fromUser;
  }

  public TeacherEntity getTeacherEntity() {
    return teacherEntity;
  }

  public void setTeacherEntity(TeacherEntity teacherEntity) {
    this.teacherEntity = teacherEntity;
  }

  /**
   * Returns 1 when this time is earlier, so later entries sort first. For example, times 100 and
   * 200 give 1 for the 100 entry, and the 200 entry goes ahead. Equal Long values give 0 through
   * equals, and two null times give 0 through the identity check. If exactly one messageTime is
   * null, the call throws NullPointerException.
   */
  @Override
  public int compareTo(MessageListEntiry o) {

    return getMessageTime() == o.getMessageTime() || getMessageTime().equals(o.getMessageTime()) ? 0
        : getMessageTime() < o.getMessageTime() ? 1 : -1;
  }


  /**
   * Entries with the same sessionId are equal even if their times or texts differ. Any other type
   * falls back to Object identity. A null sessionId on this side throws NullPointerException.
   */
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof MessageListEntiry){
      return getSessionId().equals(((MessageListEntiry)obj).getSessionId());
    }else {
      return super.equals(obj);
    }

  }

  /**
   * Uses only sessionId, which keeps hashing consistent with equals; a null sessionId hashes to 0.
   */
  @Override
  public int hashCode() {
    return sessionId == null ? 0 : sessionId.hashCode();
  }



  @Override
  public String toString() {
    return "MessageListEntiry{" +
        "messageId=" + messageId +
        ", query='" + query + '\'' +
        ", sessionId='" + sessionId + '\'' +
        ", fromUser='" + fromUser + '\'' +
        ", newestMsg='" + newestMsg + '\'' +
        ", messageTime=" + messageTime +
        ", unReadMsgCount='" + unReadMsgCount + '\'' +
        ", teacherEntity=" + teacherEntity +
        '}';
  }

  public int getMessageState() {
    return messageState;
  }

  public void setMessageState(int messageState) {
    this.messageState = messageState;
  }

  public int getPersonage() {
    return personage;
  }

  public void setPersonage(int personage) {
    this.personage = personage;
  }
}
