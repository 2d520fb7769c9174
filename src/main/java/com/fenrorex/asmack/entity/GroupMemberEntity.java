/*
 * Holds one member of one chat room: a local row id, the member's monoid, and the roomid that
 * GroupEntity queries by. It also holds the names, avatar, intro and sex as strings. It is a plain
 * holder that the full constructor or the setters fill.
 */
package com.fenrorex.asmack.entity;

/**
 * One member of one chat room.
 */
public class GroupMemberEntity {

    private Long id;
    /**
     * monoid is a Long here, while UserEntity and UserBean keep monoid as a String, so comparing
     * them across classes needs a conversion.
     */
    private Long monoid;
    /**
     * GroupEntity.getGroupMembers finds a room's members by this value, so a member stored with
     * another roomid does not appear in that room's list.
     */
    private Long roomid;
    private String username;
    private String roomnickname;
    private String nickname;
    private String avatar;
    private String intro;
    private String sex;

    /**
     * Fills all nine fields in declaration order; the no-argument constructor leaves every field
     * null.
     */
    public GroupMemberEntity(Long id, Long monoid, Long roomid, String username, String roomnickname, String nickname, String avatar, String intro, String sex) {
        this.id = id;
        this.monoid = monoid;
        this.roomid = roomid;
        this.username = username;
        this.roomnickname = roomnickname;
        this.nickname = nickname;
        this.avatar = avatar;
        this.intro = intro;
        this.sex = sex;
    }

    public GroupMemberEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMonoid() {
        return this.monoid;
    }

    public void setMonoid(Long monoid) {
        this.monoid = monoid;
    }

    public Long getRoomid() {
        return this.roomid;
    }

    public void setRoomid(Long roomid) {
        this.roomid = roomid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoomnickname() {
        return this.roomnickname;
    }

    public void setRoomnickname(String roomnickname) {
        this.roomnickname = roomnickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
