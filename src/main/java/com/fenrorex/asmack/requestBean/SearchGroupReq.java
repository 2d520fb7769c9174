/*
 * Wraps a single roomid for a group search, settable at construction or later through setRoomid.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body of a group search.
 */
public class SearchGroupReq {

    private String roomid;

    public SearchGroupReq() {
    }

    public SearchGroupReq(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
