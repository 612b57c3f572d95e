/*
 * Hosts the download queue list, either embedded or as a dialog, and keeps it current. initViews
 * builds the data store, the DownloadQueueAdapter and the library wrappers, then expands every
 * group. onStart registers a queue listener and starts a background task that every 300 ms has the
 * UI thread rebuild the store and redraw. onStop unregisters the listener and stops that task;
 * onDestroy also releases the managers and the adapter chain, after which the task's refresh
 * returns early because swipeManager is null. The toggle button pauses or resumes downloading and
 * flips the adapter's paused flag.
 */
package melnevex.lib.ui.downloadqueue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.Observable;

import melnevex.lib.R;
import melnevex.lib.DownloadQueue;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.listener.ThrottledClickListener;

@SuppressLint("ValidFragment")
public class DownloadQueueFragment extends AnalyticsFragment {

    /**
     * Created in setupListeners while null, and replaced in onStart once a previous one has
     * stopped, so each start after a stop runs a new loop.
     */
    private ProgressPollTask pollTask;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Outermost adapter: the swipe wrapper around the expandable wrapper around adapter. The
     * RecyclerView holds this one, and onDestroy releases it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerViewSwipeManager swipeManager;
    /**
     * Touch action guard that intercepts vertical scrolling while an item animation runs.
     */
    private RecyclerViewTouchActionGuardManager dragManager;
    private DownloadQueueStore dataStore;
    private DownloadQueueAdapter adapter;

    /**
     * isDialog decides whether resizeDialog acts. showHeader decides whether the line header
     * shows, and together with isDialog it chooses the style applied in show.
     */
    public DownloadQueueFragment(boolean mIsDialog, boolean mShowHeader) {
        this.isDialog = mIsDialog;
        this.showHeader = mShowHeader;
    }

    private TextView clearAllButton;
    private TextView stopAllButton;
    private TextView toggleButton;

    /**
     * Bundle key under which the expandable manager's saved state is looked up when the views are
     * built.
     */
    private static final String MANAGER_STATE_KEY = "RecyclerViewExpandableItemManager";

    /**
     * After toggling, the list is refreshed so every row is rebound with the adapter's new paused
     * flag.
     */
    private ThrottledClickListener toggleClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.toggle_button) {
                onToggleClicked();
                refreshList();
            }
        }
    };


    /**
     * The store is rebuilt before notifying, so rebinding reads positions from the new data.
     */
    private DownloadQueue.QueueChangeListener queueListener = new DownloadQueue.QueueChangeListener() {
        @Override
        public void onQueueChanged() {
            dataStore.rebuild();
            refreshList();
        }
    };
    /**
     * A value of -1 means no colour was set. initViews reads it once, so setBackgroundColor
     * affects the header only if called before the view is created.
     */
    private int backgroundColor = -1;
    private final boolean isDialog;
    private final boolean showHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_queue, container, false);
    }

    /**
     * Called from every onStart, so the button listeners are reassigned each time; the poll task
     * is created here only while pollTask is still null.
     */
    private void setupListeners() {
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAlertDialog(getActivity(), true, getString(R.string.confirm_title), getString(R.string.clear_all_message), getString(R.string.dialog_positive), getString(R.string.dialog_negative), true, false, new DialogHelper.PositiveClickListener() {

                    @Override
                    public void clickPositive() {
                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {
                        DownloadQueue.getInstance().clearAll();
                    }
                });
            }
        });
        stopAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAlertDialog(getActivity(), true, getString(R.string.stop_all_title), getString(R.string.stop_all_message), getString(R.string.dialog_positive), getString(R.string.dialog_negative), true, false, new DialogHelper.PositiveClickListener() {

                    @Override
                    public void clickPositive() {
                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {
                        DownloadQueue.getInstance().stopAndRequeueAll();
                    }
                });
            }
        });
        if (pollTask == null) {
            pollTask = new ProgressPollTask();
            pollTask.execute();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        clearAllButton = (TextView) getView().findViewById(R.id.clear_all_button);
        stopAllButton = (TextView) getView().findViewById(R.id.stop_all_button);
        toggleButton = (TextView) getView().findViewById(R.id.toggle_button);
        toggleButton.setOnClickListener(toggleClickListener);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        // Restores the expandable manager's state when the bundle holds one under
        // MANAGER_STATE_KEY; otherwise the manager starts fresh.
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(MANAGER_STATE_KEY) : null;
        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);


        dragManager = new RecyclerViewTouchActionGuardManager();
        dragManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        dragManager.setEnabled(true);
        swipeManager = new RecyclerViewSwipeManager();

        dataStore = new DownloadQueueStore();
        adapter = new DownloadQueueAdapter(getActivity(), expandableManager, dataStore);
        // The expandable wrapper goes around adapter and the swipe wrapper around that; the
        // RecyclerView gets the outer one.
        wrappedAdapter = expandableManager.createWrappedAdapter(adapter);// wrap for expanding

        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);      // wrap for swiping

        SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        recyclerView.setHasFixedSize(false);

        dragManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        expandableManager.attachRecyclerView(recyclerView);

        TextView lineHeader = (TextView) getView().findViewById(R.id.line_header);

        if (showHeader) {
            if (backgroundColor != -1) {
                lineHeader.setBackgroundColor(backgroundColor);
            }
            lineHeader.setVisibility(View.VISIBLE);
        } else {
            lineHeader.setVisibility(View.GONE);
        }

        // All groups start expanded. The count is taken from the store just built, so groups that
        // appear later are not expanded here.
        for (int i = 0; i < dataStore.getGroupCount(); i++) {
            expandableManager.expandGroup(i);
        }
    }


    /**
     * The button's own text holds the state: while it reads the running string a tap pauses,
     * otherwise a tap resumes.
     */
    private void onToggleClicked() {
        if (getString(R.string.toggle_running).equals(toggleButton.getText())) {
            pauseDownloads();
        } else {
            resumeDownloads();
        }
    }

    /**
     * Stops the active download, then marks the adapter paused so rebound rows show the touch-only
     * overlay.
     */
    private void pauseDownloads() {
        DownloadQueue.getInstance().stopActive();
        toggleButton.setText(getActivity().getResources().getString(R.string.toggle_paused));
        adapter.paused = true;
    }

    private void resumeDownloads() {
        toggleButton.setText(getActivity().getResources().getString(R.string.toggle_running));
        adapter.paused = false;
        DownloadQueue.getInstance().startDownloading();
    }

    /**
     * Restarts downloading whenever items are pending; onStop calls it when the screen is left.
     */
    private void pauseIfQueued() {
        if (DownloadQueue.getInstance().getPendingCount() > 0)
            DownloadQueue.getInstance().startDownloading();
    }


    @Override
    public void update(Observable observable, Object data) {

    }

    public void refreshList() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        resizeDialog();
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size changes with rotation, so the dialog window is refitted.
        resizeDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refits again here; resizeDialog does nothing until a dialog exists.
        resizeDialog();
    }

    /**
     * Polling stops and the listener is removed, so a stopped screen does no list work.
     */
    @Override
    public void onStop() {
        super.onStop();
        DownloadQueue.getInstance().removeQueueListener(queueListener);
        if (pollTask.running)
            pollTask.stop();
        pauseIfQueued();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGoogleAnalytics();
        setupListeners();
        DownloadQueue.getInstance().addQueueListener(queueListener);
        // a stopped task has left its loop, so polling needs a fresh task
        if (pollTask != null && !pollTask.running) {
            pollTask = new ProgressPollTask();
            pollTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll task is stopped first. Clearing swipeManager below also makes any refresh
        // already posted to the UI thread return without touching the released views.
        pollTask.stop();
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
            recyclerView.setAdapter((RecyclerView.Adapter) null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            // Releases every wrapper in the chain, down to adapter.
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;
        layoutManager = null;
    }


    /**
     * Screen name reported by sendGoogleAnalytics in onStart.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "download-queue";
    }

    @Override
    protected void restoreCore() {
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        // The style is set before super.show creates the dialog. Below API 11 a frameless
        // Theme_Dialog is used. Otherwise the frameless Holo Light theme is applied, unless the
        // fragment is both a dialog and shows the header.
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !isDialog)
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }

        super.show(manager, tag);

    }

    /**
     * Same style choice as the FragmentManager overload, for callers that show through a
     * transaction.
     */
    @Override
    public int show(androidx.fragment.app.FragmentTransaction transaction, String tag) {
        if (Build.VERSION.SDK_INT < 11) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !isDialog)
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        return super.show(transaction, tag);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Loops on a background thread until stop clears running, publishing every 300 ms. Each
     * publish runs refreshOnProgress on the UI thread. An interrupted sleep is printed and the
     * loop carries on.
     */
    private class ProgressPollTask extends AsyncTask<Void, Void, Void> {

        boolean running = true;


        @Override
        protected Void doInBackground(Void... params) {
            return pollProgress(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            refreshOnProgress(values);
        }

        /**
         * The loop notices this only after its current sleep, so one more publish can follow the
         * stop.
         */
        public void stop() {
            running = false;
        }

        protected Void pollProgress(Void... params) {
            while (running) {
                publishProgress();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void refreshOnProgress(Void... values) {
            super.onProgressUpdate();
            // No reload while swipeManager reports isSwiping() as true, and none after onDestroy has
            // cleared the manager.
            if (swipeManager == null || swipeManager.isSwiping()) {
                return;
            }
            // The store is rebuilt before notifying, so rebinding reads fresh positions. This full
            // reload every 300 ms is also what refreshes each row's progress and state text.
            dataStore.rebuild();
            refreshList();
        }
    }

    /**
     * Only resizes when shown as a dialog that already exists. With a width of 1080 and height of
     * 1920, width becomes 1058 (0.98 × 1080, truncated) and height 1728 (0.9 × 1920), both then
     * passed through dpToPx.
     */
    private void resizeDialog() {

        if (isDialog == false || getDialog() == null) {
            return;
        }

        int width = ScreenUtils.getScreenWidth(getActivity());
        int height = (int) (ScreenUtils.getScreenHeight((Context) getActivity()) * 0.9f);
        width = ScreenUtils.dpToPx((int) (width * 0.98f), getActivity());
        height = ScreenUtils.dpToPx(height, getActivity());
        getDialog().getWindow().setLayout(width, height);
    }
}
