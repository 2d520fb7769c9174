package com.fenrorex.asmack.model;

import java.util.List;

/**
 * Body of the group search reply: the groups found.
 */
public class GroupInfoBean {

    private List<GroupBean> content;

    public List<GroupBean> getContent() {
        return content;
    }

    public void setContent(List<GroupBean> content) {
        this.content = content;
    }
}
