/*
 * Wraps the users of the friend list reply in one content list, which is null until set.
 */
package com.fenrorex.asmack.model;

import java.util.List;

/**
 * Body of the friend list reply.
 */
public class ContactsUserListBean {

    private List<UserBean> content;

    public List<UserBean> getContent() {
        return content;
    }

    public void setContent(List<UserBean> content) {
        this.content = content;
    }
}
