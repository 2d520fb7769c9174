/*
 * Holds one learning-circle post with a local row id, a creation time as a long, the post text in
 * contents, further data as a string, and two int codes for type and status. It is a plain holder
 * that the full constructor or the setters fill.
 */
package com.fenrorex.asmack.entity;

/**
 * The learning-circle post being written (draft) or waiting to be sent.
 */
public class EidtLearnCircleEntity {

    private Long id;
    /**
     * This is a primitive long, so an unset creation time reads 0 rather than null, unlike id.
     */
    private long createTime;
    private String tId;
    private String contents;
    private String data;
    private int type;
    private int status;

    /**
     * Fills all seven fields; the no-argument constructor instead leaves the strings null and the
     * ints 0.
     */
    public EidtLearnCircleEntity(Long id, long createTime, String tId, String contents, String data, int type, int status) {
        this.id = id;
        this.createTime = createTime;
        this.tId = tId;
        this.contents = contents;
        this.data = data;
        this.type = type;
        this.status = status;
    }

    public EidtLearnCircleEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTId() {
        return this.tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public String getContents() {
        return this.contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
