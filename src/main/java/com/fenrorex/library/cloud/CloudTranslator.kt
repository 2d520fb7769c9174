/*
 * Offers a blocking translate call on top of the push connection. Once BPushHelper reports a
 * connection, a handler for the translate query is registered on it. translate sends a
 * MonoTransData request and parks the calling thread on lock for up to six seconds. The handler
 * fills the shared transResult from the reply and wakes the caller, which then checks that the
 * reply belongs to its mid. onDestroy wakes any waiting caller and removes the registrations.
 */
package com.fenrorex.library.cloud

import com.alibaba.fastjson.JSON
import com.fenrorex.library.cloud.entity.MonoTransData
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.translate.ITranslate
import com.google.gson.reflect.TypeToken

class CloudTranslator: ITranslate {

    private var push: IMPush? = null

    private val tag = this.javaClass.simpleName
    private val lock = Object()

    /**
     * One slot shared by the reply handler and every translate call; it is null while a request is
     * outstanding.
     */
    private var transResult: TransResult? = null

    init {
        initPushCallback()
    }

    private fun initPushCallback() {
        BPushHelper.addCallback(tag, object : BPushHelper.ICallback {
            // Each new connection replaces push and gets the translate handler registered on it. A
            // disconnect only drops the reference, so translate returns 10003 until the next
            // connect.
            override fun onConnected(push: IMPush?) {
                this@CloudTranslator.push = push
                registerTranslateHandler()
            }

            override fun onDisconnected() {
                this@CloudTranslator.push = null
            }
        })
    }

    private fun registerTranslateHandler() {
        push?.register("iq", "com.fenrorex.mpush.plugins.speech.translate", object : MessageHandler {
            override fun handler(packet: Packet<*>, bt: ByteArray?, push: IMPush) {
                // The body is turned back into JSON and read again with TransReplyType, so Gson
                // builds reply.body as MonoTransData, which the cast below relies on.
                val jsonObject = JSON.toJSONString(packet.body)
                val reply = GsonFactory.gson
                        .fromJson<BaseReply<*>>(jsonObject, TransReplyType().type)

                // 8000 is the success code. A missing code becomes -1 and, like any other code, is
                // stored as the error.
                when (val code = reply.code ?: -1) {
                    8000 -> {
                        val data = reply.body as MonoTransData?

                        if (data != null) {
                            transResult = TransResult(data.mid, error_code = 0).also {
                                it.trans_result = arrayOf(Result(
                                        data.sourceText ?: "",
                                        data.translateText
                                ))
                            }
                            Logger2.info("cloud translate result : $transResult")
                        } else {
                            // A success code without a body is reported as error 59001.
                            transResult = TransResult(error_code = 59001)
                            Logger2.error("cloud translate error, body is null")
                        }
                    }
                    else -> {
                        transResult = TransResult(error_code = code)
                        Logger2.error("cloud translate error : $code")
                    }
                }

                // Runs for every reply, so a caller waiting in waitForResult wakes whatever the
                // outcome.
                notifyResult()
            }
        })
    }

    override fun onDestroy() {
        // Wakes a translate call blocked in waitForResult, so it returns instead of waiting out
        // the six seconds.
        notifyResult()

        BPushHelper.delCallback(tag)
        push?.delCallback(tag)
        push?.unregister("iq", "com.fenrorex.mpush.plugins.speech.translate")
    }

    override fun translate(mid: Int, text: String, fromTid: Int, toTid: Int): TransResult {

        // 10003 is the same code PushSpeechService returns when it has no connection.
        if (push == null) {
            Logger2.error("cloud translate, push is null")
            return TransResult(mid, error_code = 10003)
        }

        val transText = MonoTransData().apply {
            this.mid = mid
            this.sourceTid = fromTid
            this.targetTid = toTid
            this.sourceText = text
        }

        Logger2.info("cloud translate start")

        val account = push?.getPushConfig()?.account
        val packet = Packet("iq", "com.fenrorex.mpush.plugins.speech.translate", account, body = BaseMsg(transText))
        val json = GsonFactory.gson.toJson(packet)
        val jsonB = json.toByteArray(charset = Constant.PUSH_ENCODE)

        // Clear the shared result before sending so an earlier reply is not mistaken for this
        // one.
        transResult = null
        // A push that became null by this point yields -1, and any non-zero code is returned at
        // once without waiting.
        val code = push?.sendPush(jsonB) ?: -1

        return if (code == 0) {
            waitForResult()
            // A reply for another mid, or no reply within the wait, gives an error result under
            // this mid; with no reply the code is 52001. For example, translate(7, ...) that
            // receives a reply for mid 7 returns a copy of that reply.
            if (transResult?.session == mid) {
                transResult!!.copy()
            } else {
                TransResult(mid, error_code = transResult?.error_code ?: 52001)
            }
        } else {
            TransResult(mid, error_code = code)
        }
    }

    override fun retryCount(count: Int) {
    }

    // Blocks until the reply handler notifies or 6 seconds pass
    private fun waitForResult() {
        // The null check inside the lock covers a reply that arrived before this thread got here:
        // notify does nothing without a waiter, so waiting then would always last the full six
        // seconds. An interrupt ends the wait early.
        synchronized(lock) {
            try {
                if (transResult == null) lock.wait(6_000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyResult() {
        synchronized(lock) {
            lock.notify()
        }
    }

    /**
     * Captures BaseReply<MonoTransData> as a full generic type for Gson.
     */
    class TransReplyType: TypeToken<BaseReply<MonoTransData>>()
}
