/*
 * Plays text through a cloud speech synthesizer as a queue. Incoming text is split by
 * SpeechUtils.splitSpeakText with limit 80 and queued as copies of the SynthesisData. Each
 * doPlaying call polls one piece, applies the voice parameters and either speaks it or synthesizes
 * it to CACHE_PATH. On success, the listener's onCompleted streams that file to the callback as
 * PCM and calls doPlaying again, so pieces chain until the queue empties and onFinished fires.
 * isCompleted tells putSynthesis whether a chain is running or must be started.
 */
package com.fenrorex.library.iflytek

import android.content.Context
import android.os.Bundle
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.utils.SpeechUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class IflytekSynthesis(private val context: Context) : BaseIflytek(context), ISynthesis {

    /**
     * Both the synthesizeToUri target and the tts_audio_path parameter point here, so every piece
     * overwrites the same file, which generateAudio reads back after each completion.
     */
    private val CACHE_PATH = Constant.PATH_SYNTHESIS_AUDIO
    /**
     * Session id of the piece currently being spoken; it is passed to start and error callbacks.
     */
    private var sessionId = 0
    private var isAutoPlay = true
    /**
     * True while no playback chain is running; putSynthesis starts doPlaying only in that state.
     */
    private var isCompleted = true
    private var isCleanPlay = true
    private var isPlaying = false
    /**
     * Pieces waiting to be spoken; addToPlaylist fills it and doPlaying drains it one piece at a
     * time.
     */
    private val playlist = ConcurrentLinkedQueue<SynthesisData>()
    private val isInit = AtomicBoolean(false)
    private var synthesis: SpeechSynthesizer? = null
    private var callback: ISynthesisCallback? = null
    private var audioCallback: ITTSAudioCallback? = null

    init {
        Logger2.info("init iflytek synthesis")
        initSynthesis()
    }

    /**
     * If creating the synthesizer throws, Iflytek.initIflytek runs and creation is retried once; a
     * second failure is only printed.
     */
    private fun initSynthesis() {
        try { getSynthesis() } catch (e: Exception) {
            e.printStackTrace()
            try {
                Iflytek.initIflytek(context)
                getSynthesis()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Re-inits iflytek on a background thread; if wifi is off, it is switched on
     * for the init and switched off again afterwards.
     */
    private fun restartInit() {
        // Runs on a new thread because enableWifiAndWait can block for about six seconds. Wifi is
        // switched off again whether or not enabling succeeded.
        Thread(Runnable {
            if (!WifiUtil.isWifiEnabled(context)) {
                val enabled = WifiUtil.enableWifiAndWait(context)
                if (enabled) {
                    Iflytek.initIflytek(context)
                    getSynthesis()
                }
                WifiUtil.disableWifi(context)
            } else {
                Iflytek.initIflytek(context)
                getSynthesis()
            }
        }).start()
    }

    private fun getSynthesis() {
        // The init result arrives through the listener. A nonzero code is reported with whatever
        // sessionId is current at that moment.
        synthesis = SpeechSynthesizer.createSynthesizer(context, InitListener { code ->
            when (code) {
                0 -> { Logger2.debug("iflytek synthesis init success") }
                else -> {
                    Logger2.warn("iflytek synthesis init failure, code = $code")
                    callback?.onError(sessionId, code)
                }
            }
        })
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        this.audioCallback = callback
        return this
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        this.callback = callback
        return this
    }

    override fun autoPlay(isAutoPlay: Boolean): ISynthesis {
        this.isAutoPlay = isAutoPlay
        return this
    }

    override fun autoCleanPlay(isCleanPlay: Boolean): ISynthesis {
        this.isCleanPlay = isCleanPlay
        return this
    }

    /**
     * Always replaces the queue, ignoring isCleanPlay, stops any current speech and starts the
     * first piece immediately. Returns false when the split produced no pieces, otherwise whether
     * speaking started.
     */
    override fun startSynthesis(data: SynthesisData): Boolean {
        if (synthesis == null) { initSynthesis() }
        playlist.clear()
        addToPlaylist(data)
        return if (playlist.size > 0) {
            if (synthesis?.isSpeaking == true) { synthesis?.stopSpeaking() }
            doPlaying()
        } else { false }
    }

    /**
     * When a chain is running, returns true without starting anything; the new pieces are played
     * by the onCompleted chain. Example: with isCleanPlay false, two puts during speech queue
     * both, and they play after the current piece.
     */
    override fun putSynthesis(data: SynthesisData): Boolean {
        if (synthesis == null) { initSynthesis() }
        if (isCleanPlay) { playlist.clear() }
        addToPlaylist(data)
        return if (isCompleted) { doPlaying() } else true
    }

    override fun stopSynthesis() {
        // Marking completed lets the next putSynthesis start a fresh chain.
        isCompleted = true
        synthesis?.stopSpeaking()
    }

    override fun destroy() {
        playlist.clear()
        // The BaseIflytek cleanup runs before the synthesizer is stopped and destroyed.
        onDestroy()
        synthesis?.stopSpeaking()
        synthesis?.destroy()
    }

    /**
     * Plays one piece per call. A non-empty queue polls the head, configures the voice from its
     * language, records its sessionId and starts it; isCompleted becomes false only if the start
     * succeeded. An empty queue resets the flags and calls onFinished, which is how a chain of
     * onCompleted calls ends.
     */
    private fun doPlaying(): Boolean {
        val size = playlist.size
        return when (size) {
            in 1..Int.MAX_VALUE -> {
                val data = playlist.poll()
                val lang = data.language.synthesis
                setParamater(lang?.voicer, data.rdn)
                sessionId = data.sessionId
                val result = startSpeaking(data.text)
                isCompleted = !result
                result
            }
            else -> {
                isPlaying = false
                isCompleted = true
                callback?.onFinished()
                false
            }
        }
    }

    /**
     * isAutoPlay is true, auto play
     * isAutoPlay is false, only generate audio, which will be saved to CACHE_PATH
     *
     */
    private fun startSpeaking(s: String): Boolean {
        var code = 5004
        if (isAutoPlay) {
            // A null synthesizer yields 5004 as well, so it also triggers initSynthesis; the piece
            // itself is not retried and false is returned.
            code = synthesis?.startSpeaking(s, synthesisListener) ?: 5004
            // code 5004 re-creates the synthesizer
            if (code == 5004) { initSynthesis() }
            return code == 0
        } else {
            // In this branch, audio goes only to CACHE_PATH, and onCompleted later streams it
            // through onPCMAudio.
            code = synthesis?.synthesizeToUri(s, CACHE_PATH, synthesisListener) ?: 5004
            if (code == 5004) { initSynthesis() }
            return code == 0
        }
    }

    private val synthesisListener = object : SynthesizerListener {
        override fun onSpeakBegin() {
            isPlaying = true
            callback?.onStarted(sessionId)
        }

        override fun onSpeakPaused() {
            isPlaying = false
            callback?.onPaused()
        }

        override fun onSpeakResumed() {
            isPlaying = true
            callback?.onResumed()
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {}

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {}

        override fun onCompleted(e: SpeechError?) {
            // A null error maps to -1 and counts as success, like 0. On success, the cache file is
            // streamed, the audio callback gets its path and the next piece starts. On any other
            // code, the chain stops and the remaining queue is left in place.
            val errorCode = e?.errorCode ?: -1
            when (errorCode) {
                0, -1 -> {
                    // on success
                    generateAudio()
                    audioCallback?.onTTSAudio(sessionId, 2, CACHE_PATH)
                    doPlaying()
                }
                else -> {
                    isPlaying = false
                    isCompleted = true
                    callback?.onError(sessionId, errorCode)
                    callback?.onFinished()
                }
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
    }

    private fun addToPlaylist(data: SynthesisData) {
        // Each piece keeps the other fields of data, so all pieces of one request report the same
        // sessionId and use the same language and rdn.
        val splits = SpeechUtils.splitSpeakText(data.text, 80)
        for (s in splits) { playlist.add(data.copy(text = s)) }
    }

    /**
     * Applied before every piece. A null voicer falls back to a fixed voice name. net_check is
     * disabled when hasEthernet is true. rdn true sends "rdn=2", false sends "rdn=1".
     */
    private fun setParamater(lang: String?, rdn: Boolean) {
        synthesis?.setParameter("engine_type", "cloud")
        synthesis?.setParameter("voice_name", lang ?: "shswk")
        synthesis?.setParameter("speed", "50")
        synthesis?.setParameter("pitch", "50")
        synthesis?.setParameter("volume", "100")
        synthesis?.setParameter("stream_type", "3")
        synthesis?.setParameter("request_audio_focus", "true")
        synthesis?.setParameter("net_check", if (hasEthernet) "false" else "true")
        synthesis?.setParameter("params", "rdn=${if (rdn) 2 else 1}")
        synthesis?.setParameter("audio_format", "pcm")
        synthesis?.setParameter("tts_audio_path", CACHE_PATH)
    }

    /**
     * Reads the cache file in 4096-byte blocks and sends each as a new array trimmed to the bytes
     * read. Example: a 10000-byte file gives 4096, 4096 and 1808. A missing file sends nothing,
     * and an IOException ends the stream quietly.
     */
    private fun generateAudio() {
        val file = File(CACHE_PATH)
        if (file.exists()) {
            try {
                val inputStream = FileInputStream(file)
                var readLength = -1
                val byteArray = ByteArray(4096)
                inputStream.use { input ->
                    label@while (true) {
                        readLength = input.read(byteArray)
                        when (readLength) {
                            in 1..Int.MAX_VALUE -> callback?.onPCMAudio(byteArray.copyOfRange(0, readLength))
                            else -> break@label
                        }
                    }
                }
            } catch (e: IOException) { e.printStackTrace() }
        }
    }
}
