package com.fenrorex.asmack.model;

import java.util.List;

/**
 * Body of a user search reply.
 */
public class UserInfoBean {

    private List<UserBean> content;

    public List<UserBean> getContent() {
        return content;
    }

    public void setContent(List<UserBean> content) {
        this.content = content;
    }
}
