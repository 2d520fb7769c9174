/*
 * Classifies each audio frame as loud or quiet by comparing its measured volume with noSpeakDB. It
 * counts runs of each kind to move between the speaking, end-of-speech and mute states. putAudio
 * is called once per frame, reports every volume, and fires the other callbacks only when the
 * state changes. Millisecond settings become frame counts by dividing by 100.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.utils.Utils

/**
 *      des   : 声音的VAD检测;静音会主动调用
 */
class VADDetection(muteMs: Int, speakSubmitMs: Int, private val callback: ICallback) {

    interface ICallback{
        fun onVolume(volume: Int)
        fun onBeginSpeak()
        fun onEndSpeak()
        fun onMute()
    }

    enum class State{
        SPEAKING,
        ENDSPEAK,
        MUTE,
        UNKONWN
    }

    val NO_SPEAK_DB = 12 //判断静音的最小分贝
    var noSpeakDB = NO_SPEAK_DB //判断静音的最小分贝
    val MUTE_TIMEOUT = 2000//判断静音时间阈值：毫秒

    val START_SPEAK_COUNT = 5 //低于小于开始说话的帧数，则继续MUTE
    /**
     * Clamped to at least 500 ms, so 300 gives 5 frames and 800 gives 8.
     */
    val SPEAK_SUBMIT_COUNT = (if (speakSubmitMs < 500) 500 else speakSubmitMs) / 100 //说话后，贯续插入静音的个数。则说话结束

    /**
     * Clamped to at least 2000 ms, so 1500 gives 20 frames and 3000 gives 30.
     */
    private val muteTime = (if (muteMs < MUTE_TIMEOUT) MUTE_TIMEOUT else muteMs) / 100
    private var silentFrames = 0
    private var speakFrames = 0
    var state = State.UNKONWN
        private set

    /**
     * Returns the clamped, truncated value: 1500 gives 2000, and 2550 gives 2500.
     */
    fun getMuteTimeMs(): Int{
        return muteTime * 100
    }

    /**
     * 记录每一帧音频，并分析记录音频的分贝
     */
    fun putAudio(audio: ByteArray): Boolean {
        val volume = Utils.volumeMeasure(audio)
        callback.onVolume(volume)
        // A negative measured volume counts as a loud frame.
        if (volume < 0 || noSpeakDB < volume) {
            //开始说话时
            speakFrames += 1
            if (speakFrames >= START_SPEAK_COUNT && Int.MAX_VALUE >= speakFrames) {
                // The silence run is reset only after 5 loud frames, so shorter bursts leave it
                // counting toward end or mute.
                silentFrames = 0
                if (state != State.SPEAKING) {
                    state = State.SPEAKING
                    callback.onBeginSpeak()
                }
            }
        } else {
            //说话结束时
            silentFrames += 1
            // With the defaults, 5 silent frames give ENDSPEAK and 20 give MUTE. ENDSPEAK can also
            // follow UNKONWN when no speech came first.
            if (silentFrames !in muteTime..Int.MAX_VALUE) {
                if (silentFrames in SPEAK_SUBMIT_COUNT..Int.MAX_VALUE && state != State.ENDSPEAK) {
                    state = State.ENDSPEAK
                    callback.onEndSpeak()
                }
            } else {
                if (state != State.MUTE) {
                    state = State.MUTE
                    callback.onMute()
                }
            }
            // While SPEAKING, gaps keep the loud count, so speech resumes without needing 5 new
            // loud frames.
            if (state != State.SPEAKING) speakFrames = 0
        }
        return state != State.MUTE
    }
}
