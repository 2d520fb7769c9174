/*
 * A single shared instance turns a text-to-speech request into a call on the shared Synthesis
 * object and relays that object's events to the caller's ICallback. Callers get the one mutable
 * SynthesisRequest through obtainRequest, fill it with the chained setters, call build to validate
 * it, and then call start. start stores a snapshot of the request in a SparseArray keyed by
 * session id, so events can still reach the right callback after the builder is reused. Lifecycle
 * events are routed by the session id held in the shared request. Audio-file events are routed by
 * the id the engine reports; the produced file is copied to the requested path and reported to
 * onAudio.
 */
package com.fenrorex.model.ai.synthesis

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.ai.local.tts.OnlineSynthesis
import com.fenrorex.google.speech.GoogleSynthesis
import com.fenrorex.library.cloud.CloudSynthesizer
import com.fenrorex.library.iflytek.IflytekSynthesis
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.speech.MicrosoftSynthesis
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.nuance.HttpSynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.Synthesis
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class TtsSynthesisModel private constructor(context: Context) : IModel<TtsSynthesisModel.SynthesisRequest> {

    /**
     * The only builder handed out by obtainRequest; it is reused for every request, so its fields
     * describe only the most recently configured one.
     */
    private val request = SynthesisRequest()
    private val synthesis: Synthesis = Synthesis
    /**
     * Snapshots of started requests keyed by session id; starting twice with the same id replaces
     * the earlier entry.
     */
    private val requests = SparseArray<SynthesisRequest>()
    private var startTime = System.currentTimeMillis()

    /**
     * Inner so that build can return the owning model; copies made by snapshotRequest belong to
     * the same model.
     */
    inner class SynthesisRequest : IProperty {
        fun getSessionId() = sessionId
        fun getLanguageId() = languageId
        fun getText() = text
        fun getCallback() = callback
        fun getAudioPath() = audioPath
        fun isAutoPlay() = autoPlay

        private var sessionId: Int = 0
        // -1 means unset, and validate rejects any negative id.
        private var languageId: Int = -1
        private var text: String? = null
        private var callback: ICallback? = null
        private var audioPath: String? = null
        private var autoPlay:Boolean = true

        fun setAutoPlay(autoPlay:Boolean):SynthesisRequest{
            this.autoPlay = autoPlay
            return this
        }

        fun setAudioPath(audioPath: String?): SynthesisRequest {
            this.audioPath = audioPath
            return this
        }

        fun setText(text: String): SynthesisRequest {
            this.text = text
            return this
        }

        fun setLanguageId(languageId: Int): SynthesisRequest {
            this.languageId = languageId
            return this
        }

        fun setSessionId(sessionId: Int): SynthesisRequest {
            this.sessionId = sessionId
            return this
        }

        fun setCallback(callback: ICallback): SynthesisRequest {
            this.callback = callback
            return this
        }

        // Only validates and returns the model; nothing runs until start is called.
        fun build(): TtsSynthesisModel {
            return validate()
        }
    }

    private val audioCallback = object : ITTSAudioCallback {
        // Events for sessions with no stored snapshot are ignored, so nothing reaches a callback
        // once its entry has been removed.
        override fun onTTSAudio(session: Int, audioType: Int, audioPath: String) {
            val data = requests[session]
            if (data != null) {
                var reply: SynthesisReply? = null
                var targetPath: String? = data.getAudioPath()
                // Example: a requested "/out/a.wav" becomes "/out/a.mp3" for audioType 1 and
                // "/out/a.pcm" for audioType 2; a path without a dot, or any other audio type,
                // keeps the path as given.
                if (audioType == 1) {
                    if (!TextUtils.isEmpty(targetPath) && targetPath!!.contains(".")) {
                        targetPath = targetPath.substring(0, targetPath.lastIndexOf(".")) + ".mp3"
                    }
                } else if (audioType == 2) {
                    if (!TextUtils.isEmpty(targetPath) && targetPath!!.contains(".")) {
                        targetPath = targetPath.substring(0, targetPath.lastIndexOf(".")) + ".pcm"
                    }
                }
                // With no target path, onAudio is never called; with one, onAudio gets null if the
                // source file is missing or the copy fails.
                if (!TextUtils.isEmpty(targetPath)) {
                    val sourceFile = File(audioPath)
                    if (sourceFile.exists()) {
                        val targetFile = File(targetPath)
                        if (copyFile(sourceFile, targetFile)) {
                            reply = SynthesisReply(session, data.getLanguageId(), audioType,
                                    targetFile.path)
                        } else {
                            Logger2.d("copy synthesis audio file failure, source: $audioPath , target: ${data.getAudioPath()}")
                        }
                    } else {
                        Logger2.d("invalid synthesis audio file $audioPath")
                    }
                    data.getCallback()?.onAudio(reply)
                }
            }
        }
    }

    private val synthesisCallback = object : ISynthesisCallback {

        private var startedSession: Int = -1

        override fun onStarted(session: Int) {
            startedSession = session
            // The lookup uses the session id in the shared request, not the id passed in, while
            // the engine's id is what gets forwarded to the callback.
            val mSession = requests[request.getSessionId()]
            Logger2.log("onStarted" + (mSession == null) + "  size:" + requests.size() + " current:" + request.getSessionId())
            mSession?.getCallback()?.onStarted(session)
        }

        override fun onError(session: Int, errorCode: Int) {
            val mSession = requests[request.getSessionId()]
            if (mSession != null) {
                mSession.getCallback()?.onError(errorCode, session)
                // The entry removed is keyed by the engine's session id, which can differ from the
                // id used for the lookup above.
                requests.remove(session)
            }
        }

        // No session id arrives here, so both the callback and the removed entry come from the
        // shared request's id.
        override fun onFinished() {
            val mSession = requests[request.getSessionId()]
            if (mSession != null) {
                mSession.getCallback()?.onFinished(request.getSessionId())
                Logger2.log("synthesis time:" + (System.currentTimeMillis() - startTime))
                requests.remove(request.getSessionId())
            }
        }

        // Pause, resume and raw audio buffers are not forwarded; callers receive audio only as
        // copied files through audioCallback.
        override fun onPaused() {
        }

        override fun onResumed() {
        }

        override fun onPCMAudio(audio: ByteArray) {

        }

        override fun onMP3Audio(audio: ByteArray) {

        }
    }

    init {
        // Held in the companion as a weak reference, so buildSynthesisData can reach the context
        // without the singleton keeping it alive.
        contextRef = WeakReference(context)
        synthesis.register(0, IflytekSynthesis(context))
        synthesis.register(1, GoogleSynthesis(context))
        synthesis.register(2, MicrosoftSynthesis(context))
        synthesis.register(4, CloudSynthesizer(context))
        synthesis.register(8, HttpSynthesis(context))
        synthesis.register(9, OnlineSynthesis(context))
        synthesis.ttsAudioCallback(audioCallback)
        synthesis.callback(synthesisCallback)
    }

    override fun start(): Boolean {
        // Re-attached on each start, so this model's listener is the current one even if the
        // shared Synthesis was given another since construction.
        synthesis.callback(synthesisCallback)
        val data = buildSynthesisData()
        // If the context is gone or the language id is unknown to ConfigUtils, nothing is stored
        // or started and start returns false.
        if (data != null) {
            startTime = System.currentTimeMillis()
            // Stored before synthesis starts, so a callback arriving during startSynthesis can
            // already find the entry.
            requests.put(request.getSessionId(), snapshotRequest())
            Logger2.logf("synthesis request:" + data.toString())
            synthesis.autoPlay(request.isAutoPlay())
            synthesis.startSynthesis(data)
        }
        return data != null
    }

    override fun stop(): Boolean {
        synthesis.stopSynthesis()
        return true
    }

    override fun cancel(): Boolean {
        // Cancelling is not supported, and this always reports false.
        return false
    }

    override fun destroy() {
        synthesis.destroy()
        // Clearing the instance makes the next obtainRequest build a new model and register the
        // engines again.
        instance = null
    }

    private fun buildSynthesisData(): SynthesisData? {
        var data: SynthesisData? = null
        val context = contextRef?.get()
        if (context != null) {
            val language = ConfigUtils.getLanguage(context, request.getLanguageId())
            if (language != null) {
                // build rejects empty text, but start does not check it again, so starting a
                // request whose text was never set throws here.
                data = SynthesisData(language, request.getText()!!, false, request.getSessionId())
            }
        }
        return data
    }

    /**
     * Copies every field into a new builder, so later edits to the shared request do not alter a
     * running session; text and callback are copied only when set because their setters take
     * non-null values.
     */
    private fun snapshotRequest(): SynthesisRequest {
        val copy = SynthesisRequest()
                .setSessionId(request.getSessionId())
                .setLanguageId(request.getLanguageId())
                .setAudioPath(request.getAudioPath())
                .setAutoPlay(request.isAutoPlay())
        request.getText()?.let { copy.setText(it) }
        request.getCallback()?.let { copy.setCallback(it) }
        return copy
    }

    /**
     * Returns true only when the whole source was written; missing parent directories and the
     * target file are created first.
     */
    private fun copyFile(sourceFile: File, targetFile: File): Boolean {
        var inputStream: InputStream? = null
        var outputStream: RandomAccessFile? = null

        try {
            if (!sourceFile.exists()) {
                return false
            }
            if (!targetFile.exists()) {
                if (!targetFile.parentFile.exists()) {
                    targetFile.parentFile.mkdirs()
                }
                targetFile.createNewFile()
            }
            outputStream = RandomAccessFile(targetFile, "rw")
            // An existing target is replaced, not appended to.
            outputStream.setLength(0)
            inputStream = FileInputStream(sourceFile)
            // Copies in 8 KB blocks until read returns -1 at end of file.
            val buffer = ByteArray(8 * 1024)
            var len = inputStream.read(buffer)
            while (len > 0) {
                outputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            outputStream.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // Reached only after an IOException; other exceptions propagate once the streams are
        // closed.
        return false
    }

    /**
     * Throws InvalidParameterException for a negative language id or null or empty text; otherwise
     * returns the model so start can be chained.
     */
    private fun validate(): TtsSynthesisModel {
        if (request.getLanguageId() < 0) {
            throw InvalidParameterException("Invalid synthesis language id = ${request.getLanguageId()}")
        }
        if (TextUtils.isEmpty(request.getText())) {
            throw InvalidParameterException("Invalid synthesis text = ${request.getText()}")
        }
        return this
    }

    companion object {
        private var contextRef: WeakReference<Context>? = null
        @Volatile
        private var instance: TtsSynthesisModel? = null

        /**
         * Uses double-checked locking on the volatile instance and returns the shared builder, not
         * a fresh one, so all callers set the same fields. The context argument is used only when
         * a new model is created.
         */
        fun obtainRequest(context: Context): SynthesisRequest {
            // If no context is held, or it has been collected, any old model is destroyed before a
            // new one is built from the given context.
            if (contextRef?.get() == null) {
                release()
            }
            if (instance == null) {
                synchronized(TtsSynthesisModel::class.java) {
                    if (instance == null) {
                        instance = TtsSynthesisModel(context)
                    }
                }
            }
            return instance!!.request
        }

        /**
         * Destroys the engines through the shared Synthesis and drops the instance so that it can
         * be rebuilt.
         */
        private fun release() {
            instance?.destroy()
            instance = null
        }
    }
}
