// Stand-in for the iFlytek MSC SDK's SpeechUtility (the SDK is not served by any registry).
// The SDK's cloud is replaced by a stand-in server: the setting `server` (a "server=URL" entry in
// the createUtility parameters, or the system property iflytek.server) names it, loopback by default.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Map<String, String> params = new HashMap<>();

    private SpeechUtility(String params) {
        for (String item : params.split(",")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                this.params.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params == null ? "" : params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    static String serverUrl() {
        SpeechUtility u = getUtility();
        String url = u != null ? u.getParameter("server") : null;
        if (url == null) {
            url = System.getProperty("iflytek.server", "http://127.0.0.1:18401");
        }
        return url;
    }

    /** 0 once createUtility has run, else the SDK's "not initialised" code */
    static int initCode() {
        return getUtility() != null ? 0 : 21001;
    }
}
