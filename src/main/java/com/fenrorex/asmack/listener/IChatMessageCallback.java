/*
 * Callback contract for received or sent IMProtocal messages with an int type, and for successful
 * reconnection.
 */
package com.fenrorex.asmack.listener;

import com.fenrorex.asmack.model.IMProtocal;

public interface IChatMessageCallback {
    void onRecerveMessageCallback(int type, IMProtocal imProtocal);

    void onSendMessageCallback(int type, IMProtocal imProtocal);


    void onReconnectionSuccessfulCallback();
}
