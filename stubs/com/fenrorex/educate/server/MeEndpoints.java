package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the education server stand-in: the endpoints of the "me" screens (children.me):
 * membership packages and orders (always unpaid unless a test made the user a member), regions
 * and schools, file upload, the word book (the words of the lessons the user learnt, from the
 * course progress that {@link CurriculumEndpoints} keeps).
 */
public class MeEndpoints implements EducationServer.Endpoints {

    static final String APP = "/biz-app/";

    /** Regions: tid, parent tid, level (1 province, 2 city, 3 county), name. */
    static final Object[][] REGIONS = {
            {11, 1, 1, "北京市"}, {31, 1, 1, "上海市"}, {44, 1, 1, "广东省"},
            {1101, 11, 2, "北京市"}, {3101, 31, 2, "上海市"}, {4401, 44, 2, "广州市"}, {4403, 44, 2, "深圳市"},
            {110101, 1101, 3, "东城区"}, {110108, 1101, 3, "海淀区"}, {310101, 3101, 3, "黄浦区"},
            {440106, 4401, 3, "天河区"}, {440305, 4403, 3, "南山区"}};

    /** Membership packages on sale: bizOpt, name, months, days, amount in fen. */
    static final Object[][] PACKAGES = {{1, "月度会员", 1, 30, 3000}, {2, "季度会员", 3, 90, 8000},
            {3, "年度会员", 12, 365, 28800}};

    @Override
    public void register(final EducationServer server) {
        server.register(APP + "eduUser/queryMonthlyPackageSetting", (request, state) -> {
            JSONObject user = LoginEndpoints.byMonoid(state, request.body);
            JSONObject body = new JSONObject();
            JSONArray packages = new JSONArray();
            for (Object[] p : PACKAGES) {
                JSONObject item = new JSONObject();
                item.put("bizOpt", p[0]);
                item.put("bizOptName", p[1]);
                item.put("item", p[1]);
                item.put("months", p[2]);
                item.put("days", p[3]);
                item.put("amount", p[4]);
                item.put("amountS", String.format(Locale.US, "%.2f", ((Integer) p[4]) / 100.0));
                item.put("isValid", 1);
                item.put("statusInfo", 1);
                packages.add(item);
            }
            body.put("packages", packages);
            JSONObject member = new JSONObject();
            String monoid = user.getString("monoid");
            boolean paid = state.isMember(monoid);
            member.put("monoid", monoid);
            member.put("isMember", paid ? 1 : 0);
            long end = paid ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : 0;
            member.put("totalExpirationTimeDayEndL", end);
            member.put("expirationTimeDayEnd", paid ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(end)) : "");
            JSONArray users = new JSONArray();
            users.add(member);
            body.put("users", users);
            return body;
        });
        server.register(APP + "eduTransaction/getTransactionList", (request, state) -> {
            // orders are only made by paying, and nothing is paid here: the paid list is the
            // user's member grants
            String monoid = String.valueOf(request.body.get("userid"));
            JSONArray list = new JSONArray();
            if (state.isMember(monoid)) {
                JSONObject order = new JSONObject();
                order.put("amountS", "30.00");
                order.put("summary", PACKAGES[0][1]);
                order.put("createtime", String.valueOf(System.currentTimeMillis()));
                list.add(order);
            }
            return list;
        });
        server.register(APP + "eduTransaction/getTransactionStatusByOrderNo", (request, state) -> {
            // state 1 = paid; an order is paid only for a member
            JSONObject body = new JSONObject();
            body.put("order_no", request.body.getString("order_no"));
            body.put("state", state.isMember(String.valueOf(request.body.get("monoId"))) ? 1 : 0);
            return body;
        });
        server.register(APP + "citySchool/getCitys", (request, state) -> {
            int parent = request.body.getIntValue("parentid");
            int level = request.body.getIntValue("level");
            JSONArray list = new JSONArray();
            for (Object[] region : REGIONS) {
                if ((Integer) region[2] == level && (level == 1 || (Integer) region[1] == parent)) {
                    JSONObject item = new JSONObject();
                    item.put("tid", region[0]);
                    item.put("parentid", region[1]);
                    item.put("level", region[2]);
                    item.put("name", region[3]);
                    list.add(item);
                }
            }
            return list;
        });
        server.register(APP + "citySchool/getSchools", (request, state) -> {
            int province = request.body.getIntValue("province_id");
            int city = request.body.getIntValue("city_id");
            int county = request.body.getIntValue("county_id");
            JSONArray list = new JSONArray();
            String[] kinds = {"第一小学", "实验小学", "外国语学校"};
            for (int i = 0; i < kinds.length; i++) {
                JSONObject school = new JSONObject();
                school.put("tid", county * 10 + i);
                school.put("province_id", province);
                school.put("city_id", city);
                school.put("county_id", county);
                school.put("schoolname", regionName(county) + kinds[i]);
                school.put("status", 1);
                school.put("statusInfo", 1);
                list.add(school);
            }
            return list;
        });
        server.register(APP + "educationclass/queryWorkBook", (request, state) -> {
            // the words of each lesson begun in the time range; wrongSign 1 asks for the wrong
            // ones only
            JSONObject user = CurriculumEndpoints.user(state, request.body);
            CurriculumEndpoints.Progress progress = CurriculumEndpoints.progress(state, user);
            long start = request.body.getLongValue("startTime");
            long end = request.body.getLongValue("endTime");
            boolean wrongOnly = request.body.getIntValue("wrongSign") == 1;
            CurriculumCatalog.Media media = new CurriculumCatalog.Media(state);
            List<JSONObject> words = new ArrayList<>();
            List<String> lessons = new ArrayList<>(progress.started.keySet());
            lessons.sort((a, b) -> Long.compare(progress.started.get(b), progress.started.get(a)));
            for (String lesson : lessons) {
                long time = progress.started.get(lesson);
                if (time < start || time > end) continue;
                String[] w = CurriculumCatalog.words(lesson);
                for (int i = 0; i < w.length; i++) {
                    int wrong = wrong(progress, lesson, i) ? 1 : 0;
                    if (wrongOnly && wrong == 0) continue;
                    JSONObject word = new JSONObject();
                    word.put("tid", CurriculumCatalog.sid(lesson, 2, 2, i));
                    word.put("word", w[i]);
                    String meaning = CurriculumCatalog.meaning(w[i]);
                    word.put("zhword", meaning.equals(w[i]) ? "" : meaning);
                    word.put("wordAudio", media.sound(w[i]));
                    word.put("wrongSign", wrong);
                    words.add(word);
                }
            }
            int size = Math.max(1, request.body.getIntValue("pageSize"));
            int pageNo = Math.max(1, request.body.getIntValue("curPage"));
            JSONObject body = new JSONObject();
            body.put("totalPage", (words.size() + size - 1) / size);
            body.put("pageNo", pageNo);
            body.put("datas", new JSONArray(new ArrayList<Object>(words.subList(
                    Math.min(words.size(), (pageNo - 1) * size), Math.min(words.size(), pageNo * size)))));
            return body;
        });
        server.register(APP + "educationclass/queryWordProcess", (request, state) -> {
            // one word of the book to practise: its part of the lesson's word section
            String tid = request.body.getString("tid");
            String lesson = CurriculumCatalog.lessonOfSid(tid);
            if (CurriculumCatalog.parseLesson(lesson) == null) throw new EducationServer.Failure(9000, "单词不存在");
            String index = tid.substring(tid.lastIndexOf('/') + 1);
            JSONArray elements = new JSONArray();
            JSONArray section = CurriculumCatalog.section(lesson, 2, new CurriculumCatalog.Media(state));
            for (int i = 0; i < section.size(); i++) {
                JSONObject element = section.getJSONObject(i);
                if (element.getIntValue("subtype") != 6 && element.getString("sid").endsWith("/" + index)) {
                    elements.add(element);
                }
            }
            JSONObject body = new JSONObject();
            body.put("classtid", lesson);
            body.put("sidtype", 2);
            body.put("subtype", 2);
            body.put("classSummary", 0);
            body.put("isLast", 1);
            body.put("learnId", tid);
            body.put("elementInfo", elements);
            return body;
        });
        server.register(APP + "file/upload.shtml", (request, state) -> {
            if (request.files.isEmpty()) throw new EducationServer.Failure(9000, "没有文件");
            String name = request.files.keySet().iterator().next();
            JSONObject body = new JSONObject();
            body.put("httpUrl", server.getBaseUrl());
            body.put("filePath", state.putFile(request.fileNames.getOrDefault(name, name), request.files.get(name)));
            return body;
        });
    }

    /** A word of a lesson is wrong while one of its pronunciation or word drills is. */
    private static boolean wrong(CurriculumEndpoints.Progress progress, String lesson, int index) {
        for (String sid : progress.wrongWords) {
            if (lesson.equals(CurriculumCatalog.lessonOfSid(sid)) && sid.endsWith("/" + index)) {
                String[] p = sid.split("/");
                if ("1".equals(p[1]) || ("2".equals(p[1]) && !"6".equals(p[2]))) return true;
            }
        }
        return false;
    }

    static String regionName(int tid) {
        for (Object[] region : REGIONS) {
            if ((Integer) region[0] == tid) return (String) region[3];
        }
        return "";
    }
}
