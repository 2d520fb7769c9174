/*
 * Groups one language's state and progress with its optional ASR, TTS and MT packets.
 */
package com.fenrorex.ai.local.entity

data class LocalPacket(var langId: Int = -1,
                       var state: Int = -1,
                       var progress: Int = 0,
                       var asrPacket: Packet? = null,
                       var ttsPacket: Packet? = null,
                       var mtPacket: Packet? = null)
