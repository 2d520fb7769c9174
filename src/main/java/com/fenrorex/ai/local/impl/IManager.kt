/*
 * Operations on the offline pack list, with changes reported to the ICallback set through
 * setCallback.
 */
package com.fenrorex.ai.local.impl

import com.fenrorex.ai.local.entity.LocalPacket

interface IManager {
    val packetList: List<LocalPacket>?

    fun setCallback(callback: ICallback)

    fun deletePacket(langId: Int): Boolean

    fun startDownload(packet: LocalPacket)

    fun pauseDownload(packet: LocalPacket)

    fun checkUpdate(): Boolean

    fun destroy()
}
