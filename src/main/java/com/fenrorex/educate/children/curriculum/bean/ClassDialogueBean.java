/*
 * Holds one dialogue entry (its element text, audio, passType and the sid, sidtype and subtype
 * values) as a mutable holder. It reports its itemType through the MultiItemEntity interface. Each
 * field is set once by the constructor and can be replaced through its setter.
 */
package com.fenrorex.educate.children.curriculum.bean;

import educate.fenrorex.common.entity.MultiItemEntity;

public class ClassDialogueBean implements MultiItemEntity {
    /**
     * ITEM_LEFT and ITEM_RIGHT are the two itemType values named here, but the constructor and
     * setItemType store any int without checking it against them.
     */
    public static final int ITEM_LEFT = 0;
    public static final int ITEM_RIGHT = 1;
    private int itemType;
    private int passType;
    private String element;
    private String sid;
    private int sidtype;
    private int subtype;
    private String audio;

    /**
     * Every field is filled in this one call, and no no-arg constructor exists, so each instance
     * starts populated. Any of the String fields may still be null.
     */
    public ClassDialogueBean(int itemType, int passType, String element, String sid, int sidtype, int subtype, String audio) {
        this.itemType = itemType;
        this.passType = passType;
        this.element = element;
        this.sid = sid;
        this.sidtype = sidtype;
        this.subtype = subtype;
        this.audio = audio;
    }

    /**
     * The matching getter is getItemType further down, which is the overridden interface method.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPassType() {
        return passType;
    }

    public void setPassType(int passType) {
        this.passType = passType;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getSidtype() {
        return sidtype;
    }

    public void setSidtype(int sidtype) {
        this.sidtype = sidtype;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Satisfies MultiItemEntity by returning whatever was last given to the constructor or
     * setItemType.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        // Uses string concatenation, so a null element, sid or audio prints as 'null' inside the
        // quotes rather than failing.
        return "ClassDialogueBean{" +
                "itemType=" + itemType +
                ", passType=" + passType +
                ", element='" + element + '\'' +
                ", sid='" + sid + '\'' +
                ", sidtype=" + sidtype +
                ", subtype=" + subtype +
                ", audio='" + audio + '\'' +
                '}';
    }
}
