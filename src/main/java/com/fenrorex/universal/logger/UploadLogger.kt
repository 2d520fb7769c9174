/*
 * Uploads one log file to the log server, picked by its position among the logger folder's files.
 * upload copies the file into a ".tmp" subfolder and checks its size, then builds a multipart
 * request with a JSON description and sends it on an IO thread. mRunning, keyed by index, marks an
 * upload in progress, so a repeated call for the same index is only logged. A reply, an error or
 * completion deletes the copy and clears the entry, which allows that index to be uploaded again.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.LoggerDescBody
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Comparator
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object UploadLogger {

    /**
     * An entry exists from the start of upload until a failure path or delete removes it.
     */
    private val mRunning = ConcurrentHashMap<Int, Item>()

    fun upload(index: Int, body: LoggerDescBody) {
        if (mRunning[index] == null) {
            mRunning[index] = Item(index, null)
            val file: File? = copyFileForUpload(index)
            if (file != null) {
                try {
                    Logger2.debug("upload logger index = $index path = ${file.absolutePath}")
                    val fis = FileInputStream(file)
                    // available() reports the copy's byte count here. The limit is 20 * 1024 *
                    // 1024 = 20,971,520 bytes, so a 25 MB copy is rejected.
                    val size = fis.use { it.available() }
                    if (size <= 20 * 1024 * 1024) {
                        // This mutates the caller's body: logtime becomes the copied file's name.
                        body.logtime = file.name
                        val bodyStr: String = GsonFactory.getGson().toJson(BaseMsg(cmd = 1, body = body))
                        val descBody = RequestBody.create(MediaType.parse("multipart/form-data"), bodyStr)
                        val mType = Utils.fileMeteType(file.absolutePath)
                        val fileRequestBody = RequestBody.create(MediaType.parse(mType), file)
                        val part = MultipartBody.Part.createFormData("file", file.name, fileRequestBody)
                        // The recorded path lets delete remove the temporary copy after the
                        // request ends.
                        mRunning[index]?.path = file.absolutePath
                        val item = mRunning[index]!!
                        upload(item, descBody, part)

                    } else {
                        Logger2.warn("logger record invalid size, size = $size")
                        mRunning.remove(index)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    mRunning.remove(index)
                }

            } else {
                Logger2.debug("file is null")
                mRunning.remove(index)
            }
        } else {
            Logger2.info("file is uploading ${mRunning[index]}")
        }
    }

    /**
     * Both onNext and onComplete call delete. The second call finds no file and no entry, so
     * nothing more happens.
     */
    private fun upload(item: Item, descBody: RequestBody, part: MultipartBody.Part) {
        Logger2.info("upload $item")
        IUpload.getService().upload(descBody, part)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeWith(object :
                Observer<BaseReply<String>> {
                override fun onComplete() {
                    Logger2.debug("upload logger complete")
                    delete(item)
                }

                // No Disposable is kept, so a running upload cannot be cancelled from here.
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(value: BaseReply<String>) {
                    Logger2.debug("upload logger, $item, code = ${value.code}, desc = ${value.msg}")
                    delete(item)
                }

                override fun onError(e: Throwable) {
                    Logger2.error("upload logger exception, $item, ${e.message}")
                    delete(item)
                }
            })
    }

    /**
     * The copy is removed first, then the index is freed for the next upload.
     */
    private fun delete(item: Item) {
        deleteFile(item.path)
        mRunning.remove(item.index)
    }

    private fun deleteFile(path: String?) {
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
    }


    // Copies the log file into a temporary folder so it can be uploaded while logging goes on
    private fun copyFileForUpload(index: Int): File? {
        var dstFile: File? = null
        val file = getFileByIndex(index)
        if (file != null && file.exists()) {
            // The copy keeps the original name, so the logtime sent matches the source file.
            val desc = Constant.PATH_LOGGER + "/.tmp/" + file.name
            dstFile = File(desc)
            if (!dstFile.parentFile.exists()) {
                dstFile.parentFile.mkdirs()
            }
            val result: Boolean = FileUtils.fileCopy(file, dstFile)
            // A failed copy is removed, and null is returned. upload then logs "file is null" and
            // frees the index.
            if (!result) {
                deleteFile(desc)
                dstFile = null
            }
        }
        return dstFile
    }

    private fun getFileByIndex(index: Int): File? {
        var file: File? = null
        val array =
            File(Constant.PATH_LOGGER).listFiles { file -> file.isFile }
        val dirNum = array?.size ?: 0
        // For files a.log, c.log and b.log, the sorted order is c, b, a, so index 1 selects b.log.
        // An index of 3 or more returns null.
        if (dirNum > 0 && dirNum > index) {
            val asList = array.toMutableList()
            asList.sortWith(FileComparator())
            file = asList[index]
        }
        return file
    }

    // Orders files by name, descending
    private class FileComparator : Comparator<File> {
        override fun compare(file1: File, file2: File): Int {
            // Swapping the operands reverses the natural name order.
            return file2.name.compareTo(file1.name)
        }

    }

    /**
     * Holds the queued index and the path of the temporary copy. The no-argument form uses -1 and
     * null.
     */
    class Item(var index: Int, var path: String?) {
        constructor() : this(-1, null)

        override fun toString(): String {
            return "Item(index=$index, path=$path)"
        }


    }

}
