/*
 * Cloud speech recognition built on PushSpeechService, with two modes. In mode 0, writeShortAudio
 * takes either one whole chunk or begin/continue/end pieces collected in a ByteBuffer, and sends
 * the audio as a single Speech request with a timeout. In mode 1, writeStreamAudio forwards the
 * frames VAD passes, each as its own Speech with a new session id and a sign flag that marks the
 * end of an utterance. Responses arrive in onRecognitionResult, which cancels the timeout and
 * forwards results or error codes to the callback. Sending runs on the shared recognition
 * executor, so signature and curFrameCount are touched from both the caller's thread and that
 * thread.
 */
package com.fenrorex.library.cloud

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.language.Speech
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.VADDetection
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.thread.TimeoutManager
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger

/**
 * ================================================
 * 云端语音识别实现类
 * ================================================
 */
class CloudRecognition(private val context: Context) : PushSpeechService(), IRecognition {

    companion object {
        /** 最大缓存长度 */
        private const val M_BUF_SIZE = 1921000
        /** 最大音频帧大小 */
        private const val M_CHUNK_SIZE = 4096
        /** 识别超时时间 */
        private const val RECOGNITION_TIMEOUT = 6000
        /** VAD 检测音频开始时间 */
        private const val VAD_BEGIN_TIME = 2000
        /** VAD 检测音频结束时间 */
        private const val VAD_END_TIME = 1000

        /** 流识别连续音频帧信号：默认信号 */
        private const val DEFAULT_SIGN = 1
        /** 流识别连续音频帧信号：结束 */
        private const val FINISH_SIGN = 0

        /** 上传音频帧数 */
        private const val STREAM_FRAME_COUNT = 550
    }

    private var callback: IRecognitionCallback? = null
    /**
     * Current language, replaced by startRecognition and languageSwitcher. languageId keeps the
     * language the current stream began with.
     */
    private var language: Language? = null
    /** 识别模式：0 一句话识别，1 流识别 */
    private var recognitionMode = -1
    /** 正在录音中 */
    private var recording = false
    /** 缓存音频 */
    private var audioBuffer: ByteBuffer? = null
    /** 流识别时语言ID */
    private var languageId = 0
    /** 当前上传音频帧数 */
    private var curFrameCount = 0

    /** vad 检测，检测结果回调 {@link IRecognitionCallback} */
    private val vad = VADDetection(VAD_BEGIN_TIME, VAD_END_TIME, object : VADDetection.ICallback {
        override fun onBeginSpeak() {
            callback?.onBeginSpeech()
        }

        // Ending speech or going mute sets the finish sign, so the next stream frame closes the
        // utterance.
        override fun onEndSpeak() {
            callback?.onEndSpeech()
            signature = FINISH_SIGN
        }

        override fun onMute() {
            signature = FINISH_SIGN
            // Mute is also reported as error 10118.
            callback?.onError(10118)
        }

        override fun onVolume(volume: Int) {
            callback?.onVolume(volume)
        }
    })

    /** 语音识别超时管理器，超过一定时间没有返回结果则通知回调 */
    private val timeoutManager: TimeoutManager<Int> =
        TimeoutManager<Int>(object : TimeoutManager.ICallback<Int> {
            // Fires with the session of a one-shot request that got no response in time, and
            // reports 5015.
            override fun onTimeout(data: Int) {
                Logger2.log("cloud recognition timeout, session = $data")
                callback?.onError(5015)
            }
        })

    /** session id */
    private val session = AtomicInteger()
    /** 当前流识别音频帧信号 */
    private var signature = DEFAULT_SIGN

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    fun initPushService(): Int {
        return DEFAULT_SIGN
    }

    fun finishSign(): Int {
        return FINISH_SIGN
    }

    override fun onConnected2() {

    }

    /**
     * Losing the connection is reported as error 5008.
     */
    override fun onDisconnected2() {
        callback?.onError(5008)
    }

    override fun onRecognitionResult(code: Int, speech: Speech?) {
        // A missing speech gives -1, which is outside the range, so no timeout is cancelled.
        val session = (speech?.mid) ?: -1
        if (session in 0..Int.MAX_VALUE) {
            timeoutManager.cancel(session)
        }
        when (code) {
            // Code 8000 means success. The language is resolved from the response's tid, and the
            // session is taken from its mid.
            8000 -> speech?.let {
                val language = findLanguage(it.tid)
                val result = RecognitionResult(language, it.content, it.mid
                        , it.modes == 1, true)
                callback?.onResult(result)
            }
            else -> callback?.onError(code)
        }
        // Only a mode-0 response signals onFinished. A null speech gives a null mode, so it is
        // skipped.
        if (speech?.modes == 0)
            callback?.onFinished()
    }

    override fun onSynthesisResult(code: Int, speech: Speech?) {

    }

    private fun getExecutor() = ExecutorManager.build().recognitionThread

    /**
     * 下一个 session
     */
    private fun nextSession() = session.incrementAndGet()

    /**
     * 根据语言 ID 查询语言
     */
    private fun findLanguage(languageId: Int): Language {
        // Uses the cached language if the id matches, otherwise it looks the id up in config. The
        // !! throws if that id is not configured.
        val result = if (language?.id == languageId) language!!
        else ConfigUtils.getLanguage(context, languageId)!!
        return result
    }

    /**
     * 计算并返回音量 {@link IRecognitionCallback#onVolume(Int)}
     */
    private fun reportVolume(buffer: ByteArray) {
        val length = buffer.size
        if (length > 0) {
            // Volume is measured on at most the first 4096 bytes. A 10000-byte chunk is measured
            // on bytes 0 to 4095.
            val buf = if (length in M_CHUNK_SIZE..Int.MAX_VALUE)
                Arrays.copyOfRange(buffer, 0, M_CHUNK_SIZE) else buffer
            callback?.onVolume(Utils.volumeMeasure(buf))
        }
    }

    override fun startRecognition(mode: Int, language: Language) {
        recognitionMode = mode
        this.language = language
        recording = true
        when (mode) {
            // Only stream mode records the starting language. curFrameCount and signature are left
            // as they were.
            1 -> languageId = language.id
        }
    }

    /**
     * Discards any buffered one-shot audio without sending it.
     */
    override fun stopRecognition() {
        recording = false
        audioBuffer?.clear()
        audioBuffer = null
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    override fun getRecognitionMode() = recognitionMode

    override fun isRecognition() = recording

    override fun writeFileAudio(session: Int, audioFile: String) {
        val audio = FileUtils.fileToBytes(audioFile)
        if (audio != null) writeShortAudio(0, session, audio)
    }

    override fun writeShortAudio(status: Int, session: Int, audio: ByteArray?) {
        // Ignored unless the mode is 0.
        if (recognitionMode != 0) return
        audio?.let {
            reportVolume(it)
        }
        // status：0 单句音频，1 开始，2 进行中，3 结束
        when (status) {
            0 -> audio?.let { sendAudio(session, it) }
            1 -> {
                callback?.onBeginSpeech()
                // Each start allocates a new buffer and drops any previous one.
                audioBuffer = ByteBuffer.allocate(M_BUF_SIZE)
                audio?.let { audioBuffer?.put(it) }
            }
            2 -> {
                if (audioBuffer != null && audio != null) {
                    // If the chunk doesn't fit, the buffered audio is sent and 5016 is reported,
                    // and this chunk is dropped. Later status-2 chunks are also dropped because
                    // the buffer is now null, and status 3 then has nothing to flush.
                    if (audioBuffer!!.limit() - audioBuffer!!.position() >= audio.size) {
                        audioBuffer!!.put(audio)
                    } else {
                        flushBuffer(session)
                        callback?.onError(5016)
                    }
                }
            }
            3 -> {
                callback?.onEndSpeech()
                flushBuffer(session)
            }
        }
    }

    private fun flushBuffer(session: Int) {
        try {
            audioBuffer?.let {
                // flip sets the limit to the bytes written, so after putting 3200 bytes it reads
                // exactly 3200. An empty buffer sends nothing, and the buffer is released either
                // way.
                it.flip()
                val limit = it.limit()
                if (limit > 0) {
                    val buf = ByteArray(limit)
                    it.get(buf)
                    sendAudio(session, buf)
                }
                it.clear()
                audioBuffer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用于一句话识别 {@link #writeShortAudio(int, int, byte[])}
     */
    private fun sendAudio(session: Int, audio: ByteArray) {
        getExecutor().execute {
            val speech = Speech()
            speech.tid = language?.id ?: -1
            speech.encoding = 1
            speech.bitRate = 16000
            speech.modes = 0
            speech.bt = audio
            speech.mid = session
            // The timeout is armed only when recognize returns 0.
            if (recognize(speech) == 0)
                timeoutManager.addTask(session, RECOGNITION_TIMEOUT)
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {
        if (recognitionMode != 1) return
        // Frames rejected by VAD are neither counted nor sent.
        if (vad.putAudio(audio)) {
            // The 550th counted frame carries the finish sign, which ends the utterance even
            // during continuous speech.
            curFrameCount++
            if (curFrameCount >= STREAM_FRAME_COUNT) signature = FINISH_SIGN
            sendStreamAudio(audio)
        }
    }

    /**
     * 用于流识别 {@link #writeStreamAudio(ByteArray)}
     */
    private fun sendStreamAudio(audio: ByteArray) {
        getExecutor().execute {
            // After a language switch, this frame is sent with the new language's id and the
            // finish sign, and the new id is recorded.
            if (language?.id != languageId) {
                signature = FINISH_SIGN
                languageId = language?.id ?: languageId
            }
            val speech = Speech()
            speech.tid = language?.id ?: -1
            speech.encoding = 1
            speech.bitRate = 16000
            speech.modes = 1
            speech.bt = audio
            // Every stream frame gets a new session id, and no timeout is armed for stream frames.
            speech.mid = nextSession()
            val sign = signature
            speech.sign = sign
            // After a finish frame, the count and sign are reset, so the next frame starts a new
            // utterance.
            if (sign == FINISH_SIGN) {
                curFrameCount = 0
                signature = initPushService()
                Logger2.log("cloud send audio, stream finish flag")
            }
            recognize(speech)
        }
    }

    override fun destroy() {
        // Cancels pending timeouts before stopping and releasing the push service.
        timeoutManager.destroy()
        stopRecognition()
        release()
    }
}
