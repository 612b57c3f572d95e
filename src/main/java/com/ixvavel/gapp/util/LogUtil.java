package com.ixvavel.gapp.util;

import android.util.Log;

import com.ixvavel.gapp.BuildConfig;

/**
 * Log helpers with a tag per class; debug output is written only in debug builds.
 */
public class LogUtil {

    public static String tag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String tag(String name) {
        return name;
    }

    public static void debug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
