/*
 * Schedules a one-shot RTC_WAKEUP alarm for the coming local midnight. The alarm broadcasts
 * action_zero_alert with params_zero to PedometerAlertReceive. Midnight is found by formatting
 * tomorrow's date and parsing it back with 00:00:00.
 */
package educate.fenrorex.common.sensor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * 设置每天零点的定时闹钟
 */

public class ZeroAlertScheduler {
    public static void scheduleZeroAlert(Context context) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 设置下一个零点
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        // For example, at 23:30 on day D this gives the string for D+1, and the parse yields 00:00
        // of D+1, about 30 minutes away.
        String nextDay = DateFormatUtil.formatTime((calendar.getTimeInMillis()), "yyyy-MM-dd");
        // If parsing fails, DateFormatUtil returns 0, a time in the past, so the alarm fires at
        // once.
        long zeroTimeMillis = DateFormatUtil.parseTime(nextDay + " " + "00:00:00", "yyyy-MM-dd HH:mm:ss");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PedometerAlertReceive.class);
        intent.putExtra("params_zero", true);
        intent.setAction("action_zero_alert");
        // The same request code and intent each time let FLAG_UPDATE_CURRENT reuse one
        // PendingIntent, so each new alarm replaces the earlier one rather than stacking.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExactAndAllowWhileIdle fires even when the device is idle; setExact avoids batching
        // from KitKat on; and set is exact before KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, zeroTimeMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, zeroTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, zeroTimeMillis, pendingIntent);
        }
    }
}
