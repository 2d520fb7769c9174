/*
 * Gives one entry point to the parsed app configs: each getter calls the matching helper's
 * build(context) and reads its data. initConfigs runs the builds in a fixed order on one new
 * background thread, but leaves out SceneHelper, which is built only when getSceneConfig asks for
 * it. Single-item getters look up an id in a SparseArray. Most list getters go through
 * sparseToList, so they return null rather than an empty list when there is nothing to return.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.flag.Flag
import com.fenrorex.universal.entity.image.Image
import com.fenrorex.universal.entity.key.KeyConfig
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.scene.SceneConfig
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.utils.config.FlagHelper
import com.fenrorex.universal.utils.config.ImageHelper
import com.fenrorex.universal.utils.config.KeyHelper
import com.fenrorex.universal.utils.config.LanguageHelper
import com.fenrorex.universal.utils.config.LocalHelper
import com.fenrorex.universal.utils.config.OCRHelper
import com.fenrorex.universal.utils.config.SceneHelper
import com.fenrorex.universal.utils.config.ShortcutHelper
import com.fenrorex.universal.utils.config.TranslatePairHelper

object ConfigUtils {

    /**
     * Returns as soon as the thread starts and does not wait for it. A getter called earlier still
     * calls build itself, so it does not depend on this thread having finished.
     */
    fun initConfigs(context: Context) = Thread {
        Logger2.log("start parser config")
        LanguageHelper.build(context)
        FlagHelper.build(context)
        KeyHelper.build(context)
        OCRHelper.build(context)
        LocalHelper.build(context)
        ImageHelper.build(context)
        TranslatePairHelper.build(context)
        ShortcutHelper.build(context)
        Logger2.log("finish parser config")
    }.start()

    fun getLanguages(context: Context) = LanguageHelper.build(context).getConfigs()

    /**
     * A null array and an id with no entry both give null. The other id getters below behave the
     * same way.
     */
    fun getLanguage(context: Context, id: Int): Language? {
        val languages: SparseArray<Language>? = getLanguages(context)
        return languages?.get(id)
    }

    fun getLanguageList(context: Context): List<Language>? {
        return LanguageHelper.build(context).getLanguages()
    }

    fun getKeys(context: Context) = KeyHelper.build(context).getConfigs()
    fun getKey(context: Context, id: Int): KeyConfig? {
        val keys: SparseArray<KeyConfig>? = getKeys(context)
        return keys?.get(id)
    }

    fun getKeyList(context: Context): List<KeyConfig>? = sparseToList(getKeys(context))

    fun getFlags(context: Context) = FlagHelper.build(context).getConfigs()
    fun getFlag(context: Context, id: Int): Flag? {
        val flags: SparseArray<Flag>? = getFlags(context)
        return flags?.get(id)
    }

    fun getFlagList(context: Context): List<Flag>? = sparseToList(getFlags(context))

    fun getOCRConfigs(context: Context) = OCRHelper.build(context).getConfigs()
    fun getOCRConfig(context: Context, id: Int): OCRConfig? {
        val ocrConfigs: SparseArray<OCRConfig>? = getOCRConfigs(context)
        return ocrConfigs?.get(id)
    }

    fun getOCRConfigList(context: Context): List<OCRConfig>? = sparseToList(getOCRConfigs(context))

    fun getOfflineConfigs(context: Context) = LocalHelper.build(context).getConfigs()
    fun getOfflineConfigList(context: Context): List<LocalLanguage>? = sparseToList(getOfflineConfigs(context))

    /**
     * This list, and the image and shortcut lists below, come straight from the helpers rather
     * than through sparseToList, so what they return when empty depends on each helper.
     */
    fun getTranslatePairs(context: Context): List<TranslatePair>? = TranslatePairHelper.build(context).translatePairs

    fun getImages(context: Context) = ImageHelper.build(context).getConfigs()
    fun getImage(context: Context, id: Int): Image? {
        val images: SparseArray<Image>? = getImages(context)
        return images?.get(id)
    }

    fun getImagesList(context: Context): List<Image>? = ImageHelper.build(context).getImageList()

    fun getShortcuts(context: Context): List<Shortcut>? = ShortcutHelper.build(context).getShortcutList()
    fun getSceneConfig(context: Context): List<SceneConfig>? = sparseToList(SceneHelper.build(context).getConfigs())

    /**
     * Walks the entries by index, and SparseArray keeps its keys in ascending order, so the list
     * is sorted by id and null values are dropped. Example: {2:a, 7:null, 9:b} gives [a, b]. A
     * null or zero-size array gives null, not an empty list.
     */
    fun <T> sparseToList(array: SparseArray<T>?): List<T>? {
        var list: ArrayList<T>? = null
        val size = array?.size() ?: 0
        if (size > 0) {
            list = ArrayList()
            for (i in 0 until size) {
                array?.get(array.keyAt(i))?.let {
                    list.add(it)
                }
            }
        }
        return list
    }

}
