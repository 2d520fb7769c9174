/*
 * Adapts an AACPlayer to the IMediaPlayerCallback interface, turning its started, finished and
 * failure events into onStart, onFinish and onError with the same ids. Each started event also
 * records currentId, which stop later reports through onStop.
 */
package com.fenrorex.universal.player.ijk;

import com.fenrorex.universal.player.AACPlayer;
import com.fenrorex.universal.player.IPlayerCallback;

public class MyPlayer {

    private AACPlayer player;

    private IMediaPlayerCallback callback;

    private int currentId;

    public MyPlayer() {
        player = new AACPlayer();
        player.setCallback(new IPlayerCallback() {
            @Override
            public void onPlayerStarted(int id) {
                // The callback is told before currentId changes, so a stop issued from inside
                // onStart still reports the previous id.
                callback.onStart(id);
                currentId = id;
            }

            @Override
            public void onPlayerFinished(int id) {
                callback.onFinish(id);
            }

            @Override
            public void onPlayerFailure(int id, int i) {
                callback.onError(id, i);
            }
        });
    }

    public void start(String filePath, int id) {
        // AACPlayer takes the id first and the path second.
        player.playByFile(id, filePath);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        player.stopPlay();
        if (callback != null) {
            callback.onStop(currentId);
        }
    }

    public void release() {
        if (player != null) {
            // Stops playback and drops the reference; the AACPlayer itself gets no separate
            // release call.
            player.stopPlay();
            player = null;
        }
    }

    public void setCallback(IMediaPlayerCallback callback) {
        this.callback = callback;
    }
}
