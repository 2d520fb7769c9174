/*
 * Carries translated text back for a session; every field is nullable or defaulted.
 */
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.language.Language

data class TransRespone(var session: Int = 0,
                        var srcLang: Language? = null,
                        var dstLang: Language? = null,
                        var text: String? = null) {
}
