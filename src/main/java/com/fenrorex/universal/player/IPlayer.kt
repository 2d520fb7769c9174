package com.fenrorex.universal.player

/**
 * Audio player driven by session-tagged chunks.
 */
interface IPlayer {

    fun callback(callback: IPlayerCallback)

    /**
     * start a new player
     */
    fun startPlay()

    /**
     * write data to player
     */
    fun writeAudio(data: AudioData)

    /**
     * stop a exist player
     */
    fun stopPlay()

    /**
     * flush player buffer
     */
    fun cleanPlay()

    /**
     * stop player and clean object
     */
    fun destroy()

}
