// Stand-in for the mpush client library (com.mpush.api.push.PushContext), which no registry serves.
package com.mpush.api.push;

public class PushContext {
    public final byte[] content;

    public PushContext(byte[] content) {
        this.content = content;
    }
}
