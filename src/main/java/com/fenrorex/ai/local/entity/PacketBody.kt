package com.fenrorex.ai.local.entity

/**
 * Body of the offline pack check: the device, and the parts it holds.
 */
class PacketBody {
    var identification: String? = null
    var onlyMark: Int = 0
    var languages: List<Packet>? = null
}
