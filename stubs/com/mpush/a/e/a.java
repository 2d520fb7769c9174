// Stand-in for the mpush client library's PushContext (obfuscated as com.mpush.a.e.a).
package com.mpush.a.e;

public class a {
    public final byte[] content;

    public a(byte[] content) {
        this.content = content;
    }
}
