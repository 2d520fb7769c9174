/*
 * Carries the inviter of a join as one string; it can be built empty and filled by setInviter, or
 * given the inviter at construction.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a new-member-joined notice.
 */
public class NewMemberJoinGroupMessageBean implements Serializable {

    private String inviter;

    public NewMemberJoinGroupMessageBean() {
    }

    public NewMemberJoinGroupMessageBean(String inviter) {
        this.inviter = inviter;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }
}
