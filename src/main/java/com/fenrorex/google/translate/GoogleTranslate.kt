/*
 * Translates text with the Google Cloud Translation client. The constructor takes an API key from
 * config, or from ApiKeys when config has none, puts it in the GOOGLE_API_KEY system property, and
 * builds the client on a background thread. translate maps integer language ids to Google codes
 * through ConfigUtils and calls doTranslate, which rebuilds the client before each request.
 * Failures come back as error codes in the TransResult rather than as exceptions.
 */
package com.fenrorex.google.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.translate.ITranslate
import com.fenrorex.universal.utils.ConfigUtils
import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions

/**
 * 使用谷歌翻译
 */
class GoogleTranslate(private val context: Context) : ITranslate {

    /**
     * Written by the constructor's thread and by doTranslate. It stays null until a build
     * finishes.
     */
    private var service: Translate? = null

    init {
        val configKey = ConfigUtils.getKey(context, 1)
        val key = configKey?.translate?.key ?: ApiKeys.getGoogleTranslateKey()
        // The key reaches the client only through this process-wide property, because initService
        // never sets a key on the builder.
        System.setProperty("GOOGLE_API_KEY", key)//设置GOOGLE_API_KEY系统属性

        Thread(Runnable { initService() }).start()
    }

    private fun initService() {
        // setting google.translate.url points it at a stand-in server
        val translateOptions = TranslateOptions.newBuilder()
                .setHost(System.getProperty("google.translate.url", "https://translation.googleapis.com")).build()
        service = translateOptions.getService()
    }

    override fun translate(session: Int, query: String, from: Int, to: Int): TransResult {
        val fromLanguage = getLanguageCode(from)
        val toLanguage = getLanguageCode(to)
        val result: TransResult
        // If either id has no Google code, no request is made and 58001 is returned. The session
        // is copied onto the result on both paths.
        if (TextUtils.isEmpty(fromLanguage) || TextUtils.isEmpty(toLanguage)) {
            result = TransResult(session, fromLanguage ?: "", toLanguage ?: "", 58001)
        } else {
            result = doTranslate(query, fromLanguage!!, toLanguage!!)
        }
        result.session = session
        return result
    }

    override fun retryCount(count: Int) {

    }

    override fun onDestroy() {
    }

    /**
     * @param query 待翻译文本
     * @param from 源语言代码
     * @param to   目标语言代码
     */
    private fun doTranslate(query: String, from: String, to: String): TransResult {
        // Builds the client on the calling thread, so translation does not wait for the
        // constructor's thread.
        initService()
        var result: TransResult
        try {
            val target = service?.translate(query,
                    Translate.TranslateOption.sourceLanguage(from),
                    Translate.TranslateOption.targetLanguage(to))
            // A null response yields empty text with error code 0.
            val entity = Result(query, target?.translatedText ?: "")
            result = TransResult(from = from, to = to, error_code = 0, trans_result = arrayOf(entity))
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure gives 59001, with no language codes or text.
            result = TransResult(error_code = 59001)
        }

        return result
    }

    /**
     * Returns null when the id has no configured language or that language has no Google code.
     */
    private fun getLanguageCode(languageId: Int): String? {
        val language = ConfigUtils.getLanguage(context, languageId)
        return language?.translate?.google
    }
}
