/*
 * Recognizes speech through the Google Cloud Speech gRPC service in two modes. In mode 0, each
 * utterance is sent as one recognize request, either directly or after being buffered between
 * voice flags. In mode 1, audio is streamed, and a VAD detector decides when streams open and
 * close. An AsyncTask builds an access token from a raw credential resource; on success it swaps
 * in a new OkHttp channel whose interceptor adds auth headers, then schedules an alarm to refresh
 * again. Connectivity changes and that alarm both call refreshToken, which an AtomicBoolean keeps
 * to one pending fetch. Callers set the callback, call startRecognition, write audio, then call
 * stopRecognition and destroy.
 */
package com.fenrorex.google.speech

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.VADDetection
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.NetworkUtils
import com.fenrorex.universal.utils.Utils
import com.google.auth.Credentials
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.speech.v1.RecognitionAudio
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.RecognizeRequest
import com.google.cloud.speech.v1.RecognizeResponse
import com.google.cloud.speech.v1.SpeechGrpc
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ClientInterceptors
import io.grpc.ManagedChannel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.StatusException
import io.grpc.StatusRuntimeException
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Construction fetches a token in the background and registers the receivers, so a stub may exist
 * before startRecognition is called.
 */
class GoogleRecognizer(private val context: Context) : IRecognition {

    /**
     * Every use goes through a safe call, so events raised before callback() is set are silently
     * dropped.
     */
    private var callback: IRecognitionCallback? = null

    /**
     * Read with !! when requests and stream results are built, so startRecognition or
     * languageSwitcher must set it before any audio is sent.
     */
    private var language: Language? = null

    /**
     * Null until the first token arrives; senders check it and call refreshToken instead. Each
     * successful refresh replaces it and shuts down the previous channel.
     */
    private var speechApi: SpeechGrpc.SpeechStub? = null

    /**当前是否处于识别激活状态*/
    private var recognizing = false

    /**
     * Stays -1 until startRecognition is called; writeShortAudio acts only in mode 0, and
     * startRecognition opens a stream only in mode 1.
     */
    private var recognitionMode = -1

    /**
     * Uptime of the last successful token. Because it starts at 0, the first refreshTokenIfExpired
     * refreshes once device uptime exceeds 20 minutes.
     */
    private var lastRefreshClock = 0L

    /**由刷新函数触发的异步任务对象，其知道刷新任务状态*/
    @Volatile private var accessTokenTask: AccessTokenTask? = null

    /**后台刷新TOKEN的广播事件*/
    private val refreshAction = "com.fenrorex.library.GoogleRefreshToken"

    /**正常刷新TOKEN的间隔时间*/
    private val refreshIntervalMillis = 20 * 60 * 1000

    /**提前刷新TOKEN的时间*/
    private val tokenRefreshMarginMillis = 60 * 1000

    /**TOKEN的授权*/
    private val scopes = listOf("https://www.googleapis.com/auth/cloud-platform")

    private val host = GoogleConstant.HOSTNAME

    private val port = GoogleConstant.PORT

    /**
     * Write side of the open streaming call, or null when none is open; writeStreamAudio sends
     * only while it is set.
     */
    private var requestObserver: StreamObserver<StreamingRecognizeRequest>? = null

    /**
     * Set by every startStreamRecognition; writeStreamAudio restarts the stream once 55 s have
     * passed since this value.
     */
    private var lastStreamTimestamp = 0L

    /**流模式最大的发送时间（毫秒）*/
    private val streamLimitMillis = 55 * 1000L

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one.
     */
    private val handler = Handler()

    /**
     * Allocated at flag 1, appended at flag 2, and sent and cleared at flag 3, on overflow, or
     * discarded by stopRecognition.
     */
    private var audioBuffer: ByteBuffer? = null

    /**
     * reportVolume measures at most this many leading bytes of a chunk.
     */
    private val maxChunkBytes = 4096

    /**
     * Capacity of each utterance buffer; a chunk that would overflow it triggers a flush and error
     * 5016.
     */
    private val audioBufferSize = 1921000

    /**
     * Latest interim transcript of the stream. A shorter transcript arriving after it is taken to
     * mean that a new sentence has started.
     */
    private var lastPartialResult: String? = null

    /**当前是否处于静音状态*/
    private var muted = false

    /**使用vad去分割录音数据的拾音时间*/
    private val vadMinSpeechMillis = 2000

    /**使用vad去分割录音数据的静音时间*/
    private val vadMaxSilenceMillis = 1000

    /**停止识别后宽限时间*/
    private val stopGraceMillis = 6 * 1000

    /**最后停止的时间戳*/
    private var stopTimestamp = 0L

    /** 网络监听接受对象 */
    private val networkReceiver = object : BroadcastReceiver() {

        // One receiver serves both registered actions: connectivity changes and the scheduled
        // refresh alarm.
        override fun onReceive(ctx: Context, intent: Intent) {
            val action = intent.action
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {

                // Checks the network now and again after 1 s, and refreshes only if it is still
                // up, so a brief connection flap causes no fetch.
                if (NetworkUtils.hasNetwork(ctx)) {
                    handler.postDelayed({
                        if (NetworkUtils.hasNetwork(ctx)) {
                            Logger2.info("network change refresh google token")
                            refreshToken()
                        }
                    }, 1000)
                }

            } else if (refreshAction == action) {
                // Fired by the alarm set in scheduleTokenRefresh.
                Logger2.info("broadcast refresh google token")
                refreshToken()
            }
        }
    }

    /**
     * Drives the stream lifecycle in mode 1: speech start opens a stream, while speech end and
     * mute close it.
     */
    private val vadCallback = object : VADDetection.ICallback {

        override fun onBeginSpeak() {

            callback?.onBeginSpeech()

            // A stream is opened only while recognizing, so speech detected after stopRecognition
            // reports onBeginSpeech but uploads nothing.
            if (recognizing) {
                startStreamRecognition()
            }

            // Cleared after the stream opens; streamResponseObserver reconnects on error only
            // while this is false.
            muted = false
        }

        override fun onEndSpeak() {
            // Half-closes the request side so the server can finalize the utterance.
            completeStream()

            callback?.onEndSpeech()
        }

        override fun onMute() {
            // Set before closing the stream, so an error reported afterwards does not reopen it.
            muted = true

            completeStream()

            callback?.onError(10118)
        }

        override fun onVolume(volume: Int) {
            callback?.onVolume(volume)
        }

    }

    /**
     * Uses 2000 ms of speech and 1000 ms of silence as its thresholds; its return value decides
     * which stream chunks are uploaded.
     */
    private val vadDetection = VADDetection(vadMinSpeechMillis, vadMaxSilenceMillis, vadCallback)

    /**
     * Shared by every streaming call, so lastPartialResult carries across stream restarts.
     */
    private val streamResponseObserver = object : StreamObserver<StreamingRecognizeResponse> {

        override fun onCompleted() {
            Logger2.info("google recognition complted")
        }

        // Reads only the first result and its first alternative. For example, "hello wor" followed
        // by "how" emits "hello wor" because 9 > 3, then keeps "how"; "hello" followed by "hello
        // world" emits nothing.
        override fun onNext(response: StreamingRecognizeResponse) {
            var text: String? = null
            var isFinal = false
            if (response.resultsCount > 0) {
                val result = response.getResults(0)
                isFinal = result.isFinal
                if (result.alternativesCount > 0) {
                    val alternative = result.getAlternatives(0)
                    text = alternative.transcript
                }
            }

            //如果新结果长度小于旧结果，则认为新的句子有了，把旧句子输出
            val lastLength = lastPartialResult?.length?:-1
            // Length -1 means no previous text, and the > 0 test also skips an empty previous
            // transcript.
            if (lastLength > 0 && text != null && lastLength > text.length) {
                emitResult(lastPartialResult)
            }
            lastPartialResult = text

            Logger2.info("google stram result = $text isFinish = $isFinal")

            // emitResult clears lastPartialResult, so a final text is not emitted a second time
            // when the next, shorter partial arrives.
            if (text != null && isFinal) {
                emitResult(text)
            }

        }

        // Reports 5009, then reopens the stream if recognition is still active and not muted. If
        // no stub exists, that reopen leaves requestObserver null and starts a refresh.
        override fun onError(e: Throwable) {
            e.printStackTrace()
            Logger2.error("google recognition exception = ${e.message}")

            callback?.onError(5009)

            if (recognizing && !muted) {
                // Takes the same monitor as writeStreamAudio, so replacing requestObserver does
                // not interleave with an audio write.
                synchronized(this@GoogleRecognizer) {
                    refreshTokenIfExpired()
                    startStreamRecognition()
                }
            }
        }
    }

    /**google grpc通道请求授权令牌*/
    private inner class GCInterceptor(private val credentials: Credentials) : ClientInterceptor {

        /**
         * Metadata built from the cached map; it is rebuilt only when the map changes.
         */
        private lateinit var headers: Metadata

        /**
         * Last auth map returned by the credentials, compared by equality with each fresh fetch.
         */
        private var metadata: Map<String, List<String>>? = null

        /**
         * Auth is resolved when each call starts, not when the channel is built.
         */
        override fun <ReqT, RespT> interceptCall(method: MethodDescriptor<ReqT, RespT>?, callOptions: CallOptions?, channel: Channel?): ClientCall<ReqT, RespT> {

            return object : ClientInterceptors.CheckedForwardingClientCall<ReqT, RespT>(channel?.newCall(method, callOptions)) {

                @Throws(StatusException::class)
                override fun checkedStart(responseListener: ClientCall.Listener<RespT>, headers: Metadata) {
                    if (channel != null && method != null) {
                        //获取到实际接口的访问地址
                        val uri = buildServiceUri(channel, method)
                        // Locks the interceptor so concurrent call starts read and update the
                        // cached map and headers consistently.
                        synchronized(this@GCInterceptor) {
                            //获取授权信息
                            val newMetadata = fetchRequestMetadata(uri)
                            //填充接口的授权属性
                            if (metadata != newMetadata) {
                                metadata = newMetadata
                                this@GCInterceptor.headers = toHeaders(metadata)
                            }
                            // Merges the cached auth headers into this call's headers before the
                            // call is actually started.
                            headers.merge(this@GCInterceptor.headers)
                            delegate().start(responseListener, headers)
                        }
                    }
                }
            }
        }

        @Throws(StatusException::class)
        private fun buildServiceUri(channel: Channel, method: MethodDescriptor<*, *>): URI {
            // A channel without an authority fails the call start with UNAUTHENTICATED.
            val authority = channel.authority() ?: throw Status.UNAUTHENTICATED.withDescription("Channel has no authority").asException()
            val path = "/" + MethodDescriptor.extractFullServiceName(method.fullMethodName)
            try {
                val uri = URI("https", authority, path, null, null)
                // Normalizes the URI so that "host:443" and "host" give the same value.
                return if (uri.port == 443) {
                    URI(uri.scheme, uri.userInfo, uri.host, -1, uri.path, uri.query, uri.fragment)
                } else uri
            } catch (e: URISyntaxException) {
                throw Status.UNAUTHENTICATED.withDescription("Unable to construct service URI for auth").withCause(e).asException()
            }
        }

        @Throws(StatusException::class)
        private fun fetchRequestMetadata(uri: URI): Map<String, List<String>> {
            try {
                // May perform network I/O on the thread that starts the call.
                return credentials.getRequestMetadata(uri)
            } catch (e: IOException) {
                // IOException is rethrown as StatusException, matching the throws declared on the call start.
                throw Status.UNAUTHENTICATED.withCause(e).asException()
            }
        }

        /**
         * Adds each map entry under an ASCII key with all of its values; a null map gives empty
         * Metadata.
         */
        private fun toHeaders(metadata: Map<String, List<String>>?): Metadata {
            val headers = Metadata()
            if (metadata != null) {
                for (headerName in metadata.keys) {
                    val key = Metadata.Key.of(headerName, Metadata.ASCII_STRING_MARSHALLER)
                    metadata[headerName]?.forEach { headers.put(key, it) }
                }
            }
            return headers
        }
    }

    /**异步任务，静默刷新google令牌，并创建grpc通信类*/
    private inner class AccessTokenTask : AsyncTask<Void, Void, AccessToken>() {

        /**
         * Runs on the AsyncTask worker thread.
         */
        override fun doInBackground(vararg params: Void?): AccessToken? {
            return fetchCredentials(*params)
        }

        /**
         * Runs on the main thread, which is where the stub and the alarm are replaced.
         */
        override fun onPostExecute(result: AccessToken?) {
            onTokenReady(result)
        }

        /**
         * Reads R.raw.credential, scopes it and refreshes. An IOException is logged and gives
         * null, which onTokenReady treats as a failure.
         */
        private fun fetchCredentials(vararg params: Void?): AccessToken? {
            var token: AccessToken? = null
            try {
                token = GoogleCredentials
                        .fromStream(context.resources.openRawResource(R.raw.credential))
                        .createScoped(scopes)
                        .refreshAccessToken()
            } catch (ignore: IOException) {
                ignore.printStackTrace()
                Logger2.error("Failed to obtain google access token.")
            }
            return token
        }

        /**
         * On failure, reports an error and keeps the old stub. On success, builds a new channel,
         * swaps the stub, records the time and schedules the next refresh.
         */
        private fun onTokenReady(token: AccessToken?) {
            if (token == null) {
                // Example: stop at uptime 100000 and failure at 104000 gives 4000 < 6000, so 5001
                // is sent; a failure at 107000 is silent.
                if (recognizing || (SystemClock.uptimeMillis() - stopTimestamp < stopGraceMillis)) {
                    //网络异常，登陆失败的回复
                    callback?.onError(5001)
                }
            } else {

                accessTokenTask = null

                // Plaintext is used only when the constant enables it; the interceptor carries
                // credentials made from the freshly fetched token.
                val channel = OkHttpChannelBuilder.forAddress(host, port)
                        .apply { if (GoogleConstant.PLAINTEXT) usePlaintext() }
                        .intercept(GCInterceptor(GoogleCredentials.create(token).createScoped(scopes)))
                        .build()

                (speechApi?.channel as? ManagedChannel)?.shutdown()
                speechApi = SpeechGrpc.newStub(channel)
                lastRefreshClock = SystemClock.uptimeMillis()
                // Delay is max(expiry − now − 60 s, 20 min). A token valid for 60 min waits 59
                // min; one valid for 10 min waits 20 min.
                scheduleTokenRefresh(context, maxOf(token.expirationTime.time - System.currentTimeMillis() - tokenRefreshMarginMillis, refreshIntervalMillis.toLong()))

            }
            // Cleared in both branches so that refreshToken can start another task.
            refreshing.set(false)
        }
    }

    //保证刷新的简单同步操作
    private val refreshing = AtomicBoolean(false)

    /**
     * One instance per recognize request. It captures the index and language at send time, so a
     * later language switch does not relabel the result.
     */
    private inner class ShortResponeseObserver(private val resultIndex: Int, private val recognitionLanguage: Language) : StreamObserver<RecognizeResponse> {

        override fun onCompleted() {
            Logger2.info("google recognition complted")
            // onFinished fires once per completed request.
            callback?.onFinished()
        }

        override fun onNext(response: RecognizeResponse) {
            var text: String? = null
            if (response.resultsCount > 0) {
                val speechRecognitionResult = response.getResults(0)
                if (speechRecognitionResult.alternativesCount > 0) {
                    val alternative = speechRecognitionResult.getAlternatives(0)
                    text = alternative.transcript
                }
            }

            Logger2.info("google recognition text : $text")

            if (text != null) {
                val result = RecognitionResult(recognitionLanguage, text, resultIndex, false, true)
                callback?.onResult(result)
            }
        }

        override fun onError(t: Throwable) {
            Logger2.error("google recognition exception, message = ${t.message}")

            t.printStackTrace()

            // A StatusRuntimeException forces a refresh; other errors refresh only if 20 min have passed since
            // the last refresh.
            if (t is StatusRuntimeException) {
                // A gRPC status error forces a refresh right away; other errors refresh only after
                // the 20-minute interval.
                refreshToken()
            } else {
                refreshTokenIfExpired()
            }
        }
    }

    /**初始化*/
    init {
        // Starts a token fetch immediately, so the stub may be ready before the first
        // startRecognition.
        refreshToken()
        registerReceivers()
    }

    /**设置回调当前当前对象*/
    override fun callback(callback: IRecognitionCallback): IRecognition {
        // Returns this for chaining, as languageSwitcher does.
        this.callback = callback
        return this
    }

    override fun destroy() {
        // Unregisters first so that no broadcast starts a new fetch during teardown.
        unregisterReceivers()

        stopRecognition()

        cancelTokenRefresh(context)

        // A cancelled AsyncTask skips onPostExecute, so a fetch already running will not install a
        // new channel.
        accessTokenTask?.cancel(false)
        accessTokenTask = null

        (speechApi?.channel as? ManagedChannel)?.shutdown()
    }

    override fun getRecognitionMode(): Int {
        return recognitionMode
    }

    override fun isRecognition(): Boolean {
        return recognizing
    }

    /**
     * Takes effect on the next request or stream; a stream already open keeps its configured
     * language.
     */
    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * In mode 1 a stream opens now; in mode 0 nothing is sent until writeShortAudio is called.
     */
    override fun startRecognition(mode: Int, language: Language) {
        recognitionMode = mode
        recognizing = true
        this.language = language

        // The refresh is asynchronous, so a stream opened just after it still uses the current
        // stub.
        refreshTokenIfExpired()

        when (recognitionMode) {
            1 -> startStreamRecognition()
            else -> Unit
        }
    }

    override fun stopRecognition() {
        recognizing = false

        // Starts the 6 s window in which a failed token fetch is still reported.
        stopTimestamp = SystemClock.uptimeMillis()

        // Buffered short-mode audio is discarded, not sent.
        audioBuffer?.clear()
        audioBuffer = null

        completeStream()
    }

    override fun writeFileAudio(index: Int, audioFile: String) {
        // The whole file goes out as one flag-0 request; nothing happens if the read gives null or
        // the mode is not 0.
        val audio = FileUtils.fileToBytes(audioFile)
        if (audio != null) {
            writeShortAudio(0, index, audio)
        }
    }

    /**
     * Flags: 0 sends a chunk directly, 1 starts a buffer, 2 appends to it, and 3 ends and sends
     * it. Other values only report volume.
     */
    override fun writeShortAudio(vadFlag: Int, index: Int, audio: ByteArray?) {
        if (recognitionMode == 0) {

            audio?.let {
                reportVolume(it)
            }

            when (vadFlag) {
                0 -> {
                    if (audio != null) {
                        sendShortAudio(index, audio)
                    }
                }
                1 -> {
                    callback?.onBeginSpeech()

                    // A flag 1 allocates a fresh buffer, dropping any unsent one.
                    audioBuffer = ByteBuffer.allocate(audioBufferSize)

                    if (audio != null) {
                        audioBuffer?.put(audio)
                    }
                }
                2 -> {
                    if (audioBuffer != null && audio != null) {
                        //缓冲区空间不足时先发送已缓存的录音
                        if (audioBuffer!!.limit() - audioBuffer!!.position() >= audio.size) {
                            audioBuffer!!.put(audio)
                        } else {
                            flushShortAudio(index)
                            callback?.onError(5016)
                        }
                    }
                }
                3 -> {
                    callback?.onEndSpeech()
                    flushShortAudio(index)
                }
            }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {
        synchronized(this) {
            // Every chunk reaches VAD, even when no stream is open, so speech detection keeps
            // running.
            val speech = vadDetection.putAudio(audio)
            if (speech && requestObserver != null) {
                requestObserver?.onNext(StreamingRecognizeRequest.newBuilder().setAudioContent(ByteString.copyFrom(audio, 0, audio.size)).build())

                //如果语音上传时间过长则重置上传流
                if (SystemClock.uptimeMillis() - lastStreamTimestamp >= streamLimitMillis) {
                    Logger2.info("stream write audio out of range")
                    completeStream()
                    startStreamRecognition()
                }
            }
        }
    }

    /*****************************发送到GRPC后台进行语音识别********************************/

    private fun sendShortAudio(resultIndex: Int, audio: ByteArray): Boolean {

        // Without a stub, the audio is dropped and a refresh is requested.
        val state = speechApi != null

        if (state) {
            // Declares 16 kHz LINEAR16 audio in the current language's recognition code.
            val request = RecognizeRequest.newBuilder()
                    .setConfig(RecognitionConfig.newBuilder()
                            .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                            .setLanguageCode(language!!.recognition.language)
                            .setSampleRateHertz(16000)
                            .build())
                    .setAudio(RecognitionAudio.newBuilder()
                            .setContent(ByteString.copyFrom(audio))
                            .build())
                    .build()
            val responseObserver = ShortResponeseObserver(resultIndex, language!!)
            speechApi!!.recognize(request, responseObserver)
        } else {
            refreshToken()
        }

        Logger2.info("google recognition, state = $state")

        return state
    }

    /**
     * flip sets the limit to the bytes written; for example, 32000 buffered bytes produce a
     * 32000-byte request.
     */
    private fun flushShortAudio(resultIndex: Int) {
        if (audioBuffer != null) {
            audioBuffer?.flip()
            val audio = ByteArray(audioBuffer?.limit() ?: 0)
            audioBuffer?.get(audio)
            sendShortAudio(resultIndex, audio)
            audioBuffer?.clear()
            audioBuffer = null
        }
    }

    /**
     * The first message on a stream must be its configuration; writeStreamAudio sends audio after
     * that.
     */
    private fun startStreamRecognition(): Boolean {

        val state = speechApi != null

        if (state) {
            requestObserver = speechApi!!.streamingRecognize(streamResponseObserver)
            // Interim results feed the partial-result logic, and single-utterance mode lets the
            // server end the stream after one utterance.
            requestObserver?.onNext(StreamingRecognizeRequest.newBuilder()
                    .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                            .setInterimResults(true)
                            .setSingleUtterance(true)
                            .setConfig(RecognitionConfig.newBuilder()
                                    .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                                    .setLanguageCode(language!!.recognition.language)
                                    .setSampleRateHertz(16000)
                                    .build())
                            .build())
                    .build())
        } else {
            requestObserver = null
            refreshToken()
        }

        // Set even when the start fails, so the 55 s limit always counts from the last attempt.
        lastStreamTimestamp = SystemClock.uptimeMillis()

        Logger2.info("google stream recgnizing state = $state")

        return state
    }

    private fun completeStream() {
        // Half-closes the request side; responses can still arrive on streamResponseObserver.
        requestObserver?.onCompleted()
        requestObserver = null
    }

    /*****************************关于令牌的刷新********************************************/

    /**
     * 保证在一定时间内刷新TOKEN<br/>
     * 这里只要判断时间是否已经到期，则刷新
     * */
    private fun refreshTokenIfExpired() {
        val now = SystemClock.uptimeMillis()
        // Example: last refresh at 1,000,000 and now 2,200,000 gives 1,200,000 ms, exactly 20 min,
        // so a refresh runs.
        if (now - lastRefreshClock >= refreshIntervalMillis) {
            refreshToken()
        }
    }

    /**
     * 创建刷新令牌任务<br/>
     * 不保证刷新完成
     * */
    private fun refreshToken() {
        // While a fetch is pending, further calls do nothing.
        if (refreshing.compareAndSet(false, true)) {
            accessTokenTask = AccessTokenTask()
            accessTokenTask!!.execute()
        }
    }

    /*******************************识别结果********************************************/

    /**
     * 返回当前识别结果<br/>
     * 且清空局部识别结果
     * */
    private fun emitResult(text: String?) {
        // Stream results always use index 0 and whichever language is current when they are
        // emitted.
        text?.let {
            val result = RecognitionResult(language!!, it, 0, true, true)
            callback?.onResult(result)
        }
        lastPartialResult = null
    }

    /*******************************辅助函数********************************************/

    /**启动刷新令牌广播*/
    private fun scheduleTokenRefresh(context: Context, delayMillis: Long) {
        // Uses the same request code and Intent as cancelTokenRefresh so that the cancel matches;
        // a new alarm replaces the pending one.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(refreshAction), 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. Each branch uses
        // the most exact API that the SDK level allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent)
        }
    }

    /**取消刷新令牌广播*/
    private fun cancelTokenRefresh(context: Context) {
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(refreshAction), 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    @Suppress("SENSELESS_COMPARISON")
    private fun reportVolume(audio: ByteArray) {
        if (audio.isNotEmpty()) {

            // Example: a 6400-byte chunk measures its first 4096 bytes, while a 2000-byte chunk is
            // measured whole.
            val fragment = if (audio.size >= maxChunkBytes && audio.size <= Int.MAX_VALUE) {
                Arrays.copyOfRange(audio, 0, maxChunkBytes)
            } else {
                audio
            }

            val volume = Utils.volumeMeasure(fragment)
            callback?.onVolume(volume)
        }
    }

    /******************************广播注册和反注册*************************************/

    private fun registerReceivers() {
        var filter: IntentFilter
        filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The same receiver is registered for both filters, so one unregisterReceiver removes both
        // registrations.
        context.registerReceiver(networkReceiver, filter)

        // Registered dynamically, so refresh alarms are handled only while this object is
        // registered.
        filter = IntentFilter(refreshAction)
        context.registerReceiver(networkReceiver, filter)
    }

    private fun unregisterReceivers() {
        try {
            // Throws if the receiver is not registered, for example when destroy runs twice; the
            // exception is logged and ignored.
            context.unregisterReceiver(networkReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
