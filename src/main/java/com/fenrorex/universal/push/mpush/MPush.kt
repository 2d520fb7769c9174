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
import com.mpush.a.a_2
import com.mpush.a.b_2
import com.mpush.a.c.b
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * mpush
 */
class MPush(private val context: Context) : IPush {
    /**
     * Key material is passed to the client builder unchanged through e().
     */
    private val publicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"
    private val version = "1.0"
    private val storagePath: String = Constant.PATH_INTERNAL + "/.mpush"
    private val keepAlive = true
    var logEnabled = true
    var client: a_2? = null
        private set
    private var callback: PushListener? = null
    private var pushConfig: PushConfig? = null

    override fun logEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    /**
     * Persists the config through CfgHelper and keeps it in pushConfig as a side effect, so
     * retryRestart can rebuild the client from the last config used here.
     */
    private fun createClientConfig(config: PushConfig): com.mpush.b.c {
        // The Boolean result is ignored here; retryRestart catches IllegalArgumentException around
        // the path that reaches this call.
        Framework.configValid(config)
        val mpushConfig: com.mpush.b.c = com.mpush.b.c
            .a()
            .e(publicKey)
            .b(config.url)
            .c(config.devid)
            .d(version)
            .a(MPushLog())
            .a(logEnabled)
            .a(storagePath)
            .b(keepAlive)
            .g(config.tags)
            .f(config.account)

        CfgHelper.setMpushConfig(context, config)
        Logger2.info("mpush connect, url = ${config.url}, account = ${config.account}, device = ${config.devid}")
        pushConfig = config
        return mpushConfig
    }

    override fun hasStarted(): Boolean {
        return client != null
    }

    override fun hasRunning(): Boolean {
        return client?.d() ?: false
    }

    /**
     * Returns false whenever d() is false, and in that case starts a restart attempt whose result
     * is ignored. e() is consulted only after d() is true.
     */
    override fun healthCheck(): Boolean {
        var runnging = client?.d() ?: false
        if (runnging) {
            runnging = client?.e() ?: false
            Logger2.debug("mpush, health check, state = $runnging")
        } else {
            retryRestart()
            Logger2.warn("mpush, health check, retry restart push")
        }
        return runnging
    }

    override fun startPush(pushConfig: PushConfig) {
        // Tears down any existing client first, so at most one client is held at a time.
        if (hasStarted()) {
            destroy()
        }
        client = createClientConfig(pushConfig)
            .a(listener)
            .b()
        client!!.a()
    }

    /**
     * Returns false only when an IllegalArgumentException escapes the config check or start. An
     * already started client is not rebuilt; it only gets onNetworkChanged(true).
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
            onNetworkChanged(true)
        }
        return valid
    }

    override fun pausePush() {
        client?.b()
    }

    override fun resumePush() {
        client?.a()
    }

    /**
     * Clearing client makes hasStarted false, so a later retryRestart rebuilds from the saved
     * config.
     */
    override fun destroy() {
        client?.c()
        client = null
    }

    override fun onNetworkChanged(connected: Boolean) {
        client?.a(connected)
    }

    override fun bindAccount(account: String, tags: String): Boolean {
        if (hasStarted()) {
            // Both values must be non-empty. They are saved before the client call so a restart
            // from the saved config carries them.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)) {
                val cfg = CfgHelper.getMpushConfig(context)
                cfg.account = account
                cfg.tags = tags
                CfgHelper.setMpushConfig(context, cfg)

                client?.a(account, tags)
                return true
            }
            Logger2.warn("mpush, bind account failure, account=" + account + ", tags=" + tags)
        } else {
            Logger2.warn("mpush, bind account failure, client no start")
        }
        return false
    }

    override fun unbindAccount() {
        client?.h()
    }

    override fun sendAck(id: Int, content: ByteArray) {
        client?.a(id, content)
    }


    fun handshake() {
        client?.g()
    }

    /**
     * Returns 0 when ready, 10001 when no client exists, and 10002 when a client exists but d() is
     * false.
     */
    private fun checkConnection(): Int {
        var errCode = 0
        if (client == null) {
            errCode = 10001
        } else if (!client!!.d()) {
            errCode = 10002
        }
        return errCode
    }

    /**
     * @return 0 is success, non-zero is error
     */
    override fun sendBinary(content: ByteArray): Int {
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.a(com.mpush.a.e.a(content))
        }
        return errCode
    }

    override fun sendPush(content: ByteArray): Int {
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.b(com.mpush.a.e.a(content))
        }
        return errCode
    }

    override fun sendPush(id: Int, content: ByteArray): Int {
        var errCode = checkConnection()
        if (errCode == 0) {
            client?.a(id, com.mpush.a.e.a(content))
        }
        return errCode
    }

    fun sendHttpProxy(request: b): Future<com.mpush.a.c.c>? {
        return client?.a(request)
    }

    override fun sendHttpProxy(url: String, httpBody: HttpBody, reply: HttpReply?) {
        val body = GsonFactory.getGson().toJson(httpBody)
        val bytes: ByteArray = body.toByteArray(charset = Constant.PUSH_ENCODE)

        val request: b = b(1.toByte(), "${url}/push")
        request.a(bytes, "application/json; charset=utf-8")
        // 10 seconds gives 10000 ms.
        request.a(TimeUnit.SECONDS.toMillis(10).toInt())
        request.a(object : com.mpush.a.c.a {
            override fun onCancelled() {

            }

            override fun onResponse(httpResponse: com.mpush.a.c.c) {
                if (reply != null) {
                    // Only status 200 decodes the body bytes. Any other status passes
                    // httpResponse.b as the reply text.
                    val rsp = when (httpResponse.a) {
                        200 -> String(
                            httpResponse.d,
                            charset = Constant.PUSH_ENCODE
                        )
                        else -> httpResponse.b
                    }
                    reply.onResponse(httpResponse.a, rsp)
                }
            }
        })

        // With no client, the request is dropped and reply is never called.
        client?.a(request)
    }

    override fun callback(callback: PushListener) {
        this.callback = callback
    }

    override fun getPushConfig(): PushConfig? {
        return pushConfig
    }

    /**
     * Forwards events to the PushListener set through callback(). Events arriving before it is set
     * are lost, and acks are ignored.
     */
    private val listener = object : b_2 {
        override fun onUnbind(success: Boolean, reason: String) {
            callback?.onUnbind(success, reason)
        }
        override fun onReceivePush(client: a_2, content: ByteArray, id: Int) {
            callback?.onRecievePush(id, content)
        }
        override fun onAck(id: Int, content: ByteArray) {

        }
        override fun onKickUser(deviceId: String, userId: String) {
            callback?.onKickUser(deviceId, userId)
        }
        override fun onConnected(client: a_2) {
            callback?.onConnected()
        }
        override fun onBind(success: Boolean, reason: String) {
            callback?.onBind(success, reason)
        }
        override fun onDisConnected(client: a_2) {
            callback?.onDisconnected()
        }
        override fun onHandshakeOk(client: a_2, value: Int) {
            callback?.onHandshakeOk(value)
        }
        override fun onReceiveBinary(client: a_2, content: ByteArray, id: Int) {
            callback?.onRecieveBinary(id, content)
        }
    }
}
