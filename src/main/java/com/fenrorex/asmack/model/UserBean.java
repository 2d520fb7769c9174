/*
 * Holds a user as the server describes it, plus two client-side flags, and orders users for
 * contact lists. compareTo compares the beans' sort keys. sortKey takes the memo name when it is
 * present and not empty, else the nickname, converts it with PinyinUtil.toPinyin and upper-cases
 * the result. The class is Serializable, so a bean can be written out as a whole.
 */
package com.fenrorex.asmack.model;

import com.fenrorex.asmack.util.PinyinUtil;

import java.io.Serializable;

/**
 * A user as the chat server describes it (friend list, search, group member).
 */
public class UserBean implements Serializable, Comparable<UserBean> {

    /**
     * monoid is a String, matching UserEntity, which UserBeanConverter copies from.
     */
    private String monoid;
    private String username;
    private String nickname;
    private String avatar;
    private String birthdate;
    private String adr;
    private String intro;
    private String relationship;
    private String creationDate;
    private String sex;
    private String memoname;
    private String reason;
    /**
     * A primitive int, so it reads 0 when the server leaves it unset.
     */
    private int source;

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMemoname() {
        return memoname;
    }

    public void setMemoname(String memoname) {
        this.memoname = memoname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /** Ticked in a pick list; not sent by the server. */
    public boolean isCheck;

    /** Already a member of the group being edited; not sent by the server. */
    public boolean isInGroup;

    /**
     * isCheck is public and also has these accessors; isInGroup has only a setter and is read
     * through the field.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setInGroup(boolean inGroup) {
        isInGroup = inGroup;
    }

    /** Contacts are listed A to Z by the pinyin of the name shown (memo name, else nickname). */
    @Override
    public int compareTo(UserBean other) {
        // Both sides go through sortKey, so a null other throws NullPointerException. Two
        // different users whose keys are equal compare as 0.
        return sortKey().compareTo(other.sortKey());
    }

    private String sortKey() {
        // A memo name that is null or empty falls back to the nickname; for memoname null and
        // nickname Amy, the key is built from Amy.
        String name = memoname == null || memoname.isEmpty() ? nickname : memoname;
        // With neither name present the key is empty, and an empty key sorts before any non-empty
        // key, so such users come first.
        return name == null ? "" : PinyinUtil.toPinyin(name).toUpperCase();
    }
}
