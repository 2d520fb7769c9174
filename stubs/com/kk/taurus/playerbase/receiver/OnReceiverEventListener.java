package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

/**
 * Stand-in for PlayerBase's OnReceiverEventListener (com.kk.taurus.playerbase, not served): told
 * the events the covers send.
 */
public interface OnReceiverEventListener {

    void onReceiverEvent(int eventCode, Bundle bundle);
}
