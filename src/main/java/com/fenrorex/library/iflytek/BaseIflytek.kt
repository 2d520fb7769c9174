/*
 * Keeps hasEthernet in step with whether the current network type is Ethernet. The value is
 * checked once at construction and again on every connectivity-change broadcast. Constructing an
 * instance registers a receiver on the given context, so onDestroy must be called to unregister
 * it.
 */
package com.fenrorex.library.iflytek

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.fenrorex.universal.utils.NetworkUtils

open class BaseIflytek(private val context: Context) {

    var hasEthernet: Boolean = false

    private val mRecevier = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION, the same
            // action the filter registers.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent?.action) {
                checkNetwork()
            }
        }
    }

    init {
        registerReceiver()

        // Sets the starting value right away, so hasEthernet is correct before any broadcast
        // arrives.
        checkNetwork()
    }

    private fun checkNetwork() {
        hasEthernet =
                NetworkUtils.hasNetworkType(context) == NetworkUtils.NETWORK_CLASS_ETHERNET
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        context.registerReceiver(mRecevier, intentFilter)
    }

    private fun unregisterReceiver() {
        // unregisterReceiver throws if the receiver is not registered; catching it lets onDestroy
        // run more than once.
        try {
            context.unregisterReceiver(mRecevier)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onDestroy() {
        unregisterReceiver()
    }
}
