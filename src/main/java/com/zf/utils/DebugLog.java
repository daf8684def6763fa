package com.zf.utils;

import android.util.Log;

/**
 * Small utility to log stuff for debugging. Writes to android.util.Log only while enabled.
 */
public class DebugLog {

    /**
     * The flag starts false, so nothing is logged until setEnabled(true). It is static, so one
     * switch covers every caller. Callers still build their message strings even while logging is
     * disabled.
     */
    protected static boolean enabled;

    /**
     * Logs a debug message to the default logger.
     *
     * @param tag     class/tag identifier
     * @param message the message to log
     */
    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs a debug message with a exception to the default logger.
     *
     * @param tag       class/tag identifier
     * @param message   message to log
     * @param throwable the throwable/exception to log
     */
    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * Log a error message to the default logger.
     *
     * @param tag     class/tag identifier
     * @param message message to log
     */
    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    /** The form some callers use for error. */
    public static void e(String tag, String message) {
        error(tag, message);
    }

    /** The form some callers use for errorWithThrowable. */
    public static void error(String tag, String message, Throwable throwable) {
        errorWithThrowable(tag, message, throwable);
    }

    /** The form some callers use for info. */
    public static void log(String tag, String message) {
        info(tag, message);
    }

    /**
     * Log a error message to the default logger with a exception.
     *
     * @param tag       tag identifier
     * @param message   message to log
     * @param throwable the exception to log
     */
    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * Logs a info message to the default logger.
     *
     * @param tag     tag identifier
     * @param message the message to log
     */
    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Logs a information message to the default logger with a optional exception.
     *
     * @param tag       class/tag identifier
     * @param message   message to log
     * @param throwable the exception to log
     */
    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.i(tag, message, throwable);
        }
    }

    /**
     * Switches all logging in this class on or off for every caller at once, because the flag is
     * static.
     */
    public static void setEnabled(boolean enabled){
        DebugLog.enabled = enabled;
    }

    /**
     * Logs a verbose message to the default logger.
     *
     * @param tag     class/tag identifier
     * @param message the message to log
     */
    public static void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    /**
     * Logs a verbose message with a exception to the default logger.
     *
     * @param tag       class/tag identifier
     * @param message   message to log
     * @param throwable the throwable/exception to log
     */
    public static void verboseWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.v(tag, message, throwable);
        }
    }

    /**
     * Logs a warning message to the default logger.
     *
     * @param tag     class/tag identifier (e.g. class.getname())
     * @param message message to log
     */

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    /**
     * Logs a warning message to the default logger with a optional exception.
     *
     * @param tag       class/tag identifier
     * @param message   message to log
     * @param throwable the throwable/exception to log
     */
    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.w(tag, message, throwable);
        }
    }
}
