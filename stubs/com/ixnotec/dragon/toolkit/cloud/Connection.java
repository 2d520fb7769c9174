// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): Connection, the settings of a connection to the Nuance service (host, port,
// app id and key, audio types, TLS). Nothing connects here: SpeechKit's stand-in Session reaches the
// service stand-in over HTTP at the setting nuance.server.
package com.ixnotec.dragon.toolkit.cloud;

import com.ixnotec.dragon.toolkit.audio.AudioType;

public class Connection {
    public final String host;
    public final int port;
    public final String appId;
    public final byte[] appKey;
    public final AudioType codecType;
    public final AudioType recorderType;
    public final boolean tls;

    private Connection(Builder builder) {
        host = builder.host;
        port = builder.port;
        appId = builder.appId;
        appKey = builder.appKey;
        codecType = builder.codecType;
        recorderType = builder.recorderType;
        tls = builder.tls;
    }

    public static class Builder {
        private final String host;
        private final int port;
        private final String appId;
        private final byte[] appKey;
        private final AudioType codecType;
        private final AudioType recorderType;
        private final boolean tls;

        public Builder(String host, int port, String appId, byte[] appKey, AudioType codecType,
                       AudioType recorderType, boolean tls) {
            this.host = host;
            this.port = port;
            this.appId = appId;
            this.appKey = appKey;
            this.codecType = codecType;
            this.recorderType = recorderType;
            this.tls = tls;
        }

        /** whether to accept any certificate, and the certificate summary and data to trust */
        public Builder setSslOptions(boolean selfSigned, String certSummary, String certData) {
            return this;
        }

        public Connection build() {
            return new Connection(this);
        }
    }
}
