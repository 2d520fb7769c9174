/*
 * Appends timestamped lines to a file named for the day, writing them on an AsyncWorker thread so
 * that log() only queues the text. The singleton opens today's file at its end when constructed,
 * and again from getInstance while not ready. Construction also starts a thread that deletes the
 * oldest files beyond maxFileCount. write reopens the file after a failure once more than a second
 * has passed, and switches files when the date changes. The ready flag and lastFailTime, shared by
 * these methods, record whether the stream can be written.
 */
package com.fenrorex.logger.async;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileLogger {

    /**
     * Used when logDir is null or empty; resolved from external storage when the class loads.
     */
    private static final String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logger";
    /**
     * 设置输出日志目录
     */
    public static String logDir = defaultDir;
    /**
     * 设置最大输出文件个数
     */
    public static int maxFileCount = 10;
    /**
     * 设置最大日志文件尺寸
     */
    private static long maxFileSize = 20 * 1024 * 1024;
    private static FileLogger instance = null;

    private String fileName;
    private RandomAccessFile outputStream;

    private AsyncWorker<String> asyncWriter = null;
    private boolean ready = false;
    /**
     * Uptime of the last failure; write retries opening only after more than 1000 ms have passed
     * since it.
     */
    private long lastFailTime = SystemClock.uptimeMillis();

    private FileLogger() {
        openLogFile();
        cleanOldFiles();
    }

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        // Each access retries the open while the previous one failed.
        if (!instance.ready) {
            instance.openLogFile();
        }
        return instance;
    }

    private void closeStream() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private synchronized boolean openLogFile() {
        try {
            // Closing first leaves only one stream open when switching to a new day's file.
            closeStream();
            if (TextUtils.isEmpty(logDir)) {
                logDir = defaultDir;
            }
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the date in yyyy-MM-dd form, which write compares with the start of each
            // line's timestamp.
            fileName = today();
            File logfile = new File(logDir, fileName);
            if (!logfile.exists()) {
                Log.d("fenrorex", "create new file : " + logfile.getAbsolutePath());
                logfile.createNewFile();
            }
            Log.d("fenrorex", "init logger record");
            outputStream = new RandomAccessFile(logfile, "rw");
            // Seeking to the end appends to an existing file for the same day instead of
            // overwriting it from its start.
            outputStream.seek(outputStream.length());
            // Stopping the previous writer clears its queued lines, and the new LogWriter starts
            // its own thread.
            if (asyncWriter != null) {
                asyncWriter.stop();
            }
            asyncWriter = new LogWriter();
            setReady(true);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            setReady(false);
        }
        return ready;
    }

    private synchronized boolean write(String log) {
        if (!TextUtils.isEmpty(log)) {
            String timestamp = timestamp(true);
            // 失败后超过1秒重试打开，日期变化时切换到新文件
            if (!isReady()) {
                // After a failure at 5000 ms of uptime, a reopen is tried only from 5001 ms on;
                // writes before then are dropped.
                if (SystemClock.uptimeMillis() - lastFailTime > 1000) {
                    openLogFile();
                }
            } else if (!timestamp.startsWith(fileName)) {
                // When a yyyy-MM-dd_HH-mm-ss timestamp no longer starts with the stored yyyy-MM-dd
                // name, the date has rolled over, so today's file is opened.
                openLogFile();
            }
            if (isReady()) {
                try {
                    if (outputStream != null) {
                        log = timestamp + " " + log + "\n";
                        outputStream.write(log.getBytes());
                        // An oversized file is deleted and readiness drops, so the next write more
                        // than a second later reopens a new file for the day.
                        setReady(deleteIfOversized());
                    } else {
                        setReady(false);
                        Log.e("fenrorex", "write log outputStream is null");
                    }
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    setReady(false);
                    Log.e("fenrorex", "write log exception");
                }
            }
        }
        return ready;
    }

    private boolean deleteIfOversized() {
        boolean ok = true;
        try {
            if (outputStream != null) {
                // The test is strictly greater, so a file of exactly 20 MiB is kept.
                if (outputStream.length() > maxFileSize) {
                    ok = false;
                }
                if (!ok) {
                    File file = new File(logDir, fileName);
                    file.delete();
                }
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return ok;
    }

    /**
     * 提供日志方法
     */
    public synchronized void log(String log) {
        // Builds a new writer when there is none or its thread has stopped.
        if (asyncWriter == null || !asyncWriter.isWorking()) {
            asyncWriter = new LogWriter();
        }
        asyncWriter.enqueue(log);
    }

    /**
     * Uses the raw AsyncWorker type, so consume receives Object and casts it back to the String
     * that log queued.
     */
    private class LogWriter extends AsyncWorker {
        @Override
        public void consume(Object o) {
            String log = (String) o;
            writeLine(log);
        }

        public void writeLine(String log) {
            write(log);
        }
    }

    private void setReady(boolean ready) {
        this.ready = ready;
        // Only a failure updates lastFailTime, which starts the one-second retry delay in write.
        if (!this.ready) {
            lastFailTime = SystemClock.uptimeMillis();
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    private static String timestamp(boolean detail) {
        // Creates a new formatter on each call; the detailed pattern prefixes lines and the short
        // one names files, so file names sort by date as text.
        SimpleDateFormat dateformat = new SimpleDateFormat(
                detail ? "yyyy-MM-dd_HH-mm-ss" : "yyyy-MM-dd");
        return dateformat.format(new Date());
    }

    private static String today() {
        return timestamp(false);
    }

    private class ReverseNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareReversed((File) o1, (File) o2);
        }

        public int compareReversed(File f1, File f2) {
            // Compares names in reverse, so the newest date-named files sort first.
            return f2.getName().compareTo(f1.getName());
        }
    }

    private void cleanOldFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(logDir);
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    int count = files == null ? 0 : files.length;
                    // With maxFileCount 10 and 13 entries, indexes 10 to 12 after the reverse
                    // sort, the three oldest by name, are deleted; every entry in the directory is
                    // counted, not only log files.
                    if (count >= maxFileCount) {
                        List<File> logs = Arrays.asList(files);
                        Collections.sort(logs, new ReverseNameComparator());
                        for (int i = maxFileCount; i < count; i++) {
                            File f = logs.get(i);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
