/*
 * Runs continuous recognition in LONG_MODE and writes every pushed chunk straight through, with no
 * voice detection. Final responses become results: the recognized phrase, or, on NoMatch, the last
 * partial text. EndOfDictation sends an empty result with the fifth argument set to true and
 * closes the audio. partialText is shared by the partial and final callbacks so that text heard
 * but never matched can still be reported.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.microsoft.bing.speech.a
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.e
import com.microsoft.cognitiveservices.speechrecognition.f

abstract class ShortRecognizer(context: Context, language: Language, private val recognitionId: Int)
    : IMSRecognizer(context, language), ISpeechRecognitionServerEvents {

    /**
     * The latest partial text. It is set to null once used, so a later NoMatch does not send it
     * twice.
     */
    private var partialText: String? = ""

    override fun startRecognizer() {
        startRecognizer(LONG_MODE, this)
        // Reset for each session, so a partial from an earlier session is never reported on
        // NoMatch.
        partialText = ""
    }

    override fun pushAudio(audio: ByteArray) {
        writeAudio(audio)
    }

    override fun stopRecognizer() {
        // Only the phrase is finished here. Closing the audio is left to the EndOfDictation branch
        // or to onError.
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
        partialText = response
    }

    /**
     * Called when a final response is received.
     *
     * @param response The final result.
     */
    override fun onFinalResponseReceived(response: e?) {
        Logger2.info("onFinalResponseReceived : ${response?.a}")
        when (response?.a) {
            f.EndOfDictation -> {
                Logger2.info("microsoft recognizer, end of dictation")
                // The only result in this class sent with the fifth argument true, and its text is
                // empty.
                onResult(com.fenrorex.universal.speech.RecognitionResult(language, "", recognitionId, false, true))
                phraseCloseAudio()
                return
            }
            f.RecognitionSuccess -> {
                val results = response?.b
                if (results != null && results.isNotEmpty()) {
                    val microRecognitionResult = results[0]
                    val result = com.fenrorex.universal.speech.RecognitionResult(language, microRecognitionResult.a, recognitionId, false, false)
                    onResult(result)
                    Logger2.info("microsoft recognizer isLast : ${result.last}, result : ${results[0].a}")
                }
                // Cleared even when no result text came back, so a following NoMatch has no stale
                // partial to send.
                partialText = null
                return
            }
            f.NoMatch -> {
                // Example: partials "hel" and then "hello", followed by NoMatch, send "hello" as a
                // result with the fifth argument false.
                if ((partialText?.length ?: 0) > 0) {
                    onResult(com.fenrorex.universal.speech.RecognitionResult(language, partialText!!, recognitionId, false, false))
                    partialText = null
                }
                return
            }
            // Initial silence returns early without logging an error.
            f.InitialSilenceTimeout -> return
            else -> {}
        }
        // Any other value, or a null response, is only logged. Unlike PhraseRecognizer, no error
        // is passed on here.
        Logger2.error("onFinalResponseReceived error: ${response?.a}")
    }

    /**
     * Called when an error is received.
     *
     * @param errorCode        The error code.
     * @param errorMessage     The error message.
     */
    override fun onError(errorCode: Int, errorMessage: String?) {
        Logger2.error("onError code = ${a.fromInt(errorCode)}, describe = $errorMessage")
        // Closes the audio, not just the phrase, before passing the code on to onError(Int).
        phraseCloseAudio()
        onError(errorCode)
    }

}
