/*
 * Encodes raw audio to AAC-LC with MediaCodec and writes each frame through the base class's
 * writeToFile, behind a 7-byte ADTS header. onStarted configures the codec from sampleRate,
 * channel and brate. Each onEncode call queues one input buffer and drains only the output that is
 * already ready. At stop, isFinish sends end of stream and drains the rest, and onFinish releases
 * the codec and clears the field, so a later onEncode returns 3006. A rotation inside writeToFile
 * replaces codec, so each drain loop compares the field with the instance it started with.
 */
package com.fenrorex.library.codec

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.fenrorex.logger.Logger2
import java.io.IOException

class AACEncoder(context: Context) : Encoder(context) {

    private val mimeType = "audio/mp4a-latm"
    private var codec: MediaCodec? = null

    /**
     * Checks run in order and the first failure decides the result: an invalid channel gives 3001,
     * sample rate 3002, bitrate 3003; 0 means all are valid.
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
     * A codec that can't be created gives 3004, one that fails to configure or start 3005.
     */
    override fun onStarted(): Int {
        try {
            val mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channel)
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)

            // brate is in kbps, so the default 128 becomes 128000 bps.
            val kbitrate = brate * 1000 // kbps -> bps
            Logger2.log("brate = $brate")
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, kbitrate)
            // This throws IOException when no AAC encoder exists, which makes the result 3004.
            codec = MediaCodec.createEncoderByType(mimeType)
            codec?.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec?.start()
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
        codec?.let { codec ->
            try {
                val inputBuffers = codec.inputBuffers
                val outputBuffers = codec.outputBuffers
                val dataSize = data.size
                // A timeout of -1 blocks until an input buffer is free. The whole array goes into
                // that one buffer; if it does not fit, put throws and the call returns 3005.
                val inputBufferIndex = codec.dequeueInputBuffer(-1)

                if (inputBufferIndex >= 0) {
                    val inputBuffer = inputBuffers[inputBufferIndex]
                    inputBuffer.clear()
                    inputBuffer.put(data, 0, dataSize)
                    val presentationTimeUs = System.nanoTime() / 1000
                    codec.queueInputBuffer(inputBufferIndex, 0, dataSize, presentationTimeUs, 0)
                }

                var outputBufferIndex: Int
                val bufferInfo = MediaCodec.BufferInfo()
                run {
                    while (true) {
                        // Timeout 0 takes only output that is ready now. Any negative result ends
                        // this drain, and the frames still inside the codec come out on a later
                        // call.
                        outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0)
                        if (outputBufferIndex < 0) {
                            break
                        }
                        val outputBuffer = outputBuffers[outputBufferIndex]
                        outputBuffer.position(bufferInfo.offset)
                        // The first 7 bytes are left free for the header and the frame is read in
                        // after them, so a 200-byte frame becomes a 207-byte packet.
                        val preEncodedData = ByteArray(bufferInfo.size + 7)
                        outputBuffer.get(preEncodedData, 7, bufferInfo.size)
                        writeAdtsHeader(preEncodedData, preEncodedData.size)
                        // The buffer goes back to the codec before writeToFile, because a rotation
                        // there releases the codec.
                        codec.releaseOutputBuffer(outputBufferIndex, false)
                        writeToFile(preEncodedData)
                        // A write that reached the maximum length rotated the file and released this codec.
                        if (this.codec !== codec) break
                    }
                }
            } catch (e: IllegalStateException) {
                // An IllegalStateException is only printed, and the call still returns 0.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                return 3005
            }

            return 0
        } ?: return 3006
    }

    override fun onFinish(): Int {
        try {
            // Failures in stop or release are printed and swallowed, and the result is 0 either
            // way.
            codec?.stop()
            codec?.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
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
        codec?.let { codec ->
            try {
                // Waits at most 10 ms for a buffer to carry the empty end-of-stream marker. If
                // none frees up, nothing is queued, and the loop below ends on its timeout.
                val inputBufferIndex = codec.dequeueInputBuffer(10000)
                if (inputBufferIndex >= 0) {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }
                val bufferInfo = MediaCodec.BufferInfo()
                // Runs until a buffer flagged end of stream is dequeued. Each wait lasts up to 100
                // ms, and a timeout also ends the loop; the method returns true in both cases.
                while (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
                    val outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000)
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) break
                    if (outputBufferIndex < 0) continue
                    val outputBuffer = codec.outputBuffers[outputBufferIndex]
                    outputBuffer.position(bufferInfo.offset)
                    val preEncodedData = ByteArray(bufferInfo.size + 7)
                    outputBuffer.get(preEncodedData, 7, bufferInfo.size)
                    writeAdtsHeader(preEncodedData, preEncodedData.size)
                    codec.releaseOutputBuffer(outputBufferIndex, false)
                    // The end-of-stream buffer can be empty; it is then skipped, so no header
                    // without a frame reaches the file.
                    if (bufferInfo.size > 0) writeToFile(preEncodedData)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * 添加ADTS头
     * @param packet
     * @param packetLen
     */
    private fun writeAdtsHeader(packet: ByteArray, packetLen: Int) {
        val profile = 2  //AAC LC
        // Only 8000 selects index 11; every other rate writes 8, which after check means 16000.
        val freqIdx = if (sampleRate == SAMPLE_RATE_8K) 11 else 8  //8KHz or 16KHz
        val chanCfg = channel  //MPEG-4 Audio Channel Configuration: 1 front-center, 2 front-left and front-right
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF9.toByte()
        // At 16 kHz this byte is (1 shl 6) + (8 shl 2) + 0 = 0x60.
        packet[2] = (((profile - 1) shl 6) + (freqIdx shl 2) + (chanCfg shr 2)).toByte()
        // The 13-bit frame length, which counts the header, is split across bytes 3 to 5. For 207:
        // byte 3 is 0x40 in mono, byte 4 is 0x19, byte 5 is 0xFF.
        packet[3] = (((chanCfg and 3) shl 6) + (packetLen shr 11)).toByte()
        // Byte 4 takes bits 10 to 3 of the length. Byte 5 puts the low 3 bits at its top and fills
        // its lower five bits with 1s.
        packet[4] = ((packetLen and 0x7FF) shr 3).toByte()
        packet[5] = (((packetLen and 7) shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }
}
