/*
 * Logging for the library: each message goes to logcat under one tag while printing is on, and is
 * appended as a timestamped line with its level letter once a file path is set. write and
 * initLogConfig lock the same class monitor, so a change of path or switch never lands in the
 * middle of a message.
 */
package com.dordato.ipclibrary.common;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's log: to logcat while printing is on, and appended to the log file once
 * initLogConfig has named one.
 */
public class Logs {
    private static final String TAG = "IvyLibrary";
    private static String logFile;
    private static boolean printLog = true;

    public static synchronized void initLogConfig(String logFilePath, boolean print) {
        logFile = logFilePath;
        printLog = print;
    }

    public static void d(String msg) {
        write(Log.DEBUG, "D", msg);
    }

    public static void i(String msg) {
        write(Log.INFO, "I", msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, "E", msg);
    }

    private static synchronized void write(int priority, String level, String msg) {
        if (printLog) {
            Log.println(priority, TAG, msg);
        }
        if (logFile != null) {
            // The file is opened in append mode and closed for every message, so each line is
            // flushed before write returns; a failure to write goes only to logcat as a warning.
            try (FileWriter out = new FileWriter(logFile, true)) {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + level + "/" + TAG + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log file not written: " + e.getMessage());
            }
        }
    }
}
