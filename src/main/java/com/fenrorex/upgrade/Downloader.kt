/*
 * Downloads an upgrade package from one URL into a temporary file next to the package path, then
 * renames it to that path when the download completes. start builds a Downinfo before handing it
 * to Download, and the listener's handlers read that same downinfo. Stops and errors persist the
 * progress in DownObjectStore, keyed by URL, so a later start for the same URL resumes from the
 * stored file and byte counts. The record is deleted once the download completes, whether or not
 * the rename succeeds.
 */
package com.fenrorex.upgrade

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.upgrade.entity.DownObject
import java.io.File

/**
 *  下载工具类，通过url下载升级包
 */
internal class Downloader(context: Context, private val url: String, private val upgradeInfo: UpgradeInfo) {

    /**
     * downinfo must be assigned before download.start, because the listener's saveProgress and
     * moveToTarget read it.
     */
    fun start() : Boolean {
        downinfo = buildDowninfo()
        val success = downinfo != null
        if (success) {
            download.start(downinfo!!)
        }
        return success
    }

    /**
     * Does nothing if start was never called.
     */
    fun stop() {
        if (downinfo != null) {
            download.stop(downinfo!!)
        }
    }

    private var downinfo: Downinfo? = null
    private val tempSuffix = "_temp"
    private val download = Download.build()
    /**
     * Holds one progress record per URL; it is written on stop or error and removed on completion.
     */
    private val downloadStore : DownObjectStore = DownObjectStore(context)

    /***
     * download callback
     */
    interface DownloadCallback{

        fun onError(code: Int)
        fun onSuccess(upgradeInfo: UpgradeInfo)
        fun onProgress(current: Long, total: Long)
    }
    /**
     * Set before start, or the outcome is only logged.
     */
    var callback: DownloadCallback? = null

    private val listener = object : DownloadListener{
        override fun onNext(id: Long, info: Downinfo) {
            Logger2.debug("Download, onNext: $info")
        }

        override fun onStarted(id: Long) {
            Logger2.debug("Download, started")
        }

        // Saving here lets the next Downloader for this URL resume instead of restarting at zero
        // bytes.
        override fun onStoped(id: Long) {
            Logger2.debug("Download, paused")
            saveProgress()
        }

        override fun onError(id: Long, e: Throwable) {
            Logger2.errorThrowable("Download, exception", e)
            Logger2.debug("readBytes = ${downinfo?.readBytes}, totalBytes = ${downinfo?.totalBytes}")
            callback?.onError(Error.ERR_UPGRADE_DOWNLOAD_EXCEPTION)
            saveProgress()
        }

        // removeRecord runs after either result, so a failed rename still makes the next attempt
        // start a fresh temp file.
        override fun onCompleted(id: Long) {
            Logger2.debug("Download, completed")
            val result = moveToTarget()
            when(result) {
                0 -> {callback?.onSuccess(upgradeInfo)}
                else -> {callback?.onError(result)}
            }
            removeRecord()
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
            callback?.onProgress(readBytes, totalBytes)
        }

    }

    /***
     * save download progress when the download stops or fails
     */
    private fun saveProgress() {
        // Copies the counters held in downinfo at this moment; without a start there is nothing to
        // save.
        if (downinfo != null) {
            val downObject = DownObject()
            downObject.url = downinfo!!.url
            downObject.filePath = downinfo!!.savePath
            downObject.readBytes = downinfo!!.readBytes
            downObject.totalBytes = downinfo!!.totalBytes
            downloadStore.save(downObject)
        }
    }

    /***
     * build downinfo from url
     */
    private fun buildDowninfo(): Downinfo {
        val downInfo: Downinfo
        // Resume case: the stored filePath, readBytes and totalBytes are reused.
        val downObject = downloadStore.findByUrl(url)
        if (downObject != null) {

            Logger2.info("download object = $downObject")
            downInfo = Downinfo(System.currentTimeMillis(),
                    url, downObject.filePath,
                    downObject.readBytes, downObject.totalBytes,
                    listener = listener)
        } else {
            // Fresh case: for packetPath ".../app_2.1.apk" the file is ".../app_2.1.apk_temp", and
            // any leftover file there is deleted so bytes start at 0.
            val filePath = upgradeInfo.packetPath + tempSuffix
            val tempFile = File(filePath)
            if (tempFile.exists()) {
                tempFile.delete()
            }
            Logger2.info("download url = $url, filePath = $filePath")
            downInfo = Downinfo(System.currentTimeMillis(), url,
                    filePath, 0, 0,
                    listener = listener)
        }
        return downInfo
    }

    /***
     * remove download record
     */
    private fun removeRecord() {
        downloadStore.deleteByUrl(url)
    }

    /***
     * move temp file to update packet path
     */
    private fun moveToTarget(): Int {
        // Returns 0 on success. It returns ERR_UPGRADE_SAVE_FILE when savePath is null, when the
        // temp file is missing, or when renameTo returns false.
        var code = Error.ERR_UPGRADE_SAVE_FILE
        val path = downinfo?.savePath
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                val dest = upgradeInfo.packetPath
                if (file.renameTo(File(dest))) {
                    code = 0
                }
            }
        }
        return code
    }
}
