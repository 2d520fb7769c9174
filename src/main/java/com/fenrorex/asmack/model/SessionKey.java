/*
 * Composite key of a message id and a session id for hash-based lookups; both must be non-null,
 * since equals dereferences them.
 */
package com.fenrorex.asmack.model;

public class SessionKey {

    public Long messageId;
    public String sessionId;

    public SessionKey(Long messageId, String sessionId) {
        this.messageId = messageId;
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SessionKey) {
            SessionKey key = (SessionKey)o;
            if (messageId.compareTo(key.messageId) == 0 && sessionId.equals(key.sessionId)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes only messageId, which stays consistent with equals because equal keys share it.
        return messageId.hashCode();
    }
}
