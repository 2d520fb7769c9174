/*
 * Receives recording start, PCM chunks, numeric error codes and finish events from Recorder.
 */
package com.fenrorex.universal.record

interface IRecordCallback {
    fun onStarted()
    fun onAudio(audio: ByteArray)
    fun onError(errorCode: Int)
    fun onFinish()
}
