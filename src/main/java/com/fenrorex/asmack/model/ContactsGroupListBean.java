/*
 * Wraps the groups of the group list reply in one content list; the list is null until it is set.
 */
package com.fenrorex.asmack.model;

import java.util.List;

/**
 * Body of the group list reply.
 */
public class ContactsGroupListBean {

    private List<GroupBean> content;

    public List<GroupBean> getContent() {
        return content;
    }

    public void setContent(List<GroupBean> content) {
        this.content = content;
    }
}
