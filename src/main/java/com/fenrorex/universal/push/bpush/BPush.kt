/*
 * Wraps one bpush Client and turns the app's PushConfig into a running connection. startPush
 * builds a ClientConfig from the PushConfig, stores that config through CfgHelper, then creates
 * and starts the client, whose events the inner listener passes on to the registered PushListener.
 * The shared state is client, where null means not started, and lastConfig. retryRestart can
 * rebuild the client from the stored config, and the send methods check the client's state before
 * sending. logEnabled must be set before startPush to take effect, while a callback set at any
 * time receives only events that arrive after it is set.
 */
package com.fenrorex.universal.push.bpush

import android.content.Context
import android.text.TextUtils
import com.bpush.api.Client
import com.bpush.api.ClientListener
import com.bpush.api.http.HttpCallback
import com.bpush.api.http.HttpRequest
import com.bpush.api.http.HttpResponse
import com.bpush.api.push.PushContent
import com.bpush.client.ClientConfig
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.HttpBody
import com.fenrorex.universal.push.HttpReply
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.PushListener
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Bpush client init and connect.
 *
 */
class BPush(private val context: Context) : IPush {

    /**
     * Only startPush sets this and only destroy clears it, so hasStarted, checkState and every
     * forwarding method depend on it being null exactly when no client exists.
     */
    var client: Client? = null
        private set
    /**
     * Null until callback() is called; client events that arrive before then are dropped by the
     * safe calls in the listener.
     */
    private var callback: PushListener? = null
    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"
    private val version = "1.0"
    private val cachePath = "${Constant.PATH_INTERNAL}/.bpush"
    private val autoReconnect = true
    /**
     * Read only inside buildConfig, so a change made through logEnabled() reaches the client only
     * on the next startPush.
     */
    var logEnabled = true
    /**
     * Adapts ClientListener to PushListener by dropping the Client argument; the String and
     * ByteArray values are passed as they are.
     */
    private val listener = object : ClientListener {
        override fun onBind(success: Boolean, msg: String) {
            callback?.onBind(success, msg)
        }

        override fun onUnbind(success: Boolean, msg: String) {
            callback?.onUnbind(success, msg)
        }

        override fun onConnected(connection: Client) {
            callback?.onConnected()
        }

        override fun onDisConnected(connection: Client) {
            callback?.onDisconnected()
        }

        override fun onHandshakeOk(connection: Client, sessionId: Int) {
            callback?.onHandshakeOk(sessionId)
        }

        override fun onReceivePush(connection: Client, bytes: ByteArray, messageId: Int) {
            callback?.onRecievePush(messageId, bytes)
        }

        override fun onReceiveBinary(connection: Client, bytes: ByteArray, messageId: Int) {
            callback?.onRecieveBinary(messageId, bytes)
        }

        // Acknowledgements are ignored here and not forwarded to callback.
        override fun onAck(messageId: Int, bytes: ByteArray) {}

        override fun onKickUser(deviceId: String, userId: String) {
            callback?.onKickUser(deviceId, userId)
        }
    }

    /**
     * The Boolean returned by Framework.configValid is unused here; any exception it raises
     * propagates out of startPush before a client is created.
     */
    private fun buildConfig(bconfig: PushConfig) : ClientConfig {
        Framework.configValid(bconfig)

        val config = ClientConfig.build().setPublicKey(publicKey).setServerAddress(bconfig.url).setDeviceId(bconfig.devid).setClientVersion(version)
                .setLogger(BPushLog()).setLogEnabled(logEnabled).setCachePath(cachePath).setAutoReconnect(autoReconnect)
                .setTags(bconfig.tags).setAccount(bconfig.account)

        // Storing the config lets retryRestart rebuild the client later and lets bindAccount
        // update the stored account and tags.
        CfgHelper.setBpushConfig(context, bconfig)

        Logger2.info("bpush connect, url = ${bconfig.url}, account = ${bconfig.account}, device = ${bconfig.devid}")

        // Set before the client is created, so getPushConfig returns this config even if create or
        // start then fails.
        lastConfig = bconfig

        return config
    }

    override fun hasStarted(): Boolean {
        return client != null
    }

    override fun hasRunning(): Boolean {
        return client?.isRunning() ?: false
    }

    /**
     * When the client is not running, this starts retryRestart and returns false whatever the
     * restart gives, so a later call sees the new state.
     */
    override fun healthCheck(): Boolean {
        var status = client?.isRunning() ?: false
        if (status) {
            status = client?.healthCheck() ?: false
            Logger2.debug("bpush, health check, state = $status")
        } else {
            // If a client exists but was stopped by pausePush, retryRestart does not rebuild it;
            // it only reports the network as available.
            retryRestart()
            Logger2.warn("bpush, health check, retry restart push")
        }
        return status
    }

    /**
     * Destroying any existing client first keeps at most one client alive per BPush.
     */
    override fun startPush(pushConfig: PushConfig) {
        if (hasStarted())
            destroy()

        client = buildConfig(pushConfig).setClientListener(listener).create()
        // Throws NullPointerException when client is null after create.
        client?.start() ?: throw NullPointerException()
    }

    /**
     * Returns false only when an IllegalArgumentException is caught; a stored config for which
     * configValid returns false skips startPush but still yields true.
     */
    override fun retryRestart(): Boolean {
        val status = if (!hasStarted()) {
            val config = CfgHelper.getBpushConfig(context)
            Logger2.info("bpush, retry restart push")
            try{
                if (Framework.configValid(config))
                    startPush(config)
                true
            } catch (e : IllegalArgumentException) {
                e.printStackTrace()
                false
            }
        } else {
            onNetworkChanged(true)
            true
        }
        return status
    }

    /**
     * stop keeps the client object, so hasStarted stays true and resumePush restarts the same
     * client.
     */
    override fun pausePush() {
        client?.stop()
    }

    override fun resumePush() {
        client?.start()
    }

    override fun destroy() {
        client?.destroy()
        client = null
    }

    override fun onNetworkChanged(hasNetwork: Boolean) {
        client?.onNetStateChange(hasNetwork)
    }

    /**
     * Needs a started client and non-empty account and tags; true means bindUser was requested,
     * and the server's answer arrives later through onBind.
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        var flag = false
        if (hasStarted()) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)) {
                val config = CfgHelper.getBpushConfig(context)
                // Writing the new values into the stored config makes a later retryRestart connect
                // with this account and tags.
                config.account = account
                config.tags = tags
                CfgHelper.setBpushConfig(context, config)
                client?.bindUser(account, tags)
                flag = true
            } else {
                Logger2.warn("bpush, bind account failure, account=$account, tags=$tags")
            }
        } else {
            Logger2.warn("bpush, bind account failure, client no start")
        }
        return flag
    }

    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(messageId: Int, content: ByteArray) {
        client?.ack(messageId, content)
    }

    fun handshake() {
        client?.handshake()
    }

    /**
     * Returns 0 when the client can send, 10001 when it was not started, 10002 when it is not running.
     */
    private fun checkState() : Int {
        // For example, a null client gives 10001, a created but stopped client gives 10002, and a
        // running client gives 0.
        return if (client == null) {
            10001
        } else {
            client?.run {
                if (!isRunning())
                    // run is inline, so this return leaves checkState itself rather than only the
                    // lambda.
                    return 10002
            } ?: throw NullPointerException()
            0
        }
    }

    /**
     * The returned code reflects only the state check; 0 means the content was handed to the
     * client.
     */
    override fun sendBinary(content: ByteArray) : Int {
        val code = checkState()
        if (code == 0)
            client?.sendBinary(PushContent(content))
        return code
    }

    override fun sendPush(content: ByteArray) : Int {
        val code = checkState()
        if (code == 0)
            client?.push(PushContent(content))
        return code
    }

    override fun sendPush(messageId: Int, content: ByteArray) : Int {
        val code = checkState()
        if (code == 0)
            client?.push(messageId, PushContent(content))
        return code
    }

    /**
     * Returns null when no client exists, so callers get no Future.
     */
    fun sendHttpProxy(request: HttpRequest) : Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    override fun sendHttpProxy(url: String, httpBody: HttpBody, replay: HttpReply?) {
        val jsonBody = GsonFactory.getGson().toJson(httpBody).toByteArray(Constant.PUSH_ENCODE)
        val request = HttpRequest(1.toByte(), "$url/push").apply {
            setBody(jsonBody, "application/json; charset=utf-8")
            setTimeout(TimeUnit.SECONDS.toMillis(10).toInt()) // 10 seconds
            setCallback(object : HttpCallback {
                override fun onResponse(httpReply: HttpResponse) {
                    replay?.apply {
                        // Status 200 decodes the body; any other status, such as 404, passes the
                        // reason phrase instead of the body.
                        val body = when (httpReply.statusCode) {
                            200 -> String(httpReply.body, Constant.PUSH_ENCODE)
                            else -> httpReply.reasonPhrase
                        }
                        onResponse(httpReply.statusCode, body)
                    }
                }

                override fun onCancelled() {}
            })
        }
        // With no client the request is dropped and replay is never called.
        client?.sendHttp(request)
    }

    override fun logEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    override fun callback(callback: PushListener) {
        this.callback = callback
    }

    /**
     * Null before the first startPush; destroy does not clear it.
     */
    override fun getPushConfig() : PushConfig? {
        return lastConfig
    }

    private var lastConfig: PushConfig? = null
}
