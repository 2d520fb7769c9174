/*
 * Receives playback start, finish and failure events, each tagged with its session id.
 */
package com.fenrorex.universal.player

interface IPlayerCallback {

    fun onPlayerStarted(sessionId: Int)

    fun onPlayerFinished(sessionId: Int)

    fun onPlayerFailure(sessionId: Int, state: Int)
}
