/*
 * Works out the device's country and keeps a downloaded language config in step with the server.
 * getRequestBody gathers the saved country code, a freshly detected code and the MD5 of the local
 * language.json. handlerConfig takes the server's answer and downloads a new file only when that
 * MD5 differs. The download goes to a temporary file, which DownListener checks against the server
 * MD5 and renames over the live file. It then stores the country code and MD5 in shared
 * preferences and broadcasts ACTION_LOCATION_CHANGE.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils
import java.io.File
import java.io.IOException

object CountryHelper {

    /**
     * Broadcast action sent after a verified config replaces the old one; EXTRA_LOCATION carries
     * the new country code.
     */
    val ACTION_LOCATION_CHANGE = "com.fenrorex.framework.LocationChange"
    val EXTRA_LOCATION = "location"
    private val PREFS_NAME = "Location"
    private val KEY_COUNTRY_CODE = "location"
    private val KEY_MD5 = "md5"
    private val LANGUAGE_CONFIG_FILE = "language.json"
    private val TEMP_SUFFIX = "_tmp"

    private fun createService(url: String): IService {
        return IService.Creator.newService(url)
    }

    fun getCountryBySIM(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.simCountryIso
    }

    /**
     * Runs the lookup synchronously on the calling thread. Returns null when the request throws an
     * IOException or the response has no body.
     */
    fun getCountryByIP(baseUrl: String): String? {
        val call = createService(baseUrl).getLocation()
        var country: String? = null
        try {
            val response = call.execute()
            if (response != null) {
                val body = response.body()
                if (body != null) {
                    country = body.countryCode
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return country
    }

    fun getCountry(context: Context): String? {
        var country: String? = null
        // On a mobile network the SIM country is tried first, and the IP lookup is used only when
        // that is empty. On any other network type only the IP lookup runs, so the result may be
        // null.
        if (NetworkUtils.hasNetworkType(context) == NetworkUtils.NETWORK_CLASS_MOBILE) {
            country = getCountryBySIM(context)
            if (TextUtils.isEmpty(country)) {
                country = getCountryByIP("http://ip-api.com")
            }
        } else {
            country = getCountryByIP("http://ip-api.com")
        }
        return country
    }

    private fun saveLocation(context: Context, countryCode: String, md5: String) {
        var sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(KEY_COUNTRY_CODE, countryCode).putString(KEY_MD5, md5).apply()
    }

    private fun getSavedCountryCode(context: Context): String? {
        var sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Before any config has been applied, this falls back to "CN".
        var cc = sp.getString(KEY_COUNTRY_CODE, "CN")
        return cc
    }

    private fun getLanguageConfigMd5(context: Context): String? {
        var md5: String? = null
        val filePath = Constant.getConfigPath(context) + "/" + LANGUAGE_CONFIG_FILE
        val file = File(filePath)
        if (file.exists()) {
            // Stays null when language.json has not been written yet.
            md5 = MD5.md5(file)
        }
        return md5
    }

    fun getRequestBody(context: Context): LangCfgRequestBody {
        var cc = getSavedCountryCode(context)
        // getCountry may make a blocking network request here.
        var current = getCountry(context)
        var md5 = getLanguageConfigMd5(context)
        var body = LangCfgRequestBody()
        body.countryCode = cc
        body.currentCode = current
        body.md5 = md5
        // Missing device info yields -1 for the two numeric fields and null for identification.
        body.deviceType = Framework.getDeviceInfo()?.devType ?: -1
        body.onlyMark = Framework.getDeviceInfo()?.onlyMarkType ?: -1
        body.identification = Framework.getDeviceInfo()?.identification
        return body
    }

    fun handlerConfig(context: Context, body: LangCfgResponseBody) {
        val path = Constant.getConfigPath(context) + "/" + LANGUAGE_CONFIG_FILE
        val file = File(path)
        var requestNewConfig = true
        if (file.exists()) {
            val md5 = MD5.md5(file)
            // The download is skipped only when the local file exists, hashes to a non-empty MD5
            // and that MD5 equals body.md5. A missing file or any mismatch triggers it.
            if (!TextUtils.isEmpty(md5) && md5 == body.md5) {
                requestNewConfig = false
                Logger2.info("language config no change")
            }
        }
        if (requestNewConfig) {
            Logger2.info("language config change")
            downloadLanguageConfig(context, path, body)
        }
    }

    private fun downloadLanguageConfig(context: Context, filePath: String, body: LangCfgResponseBody) {
        // Writing to language.json_tmp keeps the current file usable until the new one passes the
        // MD5 check.
        val realPath = filePath + TEMP_SUFFIX
        val url = body.fileUrl
        val listener = DownListener(context, realPath, body)
        Download.build().start(Downinfo(url = url, path = realPath, downloadId = 0L, downloadListener = listener))
    }

    private fun notifyConfigUpdate(context: Context, countryCode: String) {
        val intent = Intent(ACTION_LOCATION_CHANGE)
        intent.putExtra(EXTRA_LOCATION, countryCode)
        context.sendBroadcast(intent)
        Logger2.info("notify config update")
    }

    class DownListener(private val context: Context, private val filePath: String, private val responseBody: LangCfgResponseBody) : DownloadListener {

        /**
         * Latest byte counts from onProgress; onCompleted compares them to decide whether the
         * whole file arrived.
         */
        private var downloaded: Long = 0
        private var total: Long = 0

        override fun onNext(downloadId: Long, info: Downinfo) {
        }

        override fun onStarted(downloadId: Long) {
            Logger2.info("start download language config")
        }

        override fun onStoped(downloadId: Long) {
        }

        override fun onError(downloadId: Long, e: Throwable) {
            Logger2.error("download config failure, " + e.message)
        }

        override fun onCompleted(downloadId: Long) {
            Logger2.debug("onCompleted")
            // Both counts stay 0 if no progress was reported, so such a download is never applied.
            // For example, 2048 of 2048 bytes passes and 1024 of 2048 does not.
            if (downloaded == total && downloaded > 0) {
                verifyAndApplyConfig()
            }
        }

        override fun onProgress(downloadId: Long, downloadSize: Long, totalSize: Long) {
            downloaded = downloadSize;
            total = totalSize;
        }

        private fun verifyAndApplyConfig() {
            Logger2.debug("start verfiy language config")
            val tempFile = File(filePath)
            if (tempFile.exists()) {
                val md5 = MD5.md5(tempFile)
                if (!TextUtils.isEmpty(md5)) {
                    if (md5 == responseBody.md5) {
                        // Removing the suffix gives back the live language.json path.
                        val path = filePath.replace(TEMP_SUFFIX, "")
                        val finalFile = File(path)
                        if (finalFile.exists()) {
                            // The old file is deleted first so an existing target does not block
                            // renameTo.
                            finalFile.delete()
                        }
                        val renameResult = tempFile.renameTo(finalFile)
                        if (renameResult) {
                            Logger2.info("update config ok")
                            // Preferences and the broadcast change only after a successful rename,
                            // so the stored country code belongs to the config on disk.
                            saveLocation(context, responseBody.countryCode, responseBody.md5)
                            notifyConfigUpdate(context, responseBody.countryCode)
                        }
                    } else {
                        // A hash mismatch discards the temp file, while an empty hash leaves it in
                        // place.
                        Logger2.info("update config md5 error")
                        tempFile.delete()
                    }
                }
            }
        }
    }
}
