// Stand-in for the bpush client library (com.bpush.api.Client), which no registry serves.
package com.bpush.api;

import com.bpush.api.http.HttpRequest;
import com.bpush.api.http.HttpResponse;
import com.bpush.api.push.PushContent;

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

    void sendBinary(PushContent context);

    void push(PushContent context);

    void push(int messageId, PushContent context);

    Future<HttpResponse> sendHttp(HttpRequest request);
}
