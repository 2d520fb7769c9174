/*
 * Feeds audio to the Conversation base class. Every public call hands its work to the recognition
 * executor instead of doing it on the caller's thread. The audioWriteable flag gates writes:
 * pushAudioFormat turns it on, and the reset and close paths turn it off. Audio pushed before a
 * format, or after a reset or close, is therefore dropped. The streamStarted flag records whether
 * d() has run for the current stream, and disposed, set by finalize, stops all further setup and
 * writes.
 */
package com.fenrorex.microsoft.recognizer

import com.fenrorex.logger.Logger2
import com.fenrorex.universal.thread.ExecutorManager
import com.microsoft.bing.speech.AudioStream
import com.microsoft.bing.speech.Conversation
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.a
import com.microsoft.cognitiveservices.speechrecognition.h
import com.microsoft.cognitiveservices.speechrecognition.i
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class RecognitionClient constructor(preferences: a, recognitionMode: i, events: ISpeechRecognitionServerEvents) : Conversation() {

    private val sampleRate = 48000
    private var audioStream: AudioStream? = null
    private var streamStarted = false
    /**
     * Only pushAudioFormat sets this to true. flushAndReset, closeAudioStream and finalize clear
     * it, and so does phraseCloseAudio when a stream exists.
     */
    private var audioWriteable = AtomicBoolean(false)
    private var audioFormat: h? = null
    private var frameCount = 0
    /**
     * Set once, by finalize. After that, pushAudioFormat and pushAudio skip their stream work.
     */
    private var disposed = false

    init {
        e_3 = false
        b = events
        d = recognitionMode
        a(preferences, true, true)
    }

    fun pushAudioFormat(format: h) {
        recognitionExecutor.execute {
            // Writes stay off until the new stream below is fully set up.
            audioWriteable.set(false)
            Contract.requires(format.a > 100)
            if (!streamStarted) {
                streamStarted = true
                d()
            }
            if (!disposed) {
                val rate = format.g
                // Only rates of 8000 or 16000 are accepted here.
                Contract.requires(rate == 8000 || rate == 16000)
                Contract.requires(format.d.toInt() == 1)
                audioFormat = format
                audioStream = b()
                audioStream?.a(format.e.getValue(), format.a, format.b_4, format.c_3, format.d, format.g, format.f)
                audioWriteable.set(true)
            }
        }
    }

    fun pushAudio(data: ByteArray, length: Int) {
        recognitionExecutor.execute {
            // Makes the same one-time d() call as pushAudioFormat, for the case where writes are
            // enabled but streamStarted is false.
            if (audioWriteable.get() && !streamStarted) {
                d()
                streamStarted = true
            }

            if (!disposed && audioWriteable.get()) {
                // Rebuilt with b() if a close path has set it to null.
                if (audioStream == null)
                    audioStream = b()

                try {
                    // Empty chunks are skipped. A write failure reaches the events object as error
                    // -1 instead of being thrown out of the executor task.
                    if (data.isNotEmpty()) {
                        audioStream?.write(data.clone(), 0, data.clone().size)
                    }
                } catch (e: Exception) {
                    Logger2.logException(e, "microsoft send audio exception")
                    b.onError(-1, e.toString())
                }
            }
        }
    }

    fun finishAudio() {
        Logger2.info("microsoft finish audio")
        recognitionExecutor.execute({
            closeAudioStream()
        })
    }

    fun flushAudio() {
        Logger2.info("microsoft flush audio")
        recognitionExecutor.execute({
            flushStream()
        })
    }

    fun phraseFinishAudio() {
        Logger2.info("phrase flush audio")
        recognitionExecutor.execute({
            flushAndReset()
        })
    }

    /**
     * Turns writes off first, then calls the base finalize only once, guarded by disposed.
     */
    public override fun finalize() {
        Logger2.info("microsoft finalize")
        this.audioWriteable.set(false)

        try {
            if (!this.disposed) {
                this.disposed = true
                super.finalize()
            }
        } catch (e: Exception) {
            Logger2.logException(e, "microsot finalize exception")
        }
    }

    private fun flushStream() {
        try {
            audioStream?.flush()
        } catch (e: Exception) {
            Logger2.logException(e, "microsoft flush audio exception")
            b.onError(-1, e.toString())
        }
    }

    /**
     * Unlike closeAudioStream, this keeps audioStream. It only flushes the stream and resets the
     * flags and frameCount.
     */
    private fun flushAndReset() {
        try {
            this.audioWriteable.set(false)
            this.streamStarted = false
            audioStream?.flush()
        } catch (e: Exception) {
            Logger2.logException(e, "microsoft finish audio exception")
            b.onError(-1, e.toString())
        } finally {
            this.frameCount = 0
        }
    }

    /**
     * Does nothing when no stream exists. An IOException from close is printed but not reported to
     * the events object.
     */
    fun phraseCloseAudio() {
        recognitionExecutor.execute {
            try {
                if (audioStream != null) {
                    this.audioWriteable.set(false)
                    this.streamStarted = false
                    audioStream?.close()
                    audioStream = null
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Flushes before closing. The flags are cleared before either call, and frameCount is reset
     * even if one of them throws.
     */
    private fun closeAudioStream() {
        try {
            this.audioWriteable.set(false)
            this.streamStarted = false
            audioStream?.flush()
            audioStream?.close()
            audioStream = null
        } catch (e: Exception) {
            Logger2.logException(e, "microsoft finish audio exception")
            b.onError(-1, e.toString())
        } finally {
            this.frameCount = 0
        }
    }

    /**
     * 识别的线程池
     */
    private val recognitionExecutor: ThreadPoolExecutor
        get() = ExecutorManager.build().recognitionThread

}
