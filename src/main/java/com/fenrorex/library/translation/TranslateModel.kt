/*
 * Turns a saved audio file into text through the shared Recognition engine. onStart checks the
 * language and the file, starts a new session and feeds the file in. recognitionCallback keeps
 * only pieces tagged with the current session, collects them in buffer and posts the whole text
 * when the last one arrives. Check failures and engine errors both go through deliverError, which
 * logs and posts to the main thread.
 */
package com.fenrorex.library.translation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.model.ai.recognizer.SpeechRecognizer2
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.Recognition
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File

/**
 * 把保存的语音文件识别成文字：按语种选出的识别引擎读取整个文件，
 * 分段结果拼接后，在最后一段到达时回调一次。
 */
class TranslateModel(context: Context) {

    private val context: Context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var callback: ICallback? = null
    private var buffer = StringBuilder()
    /**
     * Raised for each started recognition, so pieces from an earlier file are ignored. It starts
     * at 0, so the first run is session 1.
     */
    private var session = 0

    init {
        // 识别引擎由 SpeechRecognizer2 注册到 Recognition
        SpeechRecognizer2.obtain(this.context)
    }

    /**
     * @param language  "language_en" 为英文，其他为中文
     * @param audioPath 语音文件
     */
    fun onStart(language: String, audioPath: String, callback: ICallback) {
        this.callback = callback
        // Any value other than exactly "language_en" picks id 0, including an empty or mistyped
        // string.
        val langId = if ("language_en" == language) 3 else 0
        val lang = ConfigUtils.getLanguage(context, langId)
        if (lang == null) {
            deliverError(5006, "no language $langId")
            return
        }
        // The callback was already replaced above, so a rejected start still reports its error to
        // the new callback.
        if (TextUtils.isEmpty(audioPath) || !File(audioPath).exists()) {
            deliverError(2003, "no audio file $audioPath")
            return
        }
        // The fresh buffer and new session number come before the file is fed, so pieces from an
        // earlier run fail the session check instead of mixing into this text.
        buffer = StringBuilder()
        session++
        Recognition.callback(recognitionCallback)
        Recognition.startRecognition(0, lang)
        Recognition.writeFileAudio(session, audioPath)
    }

    fun onDestroy() {
        // With the callback cleared first, a result or error already queued on the handler finds
        // null and is dropped.
        callback = null
        Recognition.stopRecognition()
    }

    private fun deliverError(code: Int, message: String) {
        Logger2.warn("voice message recognition failure $code, $message")
        // Posted rather than called, so onError runs on the main thread whichever thread reports.
        // The callback is read when the post runs, not when it is queued.
        handler.post { callback?.onError(code, message) }
    }

    private val recognitionCallback = object : IRecognitionCallback {
        override fun onResult(result: RecognitionResult) {
            // Pieces from an older session are discarded; buffer keeps growing until a piece
            // marked last arrives.
            if (result.session != session) return
            buffer.append(result.text)
            if (result.last) {
                // Taken as a String here, so the posted text does not depend on buffer when the
                // post runs.
                val text = buffer.toString()
                handler.post { callback?.onResult(text) }
            }
        }

        override fun onError(code: Int) {
            // The engine supplies only the code; the message is fixed text.
            deliverError(code, "recognition error")
        }

        override fun onException(code: Int) {
            deliverError(code, "recognition exception")
        }

        // The remaining engine events are ignored here.
        override fun onBeginSpeech() {
        }

        override fun onEndSpeech() {
        }

        override fun onVolume(volume: Int) {
        }

        override fun onFinished() {
        }

        override fun onAudio(data: ByteArray) {
        }
    }
}
