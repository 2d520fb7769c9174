/*
 * Wraps a single roomid, settable at construction or later through setRoomid; nothing checks it
 * for null.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body naming one room.
 */
public class UserOutGroupReq {

    private String roomid;

    public UserOutGroupReq() {
    }

    public UserOutGroupReq(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
