/*
 * Describes a translation request: text, target language, optional source language and prefix,
 * tied to a session number.
 */
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

data class TransRequest(var session: Int = 0,
                        var srcLang: Language? = null,
                        var dstLang: Language,
                        var text: String,
                        var prefix: String? = null) : IndateBean() {
    /**
     * Copies session into tags from IndateBean once, at construction.
     */
    init {
        tags = session
    }
}
