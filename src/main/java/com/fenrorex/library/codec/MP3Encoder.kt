package com.fenrorex.library.codec

import android.content.Context
import com.fenrorex.device.AudioEncoder

class MP3Encoder(context: Context) : Encoder(context) {

    private var audioEncoder: AudioEncoder? = null

    override fun check(): Int {
        when {
            !isChannelValid() -> return 3001
            !isSampleRateValid() -> return 3002
            !isBrateValid() -> return 3003
            else -> return 0
        }
    }

    override fun onStarted(): Int {
        // Encoded output arrives through this listener and goes through writeToFile, so file
        // rotation applies.
        audioEncoder = AudioEncoder(sampleRate, channel, brate, object: AudioEncoder.EncodeResultListener {
            override fun onEncodeResult(data: ByteArray) {
                writeToFile(data)
            }
        })
        return 0
    }

    override fun onEncode(data: ByteArray): Int {
        audioEncoder?.enqueue(data)
        return 0
    }

    /**
     * Ends the encoder's worker thread once its queue has drained; a file rotation's stop, which runs
     * on that thread, leaves it to write what is still queued. This always returns 0.
     */
    override fun onFinish(): Int {
        if (audioEncoder?.isReady() == true) {
            audioEncoder?.release()
        }
        return 0
    }

    override fun isFinish(): Boolean {
        // Reports finished when no AudioEncoder exists.
        return audioEncoder?.isReady() ?: true
    }
}
