/*
 * Adapts a streaming speech-recognizer controller to IRecognition. startRecognition in mode 1
 * stores the language and makes sure the controller exists, is initialized and has a session
 * begun. Each writeStreamAudio chunk then reports a volume level to the callback and is pushed
 * into the controller. The inner listener parses partial results into RecognitionResult objects
 * tagged with the current language, and it forwards errors before re-checking the session. The
 * isRecognition flag gates both audio input and error forwarding, and stopRecognition clears it
 * before aborting.
 */
package com.fenrorex.library.iflytek

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.Utils
import com.iflytek.sdk.speech.impl.MscRecognizerController
import com.iflytek.sdk.speech.interfaces.IMscRecognitionListener

class IflytekStreamRecognition(private val context: Context) : IRecognition {

    private var callback: IRecognitionCallback? = null
    private var workMode = 1
    private var language: Language? = null
    private var recognition: MscRecognizerController? = null
    /**
     * The getter gets a different JVM name so it does not clash with the isRecognition() override
     * below; only this class can set the flag.
     */
    @get:JvmName("recognizing") var isRecognition = false
        private set
    override fun isRecognition() = isRecognition
    override fun getRecognitionMode() = workMode

    init {
        // SDK logging is switched off before initRecognition obtains the controller.
        MscRecognizerController.setMscLogEnable(false)
        initRecognition()
    }

    /**
     * Any exception is printed and swallowed, leaving recognition null; checkAndRetry calls this
     * again on the next use.
     */
    private fun initRecognition() {
        try {
            recognition = MscRecognizerController.getInstance(context, ApiKeys.getIflytekAppid(), RecognitonListener())
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Brings the controller into a usable state step by step: it creates it if null, initializes
     * it if uninitialized, and begins a session if none is open. Returns true when these steps run
     * without an exception. Because it runs for every audio chunk, it costs only two state checks
     * once a session is open.
     */
    private fun checkAndRetry(): Boolean {
        var result: Boolean
        try {
            if (recognition == null) { initRecognition() }
            if (recognition != null) {
                if (recognition!!.isUnInit) {
                    recognition!!.initialize()
                }
                if (!recognition!!.isSessionBegin) {
                    recognition!!.beginRecognize()
                }
                result = true
            } else { result = false }
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        return result
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * Any mode other than 1 is still stored, so getRecognitionMode returns it, but recognition
     * stays off and error 5011 is reported.
     */
    override fun startRecognition(workMode: Int, language: Language) {
        this.workMode = workMode
        when (workMode) {
            1 -> {
                this.language = language //语种切换
                isRecognition = checkAndRetry()
            }
            else -> {
                // only stream mode is supported
                isRecognition = false
                callback?.onError(5011)
            }
        }
    }

    /**
     * File and short-audio input are ignored by this implementation; only writeStreamAudio feeds
     * the recognizer.
     */
    override fun writeFileAudio(mode: Int, audioFile: String) {}

    override fun writeShortAudio(mode: Int, length: Int, audio: ByteArray?) {}

    /**
     * Chunks are dropped unless recognition is active. If the controller no longer reports an open
     * session, checkAndRetry begins one before the data is put.
     */
    override fun writeStreamAudio(audio: ByteArray) {
        if (isRecognition && checkAndRetry()) {
            checkVolumeDB(audio)
            recognition?.putRecordData(audio)
        }
    }

    override fun stopRecognition() {
        // Cleared first so that listener errors raised during the abort are not forwarded, and
        // later audio chunks are dropped.
        isRecognition = false
        try {
            // A null controller makes both comparisons false, so nothing is aborted; after an
            // abort the caller is held for 100 ms.
            if (recognition?.isUnInit == false && recognition?.isSessionBegin == true) {
                recognition?.abortRecognize()
                delay(100)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    override fun destroy() {
        // The session is aborted before the controller is released.
        stopRecognition()
        recognition?.release()
    }

    private fun checkVolumeDB(audio: ByteArray): Int {
        // The level of each chunk is measured and reported before the chunk reaches the
        // recognizer.
        val db = Utils.volumeMeasure(audio)
        callback?.onVolume(db)
        return db
    }

    private fun delay(millis: Int) {
        // An interruption is printed and swallowed, so stopRecognition does not throw from here.
        try { Thread.sleep(millis.toLong()) } catch (e: InterruptedException) { e.printStackTrace() }
    }

    private inner class RecognitonListener : IMscRecognitionListener {
        override fun onSessionId(sessionId: String?) {}

        override fun onError(errorCode: Int) {
            // Errors arriving after stopRecognition are ignored. While active, the error is
            // forwarded, and checkAndRetry re-begins the session so streaming can continue.
            if (isRecognition) {
                callback?.onError(errorCode)
                Logger2.error("iflytek stream recognitino, error = $errorCode")
                checkAndRetry()
            }
        }

        override fun onResults(results: String?) {
            // Final results are only logged; the callback receives text only from partial results.
            Logger2.debug("iflytek stream recognition, result ${Iflytek.parserStreamResult(results)}")
        }

        override fun onPartialResults(partialResults: String?) {
            var result = Iflytek.parserStreamResult(partialResults)
            val text = result
            val lang = language
            // Nothing is delivered when the parsed text is empty or no language has been set yet.
            if (!TextUtils.isEmpty(text) && lang != null) {
                val rec = RecognitionResult(lang, text, 0, true, false)
                callback?.onResult(rec)
            }
        }
    }
}
