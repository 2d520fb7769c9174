/*
 * Carries two ids, memonoid and friendmonoid, as a plain request body with getters and setters;
 * the constructor fills both, so neither starts null unless null is passed.
 */
package com.fenrorex.asmack.requestBean;

public class EducateAddOrDelFriendReq {
    private String memonoid;
    private String friendmonoid;

    public EducateAddOrDelFriendReq(String memonoid, String friendmonoid) {
        this.memonoid = memonoid;
        this.friendmonoid = friendmonoid;
    }

    public String getMemonoid() {
        return memonoid;
    }

    public void setMemonoid(String memonoid) {
        this.memonoid = memonoid;
    }

    public String getFriendmonoid() {
        return friendmonoid;
    }

    public void setFriendmonoid(String friendmonoid) {
        this.friendmonoid = friendmonoid;
    }
}
