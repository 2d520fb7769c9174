// Stand-in for the mpush client library's ClientListener (obfuscated as com.mpush.a.b_2).
package com.mpush.a;

public interface b_2 {
    void onConnected(a_2 client);

    void onDisConnected(a_2 client);

    void onHandshakeOk(a_2 client, int heartbeat);

    void onReceivePush(a_2 client, byte[] content, int messageId);

    void onReceiveBinary(a_2 client, byte[] content, int messageId);

    void onAck(int messageId, byte[] content);

    void onKickUser(String deviceId, String userId);

    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);
}
