package com.fenrorex.educate.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the education server stand-in: the small in-memory state its endpoints answer from
 * (accounts, codes sent, profile fields, members, uploaded files). Endpoints run one at a time
 * while holding this object's lock.
 */
public final class ServerState {

    /** How long a code sent by SMS stays good. */
    public static final long CODE_LIFE_MS = 5 * 60 * 1000;

    /** A code sent to a phone number, with what it was sent for. */
    public static final class Code {
        public final String code;
        public final int operating;
        public final long sentAt;

        Code(String code, int operating, long sentAt) {
            this.code = code;
            this.operating = operating;
            this.sentAt = sentAt;
        }
    }

    /** Accounts by phone number; each holds the profile fields under the names the app reads. */
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> members = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Whatever else an area's endpoints keep, under a key of their own. */
    private final Map<String, Object> extra = new HashMap<>();
    private final Random random = new Random();
    /** Above the ids the app reserves (TeacherHelper.TEACHER_SERVICE 100002, the robot chat's 100004). */
    private long nextMonoid = 200001;

    /** Makes an account; the phone must be new. */
    public synchronized JSONObject addUser(String phone, String password) {
        JSONObject user = new JSONObject();
        user.put("monoid", String.valueOf(nextMonoid++));
        user.put("username", phone);
        user.put("password", password);
        user.put("sex", 0);
        user.put("role", 1);
        user.put("statusInfo", 1);
        user.put("createtime", String.valueOf(System.currentTimeMillis()));
        user.put("classLanguage", 0);
        users.put(phone, user);
        return user;
    }

    public synchronized JSONObject findByPhone(String phone) {
        return phone == null ? null : users.get(phone);
    }

    public synchronized JSONObject findByMonoid(String monoid) {
        for (JSONObject user : users.values()) {
            if (user.getString("monoid").equals(monoid)) return user;
        }
        return null;
    }

    /** Moves an account to a new phone number. */
    public synchronized void changePhone(String oldPhone, String newPhone) {
        JSONObject user = users.remove(oldPhone);
        user.put("username", newPhone);
        users.put(newPhone, user);
    }

    /** Sends (records) a new six-digit code for the phone. */
    public synchronized String sendCode(String phone, int operating) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, operating, System.currentTimeMillis()));
        return code;
    }

    /** The last code sent to the phone (what the SMS would show), or null. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    /** Checks a code: 9007 when wrong or never sent, 9012 when too old; a good code is used up. */
    public synchronized void useCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || code == null || !sent.code.equals(code)) {
            throw new EducationServer.Failure(9007, "验证码错误");
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFE_MS) {
            throw new EducationServer.Failure(9012, "验证码已过期");
        }
        codes.remove(phone);
    }

    /** Only a test makes a member (paid); every start is unpaid. */
    public synchronized void setMember(String monoid, boolean member) {
        if (member) members.add(monoid);
        else members.remove(monoid);
    }

    public synchronized boolean isMember(String monoid) {
        return members.contains(monoid);
    }

    /** Keeps an uploaded file; it is served back on GET at the returned path. */
    public synchronized String putFile(String name, byte[] bytes) {
        String path = "/files/" + System.nanoTime() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, bytes);
        return path;
    }

    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) extra.get(key);
    }

    public synchronized void put(String key, Object value) {
        extra.put(key, value);
    }
}
