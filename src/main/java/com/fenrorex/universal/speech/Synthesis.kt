/*
 * Routes text to speech to one of several engines, kept in a SparseArray by provider id. The
 * callback, the audio callback and the autoPlay flag are stored here and copied to every engine,
 * both those already registered and any registered later. startSynthesis and putSynthesis each
 * pick the engine from the data's language, stop the previous engine when it differs, and make the
 * new one current, which stopSynthesis then targets. Both return false when no engine matches.
 */
package com.fenrorex.universal.speech

import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Error

/**
 * Front of the registered synthesis engines: a text goes to the engine that its language's
 * synthesis provider names.
 */
object Synthesis {

    private val engines = SparseArray<ISynthesis>()
    private var callback: ISynthesisCallback? = null
    private var audioCallback: ITTSAudioCallback? = null
    private var autoPlay = true
    private var current: ISynthesis? = null

    @Synchronized
    fun register(provider: Int, synthesis: ISynthesis) {
        // A different engine under a taken id is destroyed before it is replaced.
        engines.get(provider)?.let { if (it !== synthesis) it.destroy() }
        engines.put(provider, synthesis)
        callback?.let { synthesis.callback(it) }
        audioCallback?.let { synthesis.ttsAudioCallback(it) }
        synthesis.autoPlay(autoPlay)
    }

    @Synchronized
    fun callback(callback: ISynthesisCallback) {
        this.callback = callback
        for (i in 0 until engines.size()) engines.valueAt(i).callback(callback)
    }

    @Synchronized
    fun ttsAudioCallback(callback: ITTSAudioCallback) {
        this.audioCallback = callback
        for (i in 0 until engines.size()) engines.valueAt(i).ttsAudioCallback(callback)
    }

    @Synchronized
    fun autoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        for (i in 0 until engines.size()) engines.valueAt(i).autoPlay(autoPlay)
    }

    @Synchronized
    fun startSynthesis(data: SynthesisData): Boolean {
        val engine = findEngine(data) ?: return false
        if (current !== engine) current?.stopSynthesis()
        current = engine
        return engine.startSynthesis(data)
    }

    @Synchronized
    fun putSynthesis(data: SynthesisData): Boolean {
        val engine = findEngine(data) ?: return false
        // putSynthesis also stops a different previous engine, so a queued text only waits behind
        // the same engine.
        if (current !== engine) current?.stopSynthesis()
        current = engine
        return engine.putSynthesis(data)
    }

    private fun findEngine(data: SynthesisData): ISynthesis? {
        val provider = data.language.synthesis?.provider ?: -1
        val engine = engines.get(provider)
        if (engine == null) {
            Logger2.error("no synthesis engine for provider $provider")
            // A missing engine is reported to the callback with the data's session id, and both
            // callers then return false.
            callback?.onError(data.sessionId, Error.ERR_SPEECH_SYNTHESIZER)
        }
        return engine
    }

    fun stopSynthesis() {
        current?.stopSynthesis()
    }

    @Synchronized
    fun destroy() {
        for (i in 0 until engines.size()) engines.valueAt(i).destroy()
        engines.clear()
        current = null
    }
}
