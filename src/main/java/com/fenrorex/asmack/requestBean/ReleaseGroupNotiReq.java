/*
 * Pairs a roomid with one content string; the same class serves whichever room text the caller
 * puts in content.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body setting a room text (subject or description).
 */
public class ReleaseGroupNotiReq {

    private String roomid;
    private String content;

    public ReleaseGroupNotiReq() {
    }

    /**
     * Order is roomid then content; both are strings, so a swapped call still compiles.
     */
    public ReleaseGroupNotiReq(String roomid, String content) {
        this.roomid = roomid;
        this.content = content;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
