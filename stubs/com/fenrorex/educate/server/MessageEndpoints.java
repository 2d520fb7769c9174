package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the education server stand-in: the learning circle (message.circle) endpoints. Posts
 * published through releaseTn.shtml are kept in the state, newest first; the feed pages through
 * them, praise toggles the caller's like, review adds a comment, delTn removes the caller's own
 * post.
 */
public class MessageEndpoints implements EducationServer.Endpoints {

    static final String NOTES = "/biz-app/travelnotes/";
    static final String KEY = "message.notes";

    static synchronized List<JSONObject> notes(ServerState state) {
        List<JSONObject> notes = state.get(KEY);
        if (notes == null) {
            notes = new ArrayList<>();
            state.put(KEY, notes);
        }
        return notes;
    }

    static JSONObject find(ServerState state, String tId) {
        for (JSONObject note : notes(state)) {
            if (note.getString("tId").equals(tId)) return note;
        }
        throw new EducationServer.Failure(9000, "no such post");
    }

    static JSONObject user(ServerState state, String monoid) {
        JSONObject account = state.findByMonoid(monoid);
        JSONObject user = new JSONObject();
        user.put("monoid", monoid);
        user.put("nickname", account == null ? "" : account.getString("nickname"));
        user.put("avatar", account == null ? "" : account.getString("avatar"));
        return user;
    }

    /** One page of the posts, with isPraise for the viewer. */
    static JSONArray page(List<JSONObject> all, String viewer, int curPage, int pageSize) {
        JSONArray page = new JSONArray();
        int from = Math.max(0, (curPage - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            JSONObject note = (JSONObject) all.get(i).clone();
            boolean praised = false;
            for (Object u : note.getJSONArray("praiseUserList")) {
                praised |= viewer != null && viewer.equals(((JSONObject) u).getString("monoid"));
            }
            note.put("isPraise", praised ? 1 : 0);
            note.put("curPage", curPage);
            note.put("pageSize", pageSize);
            page.add(note);
        }
        return page;
    }

    @Override
    public void register(final EducationServer server) {
        server.register(NOTES + "releaseTn.shtml", (request, state) -> {
            String monoid = request.body.getString("monoid");
            JSONObject note = new JSONObject();
            long now = System.currentTimeMillis();
            note.put("tId", String.valueOf(now) + notes(state).size());
            note.put("monoId", monoid);
            note.put("user", user(state, monoid));
            note.put("contents", request.body.getString("contents"));
            note.put("bizType", request.body.getIntValue("bizType"));
            note.put("createTime", String.valueOf(now));
            note.put("statusInfo", 1);
            note.put("visible", 1);
            JSONArray pictures = new JSONArray();
            JSONArray videos = new JSONArray();
            for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
                String url = server.getBaseUrl() + state.putFile(file.getKey(), file.getValue());
                (file.getKey().startsWith("videoFiles") ? videos : pictures).add(url);
            }
            note.put("pictures", pictures);
            note.put("videos", videos);
            note.put("praiseCount", 0);
            note.put("praiseUserList", new JSONArray());
            note.put("reviewCount", 0);
            note.put("reviewList", new JSONArray());
            synchronized (MessageEndpoints.class) {
                notes(state).add(0, note);
            }
            return note.getString("tId");
        });
        server.register(NOTES + "findFtNotesList", (request, state) -> page(notes(state),
                request.body.getString("monoId"), request.body.getIntValue("curPage"), request.body.getIntValue("pageSize")));
        server.register(NOTES + "findTn", (request, state) -> {
            String owner = request.body.getString("opMonoId");
            List<JSONObject> own = new ArrayList<>();
            for (JSONObject note : notes(state)) {
                if (note.getString("monoId").equals(owner)) own.add(note);
            }
            return page(own, owner, request.body.getIntValue("curPage"), request.body.getIntValue("pageSize"));
        });
        server.register(NOTES + "delTn", (request, state) -> {
            JSONObject note = find(state, request.body.getString("tId"));
            if (!note.getString("monoId").equals(request.body.getString("monoId"))) {
                throw new EducationServer.Failure(9000, "not your post");
            }
            notes(state).remove(note);
            return null;
        });
        server.register(NOTES + "praise", (request, state) -> {
            JSONObject note = find(state, request.body.getString("tId"));
            String monoid = request.body.getJSONArray("reviewList").getJSONObject(0).getString("rMonoId");
            JSONArray users = note.getJSONArray("praiseUserList");
            boolean removed = users.removeIf(u -> monoid.equals(((JSONObject) u).getString("monoid")));
            if (!removed) users.add(user(state, monoid));
            note.put("praiseCount", users.size());
            return note;
        });
        server.register(NOTES + "review", (request, state) -> {
            JSONObject note = find(state, request.body.getString("tId"));
            JSONObject review = (JSONObject) request.body.getJSONArray("reviewList").getJSONObject(0).clone();
            long now = System.currentTimeMillis();
            review.put("rId", String.valueOf(now) + note.getJSONArray("reviewList").size());
            review.put("createTime", String.valueOf(now));
            review.put("praiseUser", user(state, review.getString("rMonoId")));
            note.getJSONArray("reviewList").add(review);
            note.put("reviewCount", note.getJSONArray("reviewList").size());
            JSONObject body = new JSONObject();
            body.put("tId", note.getString("tId"));
            body.put("praiseCount", note.getIntValue("praiseCount"));
            body.put("reviewCount", note.getIntValue("reviewCount"));
            body.put("statusInfo", 1);
            body.put("visible", 1);
            JSONArray reviews = new JSONArray();
            reviews.add(review);
            body.put("reviewList", reviews);
            return body;
        });
    }
}
