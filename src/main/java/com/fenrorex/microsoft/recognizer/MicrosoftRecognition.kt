/*
 * Implements IRecognition by choosing among four recognizer kinds and relaying their results,
 * volume and errors to one IRecognitionCallback. startRecognition records the mode and language.
 * Mode 0 starts the mic recognizer only when audioSource is 0, and mode 1 starts the stream
 * recognizer. In mode 0 the caller then drives writeShortAudio with a status per call, which
 * either sends a whole recording to a file recognizer or opens, feeds and closes a short
 * recognizer. Each start method first calls stop on every recognizer. callback, audioSourceBy and
 * languageSwitcher return this so calls can be chained.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.FileUtils

class MicrosoftRecognition(private val context: Context) : IRecognition {


    /**
     * Clears isRecognition and stops every recognizer; the stored callback and language stay set.
     */
    override fun destroy() {
        stopRecognition()
    }

    private var language: Language? = null

    private var callback: IRecognitionCallback? = null

    private var shortRecognizer: ShortRecognizer? = null
    private var fileRecognizer: FileRecognizer? = null
    private var streamRecognizer: StreamRecognizer? = null
    private var micRecognizer: MicRecognizer? = null

    /**
     * Stays -1 until startRecognition runs, and getRecognitionMode reports it as is.
     */
    private var recognitionMode: Int = -1

    private var isRecognition: Boolean = false

    override fun getRecognitionMode() = recognitionMode

    override fun isRecognition() = isRecognition

    /**
     * Starts at 1, so mode 0 starts no mic recognizer unless audioSourceBy(0) was called.
     */
    private var audioSource = 1

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    override fun audioSourceBy(source: Int): IRecognition {
        audioSource = source
        return this
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    override fun startRecognition(mode: Int, language: Language) {
        this.isRecognition = true
        this.recognitionMode = mode
        this.language = language
        // A mode other than 0 or 1 is recorded but starts nothing.
        when (recognitionMode) {
            0 -> {
                // only the mic source is recognized directly
                if (audioSource == 0) {
                    startMicRecognizer(0)
                }
            }
            1 -> startStreamRecognizer()
        }
    }

    override fun stopRecognition() {
        this.isRecognition = false
        stopAllRecognizers()
    }

    private fun stopAllRecognizers() {
        stopShortRecognizer()
        stopFileRecognizer()
        stopStreamRecognizer()
        stopMicRecognizer()
    }


    /**
     * Does not check isRecognition. A missing or empty file is ignored. language must already be
     * set, or the !! in startFileRecognizer throws.
     */
    override fun writeFileAudio(id: Int, audioFile: String) {
        val audio = FileUtils.fileToBytes(audioFile)
        if (audio != null && audio.isNotEmpty()) {
            startFileRecognizer(id, audio!!)
        }
    }

    /**
     * Audio is dropped unless recognition is on and the mode is 0, and statuses outside 0 to 3 are
     * ignored.
     */
    override fun writeShortAudio(status: Int, sessionId: Int, audio: ByteArray?) {
        if (!isRecognition) return

        when (recognitionMode) {
            0 -> {
                when (status) {
                    0 -> {
                        // whole recording at once
                        if (audio != null && audio.isNotEmpty()) {
                            startFileRecognizer(sessionId, audio)
                        }
                    }
                    1 -> {
                        // speech begins
                        callback?.onBeginSpeech()
                        // Starting a short session stops any file, stream or mic session first.
                        startShortRecognizer(sessionId)
                    }
                    2 -> {
                        // audio chunk
                        if (audio != null && audio.isNotEmpty()) {
                            pushShortAudio(audio)
                        }
                    }
                    3 -> {
                        // last chunk, speech ends
                        if (audio != null && audio.isNotEmpty()) {
                            pushShortAudio(audio)
                        }
                        Logger2.info("stt, stop short recognizer")
                        callback?.onEndSpeech()
                        // The short recognizer is stopped but its reference is kept until the next
                        // status 1 replaces it.
                        stopShortRecognizer()
                    }
                }
            }
            else -> {
            }
        }

    }

    /**
     * Does not check isRecognition; the audio is pushed only if a stream recognizer exists.
     */
    override fun writeStreamAudio(audio: ByteArray) {
        pushStreamAudio(audio)
    }

    /**
     * stop mic recognizer
     */
    private fun stopMicRecognizer() {
        micRecognizer?.stopRecognizer()
    }

    /**
     * recognizer audio by mic
     */
    private fun startMicRecognizer(recognitionId: Int) {
        stopAllRecognizers()
        // Every handler reads the owner's callback when the event arrives, so a callback set later
        // still receives it.
        micRecognizer = object : MicRecognizer(context, recognitionId, language!!) {

            override fun onResult(result: RecognitionResult) {
                this@MicrosoftRecognition.callback?.onResult(result)
            }

            override fun onError(code: Int) {
                this@MicrosoftRecognition.callback?.onError(code)
            }
        }
        micRecognizer?.startRecognizer()
    }

    private fun startFileRecognizer(recognitionId: Int, audio: ByteArray) {
        stopAllRecognizers()
        fileRecognizer = object : FileRecognizer(context, language!!, recognitionId) {

            override fun onResult(result: RecognitionResult) {
                this@MicrosoftRecognition.callback?.onResult(result)
            }

            override fun onVolume(volume: Int) {
                this@MicrosoftRecognition.callback?.onVolume(volume)
            }

            override fun onError(code: Int) {
                this@MicrosoftRecognition.callback?.onError(code)
            }
        }
        // startRecognizer must come first: pushAudio loops only while isRecognizing, which
        // startRecognizer sets, and pushAudio finishes the session after the last chunk.
        fileRecognizer?.startRecognizer()
        fileRecognizer?.pushAudio(audio)
    }

    private fun stopFileRecognizer() {
        fileRecognizer?.stopRecognizer()
        // Clearing the reference lets a later stopAllRecognizers skip this recognizer.
        fileRecognizer = null
    }

    private fun startShortRecognizer(recognitionId: Int) {
        stopAllRecognizers()
        shortRecognizer = object : ShortRecognizer(context, this.language!!, recognitionId) {

            override fun onResult(result: RecognitionResult) {
                this@MicrosoftRecognition.callback?.onResult(result)
            }

            override fun onVolume(volume: Int) {
                this@MicrosoftRecognition.callback?.onVolume(volume)
            }

            override fun onError(code: Int) {
                this@MicrosoftRecognition.callback?.onError(code)
            }
        }
        shortRecognizer?.startRecognizer()
    }

    private fun pushShortAudio(audio: ByteArray) {
        shortRecognizer?.pushAudio(audio)
    }

    private fun stopShortRecognizer() {
        shortRecognizer?.stopRecognizer()
    }

    private fun startStreamRecognizer() {
        stopAllRecognizers()
        // Stream sessions carry no recognition id; the language is read when the session starts.
        streamRecognizer = object : StreamRecognizer(context, this@MicrosoftRecognition.language!!) {
            override fun onResult(result: RecognitionResult) {
                this@MicrosoftRecognition.callback?.onResult(result)
            }

            override fun onVolume(volume: Int) {
                this@MicrosoftRecognition.callback?.onVolume(volume)
            }

            override fun onError(code: Int) {
                this@MicrosoftRecognition.callback?.onError(code)
            }
        }
        streamRecognizer?.startRecognizer()
    }

    private fun pushStreamAudio(audio: ByteArray) {
        streamRecognizer?.pushAudio(audio)
    }

    private fun stopStreamRecognizer() {
        streamRecognizer?.stopRecognizer()
        streamRecognizer = null
    }

}
