/*
 * Mutable holder of an enabled flag and an IMMessages value. enabled starts false and messages
 * starts null until their setters are called; only the flag has a getter.
 */
package com.fenrorex.asmack.holder;

import com.fenrorex.asmack.model.IMMessages;

public class MessageState {
    private boolean enabled;
    private IMMessages messages;

    public MessageState() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMessages(IMMessages messages) {
        this.messages = messages;
    }
}
