// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): a user's message of the app's protocol with the unsubscribe query (109, sent when a
// friend is deleted) takes the receiver out of the sender's friends on its way; every stanza is
// then relayed as before.
package com.fenrorex.openfire;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.util.Map;

class UnsubscribeRelay implements StanzaRelay {

    static final String UNSUBSCRIBE = "109";

    private final Directory directory;
    private final StanzaRelay relay;

    UnsubscribeRelay(Directory directory, StanzaRelay relay) {
        this.directory = directory;
        this.relay = relay;
    }

    @Override
    public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy strategy) throws DeliveryException {
        if ("message".equals(stanza.getName()) && stanza.getFrom() != null && receiver != null) {
            String query = query(stanza);
            if (UNSUBSCRIBE.equals(query)) {
                synchronized (directory) {
                    Map<String, String> mine = directory.friends.get(stanza.getFrom().getNode());
                    if (mine != null) {
                        mine.remove(receiver.getNode());
                    }
                }
            }
        }
        relay.relay(receiver, stanza, strategy);
    }

    /** The query of the IMProtocal in a message's body, or null for any other message. */
    private static String query(Stanza stanza) {
        for (XMLElement body : stanza.getInnerElementsNamed("body")) {
            String text = body.getInnerText() == null ? null : body.getInnerText().getText();
            if (text != null && text.startsWith("{")) {
                try {
                    JSONObject protocal = JSON.parseObject(text);
                    return protocal.getString("query");
                } catch (RuntimeException notJson) {
                    return null;
                }
            }
        }
        return null;
    }
}
