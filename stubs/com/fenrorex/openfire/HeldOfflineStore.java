// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): keeps the messages sent to a user who is away until the user asks for them.
package com.fenrorex.openfire;

import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HeldOfflineStore implements OfflineStorageProvider {

    private final Map<String, List<Stanza>> held = new LinkedHashMap<>();

    @Override
    public synchronized void receive(Stanza stanza) {
        if (!"message".equals(stanza.getName()) || stanza.getTo() == null) {
            return;
        }
        held.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(stanza);
    }

    /**
     * Nothing is handed out when the user comes back: the app asks for its messages itself.
     */
    @Override
    public Collection<Stanza> getStanzasForBareJID(String bareJID) {
        return Collections.emptyList();
    }

    synchronized List<Stanza> take(String bareJID) {
        List<Stanza> list = held.remove(bareJID);
        return list == null ? Collections.<Stanza>emptyList() : list;
    }
}
