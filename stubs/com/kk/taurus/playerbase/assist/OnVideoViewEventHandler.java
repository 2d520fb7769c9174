package com.kk.taurus.playerbase.assist;

/**
 * Stand-in for PlayerBase's OnVideoViewEventHandler (com.kk.taurus.playerbase, not served): the
 * handler of the requests covers send to the video view. The covers here send none, so it has no
 * members of its own.
 */
public class OnVideoViewEventHandler {
}
