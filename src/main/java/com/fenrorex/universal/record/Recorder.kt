/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and hands it in chunks to one callback.
 * startRecord starts the shared AudioRecord and spawns a read thread. stopRecord only clears the
 * flag and drops the reference; the thread then notices, stops and releases its own instance, and
 * reports onFinish. The class lock guards record and isRecording between callers and that thread,
 * and a start after a stop builds a fresh AudioRecord.
 */
package com.fenrorex.universal.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenrorex.logger.Logger2

object Recorder {

    val UNIT_FREQUENCY = 1600

    /**
     * 1600 samples × 1 channel × 16 bits / 8 = 3200 bytes, which is 0.1 s of audio at 16000 Hz.
     */
    val BUFFER_SIZE = UNIT_FREQUENCY * 1 * 16 / 8

    var callback: IRecordCallback? = null

    private var record: AudioRecord? = null

    private var buffer: ByteArray

    private var bufferSize = BUFFER_SIZE

    @Volatile
    var isRecording = false

    /**
     * Each read asks for the larger of 3200 bytes and the platform minimum, and createRecord gives
     * the recorder twice that as its internal buffer.
     */
    init {
        val minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT)
        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize
        }
        buffer = ByteArray(bufferSize)

        record = createRecord()
    }

    private fun createRecord(): AudioRecord {
        return AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
    }

    fun startRecord(): Int {
        return synchronized(Recorder::class.java) {
            doStartRecord()
        }
    }

    /**
     * Returns 0 on success or when already recording. Returns 4003 if the recorder failed to
     * initialize, after releasing it so the next call builds a new one, and 4002 on an unexpected
     * exception; each nonzero code is also sent to onError.
     */
    private fun doStartRecord(): Int {
        var error = 0
        if (record == null) {
            record = createRecord()
        }
        try {
            if (!isRecording) {
                when (record?.state) {
                    AudioRecord.STATE_INITIALIZED -> {
                        Logger2.log("record initialized")
                        record?.startRecording()
                        isRecording = true
                        callback?.onStarted()
                        startReadThread()
                    }
                    AudioRecord.STATE_UNINITIALIZED -> {
                        Logger2.d("record uninitialized")
                        error = 4003
                        try {
                            record?.stop()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        record?.release()
                        record = null
                    }
                    AudioRecord.RECORDSTATE_RECORDING -> {
                        Logger2.d("record recording")
                        error = 4001
                    }
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            error = 4002
        }
        if (error != 0) {
            callback?.onError(error)
        }
        return error
    }

    private fun startReadThread() {
        // The thread keeps the instance it started with, so the loop ends once stopRecord or a
        // restart replaces record.
        val rec = record
        Thread {
            try {
                while (isRecording && record === rec) {
                    if (rec === null) {
                        isRecording = false
                    } else {
                        val read = rec.read(buffer, 0, bufferSize)
                        // a read that ends after stopRecord() is not handed on: the recognizer may be stopped already
                        if (read > 0 && isRecording && record === rec)
                            // The buffer is reused for every read, so each callback gets its own
                            // copy of just the bytes read.
                            callback?.onAudio(buffer.copyOfRange(0, read))
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(4004)
            } finally {
                try {
                    // Only a thread whose recorder is still current clears the flag, so a
                    // recording started after stopRecord is not cancelled by the old thread.
                    synchronized(Recorder::class.java) {
                        if (record === rec) isRecording = false
                    }
                    rec?.stop()
                    rec?.release()
                    callback?.onFinish()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    synchronized(Recorder::class.java) {
                        if (record === rec) record = null
                    }
                }
            }
        }.start()
    }

    fun stopRecord() {
        synchronized(Recorder::class.java) {
            if (isRecording) {
                isRecording = false
                // Stopping and releasing happen later on the read thread, so onFinish arrives
                // asynchronously.
                record = null
            }
        }
    }
}
