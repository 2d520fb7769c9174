/*
 * Reads an Android system property by loading the hidden android.os.SystemProperties class through
 * the context's class loader and calling its static get(String) by reflection.
 */
package com.fenrorex.settings.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The system properties
 */
public class SystemPropertyUtils {
    /**
     * An IllegalArgumentException is rethrown; any other failure, such as a missing class or
     * method, returns an empty string.
     */
    public static String getSystemProperty(Context context, String key)
            throws IllegalArgumentException {
        String ret_val = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getString = SystemProperties.getMethod("get", new Class[]{String.class});
            Object[] params = new Object[]{new String(key)};
            // get is static, so the receiver passed to invoke is ignored.
            ret_val = (String) getString.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret_val = "";
        }
        return ret_val;
    }
}
