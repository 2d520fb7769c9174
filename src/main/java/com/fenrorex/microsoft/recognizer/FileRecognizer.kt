/*
 * Sends one complete audio buffer to the recognition client in long-dictation mode and turns the
 * client's final responses into RecognitionResult callbacks. startRecognizer must run before
 * pushAudio, because it opens the client and sets isRecognizing, which pushAudio's loop depends
 * on. pushAudio cuts the buffer into chunks of at most chunkSize bytes, sends them through
 * writeAudio, and ends the session itself once the bytes run out. Partial, intent and audio events
 * are only logged, while successful final responses and errors go to the abstract onResult and
 * onError.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.microsoft.bing.speech.a
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.e
import com.microsoft.cognitiveservices.speechrecognition.f

abstract class FileRecognizer(context : Context, language : Language, private  val recognitionId : Int) : IMSRecognizer(context, language), ISpeechRecognitionServerEvents {

    private val chunkSize : Int = 8192

    override fun startRecognizer() {
        super.startRecognizer(LONG_MODE, this)
    }

    override fun pushAudio(audio : ByteArray) {
        var offset = 0
        val totalLength = audio.size

        while (isRecognizing) {
            var length = totalLength - offset
            if (length > chunkSize) {
                length = chunkSize
            }
            // When every byte has been sent, length is 0 and falls outside this range, so the
            // recognizer is finished and the loop ends; for example, 20000 bytes go out as 8192,
            // 8192 and 3616, then length 0 stops it.
            val range = 1..Int.MAX_VALUE
            if(length !in range){
                fun stopFromError(){
                    stopRecognizer()
                }
                stopFromError()
                return
            }
            val feed = ByteArray(length)
            System.arraycopy(audio, offset, feed, 0, length)

            writeAudio(feed)

            offset += length
        }
    }

    override fun stopRecognizer() {
        finishRecognizer()
    }

    /*---------------------------event-------------------------------*/

    override fun onIntentReceived(intent: String?) {
        Logger2.info("onIntentReceived $intent")
    }

    override fun onAudioEvent(recording : Boolean) {
        Logger2.info("onAudioEvent $recording")
    }

    override fun onPartialResponseReceived(response: String?) {
        Logger2.info("onPartialResponseReceived $response")
    }

    override fun onFinalResponseReceived(response: e?) {
        // A null response or any status other than RecognitionSuccess is logged and produces no
        // result.
        if(response?.a != f.RecognitionSuccess){
            Logger2.error("onFinalResponseReceived error: ${response?.a}")
            return
        }
        val results = response?.b
        if (results.isNullOrEmpty()) return
        // Only the first entry becomes the result, and it is marked last once the session has been
        // finished and isRecognizing is false.
        val result = RecognitionResult(language, results[0].a, recognitionId, false, !isRecognizing)
        onResult(result)
        results.forEach { Logger2.info("microsoft recognizer isLast : ${result.last}, result : ${it.a}") }
    }

    override fun onError(code : Int, description: String?) {
        Logger2.error("onError code = ${a.fromInt(code)}, describe = $description")
        // Passes the code to the single-argument abstract onError that subclasses implement.
        onError(code)
    }
}
