package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

/**
 * One recognized text of a session; last marks the final result of a segment.
 */
class RecognitionResult(var language: Language,
                        var text: String,
                        var session: Int,
                        var stream: Boolean,
                        isFinal: Boolean) {

    var last: Boolean = isFinal

    override fun toString(): String {
        return "RecognitionResult(language=${language.id}, text='$text', session=$session, stream=$stream, last=$last)"
    }
}
