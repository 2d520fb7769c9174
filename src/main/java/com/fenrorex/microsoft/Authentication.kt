/*
 * Obtains an access token from the authentication service by posting an empty form body, with the
 * subscription key in a request header. It returns the response text only on HTTP 200. On any
 * other code or any exception, it logs and returns null.
 */
package com.fenrorex.microsoft

import android.text.TextUtils
import com.fenrorex.logger.Logger2
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 *  Microsoft Auth Servers Service
 */
internal class Authentication {
    /**
     * Returns the body's lines concatenated with no separators, or null on a non-200 reply or any
     * exception, since response is never reassigned.
     */
    fun getToken(subscriptionKey: String): String? {
        var connection: HttpURLConnection? = null
        var response: String? = null
        try {
            // setting microsoft.token.url points it at a stand-in server
            val url = URL(System.getProperty("microsoft.token.url", MSConstants.AUTHENTICATION_URL))
            connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty(MSConstants.PROPERTY_CONTENT_TYPE,
                    "application/x-www-form-urlencoded; charset=UTF-8")
            connection.setRequestProperty(MSConstants.PROPERTY_KEY, subscriptionKey)
            connection.setRequestProperty(MSConstants.PROPERTY_CHARSET, MSConstants.ENCODING)
            connection.setRequestMethod("POST")
            connection.setDoOutput(true)
            connection.setConnectTimeout(6000)
            connection.setReadTimeout(6000)
            // The zero fixed length matches the empty body written below, so the request goes out
            // with Content-Length 0 instead of chunked encoding.
            connection.setFixedLengthStreamingMode(0)

            val writer = OutputStreamWriter(connection.getOutputStream())
            writer.write("")
            writer.flush()

            // getResponseCode sends the request and waits for the reply, so a timeout or network
            // failure throws here and is caught below.
            val code = connection.getResponseCode()
            when (code) {
                200 -> {
                    val strBuilder = StringBuilder()
                    val `in` = BufferedReader(InputStreamReader(connection.getInputStream(), "UTF-8"))
                    var line = `in`.readLine()
                    // Reading stops at the first empty line or at end of stream (readLine returns
                    // null), so a body like "abc\n\ndef" yields just "abc".
                    while (!TextUtils.isEmpty(line)) {
                        // strip byte order marks
                        line = line?.replace("\ufeff".toRegex(), "")
                        strBuilder.append(line)
                        line = `in`.readLine()
                    }
                    return strBuilder.toString()
                }
                else -> Logger2.d("micrsoft get token, reply : $code")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.e(e, "microsoft get token")
        } finally {
            // Runs on every exit path, including the early return inside the 200 branch.
            connection?.disconnect()
        }
        return response
    }

}
