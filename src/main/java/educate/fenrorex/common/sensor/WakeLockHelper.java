/*
 * Keeps one shared partial wake lock so the CPU stays awake for step detection with the screen
 * off. Each call releases and drops any previous lock, then creates and acquires a new one tagged
 * with EduSensorService's class name.
 */
package educate.fenrorex.common.sensor;

import android.content.Context;
import android.os.PowerManager;

import java.util.Calendar;

class WakeLockHelper{

    private static PowerManager.WakeLock wakeLock;

    synchronized static PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();

            }
            wakeLock = null;
        }
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,EduSensorService.class.getName());
            // With reference counting each acquire needs a matching release; since every call
            // builds a fresh lock, each lock is acquired only once.
            wakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            wakeLock.acquire();
        }
        return (wakeLock);
    }
}
