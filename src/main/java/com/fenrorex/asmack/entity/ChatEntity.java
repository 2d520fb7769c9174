/*
 * Holds one stored chat message: a local row id, the message id from the envelope, its session,
 * its sender, the query kind, the content as text, an int send state and the send time. The full
 * constructor or the setters fill it. The playing flag is transient and is left out of that
 * constructor, so it lives only in memory.
 */
package com.fenrorex.asmack.entity;

/**
 * One chat message row of a session (sessionId = friend monoid or room id).
 */
public class ChatEntity {

    /**
     * Local row key, kept apart from messageId, which is the id the envelope carries.
     */
    private Long id;
    private Long messageId;
    private String sessionId;
    private String fromAccount;
    private String query;
    /**
     * Content is held as a string; a reader that needs the typed object must parse it from this
     * text.
     */
    private String content;
    /**
     * The send state as an int value, the same number IMMessages carries, not the enum.
     */
    private int messageState;
    private Long messageTime;
    /** Whether its audio is playing now; not stored. */
    private transient boolean playing;

    /**
     * Takes every stored field except playing, so an entity built here starts with playing false.
     */
    public ChatEntity(Long id, Long messageId, String sessionId, String fromAccount, String query, String content, int messageState, Long messageTime) {
        this.id = id;
        this.messageId = messageId;
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.query = query;
        this.content = content;
        this.messageState = messageState;
        this.messageTime = messageTime;
    }

    public ChatEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getFromAccount() {
        return this.fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageState() {
        return this.messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public Long getMessageTime() {
        return this.messageTime;
    }

    public void setMessageTime(Long messageTime) {
        this.messageTime = messageTime;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
