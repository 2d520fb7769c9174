/*
 * Reacts to Smack connection lifecycle events, mostly by logging them. After each authentication
 * it asks IMClient to request offline messages. After a successful reconnection it posts a
 * Sentinel on RxBus and then passes the string "reconnectionSuccessful" to each registered
 * EventCallback through dispatchEvent.
 */
package com.fenrorex.asmack.listener;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.holder.Sentinel;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class ConnectionStateListener implements ConnectionListener {

    /**
     * Receivers for dispatchEvent. They are called in list order, on the thread that raised the
     * connection event.
     */
    private List<EventCallback> listeners = new ArrayList<>();

    @Override
    public void connected(XMPPConnection connection) {
        LogUtil.printConsole("");
    }

    @Override
    public void authenticated(XMPPConnection connection) {
        LogUtil.printConsole("zer,xmpp authenticated");
        // Runs on every authenticated callback, so offline messages are requested once for each
        // login the connection reports.
        IMClient.sendOfflineMessageRequest();
    }

    @Override
    public void connectionClosed() {
        LogUtil.printConsole("zer,xmpp connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtil.info("zer,xmpp connectionClosedOnError--->" + e.getMessage());
    }

    @Override
    public void reconnectingIn(int i) {
        LogUtil.info(i + "");
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtil.printConsole("zer,xmpp reconnectionSuccessful");
        // The Sentinel is posted before the callbacks run, so RxBus subscribers are signalled
        // first.
        RxBus.getInstance().post(new Sentinel());
        dispatchEvent("reconnectionSuccessful");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.info("zer,xmpp reconnectionFailed--->" + e.getMessage());
    }

    public void dispatchEvent(String event) {
        for (EventCallback listener : listeners) {
            listener.onEvent(event);
        }
    }



}
