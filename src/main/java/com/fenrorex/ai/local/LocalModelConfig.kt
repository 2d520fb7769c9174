package com.fenrorex.ai.local

/**
 * Where the offline engines keep their models (Google speech recognition and speech output,
 * Microsoft Translator), and the folder name each language has there, for the language ids of
 * the app's language config (0 Chinese, 3 English).
 */
object LocalModelConfig {
    val instance: LocalModelConfig get() = this

    const val androidDataPath = "/data/data"
    const val asrModelPath = "$androidDataPath/com.google.android.googlequicksearchbox/app_g3_models"
    const val ttsModelPath = "$androidDataPath/com.google.android.tts/app_voices_greco_v15"
    const val translatorDownloadPath = "$androidDataPath/com.microsoft.translator/files/packages"
    const val mtModelPath = translatorDownloadPath

    /** language id to the recognizer's, voice's and translator's folder names */
    private val asrCodes = mapOf(0 to "zh-CN", 3 to "en-US")
    private val voiceCodes = mapOf(0 to "zh-cn", 3 to "en-us")
    private val translationCodes = mapOf(0 to "zh-Hans", 3 to "en")

    fun toLanguageCode(languageId: Int): String = asrCodes[languageId] ?: ""

    fun toVoiceLanguageCode(languageId: Int): String? = voiceCodes[languageId]

    fun toTranslationLanguageCode(languageId: Int): String = translationCodes[languageId] ?: ""

    /** the language of a model folder, or -1 */
    fun toLanguageId(code: String): Int = idOf(asrCodes, code)

    fun toVoiceLanguageId(code: String): Int = idOf(voiceCodes, code)

    /** translator packs are named by the language code and a suffix, e.g. "en.v3.zip" */
    fun toTranslationLanguageId(code: String): Int = idOf(translationCodes, code.substringBefore('.'))

    private fun idOf(codes: Map<Int, String>, code: String): Int =
            codes.entries.firstOrNull { it.value.equals(code, true) }?.key ?: -1
}
