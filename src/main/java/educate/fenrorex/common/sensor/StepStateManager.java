package educate.fenrorex.common.sensor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the step counter's state across restarts: today's count, the day it belongs to
 * (yyyy-MM-dd) and whether the device was shut down since it was saved.
 */
class StepStateManager {

    private static final String PREFS = "step_state";
    private static final String KEY_COUNT = "step_count";
    private static final String KEY_TODAY = "today";
    private static final String KEY_SHUTDOWN = "shutdown";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static long loadStepCount(Context context) {
        return prefs(context).getLong(KEY_COUNT, 0L);
    }

    static void saveStepCount(Context context, int count) {
        prefs(context).edit().putLong(KEY_COUNT, count).apply();
    }

    static String loadToday(Context context) {
        return prefs(context).getString(KEY_TODAY, "");
    }

    static void saveToday(Context context, String today) {
        prefs(context).edit().putString(KEY_TODAY, today).apply();
    }

    static boolean loadState(Context context) {
        return prefs(context).getBoolean(KEY_SHUTDOWN, false);
    }

    static void saveState(Context context, boolean shutdown) {
        prefs(context).edit().putBoolean(KEY_SHUTDOWN, shutdown).apply();
    }
}
