/*
 * Pairs a roomid with the new roomname; built either empty and filled by setters or with both
 * values at construction.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body renaming a room.
 */
public class UpdateGroupNicknameReq {

    private String roomid;
    private String roomname;

    public UpdateGroupNicknameReq() {
    }

    /**
     * Order is roomid then roomname; both are strings, so a swap compiles unnoticed.
     */
    public UpdateGroupNicknameReq(String roomid, String roomname) {
        this.roomid = roomid;
        this.roomname = roomname;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
