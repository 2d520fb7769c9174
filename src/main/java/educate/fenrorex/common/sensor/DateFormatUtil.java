/*
 * Parses and formats times through one shared static SimpleDateFormat that uses the default locale
 * and time zone. The pattern is reapplied on each call because both methods share the single
 * formatter.
 */
package educate.fenrorex.common.sensor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateFormatUtil {

    private static final SimpleDateFormat formatter = new SimpleDateFormat();

    public static long parseTime(String date, String pattern) {
        // If parsing fails, the result stays 0, the epoch.
        long time = 0;
        formatter.applyPattern(pattern);
        try {
            time = formatter.parse(date).getTime();
        } catch(ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return time;
    }

    public static String formatTime(long time, String pattern) {
        // The pattern is set again here because parseTime may have left a different one.
        formatter.applyPattern(pattern);
        Date date = new Date(time);
        return formatter.format(date);
    }

}
