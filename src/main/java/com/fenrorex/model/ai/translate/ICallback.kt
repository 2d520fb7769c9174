/*
 * Receives one translation's outcome: an error code with its session, or a reply that may be null.
 */
package com.fenrorex.model.ai.translate

interface ICallback {

    fun onError(code: Int, session: Int)

    fun onResult(result: TranslateReply?)
}
