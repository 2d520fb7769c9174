/*
 * Declares a push service contract like IMPush but with a single PushListener and an HTTP proxy
 * call. It also covers lifecycle queries for health and for started and running state, plus
 * network changes and restart retries.
 */
package com.fenrorex.universal.push

/**
 * @Description: push serve interface
 */

interface IPush {
    fun startPush(pushConfig: PushConfig)
    fun pausePush()
    fun resumePush()
    fun sendHttpProxy(path: String, data: HttpBody, reply: HttpReply?)
    fun sendPush(data: ByteArray): Int
    fun sendPush(code: Int, data: ByteArray): Int
    fun sendBinary(data: ByteArray): Int
    fun logEnabled(open: Boolean)
    fun getPushConfig(): PushConfig?
    fun healthCheck(): Boolean
    fun callback(listener: PushListener)
    fun bindAccount(account: String, password: String): Boolean
    fun unbindAccount()
    fun sendAck(type: Int, data: ByteArray)
    /**
     * Lets the caller report connectivity changes to the service.
     */
    fun onNetworkChanged(connected: Boolean)
    fun hasStarted(): Boolean
    fun hasRunning(): Boolean
    fun retryRestart(): Boolean
    fun destroy()
}
