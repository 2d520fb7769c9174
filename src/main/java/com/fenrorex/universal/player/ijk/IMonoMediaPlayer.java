package com.fenrorex.universal.player.ijk;

import android.content.Context;
import android.net.Uri;

/**
 * A media player that plays a file or a uri under an id.
 */
public interface IMonoMediaPlayer {

    void start(String path, int id);

    void start(Context context, Uri uri, int id);

    void stop();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    void release();

    void setCallback(IMediaPlayerCallback callback);
}
