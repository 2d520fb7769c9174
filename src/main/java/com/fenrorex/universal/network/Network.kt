/*
 * Tracks device connectivity through a broadcast receiver and notifies registered callbacks when
 * the state changes. init registers the receiver at most once and reads the current state. The
 * receiver updates hasNetwork and networkType and calls every callback only on a switch between
 * connected and disconnected. destroy unregisters the receiver, which lets a later init register
 * it again.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo.State
import com.fenrorex.universal.utils.NetworkUtils
import java.util.concurrent.atomic.AtomicBoolean

object Network {

    /**
     * The flag is cleared only after unregisterReceiver succeeds. If that call throws, the flag
     * stays true and init will not register again.
     */
    private val receiverRegistered = AtomicBoolean(false)

    var hasNetwork = false
    val TYPE_WIFI = NetworkUtils.NETWORK_CLASS_WIFI
    val TYPE_MOBILE = NetworkUtils.NETWORK_CLASS_MOBILE
    val TYPE_ETHERNET = NetworkUtils.NETWORK_CLASS_ETHERNET
    val TYPE_UNKNOWN = NetworkUtils.NETWORK_CLASS_UNKNOWN

    var networkType: Int = TYPE_UNKNOWN

    /**
     * This is set only by the receiver. It starts as UNKNOWN and init does not change it, so the
     * first broadcast after init always notifies callbacks.
     */
    private var NETWORK_STATE: State = State.UNKNOWN

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.INET_CONDITION_ACTION" -> {
                    hasNetwork = NetworkUtils.hasNetwork(context!!)
                    if (hasNetwork) {
                        // While the device stays connected, for example moving from Wi-Fi to
                        // mobile, no callback fires and networkType is not refreshed.
                        if (NETWORK_STATE != State.CONNECTED) {
                            NETWORK_STATE = State.CONNECTED
                            networkType = NetworkUtils.hasNetworkType(context)
                            for (callback in callbacks.values) {
                                callback.onNetworkTransform(hasNetwork, networkType)
                            }
                        }
                    } else {
                        if (NETWORK_STATE != State.DISCONNECTED) {
                            NETWORK_STATE = State.DISCONNECTED
                            for (callback in callbacks.values) {
                                // Callbacks receive TYPE_UNKNOWN before networkType itself is
                                // reset below.
                                callback.onNetworkTransform(hasNetwork, TYPE_UNKNOWN)
                            }
                        }
                        networkType = TYPE_UNKNOWN
                    }
                }
            }
        }
    }

    interface ICallback {
        fun onNetworkTransform(hasNetwork: Boolean, networkType: Int)
    }

    /**
     * Keyed by tag, so registering an existing tag replaces its earlier callback.
     */
    private val callbacks: MutableMap<String, ICallback> = mutableMapOf()

    fun register(tag: String, callback: ICallback) {
        callbacks[tag] = callback
    }

    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    internal fun init(context: Context) {
        if (receiverRegistered.compareAndSet(false, true)) {
            registerReceiver(context)
        }
        // These lines run on every init call, even when the receiver is already registered.
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        unregisterReceiver(context)
    }

    private fun registerReceiver(context: Context) {
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.conn.INET_CONDITION_ACTION")
        context.registerReceiver(mReceiver, filter)
    }

    private fun unregisterReceiver(context: Context) {
        try {
            context.unregisterReceiver(mReceiver)
            receiverRegistered.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
