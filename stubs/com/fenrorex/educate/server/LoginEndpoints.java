package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the education server stand-in: the endpoints of log in, register, SMS codes, password,
 * the profile fields, the class language setting, the user agreement, the upgrade check and the
 * home page content (children.login, children.main).
 */
public class LoginEndpoints implements EducationServer.Endpoints {

    static final String APP = "/biz-app/";

    /** sendCode operating values: login, register, reset password, new phone. */
    static final int OP_LOGIN = 0, OP_REGISTER = 1, OP_RESET = 2, OP_NEW_PHONE = 4;

    /** Profile fields eduUser/update may set (the names the app sends and UserBean reads). */
    static final String[] PROFILE = {"nickname", "sex", "avatar", "birthdate", "intro", "adr", "adrId",
            "school", "gradeInfo", "gradeId", "gradeInSchool", "learnTime", "learnTimeTid"};

    static final String[][] GRADES = {{"1", "一年级", "1"}, {"2", "二年级", "1"}, {"3", "三年级", "1"},
            {"4", "四年级", "1"}, {"5", "五年级", "1"}, {"6", "六年级", "1"}, {"7", "学龄前", "0"}};
    static final String[][] LEARN_TIMES = {{"1", "未学过"}, {"2", "一年以内"}, {"3", "一到三年"}, {"4", "三年以上"}};

    /**
     * Told of each account eduUser/register creates (monoid, password), as the backend hands it on
     * to the chat server; the chat server stand-in sets it when it starts in the same process.
     */
    public static volatile java.util.function.Consumer<JSONObject> accountCreated;

    /** Told of each account whose password educationModifyUserPassword changes, as for accountCreated. */
    public static volatile java.util.function.Consumer<JSONObject> passwordChanged;

    /** Told of each account whose profile eduUser/update changes (the nickname the wizard sets), as for accountCreated. */
    public static volatile java.util.function.Consumer<JSONObject> profileChanged;

    @Override
    public void register(final EducationServer server) {
        server.register(APP + "user/sendCode", (request, state) -> {
            String phone = request.body.getString("username");
            int operating = request.body.getIntValue("operating");
            boolean exists = state.findByPhone(phone) != null;
            if ((operating == OP_REGISTER || operating == OP_NEW_PHONE) && exists) {
                throw new EducationServer.Failure(9001, "账号已存在");
            }
            if ((operating == OP_LOGIN || operating == OP_RESET) && !exists) {
                throw new EducationServer.Failure(9002, "账号不存在");
            }
            state.sendCode(phone, operating);
            return null;
        });
        server.register(APP + "eduUser/register", (request, state) -> {
            String phone = request.body.getString("username");
            if (state.findByPhone(phone) != null) throw new EducationServer.Failure(9001, "账号已存在");
            state.useCode(phone, request.body.getString("verificationCode"));
            JSONObject user = state.addUser(phone, request.body.getString("password"));
            if (accountCreated != null) accountCreated.accept(user);
            JSONObject body = new JSONObject();
            body.put("monoid", user.getString("monoid"));
            body.put("role", user.getIntValue("role"));
            body.put("statusInfo", user.getIntValue("statusInfo"));
            return body;
        });
        server.register(APP + "eduUser/fastLogin", (request, state) -> {
            JSONObject user = account(state, request.body.getString("username"));
            if (request.body.containsKey("verificationCode")) {
                state.useCode(user.getString("username"), request.body.getString("verificationCode"));
            } else if (!user.getString("password").equals(request.body.getString("password"))) {
                throw new EducationServer.Failure(9008, "账号或密码错误");
            }
            return user;
        });
        server.register(APP + "eduUser/update", (request, state) -> {
            JSONObject user = byMonoid(state, request.body);
            for (String field : PROFILE) {
                if (request.body.containsKey(field) && String.valueOf(request.body.get(field)).trim().isEmpty()) {
                    throw new EducationServer.Failure(9005, "参数不能为空");
                }
            }
            for (String field : PROFILE) {
                if (request.body.containsKey(field)) user.put(field, request.body.get(field));
            }
            if (profileChanged != null) profileChanged.accept(user);
            return null;
        });
        server.register(APP + "eduUser/queryUserInfo", (request, state) -> byMonoid(state, request.body));
        server.register(APP + "eduUser/educationModifyUserPassword", (request, state) -> {
            JSONObject user = account(state, request.body.getString("username"));
            if (request.body.containsKey("validateCode")) {
                state.useCode(user.getString("username"), request.body.getString("validateCode"));
            }
            if (request.body.containsKey("oldPassword")
                    && !user.getString("password").equals(request.body.getString("oldPassword"))) {
                throw new EducationServer.Failure(9007, "原密码错误");
            }
            user.put("password", request.body.getString("password"));
            if (passwordChanged != null) passwordChanged.accept(user);
            return null;
        });
        server.register(APP + "eduUser/verifyUserPassword", (request, state) -> {
            JSONObject user = account(state, request.body.getString("username"));
            if (!user.getString("password").equals(request.body.getString("password"))) {
                throw new EducationServer.Failure(9007, "原密码错误");
            }
            return null;
        });
        server.register(APP + "eduUser/changeMobilePhone", (request, state) -> {
            String oldPhone = request.body.getString("oldUsername");
            String newPhone = request.body.getString("username");
            account(state, oldPhone);
            if (state.findByPhone(newPhone) != null) throw new EducationServer.Failure(9001, "账号已存在");
            state.useCode(newPhone, request.body.getString("validateCode"));
            state.changePhone(oldPhone, newPhone);
            return null;
        });
        server.register(APP + "educationclass/querySettingClass", (request, state) -> {
            JSONObject user = byMonoid(state, request.body);
            JSONObject body = new JSONObject();
            body.put("classLanguage", user.getIntValue("classLanguage"));
            body.put("classType", user.getIntValue("classType"));
            body.put("volume", user.getString("volume"));
            body.put("classtid", user.getString("classtid"));
            return body;
        });
        server.register(APP + "educationclass/settingClassLanguage", (request, state) -> {
            byMonoid(state, request.body).put("classLanguage", request.body.getIntValue("classLanguage"));
            return null;
        });
        server.register(APP + "help/getProtocol", (request, state) -> {
            // the agreement page: a file the server serves, in the language asked for
            String zh = "zh".equals(request.body.getString("language")) ? "用户协议" : "User agreement";
            String page = "<html><body><h1>" + zh + "</h1></body></html>";
            JSONObject body = new JSONObject();
            body.put("content", server.getBaseUrl() + state.putFile("agreement-" + request.body.getString("loc") + ".html",
                    page.getBytes(StandardCharsets.UTF_8)));
            return body;
        });
        server.register(APP + "educationGrade/query", (request, state) -> {
            JSONArray list = new JSONArray();
            for (String[] grade : GRADES) list.add(item(grade[0], grade[1], grade[2]));
            return list;
        });
        server.register(APP + "educationGrade/queryBeginLearnTime", (request, state) -> {
            JSONArray list = new JSONArray();
            for (String[] time : LEARN_TIMES) list.add(item(time[0], time[1], null));
            return list;
        });
        server.register(APP + "update/getsoftVersion", (request, state) -> {
            // the newest app release (firmwareType 1) published on the upgrade server that is newer
            // than the version asked; none: no body, nothing to upgrade
            SettingsEndpoints.servePackages(server);
            SettingsEndpoints.Release release = SettingsEndpoints.newer(state, 1, request.body.getString("versionname"));
            if (release == null) return null;
            JSONObject body = new JSONObject();
            body.put("forces", release.force ? 1 : 0);
            body.put("description", release.description);
            body.put("versionName", release.versionName);
            body.put("url", server.getBaseUrl() + SettingsEndpoints.PACKAGES + "1/" + release.versionName);
            return body;
        });
        server.register(APP + "educationclass/queryAppInterface", (request, state) -> {
            // the home page of the user the request names
            byMonoid(state, request.body);
            JSONObject body = new JSONObject();
            JSONArray banners = state.get("home.banners");
            JSONArray groups = state.get("home.groups");
            JSONArray charged = state.get("home.chargeGroups");
            body.put("randomList", banners == null ? new JSONArray() : banners);
            body.put("groupOneList", groups == null ? new JSONArray() : groups);
            body.put("groupTwoList", charged == null ? new JSONArray() : charged);
            return body;
        });
    }

    static JSONObject item(String tid, String name, String grade) {
        JSONObject item = new JSONObject();
        item.put("tid", tid);
        item.put("gradeInfo", name);
        if (grade != null) item.put("grade", grade);
        return item;
    }

    /** The account of a phone number, or 9002. */
    static JSONObject account(ServerState state, String phone) {
        JSONObject user = state.findByPhone(phone);
        if (user == null) throw new EducationServer.Failure(9002, "账号不存在");
        return user;
    }

    /** The account named by the request's monoid, or 9002. */
    static JSONObject byMonoid(ServerState state, JSONObject body) {
        JSONObject user = state.findByMonoid(String.valueOf(body.get("monoid")));
        if (user == null) throw new EducationServer.Failure(9002, "账号不存在");
        return user;
    }
}
