/*
 * Pairs a roomid with the roomnickname this user wants in that room; built empty and filled by
 * setters or with both values at construction.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body setting this user's nickname in a room.
 */
public class UpdateSelfNicknameFromGroupReq {

    private String roomid;
    private String roomnickname;

    public UpdateSelfNicknameFromGroupReq() {
    }

    /**
     * Order is roomid then roomnickname; both are strings, so a swapped call still compiles.
     */
    public UpdateSelfNicknameFromGroupReq(String roomid, String roomnickname) {
        this.roomid = roomid;
        this.roomnickname = roomnickname;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomnickname() {
        return roomnickname;
    }

    public void setRoomnickname(String roomnickname) {
        this.roomnickname = roomnickname;
    }
}
