/*
 * Runs long-dictation recognition on a separate listener path that does not use IMSRecognizer.
 * startRecognizer stores what j.a returns for the mode, locale, this listener and the configured
 * key (or ApiKeys' key), then calls a() on it. stopRecognizer calls e() and drops the reference,
 * which makes later stop calls no-ops. The client reports back through the event methods below: an
 * audio event with recording false stops the session, final responses either end dictation or
 * become results, and errors are logged and passed to the abstract onError.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.ConfigUtils
import com.microsoft.bing.speech.a
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.d
import com.microsoft.cognitiveservices.speechrecognition.e
import com.microsoft.cognitiveservices.speechrecognition.f
import com.microsoft.cognitiveservices.speechrecognition.i
import com.microsoft.cognitiveservices.speechrecognition.j

abstract class MicRecognizer(private val context: Context, private val recognitionId: Int, private val language: Language) : ISpeechRecognitionServerEvents {

    private var recognitionClient: d? = null


    fun startRecognizer() {
        val recognitionMode = i.LongDictation
        val locale = language.recognition.language
        // Uses the configured recognizer key when present, otherwise the key from ApiKeys.
        recognitionClient = j.a(recognitionMode, locale, this, ConfigUtils.getKey(context, 2)?.recognizer?.key
                ?: ApiKeys.getMicrosoftSpeechKey())
        recognitionClient?.a()
        Logger2.info("start mic recognizer")
    }

    fun stopRecognizer() {
        recognitionClient?.e()
        // Clearing the reference makes a second stopRecognizer call, or a later end-of-dictation
        // response, do nothing.
        recognitionClient = null
        Logger2.info("stop mic recognizer")
    }

    /*---------------------------event-------------------------------*/

    override fun onIntentReceived(payload: String?) {
    }

    override fun onAudioEvent(recording: Boolean) {
        Logger2.info("onAudioEvent : $recording")
        // A false recording flag ends the session through stopRecognizer, which also clears the
        // stored reference.
        if (!recording) {
            stopRecognizer()
        }
    }

    /*the result of partial component*/
    override fun onPartialResponseReceived(response: String?) {
        Logger2.info("onPartialResponseReceived $response")

    }

    /*the result of recognizer engine return*/
    override fun onFinalResponseReceived(response: e?) {
        val status = response?.a
        // Both the end-of-dictation and silence-timeout statuses call e() and yield no result;
        // unlike stopRecognizer, the reference is kept.
        if (status == f.EndOfDictation || status == f.DictationEndSilenceTimeout) {
            recognitionClient?.e()
            return
        }
        val results = response?.b
        if (results.isNullOrEmpty()) return
        // Only the first entry is reported, and the last flag is always false on this path.
        val recognitionResult = RecognitionResult(language, results[0].a, recognitionId, false, false)
        onResult(recognitionResult)
        Logger2.info("microsoft recognizer isLast : ${recognitionResult.last}, result : ${results[0].a}")
    }

    /*the error occur and return from recognizer engine*/
    override fun onError(code: Int, errorText: String) {
        Logger2.error("onError code = ${a.fromInt(code)} describe : $errorText")
        // Forwards to the single-argument abstract onError implemented by the owner.
        onError(code)
    }

    abstract fun onResult(result: RecognitionResult)

    abstract fun onError(code: Int)

}
