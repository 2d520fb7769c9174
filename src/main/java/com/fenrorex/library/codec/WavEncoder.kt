/*
 * Wraps 16-bit PCM audio in a WAV container by calling the base encoder's file writer. onStarted
 * writes a 44-byte header with both size fields set to zero, and onEncode appends raw sample bytes
 * after it. onFinish reopens the file and patches the two size fields from its final length. The
 * calls must come in that order, because onFinish assumes the header is the file's first 44 bytes.
 * Each hook returns 0 on success or a numeric error code.
 */
package com.fenrorex.library.codec

import android.content.Context
import com.fenrorex.logger.Logger2
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class WavEncoder(context: Context) : Encoder(context) {

    /**
     * Byte positions of the two size fields: 4 is just after "RIFF", and 40 is 12 (RIFF, size,
     * WAVE) plus 24 (the fmt chunk with its tag and size) plus 4 ("data").
     */
    private val riffSizeOffset = 4L
    private val dataSizeOffset = 40L

    private val riffTag = "RIFF"
    private val waveTag = "WAVE"
    private val fmtTag = "fmt "
    private val dataTag = "data"

    private val fmtChunkSize = 16

    private val bitsPerSample = 16

    /**
     * 12 bytes of RIFF preamble, plus 24 for the fmt chunk, plus 8 for the data tag and its size.
     */
    private val headerSize = 44

    /**
     * Returns 0 when channel and sample rate pass the base-class checks, otherwise the code of the
     * first check that fails.
     */
    override fun check(): Int {
        if (!isChannelValid()) {
            return 3001 // invalid channel
        }
        if (!isSampleRateValid()) {
            return 3002 // invalid sample rate
        }
        return 0
    }

    override fun onStarted(): Int {
        val header = buildHeader()
        writeToFile(header)
        return 0
    }

    override fun onEncode(data: ByteArray): Int {
        writeToFile(data)
        return 0
    }

    override fun onFinish(): Int {
        val file = File(fileSavePath)
        if (!file.exists()) {
            return 2003 // output file missing
        }

        var accessFile: RandomAccessFile? = null
        try {
            // The file length less the header written in onStarted.
            val dataSize = file.length().toInt() - headerSize
            // RIFF size counts everything after the 8-byte "RIFF" tag and size field: 1000 sample
            // bytes give a 1044-byte file, dataSize 1000 and riffSize 1036.
            val riffSize = dataSize + headerSize - 8

            // "rw" opens the existing file without truncating it, so only the two 4-byte fields
            // are overwritten.
            accessFile = RandomAccessFile(file, "rw")
            accessFile.apply {
                seek(riffSizeOffset)
                write(intToLittleEndian(riffSize, 4))

                seek(dataSizeOffset)
                write(intToLittleEndian(dataSize, 4))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return 2004 // header update failed
        } finally {
            try {
                accessFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return 0
    }

    override fun isFinish(): Boolean {
        return true
    }

    private fun buildHeader(): ByteArray {
        // For 2 channels at 44100 Hz: byteRate = 2*16*44100/8 = 176400, blockAlign = 2*16/8 = 4.
        val byteRate = channel * bitsPerSample * sampleRate / 8
        val blockAlign = channel * bitsPerSample / 8

        // Every multi-byte field is already converted to little-endian bytes, so the buffer's own
        // byte order never applies.
        val head = ByteBuffer.allocate(headerSize).apply {
            put(riffTag.toByteArray())
            put(intToLittleEndian(0, 4)) // RIFF 总大小
            put(waveTag.toByteArray())

            put(fmtTag.toByteArray())
            put(intToLittleEndian(fmtChunkSize, 4)) // fmt chunk 大小
            put(intToLittleEndian(Encoder.FORMAT_PCM.toInt(), 2)) // 音频格式
            put(intToLittleEndian(channel, 2)) // 通道数
            put(intToLittleEndian(sampleRate, 4)) // 采样率
            put(intToLittleEndian(byteRate, 4)) // 字节率
            put(intToLittleEndian(blockAlign, 2)) // 一次采样数据大小
            put(intToLittleEndian(bitsPerSample, 2)) // 每个采样点的比特对齐

            put(dataTag.toByteArray())
            put(intToLittleEndian(0, 4)) // 数据总大小
        }
        // The fields total exactly 44 bytes, so after flip the copy holds the whole header.
        val bytes = head.run {
            flip() // buffer.limit = buffer.position; buffer.position = 0; 表示缓冲区可读
            val remaining = remaining()
            ByteArray(remaining).apply {
                get(this, 0, remaining)
            }
        }
        Logger2.d(toString())
        Logger2.dHex(bytes)

        return bytes
    }

    /**
     * Writes the value least significant byte first and keeps only byteCount bytes: 44100 (0xAC44)
     * with 4 bytes gives 44 AC 00 00. Returns null when byteCount is outside 1..4.
     */
    private fun intToLittleEndian(value: Int, byteCount: Int): ByteArray? {
        if (byteCount !in 1..4) {
            return null
        }

        val res = ByteArray(byteCount)
        for (i in 0..(byteCount - 1)) {
            res[i] = ((value shr (8 * i)) and 0xff).toByte()
        }

        return res
    }
}
