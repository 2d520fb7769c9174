/*
 * Callbacks through which a caller follows one synthesis session: start, audio file, finish or
 * error.
 */
package com.fenrorex.model.ai.synthesis

interface ICallback {

    fun onStarted(sessionId: Int)

    fun onAudio(reply: SynthesisReply?)

    fun onFinished(sessionId: Int)

    fun onError(errorCode: Int, sessionId: Int)
}
