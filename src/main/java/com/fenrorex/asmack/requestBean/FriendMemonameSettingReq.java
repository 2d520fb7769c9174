/*
 * Pairs a friendmonoid with the memoname to set for it; built either empty and filled by setters
 * or with both values at construction.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body setting the memo name of a friend.
 */
public class FriendMemonameSettingReq {

    private String friendmonoid;
    /**
     * Stored as given, so null or empty text passes through unchecked.
     */
    private String memoname;

    public FriendMemonameSettingReq() {
    }

    public FriendMemonameSettingReq(String friendmonoid, String memoname) {
        this.friendmonoid = friendmonoid;
        this.memoname = memoname;
    }

    public String getFriendmonoid() {
        return friendmonoid;
    }

    public void setFriendmonoid(String friendmonoid) {
        this.friendmonoid = friendmonoid;
    }

    public String getMemoname() {
        return memoname;
    }

    public void setMemoname(String memoname) {
        this.memoname = memoname;
    }
}
