/*
 * Streams voice audio to Google Cloud Speech over a gRPC bidirectional call, using VAD to decide
 * which chunks are sent and when a stream may open. startRecognizer opens a call and sends the
 * config message first. pushAudio sends each chunk that VAD passes and closes the call after 55 s.
 * ResultObserver emits a result and closes the call on a final or high-confidence response, and
 * its onCompleted opens the next call while recognizing and not muted. The streaming flag, the
 * started, recognizing and muted flags, and the two retry counters are shared by the caller, the
 * observer, the VAD callback and scheduleStart's threads.
 */
package com.fenrorex.google.speech

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.VADDetection
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import io.grpc.stub.StreamObserver
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class StreamRecognizer(context: Context, language: Language) : IGRecognizer(context, language) {

    /**
     * True while a request stream is open. The compareAndSet calls in startRecognizer and
     * finishStream let only one caller open or complete a given stream.
     */
    private val streaming: AtomicBoolean

    private var requestStream: StreamObserver<StreamingRecognizeRequest>? = null
    /**
     * Observer of the newest call. onCompleted compares itself against this, so a late completion
     * from an older call can't clear streaming for the current one.
     */
    private var resultObserver: ResultObserver? = null
    /**
     * True only after startRecognizer got a client. pushAudio drops all audio while it is false,
     * and the observer restarts only while it is true.
     */
    private var recognizing = false
    private var muted = false
    /**
     * Set by startRecognizer and cleared by stopRecognizer. scheduleStart checks it before and
     * after fetching the client, so a stop during the fetch aborts the retry.
     */
    private var started = false
    /**
     * retryCount counts null client fetches in scheduleStart and is reset when a stream opens.
     * errorCount counts failed opens and observer errors, and is reset by any response and by
     * stopRecognizer.
     */
    private var retryCount = 0
    private var errorCount = 0

    private var streamStartTime: Long = 0

    /**
     * Retries stop once a counter exceeds this. From retryCount 0, scheduleStart makes fetch
     * attempts at counts 0 to 3 and returns at 4.
     */
    private val retryMax = 3
    private val vadDetection: VADDetection

    init {
        this.vadDetection = VADDetection(2000, 1000, VadCallback())
        streaming = AtomicBoolean(false)
    }

    private fun scheduleStart() {
        // Runs on a new thread. A non-null client leads to startRecognizer, and a null one leads
        // to another scheduled attempt.
        Thread(Runnable {
            if (!started || retryCount > retryMax || errorCount > retryMax) {
                return@Runnable
            }
            val isSuc: Boolean
            val asr = getSpeechApiSynch(true)
            if (!started) {
                return@Runnable
            }
            if (asr != null) {
                isSuc = startRecognizer()
            } else {
                retryCount++
                scheduleStart()
                isSuc = false
            }
            Logger2.info("thread start recognizer, " + isSuc)
        }).start()
    }


    /**
     * Returns whether recognition is active. While muted or already streaming, it opens nothing
     * and returns the current recognizing value.
     */
    fun startRecognizer(): Boolean {
        started = true
        if (!muted && streaming.compareAndSet(false, true)) {
            val asr = getSpeechApi()
            recognizing = asr != null
            if (recognizing) {
                onInit(0)
                retryCount = 0
                val observer = ResultObserver(language)
                resultObserver = observer
                requestStream = asr!!.streamingRecognize(observer)

                // The first message on the call carries only the config: 16 kHz LINEAR16, interim
                // results and single utterance. Every later message carries audio only.
                requestStream?.onNext(StreamingRecognizeRequest.newBuilder()
                    .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                        .setConfig(RecognitionConfig.newBuilder()
                            .setLanguageCode(language.recognition.language)
                            .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                            .setSampleRateHertz(16000)
                            .setEnableAutomaticPunctuation(true)
                            .build())
                        .setInterimResults(true)
                        .setSingleUtterance(true)
                        .build())
                    .build())
                // Read by pushAudio to cap the stream's length.
                streamStartTime = SystemClock.uptimeMillis()
            } else {
                // Reports 5001 both as init and as error, then retries on a background thread
                // through scheduleStart.
                requestStream = null
                streaming.set(false)
                onInit(5001)
                onError(5001)
                errorCount++
                scheduleStart()
            }
            Logger2.info("google stream recognizing : $recognizing")
        }
        return recognizing
    }

    /**
     * 请求完成，便于下次重用新的RequestStream
     */
    private fun finishStream() {
        // Both the observer and pushAudio call this, and the compareAndSet means only the first
        // call completes the stream.
        if (streaming.compareAndSet(true, false)) {
            requestStream?.onCompleted()
            requestStream = null
            Logger2.info("finish stream recognition")
        }
    }

    /**
     * 长时间未说话的情况下也是一直处于语音识别状态，只能停止
     */
    fun stopRecognizer() {
        // Clears recognizing first, so that the observer's onCompleted and onError, which check
        // it, do not reopen a stream.
        recognizing = false
        started = false
        errorCount = 0
        requestStream?.onCompleted()
        requestStream = null
        streaming.set(false)
        Logger2.info("stop stream recognition")
    }

    fun pushAudio(audio: ByteArray) {
        if (!recognizing) return
        // Every chunk goes through VAD, even while no stream is open, so that VAD callbacks can
        // start a new one.
        val vad = vadDetection.putAudio(audio)
        if (vad && streaming.get()) {
            try {
                requestStream?.onNext(StreamingRecognizeRequest.newBuilder()
                    .setAudioContent(ByteString.copyFrom(audio, 0, audio.size))
                    .build())
            } catch (e: Exception) {
                Logger2.error(e, "google push audio excepition")
            }

            // After 55000 ms the stream is half-closed. Once the call ends, the observer's
            // onCompleted opens a fresh one if still recognizing.
            if (SystemClock.uptimeMillis() - streamStartTime >= 55000) {
                Logger2.info("stream write audio out of range")
                finishStream()
            }
        }
    }


    private inner class ResultObserver(private val language: Language) : StreamObserver<StreamingRecognizeResponse> {

        override fun onNext(response: StreamingRecognizeResponse) {
            var tmpResult: String? = null
            var isFinish = false
            // Has a speech response
            var maxConfidence = 0f
            // Only the first result and its first alternative are read.
            if (response.resultsCount > 0) {
                val speechResponse = response.getResults(0)
                isFinish = speechResponse.isFinal
                if (speechResponse.alternativesCount > 0) {
                    val alt = speechResponse.getAlternatives(0)
                    tmpResult = alt.transcript
                    maxConfidence = alt.confidence
                }
            }
            // An interim alternative with confidence 0.92 is emitted as if it were final, and the
            // stream is closed.
            if (isFinish || maxConfidence >= 0.9) {
                if (!TextUtils.isEmpty(tmpResult)) emitResult(tmpResult)
                finishStream()
            }
            // Any response, even an empty one, resets the error count.
            errorCount = 0
            Logger2.info("google recognition result : $tmpResult isFinish = $isFinish")
        }

        /**
         * Closes the stream and reports 5009. While recognizing and not muted, it reopens directly
         * until errorCount exceeds retryMax.
         */
        override fun onError(t: Throwable) {
            Logger2.error(t, "google recognition exception")
            finishStream()
            this@StreamRecognizer.onError(5009)
            if (recognizing && !muted) {
                errorCount++
                if (errorCount <= retryMax) {
                    startRecognizer()
                }
            }
        }

        override fun onCompleted() {
            Logger2.info("google recognition complted")
            if (this !== resultObserver) return
            streaming.set(false)
            if (recognizing && !muted) {
                startRecognizer()
            }
        }

        private fun emitResult(tmpResult: String?) {
            if (!TextUtils.isEmpty(tmpResult)) {
                // The transcript is delivered with a trailing comma appended.
                onResult(RecognitionResult(language, "$tmpResult,", sessionId, true, true))
            }
        }
    }


    private inner class VadCallback : VADDetection.ICallback {

        /**
         * Clears muted and reopens a stream if recognizing. startRecognizer ignores this if a
         * stream is already open.
         */
        override fun onBeginSpeak() {
            muted = false
            Logger2.info("onBeginSpeak")
            this@StreamRecognizer.onBeginSpeak()
            if (recognizing) {
                startRecognizer()
            }
        }

        override fun onEndSpeak() {
            this@StreamRecognizer.onEndSpeak()
        }

        /**
         * Mute blocks new streams, but it leaves the current one open.
         */
        override fun onMute() {
            muted = true
            this@StreamRecognizer.onMute()
        }

        override fun onVolume(volume: Int) {
            this@StreamRecognizer.onVolume(volume)
        }
    }

    internal abstract fun onBeginSpeak()

    internal abstract fun onEndSpeak()

    internal abstract fun onMute()

    internal abstract fun onVolume(volume: Int)

    /**
     * Receives 0 when a stream opens and 5001 when no client is available.
     */
    internal abstract fun onInit(code: Int)
}
