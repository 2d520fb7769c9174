/*
 * Runs one OCR request on several engines and merges their words into one result. Engines are
 * registered by provider id through addScene, and callback must be called after all are added,
 * since it wraps each registered engine's callback. analysisImage resets the shared counter, word
 * list and provider list, then starts each configured provider. Once completions reach the
 * provider count, the merged words are reported, or an error is raised if none were found.
 */
package com.fenrorex.scene.ocr

import android.util.SparseArray
import com.fenrorex.scene.language.LanguageState
import com.fenrorex.scene.entity.OCRAnalysisResult
import com.fenrorex.scene.entity.OCRBody
import com.fenrorex.scene.entity.OCRWord

/**
 * 多个引擎组合在一起
 */

open class CompositeOCRScene : IOCRScene {

    private var callback: IOCRSceneCallback? = null
    private var sessionId: Int = 0

    /**
     * Counts results and errors for the current request; it is reset by analysisImage and after
     * each merged report.
     */
    private var completedCount: Int = 0

    private val scenes = SparseArray<IOCRScene>()
    /**
     * Provider ids chosen for the current request, which may be fewer than the registered scenes.
     */
    private val providers = ArrayList<Int>()
    private var words = ArrayList<OCRWord>()

    fun addScene(provider: Int, scene: IOCRScene) {
        scenes.put(provider, scene)
    }

    override fun callback(callback: IOCRSceneCallback) {
        this.callback = callback
        var i = 0
        while (i < scenes.size()) {
            scenes.get(scenes.keyAt(i))?.let {
                it.callback(object : IOCRSceneCallback {
                    override fun onResult(result: OCRAnalysisResult?) {
                        onSceneResult(result)
                    }

                    override fun onError(code: Int, message: String) {
                        // An error counts as a completion with no words, so one failing engine
                        // does not stop the merged report.
                        onSceneResult(null)
                    }
                })
            }

            i++
        }
    }

    private fun onSceneResult(result: OCRAnalysisResult?) {
        completedCount++
        result?.let {
            it.words?.let {
                if (it.isNotEmpty()) {
                    words.addAll(it)
                }
            }
        }
        // With two providers, the first reply raises the count to 1 and the second to 2, which
        // triggers the merge.
        if (completedCount >= providers.size) {
            completedCount = 0
            callback?.let { callback ->
                if (words.isEmpty()) {
                    callback.onError(sessionId, "识别结果为空")
                    return
                }
                val result = OCRAnalysisResult()
                result.language = resolveLanguage()
                // A copy is handed out, so clearing words on the next request leaves the delivered
                // list intact.
                result.words = ArrayList(words)
                callback.onResult(result)
            }

        }
    }

    /**
     * 确认语种
     * 组合多个引擎或只有AliOCRScene时判断为中文，其他情况都判断为英文
     */
    private fun resolveLanguage(): String {
        // Several providers, or a single AliOCRScene, give Chinese; everything else gives English.
        if (providers.size > 1) {
            return LanguageState.CHINESE.language
        }
        providers.forEach {
            scenes.get(it)?.let {
                when (it) {
                    is AliOCRScene -> return LanguageState.CHINESE.language
                }
            }

        }
        return LanguageState.ENGLISH.language
    }

    override fun analysisImage(body: OCRBody) {
        sessionId = body.session!!
        words.clear()
        completedCount = 0
        providers.clear()

        val configs = body.configs
        if (configs != null && configs.isNotEmpty()) {
            configs.forEach {
                providers.add(it.provider)
            }
        } else {
            // 未配置时使用默认引擎
            providers.add(2)
        }

        providers.forEach {
            scenes.get(it)?.analysisImage(body)
        }
    }

    /**
     * Passes the given provider on to every scene active for the current request.
     */
    override fun cancel(provider: Int) {
        providers.forEach {
            scenes.get(it)?.cancel(provider)
        }
    }
}
