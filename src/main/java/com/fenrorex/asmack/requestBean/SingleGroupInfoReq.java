/*
 * Wraps a single roomid for a detail query, settable at construction or later through setRoomid.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body of a group detail query.
 */
public class SingleGroupInfoReq {

    private String roomid;

    public SingleGroupInfoReq() {
    }

    public SingleGroupInfoReq(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
