/*
 * Runs one streaming recognition session against the Google Speech stub obtained through
 * IGRecognizer. startRecognizer opens the stream on a worker thread and sends the config.
 * pushAudio then feeds audio chunks until stopRecognizer completes the stream or 55 s pass.
 * Responses arrive on mObserver, which gathers final transcripts and passes them to onResult
 * through emitResult when the stream completes or fails. The volatile streaming and stopRequested
 * flags coordinate the caller's thread, the worker thread and the gRPC callbacks.
 */
package com.fenrorex.google.speech

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import io.grpc.stub.StreamObserver
import java.util.concurrent.atomic.AtomicBoolean

abstract class ShortRecognizer(context:Context,language: Language, sessionId:Int)
    : IGRecognizer(context,language,sessionId) {

    @Volatile
    private var requestObserver: StreamObserver<StreamingRecognizeRequest>? = null
    /**
     * Lets a stop issued while the worker is still fetching the stub take effect once the stream
     * exists.
     */
    @Volatile
    private var stopRequested = false
    /**
     * uptimeMillis when the config was sent; pushAudio measures its 55 s limit from here.
     */
    private var streamRunningClock: Long = 0
    /**
     * Latest transcript, interim or final, used on error when no final text was collected.
     */
    private var lastResult:String? = null
    private var transcript = StringBuilder()
    private var streaming = false

    fun startRecognizer():Boolean = startStream(false)

    /**
     * Prevents a second worker thread from starting while one is still opening a stream.
     */
    private val starting = AtomicBoolean(false)

    /**
     * Returns streaming as it is at call time, before the worker thread sets it for this start, so
     * the value reflects the earlier state rather than this attempt.
     */
    private fun startStream(isAlways: Boolean):Boolean {
        if (starting.compareAndSet(false, true)) {
            stopRequested = false
            val task = Thread(Runnable {
                val speechApi = getSpeechApiSynch(isAlways)
                // Overwrites any false set by a stopRecognizer call during the fetch; the
                // stopRequested check below then closes the stream.
                streaming = speechApi != null
                if (streaming) {
                    requestObserver = speechApi!!.streamingRecognize(mObserver)
                    requestObserver?.run {
                        val streamingConfig = StreamingRecognizeRequest.newBuilder()
                                .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                                        .setConfig(RecognitionConfig.newBuilder()
                                                .setLanguageCode(language.recognition.language)
                                                .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                                                .setSampleRateHertz(16000)
                                                .build())
                                        .setInterimResults(true)
                                        .setSingleUtterance(false)
                                        .build())
                                .build()
                        // The config message goes first on the stream, before any audio. It
                        // declares LINEAR16 at 16000 Hz, so the chunks given to pushAudio must
                        // match.
                        this.onNext(streamingConfig)
                    }
                    streamRunningClock = SystemClock.uptimeMillis()
                    if (stopRequested) {
                        stopRecognizer()
                    }
                }
                else {
                    requestObserver = null
                    Logger2.warn("google speech api is null")
                    // Reports error code 5009 when no stub could be obtained.
                    onError(5009)
                }
                Logger2.info("google start short recognizing state " + streaming)
                // Cleared last so another start cannot begin while this one is still setting up.
                starting.set(false)
            })
            task.start()
        }

        return streaming
    }

    private fun finishStream() {
        Logger2.debug("google finish short recognition")
        // Tells the server that no more audio follows; the server's later completion arrives at
        // mObserver.onCompleted, which emits the result.
        requestObserver?.onCompleted()
        requestObserver = null
    }

    fun stopRecognizer() {
        // Setting streaming to false here means that finals arriving after the stop end with a
        // period instead of a comma.
        stopRequested = true
        streaming = false
        finishStream()
    }

    fun pushAudio(audio: ByteArray) {
        if (streaming) {
            try {
                // ByteString.copyFrom copies the bytes, so the caller may reuse the buffer after
                // this call.
                requestObserver?.onNext(StreamingRecognizeRequest.newBuilder().setAudioContent(ByteString.copyFrom(audio, 0, audio.size)).build())
                // Checked after each send. The first chunk pushed 55 s or more after the config is
                // still sent, then it ends the stream and reports 5018.
                if (SystemClock.uptimeMillis() - streamRunningClock >= 55000L) {
                    Logger2.warn("google short stream write audio out of range")
                    streaming = false
                    finishStream()
                    onError(5018)
                }
            } catch (e: Exception) {
                // Send failures are only printed, and streaming stays true.
                e.printStackTrace()
            }

        }
    }

    private val mObserver = object: StreamObserver<StreamingRecognizeResponse> {
        override fun onNext(response: StreamingRecognizeResponse) {
            var isFinal = false
            var text:String? = null
            // Only the first result and its first alternative are read.
            if (response.resultsCount > 0) {
                val result = response.getResults(0)
                isFinal = result.isFinal
                if (result.alternativesCount > 0) {
                    val alternative = result.getAlternatives(0)
                    text = alternative.transcript
                }
            }

            Logger2.info("google short stram result = $text isFinish = $isFinal")

            // Set on every response, so a response with no results resets it to null.
            this@ShortRecognizer.lastResult = text
            // Finals "hello" and "world" received while streaming build "hello,world,"; a final
            // that arrives after the stop gets "." instead.
            if (isFinal && !TextUtils.isEmpty(text)) {
                transcript.append(text)
                if (streaming) {
                    transcript.append(",")
                } else {
                    transcript.append(".")
                }
            }
        }

        override fun onError(t: Throwable) {
            Logger2.error(t, "*** google recognition exception ***")
            val exceptionMsg = t.message
            if (!TextUtils.isEmpty(exceptionMsg)) {
                if (exceptionMsg!!.contains("OUT_OF_RANGE") || exceptionMsg.contains("UNKNOWN")) {
                    // Rebuild the speech api after these server errors
                    getSpeechApi(true)
                }
            }

            streaming = false
            // Uses the last interim text only when no final text was collected.
            if (!TextUtils.isEmpty(lastResult) && transcript.length == 0) {
                transcript = StringBuilder(lastResult!!)
            }
            // Emits what was gathered before stopping, so partial text is still reported on
            // failure.
            emitResult()
            stopRecognizer()
            this@ShortRecognizer.onError(5009)
        }

        override fun onCompleted() {
            Logger2.info("google recognition complted")
            streaming = false
            emitResult()
        }
    }

    /**
     * Empty transcripts are not reported, and the builder is replaced either way so the next
     * session starts empty.
     */
    private fun emitResult() {
        var text = transcript.toString()
        if (!TextUtils.isEmpty(text)) {
            onResult(RecognitionResult(language, text, sessionId, false, true))
        }
        transcript = StringBuilder()
    }
}
