/*
 * Pairs a session id with a chunk of audio bytes.
 */
package com.fenrorex.universal.player

data class AudioData(
    var session: Int,
    var audio: ByteArray
)
