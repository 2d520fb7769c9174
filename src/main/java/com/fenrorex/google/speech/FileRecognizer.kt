/*
 * Sends one whole audio clip to Google Cloud Speech as a single non-streaming recognize request
 * and passes the top transcript to the base class callbacks. A file path is first read into bytes
 * and then handed to the byte-array overload. The audio is declared as 16 kHz LINEAR16 in the
 * language's recognition code. Replies arrive asynchronously through `mObserver`, which reports
 * through `onResult` or `onError`(5009).
 */
package com.fenrorex.google.speech

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.FileUtils
import com.google.cloud.speech.v1.RecognitionAudio
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.RecognizeRequest
import com.google.cloud.speech.v1.RecognizeResponse
import com.google.protobuf.ByteString
import io.grpc.stub.StreamObserver

abstract class FileRecognizer(context: Context, language: Language, type: Int) : IGRecognizer(context, language, type) {

    fun startRecognizer(filePath: String): Boolean {
        val bytes = FileUtils.fileToBytes(filePath)
        // The range check is false for a null or empty file, so the method returns false without
        // calling `onError`.
        return if (bytes?.size in 1..Int.MAX_VALUE) startRecognizer(bytes!!) else false
    }

    fun startRecognizer(audio: ByteArray): Boolean {
        var started = false
        // When no speech API exists, the `||` branch logs the problem, reports 5001 and returns
        // `started`, which is false.
        getSpeechApi() != null || return started.apply {
            Logger2.d("google file recognizer, speech api is null")
            onError(5001)
        }

        val request = RecognizeRequest.newBuilder().setConfig(RecognitionConfig.newBuilder()
                .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                .setLanguageCode(language.recognition.language)
                .setSampleRateHertz(16000)
                .build())
                .setAudio(RecognitionAudio.newBuilder().setContent(ByteString.copyFrom(audio)).build())
                .build()
        // `true` means only that the request was handed off. The outcome arrives later in
        // `mObserver`. `ByteString.copyFrom` copies the audio array.
        getSpeechApi()?.recognize(request, mObserver)
        return true
    }

    private val mObserver = object : StreamObserver<RecognizeResponse> {
        override fun onNext(response: RecognizeResponse) {
            // Only the first alternative of the first result is used. When there is no transcript,
            // nothing is reported.
            val transcript: String? = if (response.resultsCount > 0) {
                var result = response.getResults(0)
                if (result.alternativesCount > 0) {
                    var alternative = result.getAlternatives(0)
                    alternative.transcript
                } else null
            } else null
            Logger2.v("google recognition text : $transcript")
            transcript?.let {
                // A comma is appended to the transcript, and the result is marked final.
                // `sessionId` is read when the reply arrives, not when the request was sent.
                onResult(RecognitionResult(language, "$it,", sessionId, false, isFinal = true))
            }
        }

        override fun onError(t: Throwable) {
            Logger2.e(t, "google recognition exception")
            // The qualified call reaches the outer class's `onError` instead of the observer's own
            // `onError`.
            this@FileRecognizer.onError(5009)
        }

        override fun onCompleted() {
            Logger2.i("google recognition complted")
        }
    }
}
