/*
 * Listener for push client events: bind and unbind results, user kicks, received packets with or
 * without raw bytes, acks, connection changes and destruction.
 */
package com.fenrorex.universal.push

import com.fenrorex.universal.entity.push.Packet

interface IPushCallback {

    fun onBind(success: Boolean, message: String?)

    fun onUnbind(success: Boolean, message: String?)

    fun onKickUser(deviceId: String?, message: String?)

    fun onReceivePush(push: IMPush, code: Int, packet: Packet<*>?)

    fun onReceivePush(push: IMPush, code: Int, packet: Packet<*>?, data: ByteArray?)

    fun onAck(type: Int)

    fun onConnected()

    fun onDisconnected()

    fun onDestroy()
}
