/*
 * Carries one roomid string behind a getter and setter, stored as given with no check.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a group card message.
 */
public class VcardMessageBean implements Serializable {

    private String roomid;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
