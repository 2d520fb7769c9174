/*
 * Wraps an mpush Client behind the IPush interface so the app can start, stop and query one push
 * connection and send data through it. startPush turns a PushConfig into a ClientConfig, saves
 * that config through CfgHelper, then creates and starts a client whose listener forwards
 * connection and message events to the registered PushListener. retryRestart rebuilds a client
 * from the saved config when none exists, so a stored config lets the connection come back after
 * destroy. The client, the current pushConfig and the callback are shared state: the send methods
 * check the client first, and events that arrive before callback() is set are dropped.
 */
package com.fenrorex.universal.push.mpush

import android.content.Context
import android.text.TextUtils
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
import com.mpush.api.Client
import com.mpush.api.ClientListener
import com.mpush.api.http.HttpCallback
import com.mpush.api.http.HttpRequest
import com.mpush.api.http.HttpResponse
import com.mpush.api.push.PushContext
import com.mpush.client.ClientConfig
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * mpush
 */
class MPush(private val context: Context) : IPush {
    /**
     * Key material is passed to the client builder unchanged through setPublicKey().
     */
    private val publicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"
    private val version = "1.0"
    /**
     * Becomes the client's cache path under the app's internal storage directory.
     */
    private val storagePath: String = Constant.PATH_INTERNAL + "/.mpush"
    private val keepAlive = true
    /**
     * Read only when createClientConfig runs, so changing it after startPush takes effect on the
     * next start.
     */
    var logEnabled = true
    /**
     * Null means not started; hasStarted, checkConnection and retryRestart all branch on this, and
     * destroy resets it.
     */
    var client: Client? = null
        private set
    private var callback: PushListener? = null
    /**
     * Set by each createClientConfig call and returned by getPushConfig; destroy does not clear
     * it.
     */
    private var pushConfig: PushConfig? = null

    override fun logEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    private fun createClientConfig(config: PushConfig): ClientConfig {
        // The result is not used here; the call is made only for its check on config.
        Framework.configValid(config)
        val mpushConfig: ClientConfig = ClientConfig
            .build()
            .setPublicKey(publicKey)
            .setServerAddress(config.url)
            .setDeviceId(config.devid)
            .setClientVersion(version)
            .setLogger(MPushLog())
            .setLogEnabled(logEnabled)
            .setCachePath(storagePath)
            .setAutoReconnect(keepAlive)
            .setTags(config.tags)
            .setAccount(config.account)

        // Saving the config lets retryRestart and bindAccount read it back later, even after the
        // client is gone.
        CfgHelper.setMpushConfig(context, config)
        Logger2.info("mpush connect, url = ${config.url}, account = ${config.account}, device = ${config.devid}")
        pushConfig = config
        return mpushConfig
    }

    override fun hasStarted(): Boolean {
        return client != null
    }

    override fun hasRunning(): Boolean {
        // Unlike hasStarted, this is false for a client that exists but has been stopped by
        // pausePush or has lost its connection.
        return client?.isRunning() ?: false
    }

    /**
     * Returns false whenever isRunning() is false, and in that case starts a restart attempt whose
     * result is ignored. healthCheck() is consulted only after isRunning() is true.
     */
    override fun healthCheck(): Boolean {
        var runnging = client?.isRunning() ?: false
        if (runnging) {
            runnging = client?.healthCheck() ?: false
            Logger2.debug("mpush, health check, state = $runnging")
        } else {
            retryRestart()
            Logger2.warn("mpush, health check, retry restart push")
        }
        return runnging
    }

    /**
     * Any existing client is destroyed first, so at most one client is held and its listener stops
     * forwarding to callback.
     */
    override fun startPush(pushConfig: PushConfig) {
        if (hasStarted()) {
            destroy()
        }
        // listener is a property initialized when MPush is constructed, so it is already set
        // whenever startPush runs.
        client = createClientConfig(pushConfig)
            .setClientListener(listener)
            .create()
        client!!.start()
    }

    /**
     * Returns false only when an IllegalArgumentException is caught; a config that fails
     * configValid skips startPush but still returns true.
     */
    override fun retryRestart(): Boolean {
        var valid = true
        if (!hasStarted()) {
            val config = CfgHelper.getMpushConfig(context)
            Logger2.info("mpush, retry restart push")
            try {
                if (Framework.configValid(config)) {
                    startPush(config)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                valid = false
            }
        } else {
            // With a client present, a restart is replaced by reporting the network as connected
            // so the client can reconnect itself.
            onNetworkChanged(true)
        }
        return valid
    }

    /**
     * Stops without destroying, so hasStarted stays true and resumePush can start the same client
     * again.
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

    override fun onNetworkChanged(connected: Boolean) {
        client?.onNetStateChange(connected)
    }

    /**
     * Both values must be non-empty; for example account "a" with tags "" logs a warning and
     * returns false without contacting the server.
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        if (hasStarted()) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)) {
                val cfg = CfgHelper.getMpushConfig(context)
                cfg.account = account
                cfg.tags = tags
                // The new account and tags are saved before binding, so a later restart from the
                // saved config binds them again.
                CfgHelper.setMpushConfig(context, cfg)

                client?.bindUser(account, tags)
                return true
            }
            Logger2.warn("mpush, bind account failure, account=" + account + ", tags=" + tags)
        } else {
            Logger2.warn("mpush, bind account failure, client no start")
        }
        return false
    }

    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(id: Int, content: ByteArray) {
        client?.ack(id, content)
    }


    fun handshake() {
        client?.handshake()
    }

    /**
     * Returns 0 when ready, 10001 when no client exists, and 10002 when a client exists but isRunning()
     * is false.
     */
    private fun checkConnection(): Int {
        var errCode = 0
        if (client == null) {
            errCode = 10001
        } else if (!client!!.isRunning()) {
            errCode = 10002
        }
        return errCode
    }

    /**
     * @return 0 is success, non-zero is error
     */
    override fun sendBinary(content: ByteArray): Int {
        // With a non-zero code nothing is sent; the caller gets 10001 or 10002 back to tell which
        // check failed.
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.sendBinary(PushContext(content))
        }
        return errCode
    }

    override fun sendPush(content: ByteArray): Int {
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.push(PushContext(content))
        }
        return errCode
    }

    override fun sendPush(id: Int, content: ByteArray): Int {
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.push(id, PushContext(content))
        }
        return errCode
    }

    /**
     * Returns null when no client exists, so the caller cannot tell a missing client from a
     * request that has not been sent.
     */
    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    override fun sendHttpProxy(url: String, httpBody: HttpBody, reply: HttpReply?) {
        // The body is Gson JSON encoded with Constant.PUSH_ENCODE, while the content type given
        // below names utf-8.
        val body = GsonFactory.getGson().toJson(httpBody)
        val bytes: ByteArray = body.toByteArray(charset = Constant.PUSH_ENCODE)

        val request: HttpRequest = HttpRequest(1.toByte(), "${url}/push")
        request.setBody(bytes, "application/json; charset=utf-8")
        // 10 seconds converted to 10000 milliseconds.
        request.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        request.setCallback(object : HttpCallback {
            // A cancelled request never reaches reply, so callers get no callback in that case.
            override fun onCancelled() {

            }

            override fun onResponse(httpResponse: HttpResponse) {
                if (reply != null) {
                    // Only status 200 decodes the body bytes. Any other status passes
                    // httpResponse.reasonPhrase as the reply text.
                    val rsp = when (httpResponse.statusCode) {
                        200 -> String(
                            httpResponse.body,
                            charset = Constant.PUSH_ENCODE
                        )
                        else -> httpResponse.reasonPhrase
                    }
                    reply.onResponse(httpResponse.statusCode, rsp)
                }
            }
        })

        // With no client the request is dropped and reply is never called.
        client?.sendHttp(request)
    }

    override fun callback(callback: PushListener) {
        this.callback = callback
    }

    override fun getPushConfig(): PushConfig? {
        return pushConfig
    }

    /**
     * Forwards client events to callback, swapping (content, id) to (id, content) for received
     * data; onAck events are ignored.
     */
    private val listener = object : ClientListener {
        override fun onUnbind(success: Boolean, reason: String) {
            callback?.onUnbind(success, reason)
        }
        override fun onReceivePush(client: Client, content: ByteArray, id: Int) {
            callback?.onRecievePush(id, content)
        }
        override fun onAck(id: Int, content: ByteArray) {

        }
        override fun onKickUser(deviceId: String, userId: String) {
            callback?.onKickUser(deviceId, userId)
        }
        override fun onConnected(client: Client) {
            callback?.onConnected()
        }
        override fun onBind(success: Boolean, reason: String) {
            callback?.onBind(success, reason)
        }
        override fun onDisConnected(client: Client) {
            callback?.onDisconnected()
        }
        override fun onHandshakeOk(client: Client, value: Int) {
            callback?.onHandshakeOk(value)
        }
        override fun onReceiveBinary(client: Client, content: ByteArray, id: Int) {
            callback?.onRecieveBinary(id, content)
        }
    }
}
