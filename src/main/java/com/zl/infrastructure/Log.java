package com.zl.infrastructure;

/**
 * Logging used by every class of the plug-in; each level hands on to android.util.Log.
 */
public class Log {
    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
