package com.melrolia.fmradio;

import android.util.Log;

/**
 * Wraps android.util.Log. Every tag gets the app name and version as a prefix, so tag "Svc"
 * becomes "FMRadio(2.0230.01) Svc". Messages below LOG_LEVEL are dropped.
 */
public final class DBLog {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    /**
     * This is greater than ERROR. With LOG_LEVEL set to it, every method here skips logging and
     * returns 0.
     */
    public static final int NOLOG = 7;

    public static final String AP_VERSION = "2.0230.01";
    private static final String AP_NAME = "FMRadio";

    /**
     * This is the lowest level that gets through. At DEBUG, only the v() calls are filtered out.
     * Raising it to WARN also drops d() and i().
     */
    private static final int LOG_LEVEL = Log.DEBUG;

    /**
     * Each method returns 0 when the message is filtered. Otherwise it returns what the matching
     * Log call returns, which is the number of bytes written.
     */
    public static int v(String tag, String msg) {
        return (LOG_LEVEL <= VERBOSE) ? Log.v(AP_NAME + "(" + AP_VERSION + ") " + tag, msg) : 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return LOG_LEVEL <= VERBOSE ? Log.v(AP_NAME + "(" + AP_VERSION + ") " + tag, msg, tr) : 0;
    }

    /**
     * Send an {@link #DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
        // The prefix is added to the tag, not the message. Any tag-based log filter must match the
        // full prefixed string.
        return LOG_LEVEL <= DEBUG ? Log.d(AP_NAME + "(" + AP_VERSION + ") " + tag, msg) : 0;
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr an exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        return LOG_LEVEL <= DEBUG ? Log.d(AP_NAME + "(" + AP_VERSION + ") " + tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg) {
        return LOG_LEVEL <= INFO ? Log.i(AP_NAME + "(" + AP_VERSION + ") " + tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return LOG_LEVEL <= INFO ? Log.i(AP_NAME + "(" + AP_VERSION + ") " + tag, msg, tr) : 0;
    }

    /**
     * Send a {@link #WARN} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
        return LOG_LEVEL <= WARN ? Log.w(AP_NAME + "(" + AP_VERSION + ") " + tag, msg) : 0;
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr an exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        return LOG_LEVEL <= WARN ? Log.w(AP_NAME + "(" + AP_VERSION + ") " + tag, msg, tr) : 0;
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param tr an exception to log
     */
    public static int w(String tag, Throwable tr) {
        return LOG_LEVEL <= WARN ? Log.w(AP_NAME + "(" + AP_VERSION + ") " + tag, tr) : 0;
    }

    /**
     * Send an {@link #ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        return LOG_LEVEL <= ERROR ? Log.e(AP_NAME + "(" + AP_VERSION + ") " + tag, msg) : 0;
    }

    /**
     * Send a {@link #ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr an exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        return LOG_LEVEL <= ERROR ?
                Log.e(AP_NAME + "(" + AP_VERSION + ") " + tag, msg, tr) : 0;
    }
}
