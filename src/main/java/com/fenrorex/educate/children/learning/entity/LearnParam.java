/*
 * Builds the request body for matchLearningWord by setting the endpoint on the base class and
 * passing a JSON object with the id under "monoid" and the wordId to getParam.
 */
package com.fenrorex.educate.children.learning.entity;

import com.alibaba.fastjson.JSONObject;

import educate.dosmono.common.httprequest.base.BaseParam;

public class LearnParam extends BaseParam {
    public static String matchWord(Long id, String wordId) {
        setUrl("https://api.example/biz-app/educationclass/matchLearningWord");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("monoid", id);
        jsonObject.put("wordId", wordId);
        return getParam(jsonObject);
    }
}
