/*
 * Helpers over the system WifiManager taken from the application context: a state query, on and
 * off switches, and a blocking enable that polls until wifi reports enabled, used by
 * IflytekSynthesis.restartInit.
 */
package com.fenrorex.library.iflytek

import android.content.Context
import android.net.wifi.WifiManager
import com.fenrorex.logger.Logger2
import java.util.concurrent.atomic.AtomicBoolean

object WifiUtil {

    private val initFlag = AtomicBoolean(false)

    private fun getWifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun isWifiEnabled(context: Context): Boolean {
        // Only WIFI_STATE_ENABLED counts, so a radio that is still enabling reads as false.
        return getWifiManager(context).wifiState == WifiManager.WIFI_STATE_ENABLED
    }

    fun enableWifi(context: Context) {
        val manager = getWifiManager(context)
        manager.isWifiEnabled = true
    }

    fun disableWifi(context: Context) {
        val manager = getWifiManager(context)
        manager.isWifiEnabled = false
    }

    fun enableWifiAndWait(context: Context): Boolean {
        enableWifi(context)
        // wait wifi startup
        var sec = 60 * 10
        while (!isWifiEnabled(context) && sec > 0) {
            try { Thread.sleep(10) } catch (e: Exception) { e.printStackTrace() }
            sec--
        }
        Logger2.info("wifi state ${isWifiEnabled(context)}")
        // The state is read again after the loop, so the result is false after a timeout and true
        // if wifi came up.
        return isWifiEnabled(context)
    }
}
