/*
 * Implements FileRecord over a RandomAccessFile and its FileChannel. read() and writeTo() act only
 * after open() has set opened and the channel. Each call takes an exclusive lock on the channel
 * and releases it in finally. Reads and writes share one channel position, and readOffset tracks
 * where the last read ended.
 */
package com.fenrorex.universal.file

import android.content.Context
import com.fenrorex.logger.Logger2
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/**
 * implements of RandomAccessFile
 */
class AccessRecord(context: Context) : FileRecord(context) {
    private var randomAccessFile: RandomAccessFile? = null
    private var opened: Boolean = false
    private var fileName: String? = null
    private var bytesWritten: Long = 0
    private var appendMode: Boolean = false
    override var readOffset: Long = 0
    private var channel: FileChannel? = null
    private var fileLock: FileLock? = null


    override fun read(offset: Long, len: Int): ByteArray? {
        var result: ByteArray? = null
        try {
            if (opened && channel != null) {
                fileLock = channel!!.lock()
                // A negative offset continues from the current channel position. No seek is done
                // when the channel already stands at the offset (writes move it too).
                if (offset > -1 && offset != channel!!.position())
                    channel!!.position(offset).also { readOffset = offset }

                // A len of zero or less reads up to 1024 bytes, so read(-1, 0) returns at most
                // 1024 bytes from the current position.
                val buffer = ByteBuffer.allocate(if (len > 0) len else 1024)
                val result_len = channel!!.read(buffer)

                // The channel read returns -1 at end of file, so result stays null both then and
                // when no bytes are read.
                if (result_len > 0) {
                    buffer.flip()
                    val rein = buffer.remaining()
                    if (rein > 0) {
                        result = ByteArray(rein)
                        buffer.get(result, 0, rein)
                        // readOffset advances by the bytes actually read, so it points just past
                        // them.
                        readOffset += rein
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace();
        } finally {
            try {
                fileLock?.release()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result;
    }

    override val length: Long get() {
        var length: Long = 0
        try {
            if (randomAccessFile != null)
                length = (randomAccessFile as RandomAccessFile).length()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return length
    }

    override fun open(file: File, append: Boolean): Int {
        var code: Int
        try {
            this.fileName = file.name
            val raf = RandomAccessFile(file, "rw")
            randomAccessFile = raf
            // Append mode starts at the end of the file. Otherwise it starts at byte 0 without
            // truncating, so older bytes beyond the new writes remain.
            raf.seek(if (append) raf.length() else 0)
            this.appendMode = append
            this.channel = raf.channel
            code = 0;
        } catch (e: IOException) {
            e.printStackTrace()
            // Any IOException while opening, such as a missing parent directory, yields code 2004
            // and leaves opened false.
            code = 2004
        }

        opened = code == 0
        return code;
    }

    override fun writeTo(data: ByteArray, start: Int, size: Int): Int {
        var code = 0
        try {
            if (opened && channel != null) {

                fileLock = channel!!.lock()
                // In append mode each write first moves to the current channel size, so data lands
                // at the end even after a read has moved the position.
                if (appendMode)
                    channel!!.position(channel!!.size())
                val buffer = ByteBuffer.wrap(data, start, size)
                val write_size = channel!!.write(buffer)
                bytesWritten += write_size.toLong()
            }
        } catch (e: IOException) {

            e.printStackTrace()
            code = 2004
        } finally {
            try {
                fileLock?.release()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return code
    }

    override fun close() {
        try {
            Logger2.d("close file : $fileName")
            opened = false

            fileLock?.release()

            channel?.close()
            randomAccessFile?.close()
        } catch (e: IOException) {
            Logger2.error("close file exception")
            e.printStackTrace()
        }

    }


}
