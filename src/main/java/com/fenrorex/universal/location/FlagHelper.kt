/*
 * Keeps the flag config file in the config directory current, starting from a bundled asset.
 * getRequestBody reports the MD5 of the local flag.json plus device info, and handlerFlag
 * downloads only when the server's MD5 differs. Downloads go to a temporary file, which
 * DownListener checks against the server MD5 and renames over flag.json. It then broadcasts
 * ACTION_FLAG_CHANGE with the file's path. Unlike the language config, nothing is saved to
 * preferences after an update.
 */
package com.fenrorex.universal.location

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.entity.location.FlagRequestBody
import com.fenrorex.universal.entity.location.FlagResponseBody
import com.fenrorex.universal.utils.MD5
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FlagHelper {

    private val LANGUAGE_NAME_FILE = "language_name.json"
    /**
     * File name inside Constant.getConfigPath, shared by getDefault, handlerFlag and the MD5 sent
     * to the server.
     */
    val FLAG_CONFIG_PATH = "flag.json"
    val ACTION_FLAG_CHANGE: String = "com.fenrorex.framework.FlagChange"
    val EXTRA_FLAG: String = "flag"
    private val TEMP_SUFFIX = "_tmp"

    private fun getFlagConfigMd5(context: Context): String? {
        var md5: String? = null
        val file = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        if (file.exists()) {
            md5 = MD5.md5(file)
        }
        return md5
    }

    fun getRequestBody(context: Context): FlagRequestBody {
        var body = FlagRequestBody()
        body.md5 = getFlagConfigMd5(context)
        // Without device info these fields stay null rather than taking a default.
        body.deviceType = Framework.getDeviceInfo()?.devType
        body.onlyMark = Framework.getDeviceInfo()?.onlyMarkType
        body.identification = Framework.getDeviceInfo()?.identification
        return body
    }

    // Without a downloaded flag config, the bundled asset is copied into the config directory.
    fun getDefault(context: Context): File? {
        // An existing file, whether downloaded or copied earlier, is returned as is without
        // checking its content.
        val file = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        if (file.exists())
            return file
        var input: InputStream? = null
        var output: OutputStream? = null
        var temp = false
        var disFile: File? = null
        try {
            input = context.resources.assets.open(Constant.FLAG_COFNIG_NAME)
            disFile = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
            if (!disFile.exists())
                disFile.createNewFile()

            output = FileOutputStream(disFile)
            // Copies in 4 KB chunks; read returns -1 at end of stream, which ends the loop.
            val bytes = ByteArray(4 * 1024)
            var real = input!!.read(bytes)

            while (real > 0) {
                output.write(bytes, 0, real)
                output.flush()
                real = input.read(bytes)
            }
            // Set only after the whole asset has been written, so an interrupted copy counts as
            // failed.
            temp = true
        } catch (e: IOException) {
            temp = false
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // A failed copy removes the partly written file. The next call then retries from the asset
        // instead of returning a truncated file through the exists check.
        if (!temp)
            disFile?.delete()
        return if (temp) disFile else null
    }

    fun handlerFlag(context: Context, body: FlagResponseBody) {
        val flagConfigFile = File(Constant.getConfigPath(context), FLAG_CONFIG_PATH)
        // The absolute path is the base of the temporary download path and, after renaming, the
        // broadcast extra.
        val path = flagConfigFile.absolutePath
        var requestNewConfig = true
        if (flagConfigFile.exists()) {
            val md5 = MD5.md5(flagConfigFile)
            // Same rule as the language config: download unless the file exists and its non-empty
            // MD5 equals body.md5.
            if (!TextUtils.isEmpty(md5) && md5 == body.md5) {
                requestNewConfig = false;
                Logger2.info("flag config no change")
            }
        }
        if (requestNewConfig) {
            Logger2.info("flag config change")
            downloadFlagConfig(context, path, body)
        }
    }

    private fun downloadFlagConfig(context: Context, filePath: String, body: FlagResponseBody) {
        // flag.json_tmp receives the download, so the current flag file stays intact until
        // verification.
        val realPath = filePath + TEMP_SUFFIX
        val download = Download.build()
        download.start(Downinfo(url = body.fileUrl, path = realPath, downloadId = 0L, downloadListener = DownListener(context, realPath, body)))
    }

    private fun notifyFlagUpdate(context: Context, flagFilePath: String) {
        val intent = Intent(ACTION_FLAG_CHANGE)
        intent.putExtra(EXTRA_FLAG, flagFilePath)
        context.sendBroadcast(intent)
        Logger2.info("notify flag config update")
    }

    class DownListener(private val context: Context, private val filePath: String, private val responseBody: FlagResponseBody) : DownloadListener {

        private var downloaded: Long = 0
        private var total: Long = 0

        override fun onNext(downloadId: Long, info: Downinfo) {
        }

        override fun onStarted(downloadId: Long) {
        }

        override fun onStoped(downloadId: Long) {
        }

        override fun onError(downloadId: Long, e: Throwable) {
            Logger2.error("download config failure, " + e.message)
        }

        override fun onCompleted(downloadId: Long) {
            // Zero counts mean no progress was reported, and a partial download such as 500 of 800
            // bytes also fails this check. Neither case replaces flag.json.
            if (downloaded == total && downloaded > 0) {
                verifyAndReplaceFlag()
            }
        }

        override fun onProgress(downloadId: Long, downloadSize: Long, totalSize: Long) {
            downloaded = downloadSize
            total = totalSize
        }

        private fun verifyAndReplaceFlag() {
            val tempFile = File(filePath)
            if (tempFile.exists()) {
                val md5 = MD5.md5(tempFile)
                if (!TextUtils.isEmpty(md5)) {
                    if (md5 == responseBody.md5) {
                        // Stripping the suffix yields the flag.json path that the temp file is
                        // renamed to.
                        val path = filePath.replace(TEMP_SUFFIX.toRegex(), "")
                        val finalFile = File(path)
                        if (finalFile.exists()) {
                            finalFile.delete()
                        }
                        val renameResult = tempFile.renameTo(finalFile)
                        if (renameResult) {
                            Logger2.info("update flag config ok")
                            // Receivers get the absolute path of the new flag.json in EXTRA_FLAG.
                            notifyFlagUpdate(context, path)
                        }
                    } else {
                        Logger2.info("update flag config md5 error")
                        // Only a hash mismatch deletes the temp file; an empty hash or a failed
                        // rename leaves it on disk.
                        tempFile.delete()
                    }
                }
            }
        }
    }
}
