/*
 * Encodes raw audio to AMR with MediaCodec. Rates below 16000 Hz use narrowband and other rates
 * use wideband, each at a fixed codec bitrate instead of brate. onStarted writes the matching text
 * header once the codec has started. onEncode cuts each call's data into 640-byte chunks, and
 * encodeChunk queues each chunk and writes the raw frames that are ready. At stop, isFinish
 * flushes the codec and onFinish releases it. Because a rotation in writeToFile replaces codec,
 * the drain compares the field with its local copy.
 */
package com.fenrorex.library.codec

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import java.io.IOException

class AMREncoder(context: Context) : Encoder(context) {
    private val wideBandMime = "audio/amr-wb"
    private val narrowBandMime = "audio/3gpp"

    private val narrowBandHeader = "#!AMR\n"
    private val wideBandHeader = "#!AMR-WB\n"

    private val wideBandBitrate = 15850
    private val narrowBandBitrate = 12200
    private val bufferSize = 640

    private var codec: MediaCodec? = null

    /**
     * Uses the same order and codes as the other encoders: 3001 for channel, 3002 for sample rate,
     * 3003 for bitrate.
     */
    override fun check(): Int {
        when {
            !isChannelValid() -> return 3001
            !isSampleRateValid() -> return 3002
            !isBrateValid() -> return 3003
            else -> return 0
        }
    }

    /**
     * A codec that can't be created gives 3004, one that fails to configure or start 3005; the
     * file header is then not written.
     */
    override fun onStarted(): Int {
        try {
            val mediaFormat = MediaFormat()
            val bitrate: Int
            val fileHeader: ByteArray
            val mime: String

            // check allows only 8000 and 16000, so 8000 takes the narrowband branch and 16000 the
            // wideband one.
            if (sampleRate < 16000) {
                bitrate = narrowBandBitrate
                fileHeader = narrowBandHeader.toByteArray()
                mime = narrowBandMime
            } else {
                bitrate = wideBandBitrate
                fileHeader = wideBandHeader.toByteArray()
                mime = wideBandMime
            }

            mediaFormat.setString(MediaFormat.KEY_MIME, mime)
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel)
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)

            codec = MediaCodec.createEncoderByType(mime)
            codec!!.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec!!.start()

            // Written only after the codec has started. A rotation runs onStarted again through
            // start, so each new file also begins with this header.
            writeToFile(fileHeader)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return 3005
        } catch (e: IOException) {
            e.printStackTrace()
            return 3004
        }
        return 0
    }

    override fun onEncode(data: ByteArray): Int {
        // An empty array returns 3006. Otherwise the result is that of the last chunk, which
        // overwrites any earlier failure.
        var errorCode = 3006
        val READ_SIZE = bufferSize
        val read = data.size

        if (read > 0) {
            // Ceiling division: 1500 bytes give 2 full chunks plus a remainder, so there are 3
            // passes of 640, 640 and 220 bytes.
            val length = read / READ_SIZE + if (read % READ_SIZE > 0) 1 else 0
            // One buffer serves every chunk. A short last chunk leaves old bytes past size, but
            // only size bytes are queued.
            val buffer = ByteArray(READ_SIZE)

            for (i in 0..length - 1) {
                val offset = i * READ_SIZE
                val size = if (read - offset >= READ_SIZE) READ_SIZE else read - offset
                System.arraycopy(data, offset, buffer, 0, size)
                errorCode = encodeChunk(buffer, 0, size)
            }
        }
        return errorCode
    }

    private fun encodeChunk(chunk: ByteArray, offset: Int, size: Int): Int {
        try {
            val code = codec
            // A null codec throws here and is caught below, giving 3005.
            val inputBuffers = code!!.inputBuffers
            val outputBuffers = code.outputBuffers

            // Blocks until an input buffer is free.
            val inputIndex = code.dequeueInputBuffer(-1)
            if (inputIndex >= 0) {
                val inputBuffer = inputBuffers[inputIndex]
                inputBuffer!!.clear()
                inputBuffer.put(chunk, offset, size)
                val time = System.nanoTime() / 1000
                code.queueInputBuffer(inputIndex, 0, size, time, 0)
            }

            val bufferInfo = MediaCodec.BufferInfo()
            var outIndex = code.dequeueOutputBuffer(bufferInfo, 0)
            while (outIndex >= 0) {
                val oBuffer = outputBuffers[outIndex]
                oBuffer!!.position(bufferInfo.offset)
                // Position and limit bound the frame, so get copies exactly bufferInfo.size bytes.
                // Frames are written as they come, with no header per frame.
                oBuffer.limit(bufferInfo.offset + bufferInfo.size)
                val data1 = ByteArray(bufferInfo.size)
                oBuffer.get(data1)
                code.releaseOutputBuffer(outIndex, false)
                writeToFile(data1)
                // A write that reached the maximum length rotated the file and released this codec.
                if (code !== codec) break
                outIndex = code.dequeueOutputBuffer(bufferInfo, 0)
            }
            return 0

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return 3005
        } catch (e: Exception) {
            e.printStackTrace()
            return 3005
        }
    }

    override fun onFinish(): Int {
        try {
            // Failures in stop or release are printed. codec is cleared in finally, and 0 is
            // returned either way.
            codec?.stop()
            codec?.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        } finally {
            codec = null
        }
        return 0
    }

    /**
     * stop waits here: the end of the stream brings out the frames still inside the codec, and
     * they are written before it is released.
     */
    override fun isFinish(): Boolean {
        codec?.let { code ->
            try {
                // Waits at most 10 ms for a buffer to carry the end-of-stream marker; without one,
                // nothing is queued.
                val inputIndex = code.dequeueInputBuffer(10000)
                if (inputIndex >= 0) {
                    code.queueInputBuffer(inputIndex, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }
                val bufferInfo = MediaCodec.BufferInfo()
                // Ends on the end-of-stream flag or on a 100 ms timeout. Other negative indexes
                // are skipped, and empty buffers are not written.
                while (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
                    val outIndex = code.dequeueOutputBuffer(bufferInfo, 100000)
                    if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) break
                    if (outIndex < 0) continue
                    val oBuffer = code.outputBuffers[outIndex]
                    oBuffer!!.position(bufferInfo.offset)
                    oBuffer.limit(bufferInfo.offset + bufferInfo.size)
                    val data1 = ByteArray(bufferInfo.size)
                    oBuffer.get(data1)
                    code.releaseOutputBuffer(outIndex, false)
                    if (bufferInfo.size > 0) writeToFile(data1)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return true
    }
}
