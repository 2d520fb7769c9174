/*
 * Translates one query through a GET request that passes a token as appId, then reads the
 * translation out of a tagged reply. translate resolves both language codes, builds query
 * parameters with buildParams, calls IService and extracts the text between the outer tags. For
 * the src 0 to dst 24 pair, punctuation in the query is escaped with CharUtils before sending and
 * escapes in the reply are decoded back. Failures are reported through the code in TransResult
 * rather than thrown.
 */
package com.fenrorex.microsoft.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.TokenManager
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension

class MicrosoftTranslate2(private val context: Context) : ITranslate {

    init {
        // Fetches the token once at construction; the value is discarded.
        getToken()
    }

    private fun getToken() = TokenManager.build(context).translateToken
    
    private fun hasToken() = TokenManager.build(context).hasTranslateToken()
    
    private fun getSyncToken() = TokenManager.build(context).translateTokenSynch

    @Suppress("unused")
    override fun retryCount(count: Int) {
    }

    override fun onDestroy() {
    }

    override fun translate(id: Int, query: String, src: Int, dst: Int): TransResult {
        var errorCode = 0
        var results: Array<Result?>? = null
        val fromLang = getLangCode(src)
        val toLang = getLangCode(dst)
        try {
            if (!TextUtils.isEmpty(fromLang) && !TextUtils.isEmpty(toLang)) {
                val isTaiwan = needsDecoding(src, dst)
                val requestText = if (isTaiwan) CharUtils.decodeString(query) ?: "" else query
                val map = buildParams(requestText, fromLang!!, toLang!!)
                val response = IService.Creator.newService()
                        .translate(map).execute()
                if (response != null) {
                    // Any status other than 200 is returned as the error code itself, with no
                    // results.
                    errorCode = response.code()
                    if (errorCode == 200) {
                        val body = response.body()
                        if (body != null) {
                            var resultStr = body.string()
                            if (!TextUtils.isEmpty(resultStr)) {
                                // Escapes in the reply are turned back into characters before the
                                // text is extracted.
                                if (isTaiwan) resultStr = CharUtils.decodeUnicode(resultStr)!!
                                val textResult = extractText(resultStr)
                                results = arrayOfNulls(1)
                                // The Result keeps the original query, not the escaped request
                                // text.
                                results!![0] = Result(query, textResult ?: "")
                                errorCode = 0
                            } else {
                                errorCode = 59001
                            }
                        } else {
                            errorCode = 59001
                        }
                    }
                } else {
                    errorCode = 59001
                }
            } else {
                errorCode = 59003
            }
        } catch (e: Exception) {
            // Any exception, whether from the token lookup in buildParams or from the network
            // call, yields 1007.
            errorCode = 1007
            ThrowableExtension.printStackTrace(e)
        }

        return TransResult(id, fromLang ?: "", toLang ?: "", errorCode, trans_result = results?.filterNotNull()?.toTypedArray())
    }

    private fun extractText(resultStr: String): String? {
        Logger2.debug("microsoft text : $resultStr")
        var str: String? = null
        // Takes the text between the first '>' and the last '<', so <string>Hola</string> gives
        // "Hola"; null when either bracket is missing.
        val start = resultStr.indexOf(">")
        val end = resultStr.lastIndexOf("<")
        if (start != -1 && end != -1) str = resultStr.substring(start + 1, end)
        return str
    }

    @Throws(Exception::class)
    private fun buildParams(query: String, fromLang: String, targetLangugage: String): MutableMap<String, String> {
        val hasToken = hasToken()
        // Uses translateToken when hasTranslateToken() is true, otherwise translateTokenSynch.
        val appId = if (hasToken) getToken() else getSyncToken()

        val map = HashMap<String, String>()
        map.put("appId", appId ?: "")
        // Sent as a query parameter, not a header, because the whole map goes through @QueryMap.
        map.put("Content-Type", "text/html")
        map.put("from", fromLang)
        map.put("to", targetLangugage)
        map.put("text", query)
        // The token is left out of the log
        Logger2.info("params : ${map.filterKeys { it != "appId" }}")
        return map
    }

    private fun getLangCode(src: Int): String? {
        val language = ConfigUtils.getLanguage(context, src)
        return language?.translate?.microsoft
    }

    /**
     * Only this one ordered pair turns on escaping; the reverse direction does not.
     */
    private fun needsDecoding(src: Int, dst: Int) = src == 0 && dst == 24
}
