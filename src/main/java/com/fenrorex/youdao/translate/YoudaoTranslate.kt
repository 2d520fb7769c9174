/*
 * Translates text through the Youdao HTTP API. translate maps numeric language ids to Youdao
 * codes, and buildParams builds a signed form. The Retrofit call then runs synchronously on the
 * calling thread. HTTP, API and local failures are folded into one integer code in the returned
 * TransResult. Only when Youdao reports code 0 do its translations become Result entries, each
 * with just dst set.
 */
package com.fenrorex.youdao.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.MD5
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class YoudaoTranslate(private val context: Context) : ITranslate {
    /**
     * The service is built once per instance, so the base URL is read from the system property
     * only at construction.
     */
    private val service = IService.Creator.newService()

    /**
     * The final code is 58001 if either language has no Youdao code, and then no request is sent.
     * It is 59001 for a null response or body, 1005 for an unparsable errorCode and 1007 for an
     * IOException. Otherwise it is the HTTP status when that isn't 200, or else Youdao's
     * errorCode.
     */
    override fun translate(id: Int, query: String, from: Int, to: Int): TransResult {
        var code = 0
        var results: Array<Result>? = null
        val fromStr = getYoudaoLanguage(from)
        val toStr = getYoudaoLanguage(to)
        if (!TextUtils.isEmpty(fromStr) && !TextUtils.isEmpty(toStr)) {
            // TextUtils.isEmpty treats null as empty, so both codes are non-null here.
            val map = buildParams(query, fromStr!!, toStr!!)
            val call = service.translate(map)
            try {
                val response = call.execute()
                if (response != null) {
                    code = response.code()
                    // A non-200 status stays as the code, and the body is never read.
                    if (code == 200) {
                        val result = response.body()
                        if (result != null) {
                            try {
                                // errorCode arrives as a string, so "0" becomes 0, the only value
                                // that yields results.
                                code = result.errorCode.toInt()
                                Logger2.log("5 translate state : $code")
                                if (code == 0) {
                                    results = toResultArray(result.translation)
                                }
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                code = 1005
                            }

                        } else
                            code = 59001
                    }
                } else
                    code = 59001
            } catch (e: IOException) {
                e.printStackTrace()
                code = 1007
            }

        } else
            code = 58001
        // With no Youdao code, the numeric id is reported as text instead; for example, from = 3
        // gives "3".
        var fromS = fromStr
        fromS = fromS ?: "" + from
        var toS = toStr
        toS = toS ?: "" + to
        return TransResult(id, fromS!!, toS!!, code, "", results)
    }

    override fun retryCount(second: Int) {

    }

    private fun buildParams(query: String, languageFrom: String, languageTo: String): Map<String, String> {
        // The salt goes into both the signature and the form, so the server can recompute the same
        // hash.
        val salt = System.currentTimeMillis().toString()
        // 5 selects the Youdao entry of the key configuration
        val keyConfig = ConfigUtils.getKey(context, 5)
        // A configured key takes precedence over the built-in ApiKeys value.
        val appKey = keyConfig?.translate?.key ?: ApiKeys.getYdTranslateAppKey()
        val secretConfig = ConfigUtils.getKey(context, 5)
        val secret = secretConfig?.translate?.secret ?: ApiKeys.getYdTranslateAppSecret()
        // The sign is an MD5 of appKey, query, salt and secret concatenated in that order, and the
        // secret itself is never put in the form. A null hash is sent as an empty sign.
        val sign: String? = MD5.md5("$appKey$query$salt$secret")
        val map = HashMap<String, String>()
        map["q"] = query
        map["from"] = languageFrom
        map["to"] = languageTo
        map["sign"] = sign ?: ""
        map["salt"] = salt
        map["appKey"] = appKey
        return map
    }

    private fun toResultArray(translations: List<String>?): Array<Result> {
        val results = ArrayList<Result>()
        // A null or empty list yields an empty array rather than null.
        if (translations != null && translations.isNotEmpty()) {
            for (src in translations) {
                val result = Result(dst = src)
                results.add(result)
            }
        }
        return results.toTypedArray()
    }

    /**
     * Looks up the Youdao language code for the given language, or null if there is none.
     */
    private fun getYoudaoLanguage(langIso6391Code: Int): String? {
        // Returns null when the language entry, its translate section or its youdao field is
        // missing.
        val language = ConfigUtils.getLanguage(context, langIso6391Code)
        language?.let {
            it.translate?.let {
                return it.youdao
            }
        }
        return null

    }

    override fun onDestroy() {

    }


}
