// Stand-in for the mpush client library's HttpResponse (obfuscated as com.mpush.a.c.c).
package com.mpush.a.c;

public class c {
    /** status code */
    public final int a;
    /** reason phrase */
    public final String b;
    /** body */
    public final byte[] d;

    public c(int statusCode, String reasonPhrase, byte[] body) {
        this.a = statusCode;
        this.b = reasonPhrase;
        this.d = body;
    }
}
