/*
 * Carries a roomid and a monoid as two independent strings behind getters and setters; no
 * constructor sets them, so both start null until set.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a member-left / member-removed notice.
 */
public class OutMemberMessageBean implements Serializable {

    private String roomid;
    private String monoid;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }
}
