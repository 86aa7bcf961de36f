package com.evvivo.common.log.internal;

import android.util.Log;

/**
 * Logs messages to Android system logger
 */
public class Logger {

    /**
     * Logging is off until setEnabled(true) is called, and the flag applies to every caller in the
     * process because it is static.
     */
    private static boolean enabled = false;

    /**
     * Sets whether this logger enabled or disabled
     * Default value: false
     *
     * @param enable boolean value (true | false)
     */
    public static void setEnabled(final boolean enable) {
        // The flag is a plain static field with no synchronization, so a change made on one thread
        // may not be seen at once by other threads.
        enabled = enable;
    }

    /**
     * Logs message with level VERBOSE if logging is enabled
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void verbose(String tag, String message) {
        // Arguments are built by the caller before this check runs, so string concatenation in a
        // call still costs time even while logging is disabled.
        if (enabled) {
            Log.v(tag, message);
        }
    }

    /**
     * Logs message and throwable with level VERBOSE if logging is enabled
     *
     * @param tag       log tag
     * @param message   log message
     * @param throwable throwable
     */
    public static void verbose(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.v(tag, message, throwable);
        }
    }

    /**
     * Logs message with level DEBUG if logging is enabled
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs message and throwable with level DEBUG if logging is enabled
     *
     * @param tag       log tag
     * @param message   log message
     * @param throwable throwable
     */
    public static void debug(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * Logs message with logLevel INFO if logging is enabled
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Logs message and throwable with level INFO if logging is enabled
     *
     * @param tag       log tag
     * @param message   log message
     * @param throwable throwable
     */
    public static void info(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.i(tag, message, throwable);
        }
    }

    /**
     * Logs message with level WARNING if logging is enabled
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    /**
     * Logs message and throwable with level WARNING if logging is enabled
     *
     * @param tag       log tag
     * @param message   log message
     * @param throwable throwable thrown during processing
     */
    public static void warn(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.w(tag, message, throwable);
        }
    }

    /**
     * Logs throwable with level WARNING if logging is enabled
     *
     * @param tag       log tag
     * @param throwable throwable thrown during processing
     */
    public static void warn(String tag, Throwable throwable) {
        if (enabled) {
            // An empty message is passed so the entry shows only the throwable's stack trace under
            // the tag.
            Log.w(tag, "", throwable);
        }
    }

    /**
     * Logs message with level ERROR if logging is enabled
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    /**
     * Logs message and throwable with level ERROR if logging is enabled
     *
     * @param tag       log tag
     * @param message   log message
     * @param throwable throwable thrown during processing
     */
    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

}
