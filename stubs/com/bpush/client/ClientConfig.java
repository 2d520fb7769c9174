// Stand-in for the bpush client library (com.bpush.client.ClientConfig), which no registry
// serves. The client it creates has no server to reach: it never connects, so the push code
// sees a channel that is not running (its send calls answer 10002) and every request is
// cancelled.
package com.bpush.client;

import com.bpush.a.d_2;
import com.bpush.api.Client;
import com.bpush.api.ClientListener;
import com.bpush.api.http.HttpRequest;
import com.bpush.api.http.HttpResponse;
import com.bpush.api.push.PushContent;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ClientConfig {
    private String publicKey, serverAddress, deviceId, clientVersion, cachePath, tags, account;
    private d_2 logger;
    private boolean logEnabled, autoReconnect;
    private ClientListener clientListener;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public ClientConfig setPublicKey(String publicKey) { this.publicKey = publicKey; return this; }

    public ClientConfig setServerAddress(String serverAddress) { this.serverAddress = serverAddress; return this; }

    public ClientConfig setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }

    public ClientConfig setClientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }

    public ClientConfig setLogger(d_2 logger) { this.logger = logger; return this; }

    public ClientConfig setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; return this; }

    public ClientConfig setCachePath(String cachePath) { this.cachePath = cachePath; return this; }

    public ClientConfig setAutoReconnect(boolean autoReconnect) { this.autoReconnect = autoReconnect; return this; }

    public ClientConfig setTags(String tags) { this.tags = tags; return this; }

    public ClientConfig setAccount(String account) { this.account = account; return this; }

    public ClientConfig setClientListener(ClientListener clientListener) { this.clientListener = clientListener; return this; }

    public Client create() {
        return new OfflineClient();
    }

    private class OfflineClient implements Client {
        private void log(String msg) {
            if (logger != null && logEnabled) logger.w("%s (server %s, device %s)", msg, serverAddress, deviceId);
        }

        @Override public void start() { log("no bpush server in this build, not connected"); }

        @Override public void stop() { }

        @Override public void destroy() { }

        @Override public boolean isRunning() { return false; }

        @Override public boolean healthCheck() { return false; }

        @Override public void handshake() { }

        @Override public void onNetStateChange(boolean isConnected) { }

        @Override public void bindUser(String userId, String tags) { log("bind user: not connected"); }

        @Override public void unbindUser() { }

        @Override public void ack(int messageId, byte[] content) { }

        @Override public void sendBinary(PushContent context) { log("send binary: not connected"); }

        @Override public void push(PushContent context) { log("push: not connected"); }

        @Override public void push(int messageId, PushContent context) { log("push: not connected"); }

        @Override
        public Future<HttpResponse> sendHttp(HttpRequest request) {
            log("http " + request.uri + ": not connected");
            if (request.callback != null) request.callback.onCancelled();
            FutureTask<HttpResponse> future = new FutureTask<>(() -> null);
            future.cancel(false);
            return future;
        }
    }
}
