/*
 * Static helpers for the app: a night-time check fixed to UTC+8, a lookup from two-digit weather
 * codes to mipmap icon ids, package-name and version-name queries through a Context, a recursive
 * greatest common divisor, and reading a process's command line from /proc. getWeatherIcon calls
 * isNightTime each time it meets a code that has a night icon, so the same code can give different
 * ids at different hours. getVersionName gets its package name through getAppPackageName, and no
 * state is kept between calls.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import educate.dosmono.common.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 提供app一些简单的工具接口
 */

public class AppUtils {

    public static boolean isNightTime() {
        // A fixed GMT+08:00 offset is used instead of the device time zone, so the result depends
        // only on the current instant and not on the device setting.
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(new Date());
        // 中国时区计算当前是否为夜晚
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Night wraps past midnight, hence OR rather than AND: hour 21 or hour 3 gives true, while
        // hours 6 through 19 give false.
        return hour >= 20 || hour < 6;
    }

    /**
     * 根据天气状况code返回对应的icon
     */
    public static int getWeatherIcon(String code) {
        // Only codes 01, 03, 04, 05, 13 and the fallback have night variants; all other codes give
        // the same icon at any hour.
        int res;
        // Calling equals on the literal means a null code does not throw but falls through to the
        // default icon, as does an unpadded "1".
        if ("01".equals(code)) {
            res = isNightTime() ? R.mipmap.ic_weather_night_01 : R.mipmap.ic_weather_01;
        } else if ("02".equals(code)) {
            res = R.mipmap.ic_weather_02;
        } else if ("03".equals(code)) {
            res = isNightTime() ? R.mipmap.ic_weather_night_03 : R.mipmap.ic_weather_03;
        } else if ("04".equals(code)) {
            res = isNightTime() ? R.mipmap.ic_weather_night_04 : R.mipmap.ic_weather_04;
        } else if ("05".equals(code)) {
            res = isNightTime() ? R.mipmap.ic_weather_night_05 : R.mipmap.ic_weather_05;
        } else if ("06".equals(code)) {
            res = R.mipmap.ic_weather_06;
        } else if ("07".equals(code)) {
            res = R.mipmap.ic_weather_07;
        } else if ("08".equals(code)) {
            res = R.mipmap.ic_weather_08;
        } else if ("09".equals(code)) {
            res = R.mipmap.ic_weather_09;
        } else if ("10".equals(code)) {
            res = R.mipmap.ic_weather_10;
        } else if ("11".equals(code)) {
            res = R.mipmap.ic_weather_11;
        } else if ("12".equals(code)) {
            res = R.mipmap.ic_weather_12;
        } else if ("13".equals(code)) {
            res = isNightTime() ? R.mipmap.ic_weather_night_13 : R.mipmap.ic_weather_13;
        } else if ("14".equals(code)) {
            res = R.mipmap.ic_weather_14;
        } else if ("15".equals(code)) {
            res = R.mipmap.ic_weather_15;
        } else if ("16".equals(code)) {
            res = R.mipmap.ic_weather_16;
        } else if ("17".equals(code)) {
            res = R.mipmap.ic_weather_17;
        } else if ("18".equals(code)) {
            res = R.mipmap.ic_weather_18;
        } else if ("19".equals(code)) {
            res = R.mipmap.ic_weather_19;
        } else if ("20".equals(code)) {
            res = R.mipmap.ic_weather_20;
        } else if ("21".equals(code)) {
            // Codes 21 to 28 reuse the icons of other codes: 21 to 07, 22 to 08, 23 to 09, 24 to
            // 10, 25 to 11, 26 to 14, 27 to 15 and 28 to 16.
            res = R.mipmap.ic_weather_07;
        } else if ("22".equals(code)) {
            res = R.mipmap.ic_weather_08;
        } else if ("23".equals(code)) {
            res = R.mipmap.ic_weather_09;
        } else if ("24".equals(code)) {
            res = R.mipmap.ic_weather_10;
        } else if ("25".equals(code)) {
            res = R.mipmap.ic_weather_11;
        } else if ("26".equals(code)) {
            res = R.mipmap.ic_weather_14;
        } else if ("27".equals(code)) {
            res = R.mipmap.ic_weather_15;
        } else if ("28".equals(code)) {
            res = R.mipmap.ic_weather_16;
        } else if ("29".equals(code)) {
            res = R.mipmap.ic_weather_29;
        } else if ("30".equals(code)) {
            res = R.mipmap.ic_weather_30;
        } else if ("31".equals(code)) {
            res = R.mipmap.ic_weather_31;
        } else if ("53".equals(code)) {
            res = R.mipmap.ic_weather_53;
        } else {
            // Any code not listed, such as 32 through 52 or anything above 53, gets icon 00 or its
            // night form.
            res = isNightTime() ? R.mipmap.ic_weather_night_00 : R.mipmap.ic_weather_00;
        }
        return res;
    }

    /**
     * 返回当前app的包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName;
        try {
            // Flags 0 requests no optional package details; if the package lookup throws
            // NameNotFoundException, the hard-coded version string below is returned instead.
            PackageInfo packageInfo = packageManager.getPackageInfo(getAppPackageName(context), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "V1.0.3";
        }
        return versionName;
    }

    /**
     * Euclid's algorithm by recursion: gcd(12, 18) goes 12 % 18 = 12 to gcd(18, 12), then 18 % 12
     * = 6 to gcd(12, 6), which returns 6. A q of 0 throws ArithmeticException from the remainder.
     */
    public static int gcd(int p, int q) {
        return p % q != 0 ? gcd(q, p % q) : q;
    }

    /**
     * 根据进程号获取进程package name
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline separates arguments with NUL bytes, and readLine stops only at a line break,
            // not at NUL, so the whole content comes back as one string.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // trim removes characters up to U+0020, which strips trailing NUL bytes; a null or
            // empty line is returned unchanged.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, such as a pid that no longer exists or a file that cannot be read, is
            // printed and null is returned after the finally block closes the reader.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
