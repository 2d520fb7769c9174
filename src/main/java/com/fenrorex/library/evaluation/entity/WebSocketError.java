/*
 * Bean holding the token id, numeric error id and message of a scoring failure received over a
 * websocket. errId reads 0 and the strings read null until set.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * websocket 返回的评分失败消息
 */
public class WebSocketError {
    private String tokenId;
    private int errId;
    private String error;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
