/*
 * Downloads the sections of one lane on a single-thread priority pool and tracks state and
 * progress per section and for the lane as a whole. start builds a SectionDownloader for each
 * catalog section, whose URL requests go through the SectionPublisher, and submits them all to the
 * pool. Each downloader's callbacks update the per-section maps and notify the listeners
 * registered for that section name. They then recompute the lane's aggregate values and notify
 * global listeners when those change. The ScrollListener raises the thread priority of the section
 * in view and its neighbours, and asks LaneDownloadManager to favour this lane over the others.
 */
package com.ixvavel.gapp.image;

import android.content.Context;

import com.ixvavel.gapp.download.SectionDownloader;
import com.ixvavel.gapp.executor.PriorityThreadPool;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.util.LogUtil;

import it.sephiroth.android.library.widget.AbsHListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LaneDownload {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_SECONDS = 1;

    private static final String LOG_TAG = LogUtil.tag(LaneDownload.class);

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_ERROR = -1;

    private int concurrency = 1;

    /**
     * Aggregate lane state, one of the STATE_ constants, recomputed by updateState.
     */
    private int state;
    /**
     * Mean of the section progress values times 100, as computed by computeProgress.
     */
    private float progress;

    /**
     * Downloaders keyed by section name and held weakly, so this map does not keep them alive;
     * prioritize skips a section whose downloader has been collected.
     */
    private Map<String, WeakReference<SectionDownloader>> sectionRefs;
    /**
     * Maps each section's position in the list passed to start to its name; ScrollListener
     * positions are looked up here.
     */
    private Map<Integer, String> indexToIsbn;

    /**
     * Latest state reported by each section's downloader, keyed by section name and seeded with
     * STATE_IDLE by start.
     */
    private Map<String, Integer> stateByIsbn;
    private Map<String, Float> progressByIsbn;
    /**
     * Listeners for single sections, keyed by section name; the map itself is the lock that guards
     * each list.
     */
    private Map<String, List<LaneListener>> listenersByIsbn;
    /**
     * Listeners for the lane's aggregate state and progress and for the pause and resume signals;
     * guarded by synchronizing on the list.
     */
    private List<LaneListener> globalListeners;

    private LaneInfo section;
    private PriorityThreadPool executor;
    private SectionPublisher dispatcher;
    private ScrollListener scrollListener;

    public LaneDownload(LaneInfo section, int concurrency, SectionPublisher dispatcher) {
        this.section = section;
        this.concurrency = concurrency;
        this.dispatcher = dispatcher;
        initialize();
    }

    public int getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public float getProgressFor(String isbn) {
        // Returns 0 for a name that start has not registered.
        if (progressByIsbn.containsKey(isbn)) {
            return progressByIsbn.get(isbn);
        }
        return 0;
    }

    // Initialize members
    private void initialize() {
        executor = new PriorityThreadPool(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        stateByIsbn = new ConcurrentHashMap<>();
        progressByIsbn = new ConcurrentHashMap<>();
        listenersByIsbn = new ConcurrentHashMap<>();
        globalListeners = new ArrayList<>();
        sectionRefs = new ConcurrentHashMap<>();
        indexToIsbn = new HashMap<>();
        state = STATE_IDLE;
        progress = 0;
    }

    public void addListener(LaneListener listener, String isbn) {

        // Creates the section's list on first use; a listener added twice is notified twice.
        synchronized (listenersByIsbn) {

            if (!listenersByIsbn.containsKey(isbn)) {
                listenersByIsbn.put(isbn, new ArrayList<LaneListener>());
            }

            listenersByIsbn.get(isbn).add(listener);
        }
    }

    public void removeListener(LaneListener listener, String isbn) {
        synchronized (listenersByIsbn) {
            if (!listenersByIsbn.containsKey(isbn)) {
                return;
            }
            listenersByIsbn.get(isbn).remove(listener);
        }
    }

    public void addGlobalListener(LaneListener listener) {
        synchronized (globalListeners) {
            globalListeners.add(listener);
        }
    }

    public void removeGlobalListener(LaneListener listener) {
        synchronized (globalListeners) {
            globalListeners.remove(listener);
        }
    }

    /**
     * Resets the aggregate state to idle but does not clear the maps, so sections from an earlier
     * call keep their entries alongside the new ones.
     */
    public void start(Context context, List<CatalogSection> sections, int concurrency) {
        List<Runnable> tasks = new ArrayList<>();
        state = STATE_IDLE;

        int i = 0;
        for (final CatalogSection catalogSection : sections) {

            // Each downloader fetches its URLs through the dispatcher and relays success and error
            // results to the downloader's callback.
            SectionDownloader sectionDownloader =
                    new SectionDownloader(context, section, catalogSection, concurrency,
                            new SectionDownloader.UrlFetcher() {
                                @Override
                                public void fetchUrl(String url,
                                        final SectionDownloader.ContentCallback cb) {
                                    dispatcher.subscribe(url, new SectionListener() {
                                        @Override
                                        public void onSuccess(String result) {
                                            cb.onContent(result);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            cb.onError(message);
                                        }
                                    });
                                }
                            });

            // Remember each section's downloader and its position in the list
            sectionDownloader.setContentId(catalogSection.name);
            indexToIsbn.put(i, catalogSection.name);
            sectionRefs.put(catalogSection.name, new WeakReference<>(sectionDownloader));

            // Seeding idle and zero before the task runs makes computeState and computeProgress
            // count every section from the start; without it, a lane whose only reporting section
            // had completed would look complete.
            stateByIsbn.put(catalogSection.name, STATE_IDLE);
            progressByIsbn.put(catalogSection.name, 0F);
            sectionDownloader.addListener(new SectionDownloader.DownloadListener() {
                @Override
                public void onStageChanged(int newState) {
                    LogUtil.debug(LOG_TAG, "Section name["
                            + catalogSection.name + "] change to state " + newState);
                    // Per-section listeners are told first, and then the aggregate is recomputed.
                    stateByIsbn.put(catalogSection.name, newState);
                    notifyStateChanged(catalogSection.name, newState);
                    updateState();
                }

                @Override
                public void onProgress(float newProgress) {
                    progressByIsbn.put(catalogSection.name, newProgress);
                    notifyProgressChanged(catalogSection.name, newProgress);
                    updateProgress();
                }

                // A failed section is reported to global listeners as onPaused and a cancelled one
                // as onResumed; neither changes the per-section state.
                @Override
                public void onFailed() {
                    notifyPaused();
                }

                @Override
                public void onCancelled() {
                    notifyResumed();
                }
            });

            tasks.add(sectionDownloader);
            ++i;
        }
        // Tasks are submitted only after every section has been registered in the maps.
        submitAll(tasks);
    }

    private void notifyPaused() {
        synchronized (globalListeners) {
            for (LaneListener ll : globalListeners) {
                ll.onPaused();
            }
        }
    }

    private void notifyResumed() {
        synchronized (globalListeners) {
            for (LaneListener ll : globalListeners) {
                ll.onResumed();
            }
        }
    }

    private void submitAll(List<Runnable> tasks) {
        for (Runnable task : tasks) {
            executor.submit(task);
        }
    }

    private void updateState() {
        // With no global listeners the state is not recomputed at all, so getState keeps its
        // previous value until a listener is added and a section changes.
        if (globalListeners == null || globalListeners.size() == 0) {
            return;
        }
        synchronized (globalListeners) {
            int newState = computeState();
            int prev = state;

            if (newState == prev) {
                return;
            }
            state = newState;

            LogUtil.debug(LOG_TAG, "State change to " + state);
            for (LaneListener ll : globalListeners) {
                ll.onStateChanged(newState);
            }
        }
    }

    /**
     * STATE_ERROR wins if any section has failed; otherwise the result is COMPLETE when every
     * section is complete, RUNNING when one is running, and IDLE otherwise. For example,
     * {COMPLETE, RUNNING} gives RUNNING, {COMPLETE, IDLE} gives IDLE, and an empty map gives
     * COMPLETE.
     */
    private int computeState() {
        boolean allComplete = true;
        boolean anythingRunning = false;

        for (String key : stateByIsbn.keySet()) {
            if (stateByIsbn.get(key).equals(STATE_ERROR)) {
                return STATE_ERROR;
            }
            if (!stateByIsbn.get(key).equals(STATE_COMPLETE)) {
                allComplete = false;
            }
            if (stateByIsbn.get(key).equals(STATE_RUNNING)) {
                anythingRunning = true;
            }
        }

        return allComplete ? STATE_COMPLETE : anythingRunning ? STATE_RUNNING : STATE_IDLE;
    }

    private void updateProgress() {
        // Like updateState, this is skipped while no global listener is registered, and listeners
        // hear only values that changed.
        if (globalListeners == null || globalListeners.size() == 0) {
            return;
        }

        float newProgress = computeProgress();

        if (progress == newProgress) {
            return;
        }

        progress = newProgress;
        synchronized (globalListeners) {
            for (LaneListener ll : globalListeners) {
                ll.onProgress(newProgress);
            }
        }
    }

    /**
     * Averages the per-section values and scales the result by 100: sections at 0.5 and 1.0 give
     * (1.5 / 2) * 100 = 75.
     */
    private float computeProgress() {
        float sp = 0;
        for (String key : progressByIsbn.keySet()) {
            sp += progressByIsbn.get(key);
        }
        sp /= progressByIsbn.keySet().size();
        return sp * 100;
    }

    private void notifyStateChanged(String isbn, int newState) {
        // Only listeners registered under this section name are told; a name with no list is
        // ignored.
        if (!listenersByIsbn.containsKey(isbn)) {
            return;
        }
        synchronized (listenersByIsbn) {
            for (LaneListener ll : listenersByIsbn.get(isbn)) {
                ll.onStateChanged(newState);
            }
        }
    }

    private void notifyProgressChanged(String isbn, float newProgress) {
        if (!listenersByIsbn.containsKey(isbn)) {
            return;
        }
        synchronized (listenersByIsbn) {
            for (LaneListener ll : listenersByIsbn.get(isbn)) {
                ll.onProgress(newProgress);
            }
        }
    }

    /**
     * Removes the listener from every section's list and leaves the lists themselves in place.
     */
    public void removeListenerFromAll(LaneListener laneListener) {
        if (listenersByIsbn == null || listenersByIsbn.keySet().size() == 0) {
            return;
        }
        synchronized (listenersByIsbn) {
            for (String isbn : listenersByIsbn.keySet()) {
                listenersByIsbn.get(isbn).remove(laneListener);
            }
        }
    }

    /**
     * Unknown names report STATE_IDLE.
     */
    public int getStateFor(String isbn) {
        if (stateByIsbn.containsKey(isbn)) {
            return stateByIsbn.get(isbn);
        }
        return STATE_IDLE;
    }

    public void pause() {
        if (executor != null) {
            executor.pause();
        }
    }

    /**
     * Reports the executor's paused flag rather than the download state; LaneDownloadManager uses
     * it to decide which lanes to pause or resume.
     */
    public boolean isIdle() {
        return executor.isPaused();
    }

    public void resume() {
        if (executor != null) {
            executor.resume();
        }
    }

    /**
     * Shuts the executor down only once; LaneDownloadManager calls this when a lane completes.
     */
    public void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Gives the section at position first the highest thread priority, its direct neighbours
     * normal priority and all other sections the lowest, then asks LaneDownloadManager to favour
     * this lane. With five sections and first = 2, position 2 gets MAX, positions 1 and 3 get
     * NORM, and positions 0 and 4 get MIN. Nothing changes if that section is complete or its
     * downloader has been collected.
     */
    private void prioritize(int first) {
        String isbn = indexToIsbn.get(first);
        if (stateByIsbn.get(isbn).equals(STATE_COMPLETE)) {
            return;
        }

        if (!sectionRefs.containsKey(isbn) || sectionRefs.get(isbn) == null) {
            return;
        }

        SectionDownloader sectionItem = sectionRefs.get(isbn).get();

        if (sectionItem == null) {
            return;
        }

        // Prioritize current section with HIGH priority
        executor.setPriority(isbn, Thread.MAX_PRIORITY);

        String before = null;
        if (first > 0) {
            before = indexToIsbn.get(first - 1);
        }

        String after = null;
        // The last position has no following neighbour, since indexToIsbn holds positions 0 to
        // size minus 1.
        if (first < indexToIsbn.keySet().size() - 1) {
            after = indexToIsbn.get(first + 1);
        }

        // Prioritize pre-item and next-item with NORM priority
        // Everything else gets MIN
        for (String key : sectionRefs.keySet()) {
            if (before != null && key.equals(before)) {
                executor.setPriority(key, Thread.NORM_PRIORITY);
            } else if (after != null && key.equals(after)) {
                executor.setPriority(key, Thread.NORM_PRIORITY);
            } else if (!key.equals(isbn)) {
                executor.setPriority(key, Thread.MIN_PRIORITY);
            }
        }

        // This pauses every other lane the manager holds and resumes this one if it is paused.
        LaneDownloadManager.getInstance().activateHighPriority(this.section.isbn);
    }

    /**
     * Created lazily, one per LaneDownload; the private constructor keeps other classes from
     * making their own.
     */
    public ScrollListener getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new ScrollListener();
        }
        return scrollListener;
    }

    /**
     * Callbacks for state and progress, used both per section and for the whole lane; onPaused and
     * onResumed are sent only to global listeners.
     */
    public interface LaneListener {
        void onStateChanged(int newState);
        void onProgress(float progress);
        void onResumed();
        void onPaused();
    }

    /**
     * Turns a URL into a result delivered through SectionListener; LaneDownloadManager supplies
     * one backed by its LaneDispatcher.
     */
    public interface SectionPublisher {
        void subscribe(String url, SectionListener listener);
    }

    public interface SectionListener {
        void onSuccess(String result);
        void onError(String message);
    }

    public class ScrollListener implements AbsHListView.OnScrollListener {

        private ScrollListener() {
        }

        @Override
        public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Positions outside the sections passed to start are ignored; every scroll callback
            // with a known first position triggers a new prioritization.
            if (!indexToIsbn.containsKey(firstVisibleItem)) {
                return;
            }
            // Activate high priority mode for this Lane
            prioritize(firstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) {
        }
    }
}
