package com.fenrorex.microsoft

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.universal.utils.ConfigUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An utility class to obtain authentication tokens to be used with Microsoft Cognitive Services.
 *
 *  Microsoft auth 管理类
 */
internal class TokenManager private constructor(context: Context){

    companion object {

        @Volatile
        private var instance: TokenManager? = null

        /**
         * Double-checked locking. The volatile instance lets other threads see a fully built
         * object. Only the first context is kept, and later arguments are ignored.
         */
        fun build(context: Context): TokenManager {
            if (instance == null) {
                synchronized(TokenManager::class) {
                    if (instance == null) {
                        instance = TokenManager(context)
                    }
                }
            }
            return instance!!
        }


    }

    @Volatile
    private var cachedTranslateToken: String? = null
    @Volatile
    private var cachedSpeechToken: String? = null
    @Volatile
    private var translateTokenExpiry: Long = 0
    @Volatile
    private var speechTokenExpiry: Long = 0
    private var contextRef: WeakReference<Context>
    private val translateFetching: AtomicBoolean = AtomicBoolean(false)
    private val speechFetching: AtomicBoolean = AtomicBoolean(false)
    private val screenReceiver: BroadcastReceiver

    init {
        contextRef = WeakReference(context)
        // The getter reads start an async refresh if a token has expired. The returned values are
        // discarded.
        screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_SCREEN_ON == intent.action) {
                    speechToken
                    translateToken
                }
            }
        }
        registerScreenReceiver()
    }

    private fun registerScreenReceiver() {
        contextRef.get()?.registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))

    }

    private fun unregisterScreenReceiver() {
        try {
            contextRef.get()?.unregisterReceiver(screenReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The singleton instance stays set after this call. A later build returns this same object
     * without registering the receiver again.
     */
    fun destroy() {
        unregisterScreenReceiver()
    }

    /**
     * Check if an unexpired token is available.  The token is used to authenticate with the translation service.

     * @return true if a token is available
     */
    fun hasTranslateToken(): Boolean {
        return !isTranslateTokenExpired
    }

    /**
     * Check if an unexpired token is available.  The token is used to authenticate with the synthesis service.

     * @return true if a token is available
     */
    fun hasSpeechToken(): Boolean {
        return !isSpeechTokenExpired
    }

    private fun fetchTranslateTokenAsync() {
        Thread{
            try {
                fetchTranslateToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun fetchSpeechTokenAsync() {
        Thread{
            try {
                fetchSpeechToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun fetchTranslateToken() {
        // Only one fetch per token type runs at a time. A second caller returns immediately
        // without waiting, so the Synch getters can still return the old value.
        if (!translateFetching.compareAndSet(false, true))
            return
        try {
            val authentication = Authentication()
            // A key from ConfigUtils wins over ApiKeys. If both are null, a NullPointerException is
            // thrown on the calling thread.
            val key = contextRef.get()?.let { ConfigUtils.getKey(it, 2)?.translate?.key } ?: ApiKeys.getMicrosoftTranslateKey()?:throw NullPointerException()
            var token = authentication.getToken(key)
            // A null or empty reply leaves the previous token and expiry untouched.
            if (!TextUtils.isEmpty(token)) {
                cachedTranslateToken = MSConstants.TRANSLATE_TOKEN_PREFIX + token
                translateTokenExpiry = SystemClock.elapsedRealtime() + MSConstants.TOKEN_CACHE_EXPIRATION
            }
        } finally {
            translateFetching.set(false)
        }
    }

    private fun fetchSpeechToken() {
        if (!speechFetching.compareAndSet(false, true)) return
        try {
            val authentication = Authentication()
            val mSynthesis=contextRef.get()?.let { ConfigUtils.getKey(it, 2)?.synthesis?.key } ?: ApiKeys.getMicrosoftSpeechKey()?:throw NullPointerException()
            val token = authentication.getToken(mSynthesis)
            if (!TextUtils.isEmpty(token)){
                // Stored without the "Bearer " prefix, unlike the translate token.
                cachedSpeechToken = token
                speechTokenExpiry = SystemClock.elapsedRealtime() + MSConstants.TOKEN_CACHE_EXPIRATION
            }
        } finally {
            speechFetching.set(false)
        }
    }

    /**
     * Expiry starts at 0, so this is true until the first successful fetch.
     */
    private val isTranslateTokenExpired: Boolean
        get() = (TextUtils.isEmpty(cachedTranslateToken)
                || SystemClock.elapsedRealtime() > translateTokenExpiry)

    private val isSpeechTokenExpired: Boolean
        get() = (TextUtils.isEmpty(cachedSpeechToken)
                || SystemClock.elapsedRealtime() > speechTokenExpiry)

    /**
     * Get a token to authenticate translation calls.
     * If the locally cached value is valid it will return it.
     * Else it will request a new token from the server on a separate thread and meanwhile return the current (expired) value.
     * @return The cached token to authenticate translation with Microsoft Cognitive Services, or null if none was fetched yet.
     */
    val translateToken: String?
        get() {
            // Returns at once with the current value, which may be expired or null. A refreshed
            // token only appears on a later call.
            if(isTranslateTokenExpired){
                fetchTranslateTokenAsync()
            }
            return cachedTranslateToken
        }

    /**
     * Get a token to authenticate translation calls.
     * If the locally cached value is valid it will return it.
     * Else it will request a new token from the server on the calling thread.
     * @return The token to authenticate translation with Microsoft Cognitive Services, or the previous value (possibly null) if a token could not be fetched.
     */
    val translateTokenSynch: String?
        get() {
            if(isTranslateTokenExpired){
                // Runs the network request on the caller's thread. It must not be called from the
                // main thread.
                fetchTranslateToken()
            }
            return cachedTranslateToken
        }

    /**
     * Get a token to authenticate speech synthesis calls.
     * If the locally cached value is valid it will return it.
     * Else it will request a new token from the server on a separate thread and meanwhile return the current (expired) value.
     * @return The cached token to authenticate speech synthesis with Microsoft Cognitive Services, or null if none was fetched yet.
     */
    val speechToken: String?
        get() {
            if(isSpeechTokenExpired){
                fetchSpeechTokenAsync()
            }
            return cachedSpeechToken
        }

    /**
     * Get a token to authenticate speech synthesis calls.
     * If the locally cached value is valid it will return it.
     * Else it will request a new token from the server on the calling thread, or wait for the fetch already running.
     * @return The token to authenticate speech synthesis with Microsoft Cognitive Services, or the previous value (possibly null) if a token could not be fetched.
     */
    val speechTokenSynch: String?
        get() {
            if(isSpeechTokenExpired){
                fetchSpeechToken()
                var rounds = 300
                while (speechFetching.get() && rounds-- > 0) Thread.sleep(20)
            }
            return cachedSpeechToken
        }


}
