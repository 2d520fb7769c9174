/*
 * Plays queued raw PCM chunks (16-bit, mono, 16000 Hz) through one streaming AudioTrack owned by a
 * background thread. writeAudio adds chunks to a queue. The thread polls each chunk, starts the
 * track, writes the bytes and reports started and finished for that chunk. startPlay has to come
 * before writeAudio, stopPlay and cleanPlay empty the queue and stop the track, and destroy ends
 * the thread, which then releases the track itself.
 */
package com.fenrorex.universal.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenrorex.logger.Logger2
import java.util.concurrent.ConcurrentLinkedQueue

class PCMPlayer : IPlayer {
    /**
     * 当前语音播放线程
     */
    private var playThread: PlayThread? = null

    private var playerCallback: IPlayerCallback? = null

    /**
     * These three values go both to getMinBufferSize and to the AudioTrack constructor in
     * initTrack, so the buffer size always matches the track's format.
     */
    val PLAYER_PCM_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    val PLAYER_PCM_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO
    val PLAYER_PCM_SAMPLE_RATE = 16000

    /**
     * 释放旧的播放线程，创建并启动新的播放线程
     */
    override fun startPlay() {
        if (playThread != null) {
            playThread!!.release()
        }
        playThread = PlayThread()
        playThread!!.start()
    }

    override fun writeAudio(data: AudioData) {
        if (playThread != null) {
            playThread!!.putAudio(data)
        } else {
            Logger2.d("pcm play, write audio failure, player no init.")
        }
    }

    override fun stopPlay() {
        if (playThread != null) {
            playThread!!.clean()
        }
    }

    override fun cleanPlay() {
        if (playThread != null) {
            playThread!!.clean()
        }
    }

    override fun destroy() {
        if (playThread != null) {
            playThread!!.release()
        }
        playThread = null
    }

    override fun callback(callback: IPlayerCallback) {
        this.playerCallback = callback
    }

    private inner class PlayThread : Thread() {

        private @Volatile
        var running: Boolean = true

        private var audioTrack: AudioTrack? = null

        // 队列为空时，用于等待与唤醒
        private val lock = Object()
        private val audioQueue = ConcurrentLinkedQueue<AudioData>()// 语音队列

        /**
         * The track is created, written and released only on this thread. The release happens
         * after the loop ends, not in release().
         */
        override fun run() {
            super.run()
            initTrack()
            while (running) {
                val pcm = pollAudio()
                if (pcm!=null){
                    val len = pcm.audio.size
                    if (len < 1 || len > Integer.MAX_VALUE) {
                        continue
                    }
                    // getState reports initialization, not playback, so for a working track this
                    // branch runs for every chunk: play() is called again and onPlayerStarted
                    // fires per chunk. This also restarts a track that clean stopped.
                    if (audioTrack?.state == AudioTrack.STATE_NO_STATIC_DATA ||
                            audioTrack?.state == AudioTrack.STATE_INITIALIZED) {
                        audioTrack?.play()
                        playerCallback?.onPlayerStarted(pcm.session)
                    }
                    // In MODE_STREAM, write blocks until the bytes are in the track's buffer, so
                    // onPlayerFinished fires once the chunk is handed over, which may be before it
                    // is heard.
                    audioTrack?.write(pcm.audio, 0, pcm.audio.size)
                    playerCallback?.onPlayerFinished(pcm.session)
                }else{
                    awaitData()
                }
            }
            audioTrack?.release()
            audioTrack = null
        }

        private fun initTrack() {
            val minBufferSize = AudioTrack.getMinBufferSize(PLAYER_PCM_SAMPLE_RATE, PLAYER_PCM_CHANNEL, PLAYER_PCM_FORMAT)
            audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, PLAYER_PCM_SAMPLE_RATE, PLAYER_PCM_CHANNEL, PLAYER_PCM_FORMAT, minBufferSize, AudioTrack.MODE_STREAM)
            if (audioTrack?.state == AudioTrack.STATE_INITIALIZED) {
                audioTrack?.play()
            }
        }

        /**
         * 等待数据唤醒
         */
        private fun awaitData() {
            //睡眠等待
            synchronized(lock) {
                try {
                    // A 1000 ms limit lets the loop check running again even if it misses a
                    // notify.
                    lock.wait(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * After waiting, the queue is polled again, so a chunk that arrives during the wait is
         * returned on the same pass.
         */
        private fun pollAudio(): AudioData? {
            val count = audioQueue.size
            if (count > 0 && count <= Integer.MAX_VALUE) {
                return audioQueue.poll()
            }
            awaitData();
            return audioQueue.poll()
        }

        /**
         * After release, running is false and chunks are ignored.
         */
        fun putAudio(audio: AudioData) {
            if (running) {
                audioQueue.add(audio)
                synchronized(lock) { lock.notify() }
            }
        }

        /**
         * 清理当前语音：清空语音任务队列，停止 AudioTrack
         */
        fun clean() {
            // AudioTrack.stop throws IllegalStateException on a track that was not initialized.
            // The catch keeps clean from failing in that case.
            try {
                audioQueue.clear()
                audioTrack?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun release() {
            // running is cleared before the notify so the woken loop exits. The play thread
            // releases the track and sets it to null once its loop ends.
            running = false
            try {
                clean()
                synchronized(lock) { lock.notify() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
