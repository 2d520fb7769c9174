/*
 * Reads and writes values in the private SharedPreferences file named "asmack", including the
 * login flag and the login profile. Every accessor goes through getPrefs, which opens the file
 * once and then reuses it. saveLoginInfo and loadLoginInfo map each LoginRes field to its own key,
 * so the two key lists must stay identical for a round trip to restore every field.
 */
package com.fenrorex.asmack.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrorex.asmack.model.LoginRes;

public class PrefsUtil {
    private static SharedPreferences prefs;

    /**
     * The first caller's context opens the file. Later calls reuse the cached instance whatever
     * context they pass, but the first call needs a non-null context.
     */
    protected static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("asmack", context.MODE_PRIVATE);
        }
        return prefs;
    }


    public static boolean getBoolean2(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }


    public static void putBoolean2(Context context, String key, boolean value) {
        // commit() writes synchronously on the calling thread before it returns.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }


    public static String getString2(Context context, String key) {
        // Returns null when the key was never stored.
        return getPrefs(context).getString(key, null);
    }


    public static void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void setLoggedIn(Context context, boolean flag) {
        putBoolean2(context, "has_login", flag);
    }


    public static boolean isLoggedIn(Context context) {
        return getBoolean2(context, "has_login", false);
    }


    public static void saveLoginInfo(Context context, LoginRes loginRes) {
        if (loginRes != null) {
            // Null fields are stored as empty strings, so after a round trip they load as ""
            // rather than null. A null loginRes writes nothing.
            putString2(context, "longin_username", loginRes.username == null ? "" : loginRes.username);
            putString2(context, "longin_nickname", loginRes.nickname == null ? "" : loginRes.nickname);
            putString2(context, "longin_avatar", loginRes.avatar == null ? "" : loginRes.avatar);
            putString2(context, "longin_intro", loginRes.intro == null ? "" : loginRes.intro);
            putString2(context, "longin_sex", loginRes.sex == null ? "" : loginRes.sex);
            putString2(context, "longin_adr", loginRes.adr == null ? "" : loginRes.adr);
            putString2(context, "longin_birthdate", loginRes.birthdate == null ? "" : loginRes.birthdate);
            putString2(context, "longin_monoid", loginRes.monoid == null ? "" : loginRes.monoid);
            putString2(context, "longin_createdate", loginRes.creationDate == null ? "" : loginRes.creationDate);
            putString2(context, "user_name", loginRes.account == null ? "" : loginRes.account);
            putString2(context, "pass_word", loginRes.psw == null ? "" : loginRes.psw);
            putString2(context, "login_resource", loginRes.loginResource == null ? "" : loginRes.loginResource);
        }
    }

    public static LoginRes loadLoginInfo(Context context) {
        LoginRes loginRes = new LoginRes();
        // With a null context, every field keeps its LoginRes default. Keys that were never
        // written load as null.
        if (context != null) {
            loginRes.username = getString2(context, "longin_username");
            loginRes.nickname = getString2(context, "longin_nickname");
            loginRes.avatar = getString2(context, "longin_avatar");
            loginRes.intro = getString2(context, "longin_intro");
            loginRes.sex = getString2(context, "longin_sex");
            loginRes.adr = getString2(context, "longin_adr");
            loginRes.birthdate = getString2(context, "longin_birthdate");
            loginRes.monoid = getString2(context, "longin_monoid");
            loginRes.creationDate = getString2(context, "longin_createdate");
            loginRes.account = getString2(context, "user_name");
            loginRes.psw = getString2(context, "pass_word");
            loginRes.loginResource = getString2(context, "login_resource");
        }
        return loginRes;
    }

    /**
     * Pass-through to putString2 for arbitrary keys. It shares the same file and commit behaviour.
     */
    public static void putStringValue(Context context, String key, String value) {
        putString2(context, key, value);
    }


    public static String getStringValue(Context context, String key) {
        return getString2(context, key);
    }


}
