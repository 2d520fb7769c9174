// Stand-in for the mpush client library's HttpRequest (obfuscated as com.mpush.a.c.b).
package com.mpush.a.c;

public class b {
    public final byte method;
    public final String uri;
    public byte[] body;
    public String contentType;
    public int timeout;
    public a callback;

    public b(byte method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    /** set body */
    public b a(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    /** set timeout */
    public b a(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** set callback */
    public b a(a callback) {
        this.callback = callback;
        return this;
    }
}
