package com.fenrorex.microsoft.entity

/**
 * Translator v3 返回的一项：{"translations": [{"text": "...", "to": "en"}]}
 */
data class ResponeBody(val translations: List<Translation>? = null) {
    data class Translation(val text: String = "", val to: String = "")
}
