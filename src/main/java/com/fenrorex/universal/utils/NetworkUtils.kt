/*
 * Reads network facts about the device: a MAC address chosen by interface name, the first
 * non-loopback IPv4 address, and the active connection's state and type from ConnectivityManager.
 * The NETWORK_CLASS values are the codes that hasNetworkType returns.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.text.TextUtils
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

object NetworkUtils {
    val NETWORK_CLASS_UNKNOWN = 0
    val NETWORK_CLASS_WIFI = 1
    val NETWORK_CLASS_ETHERNET = 2
    val NETWORK_CLASS_MOBILE = 3

    /**
     * 获取MAC地址
     *
     * @param name eth or wlan
     */
    fun getMacAddress(name: String): String {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                val interfaceName = nif.name
                if (TextUtils.isEmpty(interfaceName)) {
                    continue
                }
                if (!interfaceName.contains(name)) {
                    continue
                }
                val macBytes = nif.hardwareAddress ?: continue
                if (macBytes.isEmpty()) {
                    continue
                }
                val res1 = StringBuffer()
                for (b in macBytes) {
                    // For a Byte, %02X prints the unsigned value as two digits, so -1 becomes
                    // "FF".
                    res1.append(String.format("%02X:", b))
                }

                // Removes the trailing colon that the loop leaves after the last byte.
                if (res1.length > 0) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (ex: SocketException) {
            ThrowableExtension.printStackTrace(ex)
        }

        return ""
    }

    @Throws(SocketException::class)
    fun getLocalIP(): String? {
        var localIP: String? = null
        var networkInterface: NetworkInterface? = null
        val enumeration = NetworkInterface.getNetworkInterfaces()
        while (localIP == null && enumeration.hasMoreElements()) {
            networkInterface = enumeration.nextElement()
            val inetAddressEnumeration = networkInterface!!.inetAddresses
            while (inetAddressEnumeration.hasMoreElements()) {
                val inetAddress = inetAddressEnumeration.nextElement()
                if (inetAddress is Inet6Address) {
                    continue
                }
                val hostAddress = inetAddress.hostAddress
                if ("127.0.0.1" == hostAddress) {
                    continue
                }
                localIP = hostAddress
                // This break ends only the inner loop. The outer loop then stops because localIP
                // is no longer null.
                break
            }
        }

        return localIP
    }

    fun hasNetwork(context: Context): Boolean {
        val manager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, info is null and the result is false.
        val info = manager.activeNetworkInfo
        return info?.isConnected ?: false
    }

    fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * @return
     * - NETWORK_CLASS_UNKNOWN 未连接
     * - NETWORK_CLASS_WIFI WIFI
     * - NETWORK_CLASS_ETHERNET 以太网
     * - NETWORK_CLASS_MOBILE 移动网络
     */
    fun hasNetworkType(context: Context): Int {
        var netInfo = NETWORK_CLASS_UNKNOWN
        // Connection types other than mobile, Wi-Fi and Ethernet leave the result as
        // NETWORK_CLASS_UNKNOWN, the same as when there is no connection.
        val info = getConnectivityManager(context).activeNetworkInfo
        if (info?.isConnected == true) {
            when (info.type) {
                ConnectivityManager.TYPE_MOBILE -> netInfo = NETWORK_CLASS_MOBILE
                ConnectivityManager.TYPE_WIFI -> netInfo = NETWORK_CLASS_WIFI
                ConnectivityManager.TYPE_ETHERNET -> netInfo = NETWORK_CLASS_ETHERNET
            }
        }
        return netInfo
    }
}
