/*
 * Returns a random hex ID kept under key "Uuid" in private preferences, generating and saving one
 * on first call or whenever the stored value is empty.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.text.TextUtils

object UUIDHelper {
    // 获取本地uuid
    fun getUUID(context: Context): String {
        val pref = context.getSharedPreferences("Uuid", Context.MODE_PRIVATE)
        var uid = pref.getString("Uuid", "")
        if (TextUtils.isEmpty(uid)) {
            uid = Utils.getUUID()
            pref.edit().putString("Uuid", uid).apply()
        }
        return uid!!
    }
}
