// Stand-in for the mpush client library (com.mpush.api.http.HttpRequest), which no registry serves.
package com.mpush.api.http;

public class HttpRequest {
    public final byte method;
    public final String uri;
    public byte[] body;
    public String contentType;
    public int timeout;
    public HttpCallback callback;

    public HttpRequest(byte method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    public HttpRequest setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public HttpRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpRequest setCallback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }
}
