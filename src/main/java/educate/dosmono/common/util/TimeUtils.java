/*
 * Formats the current local time as a short Chinese month-day-time label, and exposes the system
 * clock in milliseconds.
 */
package educate.dosmono.common.util;

import android.icu.util.Calendar;

public class TimeUtils {

    public static String formatNow() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the + 1. Month and day are not padded while hour and minute
        // are; for example, 5 March at 09:07 gives "3月5日 09:07".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuffer time = new StringBuffer();
        time.append(month + "月");
        time.append(day + "日 ");
        if (hour >= 10) {
            time.append(Integer.toString(hour));
        } else {
            time.append("0" + Integer.toString(hour));
        }
        time.append(":");
        if (minute >= 10) {
            time.append(Integer.toString(minute));
        } else {
            time.append("0" + Integer.toString(minute));
        }
        return time.toString();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
