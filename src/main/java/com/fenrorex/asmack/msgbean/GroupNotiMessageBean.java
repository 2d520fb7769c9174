/*
 * Pairs a notice string with a room id for a group notice message; both fields are Strings that
 * stay null until their setters run.
 */
package com.fenrorex.asmack.msgbean;

public class GroupNotiMessageBean {

    /**
     * noticeStr : 2
     * roomid : 20180329160641415227
     */

    private String noticeStr;
    private String roomid;


    public String getNoticeStr() {
        return noticeStr;
    }

    public void setNoticeStr(String noticeStr) {
        this.noticeStr = noticeStr;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }
}
