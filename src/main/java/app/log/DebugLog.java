package app.log;

import android.util.Log;

/**
 * The app's log output, tagged per class.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /**
     * @return the log tag of a class: its simple name.
     */
    public static String classTag(Class<?> type) {
        return type.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
