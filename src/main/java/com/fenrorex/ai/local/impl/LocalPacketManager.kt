/*
 * Keeps one LocalPacket per offline language, each holding the recognition, synthesis and
 * translation child packets (types 0, 1 and 2) stored in PacketDatabase, and derives an aggregate
 * progress and state from them for the UI callback. loadLocalPacketList rebuilds the list from the
 * offline config's language pairs. For each child it reads or creates the row, resolves its state
 * from an installed model or an md5-checked file, then carries over in-memory state from the
 * previous list. Downloads run in LocalPacketManager2, whose listener (set in init) and the server
 * synchronization in checkUpdate both lead to refreshAllStates and then callback.onRefresh.
 * deletePacket, checkUpdate and the language-change broadcast do their work on new threads and
 * replace or mutate packetList from there, while the public calls return at once.
 */
package com.fenrorex.ai.local.impl

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import com.fenrorex.ai.local.cache.LocalModelManager
import com.fenrorex.ai.local.db.PacketDatabase
import com.fenrorex.ai.local.entity.LocalPacket
import com.fenrorex.ai.local.entity.Packet
import com.fenrorex.ai.local.synch.LocalPacketSynchronizer
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.LangRecognize
import com.fenrorex.universal.entity.language.LangSynthesis
import com.fenrorex.universal.entity.language.LangTranslate
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.MD5
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class LocalPacketManager(private val context: Context) : IManager {

    /**
     * Per-language list in the order of loadLanguages, null until first loaded. The first
     * checkUpdate triggers that load, because a null list differs from any non-empty language
     * list. LanguageChangeReceiver also writes it.
     */
    override var packetList: List<LocalPacket>? = null
        internal set

    override fun setCallback(callback: ICallback) {
        this.callback = callback
    }
    /**
     * Target of onRefresh and onUpdate; null until setCallback, so every notification checks for
     * null first.
     */
    internal var callback: ICallback? = null


    /**
     * Also handed to LocalPacketManager2 as its packetDao in init, so both sides update the same
     * rows.
     */
    private val database = PacketDatabase(context)

    /**
     * Returns true at once whatever happens, since the deletion runs on a new thread. Files are
     * removed through LocalPacketManager2, and each existing child is reset to state 0 with no
     * bytes read and then persisted. The aggregate is recomputed before the callback sees it.
     */
    override fun deletePacket(langId: Int): Boolean {

        Thread(object : Runnable {
            override fun run() {
                val localPacket = findPacketByLangId(langId)
                if (localPacket != null) {
                    LocalPacketManager2.deletePackets(localPacket, false)
                    // 状态置为未下载
                    if (localPacket.asrPacket != null) {
                        localPacket.asrPacket!!.state = 0
                        localPacket.asrPacket!!.readBytes = 0
                        database.update(localPacket.asrPacket!!)
                    }
                    if (localPacket.ttsPacket != null) {
                        localPacket.ttsPacket!!.state = 0
                        localPacket.ttsPacket!!.readBytes = 0
                        database.update(localPacket.ttsPacket!!)
                    }
                    if (localPacket.mtPacket != null) {
                        localPacket.mtPacket!!.state = 0
                        localPacket.mtPacket!!.readBytes = 0
                        database.update(localPacket.mtPacket!!)
                    }
                    // With every existing child reset, progress comes out 0 and no state rule
                    // matches, so the aggregate becomes state 0.
                    updatePacketState(localPacket)
                }

                // Runs even when packetList has no entry for langId, so model files are cleared
                // either way.
                LocalModelManager.instance.deleteModelFiles(langId)

                // 刷新 view 层
                if (callback != null) callback!!.onRefresh(packetList)
            }
        }).start()

        return true
    }

    override fun startDownload(packet: LocalPacket) {
        LocalPacketManager2.startPackets(packet)
    }

    override fun pauseDownload(packet: LocalPacket) {
        LocalPacketManager2.stopPackets(packet)
        // The aggregate is set to 2 directly rather than through updatePacketState, so it holds
        // until the next recomputation from child states.
        packet.state = 2
        if (callback != null) callback!!.onRefresh(packetList)
    }

    /**
     * Returns true immediately. The outcome arrives through callback.onUpdate: 0 on success, or
     * the synchronizer's error code on failure.
     */
    override fun checkUpdate(): Boolean {
        val result = true

        Thread(object : Runnable {
            override fun run() {

                // check if language list changes
                if (languageListDiffers()) {
                    Logger2.info("local language list change")
                    packetList = loadLocalPacketList()
                }

                // With no languages configured the list stays null and the callback is never
                // notified.
                if (packetList == null) {
                    return
                }

                // check package update
                LocalPacketSynchronizer.instance.synchronize(packetList!!, object : LocalPacketSynchronizer.SynchCallback {

                    override fun onFailed(errorCode: Int) {
                        callback?.onUpdate(errorCode)
                        Logger2.error("local check update error " + errorCode)
                    }

                    override fun onSucceeded(packets: List<Packet>?) {
                        // A null list from the server ends the check without onUpdate or
                        // onRefresh.
                        if (packets == null) return
                        refreshFromServer(packets)
                        callback?.onUpdate(0)
                        callback?.onRefresh(packetList)
                    }
                })

            }
        }).start()

        return result
    }

    override fun destroy() {
        // Catches a receiver that is no longer registered.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // region private methods

    private fun languageListDiffers(): Boolean {
        var differs = false
        val languageList = loadLanguages()
        val serverSize = if (languageList != null) languageList.size else 0
        val localSize = if (packetList != null) packetList!!.size else 0
        if (serverSize == localSize) {
            if (localSize > 0) {
                for (i in 0 until localSize) {
                    val serverLangId = languageList?.get(i)?.id
                    val localLangId = packetList?.get(i)?.langId
                    if (serverLangId != localLangId) {
                        differs = true
                        break
                    }
                }
            }
        } else {
            differs = true
        }

        return differs
    }

    /**
     * try get local packet from localPacketList
     *
     * @param remote remote packet
     * @return the local part of the same language and type, or null
     */
    private fun findPacketOfType(remote: Packet): Packet? {
        val localPacket = findPacketByLangId(remote.langId) ?: return null

        // Types 0, 1 and 2 select the asr, tts and mt child; any other type yields null.
        when (remote.type) {
            0 -> return localPacket.asrPacket
            1 -> return localPacket.ttsPacket
            2 -> return localPacket.mtPacket
            else -> return null
        }
    }

    /**
     * A changed md5 discards the downloaded data and points the local row at the new package with
     * state and bytes reset to 0. An unchanged md5 pulls live state, readBytes and totalBytes from
     * LocalPacketManager2's copy, if it has one. Aggregates are recomputed only after every remote
     * packet is merged.
     */
    private fun refreshFromServer(packets: List<Packet>) {
        for (remote in packets) {
            Logger2.info("refresh from server : " + remote)
            val local = findPacketOfType(remote)
            if (local != null) {
                if (local.md5 != remote.md5) {
                    // md5 differs, means the packet changed on the server
                    LocalPacketManager2.deletePacket(remote)
                    local.state = 0
                    local.readBytes = 0
                    local.url = remote.url // point to new packet url
                    local.md5 = remote.md5
                    local.packVersion = remote.packVersion
                    local.packageSize = remote.packageSize
                    local.totalBytes = remote.packageSize
                    database.update(local)
                } else {
                    val packet = LocalPacketManager2.getPacket(local.id)
                    if (packet != null) {
                        local.state = packet.state
                        local.readBytes = packet.readBytes
                        local.totalBytes = packet.totalBytes
                    }
                }
            } else {
                Logger2.error("update local packet is null")
            }
        }

        refreshAllStates()
        if (callback != null) callback!!.onRefresh(packetList)
    }

    /**
     * Picks the aggregate state by precedence: progress 100 gives 4, any child in state 1 gives 1,
     * isDownloading gives 2, isPacketFailed gives 5, otherwise 0. Example: children in states 4, 1
     * and 0 give progress of at most 66, so the second rule yields 1.
     */
    private fun updatePacketState(localPacket: LocalPacket): LocalPacket {
        var state = 0
        val progress = computeOverallProgress(localPacket)
        localPacket.progress = progress

        // set packet state
        when {
            progress == 100 -> state = 4
            (localPacket.asrPacket != null && localPacket.asrPacket!!.state == 1 || (localPacket.ttsPacket != null && localPacket.ttsPacket!!.state == 1 || (localPacket.mtPacket != null && localPacket.mtPacket!!.state == 1))) -> state = 1
            isDownloading(localPacket) -> state = 2
            isPacketFailed(localPacket) -> state = 5
        }

        localPacket.state = state
        return localPacket
    }

    private fun refreshAllStates() {
        if (packetList != null && packetList!!.isNotEmpty()) {
            for (localPacket in packetList!!) {
                updatePacketState(localPacket)
            }
        }
    }

    private fun findPacketByLangId(langId: Int): LocalPacket? {
        if (packetList != null && packetList!!.isNotEmpty()) {
            for (localPacket in packetList!!) {
                if (localPacket.langId == langId) {
                    return localPacket
                }
            }
        }
        return null
    }


    /**
     * loads the local packet list synchronously; called from worker threads
     *
     * @return packet list
     */
    private val loading = AtomicBoolean()
    /**
     * The AtomicBoolean lets only one thread build at a time; a concurrent caller gets the current
     * packetList back instead of waiting. Returns null when no languages are configured, so
     * callers that assign the result clear the list.
     */
    internal fun loadLocalPacketList(): List<LocalPacket>? {
        var packets: List<LocalPacket>? = null
        Logger2.info("load local packet")
        if (loading.compareAndSet(false, true)) {
            val languages = loadLanguages()
            if (languages != null && languages.isNotEmpty()) {
                packets = ArrayList()

                for (language in languages) {
                    val localPacket = buildLocalPacket(language)
                    if (localPacket != null) {
                        packets.add(localPacket)
                    }
                }
            }
            // Cleared after each build so later calls build again instead of returning the old
            // list.
            loading.set(false)
        } else {
            packets = packetList
        }
        return packets
    }

    /**
     * Collects both sides of every offline config pair, deduplicated by id. The LinkedHashMap
     * keeps first-seen order, while a later duplicate replaces the stored Language. Example: pairs
     * 1 to 2 and 2 to 3 yield languages 1, 2, 3. Returns null for a null or empty config list.
     */
    private fun loadLanguages(): List<Language>? {
        var languages: List<Language>? = null
        val localConfigs = ConfigUtils.getOfflineConfigList(context)

        if (localConfigs != null && localConfigs.size > 0) {
            languages = ArrayList()
            val finalLanguages = LinkedHashMap<Int, Language>()

            for (localLanguage in localConfigs) {
                val fromLang = localLanguage.from
                val toLang = localLanguage.to

                finalLanguages[fromLang.id] = fromLang
                finalLanguages[toLang.id] = toLang
            }

            for ((_, language) in finalLanguages) {
                languages.add(language)
            }
        }

        return languages
    }

    /**
     * Each child contributes at most 33 (100 / 3 in integer division), so three finished children
     * would sum to 99. The explicit check returns 100 when all three are in state 4, which is what
     * updatePacketState tests for completion. A language missing any child reports 0.
     */
    private fun computeOverallProgress(localPacket: LocalPacket): Int {
        val asrPacket = localPacket.asrPacket
        val ttsPacket = localPacket.ttsPacket
        val mtPacket = localPacket.mtPacket

        return if (asrPacket != null && ttsPacket != null && mtPacket != null) {
            if (asrPacket.state == 4 &&
                    asrPacket.state == ttsPacket.state &&
                    asrPacket.state == mtPacket.state) {
                100
            } else {
                computePacketProgress(asrPacket) +
                        computePacketProgress(ttsPacket) +
                        computePacketProgress(mtPacket)
            }
        } else 0
    }

    /**
     * Example: 500 of 1000 bytes read gives 500 * 100 / 1000 / 3 = 16. The product is taken in
     * Long before dividing.
     */
    private fun computePacketProgress(packet: Packet): Int {
        when (packet.state) {
            4 -> return 100 / 3
            else ->
                // 0 before any bytes are read or the size is known, else a third of the read percentage
                return if (packet.totalBytes == 0L || packet.readBytes == 0L)
                    0 else
                    (packet.readBytes * 100 / packet.totalBytes / 3).toInt()
        }
    }

    /**
     * True when all three children are in state 2, or exactly one is in state 2 and the other two
     * are in state 4. Any other mix, such as two children in state 2 and one in state 4, is false.
     */
    private fun isDownloading(localPacket: LocalPacket): Boolean {
        val asrPacket = localPacket.asrPacket
        val ttsPacket = localPacket.ttsPacket
        val mtPacket = localPacket.mtPacket

        if (asrPacket != null && asrPacket.state == 2 &&
                ttsPacket != null && ttsPacket.state == 2 &&
                mtPacket != null && mtPacket.state == 2) {
            return true
        }
        return (asrPacket != null && asrPacket.state == 2 && ttsPacket != null && ttsPacket.state == 4 && mtPacket != null && mtPacket.state == 4
                || (ttsPacket != null && ttsPacket.state == 2 && asrPacket != null && asrPacket.state == 4 && mtPacket != null && mtPacket.state == 4
                || mtPacket != null && mtPacket.state == 2 && asrPacket != null && asrPacket.state == 4 && ttsPacket != null && ttsPacket.state == 4))
    }

    /**
     * Same shape as isDownloading with state 5: all three failed, or exactly one failed while the
     * other two are in state 4.
     */
    private fun isPacketFailed(localPacket: LocalPacket): Boolean {
        val asrPacket = localPacket.asrPacket
        val ttsPacket = localPacket.ttsPacket
        val mtPacket = localPacket.mtPacket

        if (asrPacket != null && asrPacket.state == 5 &&
                ttsPacket != null && ttsPacket.state == 5 &&
                mtPacket != null && mtPacket.state == 5) {
            return true
        }
        return (asrPacket != null && asrPacket.state == 5 && ttsPacket != null && ttsPacket.state == 4 && mtPacket != null && mtPacket.state == 4
                || (ttsPacket != null && ttsPacket.state == 5 && asrPacket != null && asrPacket.state == 4 && mtPacket != null && mtPacket.state == 4
                || mtPacket != null && mtPacket.state == 5 && asrPacket != null && asrPacket.state == 4 && ttsPacket != null && ttsPacket.state == 4))
    }

    /**
     * Copies progress and the package identity (url, md5, versions, size) and leaves dest's id,
     * type, langId, provider, appVersion and filePath as they are.
     */
    private fun copyPacketState(src: Packet, dest: Packet) {
        dest.state = src.state
        dest.readBytes = src.readBytes
        dest.totalBytes = src.totalBytes
        dest.url = src.url
        dest.md5 = src.md5
        dest.packVersion = src.packVersion
        dest.packageSize = src.packageSize
    }

    /**
     * Carries each child's state over from this language's entry in the current packetList. A
     * rebuild therefore keeps in-memory progress and overrides the state resolvePacketState just
     * read from disk. A child is merged only where both old and new exist.
     */
    private fun mergeLocalPacket(localPacketNew: LocalPacket): LocalPacket {
        val localPacketOld = findPacketByLangId(localPacketNew.langId)

        if (localPacketOld != null) {
            // 合并老的 state
            if (localPacketOld.asrPacket != null) {
                if (localPacketNew.asrPacket != null) {
                    copyPacketState(localPacketOld.asrPacket!!, localPacketNew.asrPacket!!)
                }
            }
            if (localPacketOld.ttsPacket != null) {
                if (localPacketNew.ttsPacket != null) {
                    copyPacketState(localPacketOld.ttsPacket!!, localPacketNew.ttsPacket!!)
                }
            }
            if (localPacketOld.mtPacket != null) {
                if (localPacketNew.mtPacket != null) {
                    copyPacketState(localPacketOld.mtPacket!!, localPacketNew.mtPacket!!)
                }
            }
        }

        return localPacketNew
    }

    /**
     * The order matters: children are resolved from disk, then overwritten by mergeLocalPacket,
     * and only then does updatePacketState compute the aggregate, so progress reflects the merged
     * values.
     */
    private fun buildLocalPacket(language: Language): LocalPacket {
        val asrPacket = obtainPacket(0, language)
        val ttsPacket = obtainPacket(1, language)
        val mtPacket = obtainPacket(2, language)

        // resolve state of packages
        asrPacket.state = resolvePacketState(asrPacket)
        ttsPacket.state = resolvePacketState(ttsPacket)
        mtPacket.state = resolvePacketState(mtPacket)

        // update local packet
        var localPacket = LocalPacket(language.id, 0, 0, asrPacket, ttsPacket, mtPacket)
        localPacket = mergeLocalPacket(localPacket)
        localPacket = updatePacketState(localPacket)

        Logger2.info("getLocalPacket: $localPacket ")

        return localPacket
    }

    /**
     * Reuses the stored row for this language and type and refreshes only its appVersion.
     * Otherwise it creates a row and keeps the id returned by insert, so later database.update
     * calls reach the new row.
     */
    private fun obtainPacket(type: Int, language: Language): Packet {
        var packet: Packet? = database.findPacket(language.id, type)
        if (packet == null) {
            packet = createPacket(type, language)
            packet.id = database.insert(packet)
        } else {
            packet.appVersion = LocalModelManager.instance.getPackageVersion(context, type, packet.provider)
        }
        return packet
    }

    /**
     * Provider comes from the language's recognition settings for type 0, synthesis for type 1,
     * and translation for any other type. filePath is the model name, a slash, then type and
     * language id; type 1 for language 7 ends in /1_7.
     */
    private fun createPacket(type: Int, language: Language): Packet {
        val packet = Packet()
        packet.type = type
        packet.langId = language.id
        val provider: Int
        when (type) {
            0 -> {
                val asr: LangRecognize = language.recognition
                provider = asr.provider
            }
            1 -> {
                val tts: LangSynthesis = language.synthesis
                provider = tts.provider
            }
            else -> {
                val mt: LangTranslate = language.translate
                provider = mt.provider
            }
        }

        packet.provider = provider
        packet.appVersion = LocalModelManager.instance.getPackageVersion(context, type, packet.provider)
        packet.packVersion = "1.0.0"
        packet.state = 0 // default state, will be resolved later
        packet.totalBytes = 0
        packet.readBytes = 0
        packet.filePath = (LocalModelManager.instance.getModelName(type, packet.provider) + "/"
                + type + "_" + language.id)
        return packet
    }

    /**
     * An installed model gives state 4. Otherwise state 3 requires a file at filePath whose md5
     * equals the stored md5. An empty filePath or md5 skips the file check and leaves 0.
     */
    private fun resolvePacketState(packet: Packet): Int {
        var state = 0
        if (LocalModelManager.instance.isModelPresent(packet.langId, packet.type, packet.provider)) {
            state = 4
        } else {
            // file exists
            if (!TextUtils.isEmpty(packet.filePath) && !TextUtils.isEmpty(packet.md5)) {
                val file = File(packet.filePath)
                if (file.exists()) {
                    val md5 = MD5.md5(file)
                    // success if file md5 match packet md5
                    if (packet.md5 == md5) {
                        state = 3
                    }
                }
            }
        }
        return state
    }
    // endregion

    private val receiver = LanguageChangeReceiver(this)

    /**
     * Runs after database and receiver are initialized, since Kotlin runs initializers in
     * declaration order. It shares the database with LocalPacketManager2 and registers the
     * broadcast receiver that destroy unregisters.
     */
    init {
        LocalPacketManager2.packetDao = database
        // Download and install events of the packets recompute the languages' states for the callback.
        LocalPacketManager2.listener = object : LocalPacketManager2.PacketListener2 {
            override fun onUpdate(packet: Packet) { refreshAllStates(); callback?.onRefresh(packetList) }
            override fun onError(packet: Packet, errorCode: Int) { refreshAllStates(); callback?.onRefresh(packetList) }
            override fun onComplete(packet: Packet) { refreshAllStates(); callback?.onRefresh(packetList) }
        }
        context.registerReceiver(receiver, IntentFilter("com.fenrorex.universal.LocalLanguageChange"))
    }
}
