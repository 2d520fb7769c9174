package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the education server stand-in: the endpoints of photo word learning
 * (children.learning): the lesson words found in a photo's text, the lesson made of the words
 * the child keeps, and the learning report.
 */
public class LearningEndpoints implements EducationServer.Endpoints {

    @Override
    public void register(final EducationServer server) {
        server.register(CurriculumEndpoints.CLASS + "matchLearningWord", (request, state) -> {
            CurriculumEndpoints.user(state, request.body);
            int lang = request.body.getIntValue("classLanguage") == CurriculumCatalog.EN
                    ? CurriculumCatalog.EN : CurriculumCatalog.ZH;
            String text = String.valueOf(request.body.getString("wordId")).toLowerCase(Locale.ROOT);
            Set<String> tokens = new HashSet<>();
            for (String token : text.split("[^\\p{L}]+")) tokens.add(token);
            CurriculumCatalog.Media media = new CurriculumCatalog.Media(state);
            JSONArray list = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (String[] word : CurriculumCatalog.allWords(lang)) {
                // English words match whole words of the text, Chinese ones anywhere in it
                boolean found = lang == CurriculumCatalog.EN ? tokens.contains(word[0]) : text.contains(word[0]);
                if (!found || !seen.add(word[0])) continue;
                JSONObject item = new JSONObject();
                item.put("tid", word[2]);
                item.put("classtid", word[1]);
                item.put("word", word[0]);
                item.put("zhword", CurriculumCatalog.meaning(word[0]));
                item.put("wordPicture", media.picture(word[0]));
                list.add(item);
            }
            return list;
        });
        server.register(CurriculumEndpoints.CLASS + "queryLearningWordProcess", (request, state) -> {
            JSONObject user = CurriculumEndpoints.user(state, request.body);
            JSONArray words = request.body.getJSONArray("words");
            if (words == null || words.isEmpty()) throw new EducationServer.Failure(9000, "没有要学习的单词");
            CurriculumCatalog.Media media = new CurriculumCatalog.Media(state);
            JSONArray elements = new JSONArray();
            String first = null;
            // the words' elements of every exercise of a word section (look, repeat, pick, listen)
            for (int subtype = 2; subtype <= 5; subtype++) {
                for (int i = 0; i < words.size(); i++) {
                    String sid = words.getJSONObject(i).getString("sid");
                    String tid = CurriculumCatalog.lessonOfSid(sid);
                    if (CurriculumCatalog.parseLesson(tid) == null) continue;
                    if (first == null) first = tid;
                    JSONArray section = CurriculumCatalog.section(tid, 2, media);
                    for (int k = 0; k < section.size(); k++) {
                        JSONObject e = section.getJSONObject(k);
                        if (e.getIntValue("subtype") == subtype && e.getString("element")
                                .equals(CurriculumCatalog.textOfSid(sid))) {
                            elements.add(e);
                        }
                    }
                }
            }
            if (first == null) throw new EducationServer.Failure(9000, "没有要学习的单词");
            JSONObject body = new JSONObject();
            body.put("classtid", first);
            body.put("monoid", user.getIntValue("monoid"));
            body.put("sidtype", 2);
            body.put("subtype", 1);
            body.put("classSummary", 0);
            body.put("isLast", 0);
            body.put("isRight", 1);
            body.put("learnId", "photo#" + request.body.getString("picture"));
            body.put("elementInfo", elements);
            return body;
        });
        server.register(CurriculumEndpoints.CLASS + "learnRecordReport", (request, state) -> {
            CurriculumEndpoints.user(state, request.body);
            return null;
        });
    }
}
