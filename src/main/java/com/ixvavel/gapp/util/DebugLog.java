package com.ixvavel.gapp.util;

/**
 * Debug-only log output.
 */
public class DebugLog {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }
}
