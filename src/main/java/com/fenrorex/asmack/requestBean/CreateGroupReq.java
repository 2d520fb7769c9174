/*
 * Holds the four settings of a new room: type and roomname as strings, maxuser and persistent as
 * ints. Either the no-argument constructor with setters or the four-argument constructor fills
 * them.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body creating a room.
 */
public class CreateGroupReq {

    private String type;
    /**
     * Stored as given; nothing here rejects zero or negative values.
     */
    private int maxuser;
    /**
     * An int rather than a boolean; the class puts no limit on which values it takes.
     */
    private int persistent;
    private String roomname;

    public CreateGroupReq() {
    }

    public CreateGroupReq(String type, int maxuser, int persistent, String roomname) {
        this.type = type;
        this.maxuser = maxuser;
        this.persistent = persistent;
        this.roomname = roomname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMaxuser() {
        return maxuser;
    }

    public void setMaxuser(int maxuser) {
        this.maxuser = maxuser;
    }

    public int getPersistent() {
        return persistent;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
