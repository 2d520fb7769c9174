/*
 * Routes speech recognition to one of several engines, kept in a SparseArray by provider id.
 * startRecognition picks the engine named by the language's recognition provider, stops the
 * previous engine if it is still running, and makes the new one current. The write, stop and
 * status calls all go to current, so they do nothing until a start succeeds. The callback set here
 * is stored and passed both to engines already registered and to any registered later.
 */
package com.fenrorex.universal.speech

import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.language.Language

/**
 * Front of the registered recognition engines: a session goes to the engine that the
 * language's recognition provider names, and every later write goes to that engine.
 */
object Recognition {

    private val engines = SparseArray<IRecognition>()
    private var callback: IRecognitionCallback? = null
    private var current: IRecognition? = null

    @Synchronized
    fun register(provider: Int, recognition: IRecognition) {
        // Registering a different engine under a taken id destroys the old one first; registering
        // the same instance again keeps it alive.
        engines.get(provider)?.let { if (it !== recognition) it.destroy() }
        engines.put(provider, recognition)
        callback?.let { recognition.callback(it) }
    }

    @Synchronized
    fun callback(callback: IRecognitionCallback) {
        this.callback = callback
        for (i in 0 until engines.size()) engines.valueAt(i).callback(callback)
    }

    @Synchronized
    fun startRecognition(mode: Int, language: Language) {
        val provider = language.recognition?.provider ?: -1
        val engine = engines.get(provider)
        if (engine == null) {
            Logger2.error("no recognition engine for provider $provider")
            callback?.onError(Error.ERR_SPEECH_STT_START)
            return
        }
        // The previous engine is stopped only when it differs from the new one and still reports
        // that it is running.
        if (current !== engine && current?.isRecognition == true) current?.stopRecognition()
        current = engine
        callback?.let { engine.callback(it) }
        engine.languageSwitcher(language)
        engine.startRecognition(mode, language)
    }

    fun writeShortAudio(status: Int, session: Int, audio: ByteArray?) {
        current?.writeShortAudio(status, session, audio)
    }

    fun writeStreamAudio(audio: ByteArray) {
        current?.writeStreamAudio(audio)
    }

    fun writeFileAudio(session: Int, audioFile: String) {
        current?.writeFileAudio(session, audioFile)
    }

    fun stopRecognition() {
        current?.stopRecognition()
    }

    fun isRecognition(): Boolean = current?.isRecognition == true

    @Synchronized
    fun destroy() {
        for (i in 0 until engines.size()) engines.valueAt(i).destroy()
        engines.clear()
        current = null
    }
}
