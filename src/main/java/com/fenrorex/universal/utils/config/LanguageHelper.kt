/*
 * Loads supported languages from mono_language_config.json and exposes them both as a SparseArray
 * keyed by id and as the original list. build creates one shared instance and replaces its weak
 * context once it has been cleared. loadConfig parses a LangBean, stores its language list in
 * languageList and indexes it, and getLanguages calls getConfigs before returning that stored
 * list.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.language.LangBean
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * describe 支持语言配置获取辅助类
 */
class LanguageHelper private constructor(context: Context) : BaseConfigHelper<Language>(context) {

    companion object {
        @Volatile
        private var instance: LanguageHelper? = null

        fun build(context: Context): LanguageHelper {
            if (instance == null) {
                synchronized(LanguageHelper::class.java) {
                    if (instance == null) {
                        instance = LanguageHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName() = "mono_language_config.json"

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.LanguageConfigChange"))
    }

    override fun loadConfig(): SparseArray<Language> {
        val array = SparseArray<Language>()
        contextRef.get()?.run {
            val type = Utils.genericType<LangBean>()
            val bean: LangBean? = parser(this, type)
            bean?.run {
                // Overwritten only when a bean parses; a failed parse keeps the previous list even
                // though the returned array is empty.
                languageList = language
                if (languageList?.isNotEmpty() == true) {
                    for (k in languageList!!)
                        // Languages sharing an id leave only the last one in the array, while
                        // languageList keeps every entry.
                        array.put(k.id, k)
                }
            }
        }
        return array
    }

    private var languageList: List<Language>? = null

    fun getLanguages(): List<Language>? {
        getConfigs()
        return languageList
    }
}
