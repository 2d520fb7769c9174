// Stand-in for the mpush client library (com.mpush.api.ClientListener), which no registry serves.
package com.mpush.api;

public interface ClientListener {
    void onConnected(Client client);

    void onDisConnected(Client client);

    void onHandshakeOk(Client client, int heartbeat);

    void onReceivePush(Client client, byte[] content, int messageId);

    void onReceiveBinary(Client client, byte[] content, int messageId);

    void onAck(int messageId, byte[] content);

    void onKickUser(String deviceId, String userId);

    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);
}
