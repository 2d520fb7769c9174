/*
 * Silences the music, notification and system streams and later restores them. An AtomicBoolean
 * makes only a mute after start or unmute save and zero the volumes. Likewise, only an unmute
 * after a mute restores them, and repeated calls of either are ignored. The volumes read at mute
 * time are kept, together with the last nonzero readings. Those serve as the fallback for streams
 * that were already at zero.
 */
package com.fenrorex.ai.local.util

import android.content.Context
import android.media.AudioManager
import com.fenrorex.logger.Logger2
import java.util.concurrent.atomic.AtomicBoolean

object AudioMuter {

    /**
     * compareAndSet runs each state change's body once, even if two threads call at the same time.
     */
    private val muted = AtomicBoolean(false)

    private var musicVolume: Int = 0
    private var notificationVolume: Int = 0
    private var systemVolume: Int = 0

    /**
     * Updated only from nonzero readings, so they keep the last audible level across mute cycles.
     */
    private var savedMusicVolume: Int = 0
    private var savedNotificationVolume: Int = 0
    private var savedSystemVolume: Int = 0

    fun mute(context: Context) {
        if (muted.compareAndSet(false, true)) {
            Logger2.log("entry mute")
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            notificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
            systemVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM)

            if (musicVolume > 0) savedMusicVolume = musicVolume
            if (notificationVolume > 0) savedNotificationVolume = notificationVolume
            if (systemVolume > 0) savedSystemVolume = systemVolume

            // Flag 0 changes the volume without showing UI or playing a sound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0)
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0)
        }
    }

    fun unmute(context: Context) {
        if (muted.compareAndSet(true, false)) {
            Logger2.log("exit mute")
            // Example: music read 0 at mute and an earlier cycle saved 7, so unmute sets music to
            // 7. It stays 0 if it was never nonzero.
            musicVolume = if (musicVolume > 0) musicVolume else savedMusicVolume
            notificationVolume = if(notificationVolume > 0 ) notificationVolume else savedNotificationVolume
            systemVolume = if (systemVolume > 0) systemVolume else savedSystemVolume

            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0)
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0)
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, 0)
            musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }
}
