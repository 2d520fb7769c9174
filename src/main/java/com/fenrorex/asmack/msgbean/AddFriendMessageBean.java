/*
 * Carries the reason and a memo name for a friend-add message; toString prints both fields,
 * showing unset ones as the text null.
 */
package com.fenrorex.asmack.msgbean;

public class AddFriendMessageBean {

    /**
     * memoname : 好友
     */

    private String reason;

    private String memoname;

    /**
     * Leaves both fields null for code that fills them through the setters; the two-argument
     * constructor sets both at once.
     */
    public AddFriendMessageBean(){};

    public AddFriendMessageBean(String reason, String memoname) {
        this.reason = reason;
        this.memoname = memoname;
    }

    @Override
    public String toString() {
        return "AddFriendMessageBean{" +
                "reason='" + reason + '\'' +
                ", memoname='" + memoname + '\'' +
                '}';
    }


    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    public String getMemoname() {
        return memoname;
    }

    public void setMemoname(String memoname) {
        this.memoname = memoname;
    }
}
