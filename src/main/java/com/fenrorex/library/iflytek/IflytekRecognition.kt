/*
 * Wraps the iFlytek cloud SpeechRecognizer behind IRecognition and supports three ways of feeding
 * it: continuous stream recognition, short per-session recognition, and recognition from a file.
 * Callers set things up with callback, audioSourceBy and languageSwitcher, then call
 * startRecognition, then push audio through writeStreamAudio, writeShortAudio or writeFileAudio
 * depending on audioSource. Before each startListening, setParameter rebuilds the engine
 * parameters. Pushed audio goes onto a shared recognition executor, which checks isRecognition,
 * workMode and allowWriteAudio when the task runs. The stream listener starts listening again
 * after a final result or a non-terminal error while isRecognition is still true, so recognition
 * keeps going; the short listener finishes once per session.
 */
package com.fenrorex.library.iflytek

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.Utils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class IflytekRecognition constructor(private val context: Context) : BaseIflytek(context), IRecognition {

    /**
     * The engine saves its recorded audio here through the asr_audio_path parameter.
     */
    private val CACHE_PATH = Constant.PATH_IFLYTEK_CACHE + "/stt.pcm"

    private var recognition: SpeechRecognizer? = null
    /**
     * Set by startRecognition and cleared by stopRecognition; it gates audio writes and stream
     * restarts.
     */
    private var isRecognition = false
    private var callback: IRecognitionCallback? = null
    /**
     * Stays -1 until startRecognition. With 0, queued audio is written whenever isRecognition is
     * true; with 1, allowWriteAudio must also be true, and startRecognition begins stream
     * listening.
     */
    private var workMode = -1
    /**
     * setParameter maps 0 to audio_source "1" with record-data notification, 1 to "-1" (the caller
     * writes audio), and 2 to "-2" (file input); any other value makes setParameter fail.
     */
    private var audioSource = 1
    private val isInit = AtomicBoolean(false)
    private var initTryCount = 0
    /**
     * True only between a successful stream startListening and the next end of speech, final
     * result, error or stop.
     */
    private var allowWriteAudio = false
    /**
     * Copied into stream results; short sessions use the id captured by their own listener
     * instead.
     */
    private var sessionId = 0
    /**
     * Holds whether the last mode-1 writeShortAudio started listening; later chunks are queued
     * only while it is true.
     */
    private var isShortRecognizing = false
    private var language: Language? = null

    init {
        initRecognizer()
    }

    /**
     * If creating the recognizer throws, the SDK is initialized through Iflytek.initIflytek and
     * creation is tried once more; a second failure is only printed, so recognition may stay null.
     */
    private fun initRecognizer() {
        try {
            getRecognizer()
        } catch (error: Exception) {
            error.printStackTrace()
            try {
                Iflytek.initIflytek(context)
                getRecognizer()
            } catch (error2: Exception) {
                error2.printStackTrace()
            }
        }
    }

    /**
     * Runs on a new thread. When Wi-Fi is off, it turns Wi-Fi on and waits, reinitializes only if
     * that succeeds, and then turns Wi-Fi off again either way.
     */
    private fun restartInit() {
        Thread(object : Runnable {
            override fun run() {
                Logger2.info("reinit recognition")
                if (WifiUtil.isWifiEnabled(context)) {
                    Iflytek.initIflytek(context)
                    getRecognizer()
                } else {
                    if (WifiUtil.enableWifiAndWait(context)) {
                        Iflytek.initIflytek(context)
                        getRecognizer()
                    }
                    WifiUtil.disableWifi(context)
                }
            }
        }).start()
    }

    /**
     * The init outcome arrives asynchronously through onInit. A nonzero code goes to
     * callback.onError, but during construction callback is still null, so that error is only
     * logged.
     */
    private fun getRecognizer() {
        Logger2.info("init recognizer start")
        this.recognition = SpeechRecognizer.createRecognizer(context, object : InitListener {
            override fun onInit(code: Int) {
                when (code) {
                    0 -> {
                        Logger2.debug("iflytek recognition init success")
                    }

                    else -> {
                        Logger2.debug("iflytek recognition init failure, code = $code")
                        callback?.onError(code)
                    }
                }
            }
        })
    }

    override fun getRecognitionMode(): Int {
        return workMode
    }

    override fun isRecognition(): Boolean {
        return isRecognition
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    override fun audioSourceBy(audioSource: Int): IRecognition {
        this.audioSource = audioSource
        return this
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * The previous session is stopped first, which drops its queued writes and ends any listening.
     * File sources wait for writeFileAudio, workMode 1 starts stream listening right away, and
     * other modes wait for writeShortAudio.
     */
    override fun startRecognition(workMode: Int, language: Language) {
        stopRecognition()
        Logger2.info("start recognition ${language.recognition.language}")
        if (recognition == null) {
            initRecognizer()
        }
        this.sessionId = 0
        this.workMode = workMode
        this.isRecognition = true
        this.language = language

        when (audioSource) {
            2 -> {
                // file audio is started by writeFileAudio
            }
            else -> {
                when (this.workMode) {
                    1 -> {
                        streamRecognition()
                    }
                }
            }
        }
    }

    /**
     * Mode 0 is ignored. Mode 1 starts a new short session. Any other mode only writes into the
     * session already running, and mode 3 also stops listening so the engine finalizes. For
     * example, modes 1, 2, 2, 3 mean start, write, write, then write and stop.
     */
    override fun writeShortAudio(mode: Int, sessionId: Int, audio: ByteArray?) {
        this.sessionId = sessionId
        when (mode) {
            0 -> {
                return
            }
            1 -> {
                isShortRecognizing = shortRecognition(sessionId)
            }
        }
        if (isShortRecognizing) {
            if (audio != null) {
                writeAudioToQueue(audio)
            }
            if (mode == 3) {
                // The stop is submitted to the executor after this chunk's write task rather than
                // called directly.
                thread.execute(object : Runnable {
                    override fun run() {
                        if (recognition?.isListening == true) {
                            recognition?.stopListening()
                        }
                    }
                })
            }
        }
    }

    /**
     * Only accepted when audioSource is 1; writeAudioToQueue may still drop the data depending on
     * workMode and the flags.
     */
    override fun writeStreamAudio(audio: ByteArray) {
        when (audioSource) {
            1 -> {
                writeAudioToQueue(audio)
            }
            else -> Logger2.debug("write audio by external, invalid source configuration")
        }
    }

    override fun writeFileAudio(sessionId: Int, audioFile: String) {
        this.sessionId = sessionId
        when (audioSource) {
            2 -> {
                fileRecognition(sessionId, audioFile)
            }
            else -> Logger2.debug("write audio by file, invalid source configuration")
        }
    }

    /**
     * allowWriteAudio is cleared first so queued tasks that still run skip their write. The
     * executor is cleared and shut down only when a session was active.
     */
    override fun stopRecognition() {
        allowWriteAudio = false
        if (recognition?.isListening == true) recognition?.stopListening()
        if (isRecognition) {
            isRecognition = false
            thread.queue.clear()
            thread.shutdownNow()
        }
    }

    override fun destroy() {
        Logger2.warn("destroy iflytek recognition")
        onDestroy()
        stopRecognition()
        recognition?.destroy()
    }

    /**
     * Passing a null file means audio_source follows audioSource, so the caller writes the audio.
     */
    private fun shortRecognition(sessionId: Int): Boolean {
        return fileRecognition(sessionId, null)
    }

    /**
     * Any current listening is stopped before parameters are reset. A null recognizer counts as
     * 5004, which triggers reinit without a retry and returns false. language!! throws if no
     * language was ever set.
     */
    private fun fileRecognition(sessionId: Int, audioFile: String?): Boolean {
        val r = recognition
        if (r?.isListening == true) {
            r.stopListening()
        }
        if (setParameter(audioFile)) {
            val state = r?.startListening(ShortRecognizerListener(sessionId, language!!))
                ?: 5004
            when (state) {
                0 -> {
                    callback?.onBeginSpeech()
                    return true
                }

                5004 -> {
                    initRecognizer()
                }

                else -> {
                    callback?.onError(state)
                    Logger2.warn("iflytek start short recognation error = $state")
                }
            }
        } else {
            Logger2.warn("iflytek recognition setParameter failure")
        }
        return false
    }

    /**
     * Returns true only when listening actually started; only then may queued stream audio be
     * written.
     */
    private fun streamRecognition(): Boolean {
        val r = recognition
        if (r?.isListening == true) {
            r.stopListening()
            allowWriteAudio = false
        }
        if (setParameter(null)) {
            val state = r?.startListening(streamRecognitionListener)
                ?: 5004
            when (state) {
                0 -> {
                    allowWriteAudio = true
                    callback?.onBeginSpeech()
                }

                5004 -> {
                    initRecognizer()
                }

                else -> {
                    allowWriteAudio = false
                    callback?.onError(state)
                    Logger2.warn("iflytek start stream recognation error = $state")
                }
            }
        }
        return allowWriteAudio
    }

    /**
     * Setting params to null clears earlier settings before the fixed cloud, JSON and PCM options
     * are applied. net_check is turned off when hasEthernet is true. The result is false for an
     * empty file path or an unknown audioSource, and then callers skip startListening.
     */
    private fun setParameter(audioFile: String?): Boolean {
        var result = true
        var audioSourceTag: String? = null
        val r = recognition
        r?.setParameter("params", null);
        r?.setParameter("engine_type", "cloud");
        r?.setParameter("result_type", "json");
        r?.setParameter("vad_bos", "5000");
        r?.setParameter("vad_eos", "1800");
        r?.setParameter("asr_ptt", "1");
        r?.setParameter("audio_format", "pcm")
        r?.setParameter("asr_audio_path", CACHE_PATH)
        if (hasEthernet) {
            r?.setParameter("net_check", "false")
        } else {
            r?.setParameter("net_check", "true")
        }
        when (audioSource) {
            0 -> {
                audioSourceTag = "1"
                r?.setParameter("notify_record_data", "1")
            }
            1 -> {
                audioSourceTag = "-1"
            }
            2 -> {
                audioSourceTag = "-2"
                if (TextUtils.isEmpty(audioFile)) {
                    Logger2.warn("iflytek recognition, invalid audio path : $audioFile")
                    result = false
                } else {
                    r?.setParameter("asr_source_path", audioFile)
                    r?.setParameter("vad_enable", "0")
                }
            }
            else -> {
                result = false
                Logger2.warn("iflytek recognition, not support work mode : $workMode")
            }
        }
        // An empty language only logs a warning and still returns true, with no language parameter
        // set.
        if (result) {
            r?.setParameter("audio_source", audioSourceTag)

            val language: String? = this.language?.recognition?.language
            if (TextUtils.isEmpty(language)) {
                Logger2.warn("iflytek recognition, language is null")
            } else {
                when (language) {
                    "en_us" -> {
                        r?.setParameter("language", "en_us")
                    }
                    else -> {
                        // other languages are sent as a Chinese accent
                        r?.setParameter("language", "zh_cn")
                        // For example, a value of "cantonese" is sent as language zh_cn with
                        // accent cantonese.
                        r?.setParameter("accent", language);
                    }
                }
            }
        }
        return result
    }

    /**
     * The flags are read when the task runs, not when it is queued, so audio queued before a stop
     * or an end of speech is dropped.
     */
    private fun writeAudioToQueue(audio: ByteArray) {
        thread.execute(object : Runnable {
            override fun run() {
                var allowWrite = when (workMode) {
                    0 -> isRecognition
                    1 -> isRecognition && allowWriteAudio
                    else -> false
                }
                if (allowWrite) {
                    val len = audio.size
                    // This skips empty arrays. Volume is reported before each write.
                    if (len in 1..Int.MAX_VALUE) {
                        measureVoluem(audio)
                        recognition?.writeAudio(audio, 0, len)
                    }
                }
            }

        })
    }

    /**
     * Looked up from ExecutorManager on every access, not cached.
     */
    private val thread: ThreadPoolExecutor get() = ExecutorManager.build().recognitionThread

    private fun measureVoluem(audio: ByteArray) {
        callback?.onVolume(Utils.volumeMeasure(audio))
    }

    private val streamRecognitionListener: RecognizerListener =
        object : RecognizerListener {
            override fun onVolumeChanged(volume: Int, data: ByteArray?) {

            }

            override fun onBeginOfSpeech() {
            }

            // Closes the write gate so chunks that arrive before the restart are not written.
            override fun onEndOfSpeech() {
                allowWriteAudio = false
                callback?.onEndSpeech()
            }

            // On the final result, listening restarts before this result is delivered if the
            // session is still active; otherwise onFinished is sent first. The result's streaming
            // flag is workMode == 1.
            override fun onResult(result: RecognizerResult?, isLast: Boolean) {
                if (isLast) {
                    if (isRecognition) {
                        allowWriteAudio = false
                        streamRecognition()
                    } else {
                        callback?.onFinished()
                    }
                }
                if (result != null) {
                    val recognition = Iflytek.parserIatResult(result.resultString)
                    callback?.onResult(
                        RecognitionResult(
                            language!!,
                            recognition,
                            sessionId,
                            workMode == 1,
                            isLast
                        )
                    )
                }
            }

            override fun onError(error: SpeechError?) {
                allowWriteAudio = false
                error?.let {
                    val code = it.errorCode
                    // Codes in this range end the session with onException and onFinished and no
                    // restart; other codes report onError and restart while isRecognition is true.
                    if (code in 11200..11212) { // code >= 11200 && code <= 11212
                        callback?.onException(code)
                        callback?.onFinished()
                    } else {
                        callback?.onError(code)
                        if (isRecognition) {
                            streamRecognition()
                        }
                    }
                }
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
                when (eventType) {
                    // Forwards the raw audio carried in the event bundle under "data".
                    21003 -> {
                        val audio = bundle?.getByteArray("data")
                        if (audio != null) {
                            callback?.onAudio(audio)
                        }
                    }
                }
            }
        }

    /**
     * Captures sessionId and language at start, so a session's results keep its own id after the
     * shared field changes; the streaming flag is always false.
     */
    private inner class ShortRecognizerListener constructor(
        private val sessionId: Int,
        private val iLanguage: Language,
    ) : RecognizerListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray?) {}

        override fun onBeginOfSpeech() {}

        override fun onEndOfSpeech() {
            callback?.onEndSpeech()
        }

        override fun onResult(result: RecognizerResult?, isLast: Boolean) {
            result?.let {
                val recognition = Iflytek.parserIatResult(it.getResultString())
                val rs = RecognitionResult(iLanguage, recognition, sessionId, false, isLast)
                Logger2.info("iflytek recognition reuslt : $recognition")
                callback?.onResult(rs)
            }
            if (isLast) {
                callback?.onFinished()
            }
        }

        /**
         * onFinished follows every error here, including a null one, instead of restarting as the
         * stream listener does.
         */
        override fun onError(error: SpeechError?) {
            error?.let {
                val code = it.errorCode
                Logger2.info("iflytek recognition error " + code)
                if (code in 11200..11212) { // code >= 11200 && code <= 11212
                    callback?.onException(code)
                } else {
                    callback?.onError(code)
                }
            }
            callback?.onFinished()
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
            when (eventType) {
                21003 -> {
                    val audio = bundle?.getByteArray("data")
                    if (audio != null) {
                        callback?.onAudio(audio)
                    }
                }
            }
        }
    }
}
