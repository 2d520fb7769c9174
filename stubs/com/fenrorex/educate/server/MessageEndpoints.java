package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the education server stand-in: the teachers of the chat screens (the list with each
 * teacher's online state, collecting a teacher, a teacher's detail, grading a teacher) from the
 * roster in the state ({@link #addTeacher}), and the learning circle (message.circle) endpoints. Posts
 * published through releaseTn.shtml are kept in the state, newest first; the feed pages through
 * them, praise toggles the caller's like, review adds a comment, delTn removes the caller's own
 * post. A comment or a praise on someone else's post tells its author through the chat server
 * ({@link #notice}), as the backend does.
 */
public class MessageEndpoints implements EducationServer.Endpoints {

    static final String NOTES = "/biz-app/travelnotes/";

    /** The learning circle's notice queries (ImType): a comment, a praise. */
    static final int COMMENT = 100002, PRAISE = 100004;

    /**
     * Told of each notice for a user (monoid, the app's message JSON), as the backend hands it to
     * the chat server; the chat server stand-in sets it when it starts in the same process.
     */
    public static volatile java.util.function.BiConsumer<String, String> notice;

    /** Tells the post's author (not the one who did it) what was done to the post. */
    static void tellAuthor(ServerState state, JSONObject note, String doer, int query, int operating, String contents) {
        String author = note.getString("monoId");
        if (notice == null || author.equals(doer)) return;
        JSONObject user = user(state, doer);
        JSONObject content = new JSONObject();
        content.put("createTime", String.valueOf(System.currentTimeMillis()));
        content.put("nickname", user.getString("nickname"));
        content.put("avatar", user.getString("avatar"));
        content.put("rContents", contents);
        content.put("rOperating", operating);
        JSONArray pictures = note.getJSONArray("pictures");
        content.put("pictures", pictures.isEmpty() ? "" : pictures.getString(0));
        JSONArray videos = note.getJSONArray("videos");
        content.put("videos", videos.isEmpty() ? "" : videos.getString(0));
        JSONObject message = new JSONObject();
        message.put("query", String.valueOf(query));
        message.put("msgName", "message");
        message.put("fromUser", doer);
        message.put("toUser", author);
        message.put("sendTime", System.currentTimeMillis());
        message.put("content", content.toJSONString());
        notice.accept(author, message.toJSONString());
    }

    static final String KEY = "message.notes";

    static synchronized List<JSONObject> notes(ServerState state) {
        List<JSONObject> notes = state.get(KEY);
        if (notes == null) {
            notes = new ArrayList<>();
            state.put(KEY, notes);
        }
        return notes;
    }

    static final String TEACHERS = "message.teachers";
    /** What the app counts as a collected teacher (TeacherHelper COLLECT_YES). */
    static final int COLLECTED = 14;

    /**
     * Told of each teacher put on the roster, as the backend hands it on to the chat server (whose
     * teacher detail it answers); the chat server stand-in sets it when it starts in the same process.
     */
    public static volatile java.util.function.Consumer<JSONObject> teacherAdded;

    static synchronized List<JSONObject> teachers(ServerState state) {
        List<JSONObject> teachers = state.get(TEACHERS);
        if (teachers == null) {
            teachers = new ArrayList<>();
            state.put(TEACHERS, teachers);
        }
        return teachers;
    }

    /**
     * Puts a teacher on the roster: monoid, nickname, sex (0 male, 1 female), speech (the class
     * language taught, as the class language id), inClassStatus (2 free, 3 busy, 4 teaching another
     * class, 5 offline).
     */
    public static synchronized JSONObject addTeacher(ServerState state, String monoid, String nickname, int sex,
                                                     String speech, int inClassStatus) {
        JSONObject teacher = new JSONObject(true);
        teacher.put("monoid", monoid);
        teacher.put("username", "teacher#" + monoid);
        teacher.put("nickname", nickname);
        teacher.put("avatar", "");
        teacher.put("sex", sex);
        teacher.put("speech", speech);
        teacher.put("onlineState", inClassStatus == 5 ? 0 : 1);
        teacher.put("inClassStatus", inClassStatus);
        teacher.put("collectors", new JSONArray());
        teacher.put("appraisals", new JSONArray());
        teachers(state).add(teacher);
        if (teacherAdded != null) teacherAdded.accept(teacher);
        return teacher;
    }

    static JSONObject teacher(ServerState state, String monoid) {
        for (JSONObject teacher : teachers(state)) {
            if (teacher.getString("monoid").equals(monoid)) return teacher;
        }
        return null;
    }

    /** The mean of one rating over the teacher's appraisals, 0 with none. */
    static int mean(JSONObject teacher, String key) {
        JSONArray appraisals = teacher.getJSONArray("appraisals");
        int sum = 0;
        for (int i = 0; i < appraisals.size(); i++) sum += appraisals.getJSONObject(i).getIntValue(key);
        return appraisals.isEmpty() ? 0 : Math.round((float) sum / appraisals.size());
    }

    /** The impressions given in the appraisals, comma separated, each once. */
    static String impressions(JSONObject teacher) {
        java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<>();
        JSONArray appraisals = teacher.getJSONArray("appraisals");
        for (int i = 0; i < appraisals.size(); i++) {
            String given = appraisals.getJSONObject(i).getString("impressionAppaisement");
            if (given != null && !given.isEmpty()) all.addAll(java.util.Arrays.asList(given.split(",")));
        }
        return String.join(",", all);
    }

    /** The teacher as the list shows it to viewer. */
    static JSONObject listed(JSONObject teacher, String viewer) {
        JSONObject bean = new JSONObject(true);
        for (String key : new String[]{"monoid", "username", "nickname", "avatar", "sex", "speech", "onlineState", "inClassStatus"}) {
            bean.put(key, teacher.get(key));
        }
        bean.put("collection", teacher.getJSONArray("collectors").contains(viewer) ? COLLECTED : 0);
        bean.put("impressionAppaisement", impressions(teacher));
        int overall = (mean(teacher, "pronunciation") + mean(teacher, "responseSpeed") + mean(teacher, "teachingMethod")) / 3;
        bean.put("stars", overall);
        return bean;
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
            JSONObject note = all.get(i).clone();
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
        server.register("/biz-app/eduTeacher/getTeachers", (request, state) -> {
            String viewer = request.body.getString("monoids");
            String speech = request.body.getString("speech");
            List<JSONObject> fit = new ArrayList<>();
            for (JSONObject teacher : teachers(state)) {
                if (speech == null || speech.isEmpty() || speech.equals(teacher.getString("speech"))) {
                    fit.add(listed(teacher, viewer));
                }
            }
            int pageSize = Math.max(1, request.body.getIntValue("pageSize"));
            int from = Math.max(0, (request.body.getIntValue("curPage") - 1) * pageSize);
            return new JSONArray(new ArrayList<Object>(fit.subList(Math.min(from, fit.size()), Math.min(from + pageSize, fit.size()))));
        });
        server.register("/biz-app/eduTeacher/queryTeacherStatus", (request, state) -> {
            JSONArray statuses = new JSONArray();
            for (String monoid : request.body.getString("monoid").split(",")) {
                JSONObject teacher = teacher(state, monoid.trim());
                if (teacher == null) continue;
                JSONObject status = new JSONObject(true);
                status.put("monoId", teacher.getLongValue("monoid"));
                status.put("onlineState", teacher.getIntValue("onlineState"));
                status.put("inClassStatus", teacher.getIntValue("inClassStatus"));
                statuses.add(status);
            }
            return statuses;
        });
        server.register("/biz-app/eduUser/collectionTeacher", (request, state) -> {
            // monoids: the one who collects; monoid: the teacher; "sub" 0 takes the teacher off
            JSONObject teacher = teacher(state, request.body.getString("monoid"));
            if (teacher == null) throw new EducationServer.Failure(9000, "no such teacher");
            JSONArray collectors = teacher.getJSONArray("collectors");
            String viewer = request.body.getString("monoids");
            collectors.remove(viewer);
            if (!request.body.containsKey("sub")) collectors.add(viewer);
            return teacher.getString("monoid");
        });
        server.register("/biz-app/eduTeacher/getTeacherDetail", (request, state) -> {
            // one of the two ids is the teacher, the other the one who looks
            String a = request.body.getString("monoid");
            String b = request.body.getString("monoids");
            JSONObject teacher = teacher(state, a);
            String viewer = b;
            if (teacher == null) {
                teacher = teacher(state, b);
                viewer = a;
            }
            if (teacher == null) throw new EducationServer.Failure(9000, "no such teacher");
            JSONObject detail = listed(teacher, viewer);
            detail.put("pronunciation", mean(teacher, "pronunciation"));
            detail.put("responseSpeed", mean(teacher, "responseSpeed"));
            detail.put("teachingMethod", mean(teacher, "teachingMethod"));
            detail.put("comprehensiveAssessment", detail.getIntValue("stars"));
            detail.put("collectionCount", teacher.getJSONArray("collectors").size());
            JSONArray appraisals = teacher.getJSONArray("appraisals");
            int mine = 0;
            for (int i = 0; i < appraisals.size(); i++) {
                if (appraisals.getJSONObject(i).getString("fromMonoId").equals(viewer)) mine++;
            }
            // what the viewer may give, as TeacherHelper reads it: 2 stars and impressions, 0 nothing more
            detail.put("assessmentStatus", mine > 0 ? 0 : 2);
            detail.put("assessmentCount", appraisals.size());
            detail.put("assessmentNumberOfPeople", appraisals.size());
            detail.put("intro", "");
            return detail;
        });
        server.register("/biz-app/eduTeacher/appraiseTeacher", (request, state) -> {
            JSONObject teacher = teacher(state, request.body.getString("toMonoId"));
            if (teacher == null) throw new EducationServer.Failure(9000, "no such teacher");
            JSONObject appraisal = new JSONObject(true);
            appraisal.putAll(request.body);
            appraisal.put("createtime", String.valueOf(System.currentTimeMillis()));
            appraisal.put("statusInfo", 1);
            teacher.getJSONArray("appraisals").add(appraisal);
            JSONObject answer = appraisal.clone();
            answer.put("assessmentNumberOfPeople", teacher.getJSONArray("appraisals").size());
            return answer;
        });
        // A teacher's bind request answered by the student (the new-message list): monoid the
        // teacher, monoids the student; supervise 1 binds the teacher to the student, any other
        // value refuses (and undoes a binding). Answers the student's bound teachers.
        server.register("/biz-app/eduUser/handleBindRequest", (request, state) -> {
            JSONObject student = state.findByMonoid(request.body.getString("monoids"));
            if (student == null) throw new EducationServer.Failure(9000, "no such user");
            JSONArray bound = student.getJSONArray("supervisors");
            if (bound == null) student.put("supervisors", bound = new JSONArray());
            String teacher = request.body.getString("monoid");
            bound.remove(teacher);
            if (request.body.getIntValue("supervise") == 1) bound.add(teacher);
            return bound;
        });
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
                String url = server.getBaseUrl() + state.putFile(request.fileNames.getOrDefault(file.getKey(), file.getKey()), file.getValue());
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
            if (!removed) tellAuthor(state, note, monoid, PRAISE, 0, "");
            return note;
        });
        server.register(NOTES + "review", (request, state) -> {
            JSONObject note = find(state, request.body.getString("tId"));
            JSONObject review = request.body.getJSONArray("reviewList").getJSONObject(0).clone();
            long now = System.currentTimeMillis();
            review.put("rId", String.valueOf(now) + note.getJSONArray("reviewList").size());
            review.put("createTime", String.valueOf(now));
            review.put("praiseUser", user(state, review.getString("rMonoId")));
            note.getJSONArray("reviewList").add(review);
            note.put("reviewCount", note.getJSONArray("reviewList").size());
            tellAuthor(state, note, review.getString("rMonoId"), COMMENT, review.getIntValue("rOperating"),
                    review.getString("rContents"));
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
