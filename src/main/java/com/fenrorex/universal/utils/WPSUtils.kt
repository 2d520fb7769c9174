/*
 * Starts and cancels WPS push-button sessions on Android, both for the device's own hotspot and
 * for joining a network as a client. Hotspot WPS goes through a WifiManager method found by
 * reflection and reports only whether that call went through. Client WPS goes through
 * WifiManager.startWps and passes the framework's callbacks on to an optional WPSCallback. The
 * shared isMonitor flag stops a second client session from starting while one is pending, and both
 * the start and cancel callbacks update it.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WpsInfo
import android.support.annotation.RequiresApi
import com.fenrorex.logger.Logger2
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

@RequiresApi(21)
object WPSUtils {
    /**
     * Becomes true when startWiFiWPS wins its compareAndSet and becomes false when a start or
     * cancel callback reports success or failure. While it is true, startWiFiWPS does nothing and
     * never calls its listener.
     */
    private val isMonitor = AtomicBoolean(false)

    /**
     * Listener that startWiFiWPS and cancelWiFiWPS pass WifiManager's WPS callbacks to; onFailed
     * gets the framework's reason code unchanged.
     */
    interface WPSCallback {
        fun onStarted()
        fun onSucceeded()
        fun onFailed(reason: Int)
    }

    fun startHotspotWPS(context: Context): Boolean {
        return startHotspotWPS(context, false)
    }

    /**
     * With create set, the hotspot is switched on first, but only when a SIM card is present.
     * Returns true only when the reflected call is invoked without throwing. No callback is
     * passed, so true says nothing about whether pairing later succeeds. Any exception from the
     * lookup or the invoke is printed and gives false.
     */
    fun startHotspotWPS(context: Context, create: Boolean): Boolean {
        if (create) {
            if (Utils.hasSimCard(context)) {
                if (!Utils.isApEnabled(context))
                    Utils.enableAP(context, true)
            } else {
                Logger2.warn("open hotspot failure, not has sim card")
            }
        }

        if (Utils.isApEnabled(context)) {
            val wifiManager: WifiManager = context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE) as WifiManager

            try {
                // softApStartWps is not public API, so it is looked up by reflection
                val saMethod: Method = wifiManager.javaClass
                    .getMethod("softApStartWps", WpsInfo::class.java, WifiManager.WpsCallback::class.java)

                val wpsInfo = WpsInfo()
                // PBC selects push-button setup, so no PIN is involved.
                wpsInfo.setup = WpsInfo.PBC
                saMethod.invoke(wifiManager, wpsInfo, null)

                Logger2.log("start hotspot wps ok")
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Logger2.error("start hotspot wps failure, hotspot ap not enable")
        }
        return false
    }

    fun startWiFiWPS(context: Context, l: WPSCallback?) {
        startWiFiWPS(context, false, l)
    }

    fun startWiFiWPS(context: Context, create: Boolean, l: WPSCallback?) {
        val wifiManager: WifiManager = context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (create) {
            if (!wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(true)
        }

        val wpsInfo = WpsInfo()
        wpsInfo.setup = WpsInfo.PBC
        // Only the caller that flips the flag from false to true starts a session; a repeated or
        // concurrent call returns without doing anything.
        if (isMonitor.compareAndSet(false, true)) {
            wifiManager.startWps(wpsInfo,
                object : WifiManager.WpsCallback() {
                    override fun onFailed(reason: Int) {
                        isMonitor.set(false)
                        l?.onFailed(reason)
                        Logger2.log("start wifi wps fialure, reason = $reason")
                    }

                    override fun onStarted(pin: String?) {
                        isMonitor.set(true)
                        l?.onStarted()
                        Logger2.log("start wifi wps started")
                    }

                    override fun onSucceeded() {
                        isMonitor.set(false)
                        l?.onSucceeded()
                        Logger2.log("start wifi wps succeeded")
                    }
                })
        }
    }

    /**
     * Asks the framework to cancel a pending client WPS session. A success or failure callback
     * clears isMonitor so that a new session can start.
     */
    fun cancelWiFiWPS(context: Context, l: WPSCallback?) {
        val wifiManager: WifiManager = context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        wifiManager.cancelWps(object : WifiManager.WpsCallback() {
            override fun onFailed(reason: Int) {
                isMonitor.set(false)
                l?.onFailed(reason)
                Logger2.log("cancel wifi wps fialure, reason = $reason")
            }

            override fun onStarted(pin: String?) {
                isMonitor.set(true)
                l?.onStarted()
                Logger2.log("cancel wifi wps started")
            }

            override fun onSucceeded() {
                isMonitor.set(false)
                l?.onSucceeded()
                Logger2.log("cancel wifi wps succeeded")
            }
        })
    }
}
