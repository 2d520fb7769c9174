package com.fenrorex.universal.entity.push;

/**
 * A push body carrying json as a string.
 */
public class Content {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
