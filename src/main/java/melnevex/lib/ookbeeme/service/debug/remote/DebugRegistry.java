package melnevex.lib.ookbeeme.service.debug.remote;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug builds register the running app here under their debug key, so that debug tools can
 * find which app and user a key belongs to.
 */
public final class DebugRegistry {
    private static final String TAG = "DebugRegistry";
    private static final DebugRegistry INSTANCE = new DebugRegistry();

    private final Map<String, String[]> registrations = new LinkedHashMap<String, String[]>();

    private DebugRegistry() {
    }

    public static DebugRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers (or replaces) the entry of a debug key.
     *
     * @param key     the debug key
     * @param userId  the signed-in user, or "" before sign-in
     * @param appName the app's name
     */
    public synchronized void register(String key, String userId, String appName) {
        registrations.put(key, new String[]{userId, appName});
        Log.d(TAG, "registered " + key + " for " + appName);
    }

    /**
     * @return the user and app name registered under the key, or null.
     */
    public synchronized String[] lookup(String key) {
        return registrations.get(key);
    }
}
