// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): the rooms at conference.<domain>. A room message from a member goes to every other
// member, from <room>@conference.<domain>/<sender>; members away get it when they pull their
// offline messages.
package com.fenrorex.openfire;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceState;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.util.ArrayList;
import java.util.List;

class RoomModule extends DefaultModule implements Component {

    static final String SUBDOMAIN = "conference";

    private final Directory directory;
    private final HeldOfflineStore offline;

    RoomModule(Directory directory, HeldOfflineStore offline) {
        this.directory = directory;
        this.offline = offline;
    }

    @Override
    public String getName() {
        return "fenrorex rooms (stand-in)";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getSubdomain() {
        return SUBDOMAIN;
    }

    @Override
    public StanzaProcessor getStanzaProcessor() {
        return new StanzaProcessor() {
            @Override
            public void processStanza(ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext,
                                      Stanza stanza, SessionStateHolder sessionStateHolder) {
                if (!"message".equals(stanza.getName()) || stanza.getTo() == null || stanza.getFrom() == null) {
                    return;
                }
                String roomid = stanza.getTo().getNode();
                String sender = stanza.getFrom().getNode();
                List<String> others = new ArrayList<>();
                synchronized (directory) {
                    Directory.Room room = directory.rooms.get(roomid);
                    if (room == null || !room.members.containsKey(sender)) {
                        return;
                    }
                    for (String member : room.members.keySet()) {
                        if (!member.equals(sender)) {
                            others.add(member);
                        }
                    }
                }
                deliver(serverRuntimeContext, offline, stanza, new EntityImpl(roomid, stanza.getTo().getDomain(), sender), others);
            }

            @Override
            public void processTLSEstablished(SessionContext sessionContext, SessionStateHolder sessionStateHolder) {
            }
        };
    }

    /** Hands a room's message to each of the members, from the room; members away get it later. */
    static void deliver(ServerRuntimeContext serverRuntimeContext, HeldOfflineStore offline, Stanza stanza, Entity from,
                        List<String> members) {
        String domain = serverRuntimeContext.getServerEnitity().getDomain();
        for (String member : members) {
            Entity bare = new EntityImpl(member, domain, null);
            ResourceRegistry registry = serverRuntimeContext.getResourceRegistry();
            List<String> resources = new ArrayList<>();
            for (String resource : registry.getBoundResources(bare, false)) {
                if (ResourceState.isAvailable(registry.getResourceState(resource))) {
                    resources.add(resource);
                }
            }
            if (resources.isEmpty()) {
                offline.receive(StanzaBuilder.createForwardStanza(stanza, from, bare));
            }
            // a room message goes to each resource: to a bare address it would be refused
            for (String resource : resources) {
                Entity to = new EntityImpl(bare, resource);
                try {
                    serverRuntimeContext.getStanzaRelay().relay(to, StanzaBuilder.createForwardStanza(stanza, from, to),
                            IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
                } catch (DeliveryException e) {
                    offline.receive(StanzaBuilder.createForwardStanza(stanza, from, bare));
                }
            }
        }
    }
}
