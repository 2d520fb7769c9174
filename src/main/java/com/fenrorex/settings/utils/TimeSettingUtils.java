/*
 * Reads and writes system clock settings. The 12/24-hour format lives in Settings.System, and the
 * automatic time and time zone flags live in Settings.Global as 1 or 0. The time zone itself is
 * set through AlarmManager.
 */
package com.fenrorex.settings.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;

/**
 * The system time
 */
public class TimeSettingUtils {

    public static boolean is24HourFormat(Context context) {
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // A never-written setting (null) or "12" both report 12-hour; only the exact text "24"
        // reports true.
        return value != null && value.equals("24");
    }

    public static void set24HourFormat(Context context, boolean is24Hour) {
        if (is24Hour) {
            Settings.System.putString(context.getContentResolver(),
                    Settings.System.TIME_12_24, "24");
        } else {
            Settings.System.putString(context.getContentResolver(),
                    Settings.System.TIME_12_24, "12");
        }
    }

    public static void setAutoTime(Context context, boolean check) {
        // Stored as 1 for on and 0 for off, which isSettingEnabled reads back as true and false.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, check ? 1 : 0);
    }

    /**
     * Returns true only for a value above 0. A setting that is not found throws
     * SettingNotFoundException, which is caught here, so the result stays false.
     */
    public static boolean isSettingEnabled(Context context, String name) {
        boolean enabled = false;
        try {
            Settings.Global.getInt(context.getContentResolver(), name);
            if (Settings.Global.getInt(context.getContentResolver(), name) > 0) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
        }
        return enabled;
    }

    public static void setAutoTimeZone(Context context, boolean check) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, check ? 1 : 0);
    }

    public static void setTimeZone2(Context context, String timeZoneID) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setTimeZone(timeZoneID);

    }
}
