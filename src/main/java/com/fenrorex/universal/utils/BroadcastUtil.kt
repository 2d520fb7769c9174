/*
 * Sends a broadcast to the current process's user on API 17 and later, and falls back to a plain
 * broadcast on older releases.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process

object BroadcastUtil {

    fun sendBroadcast(context: Context, intent: Intent) {
        // sendBroadcastAsUser exists only from API 17, so older releases must take the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.sendBroadcastAsUser(intent, Process.myUserHandle())
        } else {
            context.sendBroadcast(intent)
        }
    }
}
