/*
 * Turns the shortcut settings file into a SparseArray keyed by each shortcut's index, and also
 * keeps the parsed list in its original order for getShortcutList. The list is written as a side
 * effect of loadConfig, so callers read it only after getConfigs has run. build supplies the
 * single instance and re-attaches a context when the weak reference is empty.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.shortcut.Shortcut
import com.fenrorex.universal.entity.shortcut.ShortcutBean
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class ShortcutHelper private constructor(context: Context) : BaseConfigHelper<Shortcut>(context) {

    /**
     * Stays null until a bean has been parsed; a later load that finds no bean leaves the earlier
     * list in place.
     */
    private var shortcuts: List<Shortcut>? = null

    override fun getName(): String {
        return "mono_shortcut_config.json"
    }

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.ShortcutChange"))
    }

    override fun loadConfig(): SparseArray<Shortcut> {
        val configs = SparseArray<Shortcut>()
        // Each missing stage writes its own debug log: first the context, then the bean, then a
        // non-empty list. Every one of these cases ends with an empty array.
        contextRef.get()?.let {
            val type = Utils.genericType<ShortcutBean>()
            val bean = parser<ShortcutBean>(it, type)
            bean?.let {
                shortcuts = it.config
                if (shortcuts?.isNotEmpty() == true) {
                    shortcuts!!.forEach { configs.put(it.index, it) }
                } else Logger2.d("shortcuts config is null")
            } ?: Logger2.d("shortcuts bean is null")
        } ?: Logger2.d("shortcuts context is null")
        return configs
    }

    companion object {

        @Volatile
        private var instance: ShortcutHelper? = null

        fun build(context: Context): ShortcutHelper {
            if (instance == null) {
                synchronized(ShortcutHelper::class.java) {
                    if (instance == null) {
                        instance = ShortcutHelper(context.applicationContext)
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

    fun getShortcutList(): List<Shortcut>? {
        // Reading the configs makes sure the shortcut list has been loaded
        getConfigs()
        return shortcuts
    }
}
