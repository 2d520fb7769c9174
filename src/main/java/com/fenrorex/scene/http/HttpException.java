/*
 * Checked exception carrying a status code beside the message. The cause-only constructor fixes
 * the code at -1, and its message comes from the cause.
 */
package com.fenrorex.scene.http;

/**
 * 场景识别请求失败：code 为 HTTP 状态码（连接失败时为 -1）
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
