// Stand-in for the bpush client library (com.bpush.api.push.PushContent), which no registry serves.
package com.bpush.api.push;

public class PushContent {
    public final byte[] content;

    public PushContent(byte[] content) {
        this.content = content;
    }
}
