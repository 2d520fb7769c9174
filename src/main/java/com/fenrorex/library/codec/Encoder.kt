/*
 * Base for the audio encoders. build picks a subclass from a format constant, and chained setters
 * fill in bitrate, channels, sample rate, path and size limit. start validates these, opens an
 * ASyncRecord stream at fileSavePath and starts the subclass. putAudio passes data to onEncode
 * only while recording. Subclasses return encoded bytes through writeToFile, which switches to a
 * numbered file once the length reaches fileMaxLength. stop clears recording, waits for pending
 * codec output and file writes, then calls onFinish. Setters take effect at the next start, and
 * fileSavePath must be set before it.
 */
package com.fenrorex.library.codec

import android.content.Context
import com.fenrorex.universal.file.ASyncRecord
import com.fenrorex.universal.file.FileRecord
import com.fenrorex.universal.thread.ExecutorManager
import java.util.concurrent.TimeUnit

/**
 * 编码器工厂 提供MP3、Wav、AAC、AMR编码器
 * 一般使用方式：Encoder.build(context, XX_FORMAT).fileMaxLength(XXX).fileSavePath(XXX)，start() 后 putAudio(XXX)，最后 destroy()
 */
abstract class Encoder(context: Context) {

    companion object {
        val AUDIO_FORMAT_MP3 = 0
        val AUDIO_FORMAT_WAV = 1
        val AUDIO_FORMAT_AAC = 2
        val AUDIO_FORMAT_AMR = 3
        val AUDIO_QUALITY_HIGH = 192
        val AUDIO_QUALITY_NORMAL = 128
        val AUDIO_QUALITY_LOW = 64
        val CHANNEL_ONE = 1
        val CHANNEL_TWO = 2
        val SAMPLE_RATE_8K = 8000
        val SAMPLE_RATE_16K = 16000
        val FORMAT_PCM: Short = 0x01

        /**
         * 生产相应的编码器
         */
        fun build(context: Context, format: Int): Encoder =
                when (format) {
                    AUDIO_FORMAT_MP3 -> MP3Encoder(context)
                    AUDIO_FORMAT_WAV -> WavEncoder(context)
                    AUDIO_FORMAT_AAC -> AACEncoder(context)
                    AUDIO_FORMAT_AMR -> AMREncoder(context)
                    else -> throw IllegalArgumentException("Encoding formats $format does not supported")
                }
    }

    private val context: Context = context
    private val defaultFileMaxLength = 1024 * 1024 * 1024L // 1GB
    private var fileMaxLength = defaultFileMaxLength
    /**
     * Counts rotations in the current session. start resets it to 0, so rotateFile restores it
     * afterwards.
     */
    private var fileIndex = 0
    /**
     * Controls whether putAudio and rotation act; stop clears it before draining.
     */
    private var recording = false
    internal var fileSavePath: String? = null // 文件路径
    private var callbackListener: Callback? = null
    private var asyncRecord: ASyncRecord? = null

    /**
     * In kbps; check accepts 8 to 192.
     */
    internal var brate = AUDIO_QUALITY_NORMAL
    internal var channel = CHANNEL_ONE
    internal var sampleRate = SAMPLE_RATE_16K

    internal abstract fun check(): Int

    internal abstract fun onStarted(): Int

    internal abstract fun onEncode(data: ByteArray): Int

    internal abstract fun onFinish(): Int

    internal abstract fun isFinish(): Boolean

    fun callback(listener: Callback): Encoder {
        this.callbackListener = listener
        return this
    }

    fun brate(brate: Int): Encoder {
        this.brate = brate
        return this
    }

    fun channel(count: Int): Encoder {
        this.channel = count
        return this
    }

    fun sampleRate(rate: Int): Encoder {
        this.sampleRate = rate
        return this
    }

    fun fileMaxLength(length: Long): Encoder {
        this.fileMaxLength = length
        return this
    }

    fun fileSavePath(path: String): Encoder {
        this.fileSavePath = path
        return this
    }


    /**
     * onStarted runs only if check and openRecord both return 0; the listener gets the first
     * failing code, onStarted's included.
     */
    fun start(): Int {
        var code = check()
        if (code == 0) {
            // When fileSavePath is unset, openRecord throws instead of returning a code.
            code = openRecord()
        }
        if (code == 0) {
            fileIndex = 0
            recording = true
            code = onStarted()
        }
        if (code != 0) {
            callbackListener?.onError(code)
        }
        return code
    }

    fun stop() {
        recording = false
        waitForPending()
        val code = onFinish()
        if (code != 0) {
            callbackListener?.onError(code)
        }
    }

    fun putAudio(data: ByteArray) {
        if (recording) {
            // The code onEncode returns is dropped here and never reaches the listener.
            onEncode(data)
        }
    }

    fun destroy() {
        // stop runs first, so the last frames are written before the record is destroyed.
        stop()
        asyncRecord?.destroy()
    }

    private fun openRecord(): Int {
        asyncRecord = ASyncRecord.build(context)
                .filePath(fileSavePath!!)
                .checkSpace(true)
                .callback(object : ASyncRecord.Callback {
                    override fun onError(code: Int) {
                        // Codes 2008 and 2009 are only passed on. Any other error from the record
                        // also tears down this encoder before the listener is told.
                        if (code != 2008 && code != 2009) {
                            destroy()
                        }
                        callbackListener?.onError(code)
                    }
                })
        return asyncRecord!!.start(FileRecord.TYPE_STREAM)
    }

    private fun rotateFile() {
        // The current codec and file are closed before the path changes, and start then opens the
        // new file.
        destroy()
        fileIndex++
        val index = fileIndex
        // For rec.aac the first rotation gives rec_1.aac; the second strips _1 and gives
        // rec_2.aac.
        fileSavePath = fileSavePath?.let {
            val base = it.substringBeforeLast(".")
            (if (index > 1) base.removeSuffix("_" + (index - 1)) else base) + "_" + index + "." + it.substringAfterLast(".")
        }
        start()
        fileIndex = index
    }

    /**
     * 编码在后台队列、写文件在 record 线程：两者都做完才能收尾（最多等 2 秒）
     */
    private fun waitForPending() {
        var count = 0
        // Polls every 10 ms, at most 200 times, which is 2 s in total. The AAC and AMR isFinish
        // return true after one drain, so only the MP3 encoder can make this loop repeat.
        while (!isFinish() && count++ < 200) {
            Thread.sleep(10)
        }
        if (asyncRecord != null) {
            try {
                // An empty task is submitted to the record thread, which does the writes, and
                // waited on for up to 2 s; a timeout or failure is only printed.
                ExecutorManager.build().recordThread.submit {}.get(2, TimeUnit.SECONDS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun writeToFile(data: ByteArray) {
        asyncRecord?.writeRecord(data)
        val fileLength = asyncRecord?.getLength() ?: 0L

        // Checked after each write, so a file can pass the limit by up to one write. What a stop
        // still writes (the codec's last frames) stays in the file that is being closed.
        if (recording && fileLength >= fileMaxLength) {
            rotateFile()
        }
    }

    fun isChannelValid(): Boolean {
        return channel == CHANNEL_ONE || channel == CHANNEL_TWO
    }

    fun isSampleRateValid(): Boolean {
        return sampleRate == SAMPLE_RATE_16K || sampleRate == SAMPLE_RATE_8K
    }

    fun isBrateValid(): Boolean {
        // 1 shl 3 is 8, so brate must be from 8 to 192 inclusive: 4 fails and 192 passes.
        return (1 shl 3) <= brate && 192 >= brate
    }

    interface Callback {
        /**
         *编码失败回调
         * @param code
         */
        fun onError(code: Int)
    }
}
