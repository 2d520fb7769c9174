/*
 * Carries one text-to-speech request: its language, text, an rdn flag and a session id.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.IndateBean
import com.fenrorex.universal.entity.language.Language

/**
 *      des   : TTS合成的数据
 */
data class SynthesisData(var language: Language,
                         var text: String,
                         var rdn: Boolean = false,
                         var sessionId: Int = 0
) : IndateBean() {
    init {
        // Copied once at construction, so later changes to sessionId leave tags unchanged.
        this.tags = sessionId
    }
}
