package com.fenrorex.universal.player.ijk;

/**
 * Events of a media player, each with the id the play was started with.
 */
public interface IMediaPlayerCallback {

    void onStart(int id);

    void onStop(int id);

    void onFinish(int id);

    void onError(int id, int error);
}
