package com.ixvavel.gapp.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: screens and events are written to the log only.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context) {
    }

    public static void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + "/" + action + "/" + label);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event: " + category + "/" + action + "/" + label + "=" + value);
    }
}
