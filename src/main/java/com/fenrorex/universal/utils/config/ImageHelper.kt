/*
 * Loads image entries from mono_image_config.json and serves them both as a SparseArray keyed by
 * each entry's key and as the list they came from. build yields one shared instance and restores
 * its weak context when it has been cleared. loadConfig parses an ImageBean, keeps its config list
 * in imageList and indexes it, and getImageList calls getConfigs before returning that kept list.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.image.Image
import com.fenrorex.universal.entity.image.ImageBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * describe 图片配置获取辅助类
 */
class ImageHelper private constructor(context: Context) : BaseConfigHelper<Image>(context) {
    /**
     * Set only inside loadConfig, so it stays null until a bean has been parsed through a live
     * context.
     */
    private var imageList: List<Image>? = null

    companion object {
        private var helper: ImageHelper? = null

        fun build(context: Context): ImageHelper {
            if (helper == null) {
                synchronized(ImageHelper::class.java) {
                    if (helper == null) {
                        helper = ImageHelper(context.applicationContext)
                    }
                }
            }
            if (helper?.contextRef?.get() == null) {
                helper?.contextRef = WeakReference(context)
            }
            return helper!!
        }
    }

    override fun getName() = "mono_image_config.json"

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.ImageChange"))
    }

    override fun loadConfig(): SparseArray<Image> {
        val array = SparseArray<Image>()
        contextRef.get()?.let {
            val type = Utils.genericType<ImageBean>()
            val bean: ImageBean? = parser(it, type)
            bean?.run {
                // Replaced only when a bean parses, so a failed parse leaves the previous list
                // here while the returned array is empty.
                imageList = config
                if (imageList?.isNotEmpty() == true) {
                    for (k in imageList!!)
                        // Entries with the same key overwrite each other in the array, keeping the
                        // last, while imageList still holds them all.
                        array.put(k.key, k)
                }
            }
        }
        return array
    }

    fun getImageList(): List<Image>? {
        getConfigs()
        return imageList
    }
}
