/*
 * Runs speech recognition through Android's SpeechRecognizer behind the IRecognition interface and
 * forwards the service's listener events to the IRecognitionCallback. startRecognition ends any
 * earlier session and stores the mode and language. Mode 1 starts listening at once, and mode 0
 * waits for writeShortAudio. Each recognizer call is posted to one main-thread Handler, as
 * SpeechRecognizer requires, so creation, start, stop and destroy run in the order they were asked
 * for. After each result the listener either starts the next utterance, while a mode 1 session is
 * still recognizing, or reports onFinished.
 */
package com.fenrorex.ai.local.asr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult

/**
 * 离线识别：系统的识别服务（使用已安装的离线模型）自己录音，
 * 所以 SpeechRecognizer2 不为它打开 Recorder。
 * 短句模式由 writeShortAudio 的 1/3 开始、结束；流模式下每句结束后继续监听，直到 stopRecognition。
 */
class LocalRecognition(private val context: Context) : IRecognition {

    /**
     * Posting in order means a stop queued by stopRecognition runs before a start queued after it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created on first use, reused by every later utterance, and released only by destroy.
     */
    private var recognizer: SpeechRecognizer? = null
    private var callback: IRecognitionCallback? = null
    private var language: Language? = null
    private var recognitionMode = -1
    private var recognizing = false
    /**
     * Only writeShortAudio sets this, so mode 1 results carry the last short session's id, or 0.
     */
    private var sessionId = 0

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    override fun startRecognition(mode: Int, language: Language) {
        // Ends any running session first, and its stop is queued ahead of the start posted below.
        stopRecognition()
        this.recognitionMode = mode
        this.language = language
        this.recognizing = true
        // Other modes, including 0, only store their settings here; mode 0 starts from
        // writeShortAudio status 1.
        when (mode) {
            1 -> startListening()
        }
    }

    override fun stopRecognition() {
        // Cleared before the stop is posted, so the final result of the utterance ends with
        // onFinished instead of a new startListening.
        recognizing = false
        handler.post { recognizer?.stopListening() }
    }

    override fun writeFileAudio(session: Int, audioFile: String) {
        Logger2.warn("local recognition records by itself, audio file ignored")
    }

    override fun writeShortAudio(status: Int, session: Int, audio: ByteArray?) {
        // The audio bytes are unused; only the status values 1 and 3 matter, and only in mode 0.
        if (recognitionMode != 0) return
        when (status) {
            1 -> {
                sessionId = session
                startListening()
            }
            3 -> handler.post { recognizer?.stopListening() }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {
    }

    override fun getRecognitionMode(): Int = recognitionMode

    override fun isRecognition(): Boolean = recognizing

    override fun destroy() {
        recognizing = false
        handler.post {
            recognizer?.destroy()
            recognizer = null
        }
    }

    private fun startListening() {
        val lang = language ?: return
        handler.post {
            if (recognizer == null) {
                // Checked only while no recognizer exists; on failure it stays null, so the next
                // start checks again.
                if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                    Logger2.warn("local recognition, no recognition service")
                    callback?.onError(5004)
                    return@post
                }
                recognizer = SpeechRecognizer.createSpeechRecognizer(context)
                recognizer?.setRecognitionListener(listener)
            }
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang.recognition.language)
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, recognitionMode == 1)
            recognizer?.startListening(intent)
        }
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
        }

        override fun onBeginningOfSpeech() {
            callback?.onBeginSpeech()
        }

        override fun onRmsChanged(rmsdB: Float) {
            // The dB level is truncated toward zero, e.g. 6.8 becomes 6 and -2.3 becomes -2.
            callback?.onVolume(rmsdB.toInt())
        }

        override fun onBufferReceived(buffer: ByteArray?) {
            if (buffer != null) callback?.onAudio(buffer)
        }

        override fun onEndOfSpeech() {
            callback?.onEndSpeech()
        }

        override fun onError(error: Int) {
            Logger2.info("local recognition error $error")
            when (error) {
                // 没有说话：与其他引擎一样报 10118，由上层决定是否继续
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH -> callback?.onError(10118)
                else -> callback?.onError(error)
            }
        }

        override fun onResults(results: Bundle?) {
            val texts = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            // Takes the first alternative, or an empty string when the service gives none, so an
            // empty result is still delivered.
            val text = if (texts.isNullOrEmpty()) "" else texts[0]
            val lang = language ?: return
            callback?.onResult(RecognitionResult(lang, text, sessionId, recognitionMode == 1, true))
            // Mode 1 keeps listening utterance after utterance until stopRecognition or destroy
            // clears recognizing.
            if (recognizing && recognitionMode == 1) {
                startListening()
            } else {
                callback?.onFinished()
            }
        }

        override fun onPartialResults(partialResults: Bundle?) {
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }
    }
}
