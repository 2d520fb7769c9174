/*
 * Loads per-provider key settings from mono_key_config.json and decrypts them before they are
 * indexed. loadConfig parses a KeyBean and passes its key list to copyConfigs. copyConfigs builds
 * a fresh KeyConfig for each entry through copyConfig, which runs decryptKey on the recognizer,
 * synthesis, translate and ocr keys. The decrypted copies are stored by provider. build keeps one
 * shared instance and refreshes its weak context once cleared, and notifyChanged broadcasts a
 * fixed action.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.universal.entity.key.Key
import com.fenrorex.universal.entity.key.KeyBean
import com.fenrorex.universal.entity.key.KeyConfig
import com.fenrorex.universal.secure.Security
import com.fenrorex.universal.utils.Utils
import java.lang.ref.WeakReference

/**
 * describe key配置类
 */
class KeyHelper private constructor(context: Context) : BaseConfigHelper<KeyConfig>(context) {

    companion object {
        @Volatile
        private var instance: KeyHelper? = null

        fun build(context: Context): KeyHelper {
            if (instance == null) {
                synchronized(KeyHelper::class.java) {
                    if (instance == null) {
                        instance = KeyHelper(context.applicationContext)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }

    override fun getName() = "mono_key_config.json"

    override fun notifyChanged() {
        contextRef.get()?.sendBroadcast(Intent("com.fenrorex.universal.KeyConfigChange"))
    }

    override fun loadConfig(): SparseArray<KeyConfig> {
        val array = SparseArray<KeyConfig>()
        contextRef.get()?.run {
            val type = Utils.genericType<KeyBean>()
            val bean: KeyBean? = parser(this, type)
            bean?.run {
                var temps: List<KeyConfig>? = null
                // The array receives only these decrypted copies, never the parsed objects
                // themselves.
                temps = copyConfigs(key)

                if (temps != null && temps.isNotEmpty()) {
                    for (key in temps)
                        // Two configs with the same provider leave only the later one in the
                        // array.
                        array.put(key.provider, key)
                }
            }
        }
        return array
    }

    private fun copyConfigs(list: List<KeyConfig>?): List<KeyConfig>? {
        var result: MutableList<KeyConfig>? = null
        // A null or empty list yields null, not an empty list; null elements are skipped, so [a,
        // null, b] gives two copies.
        val size = list?.size ?: 0
        if (size > 0) {
            result = ArrayList()
            for (i in 0 until size) {
                val key = copyConfig(list?.get(i))
                if (key != null) result.add(key)
            }
        }
        return result
    }

    private fun copyConfig(config: KeyConfig?): KeyConfig? {
        var k: KeyConfig? = null
        config?.run {
            k = KeyConfig()
            with(k!!) {
                // provider is copied unchanged; only the four key groups go through decryption.
                provider = config.provider

                recognizer = decryptKey(config.recognizer)
                synthesis = decryptKey(config.synthesis)
                translate = decryptKey(config.translate)
                ocr = decryptKey(config.ocr)
            }
        }
        return k
    }

    private fun decryptKey(key: Key?): Key? {
        var k: Key? = null
        key?.run {
            k = Key()
            val pdk = this.pdk
            // pdk is the key argument to Security.decryptAES for each field. If pdk is empty, the
            // result is a Key with no fields set, and an empty appid, key or secret is likewise
            // left unset rather than decrypted.
            if (!TextUtils.isEmpty(pdk)) {
                if (!TextUtils.isEmpty(appid)) k?.appid = decryptField(pdk, appid)
                if (!TextUtils.isEmpty(this.key)) k?.key = decryptField(pdk, this.key)
                if (!TextUtils.isEmpty(secret)) k?.secret = decryptField(pdk, secret)
            }
        }
        return k
    }

    private fun decryptField(pdk: String, source: String): String? {
        return Security.decryptAES(source, pdk)
    }
}
