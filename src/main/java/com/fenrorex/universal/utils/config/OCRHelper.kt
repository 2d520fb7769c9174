/*
 * Reads the OCR settings file through the inherited parser and exposes it as a SparseArray keyed
 * by each entry's langId, with one shared instance per process handed out by build. loadConfig
 * returns an empty array when the context reference has been cleared, when the file yields no
 * bean, or when its ocr list is null or empty. notifyChanged tells other components about a change
 * by sending a broadcast.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.ocr.OCRBean
import com.fenrorex.universal.entity.ocr.OCRConfig
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class OCRHelper private constructor(context: Context) : BaseConfigHelper<OCRConfig>(context) {

    override fun getName(): String {
        return "mono_ocr_config.json"
    }

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.OCRConfigChange"))
    }

    override fun loadConfig(): SparseArray<OCRConfig> {
        var configs = SparseArray<OCRConfig>()
        contextRef.get()?.let {
            val type = Utils.genericType<OCRBean>()
            val bean = parser<OCRBean>(it, type)
            bean?.ocr?.let {
                if (it.isNotEmpty()) {
                    // SparseArray.put replaces any value under an equal key, so if two entries
                    // share langId 3, only the later one in the list is kept.
                    it.forEach { configs.put(it.langId, it) }
                }
            }
        }
        return configs
    }

    companion object {

        @Volatile
        private var instance: OCRHelper? = null

        fun build(context: Context): OCRHelper {
            if (instance == null) {
                synchronized(OCRHelper::class.java) {
                    if (instance == null) {
                        instance = OCRHelper(context.applicationContext)
                    }
                }
            }
            // Re-attach a context when the weak reference has been cleared
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }

    }

}
