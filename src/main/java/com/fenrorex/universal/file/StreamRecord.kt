/*
 * Stores a record through a pair of plain streams opened on the same file. The base class's start
 * calls open, which sets up both streams and resets the counters; its write calls writeTo, which
 * writes and flushes each chunk and adds to length. read only moves forward through the input
 * stream, with readOffset tracking the position. close shuts both streams, and later reads return
 * null.
 */
package com.fenrorex.universal.file

import android.content.Context
import com.fenrorex.logger.Logger2
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**Record file with stream */
class StreamRecord (context: Context) : FileRecord(context) {

    private var inputStream : InputStream? = null
    private var outputStream : OutputStream? = null
    private var opened = false

    /**
     * Counts only bytes written since the last open, not the file's size; appending 10 bytes to a
     * 500-byte file gives 10.
     */
    override var length : Long = 0L
        private set

    override var readOffset : Long = 0L
        private set

    override fun read(offset: Long, length: Int): ByteArray? {
        var bytes: ByteArray? = null
        try {
            if (!opened) {
                return bytes
            }
            if (null == inputStream) {
                return bytes
            }
            // skip moves forward from the current position, and readOffset counts skipped bytes
            // and bytes returned. Example: read(100, 10) from 0 skips 100, so readOffset is
            // 110 and a second read(100, ...) skips nothing.
            if(offset > 0L && offset > readOffset){
                readOffset += inputStream!!.skip(offset - readOffset)
            }
            // A zero or negative length falls back to a 1024-byte buffer.
            val len = if(length <= 0) 1024 else length
            bytes = ByteArray(len)
            val readLen = inputStream!!.read(bytes, 0, len)
            if (readLen > 0) readOffset += readLen
            // A short read returns a trimmed copy; end of stream (-1) or zero bytes returns null.
            if(readLen > 0)
                if(readLen != len)
                return bytes.copyOfRange(0, readLen)
                else
                    return bytes
            else
                return null
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
            bytes = null
        }
        return bytes
    }

    override fun open(file: File, append : Boolean) : Int {
        var errCode = 0
        try {
            inputStream = FileInputStream(file)
            // Without append, FileOutputStream truncates the file; a FileNotFoundException from
            // either stream gives 2004.
            outputStream = if (append)  FileOutputStream(file,  append) else FileOutputStream(file)
            length = 0
            readOffset = 0
        } catch (e: FileNotFoundException) {
            ThrowableExtension.printStackTrace(e)
            // open failure
            errCode = 2004
            Logger2.e("open file failure, file = ${file.absolutePath}")
        }
        opened = (errCode == 0)
        return errCode
    }

    override fun writeTo(data: ByteArray, start : Int, length: Int) : Int {
        var errCode = 0
        try {
            // When not opened, nothing is written and 0 is still returned.
            if (opened && outputStream != null) {
                // Clamps the count to the bytes left after start: size 10, start 4, length 10
                // writes 6.
                val len = if (data.size < (start+length) ) data.size - start else length
                if(len > 0) {
                    outputStream!!.write(data, start, len)
                    outputStream!!.flush()
                    this.length += len
                }else{
                    Logger2.d("write file, invalid length, bytes length = ${data.size}, start = $start length = $length")
                }
            }
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
            // write failure
            errCode = 2004
        }
        return errCode
    }

    override fun  close()  {
        // Cleared first so read returns null once close has begun; the streams stay set until the
        // next open replaces them.
        opened = false
        try {
            outputStream?.close()
            inputStream?.close()
        }catch (e: IOException){
            ThrowableExtension.printStackTrace(e)
        }
    }
}
