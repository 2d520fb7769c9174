package com.fenrorex.asmack.responseBean;

/**
 * Body of the create-room reply; content is JSON text holding roomid.
 */
public class CreateGroupSuccessRps {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
