/*
 * Translates one query by POSTing JSON to a translator REST endpoint. translate resolves both
 * language codes from config, sends the query as a one-element JSON array through postTranslate,
 * and parses the reply with extractText into a TransResult. postTranslate returns null on any
 * IOException, which translate reports as 59001. A missing language code gives 59003 and skips the
 * request entirely.
 */
package com.fenrorex.microsoft.translate

import android.content.Context
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.entity.RequestBody
import com.fenrorex.microsoft.entity.ResponeBody
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.URL
import java.nio.charset.Charset
import java.util.UUID
import java.net.HttpURLConnection

class MicrosoftTranslate(private val context: Context) : ITranslate {
    @Suppress("unused")
    override fun retryCount(count: Int) {
    }

    override fun onDestroy() {
    }

    override fun translate(id: Int, query: String, src: Int, dst: Int): TransResult {
        val code: Int
        val gson = GsonFactory.getGson()
        // The body is a JSON array holding a single RequestBody for the query.
        val requestBodies = listOf(RequestBody(query))
        val json = gson.toJson(requestBodies)

        val fromLang = getLangCode(src)
        val toLang = getLangCode(dst)
        var results: Array<Result>? = null
        if (fromLang != null && toLang != null) {
            val response = postTranslate(fromLang, toLang, json)
            if (response != null) {
                code = 0
                val textResult = extractText(response)
                // A reply that parses to no text still counts as success, with code 0 and an empty
                // result string.
                results = arrayOf(Result(query, textResult ?: ""))
            } else {
                code = 59001
            }
        } else {
            code = 59003
        }

        return TransResult(id, fromLang ?: "", toLang ?: "", code, trans_result = results)
    }

    private fun postTranslate(fromLang: String, toLang: String, json: String): String? {
        var wr: OutputStream? = null
        var rd: BufferedReader? = null
        var text: String? = null
        try {
            // A key from the app config takes priority; ApiKeys supplies one only when the config
            // has none.
            val keys = ConfigUtils.getKey(context, 2)
            var apiKey: String? = keys?.translate?.key
            if (apiKey == null) apiKey = ApiKeys.getMicrosoftTranslateKey()
            var charset = Charset.forName("UTF-8")
            val content = json.toByteArray(charset)
            // setting microsoft.translate.url points it at a stand-in server
            val url = URL(System.getProperty("microsoft.translate.url", "https://api.cognitive.microsofttranslator.com") + "/translate?api-version=3.0&from=$fromLang&to=$toLang")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            // The length is taken from the UTF-8 bytes rather than the characters, so non-ASCII
            // text gives the right byte count.
            connection.setRequestProperty("Content-Length", "" + content!!.size)
            connection.setRequestProperty("Ocp-Apim-Subscription-Key", apiKey)   // 这个标头用来认证请求。
            // A fresh random ID is generated for each request.
            connection.setRequestProperty("X-ClientTraceId", UUID.randomUUID().toString())
            connection.doOutput = true
            wr = DataOutputStream(connection.getOutputStream())
            wr!!.write(content, 0, content!!.size)
            wr!!.flush()
            val sb = StringBuilder()
            @Suppress("LocalVariableName") var line: String?
            rd = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
            line = rd.readLine()
            // Lines are joined with no separator, so any line breaks in the reply are dropped.
            while (line != null) {
                sb.append(line)
                line = rd.readLine()
            }
            text = sb.toString()
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
            Logger2.error(e, "ms translate error")
        } finally {
            // Runs on both success and failure; text stays null if any step threw.
            closeStreams(wr, rd)
        }
        return text
    }

    private fun closeStreams(wr: OutputStream?, rd: BufferedReader?) {
        // Each close has its own try, so a failure closing the writer still lets the reader be
        // closed.
        try {
            wr?.close()
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }

        try {
            rd?.close()
        } catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)

        }
    }

    private fun extractText(json: String): String? {
        val content = StringBuilder()
        // Drops the first and last characters, so a reply like [{"translations":[...]}] is parsed
        // as the one object inside; a reply of two characters or fewer, such as [], gives null.
        if (json.length > 2) {
            val jsonBody = json.substring(1, json.length - 1)
            val gson = GsonFactory.getGson()
            val entity = gson.fromJson(jsonBody, ResponeBody::class.java)
            if (entity != null) {
                val returnValue = entity as ResponeBody
                // All translation texts are joined in order; an empty or missing list gives null.
                if (returnValue.translations?.isNotEmpty() == true) {
                    for (translation in returnValue.translations) {
                        content.append(translation.text)
                    }
                    return content.toString()
                }
            }
            return null
        }
        return null
    }

    private fun getLangCode(src: Int): String? {
        // The config maps the numeric language index to a microsoft code; the result is null when
        // the language or its code is absent.
        val language = ConfigUtils.getLanguage(context, src)
        return language?.translate?.microsoft
    }
}
