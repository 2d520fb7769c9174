/*
 * Base for recognizers bound to a context, language and session id. Its helpers forward to the
 * GoogleToken singleton, which is created from this context on first use, and subclasses receive
 * results and error codes through onResult and onError.
 */
package com.fenrorex.google.speech

import android.content.Context
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.google.cloud.speech.v1.SpeechGrpc

abstract class IGRecognizer(var context: Context, var language: Language) {

    /**
     * Stays 0 when the two-argument constructor is used.
     */
    var sessionId: Int = 0

    constructor(context: Context, language: Language, sessionId: Int) : this(context, language) {
        this.sessionId = sessionId
    }

    fun getSpeechApi(): SpeechGrpc.SpeechStub? {
        return GoogleToken.getInstance(context).getSpeechApi()
    }

    fun getSpeechApi(isAlways: Boolean): SpeechGrpc.SpeechStub? {
        return GoogleToken.getInstance(context).getSpeechApi(isAlways)
    }

    fun getSpeechApiSynch(isAlways: Boolean): SpeechGrpc.SpeechStub? {
        return GoogleToken.getInstance(context).getSpeechApiSynch(isAlways)
    }


    internal abstract fun onResult(result: RecognitionResult)
    internal abstract fun onError(status: Int)
}
