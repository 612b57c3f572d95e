package com.dorvarix.examples;

import android.content.Context;

import com.dorvarix.SessionTracker;
import com.dorvarix.api.RequestRouter;
import com.dorvarix.model.RequestQueue;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.model.StringPair;
import com.dorvarix.network.ApiClient;
import com.dorvarix.network.Constants;
import com.dorvarix.util.FileCache;

/**
 * Example of a caller of the analytics SDK, pointed at a local analytics server: starts a session,
 * tracks the app launch (an install on the first run) and an action, waits until the sender has
 * delivered them, then asks the server for the service status. Needs an Android runtime (the app
 * or Robolectric) for the Context, and the server at serverUrl (e.g. http://127.0.0.1:8080).
 */
public final class SessionTrackerExample {

    public static final String API_KEY = "example-app";
    private static final long SEND_TIMEOUT_MS = 15000;

    private SessionTrackerExample() {
    }

    public static String run(Context context, String serverUrl) throws InterruptedException {
        ApiClient.setHostOverride(serverUrl);
        SessionTracker tracker = SessionTracker.getInstance(context);
        tracker.startSession(API_KEY, Constants.Region.DEV, true, false);

        // What S4MService does while the app is in the foreground.
        tracker.trackAppLaunch();
        StringPair action = new StringPair();
        action.setFirst("open_book");
        action.setSecond("example");
        tracker.trackAction(action);

        boolean sent = waitUntilSent(context);
        ServiceStatus status = new RequestRouter().fetchServiceStatus(false, API_KEY, Constants.Region.DEV);
        String report = "events sent to " + serverUrl + ": " + (sent ? "all" : "not all, still queued") + "\n"
                + "service status: " + status + "\n";
        System.out.print(report);
        return report;
    }

    /**
     * The sender keeps unsent requests in its file cache and empties it once the server accepted
     * them; true when the cache has stayed empty for half a second.
     */
    private static boolean waitUntilSent(Context context) throws InterruptedException {
        long end = System.currentTimeMillis() + SEND_TIMEOUT_MS;
        long emptySince = -1;
        while (System.currentTimeMillis() < end) {
            RequestQueue queue = FileCache.loadObject(context);
            boolean empty = queue != null && queue.getRequests().isEmpty();
            long now = System.currentTimeMillis();
            if (!empty) {
                emptySince = -1;
            } else if (emptySince < 0) {
                emptySince = now;
            } else if (now - emptySince >= 500) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
