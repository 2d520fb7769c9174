/*
 * Runs the MPush push service and uses its connection to fetch configuration updates. When the
 * base service reports a connected bind with an account, or a wake-up while the network is up,
 * updateConfigIfNeeded sends an "iq" request to ConfigurationFileHandler on a background thread.
 * The request is guarded by the updating flag and by a local config_download.txt switch. The reply
 * comes back through the handler registered in onCreate, which parses it and passes a successful
 * body to ConfigHelper. MPushBinder gives bound clients this service instance.
 */
package com.fenrorex.universal.push.mpush

import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.IPushService
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.utils.NetworkUtils
import com.fenrorex.universal.utils.Utils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

class MPushService: IPushService() {

    /**
     * Reads the switch from config_download.txt in the config directory. A missing file gives
     * true, and a first line of exactly "1" gives true. An empty file or any other first line
     * gives false, and an IOException falls through to true.
     */
    private fun isConfigDownloadEnabled(): Boolean {
        var br: BufferedReader? = null

        try {
            val file = File(Constant.getConfigPath(this), "config_download.txt")
            if (file.exists()) {
                br = BufferedReader(FileReader(file))
                return "1" == br.readLine()
            }

            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (br != null) {
                try {
                    br.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return true
    }

    /**
     * Returned from onBind(Intent) so a bound client can call getService() and use this instance
     * directly.
     */
    inner class MPushBinder : android.os.Binder() {
        fun getService(): MPushService {
            return this@MPushService
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The reply handler is registered when the service is created, so replies to requests sent
        // later find it in place.
        registerConfig()
    }

    override val heartbeatAction = "com.fenrorex.universal.hearbeat.mpush"

    override fun buildPush(): IPush = MPush(applicationContext)

    override fun onBind(intent: Intent): IBinder = MPushBinder()

    override fun onBind(connected: Boolean, account: String?) {
        super.onBind(connected, account)
        // A config request is sent only for a connected bind with a non-empty account, because the
        // request is addressed to that account.
        if (connected && !TextUtils.isEmpty(account)) {
            updateConfigIfNeeded()
        }
    }

    override fun onWakeupSystem() {
        super.onWakeupSystem()
        // Wake-ups without network are skipped.
        if (NetworkUtils.hasNetwork(this))
            updateConfigIfNeeded()
    }

    /**
     * True while a config request is being built and sent, so concurrent triggers don't send
     * duplicates.
     */
    private val updating = AtomicBoolean(false)

    private fun updateConfigIfNeeded() {
        // The flag is checked on the calling thread, and null device info counts as disabled.
        if (Framework.getDeviceInfo()?.isAutoUpdateConfig == true) {
            Thread {
                // If another thread is already sending, this thread exits without sending.
                if (updating.compareAndSet(false, true)) {
                    if (isConfigDownloadEnabled()) { //判断是否开启了下载
                        val body = com.fenrorex.universal.utils.config.ConfigHelper.getRequestBody(applicationContext)
                        val packet = Packet("iq", "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler", body = body, to = account)
                        val json = GsonFactory.getGson().toJson(packet)
                        val data = json.toByteArray(Constant.PUSH_ENCODE)
                        val state = sendPush(data)
                        Logger2.debug("check config, state = $state, json = $json")
                    }
                    // Cleared right after sending rather than on reply, so a later trigger can
                    // send again while a reply is still pending.
                    updating.set(false)
                }
            }.start()
        }
    }

    private fun registerConfig() {
        register("iq", "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler", object : MessageHandler {
            override fun handler(packet: Packet<*>, messageBuffer: ByteArray?, push: IMPush) {
                Logger2.debug("check config reply packet = $packet")
                if (packet.body != null) {
                    // The body arrives as an untyped object. fastjson turns it back into JSON, and
                    // Gson parses that into the typed reply.
                    val json = JSON.toJSONString(packet.body)
                    val type = Utils.genericType<BaseReply<RespondCfgBody>>()
                    val body = GsonFactory.getGson().fromJson<BaseReply<RespondCfgBody>>(json, type)
                    if (body != null) {
                        val code = body.code
                        // 8000 is the success code. A successful reply with a null body is
                        // ignored.
                        if (code == 8000) {
                            body.body?.let { com.fenrorex.universal.utils.config.ConfigHelper.handlerConfig(applicationContext, it) }
                        } else {
                            Logger2.warn("update config reply code = $code")
                        }
                    } else {
                        Logger2.warn("update config reply body is null")
                    }
                } else {
                    Logger2.warn("update config body is null")
                }
            }
        })
    }
}
