/*
 * Wraps Android logging behind a compile-time DEBUG switch. With DEBUG false, the overloads that
 * read the class constant log nothing, while the overloads taking their own DEBUG argument log
 * whenever the caller passes true. Debug and warn messages get a long arrow prefix; error messages
 * pass through unchanged.
 */
package com.draderio.utils;

import android.util.Log;

public class LogUtils {
    public static final boolean DEBUG = false;

    public static void debug(String tag, Object o) {
        // Formats as simple class name, a colon, then toString, and hands the result to the String
        // overload.
        if (DEBUG)
            debug(tag, (o.getClass() == null ? "NULL" : o.getClass().getSimpleName()) + ": " + (o.toString()));
    }

    public static void debug(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, "----------------------------> " + msg);
    }

    /**
     * The DEBUG parameter shadows the class constant, so the caller alone decides whether this
     * logs.
     */
    public static void debug(String tag, String msg, boolean DEBUG) {
        if (DEBUG)
            Log.d(tag, "----------------------------> " + msg);
    }

    public static void warn(String tag, String msg) {
        if (DEBUG)
            Log.w(tag, "----------------------------> " + msg);
    }

    public static void warn(String tag, Exception e) {
        if (DEBUG)
            Log.w(tag, "----------------------------> " + e.getMessage(), e);
    }

    public static void error(String tag, String msg, boolean DEBUG) {
        if (DEBUG)
            Log.e(tag, msg);
    }

    public static void error(String tag, Throwable e, boolean DEBUG) {
        if (DEBUG)
            Log.e(tag, e.getMessage(), e);
    }

    public static void error(String tag, String msg) {
        if (DEBUG)
            Log.e(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        if (DEBUG)
            Log.e(tag, e.getMessage(), e);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (DEBUG)
            Log.e(tag, msg, e);
    }
}
