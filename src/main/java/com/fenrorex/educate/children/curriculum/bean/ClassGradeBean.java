/*
 * Carries the values needed to grade one answer: monoid, from, sourceId, classtid, sid, sidtype,
 * subtype, passSign and the path of the recorded audio. Every field is set by the single
 * constructor and exposed through its own getter and setter.
 */
package com.fenrorex.educate.children.curriculum.bean;

/**
 * 答题评分包装类
 */
public class ClassGradeBean {
    private String monoid;
    private int from;
    private String sourceId;
    private String classtid;
    private String sid;
    private int sidtype;
    private int subtype;
    /**
     * passSign is a plain int, and this class applies no range check to it or to the other ints.
     */
    private int passSign;
    private String audioPath;

    /**
     * Takes all nine values by position. sid, sidtype and subtype share their names and types with
     * the same fields in ClassDialogueBean, and the three adjacent Strings are easy to swap by
     * mistake.
     */
    public ClassGradeBean(String monoid, int from, String sourceId, String classtid, String sid, int sidtype, int subtype, int passSign, String audioPath) {
        this.monoid = monoid;
        this.from = from;
        this.sourceId = sourceId;
        this.classtid = classtid;
        this.sid = sid;
        this.sidtype = sidtype;
        this.subtype = subtype;
        this.passSign = passSign;
        this.audioPath = audioPath;
    }

    /**
     * Returns the stored value as given, with no defaulting.
     */
    public int getPassSign() {
        return passSign;
    }

    public void setPassSign(int passSign) {
        this.passSign = passSign;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getSidtype() {
        return sidtype;
    }

    public void setSidtype(int sidtype) {
        this.sidtype = sidtype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getClasstid() {
        return classtid;
    }

    public void setClasstid(String classtid) {
        this.classtid = classtid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }

    /**
     * Holds whatever path string was passed in, and nothing here checks that a file exists there.
     */
    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
}
