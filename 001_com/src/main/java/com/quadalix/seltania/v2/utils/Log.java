/*
 * Sends each message to android.util.Log and, while file logging is on, appends it to a file
 * through one lazily opened PrintWriter. That writer is shared by writeToFile, init and
 * closeFileLog under the class lock. The java.util.logging handler feeds library records into the
 * same debug path. init clears the file, later writes reopen it in append mode, and dumpLog
 * replays it into logcat.
 */
package com.quadalix.seltania.v2.utils;

import com.quadalix.seltania.A2DOApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logging facade: each call goes to logcat while LOGCAT_ENABLED is on, and to the log file
 * (getLogFile) while FILE_LOGGING_ENABLED is on. Callers test debugEnabled / verboseEnabled before
 * building costly messages.
 */
public class Log {

    /**
     * These two flags are only for callers to test; log() checks neither, so verbose() still
     * reaches logcat while verboseEnabled is false.
     */
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = false;
    /**
     * Read by log() on every call; switching file logging off leaves the writer open until
     * closeFileLog or init.
     */
    public static boolean LOGCAT_ENABLED = true;
    public static boolean FILE_LOGGING_ENABLED = false;

    private static final String LOG_FILE_NAME = "diagnostics.log";
    /**
     * Null until the first file write and again after closeFileLog; guarded by the class lock.
     */
    private static PrintWriter fileLog;
    private static java.util.logging.Handler logHandler;

    /**
     * A java.util.logging handler that writes the records of library loggers (the DAV client) to
     * this log; one shared instance, so adding it twice to a logger is noticed.
     */
    public static synchronized java.util.logging.Handler getLogHandler() {
        if (logHandler == null)
            logHandler = new java.util.logging.Handler() {
                @Override
                public void publish(java.util.logging.LogRecord record) {
                    // isLoggable applies the handler's level and filter; accepted records of every
                    // level go out as debug lines, tagged with the logger name.
                    if (isLoggable(record))
                        debug(record.getLoggerName(), record.getMessage(), record.getThrown());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            };
        return logHandler;
    }

    public static void debug(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(android.util.Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(android.util.Log.INFO, tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(android.util.Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(android.util.Log.ERROR, tag, msg, t);
    }

    public static void verbose(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        log(android.util.Log.VERBOSE, tag, msg, t);
    }

    /**
     * Writes an info line to the log file even while file logging is off when force is set.
     */
    public static void infoToFile(boolean force, String tag, String msg) {
        info(tag, msg);
        // Written here only while file logging is off, because info() has already written the line
        // otherwise and it would appear twice.
        if (force && !FILE_LOGGING_ENABLED)
            writeToFile(android.util.Log.INFO, tag, msg, null);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        if (LOGCAT_ENABLED)
            android.util.Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + "\n" + android.util.Log.getStackTraceString(t));
        if (FILE_LOGGING_ENABLED)
            writeToFile(priority, tag, msg, t);
    }

    private static synchronized void writeToFile(int priority, String tag, String msg, Throwable t) {
        try {
            if (fileLog == null)
                fileLog = new PrintWriter(new FileWriter(getLogFile(), true));
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The level letter is picked by its offset from VERBOSE: WARN is 5, and 5 minus
            // VERBOSE's 2 gives index 3, the 'W'.
            fileLog.println(time + " " + "VDIWE".charAt(priority - android.util.Log.VERBOSE) + "/" + tag + ": " + msg);
            if (t != null)
                t.printStackTrace(fileLog);
            // Flushing each line keeps the file complete if the process dies and lets dumpLog read
            // current content.
            fileLog.flush();
        } catch (IOException e) {
            android.util.Log.e("Log", "Cannot write the log file", e);
        }
    }

    /**
     * Starts a new log file for this run.
     */
    public static synchronized void init() {
        // Closing first makes the next write open a new file instead of continuing through the old
        // handle.
        closeFileLog();
        getLogFile().delete();
    }

    public static File getLogFile() {
        // files/logs/diagnostics.log, the file LogFileProvider serves
        File folder = new File(A2DOApplication.getContext().getFilesDir(), "logs");
        folder.mkdirs();
        return new File(folder, LOG_FILE_NAME);
    }

    public static synchronized void closeFileLog() {
        if (fileLog != null) {
            fileLog.close();
            fileLog = null;
        }
    }

    /**
     * Copies the log file to logcat.
     */
    public static void dumpLog() {
        File file = getLogFile();
        // With no file nothing is logged; because every write flushes, the file holds all lines
        // written so far.
        if (!file.exists())
            return;
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null)
                android.util.Log.i("LOGDUMP", line);
        } catch (IOException e) {
            android.util.Log.e("Log", "Cannot read the log file", e);
        }
    }
}
