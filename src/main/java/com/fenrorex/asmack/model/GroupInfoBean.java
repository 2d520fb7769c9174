package com.fenrorex.asmack.model;

/**
 * Body of the group search reply.
 */
public class GroupInfoBean {

    private GroupBean content;

    public GroupBean getContent() {
        return content;
    }

    public void setContent(GroupBean content) {
        this.content = content;
    }
}
