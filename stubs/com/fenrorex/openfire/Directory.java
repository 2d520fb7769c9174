// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): what the server knows of users, friendships, rooms, teachers and locations.
package com.fenrorex.openfire;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class Directory {

    /** monoid -> profile (the UserBean fields) */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** monoid -> (friend monoid -> memo name, "" for none) */
    final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
    /** room id -> room */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** monoid -> teacher detail (the TeacherAsmackBean fields): the education server's roster entry */
    final Map<String, JSONObject> teachers = new LinkedHashMap<>();
    /** monoid -> last reported location */
    final Map<String, JSONObject> locations = new LinkedHashMap<>();

    private final AtomicLong roomIds = new AtomicLong(System.currentTimeMillis() * 1000);

    static class Room {
        final String roomid;
        final JSONObject info = new JSONObject(true);
        /** member monoid -> nickname in the room */
        final Map<String, String> members = new LinkedHashMap<>();

        Room(String roomid) {
            this.roomid = roomid;
        }
    }

    synchronized Room createRoom(String master, String type, String name) {
        Room room = new Room(String.valueOf(roomIds.incrementAndGet()));
        room.info.put("roomid", room.roomid);
        room.info.put("type", type);
        room.info.put("roomname", name);
        room.info.put("roommaster", master);
        room.info.put("subject", "");
        room.info.put("roomdescription", "");
        room.info.put("canverif", "0");
        room.info.put("cannearby", "0");
        room.info.put("roomclassify", 0);
        room.info.put("validityday", 0);
        room.info.put("remainingtime", "0");
        room.info.put("roomimage", "");
        room.members.put(master, "");
        rooms.put(room.roomid, room);
        return room;
    }

    /** A user as seen by viewer: relationship "3" for a friend, "0" otherwise. */
    synchronized JSONObject userFor(String viewer, String monoid) {
        JSONObject profile = users.get(monoid);
        if (profile == null) {
            return null;
        }
        JSONObject user = new JSONObject(true);
        user.putAll(profile);
        user.put("monoid", monoid);
        Map<String, String> mine = friends.get(viewer);
        boolean friend = mine != null && mine.containsKey(monoid);
        user.put("relationship", friend ? "3" : "0");
        user.put("memoname", friend ? mine.get(monoid) : "");
        return user;
    }

    synchronized List<JSONObject> friendsOf(String monoid) {
        List<JSONObject> list = new ArrayList<>();
        Map<String, String> mine = friends.get(monoid);
        if (mine != null) {
            for (String friend : mine.keySet()) {
                JSONObject user = userFor(monoid, friend);
                if (user != null) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * The room as a GroupBean seen by viewer: its fields, member count and members; its type is
     * "1" for the room's master (a group of one's own), "2" for a member (a group joined) and "3"
     * for one who is not in it (who may apply to join).
     */
    synchronized JSONObject groupBean(Room room, String viewer) {
        JSONObject group = new JSONObject(true);
        group.putAll(room.info);
        group.put("type", viewer.equals(room.info.getString("roommaster")) ? "1" : room.members.containsKey(viewer) ? "2" : "3");
        group.put("membercount", String.valueOf(room.members.size()));
        JSONArray members = new JSONArray();
        for (Map.Entry<String, String> member : room.members.entrySet()) {
            JSONObject profile = users.get(member.getKey());
            JSONObject m = new JSONObject(true);
            m.put("monoid", member.getKey());
            m.put("roomnickname", member.getValue());
            if (profile != null) {
                m.put("username", profile.getString("username"));
                m.put("nickname", profile.getString("nickname"));
                m.put("avatar", profile.getString("avatar"));
                m.put("intro", profile.getString("intro"));
                m.put("sex", profile.getString("sex"));
            }
            members.add(m);
        }
        group.put("memberfriends", members);
        return group;
    }

    synchronized List<JSONObject> roomsOf(String monoid) {
        List<JSONObject> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.containsKey(monoid)) {
                list.add(groupBean(room, monoid));
            }
        }
        return list;
    }
}
