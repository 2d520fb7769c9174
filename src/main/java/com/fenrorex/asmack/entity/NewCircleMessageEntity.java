/*
 * Holds one learning-circle notice: a local row id, the creation time as a string, the sender's
 * nickname and avatar, reply text, an int operation code, and pictures and videos as strings. It
 * also has two int flags for read and deleted. It is a plain holder that the full constructor or
 * the setters fill.
 */
package com.fenrorex.asmack.entity;

/**
 * A learning-circle notice pushed to this account (comment, reply, like).
 */
public class NewCircleMessageEntity {

    private Long id;
    /**
     * Creation time is a string here, unlike the long createTime of EidtLearnCircleEntity, so
     * ordering by time needs parsing first.
     */
    private String createTime;
    private String nickname;
    private String avatar;
    private String rContents;
    /**
     * The accessors for this field and for rContents write the r in capitals: getROperating and
     * getRContents.
     */
    private int rOperating;
    private String pictures;
    private String videos;
    /**
     * isRead and isDelete are ints rather than booleans; with the no-argument constructor both
     * start at 0.
     */
    private int isRead;
    private int isDelete;

    /**
     * Fills all ten fields in declaration order.
     */
    public NewCircleMessageEntity(Long id, String createTime, String nickname, String avatar, String rContents, int rOperating, String pictures, String videos, int isRead, int isDelete) {
        this.id = id;
        this.createTime = createTime;
        this.nickname = nickname;
        this.avatar = avatar;
        this.rContents = rContents;
        this.rOperating = rOperating;
        this.pictures = pictures;
        this.videos = videos;
        this.isRead = isRead;
        this.isDelete = isDelete;
    }

    public NewCircleMessageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getRContents() {
        return this.rContents;
    }

    public void setRContents(String rContents) {
        this.rContents = rContents;
    }

    public int getROperating() {
        return this.rOperating;
    }

    public void setROperating(int rOperating) {
        this.rOperating = rOperating;
    }

    public String getPictures() {
        return this.pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getVideos() {
        return this.videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public int getIsRead() {
        return this.isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
