/*
 * Carries one groupMemoname string behind a getter and setter; nothing checks it, so null or empty
 * text passes through unchanged.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a member-renamed-in-group notice.
 */
public class GroupMenonameChangeMessageBean implements Serializable {

    private String groupMemoname;

    public String getGroupMemoname() {
        return groupMemoname;
    }

    public void setGroupMemoname(String groupMemoname) {
        this.groupMemoname = groupMemoname;
    }
}
