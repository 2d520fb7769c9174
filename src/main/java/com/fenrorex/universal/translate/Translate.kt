/*
 * Routes translation requests to engines registered under integer ids and reports the outcomes to
 * one optional callback. Each request goes through buildResponse, which calls doTranslate. If both
 * languages match, the text is echoed back. Otherwise selectProvider picks an engine, either from
 * the configured language pairs or from a fixed preference order, and a failed engine gets one
 * retry on a backup. The translated segments are joined into one string, which synchTranslate
 * returns on the caller's thread and putTask hands to the callback from the translate thread pool.
 * Failures reach the callback through notifyFailure on whichever thread did the work.
 */
package com.fenrorex.universal.translate

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.ConfigUtils
import java.util.concurrent.ThreadPoolExecutor

@Suppress("unused")
class Translate(private val context: Context) {
    /**
     * Keyed by the same engine ids that selectProvider returns and languageCode maps to language
     * code fields.
     */
    val translates = SparseArray<ITranslate>()
    private var callback: ITranslateCallback? = null
    private var running = false

    /**
     * SparseArray.put replaces any engine already stored under this id.
     */
    fun register(engine: Int, translate: ITranslate) {
        translates.put(engine, translate)
        Logger2.debug("translate, register : $engine , object = $translate")
    }

    fun unregister(engine: Int) {
        translates.remove(engine)
        Logger2.debug("translate, unregister : $engine")
    }

    fun callback(callback: ITranslateCallback?) {
        this.callback = callback
    }

    fun start() {
        running = true
    }

    /**
     * Each engine gets onDestroy before the table is cleared, and the shared translate pool is
     * shut down last.
     */
    fun destroy() {
        running = false
        for (i in 0 until translates.size()) {
            val key = translates.keyAt(i)
            val value = translates.get(key)
            value.onDestroy()
        }
        translates.clear()
        ExecutorManager.build().shutdownTranslateThread()
    }

    /**
     * Only successful responses are passed on here, because failures were already sent to the
     * callback inside buildResponse.
     */
    fun putTask(request: TransRequest) {
        translateExecutor().execute {
            val start = SystemClock.uptimeMillis()
            val respone = buildResponse(request)
            Logger2.debug("translate time : " + (SystemClock.uptimeMillis() - start))
            respone?.let { res ->
                callback?.onResult(res)
            }
        }
    }

    /**
     * Runs on the caller's thread and returns null on failure, but it still notifies the callback
     * of that failure.
     */
    fun synchTranslate(request: TransRequest): TransRespone? {
        return buildResponse(request)
    }

    /**
     * Two entries count as the same language when their ids match, or when they share a non-empty
     * Google or Microsoft code.
     */
    private fun isSameLanguage(request: TransRequest): Boolean {
        val srcTr = request.srcLang?.translate
        val dstTr = request.dstLang.translate
        val srcId = request.srcLang?.id
        val dstId = request.dstLang.id

        if (srcId == dstId) {
            return true
        }

        // The non-empty check stops two entries that both lack a code from being treated as equal.
        val engine1 = dstTr?.google
        if (dstTr != null && !engine1.isNullOrEmpty() && engine1 == srcTr?.google) {
            return true
        }

        val engine2 = dstTr?.microsoft
        if (dstTr != null && !engine2.isNullOrEmpty() && engine2 == srcTr?.microsoft) {
            return true
        }

        return false
    }

    /**
     * Returns an engine id, or -1 when nothing matches. Example: with no configured pair,
     * providers 3 and 6 give -1, so doTranslate finds no engine and falls back to 4.
     */
    private fun selectProvider(request: TransRequest): Int {
        var priority = -1

        var srcEngine = request.srcLang?.translate?.provider ?: -1
        var dstEngine = request.dstLang.translate?.provider ?: -1

        // Providers from 20 upwards are used as the source provider without any selection
        if (srcEngine >= 20 || dstEngine >= 20) {
            // The source's provider is returned even when only the destination is at or above 20.
            // Example: source 1 and destination 21 give 1.
            return srcEngine
        }

        if (request.srcLang != null) {
            priority = findEngine(request.srcLang!!.id, request.dstLang.id)
        }

        // A configured pair overrides the fixed order below, but a negative engine from the
        // configuration falls through to that order.
        if (priority >= 0) {
            return priority
        }

        // No configured pair: fall back to a fixed provider preference order
        if (srcEngine == dstEngine) {
            priority = dstEngine

        } else if (srcEngine == 7 || dstEngine == 7) {
            priority = 7

        } else if (srcEngine == 2 || dstEngine == 2) {
            priority = 2

        } else if (srcEngine == 4 || dstEngine == 4) {
            priority = 4

        } else if (srcEngine == 5 || dstEngine == 5) {
            priority = 5

        } else if (srcEngine == 1 || dstEngine == 1) {
            priority = 1
        }

        return priority
    }

    /**
     * Every path returns a non-null result, and buildResponse relies on that with !!.
     */
    private fun doTranslate(request: TransRequest): TransResult? {
        if (isSameLanguage(request)) {
            Logger2.info("The translation language is the same and returns directly")
            // Both codes are taken from dstLang, and the single segment maps the input text to
            // itself with error code 0. This needs dstLang.translate to be non-null.
            return TransResult(
                    request.session,
                    languageCode(request.dstLang, request.srcLang?.translate?.provider ?: -1),
                    languageCode(request.dstLang, request.dstLang.translate!!.provider),
                    0,
                    "",
                    arrayOf(Result(request.text, request.text)))
        }
        var result: TransResult? = null

        // A null source past the same-language shortcut above is reported as failure 59003.
        val srcId = request.srcLang?.id ?: return TransResult(
                request.session,
                languageCode(request.dstLang, -1),
                languageCode(request.dstLang, -1),
                59003)
        val dstId = request.dstLang.id
        var provider = selectProvider(request)
        Logger2.info("translate provider : " + provider)
        when (provider) {
            7 -> {
                // Engine 7 is only called for these id combinations. Otherwise result stays null
                // and no backup is tried, so the 59003 failure below is returned.
                if (isAutoOrChinese(srcId, dstId)) {
                    val hcicloud = translates.get(provider)
                    Logger2.debug("translate provider : $provider, translate : $hcicloud")
                    result = hcicloud?.translate(request.session, request.text, srcId, dstId)
                }
            }
            else -> {
                val src = translates.get(provider)
                Logger2.debug("translate provider : $provider, translate : $src")
                result = src?.translate(request.session, request.text, srcId, dstId)
                // A missing engine counts as a failure the same way as a nonzero error_code does.
                if (result == null || result.error_code != 0) {
                    Logger2.debug("translate failure, code : ${result?.error_code}")
                    // Retry once with a backup provider
                    provider = if (provider == 4) 3 else 4
                    // Example: if engine 4 fails, the retry uses 3; any other failing engine, such
                    // as 2, retries on 4. From here on, provider names the backup, so failure
                    // codes use its language code.
                    val dst = translates.get(provider)
                    result = dst?.translate(request.session, request.text, srcId, dstId)
                }
            }
        }
        // A result from the backup engine is returned as is, even when its error_code is nonzero.
        result?.let { return result }
        return TransResult(
                request.session,
                languageCode(request.dstLang, provider),
                languageCode(request.dstLang, provider),
                59003)
    }

    private fun isAutoOrChinese(srcId: Int, dstId: Int): Boolean {
        return ((srcId == 108 || srcId == 0)
                && (dstId == 108 || dstId == 0))
    }

    /**
     * Ids 21 and 22 share the Google and Microsoft fields with 1 and 2. Engine 4 and any unlisted
     * id give an empty string. The listed ids throw if language.translate is null.
     */
    private fun languageCode(language: Language, engine: Int): String {
        return when (engine) {
            1,
            21 -> language.translate!!.google
            2,
            22 -> language.translate!!.microsoft
            3 -> language.translate!!.baidu
            5 -> language.translate!!.youdao
            7 -> language.translate!!.hcicloud
            else -> ""
        }
    }

    /**
     * On success the prefix comes first, then each segment's dst, with a newline between segments.
     * Example: prefix "P" with segments "a" and "b" gives "Pa\nb".
     */
    private fun buildResponse(request: TransRequest): TransRespone? {
        val result = doTranslate(request)!!
        var respone: TransRespone? = null

        if (result.error_code == 0) {
            val list = result.trans_result
            if (list != null) {
                val sb = StringBuilder(request.prefix ?: "")

                var first = true
                for (i in 0 until list.size) {
                    val item = list[i]
                    if (!first) {
                        sb.append("\n")
                    }
                    first = false
                    sb.append(item.dst)
                }
                var dst = sb.toString()
                if (!TextUtils.isEmpty(dst)) {
                    dst = dst.replace("&#34;".toRegex(), "\"")
                    dst = dst.replace("&#39;".toRegex(), "'")
                    dst = dst.replace("&#60;".toRegex(), "<")
                    dst = dst.replace("&#62;".toRegex(), ">")
                    // The ampersand entity is decoded last so that text like "&#38;#60;" becomes
                    // "&#60;" rather than "<".
                    dst = dst.replace("&#38;".toRegex(), "&")
                }

                // The response carries the original Language objects, not the engine-specific
                // codes.
                respone = TransRespone(request.session, request.srcLang, request.dstLang, dst)
            } else {
                // A success code without a segment list is reported as failure 59001, and no
                // response is returned.
                Logger2.error("translate result is null")
                notifyFailure(request.session, 59001)
            }
        } else {
            Logger2.error("translate failure, code = " + result.error_code)
            notifyFailure(request.session, result.error_code)
        }
        return respone
    }

    /**
     * The listed codes clear running and go to onException, while all other codes go to onError.
     * Without a callback, nothing is reported.
     */
    private fun notifyFailure(session: Int, code: Int) {
        when (code) {
            // These codes stop the translator and are reported as exceptions
            58000,
            58001,
            54004,
            54001,
            52002,
            52003 -> {
                running = false
                callback?.onException(session, code)
            }
            else -> callback?.onError(session, code)
        }
    }

    /**
     * The pair list is re-read from the configuration on each call, and the first matching entry
     * wins. A forward match returns engine and a reversed match returns reverse. Example: an entry
     * with src 1, dst 2, engine 7 and reverse 2 gives 2 for a request from 2 to 1.
     */
    private fun findEngine(srcId: Int, dstId: Int): Int {
        val pairList = ConfigUtils.getTranslatePairs(context)

        var engine = -1
        if (pairList != null && pairList.isNotEmpty()) {
            for (pair in pairList) {
                if (pair.src == srcId && pair.dst == dstId) {
                    engine = pair.engine
                    break
                } else if (pair.dst == srcId && pair.src == dstId) {
                    engine = pair.reverse
                    break
                }
            }
        }

        Logger2.info("priority engine $engine, src: $srcId, dst: $dstId")

        return engine
    }

    /**
     * This is the same pool that destroy shuts down.
     */
    private fun translateExecutor(): ThreadPoolExecutor {
        return ExecutorManager.build().translateThread
    }
}
