/*
 * Checks for app or firmware upgrades, decides whether the offered version is newer, and downloads
 * and verifies the package. One shared instance keeps an AtomicInteger state. checkUpgrade moves
 * it from idle to checking, and handleReply moves it to downloading. It goes back to idle through
 * reportError, notifyReady, reset, an interception, or when nothing needs downloading. Both the
 * HTTP observer and the push messageHandler pass replies to handleReply. handleReply reuses a
 * cached package whose MD5 matches, or checks storage and network and then starts a Downloader.
 * Outcomes reach listener through onReply, onProgress, onSuccess and onError.
 */
package com.fenrorex.upgrade

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils
import com.fenrorex.upgrade.entity.UpgradeReply
import com.fenrorex.upgrade.entity.UpgradeReq
import com.google.gson.JsonSyntaxException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so instances come only from getInstance; constructing one creates
 * the download folder and registers the push callback.
 */
class UpgradeManager private constructor(context: Context){

    /***
     * upgrade state definition
     */
    private val STATE_IDLE = 0
    private val STATE_CHECKING = 1
    private val STATE_DOWNLOADING = 2

    /***
     * upgrade mode definition
     */
    private val initialMode = 0
    /**
     * checkStorage rejects mobile networks only while mode equals modeAuto.
     */
    private val modeAuto = 1

    /***
     * current upgrade mode
     */
    private var mode = initialMode

    /***
     * upgrade check result listener
     */
    var listener: UpgradeCallback? = null

    /***
     * upgrade params
     */
    private var upgradeReq: UpgradeReq? = null

    /***
     * download tool
     */
    private var downloader: Downloader? = null

    /***
     * push instance
     */
    private var pushClient : IMPush? = null

    /***
     * check upgrade success reply
     */
    private var upgradeReply: UpgradeReply? = null

    /***
     * tag used as push callback key
     */
    private val TAG = javaClass.name

    /***
     * upgrade packet cache path
     */
    private val downloadPath = Constant.PATH_DOWNLOAD

    /***
     * apk file name prefix
     */
    private val apkPrefix = "app_"

    /***
     * update file name prefix
     */
    private val updatePrefix = "update_"

    /***
     * apk upgrade file name ext
     */
    private val apkSuffix = ".apk"

    /***
     * zip upgrade file name ext
     */
    private val zipSuffix = ".zip"

    /***
     * current state
     */
    private val state = AtomicInteger(STATE_IDLE)

    /**
     * Held weakly so the shared instance does not keep the Context alive; checkStorage and
     * startDownload handle a cleared reference.
     */
    private val contextRef = WeakReference<Context>(context)

    /***
     * mpush handler to process push message
     */
    val messageHandler = object : MessageHandler {
        // Push replies are not gated by state; handleReply decides whether a download may start. A
        // null parse result or a parse exception leaves code at 1002, which reportError delivers.
        override fun handler(packet: Packet<*>, pack: ByteArray?, pushClient: IMPush) {
            Logger2.debug("handler mpush upgrade, $packet")
            var code = 1002
            try {

                // packet.body is untyped, so it is turned back into a JSON string to let Gson
                // build the typed BaseReply via UpgradeReplyType.
                val json = JSON.toJSONString(packet.body)
                val gson = GsonFactory.getGson()
                val reply = gson.fromJson<BaseReply<UpgradeReply>>(json, UpgradeReplyType().type)

                if (reply != null) {
                    handleReply(reply)
                    code = 0
                } else {
                    code = 1002
                }

            } catch(e: JsonSyntaxException) {
                e.printStackTrace()
            } catch(e: JSONException) {
                e.printStackTrace()
            }

            if (code != 0) {
                reportError(code)
            }
        }
    }

    /**
     * The folder is created first, because every packet path built in handleReply lies inside it.
     */
    init {
        val dir = File(downloadPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        registerPush()
    }

    /***
     * check upgrade
     * @param baseUrl http server domain
     * @param upgradeReq HTTP params
     */
    fun checkUpgrade(baseUrl: String, upgradeReq: UpgradeReq) {
        // Only one check runs at a time. A caller arriving while state is checking or downloading
        // gets the last stored reply, which may be null, through onReply instead.
        if (state.compareAndSet(STATE_IDLE, STATE_CHECKING)) {
            this.upgradeReq = upgradeReq
            val req = BaseMsg(upgradeReq)
            Logger2.info("http check upgrade")
            val api = createApi(baseUrl)
            // Both scheduling steps use the io scheduler, so handleReply and every listener
            // callback from this path run off the main thread.
            api.checkUpgrade(req)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(object : Observer<BaseReply<UpgradeReply>> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: BaseReply<UpgradeReply>) {
                            handleBody(t)
                        }

                        // Network, timeout or conversion failures all end as
                        // ERR_UPGRADE_CHECK_EXCEPTION, and state returns to idle.
                        override fun onError(e: Throwable) {
                            Logger2.debugThrowable(e, "upgrade failure")
                            reportError(Error.ERR_UPGRADE_CHECK_EXCEPTION)
                        }

                        override fun onComplete() {
                            Logger2.debug("onCompleted")
                        }

                        fun handleBody(reply: BaseReply<UpgradeReply>?) {
                            if (reply != null) {
                                handleReply(reply)
                            } else {
                                reportError(Error.ERR_UPGRADE_INVALID_BODY)
                            }
                        }
                    })

        } else {
            Logger2.debug("check upgrade, state not idle")
            listener?.onReply(upgradeReply)
        }
    }

    /**
     * State is set to idle before stopping, so a new check may begin at once. The Downloader
     * removes its progress record only after completion, so a stopped download of the same URL can
     * resume.
     */
    fun reset() {
        state.set(STATE_IDLE)
        downloader?.stop()
    }

    companion object {

        @Volatile
        private var instance: UpgradeManager? = null

        /***
         * get current instance
         */
        private fun currentInstance(): UpgradeManager? {
            return instance
        }

        /***
         * save current instance
         */
        private fun setCurrent(manager: UpgradeManager?) {
            instance = manager
        }

        /**
         * Double-checked locking on a volatile field. Only the first caller's Context is kept, and
         * later contexts are ignored.
         */
        fun getInstance(context: Context) : UpgradeManager {

            if (currentInstance() == null) {
                synchronized(UpgradeManager::class.java) {
                    if (currentInstance() == null) {
                        setCurrent(UpgradeManager(context))
                    }
                }
            }

            return currentInstance()!!
        }

    }

    /***
     * build info to notify user
     */
    private fun buildInfo(reply: UpgradeReply, path: String): UpgradeInfo {
        // Only forces == 1 marks the upgrade as forced; any other value means optional.
        return UpgradeInfo(reply.versionCode, reply.versionName, reply.description, path,
                reply.forces == 1, reply.firmwareType, reply.md5)
    }

    /***
     * upgrade info check
     */
    private fun isFileValid(info: UpgradeInfo): Boolean {
        // Returns true only when both path and expected md5 are non-empty and the file's MD5
        // matches, ignoring case. On a mismatch the file is deleted, so a corrupt package is
        // downloaded again next time.
        var isValid = false
        val path = info.packetPath
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(info.md5)) {
            val file = File(path)
            val md5 = MD5.md5(file)
            if (!TextUtils.isEmpty(md5)) {
                isValid = md5!!.equals(info.md5, ignoreCase = true)
            }
            if (!isValid) {
                file.delete()
            }

        }
        return isValid
    }

    /***
     * storage size verify
     */
    private fun checkStorage(path: String?, size: Long) : Int {
        // Returns 0 to allow the download. The storage check comes first: with 1 GiB available, a
        // 500 MiB package leaves 524 MiB and passes, while an 800 MiB package leaves 224 MiB and
        // gives 2009. Then an unknown network, including a cleared Context, gives 1004, and a
        // mobile network while mode equals modeAuto gives 1003.
        var code = 0
        val availableSize = FileUtils.getAvailableSize(path) - size
        // keep at least 300 MB free after the download
        if (availableSize >= 314572800L) {

            val context = contextRef.get()
            val networkType = if (context == null) {
                Logger2.warn("context is null")
                NetworkUtils.NETWORK_CLASS_UNKNOWN
            } else {
                NetworkUtils.hasNetworkType(context)
            }

            if (networkType != NetworkUtils.NETWORK_CLASS_UNKNOWN) {
                if (mode == modeAuto && networkType == NetworkUtils.NETWORK_CLASS_MOBILE) {
                    code = 1003
                }
            } else {
                code = 1004
            }
        } else {
            Logger2.error("store valid size : $availableSize file size : $size")
            code = 2009
        }
        return code
    }

    /***
     * http / mpush message handler
     */
    private fun handleReply(reply: BaseReply<UpgradeReply>) {
        var needDown = false
        Logger2.info("handler upgrade")
        // Only reply code 8000 counts as success and becomes 0. A missing code becomes
        // ERR_UPGRADE_INVALID_BODY, and any other server code is passed unchanged to reportError.
        var code =  reply.code ?: Error.ERR_UPGRADE_INVALID_BODY
        var path: String? = null
        if (code == 8000) {
            code = 0
            if (reply.body != null) {
                upgradeReply = reply.body
                listener?.onReply(reply.body)
                // A push reply may arrive while idle and an HTTP reply while checking. If a
                // download is already running, the reply is stored and passed to onReply, but no
                // second download begins and no error is reported.
                if (state.compareAndSet(STATE_IDLE, STATE_DOWNLOADING)
                        || state.compareAndSet(STATE_CHECKING, STATE_DOWNLOADING)) {

                    val versionName = reply.body!!.versionName
                    val url = reply.body?.url
                    // Without versionName, url, or an earlier upgradeReq, needDown stays false and
                    // state returns to idle without any error callback.
                    if (!TextUtils.isEmpty(versionName) && upgradeReq != null && !url.isNullOrEmpty()) {
                        // Type 1 compares against the request's versionName and targets an .apk.
                        // Type 0 compares against firmwareVersion and targets a .zip. For example,
                        // versionName "2.1.0" of type 1 gives downloadPath/app_2.1.0.apk.
                        when(reply.body?.firmwareType) {
                            1 -> {
                                val curName = upgradeReq?.versionName
                                if (!TextUtils.isEmpty(curName)) {
                                    if (compareVersions(versionName!!, curName!!) > 0) {
                                        needDown = true
                                        path = downloadPath + "/" + apkPrefix + versionName + apkSuffix
                                    }
                                }
                            }
                            0 -> {
                                val curName = upgradeReq?.firmwareVersion
                                if (!TextUtils.isEmpty(curName)) {
                                    if (compareVersions(versionName!!, curName!!) > 0) {
                                        needDown = true
                                        path = downloadPath + "/" + updatePrefix + versionName + zipSuffix
                                    }
                                }
                            }
                            else -> {
                                code = Error.ERR_UPGRADE_INVALID_PKG_TYPE
                            }
                        }
                    }

                    // versionName becomes part of the file name, so separators or ".." segments in
                    // it can resolve outside downloadPath; such replies are refused.
                    if (needDown && !isInDownloadDir(path!!)) {
                        Logger2.warn("upgrade, invalid version name : $versionName")
                        needDown = false
                        code = Error.ERR_UPGRADE_INVALID_BODY
                    }

                    if (needDown) {
                        code = 0
                        val info = buildInfo(reply.body!!, path!!)
                        // A package already present with a matching MD5 is reported ready without
                        // downloading. On a mismatch, isFileValid deletes it first, so the
                        // Downloader writes a fresh copy.
                        if (File(path).exists() && isFileValid(info)) {
                            notifyReady(info)
                        } else {
                            // A nonzero result goes to reportError below, which returns state to
                            // idle.
                            code = checkStorage(downloadPath, reply.body!!.packageSize)
                            if (code == 0) {
                                val downloadUrl = reply.body?.url
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    Logger2.info("upgrade start download, url = $downloadUrl, info = $info")
                                    startDownload(downloadUrl!!, info, reply.body!!)
                                } else {
                                    Logger2.warn("upgrade download url is null")
                                }
                            }
                        }
                    } else {
                        // nothing to download: the next check asks the server again
                        state.set(STATE_IDLE)
                    }
                }

            } else {
                code = Error.ERR_UPGRADE_INVALID_BODY
                Logger2.warn("upgrade, body is null")
            }
        }

        if (code != 0) {
            reportError(code)
        }
    }

    /***
     * compare version names part by part, numerically where both parts are numbers ("1.10.0" > "1.9.0")
     */
    private fun compareVersions(a: String, b: String): Int {
        // Both names are split on '.', '_' and '-', and missing parts count as "0". Parts are
        // compared as numbers when both parse, otherwise as case-insensitive strings. So "1.10"
        // beats "1.9.0" (10 > 9), "1.0" equals "1", and "2.0-beta" beats "2.0" because "beta"
        // sorts after "0".
        val pa = a.split('.', '_', '-')
        val pb = b.split('.', '_', '-')
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "0" }
            val y = pb.getOrElse(i) { "0" }
            val nx = x.toLongOrNull()
            val ny = y.toLongOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y, true)
            if (c != 0) return c
        }
        return 0
    }

    /***
     * whether the packet path resolves to a location inside the download folder
     */
    private fun isInDownloadDir(path: String): Boolean {
        // Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
        // such as "download2" from matching "download". An I/O failure counts as outside.
        return try {
            val base = File(downloadPath).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /***
     * start checked upgrade download
     */
    private fun startDownload(url: String, info: UpgradeInfo, reply: UpgradeReply) {
        // With a cleared Context, state drops to idle without any listener callback.
        val context = contextRef.get()
        if (context == null) {
            Logger2.warn("context is null")
            state.set(STATE_IDLE)
        } else {
            downloader = Downloader(context, url, info)
            // The package is verified again after download. A mismatch is reported as
            // ERR_UPGRADE_MD5, and the file is already deleted by isFileValid.
            downloader!!.callback = object : Downloader.DownloadCallback {

                override fun onError(code: Int) {
                    Logger2.debug("upgrade download error : $code")
                    reportError(code)
                }

                override fun onSuccess(upgradeInfo: UpgradeInfo) {
                    if (isFileValid(upgradeInfo)) {
                        notifyReady(upgradeInfo)
                    } else {
                        reportError(Error.ERR_UPGRADE_MD5)
                    }
                }

                override fun onProgress(current: Long, total: Long) {
                    listener?.onProgress(current, total)
                }

            }
            // When the listener intercepts, the Downloader is built but never started, and the
            // next check can run at once.
            if (listener?.interceptDownload(reply) == true) {
                state.set(STATE_IDLE)
                Logger2.info("device intercept download")
            } else {
                downloader!!.start()
                Logger2.info("start download upgrade : $url")
            }

        }

    }

    /***
     * process all step exception
     */
    private fun reportError(code: Int) {
        // State is reset before calling the listener, so onError may call checkUpgrade again and
        // be accepted.
        state.set(STATE_IDLE)
        listener?.onError(code)
        Logger2.warn("upgrade reply failure, code = $code")
    }

    /***
     * upgrade info verify success after download callback
     */
    private fun notifyReady(info: UpgradeInfo) {
        // As in reportError, idle is set first so onSuccess can start another check.
        state.set(STATE_IDLE)
        listener?.onSuccess(info)
    }

    /***
     * create retrofit for http request
     */
    private fun createApi(baseUrl: String): UpgradeApi {
        // A new client is built for each check, with 6-second connect and read timeouts.
        val client = OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .build()

        val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit.create(UpgradeApi::class.java)
    }

    /**
     * The callback is keyed by TAG. On connect, messageHandler is registered for "iq" push
     * messages under the plugin name.
     */
    private fun registerPush() {
        MPushHelper.addCallback(TAG, object : MPushHelper.ICallback {
            override fun onConnected(pushClient: IMPush?) {
                this@UpgradeManager.pushClient = pushClient
                // 注册MPUSh推送事件
                this@UpgradeManager.pushClient!!.register("iq", "com.fenrorex.mpush.plugins.UpdateVersionPlugin", messageHandler)
            }

            override fun onDisconnected() {
                this@UpgradeManager.pushClient = null
                // MPushHelper clears its callbacks after this call: this one is added again, so the
                // next connect registers the upgrade handler.
                Handler(Looper.getMainLooper()).post { registerPush() }
            }
        })
    }

}
