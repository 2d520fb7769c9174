package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.microsoft.bing.speech.a
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.e
import com.microsoft.cognitiveservices.speechrecognition.f
import com.microsoft.cognitiveservices.speechrecognition.g

/**
 * Bridges the generic recognizer calls to the streaming service and receives its events itself,
 * since it implements ISpeechRecognitionServerEvents.
 */
abstract class StreamRecognizer(context: Context, language: Language) : IMSRecognizer(context, language),
    ISpeechRecognitionServerEvents {

    override fun startRecognizer() {
        startRecognizer(LONG_MODE, this)
    }

    override fun pushAudio(audio: ByteArray) {
        writeAudio(audio)
    }

    override fun stopRecognizer() {
        finishRecognizer()
    }

    fun switchLanguage(language: Language) {
        this.language = language
        restartRecognizer()
    }

    /**
     * A new language only takes effect when a session starts, so the running one is finished
     * first, then a 100 ms pause, then a fresh start.
     */
    private fun restartRecognizer() {
        stopRecognizer()
        sleep(100)
        startRecognizer()
    }

    private fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e1: InterruptedException) {
            e1.printStackTrace()
        }
    }

    /**
     * Called when the microphone status has changed.
     *
     * @param recording The current recording state
     */
    override fun onAudioEvent(recording: Boolean) {
        Logger2.info("onAudioEvent $recording")
    }

    /**
     * Called when a final response is received and its intent is parsed
     *
     * @param result The intent as a string
     */
    override fun onIntentReceived(result: String?) {
        Logger2.info("onIntentReceived $result")
    }

    /**
     * Called when a partial speech recognition response is received.  This indicates recognition is
     * still in progress.
     *
     * @param result The partial response text as a string
     */
    override fun onPartialResponseReceived(result: String?) {
        Logger2.info("onPartialResponseReceived $result")
    }

    /**
     * Called when a final speech recognition response is received.
     *
     * @param response the Recognition Result
     */
    override fun onFinalResponseReceived(response: e?) {
        if (null != response) {
            when(response.a) {
                f.RecognitionSuccess -> {
                    val results : Array<g>? = response.b
                    if (null != results && results.isNotEmpty()) {
                        // Only the first phrase is delivered; it is marked last once recognizing
                        // has stopped.
                        val result = RecognitionResult(language, results[0].a, 0, true, !isRecognizing)
                        onResult(result)
                        for (i in results.indices) {
                            val text : g = results[i]
                            Logger2.info("microsoft recognizer isLast : ${result.last}, result : ${text.a}")
                        }
                    }
                    // Returning here skips the error log, so a success with no phrases logs
                    // nothing at all.
                    return
                }
                else -> {}
            }
        }
        // Reached for a null response or any status other than RecognitionSuccess.
        Logger2.error("onFinalResponseReceived error: ${response?.a}")
    }

    /**
     * Called when an error is received
     *
     * @param code The error code
     * @param response The error message
     */
    override fun onError(code: Int, response: String?) {
        Logger2.error("onError code = ${a.fromInt(code)}, describe = $response")
        onError(code)
    }
}
