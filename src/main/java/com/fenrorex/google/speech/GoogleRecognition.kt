/*
 * Adapts Google speech recognition to IRecognition by building a stream, short or file recognizer
 * and passing its results, errors and speech events to the one registered callback.
 * startRecognition stops any short and stream recognizers, then records mode and language. Mode 1
 * builds a stream recognizer at once, which writeStreamAudio then feeds. In mode 0 the caller
 * drives each session through writeShortAudio events: 0 whole file, 1 begin, 2 chunk, 3 last chunk
 * and end. The language must be set before any recognizer is built, because every factory asserts
 * it is non-null.
 */
package com.fenrorex.google.speech

import android.content.Context
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils

class GoogleRecognition(private val context: Context) : IRecognition {

    private var callback: IRecognitionCallback? = null

    private var recognizing: Boolean = false
    private var language: Language? = null
    private var streamRecognizer : StreamRecognizer? = null
    private var shortRecognizer : ShortRecognizer? = null
    private var fileRecognizer: FileRecognizer? = null

    /**
     * -1 means no mode has been chosen yet. writeShortAudio acts only when this is 0, and
     * startRecognition starts a recognizer only when it is 1.
     */
    private var recognitionMode: Int = -1

    init {
        // Called only for its side effect on the GoogleToken singleton; the returned value is
        // discarded.
        GoogleToken.getInstance(context).getSpeechApi()
    }

    /**
     * 语音识别接口
     */
    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }


    override fun destroy() {
        stopRecognition()
    }

    override fun getRecognitionMode(): Int {
        return recognitionMode
    }

    override fun isRecognition(): Boolean {
        return recognizing
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    override fun startRecognition(mode: Int, language: Language) {
        //停止之前的
        stopRecognition()
        this.recognitionMode = mode
        // Set for every mode, including mode 0, where no recognizer exists until writeShortAudio
        // gets event 1.
        this.recognizing = true
        this.language = language

        // Any value other than 1 starts nothing here; mode 0 sessions are created per event by
        // writeShortAudio.
        when(recognitionMode) {
            //流式识别
            1 -> startStreamRecognition()
        }
    }

    override fun stopRecognition() {
        recognizing = false
        stopShortRecognizer()
        stopStreamRecognizer()
    }

    override fun writeFileAudio(sessionId: Int, audioFile: String) {
        // The whole file is read into memory and sent as event 0, so it is ignored unless the mode
        // is 0; a null read does nothing.
        var  audio : ByteArray? = FileUtils.fileToBytes(audioFile)
        if (audio != null) {
            writeShortAudio(0, sessionId, audio)
        }
    }

    /**
     * Events other than 0 to 3, and any call while the mode is not 0, are ignored.
     */
    override fun writeShortAudio(event: Int, sessionId: Int, audio: ByteArray?) {
        if (recognitionMode == 0) {
            when(event) {
                0 -> //音频文件
                    if (audio != null && audio.isNotEmpty()) {
                        startFileRecognition(sessionId, audio)
                    }
                1 -> {
                    callback?.onBeginSpeech()
                    // A new short recognizer replaces the previous one for each begin event, so
                    // chunks from events 2 and 3 go to the most recent session.
                    startShortRecognition(sessionId)//开启新的识别器
                }
                2 -> if (audio != null && audio.isNotEmpty()) {
                    reportVolume(audio)
                    pushShortAudio(audio)//实时音频流
                }
                3 -> {
                    //音频片段
                    if (audio != null && audio.isNotEmpty()) {
                        pushShortAudio(audio)//实时音频流
                    }
                    //关闭本次音频流
                    callback?.onEndSpeech()
                    // The end of speech is reported before the recognizer is stopped, so any
                    // result arrives after onEndSpeech.
                    stopShortRecognizer()
                }
            }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {
        // This has an effect only after startRecognition with mode 1 has built a stream
        // recognizer.
        pushStreamAudio(audio)

    }


    private fun startFileRecognition(sessionId: Int, audio: ByteArray?) {
        // The short and stream recognizers are stopped and recognizing is cleared before the file
        // run. The caller has already checked audio for null, which the assertion below relies on.
        stopRecognition()
        //生成本次对话的识别器
        fileRecognizer = createFileRecognizer(sessionId)
        fileRecognizer?.startRecognizer(audio!!)
    }

    private fun createFileRecognizer(sessionId: Int): FileRecognizer {
        return object : FileRecognizer(context, language!!, sessionId) {

            override fun onError(errorCode: Int) {
                callback?.onError(errorCode)
            }

            override fun onResult(result: RecognitionResult) {
                callback?.onResult(result)
            }

        }
    }



    private fun startShortRecognition(sessionId: Int): Boolean {
        stopShortRecognizer()
        stopStreamRecognizer()
        //生成本次对话的识别器
        shortRecognizer = object : ShortRecognizer(context, language!!, sessionId) {

            override fun onError(errorCode: Int) {
                callback?.onError(errorCode)
            }

            override fun onResult(result: RecognitionResult) {
                callback?.onResult(result)
            }

        }
        // writeShortAudio discards this result.
        return shortRecognizer?.startRecognizer()?:false
    }

    private fun pushShortAudio(audio: ByteArray) {
        shortRecognizer?.pushAudio(audio)
    }

    private fun stopShortRecognizer() {
        shortRecognizer?.stopRecognizer()
    }


    private fun startStreamRecognition(): Boolean {
        stopShortRecognizer()
        stopStreamRecognizer()
        streamRecognizer = object : StreamRecognizer(context, language!!) {
            override fun onInit(errorCode: Int) {

            }

            override fun onError(errorCode: Int) {
                callback?.onError(errorCode)
            }

            override fun onResult(result: RecognitionResult) {
                callback?.onResult(result)
            }

            override fun onBeginSpeak() {
                callback?.onBeginSpeech()
            }

            override fun onEndSpeak() {
                callback?.onEndSpeech()
            }

            override fun onMute() {
                // Silence is reported through onError with code 10118, not through a separate
                // callback.
                callback?.onError(10118)
            }

            override fun onVolume(volume: Int) {
                callback?.onVolume(volume)
            }

        }
        return streamRecognizer?.startRecognizer()?:false
    }

    private fun pushStreamAudio(audio: ByteArray) {
        streamRecognizer?.pushAudio(audio)
    }

    private fun stopStreamRecognizer() {
        streamRecognizer?.stopRecognizer()
    }

    private fun reportVolume(audio: ByteArray?) {
        // Volume is measured on at most the first 4096 bytes. A 10000-byte chunk uses bytes 0 to
        // 4095, while a 2000-byte chunk is used whole.
        val len = audio!!.size
        if (len > 0) {
            //只取前4096字节计算音量
            var sub: ByteArray? = audio
            if (4096 <= len) {
                sub = audio.copyOfRange(0, 4096)
            }
            val volume = Utils.volumeMeasure(sub!!)
            callback?.onVolume(volume)

        }

    }

}
