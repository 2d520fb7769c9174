/*
 * Loads translation-pair settings into a SparseArray keyed by each pair's position in the file,
 * and also into a publicly readable list, skipping null entries in both. build returns one shared
 * instance and re-attaches a context when the weak reference is empty. notifyChanged broadcasts a
 * change intent.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.pair.TranslatePair
import com.fenrorex.universal.entity.pair.TranslatePairBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class TranslatePairHelper private constructor(context: Context) :
        BaseConfigHelper<TranslatePair>(context) {

    /**
     * Replaced by a new list only when the parsed config is non-empty; otherwise the list from an
     * earlier load, or null, stays as it was.
     */
    var translatePairs: MutableList<TranslatePair>? = null
        private set

    override fun getName(): String {
        return "mono_translate_pair_config.json"
    }

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.TranslatePairChange"))
    }

    override fun loadConfig(): SparseArray<TranslatePair> {
        val configs = SparseArray<TranslatePair>()
        contextRef.get()?.let {
            val type = Utils.genericType<TranslatePairBean>()
            val bean = parser<TranslatePairBean>(it, type)
            bean?.config?.let {
                if (it.isNotEmpty()) {
                    translatePairs = ArrayList()
                    // withIndex counts null entries too, so for the list [A, null, B] the array
                    // holds A at key 0 and B at key 2, while the list holds A and B. This means
                    // list positions can differ from array keys.
                    bean?.config?.withIndex()?.forEach {
                        if (it.value != null) {
                            configs.put(it.index, it.value)
                            translatePairs?.add(it.value)
                        }
                    }
                }
            }
        }
        return configs
    }

    companion object {

        @Volatile
        private var instance: TranslatePairHelper? = null

        fun build(context: Context): TranslatePairHelper {
            if (instance == null) {
                synchronized(TranslatePairHelper::class.java) {
                    if (instance == null) {
                        instance = TranslatePairHelper(context.applicationContext)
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
