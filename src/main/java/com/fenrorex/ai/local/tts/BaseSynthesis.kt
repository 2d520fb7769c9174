/*
 * Wraps an Android TextToSpeech engine bound to the Google TTS package and forwards its progress
 * events to an ISynthesisCallback. It uses each request's sessionId string as the utterance id, so
 * events map back to sessions. In autoPlay mode text is spoken aloud; otherwise it is written to
 * one fixed file and the audio callback is told when that file is done. Subclasses supply only the
 * log tag, and the setters return this so calls can be chained.
 */
package com.fenrorex.ai.local.tts

import android.annotation.TargetApi
import android.content.Context
import android.os.DeadObjectException
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.utils.LanguageUtil
import java.io.File
import java.io.IOException

/**
 * 语音合成基类。
 *
 * @see SynthesisData
 */
abstract class BaseSynthesis(context: Context) : ISynthesis {

    /**
     * This is read from listeners built during the base constructor, so implementations should
     * return a constant; subclass fields are not yet initialised at that point.
     */
    abstract val tag: String

    /**
     * Defaults: text is spoken aloud, and startSynthesis stops any current speech before queuing.
     */
    private var autoPlay = true
    private var autoClean = true

    private val synthesis: TextToSpeech?

    private var callback: ISynthesisCallback? = null
    private var audioCallback: ITTSAudioCallback? = null

    init {
        // The engine initialises asynchronously; a failed status is reported as onError with
        // session id 0, and only if a callback was already set.
        synthesis = TextToSpeech(context, TextToSpeech.OnInitListener { status ->
            when (status) {
                TextToSpeech.SUCCESS -> Logger2.info(tag + ", initialize TextToSpeech ok")
                else -> {
                    Logger2.debug(tag + ", Not initialize TextToSpeech " + status)
                    if (callback != null) {
                        callback!!.onError(0, status)
                    }
                }
            }
        }, "com.google.android.tts")
        // Utterance ids are the sessionId strings passed in synthesis, so they parse back to Int;
        // a null id becomes 0.
        synthesis?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onDone(s: String?) {
                Logger2.info(tag + ", onDone " + s)

                // Only file mode reports audio, passing the session id, 1 and the output path;
                // onFinished follows in both modes.
                if (!autoPlay) {
                    if (audioCallback != null) {
                        audioCallback!!.onTTSAudio(s?.toInt()  ?:0, 1, Constant.PATH_SYNTHESIS_AUDIO)
                    }
                }

                if (callback != null) {
                    callback!!.onFinished()
                }
            }

            override fun onError(s: String?) {
                Logger2.info(tag + ", onError " + s)
                if (callback != null) {
                    // Per-utterance engine errors are reported with the fixed code 5003.
                    callback!!.onError(s?.toInt()  ?:0, 5003)
                }
            }

            override fun onStart(s: String?) {
                Logger2.info(tag + ", onStrart " + s)
                if (callback != null) {
                    callback!!.onStarted(s?.toInt()  ?:0)
                }
            }
        })
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        this.callback = callback
        return this
    }

    /**
     * Appends after queued utterances (QUEUE_ADD) and never stops current speech.
     */
    override fun putSynthesis(data: SynthesisData): Boolean {
        return synthesis(data, false)
    }

    /**
     * Flushes the engine queue (QUEUE_FLUSH), and with autoClean also stops current speech first.
     */
    override fun startSynthesis(data: SynthesisData): Boolean {
        if (autoClean) {
            stopSynthesis()
        }
        return synthesis(data, true)
    }

    @TargetApi(21)
    private fun synthesis(data: SynthesisData, clean: Boolean): Boolean {
        // Stays -1 when the engine is null, which the check below reports as an error.
        var result = -1
        var status = false
        // The shared engine's language is switched on every call, based on data.language.id.
        synthesis?.setLanguage(LanguageUtil.getLocal(data.language.id))
        if (autoPlay) {
            result = synthesis?.speak(data.text, if (clean) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, data.sessionId.toString())?: -1
        } else {
            try {
                // Every file-mode request writes to the same path, so a later request overwrites
                // earlier audio. Missing parent directories and the file are created first; an
                // IOException reports 2004 and returns false without calling the engine.
                val outPath = File(Constant.PATH_SYNTHESIS_AUDIO)
                if (!outPath.parentFile.exists()) {
                    outPath.parentFile.mkdirs()
                }
                if (!outPath.exists()) {
                    outPath.createNewFile()
                }
                result = synthesis?.synthesizeToFile(data.text, null, outPath, data.sessionId.toString())?: -1
            } catch (e: IOException) {
                e.printStackTrace()
                if (callback != null) {
                    callback!!.onError(data.sessionId, 2004)
                }
                return false
            }
        }
        // 0 is TextToSpeech.SUCCESS; any other result is forwarded to onError as the code itself.
        when (result) {
            0 -> status = true
            else -> {
                if (callback != null) {
                    callback!!.onError(data.sessionId, result)
                }
                Logger2.debug(tag + ", error : " + result)
                status = false
            }
        }
        return status
    }

    override fun stopSynthesis() {
        try {
            // Stops only while speaking; exceptions from a dead engine service are printed and
            // swallowed.
            if (synthesis?.isSpeaking  ?: false) {
                synthesis?.stop()
            }
        } catch (e: DeadObjectException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * After shutdown the engine cannot be reused, so this instance must not be used again.
     */
    override fun destroy() {
        stopSynthesis()
        synthesis?.shutdown()
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        this.autoPlay = autoPlay
        return this
    }

    override fun autoCleanPlay(autoClean: Boolean): ISynthesis {
        this.autoClean = autoClean
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        this.audioCallback = callback
        return this
    }
}
