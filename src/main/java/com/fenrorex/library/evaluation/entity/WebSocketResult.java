/*
 * Envelope for one reply from the websocket scoring service, carrying identifiers, an audio URL,
 * the score block, an error block and the echoed request. OpenApiEvaluation.handleResult treats a
 * null result as failure and uses the request's core type to decide which sub-scores to copy.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * websocket 返回的OpenApi 结果
 */
public class WebSocketResult {
    private String tokenId;
    private String uuid;
    private String audioUrl;
    /**
     * When this is null, handleResult reports -1 instead of delivering scores.
     */
    private OpenApiResult result;
    private OpenApiError error;
    private OpenApiRequest request;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public OpenApiResult getResult() {
        return result;
    }

    public void setResult(OpenApiResult result) {
        this.result = result;
    }

    public OpenApiError getError() {
        return error;
    }

    public void setError(OpenApiError error) {
        this.error = error;
    }

    public OpenApiRequest getRequest() {
        return request;
    }

    public void setRequest(OpenApiRequest request) {
        this.request = request;
    }

    /**
     * The request is left out of this string, so logs show only the ids, the URL, the result and
     * the error.
     */
    @Override
    public String toString() {
        return "WebSocketResult{" +
                "tokenId='" + tokenId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", result=" + result +
                ", error=" + error +
                '}';
    }
}
