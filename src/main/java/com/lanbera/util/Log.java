/*
 * Static logger in which every level goes through one synchronized write. write stamps the line
 * with the time and a one-letter tag, sends it to stdout or the installed Logger, and copies it to
 * an optional log file. trace and debug are dropped unless ShowDebug is set.
 */
package com.lanbera.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Platform-neutral static logger. Writes to stdout until initWithLogger() hands it a sink and a log file.
 */
public class Log {
    // Until initWithLogger sets it: -Dlog.debug=true shows a desktop main's debug lines
    public static boolean ShowDebug = Boolean.getBoolean("log.debug");

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static Logger _logger = null;
    private static PrintWriter _logFile = null;
    private static boolean _slowMode = false;

    public static synchronized void initWithLogger(Logger logger, String logFile, boolean verbose) {
        _logger = logger;
        ShowDebug = verbose;
        // A second init closes the earlier file first, so switching files leaves no open writer
        // behind.
        if (_logFile != null) {
            _logFile.close();
            _logFile = null;
        }
        if (logFile != null) {
            try {
                // Append mode keeps earlier runs, and auto-flush on println gets each line to disk
                // as it is written.
                _logFile = new PrintWriter(new FileWriter(logFile, true), true);
            } catch (IOException e) {
                // On failure, logging goes on without a file.
                System.err.println("Log file " + logFile + ": " + e.getMessage());
            }
        }
    }

    public static void painfullySlowMode(boolean on) {
        _slowMode = on;
    }

    public static void trace(String msg) {
        if (ShowDebug) {
            write(Logger.TRACE, "T", msg);
        }
    }

    public static void debug(String msg) {
        if (ShowDebug) {
            write(Logger.DEBUG, "D", msg);
        }
    }

    public static void info(String msg) {
        write(Logger.INFO, "I", msg);
    }

    public static void error(String msg) {
        write(Logger.ERROR, "E", msg);
    }

    public static void exception(Throwable e) {
        write(Logger.ERROR, "E", Utils.exceptionBacktraceToString(e));
    }

    private static synchronized void write(int level, String tag, String msg) {
        if (_slowMode) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Index 3 skips getStackTrace, write and the level method, so the prefix names the
            // code that called info, error and the others.
            if (stack.length > 3) {
                msg = stack[3].getClassName() + "." + stack[3].getMethodName() + ": " + msg;
            }
        }
        String line = TIME_FORMAT.format(new Date()) + " " + tag + " " + msg;
        if (_logger == null) {
            System.out.println(line);
        } else {
            // The Logger gets the bare message; the timestamp and tag go only to stdout and the
            // file.
            _logger.log(level, msg);
        }
        if (_logFile != null) {
            _logFile.println(line);
        }
    }
}
