/*
 * Stores and reads single typed values in one private SharedPreferences file, choosing the typed
 * accessor from the runtime type of the value or default.
 */
package com.fenrorex.universal.prefs

import android.content.Context

object Preferences {
    private const val SPREFS_NAME = "fenrorex_prefrences.xml"

    fun <T> getValue(context: Context, key: String, default: T): T? {
        val sp = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE)
        // Types other than Int, Long, Boolean, Float and String, or a null default, yield null.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            is String -> sp.getString(key, default)
            else -> null
        } as T?
    }

    fun <T> setValue(context: Context, key: String, value: T) {
        val editor = context.getSharedPreferences(SPREFS_NAME, Context.MODE_PRIVATE).edit()
        // Other value types put nothing, yet apply still runs with an empty edit.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
        }
        editor.apply()
    }
}
