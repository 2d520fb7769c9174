/*
 * Pairs a roomid with one monoid; built either empty and filled by setters or with both values
 * through the two-argument constructor.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body naming a room and one of its members.
 */
public class GroupMasterOutUserReq {

    private String roomid;
    private String monoid;

    public GroupMasterOutUserReq() {
    }

    /**
     * Argument order is roomid then monoid; both are plain strings, so a swap would still compile.
     */
    public GroupMasterOutUserReq(String roomid, String monoid) {
        this.roomid = roomid;
        this.monoid = monoid;
    }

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
