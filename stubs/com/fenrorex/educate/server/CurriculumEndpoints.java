package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the education server stand-in: the endpoints of the courses (children.curriculum):
 * course types, the placement test, the lesson schedule and syllabus, textbook volumes, the
 * lessons' sections, the results of each exercise, the lesson summary, wrong words and today's
 * course. They answer from {@link CurriculumCatalog} and each account's progress.
 */
public class CurriculumEndpoints implements EducationServer.Endpoints {

    static final String CLASS = "/biz-app/educationclass/";

    /** A section counts as passed at or above this rate of right answers. */
    static final int PASS_PERCENT = 60;

    /** What one account has done in its courses. */
    static final class Progress {
        final Set<String> finished = new HashSet<>();
        /** Sections done in the current run of each lesson. */
        final Map<String, Set<Integer>> done = new HashMap<>();
        /** Sections asked for on their own (the schedule's section buttons), and those now done. */
        final Set<String> practising = new HashSet<>();
        final Set<String> practised = new HashSet<>();
        /** Results of the current run of each lesson, by element sid. */
        final Map<String, Map<String, JSONObject>> results = new HashMap<>();
        final Set<String> wrongWords = new HashSet<>();
        final Map<String, Long> started = new HashMap<>();
        int nextLearnId = 1;
    }

    @Override
    public void register(final EducationServer server) {
        server.register(CLASS + "queryClassType", (request, state) -> {
            JSONObject user = user(state, request.body);
            int lang = language(user);
            JSONArray list = new JSONArray();
            CurriculumCatalog.Media media = new CurriculumCatalog.Media(state);
            for (int type = 1; type <= CurriculumCatalog.TYPES; type++) {
                JSONObject item = new JSONObject();
                item.put("val", type);
                item.put("classLanguage", lang);
                item.put("name", CurriculumCatalog.typeName(lang, type));
                item.put("classLanguageName", CurriculumCatalog.languageName(lang));
                item.put("describe", CurriculumCatalog.VOLUMES + " volumes, " + CurriculumCatalog.VOLUMES
                        * CurriculumCatalog.LESSONS + " lessons");
                item.put("url", media.picture(CurriculumCatalog.typeName(lang, type)));
                list.add(item);
            }
            JSONObject body = new JSONObject();
            body.put("classTypeList", list);
            return body;
        });
        server.register(CLASS + "settingClassType", (request, state) -> {
            JSONObject user = user(state, request.body);
            int type = request.body.getIntValue("classType");
            if (type < 1 || type > CurriculumCatalog.TYPES) throw new EducationServer.Failure(9000, "课程类别不存在");
            user.put("classLanguage", language(user));
            user.put("classType", type);
            user.put("volume", CurriculumCatalog.volumeTid(language(user), type, 1));
            // a new course type starts with the placement test: no class yet
            user.remove("classtid");
            return setting(user);
        });
        server.register(CLASS + "queryEntranceTest", (request, state) -> {
            JSONObject user = user(state, request.body);
            int lang = language(user), type = type(user);
            List<String> lessons = CurriculumCatalog.lessons(lang, type);
            CurriculumCatalog.Media media = new CurriculumCatalog.Media(state);
            JSONArray groups = new JSONArray();
            // four levels, each the first lessons of a stretch of the course, harder words later
            for (int level = 0; level < 4; level++) {
                String tid = lessons.get(level * (lessons.size() - 1) / 3);
                JSONObject group = new JSONObject();
                group.put("tid", tid);
                JSONArray words = new JSONArray();
                for (int k = 0; k < 2; k++) {
                    String lesson = lessons.get(Math.min(lessons.size() - 1, level * (lessons.size() - 1) / 3 + k));
                    for (String word : CurriculumCatalog.words(lesson)) {
                        JSONObject w = new JSONObject();
                        w.put("word", word);
                        w.put("wordAudio", media.sound(word));
                        w.put("wordPicture", media.picture(word));
                        words.add(w);
                    }
                }
                group.put("words", words);
                groups.add(group);
            }
            return groups;
        });
        server.register(CLASS + "settingStartClass", (request, state) -> {
            JSONObject user = user(state, request.body);
            String tid = request.body.getString("classtid");
            int[] p = CurriculumCatalog.parseLesson(tid);
            if (p == null) throw new EducationServer.Failure(9000, "课程不存在");
            user.put("classLanguage", p[0]);
            user.put("classType", p[1]);
            user.put("volume", CurriculumCatalog.volumeTid(p[0], p[1], p[2]));
            user.put("classtid", tid);
            // the lessons before the level the test reached count as learnt
            Progress progress = progress(state, user);
            for (String lesson : CurriculumCatalog.lessons(p[0], p[1])) {
                if (lesson.equals(tid)) break;
                progress.finished.add(lesson);
            }
            return setting(user);
        });
        server.register(CLASS + "queryCurrentClass", (request, state) -> {
            JSONObject user = user(state, request.body);
            List<String> lessons = CurriculumCatalog.lessons(language(user), type(user));
            int size = Math.max(1, request.body.getIntValue("pageSize"));
            int anchor = lessons.indexOf(request.body.getString("classtid"));
            if (anchor < 0) anchor = Math.max(0, lessons.indexOf(user.getString("classtid")));
            int from, to;
            switch (request.body.getIntValue("upDown")) {
                case 1: // the page before the anchor
                    to = anchor;
                    from = Math.max(0, to - size);
                    break;
                case 2: // the page after the anchor
                    from = anchor + 1;
                    to = Math.min(lessons.size(), from + size);
                    break;
                default: // the page from the anchor on
                    from = anchor;
                    to = Math.min(lessons.size(), from + size);
                    break;
            }
            JSONArray list = new JSONArray();
            for (int i = from; i < to; i++) list.add(lesson(state, user, lessons.get(i)));
            JSONObject body = names(user);
            body.put("classlist", list);
            body.put("upSign", from > 0 ? 1 : 0);
            body.put("downSign", to < lessons.size() ? 1 : 0);
            return body;
        });
        server.register(CLASS + "queryMyClass", (request, state) -> {
            JSONObject user = user(state, request.body);
            List<String> lessons = CurriculumCatalog.lessons(language(user), type(user));
            JSONArray datas = new JSONArray();
            JSONObject page = page(request.body, lessons.size(), datas);
            for (int i = page.getIntValue("from"); i < page.getIntValue("to"); i++) {
                datas.add(lesson(state, user, lessons.get(i)));
            }
            page.remove("from");
            page.remove("to");
            JSONObject body = names(user);
            body.put("classlist", page);
            return body;
        });
        server.register(CLASS + "queryVolume", (request, state) -> {
            JSONObject user = user(state, request.body);
            int lang = language(user), type = type(user);
            Progress progress = progress(state, user);
            JSONArray datas = new JSONArray();
            JSONObject page = page(request.body, CurriculumCatalog.VOLUMES, datas);
            for (int v = page.getIntValue("from") + 1; v <= page.getIntValue("to"); v++) {
                JSONObject volume = new JSONObject();
                volume.put("tid", CurriculumCatalog.volumeTid(lang, type, v));
                volume.put("name", CurriculumCatalog.volumeName(lang, v));
                volume.put("classLanguage", lang);
                // a volume opens once the last lesson of the one before it is learnt
                volume.put("lockSign", v == 1 || progress.finished.contains(
                        CurriculumCatalog.lessonTid(lang, type, v - 1, CurriculumCatalog.LESSONS)) ? 0 : 1);
                datas.add(volume);
            }
            page.remove("from");
            page.remove("to");
            JSONObject body = names(user);
            body.put("volume", user.getString("volume"));
            body.put("volumeList", page);
            return body;
        });
        server.register(CLASS + "settingVolume", (request, state) -> {
            JSONObject user = user(state, request.body);
            int[] v = CurriculumCatalog.parseVolume(request.body.getString("tid"));
            if (v == null || v[0] != language(user) || v[1] != type(user)) {
                throw new EducationServer.Failure(9000, "教材不存在");
            }
            user.put("volume", request.body.getString("tid"));
            // the first lesson of the volume not learnt yet becomes the current class
            Progress progress = progress(state, user);
            String current = CurriculumCatalog.lessonTid(v[0], v[1], v[2], 1);
            for (int l = 1; l <= CurriculumCatalog.LESSONS; l++) {
                current = CurriculumCatalog.lessonTid(v[0], v[1], v[2], l);
                if (!progress.finished.contains(current)) break;
            }
            user.put("classtid", current);
            return null;
        });
        server.register(CLASS + "queryClassLearnProcess", (request, state) -> {
            JSONObject user = user(state, request.body);
            String tid = request.body.getString("classtid");
            if (CurriculumCatalog.parseLesson(tid) == null) throw new EducationServer.Failure(9000, "课程不存在");
            Progress progress = progress(state, user);
            Integer sidtype = request.body.getInteger("sidtype");
            if (!progress.started.containsKey(tid)) progress.started.put(tid, System.currentTimeMillis());
            if (sidtype != null && sidtype != -1) {
                // one section on its own: once done, the next ask gives the summary
                if (progress.practised.remove(tid + "/" + sidtype)) return summaryMark(tid);
                progress.practising.add(tid + "/" + sidtype);
                return section(state, progress, tid, sidtype);
            }
            Set<Integer> done = done(progress, tid);
            if (done.isEmpty()) {
                // a new run of the lesson
                progress.results.remove(tid);
                progress.started.put(tid, System.currentTimeMillis());
            }
            for (int s = 1; s <= 5; s++) {
                if (!done.contains(s)) return section(state, progress, tid, s);
            }
            // every section is done: the lesson is learnt and the next one opens
            progress.done.remove(tid);
            finish(user, progress, tid);
            return summaryMark(tid);
        });
        server.register(CLASS + "settingSpecialCompletion", (request, state) -> {
            JSONObject user = user(state, request.body);
            Progress progress = progress(state, user);
            JSONArray list = request.body.getJSONArray("completeList");
            if (list == null) return null;
            for (int i = 0; i < list.size(); i++) {
                JSONObject pass = list.getJSONObject(i);
                String sid = pass.getString("sid");
                String tid = pass.getString("classtid");
                if (tid == null) tid = CurriculumCatalog.lessonOfSid(sid);
                if (CurriculumCatalog.parseLesson(tid) == null) continue;
                results(progress, tid).put(sid, pass);
                if (pass.getIntValue("passSign") == 1) progress.wrongWords.add(sid);
                // a section is done once every one of its elements has a result
                int sidtype = pass.getIntValue("sidtype");
                boolean all = true;
                JSONArray elements = CurriculumCatalog.section(tid, sidtype, new CurriculumCatalog.Media(state));
                for (int k = 0; k < elements.size(); k++) {
                    if (!results(progress, tid).containsKey(elements.getJSONObject(k).getString("sid"))) all = false;
                }
                if (all) {
                    done(progress, tid).add(sidtype);
                    if (progress.practising.remove(tid + "/" + sidtype)) progress.practised.add(tid + "/" + sidtype);
                }
            }
            return null;
        });
        server.register(CLASS + "queryClassSummary", (request, state) -> {
            JSONObject user = user(state, request.body);
            String tid = request.body.getString("classtid");
            int[] p = CurriculumCatalog.parseLesson(tid);
            if (p == null) throw new EducationServer.Failure(9000, "课程不存在");
            Progress progress = progress(state, user);
            Map<String, JSONObject> results = results(progress, tid);
            int right = 0, duration = 0;
            List<String> masterWords = new ArrayList<>(), masterSentences = new ArrayList<>();
            for (JSONObject pass : results.values()) {
                duration += pass.getIntValue("duration");
                if (pass.getIntValue("passSign") == 0) {
                    right++;
                    continue;
                }
                String text = CurriculumCatalog.textOfSid(pass.getString("sid"));
                int sidtype = pass.getIntValue("sidtype");
                List<String> target = sidtype == 3 || sidtype == 4 || sidtype == 5 ? masterSentences : masterWords;
                if (text != null && !target.contains(text)) target.add(text);
            }
            JSONObject body = new JSONObject();
            body.put("classtid", tid);
            body.put("lessonName", CurriculumCatalog.lessonName(tid));
            body.put("classTypeName", CurriculumCatalog.typeName(p[0], p[1]));
            body.put("classLanguageName", CurriculumCatalog.languageName(p[0]));
            body.put("volume", CurriculumCatalog.volumeTid(p[0], p[1], p[2]));
            body.put("volumeName", CurriculumCatalog.volumeName(p[0], p[2]));
            Long started = progress.started.get(tid);
            body.put("stayTime", Math.max(duration, started == null ? 0
                    : (int) ((System.currentTimeMillis() - started) / 1000)));
            // grade 0 (C) to 3 (A+) by the share of right answers
            int percent = results.isEmpty() ? 100 : right * 100 / results.size();
            body.put("throughputRate", percent >= 95 ? 3 : percent >= 80 ? 2 : percent >= PASS_PERCENT ? 1 : 0);
            body.put("learnWords", java.util.Arrays.asList(CurriculumCatalog.words(tid)));
            body.put("masterWords", masterWords);
            body.put("masterSentences", masterSentences);
            List<String> lessons = CurriculumCatalog.lessons(p[0], p[1]);
            int index = lessons.indexOf(tid);
            if (index + 1 < lessons.size()) {
                int[] next = CurriculumCatalog.parseLesson(lessons.get(index + 1));
                body.put("nextClasstid", lessons.get(index + 1));
                body.put("nextVolume", CurriculumCatalog.volumeTid(next[0], next[1], next[2]));
            }
            return body;
        });
        server.register(CLASS + "removeWrongWord", (request, state) -> {
            JSONObject user = user(state, request.body);
            progress(state, user).wrongWords.remove(request.body.getString("wordId"));
            return null;
        });
        server.register(CLASS + "queryTodayCourseDetails", (request, state) -> {
            JSONObject user = user(state, request.body);
            String tid = user.getString("classtid");
            if (CurriculumCatalog.parseLesson(tid) == null) return null;
            JSONObject body = lesson(state, user, tid);
            body.putAll(names(user));
            body.put("listWord", body.get("words"));
            return body;
        });
    }

    /** The account named by the request's monoid, or 9002. */
    static JSONObject user(ServerState state, JSONObject body) {
        JSONObject user = state.findByMonoid(String.valueOf(body.get("monoid")));
        if (user == null) throw new EducationServer.Failure(9002, "账号不存在");
        return user;
    }

    static int language(JSONObject user) {
        return user.getIntValue("classLanguage") == CurriculumCatalog.EN ? CurriculumCatalog.EN : CurriculumCatalog.ZH;
    }

    static int type(JSONObject user) {
        int type = user.getIntValue("classType");
        return type >= 1 && type <= CurriculumCatalog.TYPES ? type : 1;
    }

    static Progress progress(ServerState state, JSONObject user) {
        String key = "curriculum.progress." + user.getString("monoid");
        Progress progress = state.get(key);
        if (progress == null) {
            progress = new Progress();
            state.put(key, progress);
        }
        return progress;
    }

    private static Set<Integer> done(Progress progress, String tid) {
        Set<Integer> done = progress.done.get(tid);
        if (done == null) progress.done.put(tid, done = new HashSet<>());
        return done;
    }

    private static Map<String, JSONObject> results(Progress progress, String tid) {
        Map<String, JSONObject> results = progress.results.get(tid);
        if (results == null) progress.results.put(tid, results = new LinkedHashMap<>());
        return results;
    }

    private static JSONObject setting(JSONObject user) {
        JSONObject body = new JSONObject();
        body.put("classLanguage", user.getIntValue("classLanguage"));
        body.put("classType", user.getIntValue("classType"));
        body.put("volume", user.getString("volume"));
        body.put("classtid", user.getString("classtid"));
        return body;
    }

    private static JSONObject names(JSONObject user) {
        int lang = language(user), type = type(user);
        int[] v = CurriculumCatalog.parseVolume(user.getString("volume"));
        JSONObject body = new JSONObject();
        body.put("classTypeName", CurriculumCatalog.typeName(lang, type));
        body.put("classLanguageName", CurriculumCatalog.languageName(lang));
        body.put("volumeName", CurriculumCatalog.volumeName(lang, v == null ? 1 : v[2]));
        return body;
    }

    /** A page of curPage (from 1) and pageSize: from/to indexes plus totalPage, pageNo, datas. */
    private static JSONObject page(JSONObject request, int total, JSONArray datas) {
        int size = Math.max(1, request.getIntValue("pageSize"));
        int pageNo = Math.max(1, request.getIntValue("curPage"));
        JSONObject page = new JSONObject();
        page.put("totalPage", (total + size - 1) / size);
        page.put("pageNo", pageNo);
        page.put("from", Math.min(total, (pageNo - 1) * size));
        page.put("to", Math.min(total, pageNo * size));
        page.put("datas", datas);
        return page;
    }

    /** One lesson of the schedule: lock when it comes after the current one, star when learnt. */
    private static JSONObject lesson(ServerState state, JSONObject user, String tid) {
        Progress progress = progress(state, user);
        List<String> lessons = CurriculumCatalog.lessons(language(user), type(user));
        int current = lessons.indexOf(user.getString("classtid"));
        JSONObject item = new JSONObject();
        item.put("tid", tid);
        item.put("lessonName", CurriculumCatalog.lessonName(tid));
        item.put("words", java.util.Arrays.asList(CurriculumCatalog.words(tid)));
        item.put("pronunciation", 1);
        item.put("vocabulary", 1);
        item.put("sentence", 1);
        item.put("dialogue", 1);
        item.put("readPart", 1);
        item.put("lockSign", progress.finished.contains(tid) || lessons.indexOf(tid) <= current ? 0 : 1);
        item.put("starSign", progress.finished.contains(tid) ? 0 : 1);
        return item;
    }

    private static JSONObject section(ServerState state, Progress progress, String tid, int sidtype) {
        JSONObject body = new JSONObject();
        body.put("classtid", tid);
        body.put("sidtype", sidtype);
        body.put("subtype", 1);
        body.put("classSummary", 0);
        body.put("isLast", 0);
        body.put("isRight", 1);
        body.put("isWrongWord", 0);
        body.put("learnId", tid + "#" + progress.nextLearnId++);
        body.put("elementInfo", CurriculumCatalog.section(tid, sidtype, new CurriculumCatalog.Media(state)));
        return body;
    }

    private static JSONObject summaryMark(String tid) {
        JSONObject body = new JSONObject();
        body.put("classtid", tid);
        body.put("classSummary", 1);
        body.put("isLast", 0);
        return body;
    }

    private static void finish(JSONObject user, Progress progress, String tid) {
        progress.finished.add(tid);
        int[] p = CurriculumCatalog.parseLesson(tid);
        List<String> lessons = CurriculumCatalog.lessons(p[0], p[1]);
        int index = lessons.indexOf(tid);
        if (tid.equals(user.getString("classtid")) && index + 1 < lessons.size()) {
            int[] next = CurriculumCatalog.parseLesson(lessons.get(index + 1));
            user.put("classtid", lessons.get(index + 1));
            user.put("volume", CurriculumCatalog.volumeTid(next[0], next[1], next[2]));
        }
    }
}
