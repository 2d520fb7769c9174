/*
 * Wraps Android's MediaPlayer as an IMonoMediaPlayer that plays one track at a time and reports
 * each lifecycle event, tagged with a caller-chosen id, to one callback. Each start resets the
 * player, sets a path or Uri source and begins asynchronous preparation. The prepared listener
 * then starts playback and promotes the pending id to the current id, so later error, completion
 * and stop events name the track that actually began. An IOException while setting the source is
 * reported at once with the pending id and MEDIA_ERROR_IO.
 */
package com.fenrorex.universal.player.ijk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

public class AndroidPlayer implements IMonoMediaPlayer {

    private MediaPlayer player;

    private IMediaPlayerCallback callback;

    /**
     * pendingId names the track being prepared and currentId the track last started; only the
     * prepared listener copies one into the other.
     */
    private int pendingId;
    private int currentId;

    public AndroidPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
    }

    @Override
    public void start(String path, int id) {
        // Recorded before preparing so that a failure to prepare reports this track's id.
        pendingId = id;
        prepareFromPath(path);
    }

    @Override
    public void start(Context context, Uri uri, int id) {
        pendingId = id;
        prepareFromUri(context, uri);
    }

    @Override
    public void stop() {
        // Reports currentId, the last track that finished preparing, even if a newer start is
        // still preparing.
        player.stop();
        if (callback != null) {
            callback.onStop(currentId);
        }
    }

    @Override
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {

    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void release() {
        if (player != null) {
            // The field is nulled after release, so a second release call does nothing.
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void setCallback(IMediaPlayerCallback callback) {
        this.callback = callback;
    }

    private void prepareFromPath(String path) {
        try {
            // reset returns the player to the idle state, where setDataSource is allowed whatever
            // state the previous track left it in.
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns before the media is ready; playback begins only when preparedListener fires.
            player.prepareAsync();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            if (callback != null) {
                callback.onError(pendingId, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void prepareFromUri(Context context, Uri uri) {
        try {
            player.reset();
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            if (callback != null) {
                callback.onError(pendingId, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            player.start();
            // currentId advances whether or not a callback is set.
            currentId = pendingId;
            if (callback != null) {
                callback.onStart(currentId);
            }
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (callback != null) {
                // Passes extra, not what, as the error code, and tags it with currentId rather
                // than pendingId. Returning true marks the error as handled, so MediaPlayer does
                // not also invoke the completion listener.
                callback.onError(currentId, extra);
            }
            return true;
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (callback != null) {
                callback.onFinish(currentId);
            }
        }
    };

}
