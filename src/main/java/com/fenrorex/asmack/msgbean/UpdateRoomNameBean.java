/*
 * Carries one roomname string behind a getter and setter; Serializable, so Java object
 * serialization can write it.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a room-renamed notice.
 */
public class UpdateRoomNameBean implements Serializable {

    private String roomname;

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
