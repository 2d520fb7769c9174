/*
 * Plays audio for one session in two ways. playByFile starts a background thread that picks the
 * file's first audio track, decodes it with MediaCodec and streams the PCM into an AudioTrack.
 * playByUri hands the Uri to AndroidPlayer and forwards its events to the same IPlayerCallback.
 * Both paths report with sessionId, and stopPlay ends both. A decode thread frees its own codec,
 * track and extractor on exit, so a stop from another thread only signals it.
 */
package com.fenrorex.universal.player

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.player.ijk.AndroidPlayer
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback

/**
 * describe : plays AAC audio from a file through MediaCodec, or from a Uri through AndroidPlayer
 *
 */
class AACPlayer {

    private var worker: Worket? = null
    private var player: AndroidPlayer? = null
    /**
     * Read when each callback fires, so a decode thread that is still winding down reports the
     * most recently set id.
     */
    private var sessionId: Int = 0

    /**
     * Set true by the decode thread only after its setup succeeds; the Uri path never sets it.
     */
    var isPlaying = false
    var callback: IPlayerCallback? = null

    fun playByFile(sessionId: Int, filePath: String) {
        this.sessionId = sessionId
        // From this caller's thread this only clears the old thread's flag; the old thread leaves
        // its loop and frees its own resources.
        worker?.release()
        worker = Worket(filePath)
        // Returns at once; start, finish and failure arrive later through callback from the decode
        // thread.
        worker!!.start()
    }

    fun playByUri(context: Context, sessionId: Int, uri: Uri) {
        this.sessionId = sessionId
        try {
            // Any exception while replacing or starting the player is printed and swallowed, with
            // no failure callback.
            player?.release()
            player = AndroidPlayer()
            player?.setCallback(object : IMediaPlayerCallback {
                override fun onError(action: Int, state: Int) {
                    callback?.onPlayerFailure(action, state)
                }

                override fun onFinish(action: Int) {
                    callback?.onPlayerFinished(action)
                }

                override fun onStart(action: Int) {
                    callback?.onPlayerStarted(action)
                }

                override fun onStop(action: Int) {}
            })
            player?.start(context, uri, this.sessionId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlay() {
        isPlaying = false
        try {
            // Called from a caller's thread, this only signals the decode thread to stop and free
            // its resources.
            worker?.release()
            Logger2.log("destroy player decode")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            player?.stop()
            player?.release()
            player = null
            Logger2.log("destroy aac player")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Waits 100 ms on the decode thread before release stops the codec.
     */
    private fun waitForWorker() {
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Decode thread with a fixed lifecycle: prepare, then report the start and decode only if
     * preparation succeeded, then always release. Because release runs on this thread, its thread
     * check passes here.
     */
    private inner class Worket(private val filePath: String) : Thread() {

        /**
         * Written from other threads through release and polled by the decode loop each round.
         */
        @Volatile
        private var running: Boolean = false
        private var audioTrack: AudioTrack? = null
        private var codec: MediaCodec? = null
        private var extractor: MediaExtractor? = null

        /**
         * Used only when the file yields no track whose mime starts with "audio/".
         */
        private val mime = "audio/mp4a-latm"

        override fun run() {
            // Thread was built without a Runnable, so this call does nothing.
            super.run()
            running = prepareDecoder()
            isPlaying = running
            if (running) {
                callback?.onPlayerStarted(sessionId)
                decodeLoop()
            }
            release()
        }

        private fun prepareDecoder(): Boolean {
            try {
                extractor = MediaExtractor()
                Logger2.log("play file path : $filePath")
                extractor!!.setDataSource(filePath)
                var format: MediaFormat? = null
                // Stops at the first audio track, so later tracks are ignored.
                for (index in 0 until extractor!!.trackCount) {
                    val trackFormat = extractor!!.getTrackFormat(index)
                    val trackMime = trackFormat.getString(MediaFormat.KEY_MIME)
                    if (trackMime?.startsWith("audio/") == true) {
                        extractor!!.selectTrack(index)
                        format = trackFormat
                        break
                    }
                }

                // no audio track found: fall back to a default AAC format
                val mime: String
                // Fallback is AAC LC, 16000 Hz, one channel, 128000 bit/s.
                if (format == null) {
                    format =
                        MediaFormat.createAudioFormat(this.mime, 16000, 1)
                    format.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                    format.setInteger(
                        MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC
                    )
                    mime = this.mime
                } else {
                    mime = format.getString(MediaFormat.KEY_MIME)!!
                }
                // MediaFormat throws if the key is absent, which ends in the 4005 failure below.
                val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                // Stereo only when the channel count is exactly 2; a missing or other count gives
                // mono. The 4096-byte buffer in stream mode plays chunks as they are written.
                audioTrack = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) &&
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2
                    ) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    4096,
                    AudioTrack.MODE_STREAM
                )
                audioTrack!!.play()

                codec = MediaCodec.createDecoderByType(mime)

                codec!!.configure(format, null, null, 0)
                codec!!.start()

                return true
            } catch (e: Exception) {
                e.printStackTrace()
                // Any setup failure reports 4005; run still calls release afterwards, freeing
                // whatever was created.
                callback?.onPlayerFailure(sessionId, 4005)
            }

            return false
        }

        private fun decodeLoop() {
            try {
                // Buffer indices from dequeue calls index into these arrays; the output array is
                // refreshed when the codec reports a change.
                var codecInputBuffers = codec?.inputBuffers
                var codecOutputBuffers = codec?.outputBuffers

                val info = MediaCodec.BufferInfo()
                var sawInputEOS = false
                var sawOutputEOS = false

                // Ends on output end-of-stream, on a stop signal, or once the codec is gone.
                while (!sawOutputEOS && running) {
                    if (!sawInputEOS) {
                        // Waits up to 10000 µs; a negative index, or -1 for a null codec, skips
                        // feeding this round.
                        val inputBufIndex = codec?.dequeueInputBuffer(10000L) ?: -1
                        if (inputBufIndex >= 0) {
                            val dstBuf = codecInputBuffers?.get(inputBufIndex)
                            val sampleSize = extractor?.readSampleData(dstBuf!!, 0) ?: -1
                            // No more samples: queue an empty buffer flagged end-of-stream so the
                            // decoder drains and finally emits an output buffer with that flag.
                            if (sampleSize < 0) {
                                codec?.queueInputBuffer(
                                    inputBufIndex,
                                    0,
                                    0,
                                    0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                                sawInputEOS = true
                            } else {
                                val presentationTimeUs = extractor?.sampleTime ?: -1L
                                if (presentationTimeUs >= 0L) {
                                    codec?.queueInputBuffer(
                                        inputBufIndex, 0,
                                        sampleSize, presentationTimeUs, 0
                                    )
                                    // Move to the next sample only after this one is queued.
                                    extractor?.advance()
                                } else {
                                    sawInputEOS = true
                                }
                            }
                        }
                    }
                    // -255 means the codec has already been released
                    val res = codec?.dequeueOutputBuffer(info, 10000L) ?: -255
                    if (res >= 0) {
                        // Config buffers carry no PCM; continue also skips the end-of-stream check
                        // below.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            Logger2.log("audio encoder: codec config buffer")
                            codec?.releaseOutputBuffer(res, false)
                            continue
                        }
                        // Copies exactly the valid range: for offset 0 and size 4096, position 0
                        // and limit 4096 yield 4096 bytes. A stream-mode write blocks until the
                        // track accepts them.
                        if (info.size != 0) {
                            val outBuf = codecOutputBuffers?.get(res)
                            outBuf?.position(info.offset)
                            outBuf?.limit(info.offset + info.size)

                            val data = ByteArray(info.size)
                            outBuf?.get(data)
                            audioTrack?.write(data, 0, data.size)
                        }
                        // Hands the buffer back to the codec; false means nothing is rendered to a
                        // surface.
                        codec?.releaseOutputBuffer(res, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            Logger2.log("saw output EOS.")
                            sawOutputEOS = true
                        }
                    } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Older codecs may replace their output buffers; indices would point into
                        // stale arrays without this refresh.
                        codecOutputBuffers = codec?.outputBuffers
                        Logger2.log("output buffers have changed.")
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val format = codec?.outputFormat
                        Logger2.log("output format has changed to $format")
                    } else if (res == -255) {
                        sawOutputEOS = true
                        Logger2.log("decoder is release")
                    }
                }
                // Reached only when the loop ends without an exception; a stop reports nothing.
                if (running) callback?.onPlayerFinished(sessionId)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including one from a codec in use elsewhere, is reported as
                // failure 4005.
                callback?.onPlayerFailure(sessionId, 4005)
            } finally {
                // Cleared on every exit path so a later release sees the loop as done.
                running = false
            }
        }

        fun release() {
            // Clearing the flags is the only effect when another thread calls this.
            running = false
            isPlaying = false
            // Another thread only signals the loop; the decode thread releases on its own exit.
            if (Thread.currentThread() !== this) return
            waitForWorker()
            // Each resource is freed in its own try, so a failure stopping the codec does not skip
            // the track or extractor.
            try {
                codec?.stop()
                codec?.release()
                codec = null
                Logger2.log("acc decoder release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                audioTrack?.stop()
                audioTrack?.release()
                audioTrack = null
                Logger2.log("acc player release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor?.release()
                Logger2.log("acc extractor release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger2.log("acc worker release")
        }
    }
}
