package com.fenrorex.nuance

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.ixnotec.speechkit.Interpretation
import com.ixnotec.speechkit.d
import com.ixnotec.speechkit.f
import com.ixnotec.speechkit.g
import com.ixnotec.speechkit.i
import com.ixnotec.speechkit.k
import com.ixnotec.speechkit.m
import com.ixnotec.speechkit.n
import com.ixnotec.speechkit.o
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * While recognizing is set, each completed utterance immediately starts a new recognizer. Only
 * stopRecognition ends the loop.
 */
class NuanceRecognizer(context: Context) : IRecognition {

    private var speechKit: m?
    private var recognizer: n? = null
    private var language: Language? = null
    private var volumeTimer: Timer? = null
    private val recognizing: AtomicBoolean = AtomicBoolean(false)
    private var recognitionMode: Int = -1
    private var callback: IRecognitionCallback? = null
    private var sampleRate: Int = 0
    private var audioSource: Int = 0

    private val listener = object : n.a() {
        override fun a(n: n, json: JSONObject) {
            super.a(n, json)
            Logger2.info("onServiceResponse $json")
        }

        override fun a(n: n, interpretation: Interpretation) {
            super.a(n, interpretation)
            Logger2.info("onInterpretation $interpretation")
        }

        override fun a(n: n, suggestion: String?, error: o?) {
            super.a(n, suggestion, error)
            Logger2.warn("onError: ${error?.code} $suggestion, ${error?.message}")
            // A null error is reported as code -1.
            callback?.onError(error?.code ?: -1)
        }

        override fun a(n: n, recognition: g?) {
            super.a(n, recognition)
            Logger2.info("onRecognition : ${recognition?.a()}")
            callback?.let { cb ->
                cb.onResult(RecognitionResult(language!!, recognition?.a() ?: "", sampleRate, recognitionMode == 1, false))
            }
        }

        // Volume polling starts here and stops in b(). This keeps onVolume calls to the recording
        // period.
        override fun a(n: n) {
            super.a(n)
            startVolumeTimer();
            callback?.onBeginSpeech()
            Logger2.info("onInterpretation $n")
        }

        override fun b(n: n) {
            super.b(n)
            stopVolumeTimer()
            callback?.onEndSpeech()
            Logger2.info("onFinishRecording : $n")
        }

        // If recognizing is still set, recognition restarts at once. After stopRecognition, an
        // empty result with the last flag true is sent, then onFinished.
        override fun a(n: n, suggestion: String?) {
            super.a(n, suggestion)
            Logger2.info("**** recognition success ****")
            when (recognizing.get()) {
                true -> startRecognizer()
                else -> {
                    callback?.let { cb ->
                        cb.onResult(RecognitionResult(language!!, "", sampleRate, recognitionMode == 1, true))
                    }
                    callback?.onFinished()
                }
            }
        }
    }

    init {
        speechKit = m.a.a(context, NuanceConfig.getServerUri(), NuanceConfig.getAppKey())
    }

    override fun audioSourceBy(source: Int): IRecognition {
        this.audioSource = source
        return this
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    /**
     * Clears recognizing as well, so the completion handler finishes instead of restarting.
     */
    override fun destroy() {
        stopVolumeTimer()
        stopRecognition()
    }

    override fun getRecognitionMode(): Int {
        return recognitionMode
    }

    override fun isRecognition(): Boolean {
        return recognizing.get()
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * Only mode 1 starts immediately. Other modes wait for writeShortAudio type 1.
     */
    override fun startRecognition(mode: Int, language: Language) {
        this.recognitionMode = mode
        recognizing.set(true)
        this.language = language
        when (recognitionMode) {
            1 -> startRecognizer()
        }

        Logger2.info("start recognition")
    }

    /**
     * The flag is cleared before the recognizer is told to stop, so the completion handler sees
     * false and reports finish.
     */
    override fun stopRecognition() {
        recognizing.set(false)
        recognizer?.d()
        Logger2.info("stop recognition")
    }

    override fun writeFileAudio(type: Int, audioFile: String) {

    }

    /**
     * Type 1 records the sample rate and starts a recognizer; type 3 stops recognition.
     */
    override fun writeShortAudio(type: Int, rate: Int, audio: ByteArray?) {
        when (type) {
            1 -> {
                sampleRate = rate
                startRecognizer()
            }
            3 -> {
                stopRecognition()
            }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {

    }

    /**
     * Each call builds a new recognizer and replaces the field. The language is read at call time,
     * so languageSwitcher applies from the next start.
     */
    private fun startRecognizer() {
        val build = n.b()
        build.a(i.a)
        build.a(d.Long)
        build.a(f(language?.recognition?.language))
        build.a(k.a)
        recognizer = speechKit?.a(build, listener)
    }

    /**
     * Cancelling first keeps at most one poller. Polling begins immediately and repeats every 500
     * ms.
     */
    private fun startVolumeTimer() {
        stopVolumeTimer()

        volumeTimer = Timer()
        volumeTimer?.schedule(object : TimerTask() {
            override fun run() {
                var volume = recognizer?.c() ?: 0f
                // Positive readings are halved: 7.0 becomes 3.5 and is reported as 3 after toInt.
                // Zero and negative values pass through unchanged.
                if (volume > 0) {
                    volume /= 2;
                }
                callback?.onVolume(volume.toInt())
            }
        }, 0, 500)
    }

    private fun stopVolumeTimer() {
        volumeTimer?.cancel()
        volumeTimer = null
    }
}
