/*
 * Base class that carries cloud speech requests and replies over the shared push connection. When
 * BPushHelper reports a connection, it keeps the IMPush, device id and account and attaches
 * pushCallback. recognize and synthesize send framed requests, and the callback routes incoming iq
 * replies by query to onSynthesisResult or onRecognitionResult. Connection changes are reduced to
 * the two hooks onConnected2 and onDisconnected2, which subclasses implement alongside the result
 * hooks. release detaches the instance from BPushHelper and from the push instance.
 */
package com.fenrorex.library.cloud

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.language.Speech
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.IPushCallback
import com.fenrorex.universal.push.bpush.BPushHelper
import com.google.gson.reflect.TypeToken
import java.nio.ByteBuffer

abstract class PushSpeechService {

    /**
     * Null until BPushHelper reports a connection, and null again after it reports a disconnect;
     * while it is null, sends return 10003.
     */
    private var push: IMPush? = null
    private var deviceId: String? = null
    private var account: String? = null

    private val tag = this.javaClass.simpleName

    /**
     * Added to the push instance under tag on every connect, and all of its events are reduced to
     * the subclass hooks.
     */
    val pushCallback = object : IPushCallback {
        override fun onBind(success: Boolean, sessionId: String?) {
            // A bind counts as connected only when it succeeds and yields a non-empty session id;
            // any other outcome is treated as a disconnect.
            if (success && !TextUtils.isEmpty(sessionId)) {
                onConnected2()
            } else {
                onDisconnected2()
            }
        }

        override fun onAck(mid: Int) {
        }

        override fun onConnected() {
        }

        override fun onDestroy() {
            onDisconnected2()
        }

        override fun onDisconnected() {
            onDisconnected2()
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            onDisconnected2()
        }

        override fun onReceivePush(push: IMPush, code: Int, packet: Packet<*>?) {
        }

        override fun onReceivePush(push: IMPush, code: Int, packet: Packet<*>?, bt: ByteArray?) {
            // Only this overload, which carries the binary payload, is acted on. stt replies get
            // modes 0 and stream replies get modes 1 so subclasses can tell them apart, and other
            // queries are ignored.
            if (packet == null) return

            val msgName = packet.msgName
            val query = packet.query

            if (msgName == "iq") {
                when (query) {
                    "com.fenrorex.mpush.plugins.speech.tts" -> {
                        handleSynthesisReply(packet, bt)
                    }
                    "com.fenrorex.mpush.plugins.speech.stt" -> {
                        handleRecognitionReply(0, packet)
                    }
                    "com.fenrorex.mpush.plugins.speech.stt.stream" -> {
                        handleRecognitionReply(1, packet)
                    }
                }
            }
        }

        override fun onUnbind(success: Boolean, sessionId: String?) {
            onDisconnected2()
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so pushCallback is already set when this
     * registration can attach it.
     */
    init {
        initPushService()
    }

    private fun initPushService() {
        Logger2.info("bPush init speech service")
        BPushHelper.addCallback(tag, object : BPushHelper.ICallback {
            override fun onConnected(push: IMPush?) {
                this@PushSpeechService.push = push
                // The device id is sent as the token, and the account as the recipient, of every
                // request built by sendSpeech.
                deviceId = this@PushSpeechService.push?.getPushConfig()?.devid
                account = this@PushSpeechService.push?.getPushConfig()?.account

                this@PushSpeechService.push?.addCallback(tag, pushCallback)
            }

            override fun onDisconnected() {
                // Only the reference is dropped; deviceId and account keep their last values until
                // the next connect.
                this@PushSpeechService.push = null
            }
        })
    }

    fun release() {
        push?.delCallback(tag)
        BPushHelper.delCallback(tag)
    }

    open fun recognize(speech: Speech): Int {
        // modes 0 sends a one-shot recognition query and 1 a streaming one. Any other value sends
        // nothing and returns 5005 without calling onRecognitionResult.
        val query = when (speech.modes) {
            0 -> {
                "com.fenrorex.mpush.plugins.speech.stt"
            }
            1 -> {
                "com.fenrorex.mpush.plugins.speech.stt.stream"
            }
            else -> {
                null
            }
        }

        var code = 5005
        if (query != null) {
            code = sendSpeech(speech, query)
            // A failed send is also reported through the result hook with the request's Speech, so
            // subclasses see send errors and replies in one place.
            if (code != 0) {
                Logger2.warn("cloud recognition error $code")
                onRecognitionResult(code, speech)
            }
        }

        return code
    }

    open fun synthesize(speech: Speech): Int {
        val code = sendSpeech(speech, "com.fenrorex.mpush.plugins.speech.tts")
        // As with recognize, a send failure is passed to onSynthesisResult as well as returned.
        if (code != 0) {
            Logger2.warn("cloud synthesis error $code")
            onSynthesisResult(code, speech)
        }
        return code
    }

    private fun sendSpeech(speech: Speech, query: String): Int {
        // The audio is taken out of speech before serialising, so it travels as the raw payload
        // after the JSON instead of inside it. The caller's Speech is left with bt null.
        val bt = speech.bt
        speech.bt = null
        val msg = BaseMsg(speech).apply {
            token = deviceId
        }
        val packet = Packet("iq", query, to = account, body = msg)
        return sendPacket(packet, bt)
    }

    // Frame layout: 4-byte JSON length, JSON bytes, then the optional binary payload
    private fun sendPacket(packet: Packet<*>, bt: ByteArray?): Int {
        val json = GsonFactory.gson.toJson(packet)

        val jsonB = json.toByteArray(charset = Constant.PUSH_ENCODE)
        val btLength = bt?.size ?: 0

        // For example, 120 bytes of JSON and 3200 audio bytes give a 3324-byte frame, starting
        // with the length 120 written big-endian, which is ByteBuffer's default order.
        val buffer = ByteBuffer.allocate(jsonB.size + btLength + 4)
        buffer.apply {
            putInt(jsonB.size)
            put(jsonB)
            if (btLength > 0) {
                put(bt)
            }
        }

        return push?.sendBinary(buffer.array()) ?: 10003
    }

    private fun handleRecognitionReply(modes: Int, packet: Packet<*>) {
        val reply = parseReply(packet)
        // A reply without a code is reported as 1002. The Speech body may be null and is passed on
        // as it is.
        val code = reply.code ?: 1002
        val speech = reply.body
        speech?.apply {
            this.modes = modes
        }
        onRecognitionResult(code, speech)
    }

    private fun handleSynthesisReply(packet: Packet<*>, bt: ByteArray?) {
        val reply = parseReply(packet)
        val code = reply.code ?: 1002
        val speech = reply.body
        speech?.apply {
            // The packet's binary part becomes the synthesized audio in speech.bt.
            this.bt = bt
        }
        onSynthesisResult(code, speech)
    }

    private fun parseReply(packet: Packet<*>): BaseReply<Speech> {
        // The body is serialised again with fastjson and read back with Gson using
        // SpeechReplyType, so a typed Speech is built from whatever object the packet holds.
        val jsonObject = JSON.toJSONString(packet.body)
        return GsonFactory.gson.fromJson(jsonObject, SpeechReplyType().type) as BaseReply<Speech>
    }

    abstract fun onRecognitionResult(code: Int, speech: Speech?)
    abstract fun onSynthesisResult(code: Int, speech: Speech?)
    abstract fun onConnected2()
    abstract fun onDisconnected2()

    class SpeechReplyType: TypeToken<BaseReply<Speech>>()
}
