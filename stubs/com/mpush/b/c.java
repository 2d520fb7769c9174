// Stand-in for the mpush client library's ClientConfig (obfuscated as com.mpush.b.c), a fork of
// mpush-client-java that no registry serves. The client it creates has no server to reach: it
// never connects, so the push code sees a channel that is not running (its send calls answer
// 10002) and every request is cancelled.
package com.mpush.b;

import com.mpush.a.a_2;
import com.mpush.a.b_2;
import com.mpush.a.d_2;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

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
        return new OfflineClient();
    }

    private class OfflineClient implements a_2 {
        private void log(String msg) {
            if (logger != null && logEnabled) logger.w("%s (server %s, device %s)", msg, serverAddress, deviceId);
        }

        @Override public void a() { log("no mpush server in this build, not connected"); }

        @Override public void b() { }

        @Override public void c() { }

        @Override public boolean d() { return false; }

        @Override public boolean e() { return false; }

        @Override public void g() { }

        @Override public void h() { }

        @Override public void a(boolean connected) { }

        @Override public void a(String userId, String tags) { log("bind user: not connected"); }

        @Override public void a(int messageId, byte[] content) { }

        @Override public void a(com.mpush.a.e.a context) { log("send binary: not connected"); }

        @Override public void b(com.mpush.a.e.a context) { log("push: not connected"); }

        @Override public void a(int messageId, com.mpush.a.e.a context) { log("push: not connected"); }

        @Override
        public Future<com.mpush.a.c.c> a(com.mpush.a.c.b request) {
            log("http " + request.uri + ": not connected");
            if (request.callback != null) request.callback.onCancelled();
            FutureTask<com.mpush.a.c.c> future = new FutureTask<>(() -> null);
            future.cancel(false);
            return future;
        }
    }
}
