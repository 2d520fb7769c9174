package com.fenrorex.universal.entity.language

/**
 * A speech request or reply over the push channel: tid language id, mid session, modes 0 short /
 * 1 stream, encoding and bitRate of the audio in bt, sign the stream segment mark, suffix 1 mp3 /
 * 2 pcm of a synthesis reply, content the text.
 */
class Speech {
    var tid: Int = 0
    var mid: Int = 0
    var encoding: Int = 0
    var bitRate: Int = 0
    var modes: Int = 0
    var sign: Int = 0
    var suffix: Int = 0
    var content: String = ""
    var bt: ByteArray? = null
}
