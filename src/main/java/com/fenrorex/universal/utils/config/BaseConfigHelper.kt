/*
 * Base for helpers that keep one JSON config in memory as a SparseArray of T. Subclasses supply
 * the file name, the load step and a change hook. The array is loaded in the constructor and
 * cached, and configChanged forces a reload followed by notifyChanged. parser reads the named file
 * from the config directory with Gson, first copying a bundled asset of the same name there when
 * no such file exists.
 */
package com.fenrorex.universal.utils.config

import android.content.Context
import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.gson.GsonFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseConfigHelper<T> {
    /**
     * Set while a reload is due or running; getConfigs reloads whenever it is true, even when the
     * cache is filled.
     */
    private val mChanged = AtomicBoolean(false)
    private var mConfigs: SparseArray<T>? = null
    var contextRef: WeakReference<Context>

    /**
     * Loads at construction, so the subclass's loadConfig runs before the subclass's own
     * initializers have run.
     */
    constructor(context: Context) {
        this.contextRef = WeakReference(context)
        getConfigs()
    }

    /**
     * Setting the flag here makes getConfigs reload even when the cache is filled. If the flag is
     * already set, the whole call is skipped, including notifyChanged.
     */
    fun configChanged() {
        if (mChanged.compareAndSet(false, true)) {
            mConfigs = getConfigs()
            notifyChanged()
        }
    }

    fun getConfigs(): SparseArray<T>? {
        // A null or empty cache is not kept, so each call loads again until loadConfig returns at
        // least one entry.
        if ((mConfigs?.size() ?: 0) <= 0 || mChanged.get()) {
            mChanged.set(true)
            mConfigs = loadConfig()
            mChanged.set(false)
        }
        return mConfigs
    }

    fun getConfig(key: Int): T? {
        return getConfigs()?.get(key)
    }

    private fun parserBody(reader: Reader, type: Type): T {
        return GsonFactory.getGson().fromJson(reader, type)
    }

    /**
     * Returns null when an IOException occurs or when no file exists and none can be copied from
     * assets; only IOException is caught here.
     */
    internal fun <R> parser(context: Context, type: Type): R? {
        var result: R? = null
        var inputStream: InputStream? = null
        try {
            var file: File? = File(Constant.getConfigPath(context), getName())
            if (file?.exists() == false) {
                file = getDefault(context)
            }

            if (file != null) {
                inputStream = FileInputStream(file)
                val reader = InputStreamReader(inputStream)
                result = GsonFactory.getGson().fromJson(reader, type)
                reader.close()
            }
        } catch (e: IOException) {
            Logger2.exception(e, "parser config : ${getName()}")
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    internal abstract fun getName(): String

    internal abstract fun notifyChanged()

    internal abstract fun loadConfig(): SparseArray<T>

    /**
     * Copies the asset named getName() into the config directory in 4 KiB chunks and returns that
     * file. A missing asset throws before file is set, so the result is null. A failure while
     * writing deletes the partial file and also returns null.
     */
    private fun getDefault(context: Context): File? {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        var file: File? = null
        try {
            inputStream = context.assets.open(getName())
            file = File(Constant.getConfigPath(context), getName())
            if (file?.exists() == false) file.createNewFile()

            outputStream = FileOutputStream(file)
            val bytes = ByteArray(1024 * 4)
            var length: Int
            while (inputStream.read(bytes).also { length = it } > 0) {
                outputStream.write(bytes, 0, length)
                outputStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            file?.delete()
            file = null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }
}
