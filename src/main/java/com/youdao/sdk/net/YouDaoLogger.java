/*
 * Routes SDK log calls to Android logcat: a static block registers the "com.youdao"
 * java.util.logging logger and attaches a handler that prints each record with the tag "YouDao".
 * Config, warning and severe calls exist with and without a throwable. The one-argument forms pass
 * null, so no stack trace is added.
 */
package com.youdao.sdk.net;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class YouDaoLogger {

    private static final Logger logger;
    private static final LogcatHandler handler;

    static {
        logger = Logger.getLogger("com.youdao");
        handler = new LogcatHandler();
        LogManager.getLogManager().addLogger(logger);
        logger.addHandler(handler);
        // FINE lets config, warning and severe through, while FINER and FINEST records are dropped
        // before reaching the handler.
        logger.setLevel(Level.FINE);
    }

    public static void logConfig(String msg) {
        logConfig(msg, null);
    }

    public static void logWarning(String msg) {
        logWarning(msg, null);
    }

    public static void logSevere(String msg) {
        logSevere(msg, null);
    }

    public static void logConfig(String msg, Throwable thrown) {
        logger.log(Level.CONFIG, msg, thrown);
    }

    public static void logWarning(String msg, Throwable thrown) {
        logger.log(Level.WARNING, msg, thrown);
    }

    public static void logSevere(String msg, Throwable thrown) {
        logger.log(Level.SEVERE, msg, thrown);
    }

    final static class LogcatHandler extends Handler {

        /**
         * Maps java.util.logging levels to logcat priorities, so CONFIG, used by logConfig, shows
         * up as DEBUG.
         */
        private static final Map<Level, Integer> priorityMap = new HashMap<Level, Integer>(7);

        static {
            priorityMap.put(Level.FINEST,  Log.VERBOSE);
            priorityMap.put(Level.FINER,   Log.VERBOSE);
            priorityMap.put(Level.FINE,    Log.VERBOSE);
            priorityMap.put(Level.CONFIG,  Log.DEBUG);
            priorityMap.put(Level.INFO,    Log.INFO);
            priorityMap.put(Level.WARNING, Log.WARN);
            priorityMap.put(Level.SEVERE,  Log.ERROR);
        }

        private LogcatHandler() {
        }

        /**
         * Nothing is buffered, because publish writes straight to logcat, so flush and close have
         * no work.
         */
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                // Levels missing from the map, such as custom ones, fall back to VERBOSE.
                int priority = priorityMap.containsKey(record.getLevel()) ?
                        priorityMap.get(record.getLevel()) : Log.VERBOSE;
                // The trailing newline makes an attached stack trace start on its own line.
                String msg = record.getMessage() + '\n';
                Throwable thrown = record.getThrown();
                if (thrown != null) {
                    msg += Log.getStackTraceString(thrown);
                }
                String tag = "YouDao";
                Log.println(priority, tag, msg);
            }
        }
    }
}
