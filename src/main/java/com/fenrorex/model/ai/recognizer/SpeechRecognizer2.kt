/*
 * Runs one speech recognition session at a time on the shared Recognition engine. obtain() returns
 * the Options of a lazily created singleton; the caller sets them, calls build() to validate, then
 * start(), stop() or cancel(). Except for providers 8 and 9, start() opens the recorder and an
 * optional file encoder, and the recorder's callback feeds each chunk to Recognition and the
 * encoder. Result text is buffered, and the last result after stop() reaches the ICallback as one
 * RecognizerReply unless cancelled. The recognizing and cancelled flags are shared by the public
 * calls and both callbacks, and decide whether a last result or error 10118 reopens short audio or
 * ends the session.
 */
package com.fenrorex.model.ai.recognizer

import android.content.Context
import android.text.TextUtils
import com.fenrorex.ai.local.asr.LocalRecognition
import com.fenrorex.google.speech.GoogleRecognition
import com.fenrorex.library.cloud.CloudRecognition
import com.fenrorex.library.codec.Encoder
import com.fenrorex.library.iflytek.IflytekRecognition
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.recognizer.MicrosoftRecognition
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.nuance.NuanceRecognizer
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.record.IRecordCallback
import com.fenrorex.universal.record.Recorder
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.Recognition
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
 * 单例模式, 同一时刻保证只有一路语音在识别.
 */
class SpeechRecognizer2 private constructor(context: Context) : IModel<SpeechRecognizer2.Options> {

    /**
     * The one Options object that obtain() hands out; because it is an inner class, its setters
     * configure this instance directly.
     */
    private val options: Options = Options()
    /**
     * Joins the text of every non-empty result in the session; startRecognition creates a new one
     * for each session.
     */
    private var resultBuffer: StringBuffer? = null
    /**
     * True from a successful startRecognition until endRecognition; while it is set, a last result
     * or error 10118 reopens short audio rather than finishing.
     */
    private var recognizing = false
    private var cancelled = false
    private var encoder: Encoder? = null
    /**
     * Reset when recognition stops, so the logged onRecognizer time runs from stop to the final
     * result.
     */
    private var startTime = System.currentTimeMillis()

    companion object {
        @Volatile
        private var instance: SpeechRecognizer2? = null
        // Weak, so the singleton holds no strong Context reference; once the reference is cleared,
        // obtain() destroys and rebuilds the instance.
        private var contextRef: WeakReference<Context>? = null
        // Double-checked creation on the volatile instance; when an instance already exists, the
        // context passed in is ignored.
        fun obtain(context: Context): Options {
            if (contextRef?.get() == null) {
                releaseInstance()
            }
            if (instance == null) {
                synchronized(SpeechRecognizer2::class.java) {
                    if (instance == null) {
                        instance = SpeechRecognizer2(context)
                    }
                }
            }
            return instance!!.options
        }

        private fun releaseInstance() {
            instance?.destroy()
            instance = null
        }

    }

    /**
     * 开始识别
     */
    override fun start(): Boolean {
        // For providers 8 and 9 neither the recorder nor the encoder is started here; if the
        // encoder fails to start, everything is stopped and false is returned.
        if (!isLocalProvider()) {
            startRecording()
            if (options.isAudioSaved()) {
                val status = startEncoder()
                if (status != 0) {
                    stop()
                    return false
                }
            }
        }
        startRecognition()
        return true
    }

    /**
     * 中断识别
     */
    override fun stop(): Boolean {
        // The recorder stops first so no further chunks reach the encoder or Recognition, then the
        // encoder is released, then the engine is ended.
        stopRecording()
        releaseEncoder()
        endRecognition()
        return true
    }

    /**
     * 取消识别: stops as stop() does, and the session's result is dropped
     */
    override fun cancel(): Boolean {
        // Set before stop() so that the last result or error that follows drops the reply.
        cancelled = true
        return stop()
    }

    override fun destroy() {
        // Clearing instance makes the next obtain() build a new recognizer, which registers the
        // providers again.
        stop()
        Recognition.destroy()
        instance = null
    }

    private fun isLocalProvider(): Boolean {
        val language = getLanguage()
        val recognizer = language?.recognition
        val provider = recognizer?.provider ?: -1
        // 8 and 9 are ids that init registers; a missing context, language or recognition config
        // gives -1, which counts as not local.
        return provider == 8 || provider == 9
    }

    private fun getLanguage(): Language? {
        contextRef?.get()?.let { context ->
            return ConfigUtils.getLanguage(context, options.getLangId())
        }
        Logger2.d("context is null")
        return null
    }

    /**
     * 开始识别
     */
    private fun startRecognition() {
        // Reset first so that a failed start leaves recognizing false and takes the 5006 path
        // below.
        recognizing = false
        cancelled = false
        Recognition.callback(recognitionCallback)
        val language = getLanguage()
        if (language != null) {
            Recognition.startRecognition(options.getMode(), language)
            startShortAudio()
            resultBuffer = StringBuffer()
            recognizing = true
        } else {
            Logger2.d("invalid language id " + options.getLangId())
        }
        // Example: a langId for which no language is found leaves recognizing false, so the caller
        // gets onError(5006) and recording stops.
        if (!recognizing) {
            options.getCallback()?.onError(5006)
            stop()
        }
    }

    /**
     * In mode 0, sends marker 1 with no data to open a short-audio segment; recorded chunks follow
     * as marker 2, and endRecognition closes the segment with 3.
     */
    private fun startShortAudio() {
        when (options.getMode()) {
            1 ->
                // Stream mode audio is written from the record callback
                Unit
            0 -> {
                Logger2.info("short recognizer audio start")
                Recognition.writeShortAudio(1, options.getSession(), null)
            }
        }
    }

    //结束识别
    private fun endRecognition() {
        // The guard stops repeated stop() calls, or a stop() after a failed start, from ending the
        // engine twice; clearing the flag first makes the coming last result deliver the reply
        // instead of reopening audio.
        if (recognizing) {
            recognizing = false
            when (options.getMode()) {
                1 ->
                    // Stream mode audio is written from the record callback
                    Unit
                0 -> Recognition.writeShortAudio(3, options.getSession(), null)
            }
            startTime = System.currentTimeMillis()
            Recognition.stopRecognition()
        }
    }

    private fun startRecording() {
        Recorder.callback = recordCallback
        if (!Recorder.isRecording) {
            Recorder.startRecord()
        }
    }

    private fun stopRecording() {
        Recorder.stopRecord()
    }

    /**
     * Returns 2003 for an empty path and 3004 if the builder throws IllegalArgumentException.
     * Returns 0 when saving is off or the context is gone. Otherwise returns the status from
     * encoder.start(), which start() treats as a failure unless it is 0.
     */
    private fun startEncoder(): Int {
        if (options.isAudioSaved()) {
            if (TextUtils.isEmpty(options.getAudioPath())) {
                return 2003
            }
            try {
                contextRef?.get()?.let { context ->
                    try {
                        val file = File(options.getAudioPath())
                        if (file.exists()) {
                            file.delete()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    encoder = Encoder.build(context, options.getExtra())
                            .sampleRate(Encoder.SAMPLE_RATE_16K)
                            .channel(Encoder.CHANNEL_ONE)
                            .fileSavePath(options.getAudioPath()!!)
                            .callback(object : Encoder.Callback {
                                override fun onError(status: Int) {
                                    // Encoder errors are only forwarded; the session keeps
                                    // running.
                                    options.getCallback()?.onError(status)
                                }
                            })
                    return encoder!!.start()
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                return 3004
            }

        }
        return 0
    }

    private fun releaseEncoder() {
        if (encoder != null) {
            encoder?.destroy()
            encoder = null
        }
    }

    /**
     * Called by Options.build(): throws InvalidParameterException for a negative langId or for a
     * mode other than 0 (short) or 1 (stream), so the untouched defaults of -1 fail.
     */
    private fun validate(): SpeechRecognizer2 {
        if (options.getLangId() < 0) {
            throw InvalidParameterException("Invalid recognizer language id = " + options.getLangId())
        }
        when (options.getMode()) {
            0, 1 -> return this
            else -> throw InvalidParameterException("Invalid recognizer mode = " + options.getMode())
        }
    }

    /**
     * Fluent settings that are read at every stage of a session, including for each audio chunk,
     * so a change applies at the next read.
     */
    inner class Options : IProperty {
        private var isAudioSaved: Boolean = false
        private var langId = -1
        private var audioPath: String? = null
        private var mode = -1
        private var extra = 0
        private var callback: ICallback? = null
        /**
         * Tags short-audio writes and the 10118 fallback reply; normal replies use the session the
         * engine reports.
         */
        private var session = 0

        fun setSession(session: Int): Options {
            this.session = session
            return this
        }

        fun setExtra(extra: Int): Options {
            this.extra = extra
            return this
        }

        fun setLangId(langId: Int): Options {
            this.langId = langId
            return this
        }

        fun setAudioPath(filePath: String): Options {
            this.audioPath = filePath
            return this
        }

        fun setAudioSaved(audioSaved: Boolean): Options {
            this.isAudioSaved = audioSaved
            return this
        }

        fun setMode(mode: Int): Options {
            this.mode = mode
            return this
        }

        fun setCallback(callback: ICallback): Options {
            this.callback = callback
            return this
        }

        fun getSession() = session
        fun getLangId() = langId
        fun getCallback() = callback
        fun getMode() = mode
        fun getExtra() = extra
        fun getAudioPath() = audioPath
        fun isAudioSaved() = isAudioSaved

        fun build(): SpeechRecognizer2 {
            return validate()
        }
    }

    /**
     * 识别回调
     */
    private val recognitionCallback = object : IRecognitionCallback {
        override fun onResult(result: RecognitionResult) {
            //push old result to buffer
            val text = result.text
            // Text is appended before the last-result check, so the final reply also includes the
            // last result's own text.
            if (!TextUtils.isEmpty(text)) {
                resultBuffer?.append(text)
            }

            Logger2.info("RecognitionResult:$result")
            //last result
            if (result.last) {
                // Still recognizing means short mode reached a segment end, so a new segment is
                // opened and listening continues.
                if (recognizing) {
                    startShortAudio()
                } else if (!cancelled) {
                    result.text = resultBuffer.toString()
                    Logger2.info("onResult text：${result.text}")
                    Logger2.log("onRecognizer time:${System.currentTimeMillis() - startTime}")


                    // Session, language and stream come from the engine's result; the audio path
                    // is whatever Options holds.
                    val reply = RecognizerReply(result.session, result.language.id,
                            result.stream, resultBuffer.toString(), options.getAudioPath())
                    options.getCallback()?.onResult(reply)
                }

            }
        }

        override fun onVolume(volume: Int) {
        }

        override fun onError(status: Int) {
            // Error 10118 during recognition is treated as a segment end, and short audio is
            // reopened. Any other case is reported and stops the session. For example, 10118 after
            // stop() with "hi" in the buffer yields onError(10118) and then a reply with text
            // "hi".
            if (recognizing && status == 10118) {
                startShortAudio()
            } else {
                options.getCallback()?.onError(status)
                stop()
                if (status == 10118 && !cancelled) {
                    // The stream flag comes from the mode because no engine result is available
                    // here.
                    val start = if (options.getMode() == 1) true else false
                    val text = if (resultBuffer != null && !TextUtils.isEmpty(resultBuffer.toString()))
                        resultBuffer.toString() else ""
                    val reply = RecognizerReply(options.getSession(), options.getLangId(),
                            start, text, options.getAudioPath())
                    options.getCallback()?.onResult(reply)
                }
            }
        }

        override fun onException(status: Int) {
            // Cleared first so that the stop() below skips the end marker and stopRecognition.
            recognizing = false
            options.getCallback()?.onError(status)
            stop()
        }

        override fun onBeginSpeech() {
        }

        override fun onEndSpeech() {
        }

        override fun onFinished() {
        }

        override fun onAudio(data: ByteArray) {
        }
    }

    private val recordCallback = object : IRecordCallback {

        override fun onStarted() {
        }

        // Mode 0 sends each chunk as marker-2 short audio and mode 1 as stream audio; any other
        // mode writes nothing to Recognition.
        override fun onAudio(data: ByteArray) {
            // mode 0: short audio, mode 1: stream audio
            when (options.getMode()) {
                0 -> Recognition.writeShortAudio(2, options.getSession(), data)
                1 -> Recognition.writeStreamAudio(data)
            }
            if (options.isAudioSaved()) {
                encoder?.putAudio(data)
            }
        }

        override fun onError(status: Int) {
            // Recorder errors are only forwarded; recording and recognition are not stopped.
            options.getCallback()?.onError(status)
        }

        override fun onFinish() {
        }
    }

    /**
     * Placed after the callback properties because Kotlin runs initializers in declaration order,
     * so recognitionCallback is already set here. Registers each provider with the engine under
     * its numeric id.
     */
    init {
        contextRef = WeakReference<Context>(context)
        //初始化Recognition
        Recognition.register(0, IflytekRecognition(context))
        Recognition.register(4, CloudRecognition(context))
        Recognition.register(2, MicrosoftRecognition(context))
        Recognition.register(1, GoogleRecognition(context))
        Recognition.register(8, NuanceRecognizer(context))
        Recognition.register(9, LocalRecognition(context))
        Recognition.callback(recognitionCallback)
    }
}
