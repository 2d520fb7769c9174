/*
 * Collects stateless device and app helpers: hardware identifiers, a random UUID, version info,
 * URL trimming, reboot and shutdown, foreground and process checks, PCM conversion, screen
 * metrics, MIME guessing, hotspot and SIM state, and a language tag. Several reach hidden platform
 * APIs by reflection and swallow failures, returning null, -1 or false, or falling back as
 * shutdown does to Command.shutdown. The only stored value is ENDIAN. isAppProcess builds on
 * getProcessName, and volumeMeasure builds on bytesToShorts.
 */
package com.fenrorex.universal.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import com.fenrorex.device.ApiKeys
import com.fenrorex.universal.shell.Command
import com.google.gson.reflect.TypeToken

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID

object Utils {

    /** the full generic type of T, for Gson */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    /**
     * True when the device's native byte order is big-endian; computed once when Utils is first
     * used.
     */
    val ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN

    /**
     * Read afresh on each access; null when the device has no Bluetooth adapter.
     */
    val bluetoothMac: String?
        @SuppressLint("MissingPermission", "HardwareIds")
        get() {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            return if (adapter != null){ adapter.address} else null
        }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.deviceId
    }

    /**
     * A random UUID with its four dashes removed, leaving 32 hex characters.
     */
    fun getUUID(): String {
        val uid: String = UUID.randomUUID().toString()
        return uid.replace("-", "")
    }

    /**
     * Returns null when Build.SERIAL equals the fixed string below, compared ignoring case;
     * otherwise returns the serial as is.
     */
    @SuppressLint("HardwareIds")
    fun getSN(): String? = if (Build.SERIAL.equals("0123456789ABCDEF", true)) null else Build.SERIAL

    fun getVersionName(content: Context): String? {
        var name: String? = null
        try {
            val packageInfo = content.packageManager.getPackageInfo(content.packageName, 0)
            name = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return name
    }

    fun getVersionCode(content: Context): Int? {
        var code: Int? = null
        try {
            val packageInfo = content.packageManager.getPackageInfo(content.packageName, 0)
            code = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return code
    }

    fun getBasUrl(url: String): String {
        // ws://
        var url = url
        val scheme: String
        val index = url.indexOf("://")
        if (index != -1) {
            scheme = url.substring(0, index + 3)
            url = url.substring(index + 3)
        } else {
            scheme = ""
        }

        // ws://182/xxxx or ws://182/.xxxx
        val index1 = url.indexOf("/")
        if (index1 != -1) {
            url = url.substring(0, index1 + 1)
        }

        return scheme + url
    }

    /**
     * Only sends an ACTION_REBOOT broadcast with the three extras below; nothing is awaited or
     * checked.
     */
    fun reboot(context: Context) {
        val intent1 = Intent(Intent.ACTION_REBOOT)
        intent1.putExtra("nowait", 1)
        intent1.putExtra("interval", 1)
        intent1.putExtra("window", 0)
        context.sendBroadcast(intent1)
    }

    /**
     * Gets the "power" binder from ServiceManager, wraps it as IPowerManager through its Stub, and
     * calls its two-boolean shutdown. Any exception on this path, including a missing method or a
     * null interface, falls back to Command.shutdown().
     */
    fun shutdown() {

        try {
            val serviceManagerClass = Class.forName("android.os.ServiceManager")
            val getService = serviceManagerClass.getMethod("getService", String::class.java)
            val oRemoteService = getService.invoke(null as Any?, "power")

            val cStub = Class.forName("android.os.IPowerManager\$Stub")
            val shutdown = cStub.getMethod("asInterface", IBinder::class.java)
            val oIPowerManager = shutdown.invoke(null as Any?, oRemoteService)


            val oPowerManager = oIPowerManager!!.javaClass.getMethod("shutdown", Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            //关机
            oPowerManager.invoke(oIPowerManager, false, true)
        } catch (e: Exception) {
            e.printStackTrace()
            Command.shutdown()
        }

    }

    // 在最前台，返回true
    fun isForeground(context: Context?, classname: String): Boolean {
        if (context == null || TextUtils.isEmpty(classname)) return false

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for only the most recent task and compares its top activity's class name with
        // classname; a null or empty list gives false.
        val taskInfoList = am.getRunningTasks(1)
        if (taskInfoList != null && taskInfoList.size > 0) {
            val activityInfo = taskInfoList[0].topActivity
            if (classname == activityInfo?.className) {
                return true
            }
        }
        return false
    }

    /**
     * Reads each pair of bytes as one 16-bit sample in native order; a trailing odd byte is
     * dropped, so 5 bytes give 2 shorts.
     */
    fun bytesToShorts(data: ByteArray): ShortArray {
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer()
        val sData = ShortArray(buffer.limit())
        buffer.get(sData)
        return sData
    }

    fun volumeMeasure(audio: ByteArray): Int {
        return ApiKeys.getVolumeDb(bytesToShorts(audio))
    }

    fun getScreenRect(content: Context): Rect {
        val windowManager = content.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        return Rect(0, 0, width, height)
    }

    /**
     * Reads the internal status_bar_height resource id by reflection and resolves it to pixels;
     * any exception leaves the result at -1.
     */
    fun getStatusbarHeight(context: Context): Int {
        var result = -1
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = field.get(o).toString().toInt()
            result = context.resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Scans the running app processes for pid; returns null when the list is null or no entry
     * matches.
     */
    fun getProcessName(context: Context, pid: Int): String? {
        val processName = null
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val l = am.runningAppProcesses
        if (l != null) {
            for (info in l) {
                if (info.pid == pid) {
                    return info.processName
                }
            }
        }
        return processName
    }

    /**
     * True only in the process whose name equals the package name; false elsewhere or when the
     * name can't be found.
     */
    fun isAppProcess(context: Context): Boolean {
        val processName = getProcessName(context, Process.myPid())
        val packageName = context.packageName
        return packageName == processName
    }

    /**
     * Guesses the MIME type from the file name through URLConnection's file-name map, falling back
     * to application/octet-stream.
     */
    fun fileMeteType(path: String): String {
        val fileNameMap = URLConnection.getFileNameMap()
        var type: String? = fileNameMap.getContentTypeFor(path)
        if (type == null) {
            type = "application/octet-stream"
        }
        return type
    }

    /**
     * Reads the current hotspot configuration through the hidden getWifiApConfiguration and passes
     * it back to setWifiApEnabled with enabled.
     */
    fun enableAP(context: Context, enabled: Boolean) {
        Log.i("fenrorex", "disable ap")
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val getWifiApConfiguration: Method
        try {
            getWifiApConfiguration = wifiManager.javaClass.getMethod("getWifiApConfiguration")
            getWifiApConfiguration.isAccessible = true
            val conf = getWifiApConfiguration.invoke(wifiManager) as WifiConfiguration
            val setWifiApEnabled = wifiManager.javaClass.getMethod("setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.javaPrimitiveType)
            setWifiApEnabled.invoke(wifiManager, conf, enabled)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

    }

    /**
     * Compares the hidden getWifiApState result with the WIFI_AP_STATE_ENABLED constant, both read
     * by reflection; any exception yields false.
     */
    fun isApEnabled(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var isOpen = false
        try {
            val method = manager.javaClass.getMethod("getWifiApState")

            val tag = manager.javaClass.getDeclaredField("WIFI_AP_STATE_ENABLED")
            isOpen = method.invoke(manager) as Int == tag.get(manager) as Int

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isOpen
    }

    /**
     * Only the ABSENT and UNKNOWN states count as no card; every other state, such as a locked
     * card, returns true.
     */
    fun hasSimCard(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = manager.simState
        var result = true
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }

    /**
     * Chinese keeps the region only for TW and HK, so zh_CN gives "zh". Each other listed language
     * maps to one fixed tag whatever the country, so pt_BR gives "pt-PT". Any unlisted language
     * returns its bare code, such as "de".
     */
    fun getSystemLanguage() : String{
        val locale = Locale.getDefault()
        return when(locale.language){
            "zh" -> when(locale.country){
                "TW" -> "zh-TW"
                "HK" -> "zh-HK"
                else -> { "zh" }
            }
            "en" -> "en"
            "ja" -> "ja-JP"
            "fr" -> "fr-FR"
            "it" -> "it-IT"
            "pt" -> "pt-PT"
            "ko" -> "ko-KR"
            "ru" -> "ru-RU"
            "es" -> "es-ES"
            "nl" -> "nl-NL"
            else -> { locale.language }
        }
    }
}
