package com.fenrorex.asmack.data;

import com.fenrorex.asmack.model.SessionKey;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the messages being sent. A message whose send result has not come back within the reply
 * timeout is handed to the listeners as failed.
 */
public class SessionKeyManager {

    /** Same as the connection's reply timeout. */
    private static final long SEND_TIMEOUT = 60 * 1000;

    private static volatile SessionKeyManager instance;

    private final Set<SessionKey> pending = ConcurrentHashMap.newKeySet();
    private final List<SessionKeyListener> listeners = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("SessionKeyManager", true);

    public interface SessionKeyListener {
        void onSessionKey(SessionKey sessionKey);
    }

    public static SessionKeyManager getInstance() {
        if (instance == null) {
            synchronized (SessionKeyManager.class) {
                if (instance == null) {
                    instance = new SessionKeyManager();
                }
            }
        }
        return instance;
    }

    public void addListener(SessionKeyListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionKeyListener listener) {
        listeners.remove(listener);
    }

    /**
     * A message is being sent.
     */
    public void addSessionKey(final SessionKey sessionKey) {
        pending.add(sessionKey);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pending.remove(sessionKey)) {
                    for (SessionKeyListener listener : listeners) {
                        listener.onSessionKey(sessionKey);
                    }
                }
            }
        }, SEND_TIMEOUT);
    }

    /**
     * The send result of a message came back.
     */
    public void updateSessionKey(SessionKey sessionKey) {
        pending.remove(sessionKey);
    }
}
