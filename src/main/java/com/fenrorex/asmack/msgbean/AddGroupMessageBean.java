/*
 * Holds the inviter, reason and room id of a group-join message; every field is a String, so the
 * class serializes without any extra handling.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

public class AddGroupMessageBean implements Serializable{

    /**
     * reason : invite
     * roomid : 20180329160641415227
     */

    private String inviter;
    private String reason;
    private String roomid;

    /**
     * inviter is not among the sample values above and stays null until set.
     */
    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
