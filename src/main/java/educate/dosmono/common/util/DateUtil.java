/*
 * Formats timestamps for display and provides two time-based throttles. One throttle is kept in
 * memory in lastCheckTime; the other is persisted through PreferenceUtil under the weather_time
 * key. formatTime uses Joda-Time and picks a relative or an absolute form from the day gap between
 * now and the target. The shared SimpleDateFormat fields are patterns to pass to formatDate.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenrorex.asmack.util.AppUtil;

import educate.dosmono.common.R;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Time of the last isWithinInterval call that returned false. It starts at 0, so the first
     * call returns false for any ordinary interval.
     */
    private static long lastCheckTime;
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy/MM/dd EE");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static String formatTime(long millis) {
        DateTime current = new DateTime();
        DateTime target = new DateTime(millis);
        // Days.daysBetween counts whole days. A target at 23:00 yesterday viewed at 08:00 today
        // gives 0, not 1. The abs lets future targets fall into the same branches.
        int differentDays = Math.abs(Days.daysBetween(target, current).getDays());

        if (differentDays < 1) {
            // Less than a full day apart but on a different day of the month means the target was
            // yesterday. For example, 23:00 viewed at 08:00 gives "yesterday 23:00".
            if (current.getDayOfMonth() != target.getDayOfMonth()) {
                return AppUtil.getString4(R.string.yesterday) + " " + formatHourMinute(target);
            } else {
                long timeMillis = current.getMillis() - target.getMillis();
                // Same day: more than an hour ago shows HH:mm; between one and sixty minutes shows
                // whole minutes, so 150000 ms gives 2; a minute or less shows "just now".
                if (timeMillis > 60 * 60 * 1000) {
                    return formatHourMinute(target);
                } else if (timeMillis > 60 * 1000) {
                    return (timeMillis / (60 * 1000)) + AppUtil.getString4(R.string.minutes_ago);
                } else {
                    return AppUtil.getString4(R.string.just_now);
                }
            }
        } else if (differentDays == 1
                && target.plusDays(1).getDayOfMonth() == current.getDayOfMonth()) {
            return AppUtil.getString4(R.string.yesterday) + " " + formatHourMinute(target);
        } else if (differentDays <= 30) {
            // The time is formatted first and appended to the Joda pattern. Digits and ':' are not
            // pattern letters, so they pass through as literal text.
            return target.toString("MM/dd " + formatHourMinute(target));
        } else {
            return target.toString("yyyy/MM/dd " + formatHourMinute(target));
        }
    }

    @NonNull
    private static String formatHourMinute(DateTime target) {
        return target.toString("HH:mm");
    }

    public static boolean isWithinInterval(long interval) {
        // Returns true while fewer than interval ms have passed since the last false result; each
        // false result restarts the window. With interval 1000, calls at 0, 500 and 1200 ms return
        // false, true, false.
        if (System.currentTimeMillis() - lastCheckTime < interval) {
            return true;
        } else {
            lastCheckTime = System.currentTimeMillis();
            return false;
        }
    }

    public static String formatDate(long timestamp, SimpleDateFormat pattern) {
        return pattern.format(new Date(timestamp));
    }

    public static boolean shouldRefreshWeather(Context context) {
        // The 0L default makes the first check succeed, and its Long type makes PreferenceUtil
        // read the value with getLong.
        long lastWeatherTime = (long) PreferenceUtil.getValue(context, "weather_time", 0L);
        // Six hours in ms. When the refresh is due, the current time is stored before returning
        // true, so any call within the next six hours returns false.
        if (System.currentTimeMillis() - lastWeatherTime >= 6 * 60 * 60 * 1000) {
            PreferenceUtil.putValue(context, "weather_time", System.currentTimeMillis());
            return true;
        } else {
            return false;
        }
    }
}
