/*
 * Plays one audio URL at a time through a single MediaPlayer and releases any earlier player
 * before creating the next one. Each clip plays twice. The completion listener restarts it once,
 * counted by soundCount, and releases the player after the second run. Errors during creation or
 * playback are only printed.
 */
package educate.dosmono.common.activity.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MediaPlayerHelp extends BaseACActivity {
    int soundCount = 0;
    MediaPlayer mediaPlayer = null;

    public void paly(String url) {
        try {
            // Reset on each call, so every new clip also gets its one replay.
            soundCount = 0;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // create hands back a player that is already prepared, so start can follow at once.
            mediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // MediaPlayer.create returns null when the source cannot be opened
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    if (soundCount < 1) {
                        mediaPlayer.start();
                        soundCount++;
                    } else {

                        mediaPlayer.release();
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        });
    }


}
