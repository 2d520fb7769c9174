/*
 * Static pass-throughs to the shared Preferences object. putString writes a string under a key;
 * get returns the stored value, or the default, as a plain Object that callers cast.
 */
package com.fenrorex.library.util;

import android.content.Context;

import com.fenrorex.universal.prefs.Preferences;

/**
 * 评分等模块的偏好存取，存在 universal 的偏好文件里
 */
public class PrefsUtils {

    public static void putString(Context context, String key, String value) {
        Preferences.INSTANCE.setValue(context, key, value);
    }

    /**
     * 默认值的类型决定读取的类型
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return Preferences.INSTANCE.getValue(context, key, defaultValue);
    }
}
