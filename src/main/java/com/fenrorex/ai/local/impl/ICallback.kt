package com.fenrorex.ai.local.impl

import com.fenrorex.ai.local.entity.LocalPacket

interface ICallback {
    /** the packet list or a packet's state changed */
    fun onRefresh(packets: List<LocalPacket>?)

    /** the check against the pack server ended: 0, or the error code */
    fun onUpdate(code: Int)
}
