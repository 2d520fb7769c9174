/*
 * Turns text into speech by posting it over HTTP on the synthesis thread pool and handing back the
 * PCM reply. putSynthesis queues a request behind earlier ones, while startSynthesis and
 * stopSynthesis first drop pending tasks and clear the player. Each task builds a URL from
 * NuanceConfig and the language's voice settings and posts the text. It then writes the bytes to
 * the PCMPlayer when autoPlay is set, saves them to a file for the audio callback and passes them
 * to the synthesis callback. The synthesizing flag lets a reply that arrives after stopSynthesis
 * be thrown away.
 */
package com.fenrorex.nuance

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.player.AudioData
import com.fenrorex.universal.player.IPlayerCallback
import com.fenrorex.universal.player.PCMPlayer
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.FileUtils
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * http语言合成<br>
 */
class HttpSynthesis(context: Context) : ISynthesis {
    private var callback: ISynthesisCallback? = null
    private var ttsCallback: ITTSAudioCallback? = null
    private var synthesizing: Boolean = false
    private var autoClean = false
    private var autoPlay = true

    /**
     * Fetched from ExecutorManager on each access, so enqueue, start and stop all act on whatever
     * pool it returns at that moment.
     */
    private val executor: ThreadPoolExecutor
        get() = ExecutorManager.build().synthesisThread

    override fun autoCleanPlay(autoClean: Boolean): ISynthesis {
        this.autoClean = autoClean
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        this.autoPlay = autoPlay
        return this
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        this.callback = callback
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        this.ttsCallback = callback
        return this
    }

    private var player: PCMPlayer? = PCMPlayer()

    /**
     * Forwards player events to the synthesis callback, so with autoPlay on, onFinished comes from
     * here once playback ends rather than from requestAudio.
     */
    private val playerCallback = object : IPlayerCallback {
        override fun onPlayerStarted(sessionId: Int) {
            callback?.onStarted(sessionId)
        }

        override fun onPlayerFinished(sessionId: Int) {
            callback?.onFinished()
        }

        override fun onPlayerFailure(code: Int, extra: Int) {
            callback?.onError(code, extra)
        }
    }

    /**
     * The player is wired and started once here, so later writeAudio calls only feed it data.
     */
    init {
        player?.callback(playerCallback)
        player?.startPlay()
    }

    override fun destroy() {
        stopSynthesis()
        player?.destroy()
    }

    override fun putSynthesis(data: SynthesisData): Boolean {
        synthesizing = true
        enqueueSynthesis(data)
        return true
    }

    override fun startSynthesis(data: SynthesisData): Boolean {
        synthesizing = true
        // Only pending tasks are dropped; a request already running on a pool thread keeps going.
        executor.queue.clear()
        player?.cleanPlay()
        enqueueSynthesis(data)
        return true
    }

    override fun stopSynthesis() {
        // Clearing the flag first makes a request still waiting on the network discard its reply
        // when the call returns.
        synthesizing = false
        player?.cleanPlay()
        executor.queue.clear()
    }

    private fun enqueueSynthesis(data: SynthesisData) {
        executor.execute {
            try {
                requestAudio(data)
            } catch (e: IOException) {
                Logger2.d("synthesis 8 error : ${e.message}")
                // Network failures and timeouts are reported with the fixed code 5003 under the
                // request's session id.
                callback?.onError(data.sessionId, 5003)
            }
        }
    }

    /**
     * Produces base?name=value&name=value, e.g. base?appId=a&voice=b, with values URL-encoded and
     * names not; pair order follows HashMap iteration, so it is not fixed.
     */
    private fun buildRequestUrl(language: Language): String {
        val sb = StringBuilder(NuanceConfig.getTtsUrl())

        val params = buildParams(language)
        sb.append("?")
        var first = true
        for (name in params.keys) {
            val value = params[name]
            if (value == null) {
                continue
            }
            if (!first) {
                sb.append('&')
            } else {
                first = false
            }
            sb.append(name).append('=').append(urlEncode(value))
        }
        return sb.toString()
    }

    /**
     * Empty values are returned unchanged, and if encoding fails the raw value is kept.
     */
    private fun urlEncode(value: String): String {
        var encode = value
        if (!TextUtils.isEmpty(value)) {
            try {
                encode = URLEncoder.encode(value, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return encode
    }

    private fun requestAudio(data: SynthesisData) {
        // Builds a new client per request with 6-second connect, write and read timeouts; a
        // timeout surfaces as an IOException caught in enqueueSynthesis.
        val client = OkHttpClient.Builder()
                .connectTimeout(6L, TimeUnit.SECONDS)
                .writeTimeout(6L, TimeUnit.SECONDS)
                .readTimeout(6L, TimeUnit.SECONDS)
                .build()
        val body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), data.text)
        // The Accept header asks for 16-bit 16 kHz PCM, the format later passed to writeAudio and
        // onPCMAudio.
        val post = Request.Builder()
                .url(buildRequestUrl(data.language))
                .addHeader("Content-Type", "text/plain")
                .addHeader("Accept", "audio/x-wav;codec=pcm;bit=16;rate=16000")
                .post(body)
                .build()
        var response: Response? = null
        response = client.newCall(post).execute()
        // Checked after the blocking call so that a stop issued during the network wait discards
        // the reply.
        if (!synthesizing) {
            response?.close()
            return
        }
        // A non-200 status is logged with its body and reported as the error code itself; 5003 is
        // used only when no code is available.
        if (response?.code() != 200) {
            Logger2.d("synthesis 8 code : ${response?.code()}, body : ${response?.body()?.string()}")
            callback?.onError(data.sessionId, response?.code() ?: 5003)
        } else {
            val bytes = response.body()!!.bytes()
            if (autoPlay) {
                player?.writeAudio(AudioData(data.sessionId, bytes))//播放PCM音频
            }

            if (ttsCallback != null) {
                deliverAudioFile(data.sessionId, 2, bytes)
            }
            callback?.onPCMAudio(bytes)
            // Without playback no player finished event will come, so completion is reported right
            // after the bytes are delivered.
            if (!autoPlay)
                callback?.onFinished()
        }
    }

    private fun deliverAudioFile(sessionId: Int, format: Int, bytes: ByteArray) {
        // Every result is written to the same Constant path, and the callback fires only when the
        // write succeeds.
        if (FileUtils.bytesToFile(Constant.PATH_SYNTHESIS_AUDIO, bytes)) {
            ttsCallback?.onTTSAudio(sessionId, format, Constant.PATH_SYNTHESIS_AUDIO)//转存文件完成，抛出结果
        }
    }

    private fun buildParams(language: Language): Map<String, String> {
        val map = HashMap<String, String>()
        map["appId"] = NuanceConfig.getAppId()
        map["appKey"] = NuanceConfig.getAppKey()
        map["id"] = NuanceConfig.getSerialNumber()
        map["voice"] = language.synthesis.voicer
        map["ttsLang"] = language.synthesis.language
        return map
    }

}
