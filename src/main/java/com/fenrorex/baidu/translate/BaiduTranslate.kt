/*
 * Translates text through Baidu's HTTP translation API. `translate` maps the integer language ids
 * to the service's codes and builds a signed parameter map. `HttpGet` sends that map, and the JSON
 * reply is parsed into a `TransResult`. Failures with certain error codes are repeated up to the
 * count last passed to `retryCount`. The app id and key are read once at construction, from
 * `ConfigUtils` or else from `ApiKeys`. Every returned result is stamped with the caller's
 * session.
 */
package com.fenrorex.baidu.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils

class BaiduTranslate(private val context: Context) : ITranslate {

    // setting baidu.translate.url points it at a stand-in server
    private val apiUrl = System.getProperty("baidu.translate.url", "https://fanyi-api.baidu.com/api/trans/vip/translate")

    private val appId: String
    private val appKey: String
    private val gson = GsonFactory.getGson()

    /**
     * Number of extra attempts after the first one. It stays 0, so no retries happen, until
     * `retryCount` sets it.
     */
    private var retryLimit = 0

    private var httpGet: HttpGet

    init {
        // `ConfigUtils` entry 3 is read separately for the id and for the key. A null anywhere in
        // either chain falls back to the `ApiKeys` value.
        appId = ConfigUtils.getKey(context, 3)?.translate?.appid
                ?: ApiKeys.getBaiduTranslateId()
        appKey = ConfigUtils.getKey(context, 3)?.translate?.key
                ?: ApiKeys.getBaiduTranslateKey()
        httpGet = HttpGet(apiUrl)
    }

    override fun retryCount(count: Int) {
        this.retryLimit = count
    }

    override fun translate(session: Int, query: String, fromLang: Int, toLang: Int): TransResult {
        val fromLangCode = getLangCode(fromLang)
        val toLangCode = getLangCode(toLang)
        // If either language id has no service code, no request is sent. The result carries 58001,
        // and a missing code is reported as "".
        var result = if (TextUtils.isEmpty(fromLangCode) || TextUtils.isEmpty(toLangCode)) {
            TransResult(session, fromLangCode ?: "", toLangCode ?: "", 58001)
        } else {
            translateWithRetry(query, fromLangCode!!, toLangCode!!)
        }
        // The session is set here for both branches because results built in `requestTranslate`
        // never carry it.
        result.session = session
        return result
    }

    private fun translateWithRetry(query: String, from: String, to: String): TransResult {
        var result = requestTranslate(query, from, to)
        // Allows up to `retryLimit` + 1 attempts in all. For example, with `retryLimit` 2, a first
        // reply of 54003, then 52002, then 54003, the third result is returned. The loop stops
        // early once a code is not retryable, including success (0). The sleeps in `shouldRetry`
        // happen inside these checks.
        if (result.error_code != 0 && retryLimit > 0 && shouldRetry(result.error_code)) {
            (0 until retryLimit).forEach {
                Logger2.d("retry translate, $query")
                result = requestTranslate(query, from, to)
                if (!shouldRetry(result.error_code)) return result
            }
        }
        return result
    }

    /**
     * Error codes are set locally as follows: 59002 when no signature could be built, 59001 for an
     * empty or unparsable-to-null reply, and 59000 when parsing throws. A parsed reply keeps its
     * own `error_code`, except that 52000 is changed to 0.
     */
    private fun requestTranslate(query: String, from: String, to: String): TransResult {
        val params = buildParams(query, from, to)
        var result: TransResult? = null
        var errorCode = 0
        if (params != null) {
            val response = httpGet.getResult(params)
            try {
                if (!TextUtils.isEmpty(response)) {
                    result = gson.fromJson(response, TransResult::class.java)
                }
                if (result == null) {
                    errorCode = 59001
                }
            } catch (e: Exception) {
                e.printStackTrace()
                errorCode = 59000
            }
        } else {
            errorCode = 59002
        }

        if (result == null) {
            result = TransResult(error_code = errorCode)
        } else if (result.error_code == 52000) {
            // the service reports success as 52000
            result.error_code = 0
        }
        return result
    }

    /**
     * The sign is the MD5 of appid + query + salt + appKey, with the current millisecond time as
     * salt. The raw, unencoded query goes into the signature, while `HttpGet` URL-encodes it for
     * the request. The method returns null when `MD5.md5` yields null.
     */
    private fun buildParams(query: String, from: String, to: String): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params["q"] = query
        params["from"] = from
        params["to"] = to
        params["appid"] = appId
        val salt = System.currentTimeMillis().toString()
        params["salt"] = salt
        val src = appId + query + salt + appKey
        val sign = MD5.md5(src)
        sign?.let {
            params["sign"] = it
        } ?: return null
        return params
    }

    /**
     * Returns null when the configured language has no Baidu entry.
     */
    private fun getLangCode(lang: Int): String? {
        return ConfigUtils.getLanguage(context, lang)?.translate?.baidu
    }

    // Service error codes and local request failures that are worth another attempt
    private fun shouldRetry(code: Int): Boolean {
        // 52001 is retried only while a network is available. Before returning true, 54005 waits 3
        // s and 54003 waits 10 ms.
        return when (code) {
            52001 -> NetworkUtils.hasNetwork(context)
            52002 -> true
            54005 -> {
                sleepMillis(3000)
                true
            }
            54003 -> {
                sleepMillis(10)
                true
            }
            59000, 59001 -> true
            else -> false
        }
    }

    private fun sleepMillis(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
    }

}
