/*
 * Pairs a roomid with a canverif value, both held as strings; the class itself gives canverif no
 * fixed set of values.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body setting whether an invitation must be checked.
 */
public class GroupAuthReq {

    private String roomid;
    /**
     * A string, not a boolean, so the caller chooses its exact text.
     */
    private String canverif;

    public GroupAuthReq() {
    }

    public GroupAuthReq(String roomid, String canverif) {
        this.roomid = roomid;
        this.canverif = canverif;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getCanverif() {
        return canverif;
    }

    public void setCanverif(String canverif) {
        this.canverif = canverif;
    }
}
