/*
 * Android service that supplies the push client: onBind hands out a BPushBinder whose getService
 * returns this instance, buildPush creates a BPush on the application context, and heartbeatAction
 * gives a fixed action string.
 */
package com.fenrorex.universal.push.bpush

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.IPushService

/**
 * Bpush Service
 *
 */
class BPushService : IPushService() {

    override fun onBind(intent: Intent?): IBinder? {
        return BPushBinder()
    }

    inner class BPushBinder : Binder() {
        fun getService() : BPushService {
            return this@BPushService
        }
    }

    override val heartbeatAction: String get() {
        return "com.fenrorex.universal.hearbeat.bpush"
    }

    override fun buildPush(): IPush {
        return BPush(applicationContext)
    }
}
