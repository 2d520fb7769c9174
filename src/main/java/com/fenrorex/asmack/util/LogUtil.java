/*
 * Sends tagged messages to Logcat, or to standard output, only when the global level is high
 * enough.
 */
package com.fenrorex.asmack.util;

import android.util.Log;

public class LogUtil {

    private static String TAG = "FENROREX";
    /**
     * Thresholds are 2 for debug, 3 for info, 4 for warn, and 5 for error and printConsole. The
     * default of 7 enables all of them, and 1 silences all.
     */
    public static int level = 7; // 数值越大，打印的日志级别越多

    public static void debug(String msg) {
        if (level >= 2) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (level >= 3) {
            Log.i(TAG, msg);
        }
    }


    public static void warn(String msg) {
        if (level >= 4) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (level >= 5) {
            Log.e(TAG, msg);
        }
    }

    public static void printConsole(String msg ){
        if (level >= 5) {
            System.out.println("-------------"+msg+"----------------");
        }
    }


}
