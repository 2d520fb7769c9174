/*
 * Pairs one roomid with a list of monoids, so a single request names several users for the same
 * room.
 */
package com.fenrorex.asmack.requestBean;

import java.util.List;

/**
 * Request body inviting users into a room.
 */
public class AddUserToGroupReq {

    private String roomid;
    private List<String> monoids;

    public AddUserToGroupReq() {
    }

    /**
     * Keeps the given list reference itself, so changes to that list after construction show in
     * getMonoids.
     */
    public AddUserToGroupReq(String roomid, List<String> monoids) {
        this.roomid = roomid;
        this.monoids = monoids;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public List<String> getMonoids() {
        return monoids;
    }

    public void setMonoids(List<String> monoids) {
        this.monoids = monoids;
    }
}
