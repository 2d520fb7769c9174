/*
 * Returns the encoder's WAV and AAC audio format constants, read from Encoder once when the object
 * is first used.
 */
package com.fenrorex.model.ai

import com.fenrorex.library.codec.Encoder

object AudioFormat {
    private val mp3Format = Encoder.AUDIO_FORMAT_MP3
    private val wavFormat = Encoder.AUDIO_FORMAT_WAV
    private val aacFormat = Encoder.AUDIO_FORMAT_AAC
    private val amrFormat = Encoder.AUDIO_FORMAT_AMR

    fun wav(): Int = wavFormat

    fun aac(): Int = aacFormat
}
