/*
 * Sends text to a cloud speech-synthesis service through PushSpeechService and handles the audio
 * that comes back. putSynthesis or startSynthesis marks the synthesizer active, sends a Speech
 * request and starts a timeout keyed by the session id. onSynthesisResult cancels that timeout,
 * hands the bytes to the player chosen by the reply's suffix, and reports them to the callbacks.
 * The two players live from construction until destroy, and their events go to the same
 * ISynthesisCallback.
 */
package com.fenrorex.library.cloud

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.language.Speech
import com.fenrorex.universal.player.AudioData
import com.fenrorex.universal.player.IPlayer
import com.fenrorex.universal.player.IPlayerCallback
import com.fenrorex.universal.player.MP3Player
import com.fenrorex.universal.player.PCMPlayer
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.thread.TimeoutManager
import com.fenrorex.universal.utils.FileUtils
import java.util.LinkedHashMap

class CloudSynthesizer(
    private val context: Context
): PushSpeechService(), ISynthesis {

    private var callback: ISynthesisCallback? = null
    private var ttsCallback: ITTSAudioCallback? = null

    /**
     * Cleared by stopSynthesis, so replies that arrive after a stop are dropped in
     * onSynthesisResult.
     */
    private var active = false
    /**
     * The last session sent; it is the session reported with error 5008 on a disconnect.
     */
    private var sessionId = 0

    private val timeoutMs = 6_000

    // Keyed by audio suffix: 1 = MP3, 2 = PCM
    private val players: MutableMap<Int, IPlayer> = LinkedHashMap()
    private var autoPlay = true
    private var autoCleanPlay = true

    /**
     * Tasks are keyed by the speech mid. If no reply cancels a task within timeoutMs, the callback
     * gets error 5015 for that session.
     */
    private val timeoutManager = TimeoutManager<Long>(object : TimeoutManager.ICallback<Long> {
        override fun onTimeout(t: Long) {
            Logger2.info("cloud synthesis timeout, session = $t")
            callback?.onError(t.toInt(), 5015)
        }
    })

    init {
        initPlayers()
    }

    private fun initPlayers() {
        players[1] = MP3Player(context)
        players[2] = PCMPlayer()
        // startPlay runs once per player here, before any audio is written. Player start, finish
        // and failure events are passed straight to callback, so with autoPlay the finish signal
        // comes from the player.
        players.forEach { (_, player) ->
            player.startPlay()
            player.callback(object : IPlayerCallback {
                override fun onPlayerStarted(sessionId: Int) {
                    callback?.onStarted(sessionId)
                }

                override fun onPlayerFinished(sessionId: Int) {
                    callback?.onFinished()
                }

                override fun onPlayerFailure(sessionId: Int, code: Int) {
                    callback?.onError(sessionId, code)
                }
            })
        }
    }

    override fun autoCleanPlay(auto: Boolean): ISynthesis {
        autoCleanPlay = auto
        return this
    }

    override fun autoPlay(auto: Boolean): ISynthesis {
        autoPlay = auto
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

    /**
     * release detaches this instance from the push callbacks before the timeout manager and
     * players are torn down. players is emptied, so later writes find no player.
     */
    override fun destroy() {
        release()
        timeoutManager.destroy()
        players.forEach { (_, p) -> p.destroy() }
        players.clear()
        callback = null
    }

    /**
     * Returns true only when the request was handed to the push connection (code 0). A send
     * failure reaches onSynthesisResult with no audio, so it shows up only in this return value.
     */
    override fun putSynthesis(synthesis: SynthesisData): Boolean {
        active = true
        sessionId = synthesis.sessionId

        val speech = Speech().apply {
            tid = synthesis.language.id
            content = synthesis.text
            mid = synthesis.sessionId
        }

        val code = synthesize(speech)
        return code == 0
    }

    /**
     * Calls cleanPlay on every player before sending, which putSynthesis alone does not do.
     */
    override fun startSynthesis(synthesis: SynthesisData): Boolean {
        cleanPlayers()
        return putSynthesis(synthesis)
    }

    override fun stopSynthesis() {
        active = false
        cleanPlayers()
    }

    override fun synthesize(speech: Speech): Int {
        val code = super.synthesize(speech)
        // The timeout is armed only for a successful send with modes 0; a failed send has nothing
        // to wait for.
        if (code == 0 && speech.modes == 0) {
            timeoutManager.addTask(speech.mid.toLong(), timeoutMs)
        }
        return code
    }

    override fun onConnected2() {
    }

    override fun onDisconnected2() {
        callback?.onError(sessionId, 5008)
    }

    override fun onRecognitionResult(code: Int, speech: Speech?) {
    }

    override fun onSynthesisResult(code: Int, speech: Speech?) {
        // Ignore replies that arrive after stopSynthesis or that carry no Speech.
        if (!active || speech == null) return

        timeoutManager.cancel(speech.mid.toLong())

        // Only replies carrying binary audio go further. Suffix 1 goes to the MP3 player and
        // onMP3Audio, suffix 2 goes to the PCM player and onPCMAudio, and any other suffix is
        // neither played nor reported.
        speech.bt?.run {
            val audio = AudioData(speech.mid, this)
            if (autoPlay) {
                players[speech.suffix]?.writeAudio(audio)
            }

            if (ttsCallback != null) {
                saveTtsAudio(speech.mid, speech.suffix, this)
            }

            when (speech.suffix) {
                1 -> {
                    callback?.onMP3Audio(this)
                }
                2 -> {
                    callback?.onPCMAudio(this)
                }
            }

            // Without autoPlay no player will report completion, so finishing is signalled as soon
            // as the bytes are handed over.
            if (!autoPlay) {
                callback?.onFinished()
            }
        }
    }

    /**
     * Every session is written to the same Constant.PATH_SYNTHESIS_AUDIO, and the callback is
     * given that path only when the write succeeds.
     */
    private fun saveTtsAudio(session: Int, suffix: Int, bt: ByteArray) {
        val saved = FileUtils.bytesToFile(Constant.PATH_SYNTHESIS_AUDIO, bt)
        if (saved) {
            val path = Constant.PATH_SYNTHESIS_AUDIO
            ttsCallback?.onTTSAudio(session, suffix, path)
        }
    }

    private fun cleanPlayers() {
        players.forEach { (_, p) -> p.cleanPlay() }
    }
}
