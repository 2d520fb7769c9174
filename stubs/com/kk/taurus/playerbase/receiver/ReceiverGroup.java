package com.kk.taurus.playerbase.receiver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for PlayerBase's ReceiverGroup (com.kk.taurus.playerbase, not served): the receivers of
 * a video view, by key.
 */
public class ReceiverGroup {

    private final Map<String, IReceiver> receivers = new LinkedHashMap<>();

    public void addReceiver(String key, IReceiver receiver) {
        receivers.put(key, receiver);
    }

    public Iterable<IReceiver> getReceivers() {
        return receivers.values();
    }
}
