/*
 * Binds to MPushService and shares its IMPush with callers across the app. connect starts the bind
 * through the application context; when the binder arrives, onServiceConnected stores the service,
 * tells every registered callback, and wakes threads blocked in waitForService. Callbacks are kept
 * by name, and one added after the service is bound is told at once. A disconnect tells every
 * callback and then removes them all, so callers must add them again after reconnecting.
 */
package com.fenrorex.universal.push.mpush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.push.IMPush
import java.util.LinkedHashMap

/**
 * mpush service connect helper
 */
object MPushHelper {
    /**
     * Volatile so threads reading it outside mLock, as getPush does, see the value set on the
     * connection thread.
     */
    @Volatile
    private var mService: MPushService? = null
    /**
     * Monitor used only to pair the wait in waitForService with the notifyAll in
     * onServiceConnected.
     */
    private val mLock = Object()
    /**
     * Keyed by name, so adding the same name again replaces the earlier callback; insertion order
     * sets the order of notification.
     */
    private val callbacks: MutableMap<String, ICallback> = LinkedHashMap()

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Any other binder type leaves mService null, so waiting threads run out their
            // timeout.
            if (binder is MPushService.MPushBinder) {
                mService = binder.getService()

                for (entry in callbacks.entries) {
                    entry.value.onConnected(mService as IMPush?)
                }
                Logger2.info("MPushHelper, onServiceConnnected")
                //noti wait lock
                synchronized(mLock) {
                    // Wakes every thread blocked in waitForService, not just one.
                    mLock.notifyAll()
                }
            } else {
                Logger2.warn("MPushHelper onServiceConnected, binder error : $binder")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
            for (entry in callbacks.entries) {
                entry.value.onDisconnected()
            }
            // Callbacks are removed after being told, so they receive no onConnected on a later
            // reconnect unless added again.
            callbacks.clear()
        }
    }

    fun addCallback(name: String, callback: ICallback) {
        Logger2.debug("MPushHelper, add callback tag = $name")
        callbacks.put(name, callback)
        if (mService != null) {
            callback.onConnected(mService as IMPush?)
        }
    }

    fun delCallback(name: String) {
        Logger2.debug("MPushHelper, delete callback tag = $name")
        callbacks.remove(name)
    }

    fun connect(context: Context) {
        // Skips binding when a service is already held.
        if (mService == null) {
            val intent = Intent(context.applicationContext, MPushService::class.java)
            Logger2.info("connect : $serviceConnection")
            // The application context keeps the binding independent of the caller's lifecycle.
            context.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun destroy(context: Context) {
        unbindService(context)
    }

    private fun unbindService(context: Context) {
        try {
            context.applicationContext.unbindService(serviceConnection)
            // onServiceDisconnected is not called for an explicit unbind, so the service reference
            // is cleared here; registered callbacks are kept and not told.
            mService = null
        } catch (e: Exception) {
            // Unbinding a connection that was never bound throws, which ends up here and leaves
            // mService unchanged.
            e.printStackTrace()
        }

    }

    fun getPush(): IMPush? {
        // as? gives null rather than throwing when the service is not an IMPush.
        return mService as? IMPush
    }

    /**
     * When not bound yet, binds and blocks the caller for up to 6000 ms, returning null if no
     * service arrives by then. Connection callbacks arrive on the main thread, so calling this
     * there waits the full timeout.
     */
    fun getPush(context: Context): IMPush? {
        if (mService == null) {
            connect(context)
            waitForService(6000)
        }
        // Still null if the 6000 ms wait ran out before the service connected.
        return mService as IMPush?
    }

    /**
     * Blocks until the service connects or the timeout passes.
     */
    private fun waitForService(timeout: Long) {
        synchronized(mLock) {
            try {
                // Checked under mLock, so a connection that arrives between getPush's check and
                // this point is seen here and no wait starts.
                if (mService == null) {
                    mLock.wait(timeout)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

    interface ICallback {
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }
}
