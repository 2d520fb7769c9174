/*
 * Receives push client status changes and incoming messages; BPush forwards every client event
 * here except acknowledgements, which it drops, so onAck is never called from BPush.
 */
package com.fenrorex.universal.push

/**
 * Push status change listener.
 *
 */
interface PushListener {
    fun onBind(success: Boolean, msg: String?)
    fun onUnbind(success: Boolean, msg: String?)
    fun onConnected()
    fun onDisconnected()
    fun onHandshakeOk(sessionId: Int)
    fun onRecievePush(messageId: Int, content: ByteArray?)
    fun onRecieveBinary(messageId: Int, content: ByteArray?)
    fun onAck(messageId: Int)
    fun onKickUser(deviceId: String?, userId: String?)
}
