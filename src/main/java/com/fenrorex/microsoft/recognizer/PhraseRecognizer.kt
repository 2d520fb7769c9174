/*
 * Drives short-phrase recognition from a voice-activity detector. Audio given to pushAudio goes
 * first to VADDetection, and only the chunks it accepts are written on. When the detector reports
 * that speech has begun, a phrase opens in SHORT_MODE, and when it reports that speech has ended,
 * the phrase closes. Each final response that carries text is reported. Unless stopRecognizer has
 * set finished, a fresh phrase then starts at once. The volatile started and finished flags are
 * shared by the detector callbacks, the service callbacks and the public calls, so startRecognizer
 * must run before audio is pushed.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.VADDetection
import com.microsoft.bing.speech.a
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.e
import com.microsoft.cognitiveservices.speechrecognition.f

abstract class PhraseRecognizer(context: Context, language: Language, private val recognitionId: Int)
    : IMSRecognizer(context, language), ISpeechRecognitionServerEvents {

    /**
     * Set by stopRecognizer and cleared by startRecognizer. Once it is true, detector events no
     * longer open or close phrases, and the next final response closes the audio instead of
     * restarting.
     */
    @Volatile
    private var finished = false
    /**
     * True between startPhrase and finishPhrase, so onBeginSpeak does not open a second phrase
     * over one that is already running.
     */
    @Volatile
    private var started = false

    /**
     * Null before startRecognizer and after stopRecognizer. In both cases pushAudio drops every
     * chunk, because the ?. call yields null rather than true.
     */
    private var vadDetection: VADDetection? = null

    private val vadCallback = object : VADDetection.ICallback {
        override fun onBeginSpeak() {
            Logger2.info("onBeginSpeak")
            // Locks on the recognizer, not on this anonymous object, so this check-and-start
            // shares a monitor with restartRecognizer.
            synchronized(this@PhraseRecognizer) {
                if (!started && !finished)
                    startPhrase()
            }
        }

        override fun onEndSpeak() {
            Logger2.info("onEndSpeak")
            if (started && !finished)
                finishPhrase()
        }

        override fun onMute() {}

        override fun onVolume(volume: Int) {}

    }

    override fun startRecognizer() {
        // Each session builds its own detector and opens a phrase straight away, before any speech
        // is detected.
        vadDetection = VADDetection(2 * 1000, 1000, vadCallback)
        vadDetection?.noSpeakDB = 15
        finished = false
        startPhrase()
    }

    override fun pushAudio(audio: ByteArray) {
        // A chunk is written only when the detector returns true. False, or a null detector, drops
        // the chunk.
        if (vadDetection?.putAudio(audio) == true) {
            writeAudio(audio)
        }
    }

    override fun stopRecognizer() {
        // finished is set before finishPhrase, so late detector callbacks and the final response
        // both see the session as over.
        finished = true
        finishPhrase()
        vadDetection = null
    }

    private fun startPhrase() {
        started = true
        startRecognizer(SHORT_MODE, this)
    }

    private fun finishPhrase() {
        started = false
        phraseFinishRecognizer()
    }

    /**
     * Called when an intent is received.
     *
     * @param intentResult The intent result.
     */
    override fun onIntentReceived(intentResult: String?) {
        Logger2.info("onIntentReceived $intentResult")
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
     * Called when a partial response is received.
     *
     * @param response The partial response.
     */
    override fun onPartialResponseReceived(response: String?) {
        Logger2.info("onPartialResponseReceived $response")
    }

    /**
     * Synchronized on the same monitor as onBeginSpeak, so a speech-onset event cannot start a
     * phrase between this finish and the new start.
     */
    @Synchronized
    private fun restartRecognizer() {
        Logger2.info("restart recognizer")
        finishPhrase()
        startPhrase()
    }

    /**
     * Called when a final response is received.
     *
     * @param response The final result.
     */
    override fun onFinalResponseReceived(response: e?) {
        Logger2.info("onFinalResponseReceived : ${response?.a}")
        // RecognitionSuccess and NoMatch both keep the session going. Any other value, or a null
        // response, falls through to the error path below.
        when (response?.a) {
            f.RecognitionSuccess, f.NoMatch -> {
                val results = response?.b
                if (results != null && results.isNotEmpty()) {
                    val microRecognitionResult = results[0]
                    // The fifth argument takes finished, so only a result that arrives after
                    // stopRecognizer carries that state.
                    val result = com.fenrorex.universal.speech.RecognitionResult(language, microRecognitionResult.a, recognitionId, false, finished)
                    onResult(result)
                    Logger2.info("microsoft recognizer isLast : ${result.last}-$finished, result : ${results[0].a}")
                }
                // After a stop the audio is closed. Otherwise the next phrase starts at once, even
                // when no result text came back.
                if (finished)
                    phraseCloseAudio()
                else
                    restartRecognizer()
                return
            }
            else -> {}
        }
        Logger2.error("onFinalResponseReceived error: ${response?.a}")
        // When the response or its value is null, the code -1 is reported.
        onError(response?.a?.value ?: -1, "microsoft recognizer error")
    }

    /**
     * Called when an error is received.
     *
     * @param errorCode        The error code.
     * @param errorMessage     The error message.
     */
    override fun onError(errorCode: Int, errorMessage: String?) {
        Logger2.error("onError code = ${a.fromInt(errorCode)}, describe = $errorMessage")
        // Finishes the phrase before passing the code on to the overloaded onError(Int).
        phraseFinishRecognizer()
        onError(errorCode)
    }

}
