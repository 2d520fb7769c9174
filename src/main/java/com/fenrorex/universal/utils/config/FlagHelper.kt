/*
 * Supplies flag entries keyed by id from mono_flag_config.json, as one shared BaseConfigHelper
 * instance. build creates that instance once under a class lock and refills its weak context
 * reference whenever it has been cleared. loadConfig reads through that context, parses a FlagBean
 * and indexes its language list, and notifyChanged broadcasts a fixed action so receivers can
 * react to new data.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.universal.entity.flag.Flag
import com.fenrorex.universal.entity.flag.FlagBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * describe 国旗
 */
class FlagHelper private constructor(context: Context) : BaseConfigHelper<Flag>(context) {

    companion object {
        @Volatile
        private var instance: FlagHelper? = null

        fun build(context: Context): FlagHelper {
            if (instance == null) {
                synchronized(FlagHelper::class.java) {
                    if (instance == null) {
                        instance = FlagHelper(context.applicationContext)
                    }
                }
            }
            // Only a weak reference is held, so a collected context is replaced here; without a
            // live context, loads return an empty array and broadcasts do nothing.
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context.applicationContext)
            }
            return instance!!
        }
    }

    override fun getName() = "mono_flag_config.json"

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.FlagConfigChange"))
    }

    override fun loadConfig(): SparseArray<Flag> {
        val array = SparseArray<Flag>()
        contextRef.get()?.run {
            val type = Utils.genericType<FlagBean>()
            val bean: FlagBean? = parser(this, type)
            bean?.run {
                // A null bean or an empty list gives an empty array, not null; entries sharing an
                // id keep only the later one.
                if (language?.isNotEmpty() == true) {
                    for (k in language!!)
                        array.put(k.id, k)
                }
            }
        }
        return array
    }
}
