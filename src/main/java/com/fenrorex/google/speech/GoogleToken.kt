/*
 * Keeps one process-wide Google Cloud Speech gRPC stub authorised with an OAuth access token, and
 * rebuilds the token, credentials and channel when the token is missing or close to expiry.
 * Callers get the stub from getSpeechApi, which returns at once and refreshes on a new thread, or
 * from getSpeechApiSynch, which refreshes on the calling thread first. refreshToken loads a
 * service-account key, swaps in a new channel wrapped with GCInterceptor and shuts the old channel
 * down. An AtomicBoolean stops refreshes from overlapping. Screen-on and connectivity broadcasts,
 * and GCInterceptor's exception callback, also start refreshes.
 */
package com.fenrorex.google.speech

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.SystemClock
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.NetworkUtils
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.speech.v1.SpeechGrpc
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Built only through getInstance, so the context held for the receivers and for loading
 * credentials is the first caller's.
 */
class GoogleToken private constructor(context: Context) {

    @Volatile
    private var accessToken: String? = null
    /**
     * Deadline on the SystemClock.uptimeMillis clock, not wall time, set by computeExpiry; 0 makes
     * isTokenExpired true.
     */
    @Volatile
    private var tokenExpiration: Long = 0
    @Volatile
    private var speechApi: SpeechGrpc.SpeechStub? = null
    @Volatile
    private var credentials: GoogleCredentials? = null
    /**
     * Written only inside refreshToken, and the refreshing flag lets one thread at a time do that
     * work.
     */
    private var channel: ManagedChannel? = null

    /**
     * Weak so the singleton does not keep the context alive; once it is cleared, receivers cannot
     * be unregistered and credential loading returns null.
     */
    private val contextRef = WeakReference<Context>(context)
    /**
     * True while one refreshToken call is loading credentials; other callers wait on it instead of
     * starting a second load.
     */
    private val refreshing = AtomicBoolean(false)

    init {
        registerReceivers()
    }

    private lateinit var mReceiver: BroadcastReceiver

    private fun registerReceivers() {
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_ON -> {
                        // Starts a refresh only if the token is judged expired; otherwise it just
                        // reads the current stub.
                        getSpeechApi()
                    }
                    ConnectivityManager.CONNECTIVITY_ACTION -> {
                        // Connectivity broadcasts also fire when the network is lost, so a refresh
                        // is tried only when a network is present.
                        val hasNetwork = NetworkUtils.hasNetwork(context)
                        if (hasNetwork) {
                            getSpeechApi()
                        }
                    }
                }
            }
        }
        // Both filters are registered on the same receiver object, so the single
        // unregisterReceiver call in unregisterReceivers removes both.
        contextRef.get()?.registerReceiver(mReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
        contextRef.get()?.registerReceiver(mReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceivers() {
        // Failures, such as unregistering a second time, are caught and only printed.
        try {
            contextRef.get()?.unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only removes the broadcast triggers; the channel, the stub and the cached singleton stay as
     * they are.
     */
    fun destroy() {
        unregisterReceivers()
    }

    /**
     * Blocks the caller for the whole credential load, or for up to about 5 s if another refresh
     * is running. Afterwards it returns whatever stub is present, which may be null or the
     * previous one if loading failed.
     */
    fun getSpeechApiSynch(isAlways: Boolean): SpeechGrpc.SpeechStub? {
        if (isAlways || isTokenExpired) {
            refreshToken()
        }
        return speechApi
    }

    fun getSpeechApiSynch(): SpeechGrpc.SpeechStub? = getSpeechApiSynch(false)

    /**
     * Synchronized so the expiry check and the thread start happen one caller at a time. Extra
     * refresh threads that still get started end in the waiting branch of refreshToken.
     */
    @Synchronized
    fun getSpeechApi(): SpeechGrpc.SpeechStub? = getSpeechApi(false)

    /**
     * Returns the current stub at once, which may be null or about to be replaced, while the
     * refresh runs on a new thread. isAlways forces a refresh even when the token still looks
     * valid.
     */
    @Synchronized
    fun getSpeechApi(isAlways: Boolean): SpeechGrpc.SpeechStub? {
        if (isAlways || isTokenExpired) {
            startRefreshAsync()
        }
        return speechApi
    }

    private fun startRefreshAsync() {
        val refreshRunnable = Runnable{
            refreshToken()
        }
        Thread(refreshRunnable).start()
    }

    private fun refreshToken() {
        // The losing caller polls every 50 ms for at most 100 rounds, about 5 s, then returns
        // without loading anything, whether or not the other refresh has finished.
        if (!refreshing.compareAndSet(false, true)) {
            // 已经在刷新了，等待刷新完
            var loopCount = 100
            while (refreshing.get()) {
                sleepQuietly(50)

                if (--loopCount <= 0) {
                    break
                }
            }

            return
        }

        // On a null token the previous token, credentials and stub stay in place, and only the
        // flag below is cleared.
        val accessToken: AccessToken? = loadCredentials()
        if (accessToken != null) {
            this@GoogleToken.accessToken = accessToken.tokenValue
            val expirationTime = accessToken.expirationTime
            this@GoogleToken.tokenExpiration = computeExpiry(expirationTime.time)
            // Credentials are wrapped around the token already fetched, and GCInterceptor receives
            // them to authorise calls.
            this@GoogleToken.credentials = GoogleCredentials.create(accessToken).createScoped(GoogleConstant.SCOPE)

            val channelBuilder = OkHttpChannelBuilder
                .forAddress(GoogleConstant.HOSTNAME, GoogleConstant.PORT)
                .apply { if (GoogleConstant.PLAINTEXT) usePlaintext() }

            val channel = channelBuilder
                .intercept(GCInterceptor(this@GoogleToken.credentials!!, interceptorCallback))
                .build()
            // The new stub is published before the old channel is shut down. shutdown lets calls
            // already running on the old channel finish and rejects new ones.
            val oldChannel = this@GoogleToken.channel
            this@GoogleToken.channel = channel
            speechApi = SpeechGrpc.newStub(channel)
            oldChannel?.shutdown()
        }

        // Cleared even when loading failed, which releases any caller polling in the wait loop.
        refreshing.set(false)
    }

    /**
     * Zeroing tokenExpiration makes isTokenExpired true for every caller until the forced refresh
     * completes.
     */
    private val interceptorCallback: IInterceptorCallback = object : IInterceptorCallback{
        override fun onException() {
            tokenExpiration = 0
            getSpeechApi(true)
        }
    }

    private fun sleepQuietly(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the recognizer key from ConfigUtils if present, otherwise the bundled raw credential
     * resource, and exchanges that service-account JSON for an access token over the network. Any
     * failure is logged and gives null.
     */
    private fun loadCredentials(): AccessToken? {
        var accessToken: AccessToken? = null
        var stream: InputStream? = null

        try {
            val context = contextRef.get()
            var gcKey:String? = null
            if (context != null) {
                var key = ConfigUtils.getKey(context, 1)
                var credential = key?.recognizer
                if (key != null && credential != null) {
                    gcKey = credential.key
                }
            }

            // A null or empty key string counts as absent and selects the resource fallback.
            if (!TextUtils.isEmpty(gcKey)) {
                stream = ByteArrayInputStream(gcKey!!.toByteArray())
            }

            if (stream == null) {
                stream = contextRef.get()?.resources?.openRawResource(R.raw.credential)
            }
            if (stream != null) {
                // setting google.token.url points the sign-in at a stand-in server
                val account = JSONObject(String(stream.readBytes()))
                // When the property is unset, the token_uri already in the JSON is kept.
                System.getProperty("google.token.url")?.let { account.put("token_uri", it) }
                // The JSON is serialised again so that a replaced token_uri reaches fromStream.
                accessToken = GoogleCredentials.fromStream(ByteArrayInputStream(account.toString().toByteArray()))
                        .createScoped(GoogleConstant.SCOPE).refreshAccessToken()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("Failed to obtain access token.")
        } finally {
            // Closes whichever stream was opened, either the key bytes or the raw resource.
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return accessToken
    }

    /**
     * Any one condition is enough to refresh. A tokenExpiration of 0 always meets the uptime
     * check, which is how a forced expiry takes effect.
     */
    private val isTokenExpired: Boolean
        get() = TextUtils.isEmpty(accessToken) || speechApi == null
                || SystemClock.uptimeMillis() - tokenExpiration >= 0
                || this.isExpiringSoon

    /**
     * Compares wall-clock time with the credentials' own token expiry. With no credentials the
     * expiry reads as 0, so this returns true.
     */
    private val isExpiringSoon: Boolean
        get() {
            val accessToken = credentials?.accessToken
            val expirationTime = accessToken?.expirationTime?.time ?: 0
            val remainTime = expirationTime - System.currentTimeMillis()
            return remainTime <= 10 * 60 * 1000
        }

    // Refresh 20 minutes before the token expires, but no sooner than one minute from now
    private fun computeExpiry(absoluteTokenExpiry: Long): Long {
        // A token expiring in 60 min gives 40 min. One expiring in 15 min gives -5 min, which is
        // raised to 1 min. The wall-clock span is then added to uptimeMillis so isTokenExpired can
        // compare it.
        var remainTime = absoluteTokenExpiry - System.currentTimeMillis() - 20 * 60 * 1000

        if (remainTime < 60 * 1000) {
            remainTime = 60 * 1000
        }

        return remainTime + SystemClock.uptimeMillis()
    }

    companion object {
        @Volatile
        private var cachedInstance: GoogleToken? = null

        /**
         * Double-checked locking on the volatile field; the context passed on later calls is
         * ignored.
         */
        fun getInstance(context: Context): GoogleToken {
            if (cachedInstance == null) {
                synchronized(GoogleToken::class) {
                    if (cachedInstance == null) {
                        cachedInstance = GoogleToken(context)
                    }
                }
            }

            return cachedInstance!!
        }
    }
}
