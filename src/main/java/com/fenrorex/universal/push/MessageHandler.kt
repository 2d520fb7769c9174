/*
 * Handles a routed packet, its optional binary tail and the service.
 */
package com.fenrorex.universal.push

import com.fenrorex.universal.entity.push.Packet

public interface MessageHandler {

    fun handler(packet: Packet<*>, data: ByteArray?, push: IMPush)
}
