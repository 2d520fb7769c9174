/*
 * Wraps a Translate engine as a process-wide single model that registers five providers and starts
 * the engine once, when the model is created. Callers get the shared TranslateParams from the
 * companion getModel, set the languages, text, session and callback, and call getModel() on the
 * params to validate them and reach the model. They then call start(), which turns the params into
 * a TransRequest and queues it. Results and errors come back through one ITranslateCallback, which
 * forwards them to whatever ICallback the params hold when the reply arrives. The instance is
 * rebuilt once its weakly held context has been collected.
 */
package com.fenrorex.model.ai.translate

import android.content.Context
import android.text.TextUtils
import com.fenrorex.baidu.translate.BaiduTranslate
import com.fenrorex.google.translate.GoogleTranslate
import com.fenrorex.library.cloud.CloudTranslator
import com.fenrorex.logger.Logger2
import com.fenrorex.microsoft.translate.MicrosoftTranslate
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.translate.ITranslateCallback
import com.fenrorex.universal.translate.Translate
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.youdao.translate.YoudaoTranslate
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class TranslateModel2 private constructor(context: Context) : IModel<TranslateModel2.TranslateParams> {

    /**
     * The one params object for every caller, so values persist from one request to the next until
     * they are overwritten.
     */
    private val params = TranslateParams()

    private val translate: Translate = Translate(context)
    private val translateCallback: ITranslateCallback
    /**
     * Set at construction and reset by each start(); onResult logs the time since the latest
     * start, even when the reply belongs to an earlier request.
     */
    private var startTime: Long

    companion object {
        /**
         * Assigned in init. getModel rebuilds the model when the reference is cleared, and
         * buildRequest gives up without it.
         */
        private var contextRef: WeakReference<Context>? = null
        /**
         * Volatile so that the unlocked check in getModel sees an instance published inside the
         * lock.
         */
        @Volatile
        private var instance: TranslateModel2? = null

        /**
         * Returns the params, not the model. The context argument is used only when a new instance
         * is built. On the first call contextRef is null, so clearInstance runs with nothing to
         * clear and the model is then created.
         */
        fun getModel(context: Context): TranslateParams {
            // Recreate the model once the context it was built with has been collected
            if (contextRef?.get() == null) {
                // destroy() shuts down the old engine before the reference is dropped.
                clearInstance()
            }

            if (instance == null) {
                synchronized(TranslateModel2::class.java) {
                    // Checked again under the lock so that two threads racing past the first check
                    // build only one model.
                    if (instance == null) {
                        instance = TranslateModel2(context)
                    }
                }
            }
            return instance!!.params
        }

        private fun clearInstance() {
            instance?.destroy();
            instance = null
        }
    }

    init {
        startTime = System.currentTimeMillis()
        Logger2.info("create translate model")
        // The companion's reference always tracks the context of the most recently built instance.
        contextRef = WeakReference(context)
        // Every provider is registered under its own id before translate.start() is called.
        translate.register(3, BaiduTranslate(context))
        translate.register(5, YoudaoTranslate(context))
        translate.register(4, CloudTranslator())
        translate.register(2, MicrosoftTranslate(context))
        translate.register(1, GoogleTranslate(context))
        translate.start()
        // The engine reports (session, code), while ICallback takes (code, session), so the
        // arguments are swapped here. Exceptions and errors both reach ICallback.onError.
        translateCallback = object : ITranslateCallback {
            override fun onException(session: Int, code: Int) {
                params.getCallback()?.onError(code, session)
            }

            override fun onError(session: Int, code: Int) {
                params.getCallback()?.onError(code, session)
            }

            override fun onResult(result: TransRespone) {
                Logger2.debug("translate time:${System.currentTimeMillis() - startTime}")
                params.getCallback()?.onResult(toTranslateReply(result))
            }
        }
    }

    /**
     * Returns false and queues nothing when buildRequest fails. The shared callback is handed to
     * the engine again on every start.
     */
    override fun start(): Boolean {
        val request = buildRequest()
        if (request != null) {
            translate.callback(translateCallback)
            translate.putTask(request)
            Logger2.debug("TransRequest:" + request.toString())
            startTime = System.currentTimeMillis()
        } else {
            Logger2.warn("translate request is null")
        }
        return request != null
    }

    /**
     * cancel and stop do nothing and always return false.
     */
    override fun cancel(): Boolean {
        return false
    }

    override fun stop(): Boolean {
        return false
    }

    /**
     * Also clears the singleton, so the next getModel call builds a fresh engine.
     */
    override fun destroy() {
        translate.destroy()
        instance = null
    }

    /**
     * Fluent setters each return this. The language ids default to -1 and the text to null, and
     * checkParams rejects all three, so getModel() throws until they are set. The session defaults
     * to 0 and is not checked.
     */
    inner class TranslateParams : IProperty {
        private var session: Int = 0
        private var srcLangId: Int = -1
        private var dstLangId: Int = -1
        private var text: String? = null
        private var callback: ICallback? = null

        fun getSession(): Int = session

        fun getSrcLangId(): Int = srcLangId

        fun getDstLangId(): Int = dstLangId

        fun getText(): String? = text

        fun getCallback(): ICallback? = callback

        fun setSession(session: Int): TranslateParams {
            this.session = session
            return this
        }

        fun setSrcLangId(srcLangId: Int): TranslateParams {
            this.srcLangId = srcLangId
            return this
        }

        fun setDstLangId(dstLangId: Int): TranslateParams {
            this.dstLangId = dstLangId
            return this
        }

        fun setText(text: String): TranslateParams {
            this.text = text
            return this
        }

        fun setCallback(callback: ICallback): TranslateParams {
            this.callback = callback
            return this
        }

        /**
         * Throws InvalidParameterException on bad params; otherwise returns the outer model, ready
         * for start().
         */
        fun getModel(): TranslateModel2 {
            return validate()
        }
    }

    /**
     * A null response gives a null reply, and a missing language gives the id -1.
     */
    private fun toTranslateReply(respone: TransRespone?): TranslateReply? {
        return if (respone == null) {
            null
        } else {
            TranslateReply(respone.session, respone.srcLang?.id ?: -1, respone.dstLang?.id ?: -1, respone.text)
        }
    }

    /**
     * Returns null if the context is gone or ConfigUtils cannot resolve either language id. A
     * non-negative id can pass checkParams and still fail here. The text must already be set, as
     * checkParams requires, or the !! throws.
     */
    private fun buildRequest(): TransRequest? {
        val context = contextRef?.get()
        if (context == null) {
            Logger2.warn("translate, invalid context")
            return null
        }
        val srcLang = ConfigUtils.getLanguage(context, params.getSrcLangId())
        if (srcLang == null) {
            Logger2.warn("translate, no support language ${params.getSrcLangId()}")
            return null
        }
        val dstLang = ConfigUtils.getLanguage(context, params.getDstLangId())
        if (dstLang == null) {
            Logger2.warn("translate, no support language ${params.getDstLangId()}")
            return null
        }

        return TransRequest(params.getSession(), srcLang, dstLang, params.getText()!!)
    }

    private fun validate(): TranslateModel2 {
        checkParams()
        return this
    }

    private fun checkParams() {
        if (params.getSrcLangId() < 0) {
            throw InvalidParameterException("Invalid source language id = ${params.getSrcLangId()}")
        }

        if (params.getDstLangId() < 0) {
            throw InvalidParameterException("Invalid traget language id = ${params.getDstLangId()}")
        }

        // isEmpty rejects both a null text and an empty string.
        if (TextUtils.isEmpty(params.getText())) {
            throw InvalidParameterException("Invalid translate text = ${params.getText()}")
        }
    }
}
