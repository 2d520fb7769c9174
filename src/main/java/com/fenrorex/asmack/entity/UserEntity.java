/*
 * Holds one user row: a local id plus the same thirteen profile fields that UserBean carries,
 * which lets UserBeanConverter copy it field by field. Every profile value is a string except
 * source, which is an int. It is a plain holder that the full constructor or the setters fill.
 */
package com.fenrorex.asmack.entity;

/**
 * A user known to this account: friend, stranger met in a group or search, or an add-friend request sender.
 */
public class UserEntity {

    /**
     * Local row key; UserBeanConverter drops it because UserBean has no id.
     */
    private Long id;
    /**
     * monoid is a String here but a Long in GroupMemberEntity.
     */
    private String monoid;
    private String username;
    private String nickname;
    private String avatar;
    /**
     * Birthdate and creationDate are kept as strings; nothing in this class parses or checks their
     * form.
     */
    private String birthdate;
    private String adr;
    private String intro;
    private String relationship;
    private String creationDate;
    private String sex;
    /**
     * UserBean sorts by this name when it is set and not empty, and falls back to nickname
     * otherwise.
     */
    private String memoname;
    private String reason;
    /**
     * source is a primitive int, so the no-argument constructor leaves it 0 while the string
     * fields start null.
     */
    private int source;

    /**
     * Takes all fourteen fields in declaration order, id first.
     */
    public UserEntity(Long id, String monoid, String username, String nickname, String avatar, String birthdate, String adr, String intro, String relationship, String creationDate, String sex, String memoname, String reason, int source) {
        this.id = id;
        this.monoid = monoid;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.birthdate = birthdate;
        this.adr = adr;
        this.intro = intro;
        this.relationship = relationship;
        this.creationDate = creationDate;
        this.sex = sex;
        this.memoname = memoname;
        this.reason = reason;
        this.source = source;
    }

    public UserEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMonoid() {
        return this.monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getBirthdate() {
        return this.birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getAdr() {
        return this.adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRelationship() {
        return this.relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMemoname() {
        return this.memoname;
    }

    public void setMemoname(String memoname) {
        this.memoname = memoname;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
