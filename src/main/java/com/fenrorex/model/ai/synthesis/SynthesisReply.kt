/*
 * Immutable result handed to ICallback.onAudio, naming the session, language, audio type and the
 * path of the copied audio file.
 */
package com.fenrorex.model.ai.synthesis

data class SynthesisReply(
        val session: Int,
        val languageId: Int,
        val audioType: Int,
        val audioPath: String?
) {
    override fun toString(): String {
        return "SynthesisReply(session=$session, langId=$languageId, audioType=$audioType, audioPath=$audioPath)"
    }
}
