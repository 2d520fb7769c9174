/*
 * Downloads and installs local model packets. startPackets sends each of a LocalPacket's asr, tts
 * and mt packets through processPacket. That method either reports a model that is already
 * installed, installs a finished download, or starts a download on the shared Download instance,
 * resuming it where it can. The packets map tracks started downloads by id. The anonymous
 * DownloadListener updates those Packet objects, saves them through packetDao and forwards changes
 * to the public listener. Once a download completes, a background thread checks the file's MD5,
 * extracts the zip, installs it through LocalModelManager and reports success or error. Stopping
 * or deleting removes the packet from the map and stores state 2.
 */
package com.fenrorex.ai.local.impl

import android.text.TextUtils
import com.fenrorex.ai.local.LocalModelConfig
import com.fenrorex.ai.local.cache.FileUtils2
import com.fenrorex.ai.local.cache.LocalModelManager
import com.fenrorex.ai.local.db.PacketDatabase
import com.fenrorex.ai.local.entity.LocalPacket
import com.fenrorex.ai.local.entity.Packet
import com.fenrorex.ai.local.util.ZipExtractor
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.utils.MD5
import java.io.File

object LocalPacketManager2 {

    /**
     * One downloader is shared by every packet; start and stop both receive a Downinfo built by
     * buildDownloadInfo.
     */
    private val downloader : Download = Download.build()

    /**
     * Optional; while it is null, savePacketToDb does nothing, so state changes live only in
     * memory.
     */
    internal var packetDao : PacketDatabase? = null
    /**
     * Keyed by Packet.id, which is also the id the download callbacks receive; callbacks for ids
     * not in the map change no packet.
     */
    private val packets : MutableMap<Long, Packet> = LinkedHashMap<Long, Packet>()

    /**
     * Receives progress, completion and error reports; when it is null, those reports are dropped.
     */
    var listener: PacketListener2? = null

    /**
     * This listener is attached to every Downinfo that buildDownloadInfo creates.
     */
    private val downloadListener : DownloadListener = object : DownloadListener {
        override fun onStarted(id : Long) {
            val packet = packets[id]
            if (packet != null) {
                packet.state = 1
            }
            Logger2.info("download onStarted : $id")
        }

        override fun onProgress(id : Long, readBytes : Long, totalBytes : Long) {
            val packet = packets[id]
            if (packet != null) {
                packet.readBytes = readBytes
                packet.totalBytes = totalBytes
                packet.state = 1
                listener?.onUpdate(packet)
            }
        }

        // Saves the tracked packet's current fields without changing its state or calling the
        // listener.
        override fun onStoped(id : Long) {
            savePacketById(id)
        }

        // State 3 is set before pushInBackground, because that method starts the install thread
        // only for state 3.
        override fun onCompleted(id : Long) {
            val packet = packets[id]
            if (packet != null) {
                packet.state = 3
            }

            val packet2 = packets[id]
            if (packet2 != null) {
                savePacketToDb(packet2)
                pushInBackground(packet2)
            }
        }

        override fun onNext(id : Long, info : Downinfo) {
        }

        // The packet is saved before its state becomes 2, and the listener then gets error code
        // 1007.
        override fun onError(id : Long, e : Throwable) {
            savePacketById(id)
            Logger2.error(e, "local packet download")
            val packet = packets[id]
            if (packet != null) {
                packet.state = 2
                if (listener != null) {
                    listener!!.onError(packet, 1007)
                }
            }
        }
    }

    interface PacketListener2 {
        fun onUpdate(packet: Packet)
        fun onError(packet: Packet, errorCode : Int)
        fun onComplete(packet: Packet)
    }

    /**
     * Each present sub-packet is handled on its own; null ones are skipped.
     */
    fun startPackets(localPacket: LocalPacket) {
        localPacket.asrPacket?.let { processPacket(it) }
        localPacket.ttsPacket?.let { processPacket(it) }
        localPacket.mtPacket?.let { processPacket(it) }
    }

    /**
     * push is true, so the listener gets onUpdate for each stopped sub-packet.
     */
    fun stopPackets(localPacket: LocalPacket) {
        localPacket.asrPacket?.let { stopPacket(it, true) }
        localPacket.ttsPacket?.let { stopPacket(it, true) }
        localPacket.mtPacket?.let { stopPacket(it, true) }
        localPacket.state = 2
    }

    /**
     * push only decides whether onUpdate is sent; the removal from the map, state 2 and the save
     * always happen.
     */
    private fun stopPacket(packet: Packet, push: Boolean) {
        // If filePath or url is empty, no Downinfo is built and the downloader is not told to
        // stop, but the packet is still removed and saved.
        val downinfo = buildDownloadInfo(packet)
        if (downinfo != null) {
            downloader.stop(downinfo)
        }
        packets.remove(packet.id)
        packet.state = 2
        if (push)
            listener?.onUpdate(packet)
        savePacketToDb(packet)
    }

    fun getPacket(id: Long) : Packet? {
        return packets[id]
    }

    fun deletePackets(localPacket: LocalPacket, push: Boolean) {
        if (localPacket.asrPacket != null) {
            removePacketFiles(localPacket.asrPacket!!, push)
        }
        if (localPacket.ttsPacket != null) {
            removePacketFiles(localPacket.ttsPacket!!, push)
        }
        if (localPacket.mtPacket != null) {
            removePacketFiles(localPacket.mtPacket!!, push)
        }
    }

    fun deletePacket(packet: Packet) {
        removePacketFiles(packet, true)
    }

    /**
     * The download is stopped before its file is deleted.
     */
    private fun removePacketFiles(packet: Packet, push: Boolean) {
        stopPacket(packet, push)
        if (!TextUtils.isEmpty(packet.filePath)) {
            val file = File(packet.filePath)
            if (file.exists()) {
                file.delete()
            }
        }

        // installed model location for the packet's type (0, 1, 2)
        var dir : String ?= null
        // Types other than 0, 1 and 2, or an empty language code, leave dir null, so no model
        // directory is handed on.
        when (packet.type) {
            0 -> {
                val langCode = LocalModelConfig.toLanguageCode(packet.langId)
                if (!TextUtils.isEmpty(langCode)) {
                    dir = LocalModelConfig.asrModelPath + "/" + langCode
                }
            }
            1 -> {
                val langCode = LocalModelConfig.toVoiceLanguageCode(packet.langId)
                if (!TextUtils.isEmpty(langCode)) {
                    dir = LocalModelConfig.ttsModelPath + "/" + langCode
                }
            }
            2 -> {
                val langCode = LocalModelConfig.toTranslationLanguageCode(packet.langId)
                if (!TextUtils.isEmpty(langCode)) {
                    // Only the mt path gets a "*" suffix after the language code.
                    dir = LocalModelConfig.mtModelPath + "/" + langCode + "*"
                }
            }
        }

        if (!TextUtils.isEmpty(dir)) {
            FileUtils2.statFile(dir!!)
        }
    }

    /**
     * Returns null when filePath or url is empty. Otherwise it passes the saved readBytes and
     * totalBytes along so the download can resume.
     */
    private fun buildDownloadInfo(packet: Packet) : Downinfo? {
        if (TextUtils.isEmpty(packet.filePath)) {
            Logger2.warn("local download file path is null")
            return null
        }
        if (!TextUtils.isEmpty(packet.url)) {
            return Downinfo(packet.id, packet.url, packet.filePath, packet.readBytes, packet.totalBytes, listener = downloadListener)
        } else {
            Logger2.warn("local download url is null")
        }
        return null
    }

    /**
     * The installed-model check comes first, so an installed model is reported as state 4 whatever
     * the stored state says.
     */
    private fun processPacket(packet : Packet) {
        if (isPacketReady(packet)) {
            packet.state = 4
            listener?.onComplete(packet)
            return
        }
        // State 3 restarts the install; states 4 and 5 only log; any other state, such as 0, 1 or
        // 2, starts a download.
        when (packet.state) {
            3 -> {
                Logger2.info("local packet download finish $packet")
                pushInBackground(packet)
            }
            4 -> Logger2.warn("local download file exist")
            5 -> Logger2.info("local packet decompression")
            else -> {
                Logger2.info("local packet download start, $packet")
                startDownload(packet)
            }
        }
    }

    private fun isPacketReady(packet : Packet) : Boolean {
        return LocalModelManager.hasModelId(packet.langId, packet.type, packet.provider, true)
    }

    private fun startDownload(packet : Packet) {
        val downinfo = buildDownloadInfo(packet)
        if (downinfo != null) {
            // Example: readBytes 500, totalBytes 500 and a 500-byte file skip the download and go
            // to install. A 300-byte file instead clamps readBytes to 300. A missing file restarts
            // from 0.
            if (downinfo.readBytes > 0) {
                val file = File(downinfo.savePath)
                if (file.exists()) {
                    val length = file.length()
                    Logger2.info("file length $length, read length ${downinfo.readBytes}, total length ${downinfo.totalBytes}")
                    if (downinfo.readBytes == downinfo.totalBytes && downinfo.readBytes == length) {
                        packet.state = 3
                        pushInBackground(packet)
                        return
                    } else if (downinfo.readBytes > length) {
                        downinfo.readBytes = length
                    }
                } else {
                    downinfo.readBytes = 0
                }
            }
            downloader.start(downinfo)
            // The packet is tracked only when a Downinfo was built; otherwise processPacket leaves
            // it untracked with no report.
            packets[packet.id] = packet
        }
    }

    private fun savePacketById(id: Long) {
        val packet = packets[id]
        if (packet != null) {
            savePacketToDb(packet)
        }
    }

    private fun savePacketToDb(packet : Packet) {
        if (packetDao != null) {
            packetDao!!.save(packet)
        }
    }

    /**
     * Each call for a state-3 packet starts a new thread; other states do nothing.
     */
    private fun pushInBackground(packet: Packet) {
        when (packet.state) {
            3 -> Thread(PacketPushTask(packet)).start()
        }
    }

    private class PacketPushTask(private val packet : Packet) : Runnable {
        override fun run() {
            pushToDevice(packet)
        }
    }

    /**
     * True when the parsed destination size is at least the source size; for example, a 100 zip
     * that extracts to 250 gives true.
     */
    private fun isSizeLarger(srcUri : String, dstUri : String) : Boolean {
        val srcSize = FileUtils2.parseSize(srcUri)
        val dstSize = FileUtils2.parseSize(dstUri)
        return dstSize >= srcSize
    }

    /**
     * State 5 marks the push in progress. A missing file, an MD5 mismatch or a failed extraction
     * resets it to 0, so the next processPacket downloads again.
     */
    private fun pushToDevice(packet : Packet) : Boolean {
        packet.state = 5
        var result = false
        val file = File(packet.filePath)
        if (file.exists()) {
            if (MD5.md5(file) == packet.md5) {
                // The zip is extracted into its own parent directory.
                val unzipPath : String ?= ZipExtractor.extract(file.absolutePath, file.parent)
                if (!TextUtils.isEmpty(unzipPath) && isSizeLarger(file.absolutePath, unzipPath!!)) {
                    if (listener != null) {
                        listener!!.onUpdate(packet)
                    }

                    // only the matching provider for each type is installed
                    when (packet.type) {
                        0 -> {
                            // Any other provider leaves result false, so the push ends as error
                            // 2004.
                            if (packet.provider == 21) {
                                result =
                                    LocalModelManager.installAsrModel(unzipPath!!)
                            }
                        }
                        1 -> {
                            if (packet.provider == 21) {
                                result =
                                    LocalModelManager.installTtsModel(unzipPath!!)
                            }
                        }
                        2 -> {
                            if (packet.provider == 22) {
                                result =
                                    LocalModelManager.installMtModel(unzipPath!!)
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(unzipPath)) {
                        Logger2.warn("src file size : ${FileUtils2.parseSize(file.absolutePath)}, " +
                            "dst file size : ${FileUtils2.parseSize(unzipPath!!)}")
                    }
                    Logger2.warn("file unzip error, ${file.absolutePath}")
                    // The bad zip is handed to deleteFile, so a new download starts from scratch.
                    packet.state = 0
                    deleteFile(file.absolutePath)
                }
                // The extracted path is handed to deleteFile whether the install succeeded or not.
                deleteFile(unzipPath)
            } else {
                Logger2.warn("file md5 no match, $packet")
                packet.state = 0
                deleteFile(packet.filePath)
            }
        } else {
            packet.state = 0
            Logger2.warn("file no exist " + packet.filePath)
        }

        // On success the stored state is 4, the listener is told before the zip is handed to
        // deleteFile, and the zip path stays in the record.
        if (result) {
            Logger2.info("local packet push completed, $packet")
            packet.state = 4
            savePacketToDb(packet)
            if (listener != null) {
                listener!!.onComplete(packet)
            }
            deleteFile(packet.filePath)
        } else {
            Logger2.info("local packet push error, $packet")
            // State 5 here means extraction passed but the install failed or the provider did not
            // match, so it becomes 2; a state already reset to 0 is kept.
            if (packet.state == 5) {
                packet.state = 2
            }
            savePacketToDb(packet)
            if (listener != null) {
                listener!!.onError(packet, 2004)
            }
        }

        return result
    }

    /**
     * Null or empty paths are skipped; any other path goes to FileUtils2.statFile.
     */
    private fun deleteFile(uri : String ?) {
        if (!TextUtils.isEmpty(uri)) {
            FileUtils2.statFile(uri!!)
        }
    }

}
