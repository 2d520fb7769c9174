/*
 * Plays queued MP3 byte chunks on a background thread: writeAudio adds AudioData to a queue, and
 * the thread writes each chunk to its own numbered cache file and passes that path to MyPlayer.
 * The thread then waits until the player's finish or error callback clears the playing flag and
 * notifies the shared lock. startPlay has to run before writeAudio, or chunks are only logged and
 * dropped. startPlay and destroy release any previous thread, while stopPlay and cleanPlay empty
 * the queue and stop the current sound but keep the thread running. Start, finish and failure
 * events go to the IPlayerCallback set through callback.
 */
package com.fenrorex.universal.player

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.file.FileRecord
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback
import com.fenrorex.universal.player.ijk.MyPlayer
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 基于 ijk 的 MyPlayer 播放 MP3 语音，语音数据先写入缓存文件再播放
 */
class MP3Player(private val context: Context) : IPlayer {

    /**
     * 当前语音播放线程
     */
    private var playerThread: PlayerThread? = null

    private var playerCallback: IPlayerCallback? = null

    /**
     * 释放旧的播放线程，创建并启动新的播放线程
     */
    override fun startPlay() {
        if (playerThread != null) {
            playerThread!!.release()
        }
        playerThread = PlayerThread()
        playerThread!!.start()
    }

    /**
     * Before startPlay, or after destroy, playerThread is null, so the chunk is dropped and only a
     * log line is written.
     */
    override fun writeAudio(data: AudioData) {
        if (playerThread != null) {
            playerThread!!.putAudio(data)

        } else {
            Logger2.d("mp3 play, write audio failure, player no init.")
        }
    }

    /**
     * stopPlay and cleanPlay act the same way: both call clean, which leaves the thread alive, so
     * later writeAudio calls still play.
     */
    override fun stopPlay() {
        if (playerThread != null) {
            playerThread!!.clean()
        }
    }

    override fun cleanPlay() {
        if (playerThread != null) {
            playerThread!!.clean()
        }
    }

    /**
     * release clears alive, so the run loop ends the next time it checks the flag. Setting the
     * field to null makes writeAudio log a failure until startPlay runs again.
     */
    override fun destroy() {
        if (playerThread != null) {
            playerThread!!.release()
        }
        playerThread = null
        Logger2.d("destroy mp3 player")
    }

    /**
     * The inner thread reads playerCallback at each event, so replacing it affects later events,
     * including those of a thread that is already running.
     */
    override fun callback(callback: IPlayerCallback) {
        this.playerCallback = callback
    }

    private inner class PlayerThread : Thread() {

        /**
         * Written by release on the caller's thread and read by the run loop on the player thread.
         */
        private @Volatile
        var alive: Boolean = true// 线程控制开关

        // 队列为空或正在播放时，用于等待与唤醒
        private val lock = Object()
        private val audioQueue = ConcurrentLinkedQueue<AudioData>()// 语音队列
        private var session: Int = 0
        private var player: MyPlayer? = null
        /**
         * Set true by onStart and false by onStop, onFinish, onError and clean. While it is true,
         * the loop takes no new item from the queue.
         */
        private val playing = AtomicBoolean(false)//当前是否播放状态
        private val cacheIndex = AtomicInteger(0)//缓存计数

        /**
         * Creates MyPlayer on first use and registers the callbacks once. Later reads return the
         * same instance until the thread is released.
         */
        private val p: MyPlayer
            get() {
                if (player == null) {
                    player = MyPlayer()
                    player!!.setCallback(object : IMediaPlayerCallback {
                        override fun onStart(session: Int) {
                            playing.set(true)
                            if (playerCallback != null) {
                                playerCallback!!.onPlayerStarted(session)
                            }
                        }

                        override fun onStop(session: Int) {
                            playing.set(false)
                        }

                        // The notify wakes the loop from awaitData so the next queued chunk starts
                        // without waiting out the 3 s timeout.
                        override fun onFinish(session: Int) {
                            playing.set(false)
                            if (playerCallback != null) {
                                playerCallback!!.onPlayerFinished(session)
                            }
                            stopPlayer(player)
                            synchronized(lock) { lock.notify() }
                        }

                        // Reports the failure and then also reports finished, so a listener sees a
                        // closing event for a session that ends this way.
                        override fun onError(session: Int, error: Int) {
                            playing.set(false)
                            if (playerCallback != null) {
                                playerCallback!!.onPlayerFailure(session, error)
                            }

                            if (playerCallback != null) {
                                playerCallback!!.onPlayerFinished(session)
                            }
                            stopPlayer(player)
                            synchronized(lock) { lock.notify() }
                        }
                    })
                }
                return player!!
            }

        /**
         * clearCache runs first because cacheIndex starts again at 1 in each thread, so files left
         * by an earlier thread are removed before any new file is written.
         */
        override fun run() {
            super.run()
            // 清理播放缓存
            clearCache()
            // 开启循环播放
            while (alive) {
                val isPlaying = playing.get()
                // While a chunk plays, each pass waits up to 3000 ms. A finish, error, clean or
                // putAudio notify ends the wait early.
                if (isPlaying){
                    //当前在播放状态
                    awaitData()
                    continue
                }
                if (!isPlaying){
                    //非播放状态
                    val audio = pollAudio()
                    if (audio!=null){
                        val len = audio.audio.size
                        // A zero-length chunk is logged and skipped without changing session.
                        if (len < 1 || len > Integer.MAX_VALUE) {
                            Logger2.d("mp3 play, invalid audio, length = 0")
                            continue
                        }
                        session = audio.session
                        // If saveToCache returns null, the chunk is dropped and the loop goes on
                        // to the next one.
                        val mp3 = saveToCache(audio.audio)
                        if (null != mp3) {
                            p.start(mp3, session)
                            continue
                        }
                    }
                }
            }
        }

        /**
         * 等待数据唤醒
         */
        private fun awaitData() {
            //睡眠等待
            synchronized(lock) {
                try {
                    // The wait has a time limit, so the loop checks alive and playing again even
                    // if a notify came before the wait started.
                    lock.wait(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * When the queue is empty, this waits up to 3 s and returns null, and the run loop polls
         * again on its next pass.
         */
        private fun pollAudio(): AudioData? {
            val count = audioQueue.size
            if (count > 0 && count <= Integer.MAX_VALUE) {
                return audioQueue.poll()
            }
            // 睡眠等待
            awaitData()
            return null
        }

        fun putAudio(audio: AudioData) {
            // After release, alive is false and new chunks are ignored.
            if (alive) {
                audioQueue.add(audio)
                synchronized(lock) { lock.notify() }
            }
        }

        /**
         * 清理当前语音：复位播放状态，清空语音任务队列，停止播放器
         */
        fun clean() {
            // Clearing playing before the notify lets the woken loop take new items at once.
            playing.set(false)
            //清空队列
            audioQueue.clear()
            //停止播放器
            stopPlayer(player)
            //切换状态
            synchronized(lock) { lock.notify() }
        }

        private fun stopPlayer(player: MyPlayer?) {
            try {
                // stop is called only when the player reports that it is playing.
                if (player != null && player.isPlaying){
                    player.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The MyPlayer is released here on the caller's thread, and the loop stops at its next
         * check of alive.
         */
        fun release() {
            alive = false
            clean()
            try {
                if (player != null) {
                    player!!.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger2.d("mp3 player destroy")
        }

        private fun saveToCache(src: ByteArray): String? {
            // Each item gets its own file, so writing the next item never overwrites the one
            // playing. For example, the first item goes to PATH_PLAYER_MP3_CACHE + "/1.mp3", the
            // second to "/2.mp3". The count starts again in each new thread.
            val index = cacheIndex.incrementAndGet()
            val cacheFile = Constant.PATH_PLAYER_MP3_CACHE + "/" + index + ".mp3"
            val record = FileRecord.build(context, FileRecord.TYPE_STREAM)
                    .absolutePath(cacheFile)
                    .checkSpace(false)
            // Only state 0 leads to a write. In that case the bytes are written, the record is
            // closed with destroy and the path is returned, and any other state returns null.
            val state = record.start(FileRecord.MODE.COVER)
            when (state) {
                0 -> {
                    record.write(src)
                    record.destroy()
                    return cacheFile
                }
                else -> return null
            }
        }

        /**
         * Deletes each entry in the cache directory. Nothing happens if the directory is missing,
         * empty, or listFiles returns null.
         */
        private fun clearCache() {
            val dir = File(Constant.PATH_PLAYER_MP3_CACHE)
            if (dir.exists()) {
                val list = dir.listFiles()
                if (list != null && list.size > 0) {
                    for (i in list.indices) {
                        if (list[i].exists()) {
                            list[i].delete()
                        }
                    }
                }
            }
        }
    }
}
