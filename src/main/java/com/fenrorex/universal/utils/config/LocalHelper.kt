/*
 * Loads locally supported languages from mono_local_language.json into a SparseArray, kept as one
 * shared instance. build creates that instance under a class lock and restores its weak context
 * once cleared. loadConfig parses a LocalBean and indexes its entries, and notifyChanged
 * broadcasts a fixed action so listeners can reload.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LocalBean
import com.fenrorex.universal.entity.language.LocalLanguage
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * describe 本地支持语言配置获取辅助类
 */
class LocalHelper private constructor(context: Context) : BaseConfigHelper<LocalLanguage>(context) {

    companion object {
        @Volatile
        private var instance: LocalHelper? = null

        fun build(context: Context): LocalHelper {
            if (instance == null) {
                synchronized(LocalHelper::class.java) {
                    if (instance == null) {
                        instance = LocalHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName() = "mono_local_language.json"

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.LocalLanguageChange"))
    }

    override fun loadConfig(): SparseArray<LocalLanguage> {
        val array = SparseArray<LocalLanguage>()
        contextRef.get()?.run {
            val type = Utils.genericType<LocalBean>()
            val bean: LocalBean? = parser(this, type)
            bean?.run {
                // Keys come from list order rather than from a field of the entry, so three
                // entries get keys 0, 1 and 2, and none is dropped as a duplicate.
                val list = language
                if (list != null && list.isNotEmpty()) {
                    // keyed by position in the list
                    for ((k, v) in list.withIndex())
                        array.put(k, v)
                }
            }
        }
        return array
    }
}
