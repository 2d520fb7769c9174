/*
 * Static logging methods at the levels e, i, d, v and w, each taking a message with an optional
 * tag or Throwable. Every body is empty, so calls return at once and write nothing.
 */
package educate.dosmono.common.util;

public class LogUtils {
    private static final String TAG = LogUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static void e(String string) {
    }

    public static void e(String tag, String string) {
    }

    public static void e(String tag, String string, Throwable tr) {
    }

    public static void i(String string) {
    }

    public static void i(String tag, String string) {
    }

    public static void i(String tag, String string, Throwable tr) {
    }

    public static void d(String string) {
    }

    public static void d(String tag, String string) {
    }

    public static void v(String string) {
    }

    public static void v(String tag, String string) {
    }

    public static void w(Throwable tr) {
    }

    public static void w(String tag, Throwable tr) {
    }
}
