// Stand-in for the mpush client library (com.mpush.client.ClientConfig), which no registry
// serves. The client it creates talks to the push server at the configured address over the push
// stand-in's wire (com.fenrorex.educate.server.PushLink): it connects, hands shake, binds the
// configured account and passes what arrives to the listener.
package com.mpush.client;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.api.Logger;
import com.mpush.api.http.HttpRequest;
import com.mpush.api.http.HttpResponse;
import com.mpush.api.push.PushContext;

import com.fenrorex.educate.server.PushLink;

import java.util.concurrent.Future;

public class ClientConfig {
    private String publicKey, serverAddress, deviceId, clientVersion, cachePath, tags, account;
    private Logger logger;
    private boolean logEnabled, autoReconnect;
    private ClientListener clientListener;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public ClientConfig setPublicKey(String publicKey) { this.publicKey = publicKey; return this; }

    public ClientConfig setServerAddress(String serverAddress) { this.serverAddress = serverAddress; return this; }

    public ClientConfig setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }

    public ClientConfig setClientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }

    public ClientConfig setLogger(Logger logger) { this.logger = logger; return this; }

    public ClientConfig setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; return this; }

    public ClientConfig setCachePath(String cachePath) { this.cachePath = cachePath; return this; }

    public ClientConfig setAutoReconnect(boolean autoReconnect) { this.autoReconnect = autoReconnect; return this; }

    public ClientConfig setTags(String tags) { this.tags = tags; return this; }

    public ClientConfig setAccount(String account) { this.account = account; return this; }

    public ClientConfig setClientListener(ClientListener clientListener) { this.clientListener = clientListener; return this; }

    public Client create() {
        return new LinkClient();
    }

    private class LinkClient implements Client, PushLink.Sink {
        private final PushLink link = new PushLink(serverAddress, deviceId, clientVersion, publicKey, account, tags, this);

        @Override public void start() { link.start(); }

        @Override public void stop() { link.stop(); }

        @Override public void destroy() { link.stop(); }

        @Override public boolean isRunning() { return link.running(); }

        @Override public boolean healthCheck() { return link.healthCheck(); }

        @Override public void handshake() { link.handshake(); }

        @Override public void onNetStateChange(boolean isConnected) { if (isConnected && !link.running()) link.start(); }

        @Override public void bindUser(String userId, String tags) { link.bind(userId, tags); }

        @Override public void unbindUser() { link.unbind(); }

        @Override public void ack(int messageId, byte[] content) { link.send(PushLink.ACK, messageId, content); }

        @Override public void sendBinary(PushContext context) { link.send(PushLink.BINARY, 0, context.content); }

        @Override public void push(PushContext context) { link.send(PushLink.PUSH, 0, context.content); }

        @Override public void push(int messageId, PushContext context) { link.send(PushLink.PUSH, messageId, context.content); }

        @Override
        public Future<HttpResponse> sendHttp(HttpRequest request) {
            return link.http(request.method, request.uri, request.contentType, request.body, request.timeout)
                    .handle((r, e) -> {
                        if (request.callback == null) return null;
                        if (e != null) {
                            request.callback.onCancelled();
                            return null;
                        }
                        HttpResponse response = new HttpResponse((Integer) r[0], (String) r[1], (byte[]) r[2]);
                        request.callback.onResponse(response);
                        return response;
                    });
        }

        @Override public void connected() { if (clientListener != null) clientListener.onConnected(this); }

        @Override public void disconnected() { if (clientListener != null) clientListener.onDisConnected(this); }

        @Override public void handshakeOk(int heartbeat) { if (clientListener != null) clientListener.onHandshakeOk(this, heartbeat); }

        @Override public void push(byte[] content, int messageId) { if (clientListener != null) clientListener.onReceivePush(this, content, messageId); }

        @Override public void binary(byte[] content, int messageId) { if (clientListener != null) clientListener.onReceiveBinary(this, content, messageId); }

        @Override public void acked(int messageId, byte[] content) { if (clientListener != null) clientListener.onAck(messageId, content); }

        @Override public void kick(String deviceId, String userId) { if (clientListener != null) clientListener.onKickUser(deviceId, userId); }

        @Override public void bind(boolean success, String userId) { if (clientListener != null) clientListener.onBind(success, userId); }

        @Override public void unbind(boolean success, String userId) { if (clientListener != null) clientListener.onUnbind(success, userId); }
    }
}
