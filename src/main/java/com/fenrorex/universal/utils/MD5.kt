/*
 * Computes lowercase hex MD5 digests of a string, a stream or a file. The file version opens a
 * FileInputStream and passes it to the stream version. Each version catches its checked
 * exceptions, prints the stack trace and returns null instead of throwing.
 */
package com.fenrorex.universal.utils

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {
    private val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    fun md5(input: String): String? {
        var re_md5: String? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            // The text is hashed as UTF-8 bytes, so the same string gives the same digest whatever
            // the platform's default charset is.
            md.update(input.toByteArray(Charset.forName("UTF-8")))
            val byteArray = md.digest()
            re_md5 = toHexString(byteArray)
        } catch (e: NoSuchAlgorithmException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: UnsupportedEncodingException) {
            ThrowableExtension.printStackTrace(e)
        }

        return re_md5
    }

    fun md5(input: InputStream): String? {
        var re_md5: String? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var len: Int
            do {
                // A read result of -1 or 0 ends the loop.
                len = input.read(buffer)
                if (len <= 0) {
                    break
                }
                md.update(buffer, 0, len)
            } while (true)
            // Closes the stream the caller passed in once every byte has been read.
            input.close()
            val byteArray = md.digest()
            re_md5 = toHexString(byteArray)
        } catch (e: NoSuchAlgorithmException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: FileNotFoundException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }


        return re_md5
    }

    fun md5(file: File): String? {
        var re_md5: String? = null
        try {
            // A directory or a missing path skips hashing and returns null without opening
            // anything.
            if (file.isFile) {
                val inputStream = FileInputStream(file)
                re_md5 = md5(inputStream)
                inputStream.close()

            }
        } catch (e: FileNotFoundException) {
            ThrowableExtension.printStackTrace(e)
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }
        return re_md5
    }

    /**
     * Each byte becomes two characters, high nibble first, so a 16-byte MD5 digest gives 32
     * characters. The masks with 0xf remove sign extension: byte -1 becomes int 0xFFFFFFFF, which
     * gives "ff".
     */
    private fun toHexString(byteArray: ByteArray): String {
        val result = CharArray(byteArray.size * 2)
        var index = 0
        run {
            var i = 0
            val n = byteArray.size
            while (i < n) {
                val b = byteArray[i].toInt()
                result[index++] = HEX_DIGITS[b ushr 4 and 0xf]
                result[index++] = HEX_DIGITS[b and 0xf]
                ++i
            }
        }
        return String(result)
    }

}
