/*
 * Installs, lists and removes offline speech-recognition, text-to-speech and translation model
 * files inside other packages' data directories, through FileUtils2 shell calls. Each install
 * first looks up the target package's own directory entry and borrows its permissions and owner.
 * It then copies the model, applies that FileInfo, and refreshes the cached language-id list for
 * the service. Three nullable lists cache those ids. A get*ModelIds call rebuilds its list when
 * asked to refresh or when the list is still null, and hasModelId reads the lists. serviceType 0,
 * 1 and 2 with apiKey 21, 21 and 22 select ASR, TTS and translation; any other pair yields null.
 */
package com.fenrorex.ai.local.cache

import android.content.Context
import android.text.TextUtils
import com.fenrorex.ai.local.LocalModelConfig
import com.fenrorex.logger.Logger2
import java.io.File

object LocalModelManager {
    /**
     * Returns the object itself, for callers that use the instance style.
     */
    val instance: LocalModelManager get() = this
    /**
     * Null means not scanned yet. For ASR it also means the last scan found the model directory
     * empty or unlistable.
     */
    private var asrModelIds: List<Int>? = null
    private var ttsModelIds: List<Int>? = null
    private var mtModelIds: List<Int>? = null

    /**
     * Succeeds only when the copy reports state 0, the destination is at least as large as the
     * source in kilobytes, and the permissions apply with state 0. After a copy attempt, any
     * failure removes the destination copy again.
     */
    private fun copyModelDir(srcPath: String, dstDir: String, fileInfo: FileInfo): Boolean {
        var isSuccess = false
        // The listing is taken before the directory may be created below, so it is null or empty
        // for a fresh directory.
        val fileInfos = FileUtils2.listFiles(dstDir)
        val file = File(srcPath)
        if (file.exists()) {
            var isExist = FileUtils2.isDirectory(dstDir)
            if (!isExist) {
                // When dstDir is not a directory, makeDirs is tried through pathExists.
                isExist = FileUtils2.pathExists(dstDir)
            }
            if (isExist) {
                val fileName = file.name
                // A same-named entry is removed first, so the copy starts from an empty
                // destination.
                if (fileInfos?.isNotEmpty() == true && containsFileName(fileInfos, fileName)) {
                    Logger2.info("exist file $fileName")
                    FileUtils2.statFile("$dstDir/$fileName")
                }
                val report = FileUtils2.copyFile(srcPath, "$dstDir/$fileName")
                if (report.state == 0) {
                    val srcSize = FileUtils2.parseSize(srcPath)
                    val dstSize = FileUtils2.parseSize("$dstDir/$fileName")
                    // Example: a source of 2048 and a destination of 2048 pass, while a
                    // destination of 2047 is treated as a truncated copy.
                    if (dstSize >= srcSize) {
                        // The permissions and owner of the package's data directory are applied to
                        // dstDir.
                        val applyPermReport = FileUtils2.applyFileInfo(dstDir, fileInfo)
                        if (applyPermReport?.state == 0) {
                            isSuccess = true
                        } else {
                            FileUtils2.statFile("$dstDir/$fileName")
                        }
                    } else {
                        FileUtils2.statFile("$dstDir/$fileName")
                        Logger2.error("file is invalid, src path : $srcPath, dst path : $dstDir/$fileName")
                    }
                } else {
                    FileUtils2.statFile("$dstDir/$fileName")
                }
            } else {
                Logger2.error("create folder failure")
            }
        } else {
            Logger2.error("local cache is null")
        }
        return isSuccess
    }

    /**
     * Copies every top-level entry of srcPath into the package's data directory and applies the
     * package's FileInfo to each entry. It keeps going after a failed entry but then returns
     * false. It also returns false when the package entry is missing or srcPath lists nothing.
     */
    fun installGoogleAsr(srcPath: String): Boolean {
        val fileInfo = FileUtils2.findFileInfo("/data/data", "com.google.android.googlequicksearchbox")
        if (fileInfo != null) {
            val files = FileUtils2.listFiles(srcPath)
            files?.let {
                if (it.isNotEmpty()) {
                    var isSuccess = true
                    files.forEach {
                        val copyReport = FileUtils2.copyFile("$srcPath/${it.path}", "/data/data/com.google.android.googlequicksearchbox/${it.path}")
                        val permReport = FileUtils2.applyFileInfo("/data/data/com.google.android.googlequicksearchbox/${it.path}", fileInfo)
                        if (copyReport.state != 0 || permReport?.state != 0) {
                            Logger2.error("asr install failure : ${it.path}")
                            isSuccess = false
                        }
                    }
                    return isSuccess
                }
            }
        } else {
            Logger2.error("asr local is null")
        }
        return false
    }

    /**
     * Kills the recognition package's process before copying, and refreshes the ASR id cache only
     * on success.
     */
    fun installAsrModel(srcPath: String): Boolean {
        var isSuccess = false
        val fileInfo = FileUtils2.findFileInfo("/data/data", "com.google.android.googlequicksearchbox")
        fileInfo?.let {
            clearGoogleAsrCache()
            isSuccess = copyModelDir(srcPath, "/data/data/com.google.android.googlequicksearchbox/app_g3_models", it)
        } ?: Logger2.error("asr local is null")
        if (isSuccess) {
            getAsrModelIds(true)
        }
        return isSuccess
    }

    /**
     * Both the source package location and the destination come from LocalModelConfig. Unlike the
     * ASR install, no process is killed first.
     */
    fun installMtModel(srcPath: String): Boolean {
        var isSuccess = false
        val fileInfo = FileUtils2.findFileInfo(LocalModelConfig.instance.androidDataPath, "com.microsoft.translator")
        fileInfo?.let {
            isSuccess = copyModelDir(srcPath, LocalModelConfig.instance.translatorDownloadPath, it)
        } ?: Logger2.error("mt local is null")
        if (isSuccess) {
            getMtModelIds(true)
        }
        return isSuccess
    }

    fun installTtsModel(srcPath: String): Boolean {
        var isSuccess = false
        val fileInfo = FileUtils2.findFileInfo("/data/data", "com.google.android.tts")
        fileInfo?.let {
            isSuccess = copyModelDir(srcPath, "/data/data/com.google.android.tts/app_voices_greco_v15", it)
        } ?: Logger2.error("tts local is null")

        if (isSuccess) {
            getTtsModelIds(true)
        }
        return isSuccess
    }

    /**
     * Tries all three removals in order: ASR, TTS, translation. It always returns true, whatever
     * each removal reports.
     */
    fun deleteModelFiles(languageId: Int): Boolean {
        deleteAsrModel(languageId)
        deleteTtsModel(languageId)
        deleteMtModel(languageId)
        return true
    }

    private fun deleteMtModel(languageId: Int): Boolean {
        val languageCode: String = LocalModelConfig.instance.toTranslationLanguageCode(languageId)
        // The trailing * targets every entry whose name starts with the translation language code.
        return FileUtils2.statFile("${LocalModelConfig.instance.translatorDownloadPath}/$languageCode*").state == 0
    }

    private fun deleteTtsModel(languageId: Int): Boolean {
        val languageCode: String? = LocalModelConfig.instance.toVoiceLanguageCode(languageId)
        return FileUtils2.statFile("/data/data/com.google.android.tts/app_voices_greco_v15/$languageCode").state == 0
    }

    private fun deleteAsrModel(languageId: Int): Boolean {
        val languageCode: String = LocalModelConfig.instance.toLanguageCode(languageId)
        return FileUtils2.statFile("/data/data/com.google.android.googlequicksearchbox/app_g3_models/$languageCode").state == 0
    }

    /**
     * Matches names exactly, with case counting.
     */
    private fun containsFileName(fileInfos: List<FileInfo>, fileName: String): Boolean {
        fileInfos.forEach {
            if (fileName == it.path) {
                return true
            }
        }
        return false
    }

    /**
     * Maps the service and key pair to a model path from LocalModelConfig. Unmapped pairs give
     * null.
     */
    fun getModelName(serviceType: Int, apiKey: Int): String? {
        return when (serviceType) {
            0 -> {
                when (apiKey) {
                    21 -> {
                        LocalModelConfig.instance.asrModelPath
                    }
                    else -> {
                        null
                    }
                }
            }
            1 -> {
                when (apiKey) {
                    21 -> {
                        LocalModelConfig.instance.ttsModelPath
                    }
                    else -> {
                        null
                    }
                }
            }
            2 -> {
                when (apiKey) {
                    22 -> {
                        LocalModelConfig.instance.mtModelPath
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Scans the installed packages one by one for the package mapped to the pair. It returns null
     * for an unmapped pair or when the package is not installed.
     */
    fun getPackageVersion(context: Context, serviceType: Int, apiKey: Int): String? {
        val packageName = getPackageName(serviceType, apiKey)
        if (!TextUtils.isEmpty(packageName)) {
            val packages = context.packageManager.getInstalledPackages(0)
            if (packages?.isNotEmpty() == true) {
                packages.forEach {
                    if (it.packageName == packageName) {
                        return it.versionName
                    }
                }
            }
        }
        return null
    }

    private fun getPackageName(serviceType: Int, apiKey: Int): String? {
        return when (serviceType) {
            0 -> {
                when (apiKey) {
                    21 -> {
                        "com.google.android.googlequicksearchbox"
                    }
                    else -> {
                        null
                    }
                }
            }
            1 -> {
                when (apiKey) {
                    21 -> {
                        "com.google.android.tts"
                    }
                    else -> {
                        null
                    }
                }
            }
            2 -> {
                when (apiKey) {
                    22 -> {
                        "com.microsoft.translator"
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Routes to the per-service list, and passes isRefresh on so the cache can be bypassed.
     */
    fun getModelIds(serviceType: Int, apiKey: Int, isRefresh: Boolean): List<Int>? {
        return when (serviceType) {
            0 -> {
                when (apiKey) {
                    21 -> getAsrModelIds(isRefresh)
                    else -> null
                }
            }
            1 -> {
                when (apiKey) {
                    21 -> getTtsModelIds(isRefresh)
                    else -> null
                }
            }
            2 -> {
                when (apiKey) {
                    22 -> getMtModelIds(isRefresh)
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * A language directory counts only when it holds more than two entries; for example, three
     * entries count and two do not. Names that toLanguageId maps to -1 are skipped.
     */
    fun getAsrModelIds(isRefresh: Boolean): List<Int>? {
        if (isRefresh || asrModelIds == null) {
            var languageIds: MutableList<Int>? = null
            val files = FileUtils2.listFiles("/data/data/com.google.android.googlequicksearchbox/app_g3_models")
            if (files?.isNotEmpty() == true) {
                // The list is created only once the top directory lists something. That is why an
                // empty directory leaves the cache null instead of an empty list.
                languageIds = ArrayList()
                files.forEach {
                    val path = it.path
                    if (!TextUtils.isEmpty(path)) {
                        val subFiles: List<FileInfo>? = FileUtils2.listFiles("/data/data/com.google.android.googlequicksearchbox/app_g3_models/$path")
                        if (subFiles?.size?:0 > 2) {
                            val languageId = LocalModelConfig.instance.toLanguageId(path!!)
                            if (languageId != -1) {
                                languageIds.add(languageId)
                            }
                        }
                    }
                }
            }
            asrModelIds = languageIds
        }
        return asrModelIds
    }

    fun getTtsModelIds(isRefresh: Boolean): List<Int>? {
        if (isRefresh || ttsModelIds == null) {
            // Id 3 is always reported, whatever is on disk. Further ids come from voice
            // directories that hold at least one entry.
            val languageIds: MutableList<Int> = arrayListOf()
            languageIds.add(3)
            val files = FileUtils2.listFiles("/data/data/com.google.android.tts/app_voices_greco_v15")
            if (files?.isNotEmpty() == true) {
                files.forEach {
                    val path = it.path
                    if (!TextUtils.isEmpty(path)) {
                        val subFiles = FileUtils2.listFiles("/data/data/com.google.android.tts/app_voices_greco_v15/$path")
                        if (subFiles?.size ?: 0 > 0) {
                            val languageId = LocalModelConfig.instance.toVoiceLanguageId(path!!)
                            if (languageId != -1) {
                                languageIds.add(languageId)
                            }
                        }
                    }
                }
            }
            ttsModelIds = languageIds
        }
        return ttsModelIds
    }

    fun getMtModelIds(isRefresh: Boolean): List<Int>? {
        if (isRefresh || mtModelIds == null) {
            // Six fixed ids are always reported before the scan. Scanned entries are not checked
            // for content, so any name that toTranslationLanguageId maps counts.
            val languageIds: MutableList<Int> = java.util.ArrayList<Int>()
            languageIds.add(3)
            languageIds.add(6)
            languageIds.add(4)
            languageIds.add(5)
            languageIds.add(7)
            languageIds.add(8)
            val files = FileUtils2.listFiles(LocalModelConfig.instance.translatorDownloadPath)
            if (files?.isNotEmpty() == true) {
                files.forEach {
                    val path = it.path
                    if (!TextUtils.isEmpty(path)) {
                        val languageId = LocalModelConfig.instance.toTranslationLanguageId(path!!)
                        if (languageId != -1) {
                            languageIds.add(languageId)
                        }
                    }
                }
            }
            mtModelIds = languageIds
        }
        return mtModelIds
    }

    /**
     * Reads the cached lists without refreshing, so only the first call for a service scans the
     * disk.
     */
    fun isModelPresent(languageId: Int, serviceType: Int, apiKey: Int): Boolean {
        return hasModelId(languageId, serviceType, apiKey, false)
    }

    /**
     * Returns false for an unmapped pair, a null or empty list, or an absent id.
     */
    fun hasModelId(modelId: Int, serviceType: Int, apiKey: Int, isRefresh: Boolean): Boolean {
        val modelIds = getModelIds(serviceType, apiKey, isRefresh)
        if (modelIds?.isNotEmpty() == true) {
            modelIds.forEach {
                if (it == modelId) {
                    return true
                }
            }
        } else {
            Logger2.info("list is null")
        }
        return false
    }

    fun isGoogleAsrInstalled(): Boolean {
        return FileUtils2.isPackageInstalled("com.google.android.googlequicksearchbox")
    }

    /**
     * Kills the recognition package's process; installAsrModel calls this before copying.
     */
    fun clearGoogleAsrCache() {
        RootShell.instance.killProcess("com.google.android.googlequicksearchbox")
    }
}
