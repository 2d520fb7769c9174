/*
 * Maps the app's integer language ids to Java Locales and to the language codes used by
 * Microsoft's translator, and maps those codes back to ids. The ids are not contiguous, since
 * values such as 2, 26 and 28 have no constant. The reverse mapping is not an exact inverse,
 * because several regional ids share one code.
 */
package com.fenrorex.universal.utils

import java.util.Locale

object LanguageUtil {

    const val ZH_CN = 0
    const val ZH_HK = 1
    const val EN_US = 3
    const val EN_AU = 4
    const val EN_CA = 5
    const val EN_UK = 6
    const val EN_IN = 7
    const val EN_NZ = 8
    const val AR_EG = 9
    const val DA_DK = 10
    const val DE_DE = 11
    const val ES_ES = 12
    const val ES_MX = 13
    const val FI_FI = 14
    const val FR_CA = 15
    const val FR_FR = 16
    const val IT_IT = 17
    const val JA_JP = 18
    const val KO_KR = 19
    const val NL_NL = 20
    const val PL_PL = 21
    const val PT_BR = 22
    const val PT_PT = 23
    const val RU_RU = 24
    const val SV_SE = 25
    const val ID_ID = 27
    const val CS_CZ = 30
    const val HU_HU = 59
    const val RO_RO = 61
    const val VI_VN = 64
    const val AR_SA = 76
    const val HI_IN = 86
    const val TH_TH = 87
    const val TA_IN = 92

    /**
     * Any id without a case, including the gaps such as 2 or 26, falls back to the device's
     * default Locale instead of failing.
     */
    fun getLocal(language: Int): Locale {
        return when (language) {
            ZH_CN -> Locale.CHINA
            ZH_HK -> Locale("zh", "HK")
            EN_US -> Locale.US
            EN_AU -> Locale("en", "AU")
            EN_CA -> Locale("en", "CA")
            EN_UK -> Locale.UK
            EN_IN -> Locale("en", "IN")
            EN_NZ -> Locale("en", "NZ")
            AR_EG -> Locale("ar", "EG")
            DA_DK -> Locale("da", "DK")
            DE_DE -> Locale.GERMANY
            ES_ES -> Locale("es", "ES")
            ES_MX -> Locale("es", "MX")
            FI_FI -> Locale("fi", "FI")
            FR_CA -> Locale("fr", "CA")
            FR_FR -> Locale.FRANCE
            IT_IT -> Locale.ITALY
            JA_JP -> Locale.JAPAN
            KO_KR -> Locale.KOREA
            NL_NL -> Locale("nl", "NL")
            PL_PL -> Locale("pl", "PL")
            PT_BR -> Locale("pt", "BR")
            PT_PT -> Locale("pt", "PT")
            RU_RU -> Locale("ru", "RU")
            SV_SE -> Locale("sv", "SE")
            ID_ID -> Locale("id", "ID")
            CS_CZ -> Locale("cs", "CZ")
            HU_HU -> Locale("hu", "HU")
            RO_RO -> Locale("ro", "RO")
            VI_VN -> Locale("vi", "VN")
            AR_SA -> Locale("ar", "SA")
            HI_IN -> Locale("hi", "IN")
            TH_TH -> Locale("th", "TH")
            TA_IN -> Locale("ta", "IN")
            else -> Locale.getDefault()
        }
    }

    /**
     * Regional variants share one code, so EN_AU (4) and EN_NZ (8) both give "en" and AR_SA (76)
     * gives "ar". ZH_HK maps to "yue". An id without a case gives an empty string.
     */
    fun getMicrosoftMTLang(language: Int): String {
        return when (language) {
            ZH_CN -> "zh-Hans"
            ZH_HK -> "yue"
            EN_US, EN_AU, EN_CA, EN_UK, EN_IN, EN_NZ -> "en"
            AR_EG, AR_SA -> "ar"
            DA_DK -> "da"
            DE_DE -> "de"
            ES_ES, ES_MX -> "es"
            FI_FI -> "fi"
            FR_CA, FR_FR -> "fr"
            IT_IT -> "it"
            JA_JP -> "ja"
            KO_KR -> "ko"
            NL_NL -> "nl"
            PL_PL -> "pl"
            PT_BR, PT_PT -> "pt"
            RU_RU -> "ru"
            SV_SE -> "sv"
            ID_ID -> "id"
            CS_CZ -> "cs"
            HU_HU -> "hu"
            RO_RO -> "ro"
            VI_VN -> "vi"
            HI_IN -> "hi"
            TH_TH -> "th"
            TA_IN -> "ta"
            else -> ""
        }
    }

    /**
     * Each shared code picks one variant, so "pt" gives PT_BR (22) and "ar" gives AR_EG (9), and
     * PT_PT turns into PT_BR on a round trip. ZH_CN is also 0, so a caller cannot tell an unknown
     * code from "zh-Hans".
     */
    fun getMicrosoftMTCode(lang: String): Int {
        // An unknown code yields 0
        return when (lang) {
            "zh-Hans" -> ZH_CN
            "yue" -> ZH_HK
            "en" -> EN_US
            "ar" -> AR_EG
            "da" -> DA_DK
            "de" -> DE_DE
            "es" -> ES_ES
            "fi" -> FI_FI
            "fr" -> FR_FR
            "it" -> IT_IT
            "ja" -> JA_JP
            "ko" -> KO_KR
            "nl" -> NL_NL
            "pl" -> PL_PL
            "pt" -> PT_BR
            "ru" -> RU_RU
            "sv" -> SV_SE
            "id" -> ID_ID
            "cs" -> CS_CZ
            "hu" -> HU_HU
            "ro" -> RO_RO
            "vi" -> VI_VN
            "ta" -> TA_IN
            "th" -> TH_TH
            "hi" -> HI_IN
            else -> 0
        }
    }

}
