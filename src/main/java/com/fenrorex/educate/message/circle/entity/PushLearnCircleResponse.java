package com.fenrorex.educate.message.circle.entity;

/**
 * Response of travelnotes/releaseTn.shtml. body is the id of the published post.
 */
public class PushLearnCircleResponse {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
