/*
 * Wraps android.util.Log under one tag and prefixes each message with an arrow; enabled is never
 * changed here, so every call logs.
 */
package com.fenrorex.scene.utils;

import android.util.Log;

public class SceneLog {
    private static String TAG = "SCENE_OCR";
    private static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, "-------->" + msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, "-------->" + msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, "-------->" + msg);
    }
}
