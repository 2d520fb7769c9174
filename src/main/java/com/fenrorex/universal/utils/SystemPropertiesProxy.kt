/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class, loaded through the caller's class loader. getProperties picks
 * a getter from the default's type. The typed wrappers turn its null result into their own
 * default, and setProperties calls set with the key and value. Reflection failures of the caught
 * kinds are printed and otherwise ignored, so callers see no error.
 */
package com.fenrorex.universal.utils

import android.content.Context

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SystemPropertiesProxy {

    /**
     * Returns null, not defaultVal, when the lookup or call fails or the result is not a T; the
     * wrappers below rely on that to fall back. For example, a Float default looks up "get" with
     * (String, float), which yields null unless SystemProperties declares exactly that method.
     */
    fun <T : Any> getProperties(context: Context, key: String, defaultVal: T): T? {
        var value: T? = null
        try {
            val clzSystemProperties: Class<*> = context.classLoader.loadClass(
                "android.os.SystemProperties",
            )

            // The lookup uses the primitive (or else runtime) classes of the arguments and a getter
            // name chosen by the default's type. If no such method has exactly these parameter
            // types, NoSuchMethodException is caught below and the result stays null.
            val paramTypes = arrayOf(key.javaClass, defaultVal::class.javaPrimitiveType ?: defaultVal.javaClass)
            val methodName = when (defaultVal) {
                is Int -> "getInt"
                is Long -> "getLong"
                is Boolean -> "getBoolean"
                else -> "get"
            }
            val getMethod: Method = clzSystemProperties.getMethod(methodName, *paramTypes)

            // The getters are static, so the receiver passed to invoke is ignored.
            value = getMethod.invoke(clzSystemProperties, key, defaultVal) as? T

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return value
    }

    @JvmOverloads
    fun getString(context: Context, key: String, def: String = ""): String {
        // Returns def on failure too, so a missing property and a failed lookup look the same to
        // callers.
        return getProperties(context, key, def) ?: def
    }

    @JvmOverloads
    fun getInt(context: Context, key: String, defaultValue: Int = -1): Int {
        return getProperties(context, key, defaultValue) ?: defaultValue
    }

    @JvmOverloads
    fun getLong(context: Context, key: String, defaultValue: Long = -1): Long {
        return getProperties(context, key, defaultValue) ?: defaultValue
    }

    @JvmOverloads
    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        return getProperties(context, key, defaultValue) ?: defaultValue
    }

    fun <T: Any> setProperties(context: Context, key: String, value: T) {
        try {
            val clzSystemProperties: Class<*> = context.classLoader.loadClass(
                "android.os.SystemProperties",
            )

            // This uses the runtime class, so an Int value is looked up with java.lang.Integer
            // rather than int.
            val paramTypes = arrayOf(key.javaClass, value.javaClass)
            val setMethod: Method = clzSystemProperties.getMethod(
                "set", *paramTypes
            )

            setMethod.invoke(clzSystemProperties, key, value)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
