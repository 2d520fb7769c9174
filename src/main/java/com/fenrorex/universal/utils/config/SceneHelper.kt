/*
 * Loads scene settings from its JSON file into a SparseArray keyed by each entry's provider, and
 * sends a broadcast intent when the settings change. build hands out a process-wide instance
 * created with the application context. Inside the same class lock, build also puts back a context
 * if the weak reference has been cleared. loadConfig needs that context and returns an empty array
 * without it.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.scene.SceneBean
import com.fenrorex.universal.entity.scene.SceneConfig
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

class SceneHelper(context: Context) : BaseConfigHelper<SceneConfig>(context) {

    override fun getName(): String {
        return "mono_scene_config.json"
    }

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.SceneConfigChange"))
    }

    override fun loadConfig(): SparseArray<SceneConfig> {
        var configs = SparseArray<SceneConfig>()
        contextRef.get()?.let {
            val type = Utils.genericType<SceneBean>()
            val bean = parser<SceneBean>(it, type)
            if (bean != null) {
                val config = bean.config
                // A null or empty config list is logged and leaves the array empty, while a null
                // bean is not logged; when two entries share a provider, only the later one is
                // kept.
                if (config?.isNotEmpty() == true) {
                    config.forEach { configs.put(it.provider, it) }
                } else Logger2.d("scene config is null")
            }
        }
        return configs
    }

    companion object {

        @Volatile
        private var instance: SceneHelper? = null

        fun build(context: Context): SceneHelper {
            if (instance == null) {
                synchronized(SceneHelper::class.java) {
                    if (instance == null) {
                        instance = SceneHelper(context.applicationContext)
                    }
                }
            }
            // Re-attach a context when the weak reference has been cleared
            synchronized(SceneHelper::class.java) {
                if (instance?.contextRef?.get() == null) {
                    instance?.contextRef = WeakReference(context)
                }
            }
            return instance!!
        }
    }
}
