package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

/**
 * Stand-in for PlayerBase's IReceiver (com.kk.taurus.playerbase, not served): something over the
 * video that is told the player's events and errors.
 */
public interface IReceiver {

    void onPlayerEvent(int eventCode, Bundle bundle);

    void onErrorEvent(int eventCode, Bundle bundle);

    void onReceiverEvent(int eventCode, Bundle bundle);
}
