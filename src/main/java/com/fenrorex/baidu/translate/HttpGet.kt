/*
 * Performs blocking HTTP GET requests against one base URL with OkHttp. `getResult` appends the
 * URL-encoded parameters to the base URL and runs the call synchronously on the caller's thread.
 * It returns the body text, or null on an `IOException`. The client is built once in `init`, with
 * 6-second connect and read timeouts and a TLS socket factory backed by the platform's default
 * trust manager.
 */
package com.fenrorex.baidu.translate

import android.text.TextUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class HttpGet(private val url: String) {

    /**
     * Assigned only when the TLS setup in `init` completes. `getResult` depends on it.
     */
    private lateinit var client: OkHttpClient

    // Platform default certificate validation
    private val trustManager: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { this.init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    init {
        try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            client = OkHttpClient.Builder()
                    .readTimeout(6000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(sslContext.socketFactory, trustManager)
                    .build()
        } catch (e1: NoSuchAlgorithmException) {
            e1.printStackTrace()
        } catch (e1: KeyManagementException) {
            e1.printStackTrace()
        }
    }

    private fun buildUrl(params: Map<String, String>?): String {
        if (params == null) return url

        val result = StringBuilder(url)
        var start = true

        // The separator depends on whether the base URL already has a query. For example,
        // "…/translate" with q=hi and from=en gives "…/translate?q=hi&from=en". The parameter
        // order follows the map's iteration order.
        if (url.contains("?")) result.append("&") else result.append("?")

        for (key in params.keys) {
            val value = params[key]

            // Null values are skipped, and the `start` flag keeps '&' off the first pair written.
            if (null != value) {
                if (!start)
                    result.append('&')
                result.append(key).append('=').append(urlEncode(value))
                if (start)
                    start = false
            }
        }
        return result.toString()
    }

    private fun urlEncode(content: String): String {
        var content = content
        // Empty strings are returned unchanged, and the raw text is kept if encoding fails.
        // `URLEncoder` turns spaces into '+'.
        if (!TextUtils.isEmpty(content)) {
            try {
                content = URLEncoder.encode(content, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
        return content
    }

    fun getResult(params: Map<String, String>): String? {
        try {
            val request = Request.Builder().url(buildUrl(params)).build()
            // `execute` blocks until the reply arrives or a timeout is reached. Only `IOException`
            // is caught here, and the body is read fully into a string.
            val response = client.newCall(request).execute()
            if (response != null) {
                return response.body()?.string()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
