/*
 * Sends device information over the MPush connection and routes the server's reply to listeners.
 * On first use, the init block subscribes to MPushHelper. Each connect stores the IMPush and
 * registers the reply handler, and each disconnect unregisters it, drops the reference and
 * subscribes again on the main thread. reportDeviceInfo writes an "iq" packet to
 * DeviceBasicInformationHandler. The reply is parsed into BaseReply<ReportReply>; iCallback hears
 * only of code 8000, while callback hears of every parsed reply.
 */
package com.fenrorex.universal.push.report

import android.os.Handler
import android.os.Looper
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.entity.push.ReportInfo
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.utils.Utils

object ReportHepler {

    private val TAG = ReportHepler::class.java.name
    /**
     * Receives each parsed reply code: 8000 is passed on as 0, a null code as -1, and other codes
     * unchanged.
     */
    var callback: IReportCallback? = null
    /**
     * Gets only successful reply bodies, and is called before callback.
     */
    internal var iCallback: ICallback? = null

    /**
     * Set on connect and cleared on disconnect. While it is null, registerHandler does nothing and
     * reportDeviceInfo returns false.
     */
    private var iMPush: IMPush? = null

    init {
        initReport()
    }

    /**
     * Replies without a body are dropped silently. The body is round-tripped through Gson JSON to
     * get a typed BaseReply<ReportReply>.
     */
    internal fun registerHandler() {
        iMPush?.register("iq", "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler", object : MessageHandler {
            override fun handler(packet: Packet<*>, messageBuffer: ByteArray?, push: IMPush) {
                if (packet.body != null) {
                    val json = GsonFactory.getGson().toJson(packet.body)
                    Logger2.debug("reply report device info : $json")
                    val type = Utils.genericType<BaseReply<ReportReply>>()
                    val body: BaseReply<ReportReply>? = GsonFactory.getGson().fromJson(json, type)
                    if (body != null) {
                        // For example, a reply with a null code reaches callback as -1.
                        var code: Int = body.code ?: -1
                        if (code == 8000) {
                            iCallback?.onReportReply(body.body)
                            // a successful reply is reported as 0
                            code = 0
                        }
                        callback?.onReport(code, body.body)
                    }
                }
            }
        })
    }

    private fun initReport() {
        MPushHelper.addCallback(TAG, object : MPushHelper.ICallback {
            override fun onConnected(push: IMPush?) {
                this@ReportHepler.iMPush = push
                registerHandler()
                Logger2.info("ReportHelper, push connect")
            }

            override fun onDisconnected() {
                // Removes the reply handler. MPushHelper clears its callbacks after this call: this
                // one is added again, so the next connect registers the handler.
                iMPush?.unregister("iq", "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler")
                iMPush = null
                // Posting defers the re-add until this callback has returned, so the clearing
                // described above does not remove it.
                Handler(Looper.getMainLooper()).post { initReport() }
                Logger2.info("ReportHelper, push disconnect")
            }
        })
    }

    /**
     * 上报客户端相关信息
     */
    fun reportDeviceInfo(info: ReportInfo):Boolean {
        val msg = BaseMsg(info)
        // The packet goes to the stored account. With no connection the account is null and
        // sendPush is never reached.
        val packet = Packet("iq", "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler", body = msg,to = iMPush?.getPushConfig()?.account)
        val json = GsonFactory.getGson().toJson(packet)
        val data = json.toByteArray(Constant.PUSH_ENCODE)
        val state = iMPush?.sendPush(data)
        Logger2.debug("report device info, state : " + state + ", json : " + json)
        // Only a send state of 0 counts as success, and no connection gives a null state and
        // false. The server's answer arrives later through the registered handler.
        if (state != null && state == 0){
            return true
        }

        return false
    }

}
