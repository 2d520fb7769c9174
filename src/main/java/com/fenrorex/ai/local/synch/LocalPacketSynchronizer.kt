/*
 * Sends this device's local packet list to the server and reports the reply to a SynchCallback.
 * synchronize flattens the asr, tts and mt packets of each LocalPacket into one list. It then
 * wraps that list with Build.SERIAL in a PacketBody and posts it through IService on the io
 * scheduler. SynchObserver receives the reply and calls onSucceeded only when the reply code is
 * 8000; every other outcome calls onFailed.
 */
package com.fenrorex.ai.local.synch

import android.os.Build
import com.fenrorex.ai.local.entity.LocalPacket
import com.fenrorex.ai.local.entity.Packet
import com.fenrorex.ai.local.entity.PacketBody
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object LocalPacketSynchronizer {
    val instance: LocalPacketSynchronizer get() = this

    fun synchronize(packets: List<LocalPacket>, callback: SynchCallback?) {
        // An empty input list yields null here, so body.languages is sent as null rather than as
        // an empty list.
        val list = collectPackets(packets = packets)

        val body = PacketBody()
        body.identification = Build.SERIAL
        body.onlyMark = 1
        body.languages = list
        val msg = BaseMsg(body)

        // Both subscription and observation use the io scheduler, so the SynchCallback methods run
        // on a background thread, not the main thread.
        IService.build().synchLocalPack(msg)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeWith(SynchObserver(callback))

    }

    /**
     * Each LocalPacket adds up to three entries, in the order asr, tts, mt, and null ones are
     * skipped; for example, two packets that each have only asr and tts set give four entries.
     */
    private fun collectPackets(packets: List<LocalPacket>): List<Packet>? {
        var list: MutableList<Packet>? = null
        if (packets.isNotEmpty()) {
            list = ArrayList()
            for (packet in packets) {
                packet.asrPacket?.run {
                    list.add(this)
                }
                packet.ttsPacket?.run {
                    list.add(this)
                }
                packet.mtPacket?.run {
                    list.add(this)
                }
            }
        }

        return list
    }

    //region > def > SynchObserver
    private class SynchObserver(val callback: SynchCallback?) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(data: Any) {
            handleReply(data as BaseReply<List<Packet>>)
        }

        /**
         * A null reply, or any code other than 8000, goes to onFailed; -1 stands in when the reply
         * or its code is null.
         */
        fun handleReply(reply: BaseReply<List<Packet>>?) {
            val code = reply?.code
            if (code == 8000) {
                callback?.onSucceeded(reply!!.body)
            } else {
                callback?.onFailed(code ?: -1)
            }
        }

        override fun onComplete() {
        }

        /**
         * Transport and parsing errors are always reported as 1007, separate from the server codes
         * that handleReply passes through.
         */
        override fun onError(e: Throwable) {
            callback?.onFailed(1007)
            Logger2.error(e, "synch local packet")
        }
    }
    //endregion

    //region > def > Synch callback
    interface SynchCallback {

        fun onSucceeded(packets: List<Packet>?)

        fun onFailed(code: Int)
    }
    //endregion
}
