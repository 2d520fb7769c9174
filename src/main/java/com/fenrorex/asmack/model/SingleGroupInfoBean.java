package com.fenrorex.asmack.model;

/**
 * Body of the group detail reply.
 */
public class SingleGroupInfoBean {

    private GroupBean content;

    public GroupBean getContent() {
        return content;
    }

    public void setContent(GroupBean content) {
        this.content = content;
    }
}
