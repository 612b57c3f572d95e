/*
 * Holds one LaneDownload per lane isbn and makes at most one lane the favoured one by pausing the
 * others. startLane reuses or creates a registered lane whose global listener feeds state and
 * progress back here. When a registered lane reports STATE_COMPLETE it is shut down and removed,
 * and the favouring ends if it was the favoured lane. Section URL requests from every lane go to
 * the LaneDispatcher set through setDispatcher. A LaneDownload calls activateHighPriority from its
 * scroll listener.
 */
package com.ixvavel.gapp.image;

import android.content.Context;
import android.util.Log;

import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LaneDownloadManager {

    private static final String LOG_TAG = "LaneDownloadManager";

    /**
     * Created eagerly when the class loads, and shared by all callers through getInstance.
     */
    private static LaneDownloadManager instance = new LaneDownloadManager();

    /**
     * Passed to each new LaneDownload and to every start call; changing it affects only later
     * calls.
     */
    private int maxConcurrent = 1;

    private boolean highPriorityActive = false;
    /**
     * Non-null only while highPriorityActive is true, since activateHighPriority sets both and
     * deactivateHighPriority clears both.
     */
    private String highPriorityIsbn;

    /**
     * Only lanes made by createLane are stored here, so only they are paused, resumed or removed
     * on completion.
     */
    private Map<String, LaneDownload> lanes;
    private Map<String, Integer> states;
    private Map<String, Float> progressMap;
    private LaneDispatcher dispatcher;

    private LaneDownloadManager() {
        lanes = new ConcurrentHashMap<>();
        states = new ConcurrentHashMap<>();
        progressMap = new ConcurrentHashMap<>();
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public void setDispatcher(LaneDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static LaneDownloadManager getInstance() {
        return instance;
    }

    public LaneDownload getLane(String isbn) {
        return lanes.get(isbn);
    }

    /**
     * An existing lane is restarted with the catalog's sections rather than replaced.
     */
    public LaneDownload startLane(Context context, final LaneInfo lane, Catalog catalog) {
        LaneDownload download = getLane(lane.isbn);

        if (download == null) {
            download = createLane(lane);
        }
        download.start(context, catalog.sections, maxConcurrent);
        return download;
    }

    private LaneDownload createLane(final LaneInfo lane) {
        // dispatcher is read only when a section requests a URL, so setDispatcher must be called
        // before any download starts fetching.
        LaneDownload download = new LaneDownload(lane, maxConcurrent, new LaneDownload.SectionPublisher() {
            @Override
            public void subscribe(String url, final LaneDownload.SectionListener cb) {
                dispatcher.dispatch(url, new LaneResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        cb.onSuccess(result);
                    }

                    @Override
                    public void onError(String message) {
                        cb.onError(message);
                    }
                });
            }
        });

        // The tracking entries are seeded before the lane is stored in lanes.
        states.put(lane.isbn, LaneDownload.STATE_IDLE);
        progressMap.put(lane.isbn, 0F);
        download.addGlobalListener(new LaneDownload.LaneListener() {
            @Override
            public void onStateChanged(int newState) {
                LaneDownloadManager.this.onStateChanged(lane.isbn, newState);
            }

            @Override
            public void onProgress(float progress) {
                LaneDownloadManager.this.onProgressChanged(lane.isbn, progress);
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onPaused() {
            }

        });
        lanes.put(lane.isbn, download);
        return download;
    }

    /**
     * Unlike startLane, a lane created here is neither stored in lanes nor given the manager's
     * listener. Each call without a registered lane therefore builds a fresh one, which completion
     * handling, activateHighPriority and deactivateHighPriority never reach.
     */
    public LaneDownload startSingleLane(Context context, final LaneInfo lane, CatalogSection sec) {
        LaneDownload download = getLane(lane.isbn);
        if (download == null) {
            download = new LaneDownload(lane, maxConcurrent, new LaneDownload.SectionPublisher() {
                @Override
                public void subscribe(String url, final LaneDownload.SectionListener cb) {
                    dispatcher.dispatch(url, new LaneResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            cb.onSuccess(result);
                        }

                        @Override
                        public void onError(String message) {
                            cb.onError(message);
                        }
                    });
                }
            });
        }
        download.start(context, Arrays.asList(sec), maxConcurrent);
        return download;
    }

    public LaneDownload startSingleLaneWithListener(Context context, final LaneInfo lane,
            CatalogSection sec, LaneDownload.LaneListener listener) {
        LaneDownload download = getLane(lane.isbn);
        if (download == null) {
            download = new LaneDownload(lane, maxConcurrent, new LaneDownload.SectionPublisher() {

                @Override
                public void subscribe(String url, final LaneDownload.SectionListener cb) {
                    dispatcher.dispatch(url, new LaneResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            cb.onSuccess(result);
                        }

                        @Override
                        public void onError(String message) {
                            cb.onError(message);
                        }
                    });
                }
            });
        }

        // The listener is added before start so it sees the first changes; it is added even to a
        // reused lane, so repeated calls add it again.
        download.addGlobalListener(listener);
        download.start(context, Arrays.asList(sec), maxConcurrent);
        return download;
    }

    private void onStateChanged(String isbn, int newState) {
        states.put(isbn, newState);
        if (newState == LaneDownload.STATE_COMPLETE) {
            onLaneCompleted(isbn);
        }
    }

    /**
     * Lanes not held in lanes, such as those built by startSingleLane, are ignored.
     */
    private void onLaneCompleted(String isbn) {
        if (lanes != null && lanes.containsKey(isbn)) {
            Log.d(LOG_TAG, "Downloading completed for isbn[" + isbn + "]");
            if (highPriorityActive && highPriorityIsbn.equals(isbn)) {
                deactivateHighPriority();
            }

            removeLane(isbn);
        } else {
            return;
        }
    }

    /**
     * Shuts down the lane's executor and drops all three entries for the isbn.
     */
    private void removeLane(String isbn) {
        if (lanes.containsKey(isbn)) {
            lanes.get(isbn).shutdown();
            lanes.remove(isbn);
            progressMap.remove(isbn);
            states.remove(isbn);
        }
    }

    private void onProgressChanged(String isbn, float progress) {
        progressMap.put(isbn, progress);
    }

    /**
     * Ignored for an isbn that is not in lanes. Every other lane whose executor is not paused gets
     * paused, and the target is resumed if it was paused, so only the target keeps running.
     * Calling it again for another lane moves the favour to that lane.
     */
    public void activateHighPriority(String isbn) {
        if (lanes == null || !lanes.containsKey(isbn) || lanes.get(isbn) == null) {
            return;
        }

        Log.d(LOG_TAG, "Activating high priority lane download isbn[" + isbn + "]");

        // Pause every other lane that is not paused yet
        for (String key: lanes.keySet()) {
            if (!key.equals(isbn) && !lanes.get(key).isIdle()) {
                lanes.get(key).pause();
            }
        }

        // If target lane is paused, resume it
        if (lanes.get(isbn).isIdle()) {
            lanes.get(isbn).resume();
        }

        this.highPriorityActive = true;
        this.highPriorityIsbn = isbn;
    }

    /**
     * Resumes every paused lane in lanes, including lanes paused directly through
     * LaneDownload.pause, and clears the favoured isbn.
     */
    public void deactivateHighPriority() {
        if (lanes == null || !highPriorityActive) {
            return;
        }

        Log.d(LOG_TAG, "Deactivating high priority lane download");

        // Resume every paused lane
        for (String key: lanes.keySet()) {
            if (lanes.get(key).isIdle()) {
                lanes.get(key).resume();
            }
        }

        this.highPriorityActive = false;
        this.highPriorityIsbn = null;
    }

    /**
     * Supplied by the app through setDispatcher; it fetches a URL and reports the result or the
     * error through the callback.
     */
    public interface LaneDispatcher {
        void dispatch(String url, LaneResultCallback cb);
    }

    public interface LaneResultCallback {
        void onSuccess(String result);
        void onError(String message);
    }
}
