/*
 * Carries one roomid string behind a getter and setter; Serializable, so Java object serialization
 * can write it.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a group-dissolved notice.
 */
public class DissolveGroupMessageBean implements Serializable {

    private String roomid;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
