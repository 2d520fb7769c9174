// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): answers the app's own IQ queries from what the clients registered and sent.
package com.fenrorex.openfire;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers two Vysper IQ handlers that share the Directory and the HeldOfflineStore. Requests in
 * the NS_IQ namespace carry JSON naming an action and its content, and get and set are handled
 * alike. The action is answered while holding the directory's lock, as a JSON object with a
 * numeric code (8000, 9000 or 9001) and a body. Room notices that an action queues are delivered
 * only after the lock is released. Room-changing actions that the first switch does not match
 * require an existing room the caller belongs to, except setaddmember, which a non-member may send
 * to add only himself. A set in NS_OFFLINE empties the caller's held messages and forwards them to
 * the asking session's resource; a message whose relay throws is stored again.
 */
class IqHandlerModule extends DefaultModule {

    static final String NS_IQ = "com.fenrorex.openfire.iqhandler";
    static final String NS_OFFLINE = "com.fenrorex.openfire.message.offlineMessageSend";

    static final int OK = 8000;
    static final int FAILED = 9000;
    static final int ALREADY = 9001;

    private final Directory directory;
    private final HeldOfflineStore offline;

    IqHandlerModule(Directory directory, HeldOfflineStore offline) {
        this.directory = directory;
        this.offline = offline;
    }

    @Override
    public String getName() {
        return "fenrorex IQ handlers (stand-in)";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(new QueryHandler()));
        dictionary.add(new DefaultHandlerDictionary(new OfflineHandler()));
    }

    private static Entity requester(IQStanza stanza, SessionContext session) {
        return stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
    }

    private static Stanza reply(IQStanza stanza, SessionContext session, String namespace, String text) {
        StanzaBuilder builder = StanzaBuilder.createIQStanza(null, requester(stanza, session), IQStanzaType.RESULT,
                stanza.getID()).startInnerElement("query", namespace);
        if (text != null) {
            builder.addText(text);
        }
        return builder.endInnerElement().build();
    }

    /** The app's requests: an IMProtocal in JSON whose query names the action. */
    private class QueryHandler extends DefaultIQHandler {

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS_IQ);
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, "query");
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            XMLText text = stanza.getFirstInnerElement().getInnerText();
            JSONObject request = text == null ? new JSONObject() : JSON.parseObject(text.getText());
            String me = sessionContext.getInitiatingEntity().getNode();
            JSONObject answer;
            List<Stanza> pushes = new ArrayList<>();
            synchronized (directory) {
                answer = answer(me, request.getString("query"), request.getJSONObject("content"), pushes);
            }
            // what the server tells a room's members of a change, from the room
            for (Stanza push : pushes) {
                RoomModule.deliver(serverRuntimeContext, offline, push, push.getFrom(), Collections.singletonList(push.getTo().getNode()));
            }
            return reply(stanza, sessionContext, NS_IQ, answer.toJSONString());
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            return handleGet(stanza, serverRuntimeContext, sessionContext);
        }
    }

    private static JSONObject result(int code, Object body) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("body", body);
        return result;
    }

    private static JSONObject content(Object content) {
        JSONObject body = new JSONObject(true);
        body.put("content", content);
        return result(OK, body);
    }

    /** A notice of the server's own (an IMProtocal in JSON) from the room to a member. */
    private static Stanza notice(Directory.Room room, String member, String query, Object content) {
        JSONObject protocal = new JSONObject(true);
        protocal.put("query", query);
        protocal.put("msgName", "message");
        protocal.put("fromUser", room.roomid);
        protocal.put("toUser", member);
        protocal.put("messageId", System.currentTimeMillis());
        protocal.put("sendTime", System.currentTimeMillis());
        protocal.put("ver", "1.0.0");
        protocal.put("content", content);
        Entity from = new EntityImpl(room.roomid, RoomModule.SUBDOMAIN + "." + ChatServer.DOMAIN, null);
        return StanzaBuilder.createMessageStanza(from, new EntityImpl(member, ChatServer.DOMAIN, null),
                MessageStanzaType.GROUPCHAT, null, protocal.toJSONString()).build();
    }

    private JSONObject answer(String me, String action, JSONObject req, List<Stanza> pushes) {
        if (req == null) {
            req = new JSONObject();
        }
        Directory.Room room = req.getString("roomid") == null ? null : directory.rooms.get(req.getString("roomid"));
        switch (String.valueOf(action)) {
            case "getaddresslist":
                return content(directory.friendsOf(me));
            case "getmuclist":
                return content(directory.roomsOf(me));
            case "getsearchpeople": {
                List<JSONObject> found = new ArrayList<>();
                JSONArray ids = req.getJSONArray("monoids");
                if (ids != null) {
                    for (Object id : ids) {
                        JSONObject user = directory.userFor(me, String.valueOf(id));
                        if (user != null) {
                            found.add(user);
                        }
                    }
                }
                return found.isEmpty() ? result(FAILED, null) : content(found);
            }
            case "setaddfriendsedu": {
                String a = req.getString("memonoid");
                String b = req.getString("friendmonoid");
                if (!directory.users.containsKey(a) || !directory.users.containsKey(b)) {
                    return result(FAILED, null);
                }
                Map<String, String> mine = directory.friends.computeIfAbsent(a, k -> new java.util.LinkedHashMap<>());
                if (mine.containsKey(b)) {
                    return result(ALREADY, null);
                }
                mine.put(b, "");
                directory.friends.computeIfAbsent(b, k -> new java.util.LinkedHashMap<>()).put(a, "");
                return content(b);
            }
            case "setfriendmemoname": {
                Map<String, String> mine = directory.friends.get(me);
                String friend = req.getString("friendmonoid");
                if (mine == null || !mine.containsKey(friend)) {
                    return result(FAILED, null);
                }
                mine.put(friend, req.getString("memoname"));
                return content(friend);
            }
            case "setcreateroom": {
                Directory.Room created = directory.createRoom(me, req.getString("type"), req.getString("roomname"));
                JSONObject id = new JSONObject();
                id.put("roomid", created.roomid);
                return content(id.toJSONString());
            }
            case "getmucinfo":
                return room == null ? result(FAILED, null) : content(directory.groupBean(room, me));
            case "getquerymuc": {
                // a group search: the rooms with that id or with the words in their name
                String key = String.valueOf(req.getString("roomid"));
                List<JSONObject> found = new ArrayList<>();
                for (Directory.Room each : directory.rooms.values()) {
                    if (each.roomid.equals(key) || String.valueOf(each.info.getString("roomname")).contains(key)) {
                        found.add(directory.groupBean(each, me));
                    }
                }
                return found.isEmpty() ? result(FAILED, null) : content(found);
            }
            case "getteacherdetail": {
                JSONObject teacher = directory.teachers.get(req.getString("monoid"));
                return teacher == null ? result(FAILED, null) : result(OK, teacher);
            }
            case "setlbslocation": {
                JSONObject location = new JSONObject(true);
                location.putAll(req);
                location.put("time", System.currentTimeMillis());
                directory.locations.put(me, location);
                return content(me);
            }
            default:
                break;
        }
        // The rest change a room this user belongs to (or joins).
        if (room == null || !room.members.containsKey(me) && !"setaddmember".equals(action)) {
            return result(FAILED, null);
        }
        boolean master = me.equals(room.info.getString("roommaster"));
        switch (action) {
            case "setsubject":
                room.info.put("subject", req.getString("content"));
                room.info.put("subjectdate", String.valueOf(System.currentTimeMillis()));
                return content(room.roomid);
            case "setdescription":
                room.info.put("roomdescription", req.getString("content"));
                return content(room.roomid);
            case "setroomname":
                room.info.put("roomname", req.getString("roomname"));
                return content(room.roomid);
            case "setmemucnickname":
                room.members.put(me, req.getString("roomnickname"));
                return content(room.roomid);
            case "setaddmember": {
                JSONArray ids = req.getJSONArray("monoids");
                // one who is not a member may add only himself: joining the group
                if (!room.members.containsKey(me) && (ids == null || !ids.equals(Collections.singletonList(me)))) {
                    return result(FAILED, null);
                }
                if (ids != null) {
                    for (Object id : ids) {
                        if (directory.users.containsKey(String.valueOf(id))) {
                            room.members.putIfAbsent(String.valueOf(id), "");
                        }
                    }
                }
                return content(room.roomid);
            }
            case "setautobackmuc":
                if (master) {
                    return result(FAILED, null);
                }
                room.members.remove(me);
                return content(room.roomid);
            case "setcanverif":
                if (!master) {
                    return result(FAILED, null);
                }
                room.info.put("canverif", req.getString("canverif"));
                return content(room.roomid);
            case "setmasterbackmuc":
                if (!master || me.equals(req.getString("monoid")) || room.members.remove(req.getString("monoid")) == null) {
                    return result(FAILED, null);
                }
                return content(room.roomid);
            case "settransfermaster":
                if (!master || !room.members.containsKey(req.getString("monoid"))) {
                    return result(FAILED, null);
                }
                room.info.put("roommaster", req.getString("monoid"));
                return content(room.roomid);
            case "setdestroyroom":
                if (!master) {
                    return result(FAILED, null);
                }
                directory.rooms.remove(room.roomid);
                // each member, the master too, is told the group is dissolved
                JSONObject dissolved = new JSONObject(true);
                dissolved.put("roomid", room.roomid);
                for (String member : room.members.keySet()) {
                    pushes.add(notice(room, member, "303", dissolved));
                }
                return content(room.roomid);
            default:
                return result(FAILED, null);
        }
    }

    /** The pull of messages kept while the user was away: they are sent after the answer. */
    private class OfflineHandler extends DefaultIQHandler {

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS_OFFLINE);
        }

        @Override
        protected boolean verifyInnerElement(Stanza stanza) {
            return verifyInnerElementWorker(stanza, "query");
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext, SessionContext sessionContext) {
            Entity user = sessionContext.getInitiatingEntity().getBareJID();
            Entity asker = new EntityImpl(user, serverRuntimeContext.getResourceRegistry().getUniqueResourceForSession(sessionContext));
            for (Stanza held : offline.take(user.getFullQualifiedName())) {
                try {
                    serverRuntimeContext.getStanzaRelay().relay(asker, StanzaBuilder.createForwardStanza(held, held.getFrom(), asker),
                            IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
                } catch (DeliveryException e) {
                    offline.receive(held);
                }
            }
            return reply(stanza, sessionContext, NS_OFFLINE, null);
        }
    }
}
