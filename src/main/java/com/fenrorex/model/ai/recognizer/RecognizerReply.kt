/*
 * Immutable value holding one recognition reply (session, language id, stream flag, text and saved
 * audio path), with field-by-field equality and a readable toString.
 */
package com.fenrorex.model.ai.recognizer

class RecognizerReply(val session: Int, val langId: Int,
                      val stream: Boolean, val text: String?, val audioPath: String?){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RecognizerReply) return false

        return session == other.session && langId == other.langId
                && stream == other.stream && text == other.text && audioPath == other.audioPath
    }

    /**
     * Combines the same five fields that equals compares using the 31-multiplier scheme, so equal
     * replies hash alike; a null text or path adds 0, and stream counts as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = session
        result = 31 * result + langId
        result = 31 * result + (if (stream) 1 else 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (audioPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RecognizerReply(session=$session, langId=$langId, stream=$stream, text=$text, audioPath=$audioPath)"
    }
}
