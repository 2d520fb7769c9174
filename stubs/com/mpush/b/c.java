// Stand-in for the mpush client library's ClientConfig (obfuscated as com.mpush.b.c), a fork of
// mpush-client-java that no registry serves. The client it creates talks to the push server at the
// configured address over the push stand-in's wire (com.fenrorex.educate.server.PushLink): it
// connects, hands shake, binds the configured account and passes what arrives to the listener.
package com.mpush.b;

import com.mpush.a.a_2;
import com.mpush.a.b_2;
import com.mpush.a.d_2;

import com.fenrorex.educate.server.PushLink;

import java.util.concurrent.Future;

public class c {
    private String publicKey, serverAddress, deviceId, clientVersion, cachePath, tags, account;
    private d_2 logger;
    private boolean logEnabled, autoReconnect;
    private b_2 listener;

    /** build */
    public static c a() {
        return new c();
    }

    /** public key */
    public c e(String publicKey) { this.publicKey = publicKey; return this; }

    /** server address */
    public c b(String serverAddress) { this.serverAddress = serverAddress; return this; }

    /** device id */
    public c c(String deviceId) { this.deviceId = deviceId; return this; }

    /** client version */
    public c d(String clientVersion) { this.clientVersion = clientVersion; return this; }

    /** logger */
    public c a(d_2 logger) { this.logger = logger; return this; }

    /** log enabled */
    public c a(boolean logEnabled) { this.logEnabled = logEnabled; return this; }

    /** session cache dir */
    public c a(String cachePath) { this.cachePath = cachePath; return this; }

    /** auto reconnect */
    public c b(boolean autoReconnect) { this.autoReconnect = autoReconnect; return this; }

    /** tags */
    public c g(String tags) { this.tags = tags; return this; }

    /** account */
    public c f(String account) { this.account = account; return this; }

    /** listener */
    public c a(b_2 listener) { this.listener = listener; return this; }

    /** create the client */
    public a_2 b() {
        return new LinkClient();
    }

    private class LinkClient implements a_2, PushLink.Sink {
        private final PushLink link = new PushLink(serverAddress, deviceId, clientVersion, publicKey, account, tags, this);

        @Override public void a() { link.start(); }

        @Override public void b() { link.stop(); }

        @Override public void c() { link.stop(); }

        @Override public boolean d() { return link.running(); }

        @Override public boolean e() { return link.healthCheck(); }

        @Override public void g() { link.handshake(); }

        @Override public void h() { link.unbind(); }

        @Override public void a(boolean connected) { if (connected && !link.running()) link.start(); }

        @Override public void a(String userId, String tags) { link.bind(userId, tags); }

        @Override public void a(int messageId, byte[] content) { link.send(PushLink.ACK, messageId, content); }

        @Override public void a(com.mpush.a.e.a context) { link.send(PushLink.BINARY, 0, context.content); }

        @Override public void b(com.mpush.a.e.a context) { link.send(PushLink.PUSH, 0, context.content); }

        @Override public void a(int messageId, com.mpush.a.e.a context) { link.send(PushLink.PUSH, messageId, context.content); }

        @Override
        public Future<com.mpush.a.c.c> a(com.mpush.a.c.b request) {
            return link.http(request.method, request.uri, request.contentType, request.body, request.timeout)
                    .handle((r, e) -> {
                        if (request.callback == null) return null;
                        if (e != null) {
                            request.callback.onCancelled();
                            return null;
                        }
                        com.mpush.a.c.c response = new com.mpush.a.c.c((Integer) r[0], (String) r[1], (byte[]) r[2]);
                        request.callback.onResponse(response);
                        return response;
                    });
        }

        @Override public void connected() { if (listener != null) listener.onConnected(this); }

        @Override public void disconnected() { if (listener != null) listener.onDisConnected(this); }

        @Override public void handshakeOk(int heartbeat) { if (listener != null) listener.onHandshakeOk(this, heartbeat); }

        @Override public void push(byte[] content, int messageId) { if (listener != null) listener.onReceivePush(this, content, messageId); }

        @Override public void binary(byte[] content, int messageId) { if (listener != null) listener.onReceiveBinary(this, content, messageId); }

        @Override public void acked(int messageId, byte[] content) { if (listener != null) listener.onAck(messageId, content); }

        @Override public void kick(String deviceId, String userId) { if (listener != null) listener.onKickUser(deviceId, userId); }

        @Override public void bind(boolean success, String userId) { if (listener != null) listener.onBind(success, userId); }

        @Override public void unbind(boolean success, String userId) { if (listener != null) listener.onUnbind(success, userId); }
    }
}
