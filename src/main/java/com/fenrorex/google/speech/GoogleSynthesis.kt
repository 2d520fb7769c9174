/*
 * Turns text into speech by fetching MP3 audio from the Google translate TTS endpoint, one request
 * per text piece, then joining the pieces and handing the result to an MP3 player and to
 * callbacks. Fetches run as tasks on the synthesis thread pool from ExecutorManager.
 * startSynthesis can first drop queued tasks and current playback, while putSynthesis only
 * appends. Player events are mapped onto ISynthesisCallback. When auto play is off, onFinished is
 * sent straight after the audio is delivered, because the player produces no finish event.
 */
package com.fenrorex.google.speech

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.player.AudioData
import com.fenrorex.universal.player.IPlayer
import com.fenrorex.universal.player.IPlayerCallback
import com.fenrorex.universal.player.MP3Player
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.SpeechUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class GoogleSynthesis(private val context: Context) : ISynthesis {

    private var callback: ISynthesisCallback? = null
    private var ttsAudioCallback: ITTSAudioCallback? = null

    /**
     * 合成播放器
     */
    private var player: IPlayer? = null
    /**
     * Built once in init and shared by every fetch task.
     */
    private var httpClient: OkHttpClient? = null

    /**
     * Set on each enqueue and cleared only by stopSynthesis; it decides whether stopSynthesis
     * shuts down the executor.
     */
    private var synthesizing: Boolean = false

    // setting google.tts.url points it at a stand-in server
    private val ttsUrl: String get() = System.getProperty("google.tts.url", "https://translate.google.com") + "/translate_tts?ie=UTF-8&client=tw-ob&ttsspeed=1"

    private var cleanPlayEnabled =  true
    private var playEnabled = true

    init {
        // The player is created and started before any synthesis can be queued.
        initPlayer()
        initHttpClient()
    }

    private fun initPlayer() {
        player = MP3Player(context)
        player!!.callback(object : IPlayerCallback {
            override fun onPlayerStarted(sessionId: Int) {
                callback?.onStarted(sessionId)
            }

            override fun onPlayerFinished(sessionId: Int) {
                // The session id given by the player is not passed on here.
                callback?.onFinished()
            }

            override fun onPlayerFailure(sessionId: Int, errorCode: Int) {
                callback?.onError(sessionId, errorCode)
            }
        })
        player!!.startPlay()
    }

    private fun initHttpClient() {
        val logger = HttpLoggingInterceptor()
        // NONE keeps full request URLs, which hold the spoken text, and the audio bodies out of the log.
        // Each request may wait 6 s to connect and 6 s to read.
        logger.level = HttpLoggingInterceptor.Level.NONE
        httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .build()
    }

    override fun callback(callback: ISynthesisCallback): ISynthesis {
        this.callback = callback
        return this
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis {
        this.ttsAudioCallback = callback
        return this
    }

    override fun autoCleanPlay(autoCleanPlay: Boolean): ISynthesis {
        this.cleanPlayEnabled = autoCleanPlay
        return this
    }

    override fun autoPlay(autoPlay: Boolean): ISynthesis {
        playEnabled = autoPlay
        return this
    }

    override fun startSynthesis(data: SynthesisData): Boolean {
        if (cleanPlayEnabled) {
            // queue.clear removes only tasks that have not started; a task already running still
            // finishes and may write to the player.
            getSynthesisExecutor().queue.clear()
            player?.cleanPlay()
        }
        enqueueSynthesis(data)
        return true
    }

    override fun putSynthesis(data: SynthesisData): Boolean {
        enqueueSynthesis(data)
        return true
    }


    override fun stopSynthesis() {
        //停止播放&合成
        player?.cleanPlay()
        if (synthesizing) {
            synthesizing = false
            // shutdownNow interrupts the running fetch and drops any queued ones.
            getSynthesisExecutor().shutdownNow()
        }
    }

    override fun destroy() {
        stopSynthesis()
        // Later tasks skip playback, because every player call is null-safe.
        player = null
    }


    /**
     * 在合成线程中进行服务器合成
     */
    private fun enqueueSynthesis(data: SynthesisData) {
        // The flag is set on the caller's thread before the task is queued.
        synthesizing = true
        getSynthesisExecutor().execute({ fetchAndPlay(data) })
    }

    /**
     * Runs on the synthesis thread. Empty text returns with no callback at all.
     */
    private fun fetchAndPlay(data: SynthesisData) {
        try {
            val text = data.text
            if (TextUtils.isEmpty(text)) {
                return
            }
            // Each piece from SpeechUtils becomes its own request, fetched in order and blocking
            // this thread for up to the client timeouts.
            val sentences = SpeechUtils.splitSpeakText(text, 100)
            val sentenceTotal = sentences.size
            if (sentenceTotal > 0) {
                val language = data.language
                val synthesis = language.synthesis
                val codeName = synthesis.language
                val sessionId = data.sessionId

                //缓冲
                var reply: ByteArray? = null

                var replyTemp: ByteArray
                for (i in 0 until sentenceTotal) {
                    val sentence = sentences[i]
                    val sl = sentence.length
                    if (sl > 0) {

                        // For 3 pieces where the second is "hello", this appends
                        // &total=3&idx=1&textlen=5&q=hello&tl= followed by the synthesis language
                        // code.
                        val params = StringBuffer(ttsUrl)
                                .append("&total=" + sentenceTotal)//段落数
                                .append("&idx=" + i)//段落索引
                                .append("&textlen=" + sl)//段落长度
                                .append("&q=" + URLEncoder.encode(sentence, "utf-8"))//文本内容,UTF-8编码
                                .append("&tl=" + codeName)//语言

                        val request = Request.Builder()
                                .url(params.toString())
                                .get()
                                .build()

                        val audioCall = httpClient!!.newCall(request)

                        // An IOException here leaves the loop through the catch below, so the
                        // remaining pieces are not fetched and error 5002 is reported.
                        val response = audioCall.execute()
                        // A failed piece reports 5010 and is skipped. The later pieces are still
                        // fetched, so the joined audio lacks that piece.
                        if (!response.isSuccessful) {
                            Logger2.log("google stt, response code " + response.code())
                            //返回错误信息
                            callback?.onError(sessionId, 5010)
                            response.close()
                            continue
                        }
                        val responseBody = response.body()
                        if (responseBody == null) {
                            Logger2.log("google stt, respone is null")
                            //返回错误信息
                            callback?.onError(sessionId, 5010)
                            continue
                        }

                        //获得返回的语音内容
                        if (i == 0) {
                            //第一段, 取出数据作为开始
                            replyTemp = responseBody.bytes()
                            if (replyTemp != null) {
                                reply = replyTemp
                            } else {
                                Logger2.log("google stt, respone is null")
                                //返回错误信息
                                callback?.onError(sessionId, 5010)
                            }
                        } else {
                            replyTemp = responseBody.bytes()
                            if (replyTemp != null) {
                                //否则, 开始将每一段的数据进行连接, 作为最后的语音进行播放
                                val buffer = ByteArray((if (reply == null) 0 else reply.size) + replyTemp.size)
                                if (null != reply && reply.isNotEmpty()) {
                                    System.arraycopy(reply, 0, buffer, 0, reply.size)
                                }
                                System.arraycopy(replyTemp, 0, buffer, if (null == reply) 0 else reply.size, replyTemp.size)
                                reply = buffer
                            } else {
                                Logger2.log("google stt, respone is null")
                                //返回错误信息
                                callback?.onError(sessionId, 5010)
                            }
                        }
                    }
                }

                // If every piece failed, reply stays null and nothing is played or delivered
                // beyond the error callbacks.
                if (reply != null) {
                    //播放
                    if (playEnabled) {
                        // The session id travels with the audio, so the player's started and
                        // failure callbacks report it.
                        player?.writeAudio(AudioData(sessionId, reply))
                    }
                    //回调有声音
                    if (ttsAudioCallback != null) {
                        notifyTtsAudio(sessionId, 1, reply)
                    }
                    callback?.onMP3Audio(reply)

                    // With playback off the player never finishes, so completion is reported here
                    // instead.
                    if (!playEnabled) {
                        //回调完成
                        callback?.onFinished()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onError(data.sessionId, 5002)
        }

    }



    private fun getSynthesisExecutor(): ThreadPoolExecutor {
        // The executor is looked up on every call rather than kept in a field.
        return ExecutorManager.build().synthesisThread
    }


    /**
     * 保存合成音频到本地并回调
     * @param sessionId
     * @param state
     * @param reply
     */
    private fun notifyTtsAudio(sessionId: Int, state: Int, reply: ByteArray?) {
        // Every result is written to the same fixed path, so each synthesis overwrites the last
        // file. The callback fires only when the write reports success, and state is passed on
        // unchanged.
        val bytesToFile = FileUtils.bytesToFile(Constant.PATH_SYNTHESIS_AUDIO, reply!!)
        if (bytesToFile) {
            ttsAudioCallback?.onTTSAudio(sessionId, state, Constant.PATH_SYNTHESIS_AUDIO)
        }
    }
}
