package com.fenrorex.universal.push.bpush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.push.IMPush

/**
 * Bpush init and connection.
 *
 */
object BPushHelper {
    private val mLock = java.lang.Object()
    private var mService: BPushService? = null
    /**
     * Keys are unique, so adding an existing name replaces the earlier callback.
     */
    private val callbacks = mutableMapOf<String, ICallback>()

    /**
     * add service connected callback.
     *
     * @param name      binding unique key.
     * @param callback  binding callback.
     */
    fun addCallback(name: String, callback: ICallback) {
        callbacks[name] = callback
        // 若已经绑定上，则回调已连接
        mService?.also {
            // A callback added after binding is told about it at once. It is not told again for
            // that binding.
            callback.onConnected(it as IMPush)
        }
    }

    /**
     * delete binding service callback.
     *
     * @param name  binding unique key.
     */
    fun delCallback(name: String) {
        callbacks.remove(name)
    }

    /**
     * Connect push service.
     *
     * @param context   call bind context.
     */
    fun connect(context: Context) {
        // This only checks mService. A second call before onServiceConnected arrives binds again.
        if (mService == null) {
            val intent = Intent(context.applicationContext, BPushService::class.java)
            Logger2.info("connect : $serviceConnection")
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Disconnect push service.
     *
     * @param context   call unbind context.
     */
    fun destroy(context: Context) {
        unbind(context)
    }

    private fun unbind(context: Context) {
        try {
            // This throws if not bound, and the exception is swallowed.
            context.unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mService != null) {
            mService = null
            callbacks.forEach {
                it.value.onDisconnected()
            }
        }
    }

    fun getPush() : IMPush? {
        return mService as? IMPush
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
            // push服务断开，notify all
            callbacks.forEach {
                it.value.onDisconnected()
            }


            // delete all callback.
            callbacks.clear()
        }

        override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
            if (service is BPushService.BPushBinder) {
                mService = service.getService()
                callbacks.forEach {
                    it.value.onConnected(mService as IMPush)
                }

                Logger2.info("BPushHelper, onServiceConnnected")
                synchronized(mLock) {
                    // This wakes threads waiting on mLock once the service is available.
                    mLock.notifyAll()
                }
            } else {
                Logger2.warn("BPushHelper onServiceConnected, binder error : $service")
            }
        }
    }

    interface ICallback {
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }
}
