// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): LogUtil, its logger. Errors go to the Android log, tagged with the origin's
// class name.
package com.ixnotec.dragon.toolkit.log.util;

import android.util.Log;

public class LogUtil {
    public static void error(Object origin, String message) {
        Class<?> cls = origin instanceof Class ? (Class<?>) origin : origin == null ? LogUtil.class : origin.getClass();
        Log.e(cls.getSimpleName(), message);
    }
}
