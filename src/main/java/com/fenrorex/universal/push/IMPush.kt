/*
 * Declares a push client contract covering several tasks: starting, pausing and resuming with a
 * PushConfig, sending byte payloads, registering per-topic message handlers, and attaching
 * IPushCallback listeners keyed by a tag string.
 */
package com.fenrorex.universal.push

/**
 * @Description: push serve interface
 */

interface IMPush {
    fun register(topic: String, category: String, handler: MessageHandler)
    fun unregister(topic: String, category: String)
    fun startPush(pushConfig: PushConfig)
    fun pausePush()
    fun resumePush()
    fun sendPush(data: ByteArray): Int
    fun sendPush(code: Int, data: ByteArray): Int
    fun sendBinary(data: ByteArray): Int
    fun logEnabled(open: Boolean)
    fun getPushConfig(): PushConfig?

    /**
     * push callback
     */
    fun addCallback(tag: String, callback: IPushCallback)
    /**
     * Removes the callback added under the same tag.
     */
    fun delCallback(tag: String)
    fun bindAccount(account: String, password: String): Boolean
    fun unbindAccount()
    fun sendAck(type: Int, data: ByteArray)
    fun destroy()
}
