/*
 * Turns text into speech by posting SSML to an HTTP endpoint and sending the returned raw 16 kHz
 * 16-bit mono PCM to a PCM player, an audio-file callback and the synthesis callback. Each request
 * becomes a SynthesisRunning task on an executor taken from ExecutorManager; the task splits the
 * text into chunks and synthesizes them one after another on that worker thread. The volatile
 * synthesizing flag and generation counter are shared between the caller thread and the workers,
 * so startSynthesis and stopSynthesis can halt a running task between chunks. The builder-style
 * setters return this and take effect for chunks processed after they are called.
 */
package com.fenrorex.microsoft.speech

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.TokenManager
import com.fenrorex.microsoft.entity.Voicer
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.universal.player.AudioData
import com.fenrorex.universal.player.IPlayerCallback
import com.fenrorex.universal.player.PCMPlayer
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.SpeechUtils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor

class MicrosoftSynthesis(private val context: Context) : ISynthesis {

    private var audioCallback: ITTSAudioCallback? = null
    private var synthesisCallback: ISynthesisCallback? = null
    private var player : PCMPlayer? = null
    private var autoClean : Boolean = false
    /**
     * Read by worker threads before a task starts and before each chunk; putSynthesis and
     * startSynthesis set it, stopSynthesis clears it.
     */
    @Volatile
    private var synthesizing = false
    /**
     * Bumped by startSynthesis and stopSynthesis; a task whose captured value no longer matches
     * stops before its next chunk.
     */
    @Volatile
    private var generation = 0
    private var autoPlayEnabled = true

    /**
     * Forwards player events to the synthesis callback, so with auto play on, onFinished comes
     * from the player rather than from synthesize.
     */
    private val playerCallback : IPlayerCallback = object : IPlayerCallback {
        override fun onPlayerFailure(sessionId: Int, errorCode: Int) {
            synthesisCallback?.onError(sessionId, errorCode)
        }

        override fun onPlayerFinished(sessionId: Int) {
            synthesisCallback?.onFinished()
        }

        override fun onPlayerStarted(sessionId: Int) {
            synthesisCallback?.onStarted(sessionId)
        }
    }

    init {
        this.getToken()
        player = PCMPlayer()
        player?.callback(playerCallback)
        player?.startPlay()
    }

    override fun autoCleanPlay(enabled: Boolean): ISynthesis {
        this.autoClean = enabled
        return this
    }

    override fun autoPlay(enabled: Boolean): ISynthesis {
        this.autoPlayEnabled = enabled
        return this
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        this.synthesisCallback = callback
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        this.audioCallback = callback
        return this
    }

    override fun destroy() {
        stopSynthesis()
        player?.destroy()
    }

    /**
     * Appends to the executor queue without clearing it or bumping the generation, so the text is
     * spoken after any pending work.
     */
    override fun putSynthesis(data: SynthesisData): Boolean {
        synthesizing = true
        submitSynthesis(data)
        return true
    }

    /**
     * The generation is bumped before the new task is built, so the new task captures the new
     * value while a task still running sees a mismatch and stops at its next chunk; for example a
     * task holding 3 stops once this makes the counter 4.
     */
    override fun startSynthesis(data: SynthesisData): Boolean {
        synthesizing = true
        generation++
        synthesisExecutor.queue.clear()
        player?.cleanPlay()
        submitSynthesis(data)
        return true
    }

    override fun stopSynthesis() {
        synthesizing = false
        generation++
        player?.cleanPlay()
        // Clearing the queue removes only waiting tasks. A task already looping through its
        // chunks checks synthesizing and the generation before each chunk and stops there.
        synthesisExecutor.queue.clear()
    }

    private fun submitSynthesis(data: SynthesisData) {
        synthesisExecutor.execute(SynthesisRunning(data))
    }

    private fun isTokenAvailable() : Boolean {
        val manager = TokenManager.build(context)
        return manager.hasSpeechToken()
    }

    private fun getToken() : String? {
        val manager = TokenManager.build(context)
        return manager.speechToken
    }

    /**
     * Used by run as the fallback when hasSpeechToken reports false.
     */
    private fun getSynchToken() : String? {
        val manager = TokenManager.build(context)
        return manager.speechTokenSynch
    }

    /**
     * Looked up through ExecutorManager on every access instead of being kept in a field.
     */
    private val synthesisExecutor: ThreadPoolExecutor
        get() = ExecutorManager.build().synthesisThread

    private inner class SynthesisRunning internal constructor(params: SynthesisData) : Runnable {

        private var chunks: MutableList<SynthesisData>? = null

        private var token : String? = null

        /**
         * Captured when submitSynthesis constructs the task, after any generation bump made by
         * startSynthesis.
         */
        private val taskGeneration = generation

        /**
         * Chunking uses a limit of 700; if the split comes back empty, chunks stays null and run
         * synthesizes nothing.
         */
        init {
            val splits = SpeechUtils.splitSpeakText(params.text, 700)
            if (splits.isNotEmpty()) {
                chunks = ArrayList()
                for (text in splits) {
                    chunks?.add(params.copy(text = text))
                }
            }
        }

        /**
         * A chunk whose HTTP call is already in progress is not interrupted; the flag and
         * generation are checked only between chunks.
         */
        override fun run() {
            var failedSignalReal: String
            if (synthesizing) {
                token = if (this@MicrosoftSynthesis.isTokenAvailable()) this@MicrosoftSynthesis.getToken() else this@MicrosoftSynthesis.getSynchToken()
                if (!TextUtils.isEmpty(token)) {
                    if ((chunks?.size ?: 0) > 0) {
                        for (chunk in chunks!!) {
                            if (!synthesizing || taskGeneration != generation) break
                            this.synthesize(chunk)
                        }
                    }

                } else {
                    failedSignalReal = "microsoft synthesis, token is null"
                    Logger2.log(failedSignalReal)
                }
            } else {
                failedSignalReal = "microsoft synthesis, isSynthesis = $synthesizing"
                Logger2.log(failedSignalReal)
            }
        }

        /**
         * Every chunk is written to the same fixed path, so each call overwrites the previous
         * chunk's audio, and the callback fires only if the write succeeded.
         */
        private fun deliverAudio(sessionId: Int, soundEx: Int, buffer: ByteArray) {
            if (FileUtils.bytesToFile(Constant.PATH_SYNTHESIS_AUDIO, buffer)) {
                audioCallback?.onTTSAudio(sessionId, soundEx, Constant.PATH_SYNTHESIS_AUDIO)
            }
        }

        /**
         * Runs on the worker thread and blocks on the HTTP call; failures are reported through the
         * callback and the method returns normally, so run continues with the next chunk.
         */
        private fun synthesize(data: SynthesisData) {
            val ssml = this.getSsml(data)
            if (!TextUtils.isEmpty(ssml)) {
                val mediaType = MediaType.parse("application/ssml+xml")
                val entity = RequestBody.create(mediaType, ssml!!)
                val request = Request.Builder()
                        // setting microsoft.synthesis.url points it at a stand-in server
                        .url(System.getProperty("microsoft.synthesis.url", "https://speech.platform.bing.com/synthesize"))
                        .post(entity)
                        .addHeader("X-MICROSOFT-OutputFormat", "raw-16khz-16bit-mono-pcm")
                        .addHeader("Authorization", "Bearer " + this.token)
                        .addHeader("X-Search-AppId", "YOUR_APP_ID")
                        .addHeader("X-Search-ClientID", "YOUR_CLIENT_ID")
                        .addHeader("User-Agent", "TTSAndroid")
                        .addHeader("Accept", "*/*")
                        .build()
                Logger2.info("microsoft synthesis, ssml $ssml")
                try {
                    val response = HttpModel.getOkHttpClient().newCall(request).execute()
                    // A non-success reply is passed to onError with the HTTP status as the error
                    // code.
                    if (response != null && !response.isSuccessful) {
                        Logger2.error("microsoft synthesis, http status ${response.code()}")
                        response.close()
                        synthesisCallback?.onError(data.sessionId, response.code())
                    } else if (response != null) {
                        val body = response.body()
                        val audio = body!!.bytes()

                        // With auto play on, the audio goes to the player, which later reports
                        // start and finish through playerCallback.
                        if (autoPlayEnabled) {
                            val audioData = AudioData(data.sessionId, audio)
                            player?.writeAudio(audioData)
                        }

                        if (audioCallback != null) {
                            //save audio to file
                            deliverAudio(data.sessionId, 2, audio)
                        }
                        synthesisCallback?.onPCMAudio(audio)

                        // Without the player there is no later finish event, so onFinished is sent
                        // here once per chunk, and several times for split text.
                        if (!autoPlayEnabled) {
                            synthesisCallback?.onFinished()
                        }
                    } else {
                        val failedSignalReal = "microsoft synthesis, response is null"
                        Logger2.error(failedSignalReal)
                    }
                } catch (e: IOException) {
                    Logger2.exception(e, "microsoft synthesis error")
                    synthesisCallback?.onError(data.sessionId, 5003)
                }

            } else {
                // getSsml returns null for empty chunk text, which ends up here.
                val failedSignalReal = "microsoft synthesis, ssml is null"
                Logger2.error(failedSignalReal)
                synthesisCallback?.onError(data.sessionId, 5017)
            }
        }

        /**
         * Gender code 1 maps to Male and every other value, for example 0, maps to Female.
         */
        private fun getSsml(data: SynthesisData) : String? {
            val text = data.text
            val language = data.language
            if (text.isNotEmpty()) {
                val language2 = language.synthesis.language
                val voicer = language.synthesis.voicer
                val gender = when (language.synthesis.gender) {
                    1 -> "Male"
                    2 -> "Female"
                    else -> "Female"
                }
                return buildSsml(Voicer(language2, voicer, gender), text)
            } else {
                return null
            }
        }

        /**
         * For language en-US, gender Female, an empty voice name and content Hi, the result is
         * <speak version='1.0' xml:lang='en-US'><voice xml:lang='en-US'
         * xml:gender='Female'>Hi</voice></speak>.
         */
        private fun buildSsml(voicer: Voicer, content: String?) : String? {
            if (content != null && TextUtils.isEmpty(content).not()) {
                val ssml = StringBuffer()
                ssml.append("<speak version='1.0' xml:lang='")
                        .append(voicer.language)
                        .append("'><voice xml:lang='")
                        .append(voicer.language)
                        .append("' xml:gender='")
                        .append(voicer.gender)
                        .append("'")
                val name = voicer.name
                // The name attribute is written only when the voice name is non-empty; otherwise
                // the voice tag is closed without it.
                if (!TextUtils.isEmpty(name)) {
                    ssml.append(" name='").append(name).append("'>")
                } else {
                    ssml.append(">")
                }
                // the spoken text is escaped so it cannot break the SSML markup
                ssml.append(TextUtils.htmlEncode(content)).append("</voice></speak>")
                return ssml.toString()
            } else {
                return null
            }
        }

    }

}
