/*
 * Keeps one process-wide registry, created when the class loads, that maps each content item to
 * its progress tracker.
 */
package melnevex.lib.progress;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.download.ContentItem;

/**
 * A registry for ProgressTracker
 */
public class ProgressRegistry {

    private static ProgressRegistry instance = new ProgressRegistry();

    private Map<ContentItem, ProgressTracker> trackers = new HashMap<>();

    public static ProgressRegistry getInstance() {
        return instance;
    }

    /**
     * Creates and stores an empty tracker on first request, so later calls with an equal key
     * return that same tracker.
     */
    public ProgressTracker getTracker(ContentItem item) {
        ProgressTracker tracker = trackers.get(item);
        if (tracker == null) {
            tracker = new ProgressTracker();
            trackers.put(item, tracker);
        }
        return tracker;
    }
    public void setTracker(ContentItem item, ProgressTracker tracker ) {

        trackers.put(item, tracker);
    }
}
