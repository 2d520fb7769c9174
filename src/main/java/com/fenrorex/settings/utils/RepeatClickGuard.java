/*
 * Detects repeated clicks using one static last-key and last-time pair shared by all callers.
 */
package com.fenrorex.settings.utils;

import android.os.SystemClock;

public class RepeatClickGuard {

    private static long lastTime = 0;
    private static int  lastKey  = 0;

    /**
     * returns true when the same key is clicked again within 500 ms
     */
    public static boolean isRepeat(int key) {
        return isRepeat(key, 500);
    }

    public static boolean isRepeat(int key, long threshold) {
        boolean repeat = false;

        // Uptime is monotonic, so changes to the wall clock do not affect the interval.
        long currTime = SystemClock.uptimeMillis();
        long duration = currTime - lastTime;
        // lastTime > 0 means the first call is never a repeat, and a repeat does not refresh
        // lastTime. With a 500 ms threshold, key 7 at 1000 ms and again at 1300 ms is a repeat; at
        // 1600 ms the gap is 600 ms, so the click is accepted.
        if ( RepeatClickGuard.lastKey == key && RepeatClickGuard.lastTime > 0 && duration < threshold ) {
            repeat = true;
        } else {
            RepeatClickGuard.lastTime = currTime;
            RepeatClickGuard.lastKey = key;
        }
        return repeat;
    }
}
