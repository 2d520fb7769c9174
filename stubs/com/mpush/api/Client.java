// Stand-in for the mpush client library (com.mpush.api.Client), which no registry serves.
package com.mpush.api;

import com.mpush.api.http.HttpRequest;
import com.mpush.api.http.HttpResponse;
import com.mpush.api.push.PushContext;

import java.util.concurrent.Future;

public interface Client {
    void start();

    void stop();

    void destroy();

    boolean isRunning();

    boolean healthCheck();

    void handshake();

    void onNetStateChange(boolean isConnected);

    void bindUser(String userId, String tags);

    void unbindUser();

    void ack(int messageId, byte[] content);

    void sendBinary(PushContext context);

    void push(PushContext context);

    void push(int messageId, PushContext context);

    Future<HttpResponse> sendHttp(HttpRequest request);
}
