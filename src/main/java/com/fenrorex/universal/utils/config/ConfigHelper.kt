/*
 * Keeps the app's nine JSON configs in step with a server. getRequestBody describes the device and
 * lists each config type with the MD5 of its local copy. handlerConfig takes the reply and, for
 * each item whose MD5 differs from the local file, downloads the new version into a side copy.
 * DownListener then checks that copy's MD5, swaps it in as the live file and tells the matching
 * helper to reload. getRequestBody, getConfigFileName and notifyConfigHelper each pair type
 * numbers with configs, so adding a type means changing all three together.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.config.RequestCfgBody
import com.fenrorex.universal.entity.config.RequestCfgItem
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.config.RespondCfgItem
import com.fenrorex.universal.location.CountryHelper
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.Utils
import java.io.File

object ConfigHelper {

    fun getRequestBody(context: Context): RequestCfgBody {
        val body = RequestCfgBody()
        // When device info is missing, both numeric fields are sent as -1 and identification as
        // null.
        body.deviceType = Framework.deviceInfo?.devType ?: -1
        body.onlyMark = Framework.deviceInfo?.onlyMarkType ?: -1
        body.identification = Framework.deviceInfo?.identification

        body.currentCode = CountryHelper.getCountry(context)
        body.language = Utils.getSystemLanguage()

        val requestList = mutableListOf<RequestCfgItem>()
        var requestItem: RequestCfgItem?

        requestItem = RequestCfgItem()
        // Each entry pairs a type number with the file that getConfigFileName maps that number
        // back to; here type 2 is the flag file, as in case 2 there.
        requestItem.type = 2
        requestItem.version = "1.0.0"
        // md5 is null when no local copy exists yet.
        requestItem.md5 = getConfigMd5(context, "mono_flag_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 1
        requestItem.version = "1.0.2"
        requestItem.md5 = getConfigMd5(context, "mono_language_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 3
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_key_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 4
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_ocr_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 5
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_local_language.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 6
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_translate_pair_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 7
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_image_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 8
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_shortcut_config.json")
        requestList.add(requestItem)

        requestItem = RequestCfgItem()
        requestItem.type = 9
        requestItem.version = "1.0.0"
        requestItem.md5 = getConfigMd5(context, "mono_scene_config.json")
        requestList.add(requestItem)

        body.requestList = requestList
        return body
    }

    /**
     * Items are handled in the order the reply lists them; a null result list does nothing.
     */
    fun handlerConfig(context: Context, body: RespondCfgBody) {
        val result = body.result
        if (result != null) {
            for (item in result) {
                handleConfigItem(context, item)
            }
        }
    }

    /**
     * Hashes the live file, never a _tmp download.
     */
    private fun getConfigMd5(context: Context, name: String): String? {
        val path = Constant.getConfigPath(context)
        val file = File("$path/$name")
        if (file.exists()) {
            return MD5.md5(file)
        }
        return null
    }

    /**
     * Returns false only when the live file exists and its MD5 equals a non-empty server MD5. A
     * missing file or an empty server MD5 always counts as outdated. For example, a live hash
     * equal to item.md5 gives false, and no download starts.
     */
    private fun isConfigOutdated(context: Context, name: String, md5: String): Boolean {
        val path = Constant.getConfigPath(context)
        val file = File(path, name)
        if (file.exists()) {
            val md5new = MD5.md5(file)
            if (!TextUtils.isEmpty(md5) && md5.equals(md5new)) {
                Logger2.log("config $name no change")
                return false
            }
        }
        return true
    }

    /**
     * Unknown types give null, which handleConfigItem treats as nothing to do.
     */
    private fun getConfigFileName(type: Int): String? {
        return when (type) {
            1 -> "mono_language_config.json"
            2 -> "mono_flag_config.json"
            3 -> "mono_key_config.json"
            4 -> "mono_ocr_config.json"
            5 -> "mono_local_language.json"
            6 -> "mono_translate_pair_config.json"
            7 -> "mono_image_config.json"
            8 -> "mono_shortcut_config.json"
            9 -> "mono_scene_config.json"
            else -> null
        }
    }

    private fun handleConfigItem(context: Context, item: RespondCfgItem) {
        var filename = getConfigFileName(item.type)
        if (!TextUtils.isEmpty(filename)) {
            // Downloads go to a side file, "<name>_tmp", and the live config is only replaced
            // after its MD5 checks out. The outdated check runs on the live file.
            val md5 = item.md5
            // filename cannot be null here because TextUtils.isEmpty returned false for it.
            if (isConfigOutdated(context, filename!!, md5)) {
                filename += "_tmp"
                val path = Constant.getConfigPath(context)
                val absPath = File(path, filename).absolutePath
                // The download's task id is the type number, and the listener gets the same _tmp
                // path that it must later verify.
                Download.build().start(
                    Downinfo(item.type.toLong(), item.fileUrl, absPath, listener = DownListener(context, absPath, item)))
            }
        }
    }

    /**
     * Receives one download's events. Progress is recorded so that onCompleted can require a
     * non-zero byte count equal to the reported total. Otherwise the completion is ignored and the
     * live config is left as it is.
     */
    class DownListener(private val context: Context,
                       private val filePath: String,
                       private val item: RespondCfgItem) : DownloadListener {
        private var downloadedBytes = 0L
        private var totalBytes = 0L

        override fun onStarted(taskId: Long) {}

        override fun onStoped(taskId: Long) {}

        override fun onCompleted(taskId: Long) {
            if (downloadedBytes == totalBytes && downloadedBytes > 0) {
                doConfigCompleted()
            }
        }

        /**
         * A failed download is only logged; the live config is not changed.
         */
        override fun onError(taskId: Long, e: Throwable) {
            Logger2.exception(e, "download config failure")
        }

        override fun onProgress(taskId: Long, downloadedBytes: Long, totalBytes: Long) {
            this.downloadedBytes = downloadedBytes
            this.totalBytes = totalBytes
        }

        override fun onNext(taskId: Long, info: Downinfo) {
        }

        /**
         * Replaces the live config only when the _tmp file's MD5 equals the server's. For example,
         * mono_key_config.json_tmp with a matching hash has its old mono_key_config.json deleted
         * and is then renamed to that name. A mismatch deletes the _tmp file. An empty hash or a
         * failed rename leaves the _tmp file in place and sends no notification.
         */
        private fun doConfigCompleted() {
            val new = File(filePath)
            if (new.exists()) {
                val md5 = MD5.md5(new)
                if (!TextUtils.isEmpty(md5)) {
                    if (md5 == item.md5) {
                        val oldPath = filePath.replace("_tmp", "")
                        val old = File(oldPath)
                        if (old.exists()) old.delete()
                        if (new.renameTo(old)) {
                            Logger2.log("update $oldPath config ok")
                            notifyConfigHelper(context, item.type)
                        }
                    } else {
                        Logger2.log("update $filePath config md5 error")
                        new.delete()
                    }
                }
            }
        }

        /**
         * Calls configChanged on the helper that build(context) returns for this type, using the
         * same numbering as getConfigFileName; unknown types do nothing.
         */
        private fun notifyConfigHelper(context: Context, type: Int) {
            when (type) {
                1 -> LanguageHelper.build(context).configChanged()
                2 -> FlagHelper.build(context).configChanged()
                3 -> KeyHelper.build(context).configChanged()
                4 -> OCRHelper.build(context).configChanged()
                5 -> LocalHelper.build(context).configChanged()
                6 -> TranslatePairHelper.build(context).configChanged()
                7 -> ImageHelper.build(context).configChanged()
                8 -> ShortcutHelper.build(context).configChanged()
                9 -> SceneHelper.build(context).configChanged()
                else -> {
                }
            }
        }

    }
}
