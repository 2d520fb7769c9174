/*
 * Builds request bodies for the sign-in flow: sending a verification code, registering a password,
 * logging in by code or password, and saving a learner profile. Each static method first points
 * the inherited static setUrl at its endpoint, then fills a fastjson JSONObject and returns what
 * the inherited getParam produces from it, so the two calls stay paired and in that order.
 */
package com.fenrorex.educate.children.login.entity;

import com.alibaba.fastjson.JSONObject;

import educate.dosmono.common.httprequest.base.BaseParam;

public class LoginParam extends BaseParam {

    public static String getCode(String userName, int operating) {

        setUrl("https://api.service.example/biz-app/user/sendCode");

        JSONObject mUrlRequest = new JSONObject();
        mUrlRequest.put("username", userName);
        mUrlRequest.put("operating", operating);
        // bizGroup is always sent as the string "5"; callers cannot change it.
        mUrlRequest.put("bizGroup", "5");

        return getParam(mUrlRequest);

    }

    public static String getRegister(String userName, String code, String pwd) {


        setUrl("https://api.service.example/biz-app/eduUser/register");
        JSONObject mUrlRequest = new JSONObject();
        mUrlRequest.put("username", userName);
        mUrlRequest.put("verificationCode", code);
        mUrlRequest.put("password", pwd);
        return getParam(mUrlRequest);

    }

    public static String getLogin(int loginType, String userName, String code, String pwd) {

        setUrl("https://api.service.example/biz-app/eduUser/fastLogin");

        JSONObject mUrlRequest = new JSONObject();
        mUrlRequest.put("username", userName);
        // loginType 0 sends only the verification code, and every other value sends only the
        // password, so the unused argument is never included.
        if (loginType == 0) {
            mUrlRequest.put("verificationCode", code);
        } else {
            mUrlRequest.put("password", pwd);
        }
        return getParam(mUrlRequest);
    }

    public static String register(String nickName, String userName, int telType, String code, int sex, String address, String school,
                                  String gradeInSchool, String learnTime, String learnTimeTid) {
        setUrl("https://api.service.example/biz-app/eduUser/save");
        JSONObject mUrlRequest = new JSONObject();
        mUrlRequest.put("name", nickName);
        mUrlRequest.put("username", userName);
        mUrlRequest.put("telType", telType);
        mUrlRequest.put("verificationCode", code);
        mUrlRequest.put("sex", sex);
        // markUrl is always empty and statusInfo always 1 here; callers cannot set either.
        mUrlRequest.put("markUrl", "");
        mUrlRequest.put("adr", address);
        mUrlRequest.put("school", school);
        mUrlRequest.put("gradeInSchool", gradeInSchool);
        mUrlRequest.put("learnTime", learnTime);
        mUrlRequest.put("learnTimeTid", learnTimeTid);
        mUrlRequest.put("statusInfo", 1);
        return getParam(mUrlRequest);
    }
}
