package com.kk.taurus.playerbase.receiver;

/**
 * Stand-in for PlayerBase's PlayerStateGetter (com.kk.taurus.playerbase, not served): the player's
 * state (-1 error, 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped, 6 completed)
 * and whether it is buffering.
 */
public interface PlayerStateGetter {

    int getState();

    boolean isBuffering();
}
