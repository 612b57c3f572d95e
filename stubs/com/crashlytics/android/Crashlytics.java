// Plain stand-in for Crashlytics (crash reporting, not served and not rebuilt): keeps the keys and
// log lines the app records, sends nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new LinkedHashMap<String, String>();

    private Crashlytics() {
    }

    public static void start(Context context) {
    }

    public static synchronized void log(String message) {
        Log.d(TAG, message);
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
    }
}
