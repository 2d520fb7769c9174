/*
 * Every level method goes through print, which builds the line once for both logcat and the file.
 * All calls share one static Settings, so a tag or flag set anywhere applies to every later call
 * in the process. logDir both points FileLogger at a directory and switches file output on, and
 * nothing here switches it off again. The aliases differ only in the priority they pass.
 */
package com.fenrorex.logger;

import android.util.Log;

import com.fenrorex.logger.async.FileLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logger: writes to logcat under one tag and, once a log directory is set, to the daily
 * files of {@link FileLogger}.
 */
public final class Logger2 {

    /**
     * One instance for the whole process; changing the tag from one thread changes the tag on
     * lines logged by every other thread.
     */
    private static final Settings settings = new Settings();

    private Logger2() {
    }

    /**
     * Replaces the tag for all later lines and returns the shared Settings for chaining, for
     * example Logger2.tag("App").showThreadInfo(true).logDir(dir).
     */
    public static Settings tag(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static final class Settings {
        private String tag = "Logger2";
        private boolean showThreadInfo;
        private boolean fileEnabled;

        public Settings showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Settings methodCount(int methodCount) {
            return this;
        }

        public Settings showBorder(boolean showBorder) {
            return this;
        }

        public Settings methodOffset(int methodOffset) {
            return this;
        }

        public Settings logDir(String logDir) {
            // The directory is set before file output is enabled, so the first file write already
            // has a place to go. Calling this again only repoints the directory.
            FileLogger.logDir = logDir;
            fileEnabled = true;
            return this;
        }
    }

    public static void v(Object message) {
        print(Log.VERBOSE, message, null);
    }

    public static void d(Object message) {
        print(Log.DEBUG, message, null);
    }

    public static void debug(Object message) {
        print(Log.DEBUG, message, null);
    }

    /**
     * A single string argument goes to debug(Object), because Java tries overloads without varargs
     * first; this one is reached only with extra arguments. The same holds for info and warn.
     */
    public static void debug(String format, Object... args) {
        print(Log.DEBUG, format(format, args), null);
    }

    public static void debugThrowable(Throwable t, Object message) {
        print(Log.DEBUG, message, t);
    }

    /**
     * Two lowercase hex digits per byte, separated by spaces: {0x0A, (byte) 0xFF} gives "0a ff"
     * once the trailing space is trimmed. A null array throws.
     */
    public static void dHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x ", b));
        }
        print(Log.DEBUG, hex.toString().trim(), null);
    }

    public static void i(Object message) {
        print(Log.INFO, message, null);
    }

    public static void info(Object message) {
        print(Log.INFO, message, null);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, format(format, args), null);
    }

    public static void c(Object message) {
        print(Log.INFO, message, null);
    }

    public static void log(Object message) {
        print(Log.INFO, message, null);
    }

    public static void logf(Object message) {
        print(Log.INFO, message, null);
    }

    public static void logObject(Object message) {
        print(Log.INFO, message, null);
    }

    public static void logMessage(Object message) {
        print(Log.INFO, message, null);
    }

    public static void warn(Object message) {
        print(Log.WARN, message, null);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, format(format, args), null);
    }

    public static String format(String format, Object... args) {
        // With no arguments the text is returned as it is, so a stray % in a plain message is
        // never read as a pattern.
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    public static void e(Object message) {
        print(Log.ERROR, message, null);
    }

    public static void e(Throwable t, Object message) {
        print(Log.ERROR, message, t);
    }

    public static void error(Object message) {
        print(Log.ERROR, message, null);
    }

    public static void error(Throwable t, Object message) {
        print(Log.ERROR, message, t);
    }

    public static void errorThrowable(Object message, Throwable t) {
        print(Log.ERROR, message, t);
    }

    public static void exception(Throwable t, Object message) {
        print(Log.ERROR, message, t);
    }

    public static void logException(Throwable t, Object message) {
        print(Log.ERROR, message, t);
    }

    public static void fatal(Object message) {
        // Logged at Log.ASSERT, the highest logcat priority; nothing here ends the process.
        print(Log.ASSERT, message, null);
    }

    private static void print(int priority, Object message, Throwable t) {
        // String.valueOf turns a null message into "null" instead of throwing.
        String text = String.valueOf(message);
        if (settings.showThreadInfo) {
            // The thread name is read at print time, so it names the calling thread, as in "[main]
            // text".
            text = "[" + Thread.currentThread().getName() + "] " + text;
        }
        if (t != null) {
            StringWriter trace = new StringWriter();
            // The full stack trace, causes included, goes after a line break into the same text
            // that both outputs receive.
            t.printStackTrace(new PrintWriter(trace));
            text = text + "\n" + trace;
        }
        Log.println(priority, settings.tag, text);
        if (settings.fileEnabled) {
            // The file line is prefixed with the tag and a space, as in "Logger2 [main] text";
            // logcat gets the tag separately.
            FileLogger.getInstance().log(settings.tag + " " + text);
        }
    }
}
