/*
 * Boots the shared layer from a DeviceInfo. It stores the info and initialises networking and the
 * config tables with the application context. It then starts the MPush service and, when the info
 * supports it, the BPush service, each by an Intent carrying a PushConfig built from the info and
 * followed by a connect call. Until init runs, deviceInfo and getDeviceInfo return null. A push
 * config with an empty field is logged, and that channel is skipped.
 */
package com.fenrorex.universal.app

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.bpush.BPushService
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.push.mpush.MPushService
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.UUIDHelper

/**
 * Start of the universal layer: holds the device info, watches the network, parses the config
 * tables and starts the push channels.
 */
object Framework {

    /**
     * Renames the JVM getter to currentDeviceInfo() so it does not clash with the static
     * getDeviceInfo() below.
     */
    @get:JvmName("currentDeviceInfo")
    var deviceInfo: DeviceInfo? = null
        private set

    @JvmStatic
    fun getDeviceInfo(): DeviceInfo? = deviceInfo

    /**
     * Starts with this device's own info: the push address saved in the push prefs
     * ("mpush_url"), else Constant.MPUSH_URL; the device id from UUIDHelper.
     */
    @JvmStatic
    fun init(context: Context) {
        init(context, defaultDeviceInfo(context))
    }

    @JvmStatic
    fun init(context: Context, info: DeviceInfo) {
        val app = context.applicationContext
        deviceInfo = info
        Network.init(app)
        ConfigUtils.initConfigs(app)

        startPush(app, MPushService::class.java,
                PushConfig(info.pushUrl, info.pushAccount, info.pushDevid, info.pushTags))
        MPushHelper.connect(app)
        if (info.isSupportBpush) {
            // BPush takes its own address, the saved one from the BPush prefs or else
            // Constant.BPUSH_URL, but shares account, device id and tags with MPush.
            val saved = CfgHelper.getBpushConfig(app).url
            val url = if (TextUtils.isEmpty(saved)) Constant.BPUSH_URL else saved
            startPush(app, BPushService::class.java,
                    PushConfig(url, info.pushAccount, info.pushDevid, info.pushTags))
            BPushHelper.connect(app)
        }
    }

    /**
     * @return false for no config; true for a config with url, account, devid and tags
     * @throws IllegalArgumentException naming the first of them that is empty
     */
    @JvmStatic
    fun configValid(config: PushConfig?): Boolean {
        if (config == null) return false
        // Each require throws IllegalArgumentException with its message, so only the first empty
        // field is named; for example, account is named when both account and tags are empty.
        require(!TextUtils.isEmpty(config.url)) { "push config: url is empty" }
        require(!TextUtils.isEmpty(config.account)) { "push config: account is empty" }
        require(!TextUtils.isEmpty(config.devid)) { "push config: devid is empty" }
        require(!TextUtils.isEmpty(config.tags)) { "push config: tags is empty" }
        return true
    }

    /**
     * Catches and logs instead of throwing, so a bad config or a refused startService does not
     * abort init. startService throws IllegalStateException for a background start on newer
     * Android.
     */
    private fun startPush(context: Context, service: Class<*>, config: PushConfig) {
        try {
            if (configValid(config)) {
                context.startService(Intent(context, service)
                        .setAction(Constant.ACTION_START_PUSH)
                        .putExtra(Constant.PUSH_EXTRA_CONFIG, config))
            }
        } catch (e: IllegalArgumentException) {
            Logger2.exception(e, "push not started")
        } catch (e: IllegalStateException) {
            Logger2.exception(e, "push not started")
        }
    }

    private fun defaultDeviceInfo(context: Context): DeviceInfo {
        // The one UUIDHelper id serves as device id, account and identification, and the package
        // name is the push tag.
        val devid = UUIDHelper.getUUID(context)
        val saved = CfgHelper.getMpushConfig(context).url
        return DeviceInfo()
                .setPushUrl(if (TextUtils.isEmpty(saved)) Constant.MPUSH_URL else saved)
                .setPushDevid(devid)
                .setPushAccount(devid)
                .setPushTags(context.packageName)
                .setSupportBpush(true)
                .setDevType(Constant.DEV_PARTNER_APP)
                .setOnlyMarkType(Constant.ID_TYPE_SN)
                .setIdentification(devid)
                .setAutoUpdateConfig(true)
    }
}
