/*
 * Listens for the local language change broadcast and, on a new thread, rebuilds the manager's
 * packet list and hands the new list to the manager's callback.
 */
package com.fenrorex.ai.local.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenrorex.logger.Logger2

class LanguageChangeReceiver(private val manager: LocalPacketManager) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (action != null) {
            when (action) {
                "com.fenrorex.universal.LocalLanguageChange" -> {
                    Logger2.debug("on local language change")
                    Thread(object : Runnable {
                        override fun run() {
                            // The rebuild runs off the receiver's thread because it reads the
                            // database and may hash model files. A null result still replaces the
                            // list and is passed to onRefresh.
                            manager.packetList = manager.loadLocalPacketList()
                            manager.callback?.onRefresh(manager.packetList)
                        }
                    }).start()
                }
                else -> {
                }
            }
        }
    }
}
