package melnevex.libv3;

import android.util.Log;

/**
 * Debug trace of the app's start, services and message counts.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
