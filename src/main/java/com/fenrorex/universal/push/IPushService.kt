/*
 * Keeps a push connection alive inside an Android service and routes its traffic, using a
 * transport that the subclass builds. onCreate builds the transport and registers this service as
 * its listener. Transport events are then forwarded to every registered IPushCallback, and decoded
 * packets go to the handlers stored through register, matched by msgName and query. An exact alarm
 * carrying heartbeatAction re-enters onStartCommand to run a health check and rearm itself every
 * 30 seconds. onDestroy schedules an alarm that starts the service again after
 * SERVICE_START_DELAYED seconds. Most other methods read push, so buildPush must return a usable
 * transport during onCreate.
 */
package com.fenrorex.universal.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.LoggerDescBody
import com.fenrorex.universal.entity.logger.QueryLoggerBody
import com.fenrorex.universal.entity.push.Content
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.logger.UploadLogger
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.ByteBuffer

abstract class IPushService : Service(), IMPush, PushListener {

    /**
     * Heartbeat alarm interval in milliseconds; onWakeupSystem also treats a gap of more than
     * twice this, 60000 ms, as a long sleep.
     */
    private val HEARTBEAT: Int = 30 * 1000

    /**
     * Minimum spacing in uptime milliseconds between retryRestart calls from checkAndReconnect, so
     * repeated sends while disconnected cause at most one restart per 6 seconds.
     */
    private val CONNECT_CHECK_PERIOD: Int = 6 * 1000

    /**
     * Seconds until the restart alarm fires after onDestroy; onStartCommand resets it to 5 on a
     * successful start and adds 5 on each failed one, giving 5, 10, 15 and so on.
     */
    private var SERVICE_START_DELAYED = 5

    /**
     * Uptime of the last retryRestart from checkAndReconnect; starting at 0 lets the first check
     * retry at once unless uptime is still under 6 seconds.
     */
    private var lastCheckTime: Long = 0

    /**
     * Uptime of the last healthCheck call; the heartbeat path in onStartCommand calls
     * push.healthCheck directly and does not update it.
     */
    private var lastHealthCheck: Long = 0

    /**
     * onStartCommand compares the incoming action with this value to tell heartbeat alarms apart
     * from start requests.
     */
    internal abstract val heartbeatAction: String

    /**
     * Called once in onCreate to create the transport this service delegates to.
     */
    internal abstract fun buildPush(): IPush

    private lateinit var push: IPush

    private val gson: Gson = GsonFactory.newGson()

    /**
     * Listeners keyed by name; adding under an existing name replaces the old listener.
     */
    private val mCallbacks: MutableMap<String, IPushCallback> = mutableMapOf<String, IPushCallback>()

    /**
     * Handlers for packets whose msgName is "iq", keyed by query; the push and message maps below
     * work the same way.
     */
    private val iqHandlers: MutableMap<String, MessageHandler> = mutableMapOf<String, MessageHandler>()

    private val pushHandlers: MutableMap<String, MessageHandler> = mutableMapOf<String, MessageHandler>()

    private val messageHandlers: MutableMap<String, MessageHandler> = mutableMapOf<String, MessageHandler>()

    /**
     * Only onBind sets this true, from its state; send methods need it together with
     * push.hasRunning.
     */
    private var isConnected = false

    /**
     * Last connectivity reported by Network; checkAndReconnect only retries while this is true.
     */
    private var isNetworkValid = false

    /**
     * Copied from the config in startPush and written into log upload descriptions and logger ACK
     * packets.
     */
    var account: String? = null

    var deviceId: String? = null

    override fun onCreate() {
        super.onCreate()
        isConnected = false
        push = buildPush()
        push.callback(this)
        // Clears a restart alarm left by an earlier onDestroy, since the service is running again.
        cancelAutoStartService(applicationContext)

        registerReceiver()

        // Keeps isNetworkValid in step and passes connectivity changes on to the transport.
        Network.register(javaClass.simpleName, object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                Logger2.info("onNetworkTransform, connected = $connected, type = $type")
                isNetworkValid = connected
                push.onNetworkChanged(connected)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks hear onDestroy before teardown; the map is cleared only after the transport is
        // destroyed.
        mCallbacks.forEach {
            it.value.onDestroy()
        }
        Logger2.debug("${javaClass.name} onDestroy")
        cancelAlarm(this)
        unregisterReceiver()
        destroy()
        mCallbacks.clear()
        // The service comes back after SERVICE_START_DELAYED seconds unless onCreate cancels this
        // alarm first.
        startServiceAfterClosed(applicationContext, SERVICE_START_DELAYED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val result = super.onStartCommand(intent, flags, startId)
        // For a heartbeat alarm, the next alarm is armed only if the health check passes, and the
        // restart delay is left unchanged.
        if (intent?.action == heartbeatAction) {
            if (push.healthCheck()) {
                startAlarm(this, HEARTBEAT)
            }
            return result
        }

        print("onStartCommand, flags = $flags")

        var success = false
        // A valid PushConfig extra starts the transport; an invalid config or an
        // IllegalArgumentException leaves success false.
        intent?.getParcelableExtra<PushConfig>("push_config")?.let { config ->
            try {
                success = if (Framework.configValid(config)) {
                    startPush(config)
                    true
                } else {
                    false
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                false
            }
        }

        var started = success
        // Without a new config, the existing transport counts as started if it is already running
        // or if a network is available to resume it.
        if (started.not()) {
            if (push.hasStarted().not()) {
                push.retryRestart()
            }

            if (push.hasStarted()) {
                if (push.hasRunning()) {
                    started = true
                } else if (Network.hasNetwork) {
                    push.resumePush()
                    started = true
                }
            }
        }

        // START_STICKY is returned only on success so the system recreates the service if it is
        // killed; on failure the default result is returned and the restart delay grows.
        if (started) {
            SERVICE_START_DELAYED = 5
        } else {
            SERVICE_START_DELAYED += 5
            return result
        }

        return START_STICKY
    }

    override fun addCallback(name: String, callback: IPushCallback) {
        mCallbacks[name] = callback
    }

    override fun delCallback(name: String) {
        mCallbacks.remove(name)
    }

    /**
     * Unknown type strings are ignored; registering the same type and query again replaces the
     * handler.
     */
    override fun register(type: String, query: String, handler: MessageHandler) {
        when (type) {
            "iq" -> iqHandlers[query] = handler
            "push" -> pushHandlers[query] = handler
            "message" -> messageHandlers[query] = handler
        }
    }

    override fun unregister(type: String, query: String) {
        when (type) {
            "iq" -> iqHandlers.remove(query)
            "push" -> pushHandlers.remove(query)
            "message" -> messageHandlers.remove(query)
        }
    }

    override fun getPushConfig(): PushConfig? {
        return push.getPushConfig()
    }

    override fun logEnabled(enabled: Boolean) {
        push.logEnabled(enabled)
    }

    override fun startPush(pushConfig: PushConfig) {
        print("start push")
        push.startPush(pushConfig)
        account = pushConfig.account
        deviceId = pushConfig.devid
    }

    override fun pausePush() {
        push.pausePush()
    }

    override fun resumePush() {
        push.resumePush()
    }

    override fun destroy() {
        push.destroy()
    }

    /**
     * Sends only while connected; otherwise returns 10002 without sending and may start a
     * rate-limited reconnect, and the other two send methods follow the same rule.
     */
    override fun sendPush(content: ByteArray): Int {
        return if (checkAndReconnect()) {
            push.sendPush(content)
        } else {
            10002
        }
    }

    override fun sendPush(msgId: Int, content: ByteArray): Int {
        return if (checkAndReconnect()) {
            push.sendPush(msgId, content)
        } else {
            10002
        }
    }

    override fun sendBinary(content: ByteArray): Int {
        return if (checkAndReconnect()) {
            push.sendBinary(content)
        } else {
            10002
        }
    }

    /**
     * Unlike the send methods, ACKs go straight to the transport without a connection check.
     */
    override fun sendAck(msgId: Int, content: ByteArray) {
        push.sendAck(msgId, content)
    }

    override fun bindAccount(account: String, tags: String): Boolean {
        return push.bindAccount(account, tags)
    }

    override fun unbindAccount() {
        push.unbindAccount()
    }

    override fun onConnected() {
        isConnected = false
        print("onConnected")
        mCallbacks.forEach {
            it.value.onConnected()
        }
    }

    override fun onDisconnected() {
        isConnected = false
        cancelAlarm(this)
        print("onDisconnected")
        mCallbacks.forEach {
            it.value.onDisconnected()
        }
    }

    override fun onUnbind(state: Boolean, account: String?) {
        isConnected = false
        print("onUnbind, state = $state, account: $account")
        mCallbacks.forEach {
            it.value.onUnbind(state, account)
        }
    }

    override fun onKickUser(devid: String?, account: String?) {
        print("onKickUser, devid = $devid, account: $account")
        mCallbacks.forEach {
            it.value.onKickUser(devid, account)
        }
    }

    override fun onBind(state: Boolean, account: String?) {
        isConnected = state
        print("onBind, state = $state, account: $account")
        mCallbacks.forEach {
            it.value.onBind(state, account)
        }
    }

    /**
     * The handshake heartbeat value is only logged; the alarm always uses HEARTBEAT.
     */
    override fun onHandshakeOk(heartbeat: Int) {
        print("onHandshakeOk, heartbeat = $heartbeat")
        startAlarm(this, HEARTBEAT)
    }

    /**
     * Callbacks are notified even when data is null, with a null packet; a parse or handler
     * exception is logged and skips the callbacks for that message.
     */
    override fun onRecievePush(type: Int, data: ByteArray?) {
        try {
            var packet: Packet<*>? = null
            if (data != null) {
                val json = String(data, Constant.PUSH_ENCODE)
                packet = gson.fromJson(json, Packet::class.java)
                dispatchMessage(type, packet, null)
            }
            mCallbacks.forEach {
                it.value.onReceivePush(this, type, packet)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRecieveBinary(type: Int, data: ByteArray?) {

        try {
            var packet: Packet<*>? = null
            var binary: ByteArray? = null
            if (data != null) {
                // layout: int json length, json bytes, then optional binary payload
                val bb = ByteBuffer.wrap(data)
                // ByteBuffer reads the length big-endian; data under 4 bytes or a negative length
                // throws, and the catch below absorbs it.
                val jsonLen = bb.int
                // A length larger than the bytes left skips parsing and dispatch, so callbacks get
                // a null packet; for 4+10+3 bytes with length 10, ten bytes are JSON and three
                // become binary.
                if (jsonLen <= bb.remaining()) {
                    val jsonData = ByteArray(jsonLen)
                    bb.get(jsonData)

                    val json = String(jsonData, Constant.PUSH_ENCODE);
                    packet = gson.fromJson(json, Packet::class.java)

                    // The binary tail is taken only when the JSON parsed to a packet; otherwise
                    // dispatchMessage just logs the null packet.
                    if (null != packet) {
                        val binaryLen = bb.remaining()
                        if (binaryLen > 0) {
                            binary = ByteArray(binaryLen)
                            bb.get(binary)
                        }
                    }
                    dispatchMessage(type, packet, binary)
                }
            }
            mCallbacks.forEach {
                it.value.onReceivePush(this, type, packet, binary)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAck(msgId: Int) {
        mCallbacks.forEach {
            it.value.onAck(msgId)
        }
    }

    // 消息分发
    private fun dispatchMessage(msgId: Int, packet: Packet<*>?, data: ByteArray?) {
        // A "push" with the logger query goes to uploadLogger instead of a registered handler;
        // unknown names and queries without a handler are dropped.
        with(packet) {
            this?.apply {
                when (msgName) {
                    "iq" -> {
                        iqHandlers[query]?.handler(this, data, this@IPushService)
                    }
                    "push" -> {
                        when (query) {
                            "com.fenrorex.mpush.query.logger" -> {
                                uploadLogger(msgId, this)
                            }
                            else -> {
                                pushHandlers[query]?.handler(this, data, this@IPushService)
                            }
                        }
                    }
                    "message" -> {
                        messageHandlers[query]?.handler(this, data, this@IPushService)
                    }
                }
            } ?: Logger2.info("parser packet is null")
        }
    }

    /**
     * The body is unwrapped in three layers: a JSON string, then Content, whose content field
     * holds more JSON, then BaseReply<QueryLoggerBody>. A null at any layer logs and stops.
     */
    private fun uploadLogger(msgId: Int, packet: Packet<*>) {
        val body = packet.body
        if (null != body) {
            //json 第二次转json
            val result = if (body is String) body else gson.toJson(body)
            Logger2.log("receiver query logger message : $result")

            val content = JSON.parseObject(result, Content::class.java)
            if (null != content) {
                val queryLoggerData = content.content
                Logger2.log("receiver query content message : $queryLoggerData")
                // TypeToken keeps the generic argument so Gson builds body as a QueryLoggerBody.
                val type = object : TypeToken<BaseReply<QueryLoggerBody>>() {}.type
                val reply = gson.fromJson<BaseReply<QueryLoggerBody>?>(queryLoggerData, type)
                if (null != reply) {

                    val replyBody = reply.body
                    if (null != replyBody) {
                        //query logger date
                        val data = replyBody.dateIndex

                        //upload logger
                        val descBody = LoggerDescBody()
                        descBody.deviceid = (deviceId)
                        descBody.userId = (account)
                        descBody.versionname = (Utils.getVersionName(this))
                        // Uploads logs for the requested date index, tagged with this device,
                        // account and app version.
                        UploadLogger.upload(data, descBody)

                        //send ACK message
                        val ack = Packet<Any?>(msgName = "push", query = "com.fenrorex.mpush.query.logger", from = account, body = null)
                        val ackData = gson.toJson(ack)
                        sendAck(msgId, ackData.toByteArray(Constant.PUSH_ENCODE))

                    } else {
                        Logger2.debug("query logger body is null")
                    }
                } else {
                    Logger2.debug("query logger reply is null")
                }
            } else {
                Logger2.log("query logger content is null")
            }
        }
    }

    private val mReceiver: PushReceiver = PushReceiver()

    /**
     * Only screen-on is watched, and each event runs onWakeupSystem.
     */
    private fun registerReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
        }

        registerReceiver(mReceiver, filter)
    }

    private fun unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, and onDestroy calls this
            // unconditionally.
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private inner class PushReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {
                    onWakeupSystem()
                }
            }
        }
    }

    private fun startAlarm(context: Context, relativeTime: Int) {
        // One-shot wakeup alarm relativeTime ms ahead on the elapsed clock that delivers
        // heartbeatAction to onStartCommand; setAndAllowWhileIdle on API 23+ lets it fire during
        // Doze.
        val operation = PendingIntent.getService(context, 0, Intent(context, javaClass).apply {
            action = heartbeatAction
        }, 0)
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(operation)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + relativeTime, operation)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + relativeTime, operation)
        } else {
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + relativeTime, operation)
        }
    }

    private fun cancelAlarm(context: Context) {
        // Same class, request code and action as startAlarm, so this cancel matches the heartbeat
        // alarm.
        val pendingIntent = PendingIntent.getService(context, 0, Intent(context, javaClass).setAction(heartbeatAction), 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun startServiceAfterClosed(context: Context, seconds: Int) {
        val pendingIntent = getOperation(context)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Wall-clock alarm; seconds = 10 fires 10000 ms after now.
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pendingIntent)
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pendingIntent)
        }
    }

    private fun cancelAutoStartService(context: Context) {
        with(context) {
            val operation = getOperation(this)
            val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(operation)
        }
    }

    private fun getOperation(context: Context): PendingIntent {
        // No action is set, so this PendingIntent differs from the heartbeat one and each alarm is
        // cancelled separately.
        val intent = Intent(context, javaClass)
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun isConnected(): Boolean {
        if (isConnected && push.hasRunning()) {
            return true
        }
        return false
    }

    private fun checkAndReconnect(): Boolean {
        // Returns the state before any retry; sends at uptime 10000 and 13000 while disconnected
        // cause one retryRestart, and a send at 16000 causes the next.
        val result = isConnected()
        if (!result && isNetworkValid) {
            val time = SystemClock.uptimeMillis()
            if ((time - lastCheckTime) >= CONNECT_CHECK_PERIOD) {
                lastCheckTime = time
                push.retryRestart()
            }
        }
        return result
    }

    private fun healthCheck(): Boolean {
        // Records the time so onWakeupSystem can measure the gap since the last check.
        lastHealthCheck = SystemClock.uptimeMillis()
        return push.healthCheck()
    }

    open fun onWakeupSystem() {
        // If the last check was more than 60000 ms ago, a passing check is repeated; the alarm is
        // rearmed only when the final result passes.
        val elapsed = SystemClock.uptimeMillis() - lastHealthCheck
        var result = healthCheck()
        if (result && elapsed > (HEARTBEAT * 2)) {
            result = healthCheck()
        }

        if (result) {
            startAlarm(this, HEARTBEAT)
        }
    }

    /**
     * Shadows the stdlib print inside this class, so messages go to Logger2 with the class name.
     */
    private fun print(message: String) {
        Logger2.info("${javaClass.simpleName}, $message")
    }
}
