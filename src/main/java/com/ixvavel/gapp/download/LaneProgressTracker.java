package com.ixvavel.gapp.download;

import android.os.Handler;
import android.os.Looper;

import com.ixvavel.gapp.util.Callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress of a lane's background section loading (PageLoadTask), registered by isbn in
 * trackers while the loading runs, so a lane screen opened meanwhile can follow it.
 */
public class LaneProgressTracker {

    public static final Map<String, LaneProgressTracker> trackers = new ConcurrentHashMap<>();

    public interface ProgressListener {
        /**
         * The loading stopped before all sections: the account reached its download limit.
         */
        void onFinished();

        /**
         * A section was refused: the account may not read it.
         */
        void onFailed();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String isbn;
    private volatile int completedCount;
    private final List<Callback<Integer>> progressCallbacks = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    public LaneProgressTracker(String isbn) {
        this.isbn = isbn;
    }

    /**
     * Registers a tracker for the isbn, replacing an earlier one.
     */
    public static LaneProgressTracker start(String isbn) {
        LaneProgressTracker tracker = new LaneProgressTracker(isbn);
        trackers.put(isbn, tracker);
        return tracker;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void addProgressCallback(Callback<Integer> callback) {
        progressCallbacks.add(callback);
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * One more section is on disk; callbacks get the new count.
     */
    public void sectionCompleted() {
        final int count = ++completedCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback<Integer> callback : progressCallbacks) {
                    callback.accept(count);
                }
            }
        });
    }

    public void limitReached() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onFinished();
                }
            }
        });
    }

    public void permissionDenied() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Unregisters this tracker.
     */
    public void finish() {
        trackers.remove(isbn, this);
    }
}
