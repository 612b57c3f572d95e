/*
 * Shows one lane's cover, title and horizontal list of catalog sections, and lets the user open
 * the reader, search sections, download, reload or delete the lane. handleCreate binds the views
 * and calls loadLane, which uses a LaneInfo stored in DatabaseManager or fetches one through
 * RemoteLaneTask; both routes end in applyLane, which fills the adapter, restores the last reading
 * position, starts image and page loading and saves the lane. Subclasses supply the URLs, the lane
 * id, the target activity classes and the asynchronous checkFree, checkPermission and
 * requestStringThen lookups. laneInfo and laneIndex stay null until a lane is applied, so the
 * menu, search and download handlers test them first. Download progress comes from
 * LaneDownloadManager listeners and reaches the views through DownloadHandler on the main looper.
 */
package com.ixvavel.gapp.ui;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.adapter.ItemListAdapter;
import com.ixvavel.gapp.download.ImageDownloadTask;
import com.ixvavel.gapp.download.LaneProgressTracker;
import com.ixvavel.gapp.download.PageLoadTask;
import com.ixvavel.gapp.download.RemoteLaneTask;
import com.ixvavel.gapp.executor.PriorityThreadPool;
import com.ixvavel.gapp.image.LaneDownload;
import com.ixvavel.gapp.image.LaneDownloadManager;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.ReadingPosition;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.helper.BookmarkStore;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.ui.widget.ProgressWheel;
import com.ixvavel.gapp.util.Analytics;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.BlurTransformation;
import com.ixvavel.gapp.util.Callback;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import common.checks.Checks;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * The base activity for lane preview screen, one may use this activity to preform lane preview and downloads.
 */
public abstract class LaneActivity extends BaseToolbarActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, SearchView.OnQueryTextListener {

    /**
     * Alpha threshold for background overlay of lane preview screen.
     */
    private static final float ALPHA_RATIO = 0.9f;

    /**
     * Screen name sent to Analytics each time handleCreate runs.
     */
    private static final String PREVIEW_SCREEN_NAME = "Preview Screen";
    /**
     * Radius given to BlurTransformation when the cover file is drawn as the blurred background.
     */
    private static final int BLUR_RADIUS = 16;

    /**
     * Built in initPaths as the slash-terminated remote base plus the lane id; RemoteLaneTask uses
     * it, and DownloadHandler hands it to onPageReady once progress reaches 100.
     */
    private String remoteLaneUrl;
    private ImageView coverImage;
    private HListView pageList;
    private ButtonFlat retryButton;
    private ProgressWheel progressWheel;
    private View spacerView;
    private View footerSpacerView;
    private LinearLayout overlayLayout;
    private TextView statusText;
    private TextView progressText;
    private RelativeLayout contentLayout;
    private ItemListAdapter laneAdapter;
    private SearchView searchView;
    private ProgressBarCircularIndetermininate progressBar;
    private View loadingPanel;

    /**
     * Local base URL, always slash-terminated after initPaths; loadLane does nothing while it is
     * null.
     */
    private String baseUrl;
    private String laneId;
    /**
     * When non-null at the end of applyLane, names the section to open in the reader; applyLane
     * clears it so it is used only once.
     */
    private String pendingElementId;

    /**
     * Null until loadLane finds a stored lane or RemoteLaneTask delivers one; most handlers return
     * early while it is null.
     */
    private LaneInfo laneInfo;
    /**
     * Catalog whose sections back the page list, search and progress counts; set from
     * RemoteLaneTask progress or read from index.json in applyLane.
     */
    private Catalog laneIndex;
    /**
     * Reading positions keyed by lane isbn, loaded from and saved to BookmarkStore under
     * getRecentKey() in updateRecent.
     */
    private Map<String, ReadingPosition> recentMap;
    /**
     * Makes the MSG_COMPLETE dialog appear at most once for this activity instance.
     */
    boolean dialogShown = false;

    private static final String TAG = LogUtil.tag(LaneActivity.class);

    /**
     * Order matters here: bindViews runs initPaths, which sets baseUrl and laneId, and loadLane
     * returns at once while either is null.
     */
    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        setContentLayout(R.layout.activity_lane);
        Analytics.trackScreen(PREVIEW_SCREEN_NAME);

        // The application context is handed over, so the RequestManager singleton keeps no
        // reference to this activity.
        RequestManager.getInstance().setContext(getApplicationContext());

        bindViews();
        loadLane();
    }

    @Override
    protected void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        // The toolbar title is left blank; applyLane shows the lane title in statusText instead.
        Toolbar toolbar = initToolbar();
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private String appendSlash(String urlStr) {
        if (urlStr.endsWith("/")) {
            return urlStr;
        }
        return urlStr + "/";
    }

    /**
     * Picks the local or the remote path for the lane; either way the screen is filled later, from
     * a callback, by applyLane.
     */
    private void loadLane() {
        if (baseUrl == null || laneId == null) {
            return;
        }

        // The lane id is looked up as an isbn; a null result means the lane has never been stored,
        // so it is fetched remotely.
        laneInfo = DatabaseManager.getInstance().findLaneByIsbn(laneId);
        if (laneInfo == null) {
            fetchRemoteLane();
        } else {
            // laneInfo exist, fill needed fields from local to laneInfo
            checkFree(baseUrl, new BooleanCallback() {
                // Permission becomes 1 for free lanes and 0 otherwise, with no end time, before
                // the lane is applied; when this runs depends on the subclass's checkFree.
                @Override
                public void onResult(boolean isFree) {
                    if (isFree) {
                        laneInfo.setPermissionAndEndTime(1, null);
                    } else {
                        laneInfo.setPermissionAndEndTime(0, null);
                    }

                    applyLane(laneInfo);
                }
            });
        }

    }

    /**
     * Binds every view reference that later methods use, so it must run before loadLane or any
     * callback touches the views.
     */
    private void bindViews() {

        progressBar = (ProgressBarCircularIndetermininate) findViewById(R.id.progress_download);
        retryButton = (ButtonFlat) findViewById(R.id.btn_download);
        loadingPanel = findViewById(R.id.layout_download);
        // The same button starts a download and, after one finishes, shows the downloaded label.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadLane();
            }
        });

        // Runs first, so the URLs and lane id exist before loadLane reads them.
        initPaths();
        enableFullscreen();
        hideSystemUi();
        bindContentLayout();
        bindCoverImage();
        bindOverlay();
        setupPageList();
        bindStatusText();
        bindProgressText();
        // setupSearch calls getSupportActionBar(), so an action bar must already exist when
        // bindViews runs.
        setupSearch();
    }

    private void initPaths() {
        baseUrl = appendSlash(getBaseUrl());
        laneId = getLaneId();
        remoteLaneUrl = appendSlash(getRemoteBaseUrl()) + laneId;
    }

    /**
     * If LaneDownloadManager already holds a download for this isbn, the screen reattaches to it
     * and shows the spinner; otherwise the button text reflects whether the free content is
     * already on disk.
     */
    private void updateDownloadState() {
        if(laneInfo == null || laneInfo.isbn == null) {
            return;
        }

        LaneDownloadManager downloadManager = LaneDownloadManager.getInstance();
        LaneDownload download = downloadManager.getLane(laneInfo.isbn);
        if(download != null) {
            observeDownload();
            loadingPanel.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }

        progressBar.setVisibility(View.GONE);
        FileManager fileManager = new FileManager(getApplicationContext());
        // Uses the downloaded string when FileManager reports the lane's free content as present,
        // otherwise the download string.
        if(fileManager.isLaneFreeDownloaded(laneInfo)) {
            retryButton.a(getResources().getString(R.string.txt_downloaded));
        } else {
            retryButton.a(getResources().getString(R.string.txt_download));
        }
    }

    private void bindOverlay() {
        overlayLayout = (LinearLayout) findViewById(R.id.layout_overlay);
    }

    private void bindCoverImage() {
        coverImage = (ImageView) findViewById(R.id.img_cover);
    }

    private void bindContentLayout() {
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
    }

    private void enableFullscreen() {
        // Passing FLAG_FULLSCREEN as both value and mask changes only that bit of the window
        // flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void bindProgressText() {
        progressText = (TextView) findViewById(R.id.txt_progress);
    }

    private void bindStatusText() {
        statusText = (TextView) findViewById(R.id.txt_status);
    }

    /**
     * Setup page list at the bottom scroll view in lane preview screen.
     */
    private void setupPageList() {
        // The header and footer spacers are not selectable, and updateLayout sizes them so the
        // first and last covers can sit in the centre; because of the header, list position is
        // section index plus one.
        pageList = (HListView) findViewById(R.id.list_pages);
        spacerView = new View(this);
        footerSpacerView = new View(this);
        pageList.addHeaderView(spacerView, null, false);
        pageList.addFooterView(footerSpacerView, null, false);

        // Touches on the page list go through SwipeDismissTouchListener.
        pageList.setOnTouchListener(new SwipeDismissTouchListener(pageList));
    }

    private void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The SearchView is created once here and attached to the search menu item in createLaneMenu;
     * submitted queries reach onQueryTextSubmit through this activity.
     */
    private void setupSearch() {
        searchView = new SearchView(getSupportActionBar().getThemedContext());

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Uses the searchable configuration registered for this activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setOnQueryTextListener(this);
        searchView.setInputType(524288);

        // Only gaining focus is tracked; losing focus does nothing.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus ) {
                if (hasFocus) {
                    Analytics.trackScreen("Lane Search Screen");
                }
            }
        });
    }


    /**
     * updateLayout needs the content size, so it runs immediately when the layout is already
     * measured, and otherwise once the first layout pass reports through onGlobalLayout.
     */
    @Override
    protected void handleStart() {
        super.handleStart();
        Crashlytics.log("Starting LaneActivity, mBaseUrl=" + baseUrl);

        // Null only if handleCreate did not reach bindViews.
        if (contentLayout == null) {
            return;
        }

        if (contentLayout.getWidth() > 0 && contentLayout.getHeight() > 0) {
            // ScrollToPage last read page
            updateLayout();
        } else {
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void handleStop() {
        super.handleStop();
        Crashlytics.log("Stopping LaneActivity, mBaseUrl=" + baseUrl);
    }

    /**
     * Detaching the adapter lets the list drop its item views when the activity goes away.
     */
    @Override
    protected void handleDestroy() {
        super.handleDestroy();
        pageList.setAdapter((ListAdapter) null);
    }

    /**
     * The listener is removed before updateLayout, because updateLayout changes spacer sizes and
     * starts another layout pass that would call this again; the removal method has an older name
     * below Jelly Bean.
     */
    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        updateLayout();
    }

    /**
     * Registers again so the spacer widths and overlay are recomputed once the new configuration
     * has been laid out.
     */
    public void onLaneConfigChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * We have lane in our hand, apply to lane preview screen i.e.
     * cover image, title, chapter list.
     *
     * @param info the lane want to render
     */
    private void applyLane(@NonNull final LaneInfo info) {
        // Fills the screen from info, then starts cover and page loading, hooks any running
        // download tracker, saves the lane and may open the reader at pendingElementId.
        LogUtil.debug(TAG, "Setup lane...");

        // The section catalog for a lane lives in index.json inside its local path.
        String indexFilePath = info.path + "/index.json";
        // When the catalog file is missing and the device is offline, the failure is shown and
        // nothing else happens; when online, a remote fetch starts and this method carries on with
        // the current info.
        if (!SecureFileUtils.isFile(indexFilePath)) {
            LogUtil.debug(TAG, "File does not exist, fetching from remote...");
            // fetch remote first
            if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                statusText.setText(":(");
                progressText.setText(R.string.txt_no_network);
                return;
            }

            fetchRemoteLane();
        }

        laneInfo = info; // put info into mLaneInfo
        // A catalog already delivered by RemoteLaneTask progress is kept, so the file is read only
        // when none has arrived.
        if(laneIndex == null) {
            laneIndex = Catalog.loadFromFile(indexFilePath);
        }

        Analytics.trackEvent("", "OPEN_HOME_LANE", laneInfo.title);
        updateDownloadState();

        // The isbn is forced to the id this activity was started with, so downloads, trackers and
        // the recent map all use the same key.
        if (laneId != null) {
            laneInfo.isbn = laneId;
        }

        loadingPanel.setVisibility(View.VISIBLE);
        statusText.setText(info.title);

        String backgroundImagePath = info.path + "/" + info.cover;
        File backgroundImageFile = new File(backgroundImagePath);
        // The blurred background is drawn only when the cover file exists; otherwise coverImage
        // keeps whatever it had.
        if (backgroundImageFile.isFile()) {
            Picasso.with(this)
                    .load("file://" + backgroundImagePath)
                    .fit()
                    .transform(new BlurTransformation(BLUR_RADIUS))
                    .into(coverImage);

        }

        laneAdapter = new ItemListAdapter(LaneActivity.this, laneInfo, laneIndex);
        pageList.setAdapter(laneAdapter);
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header spacer, so subtracting one turns a list position into a
                // section index.
                onLaneItemClick(view, position - 1);
            }
        });

        // Scrolls the list to the saved reading position for this lane.
        updateRecent();

        // let's download cover, chapter cover
        new ImageDownloadTask(laneInfo, laneIndex)
                .startDownload();

        // A tracker under this isbn means a download from an earlier screen is still running; its
        // count is shown as "completed/total", e.g. 3 of 10 sections gives "3/10".
        if (laneInfo.isbn != null && LaneProgressTracker.trackers.containsKey(laneInfo.isbn)) {
            LaneProgressTracker tracker = LaneProgressTracker.trackers.get(laneInfo.isbn);
            String subtitle = getString(R.string.txt_downloading) + "... ";
            subtitle += tracker.getCompletedCount() + "/" + laneIndex.sections.size();
            progressText.setText(subtitle);

            tracker.addProgressCallback(new Callback<Integer>() {
                @Override
                public void accept(Integer value) {
                    // When the reported value reaches the section count, e.g. 10 of 10, the
                    // downloading text is replaced by the lane subtitle.
                    if (value < laneIndex.sections.size()) {
                        String subtitle = getString(R.string.txt_downloading) + "... ";
                        subtitle += value + "/" + laneIndex.sections.size();
                        progressText.setText(subtitle);
                    } else {
                        progressText.setText(laneInfo.subtitle);
                    }
                }
            });

            tracker.addListener(new LaneProgressTracker.ProgressListener() {
                @Override
                public void onFinished() {
                    DialogHelper.showReachLimitedDialog(LaneActivity.this);
                }

                @Override
                public void onFailed() {
                    DialogHelper.showUpgradeNotice(LaneActivity.this);
                }
            });
        } else {
            progressText.setText(info.subtitle);
        }

        // //////////////////////////////////////////
        // below defer load cache page
        // //////////////////////////////////////////
        PriorityThreadPool threadPool = new PriorityThreadPool(1, 1, 1L, TimeUnit.SECONDS);

        // A single-thread pool runs PageLoadTask off the main thread; each applyLane call creates
        // its own pool.
        PageLoadTask pageLoadTask =
                new PageLoadTask(getApplicationContext(), baseUrl, false, laneInfo, laneIndex);
        threadPool.submit(pageLoadTask);

        // The lane is saved after its permission check, so the database copy carries the latest
        // permission values.
        persistLane(laneInfo);

        // A pendingElementId that matches no section gives a negative index, and the method
        // returns without opening the reader.
        int position = 0;
        if (pendingElementId != null) {
            position = laneIndex.indexOfSection(pendingElementId);
            pendingElementId = null;

            if (position < 0) {
                return;
            }

            openReader(position);
        }
    }

    /**
     * Asks the subclass whether this lane id is free; free lanes take their permission from the
     * returned user id string, others get 0, and the lane is saved only when the callback runs.
     */
    private void persistLane(@NonNull final LaneInfo laneInfo) {
        checkPermission(getLaneId(), new BooleanStringCallback() {
            @Override
            public void onResult(boolean isFree, String userId) {
                if (isFree) {
                    laneInfo.setPermissionFromJson(userId);
                } else {
                    laneInfo.setPermissionAndEndTime(0, null);
                }

                DatabaseManager.getInstance().saveLane(laneInfo);
            }
        });
    }

    /**
     * Below Honeycomb the cover alpha is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setCoverAlpha(float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            coverImage.setAlpha(alpha);
        }
    }

    /**
     * 1. Fetching data from remote by using {@link RemoteLaneTask}.
     */
    private void fetchRemoteLane() {
        // Shows a progress wheel and starts RemoteLaneTask once checkFree answers; catalog
        // progress fills laneIndex, and completion hands the lane to applyLane.
        checkFree(baseUrl, new BooleanCallback() {
            @Override
            public void onResult(final boolean isFree) {
                LogUtil.debug(TAG, "loading remote lane...");

                // The wheel is removed in onLaneLoaded on both success and failure, so every wheel
                // added here is taken off again when the task completes.
                progressWheel = DialogHelper.createProgressWheel(getApplicationContext());

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_content);
                layout.addView(progressWheel);

                progressText.setText(R.string.txt_loading);

                new RemoteLaneTask(LaneActivity.this, baseUrl, isFree, laneId, remoteLaneUrl) {
                    @Override
                    protected void onPostExecute(LaneInfo loadedLaneInfo) {
                        onLaneLoaded(loadedLaneInfo);
                    }

                    @Override
                    protected void onProgressUpdate(Catalog... values) {
                        onCatalogProgress(values);
                    }

                    // The first catalog received becomes laneIndex, so applyLane later skips
                    // reading index.json.
                    protected void onCatalogProgress(Catalog... values) {
                        super.onProgressUpdate(values);
                        LaneActivity.this.laneIndex = values[0];
                    }

                    // A null result shows the failure text; otherwise a new lane is adopted with
                    // its isbn set to laneId, while an existing lane only takes the new path and
                    // keeps the permission set by loadLane.
                    protected void onLaneLoaded(LaneInfo loadedLaneInfo) {
                        if (loadedLaneInfo == null) {
                            statusText.setText(":(");
                            progressText.setText(R.string.txt_load_failed);
                        } else {
                            if (LaneActivity.this.laneInfo == null) {
                                LaneActivity.this.laneInfo = loadedLaneInfo;

                                if (LaneActivity.this.laneId != null) {
                                    LaneActivity.this.laneInfo.isbn = LaneActivity.this.laneId;
                                }
                            } else {
                                LaneActivity.this.laneInfo.path = loadedLaneInfo.path; // update lane path by new one
                            }

                            applyLane(LaneActivity.this.laneInfo);
                        }
                        // remove progress wheel
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_content);
                        layout.removeView(progressWheel);
                    }
                }.start();
            }
        });
    }

    /**
     * Restores the list to the saved reading position and records a starting position for lanes
     * opened for the first time.
     */
    private void updateRecent() {
        if(laneInfo == null) {
            return;
        }

        // Left offset that centres a cover, e.g. width 1080 and cover width 400 give (1080 - 400)
        // / 2 = 340 pixels.
        int offset = (contentLayout.getWidth() - getResources().getDimensionPixelSize(R.dimen.cover_width)) / 2;

        recentMap = BookmarkStore.loadElementMap(getRecentKey());
        if (recentMap.containsKey(laneInfo.isbn)) {
            ReadingPosition pos = recentMap.get(laneInfo.isbn);
            // A saved position of 4 selects list position 5, since the header spacer occupies
            // position 0.
            pageList.setSelectionFromLeft(pos.getPosition() + 1, offset);
        } else {
            // A first visit stores position 0 with an empty element and selects position 1, the
            // first section.
            recentMap.put(laneInfo.isbn, new ReadingPosition(0, ""));
            pageList.setSelectionFromLeft(1, offset);
        }

        BookmarkStore.saveElementMap(recentMap, getRecentKey());
    }


    /**
     * Handles results from the reader (request code 106, sent by openReader) and the recent screen
     * (111, sent by openRecentReader); codes 100 and 107 are ignored either way.
     */
    protected void onLaneResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 107:
                    // do nothing
                    break;
                case 106:

                    if(laneInfo == null) {
                        return;
                    }

                    // Reloads the stored lane so permission changes made while the reader was open
                    // are copied into laneInfo.
                    LaneInfo oldLaneInfo = DatabaseManager.getInstance().findLaneByIsbn(laneId);
                    if (oldLaneInfo != null) { // upgrade current permission value
                        laneInfo.setPermissionAndEndTime(oldLaneInfo.refreshPermission(), oldLaneInfo.getEndTime());
                    }

                    updateRecent();

                    // The list and menu are refreshed only when the lane still has no permission
                    // and the stored copy does not also have 0.
                    if (laneInfo.refreshPermission() > 0) {
                        return;
                    }


                    if (oldLaneInfo != null && oldLaneInfo.refreshPermission() == 0) {
                        return;
                    }

                    if (oldLaneInfo != null) {
                        laneInfo.setPermissionAndEndTime(oldLaneInfo.refreshPermission(), oldLaneInfo.getEndTime());
                    }

                    laneAdapter.notifyDataSetChanged();
                    supportInvalidateOptionsMenu();
                    break;
            }
            return;
        }

        switch (requestCode) {
            case 100:
                // do nothing
                break;
            case 107:
                break;
            case 111:
                // The recent screen returns the chosen bookmark; an unknown section name maps to
                // position 0 in findElementPosition.
                final Bookmark bookmark = (Bookmark) data.getExtras().get("bookmark");
                LogUtil.debug(TAG, "Bookmark resulted: " + bookmark);

                final int position = findElementPosition(bookmark.getSection());

                // After 500 ms on the main looper the reader opens at the bookmark's section, with
                // the bookmark position passed as startElementId.
                Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LaneActivity.this, getReaderClass());

                        intent.putExtra("laneInfo", laneInfo);
                        intent.putExtra("laneIndex", laneIndex);
                        intent.putExtra("position", position);
                        intent.putExtra("startElementId", bookmark.getPosition());

                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    }
                }, 500);
        }
    }

    /**
     * Linear search by exact section name; with no match it returns 0, so the first section opens,
     * and a null id is rejected by Checks.
     */
    private int findElementPosition(String elementId) {
        Checks.checkNotNull(elementId);

        for (int i = 0; i < laneIndex.sections.size(); i++) {
            CatalogSection section = laneIndex.sections.get(i);

            if (section.name.equals(elementId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Sets both spacers to half the space beside one cover, e.g. width 1080 and cover width 400
     * give 340 pixels each, then shows the overlay only while its height fits above the page list.
     */
    private void updateLayout() {
        int coverAreaWidth = getResources().getDimensionPixelSize(R.dimen.cover_width);
        int emptyWidth = (contentLayout.getWidth() - coverAreaWidth) / 2;

        AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(emptyWidth,
                AbsHListView.LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(layoutParams);
        footerSpacerView.setLayoutParams(new AbsHListView.LayoutParams(emptyWidth,
                AbsHListView.LayoutParams.MATCH_PARENT));


        // The page list's top edge, in pixels within its parent, is the height limit for the
        // overlay.
        int alphaThreshold = pageList.getTop();


        if (overlayLayout.getHeight() > alphaThreshold) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        updateRecent();
    }

    /**
     * Local base URL; initPaths adds a trailing slash.
     */
    protected abstract String getBaseUrl();

    protected abstract String getLaneId();

    protected abstract String getRemoteBaseUrl();

    /**
     * Decides whether the bookmarks menu item is shown.
     */
    protected abstract boolean isLaneDownloaded();

    protected abstract void showDownloads();

    protected abstract void showBookmarks();

    /**
     * BookmarkStore key under which the recent reading positions of lanes are kept.
     */
    protected abstract String getRecentKey();

    /**
     * A view may have only one parent, so the shared searchView is detached from any earlier menu
     * before it becomes the action view again.
     */
    public boolean createLaneMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lane, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);


        // The search view is attached to the menu item directly.
        if (searchView.getParent() != null) {
            ((ViewGroup) searchView.getParent()).removeView(searchView);
        }


        MenuItemCompat.setActionView(searchItem, searchView);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The bookmarks item is visible only while isLaneDownloaded() is true.
     */
    public boolean prepareLaneMenu(Menu menu) {
        MenuItem bookmarkItem = menu.findItem(R.id.action_bookmarks);
        if (isLaneDownloaded()) {
            bookmarkItem.setVisible(true);
        } else {
            bookmarkItem.setVisible(false);
        }

        return true;
    }

    /**
     * Home always goes back; other items are ignored until both laneIndex and laneInfo exist, and
     * every item is reported as handled.
     */
    public boolean onLaneMenuItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                handleBack();
                break;
            default:


                if (laneIndex == null || laneInfo == null) {
                    return true;
                }

                if (id == R.id.action_bookmarks) {
                    showBookmarks();
                } else if (id == R.id.action_download) {
                    downloadLane();
                } else if (id == R.id.action_delete) {
                    deleteLane();
                } else if (id == R.id.action_reload) {
                    reloadRemoteLane();
                } else if (id == R.id.action_downloads) {
                    showDownloads();
                } else if (id == R.id.action_recent) {
                    openRecentReader();
                }
        }

        return true;
    }

    /**
     * Started with request code 111, so the bookmark it returns is handled in onLaneResult, which
     * opens the reader there.
     */
    private void openRecentReader() {
        if(laneInfo != null && laneIndex != null) {
            Analytics.trackScreen("Recently Reading Screen");

            Intent intent = new Intent(this, getRecentClass());

            intent.putExtra("LaneInfo", laneInfo);
            intent.putExtra("LaneIndex", laneIndex);
            startActivityForResult(intent, 111);
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
        }

    }

    protected abstract Class getRecentClass();

    /**
     * Shares the lane title as subject and a store link built from the isbn as text; if no app can
     * take ACTION_SEND, nothing happens.
     */
    private void shareLane() {
        if(laneIndex == null || laneInfo == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String bookUrl = "http://books.example/store/view.php?i=" + laneInfo.isbn;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, laneInfo.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, bookUrl);

        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    /**
     * Behavior when an item of the page list is pressed: opens the reader at that
     * section, or shows the no network dialog when the section is locked and offline.
     *
     * @param iv       imageView of page cover
     * @param position
     */
    private void onLaneItemClick(@NonNull final View iv, int position) {
        // A filtered adapter has fewer items than the catalog, so the tapped position is mapped
        // back by section name, e.g. item 1 of a 2-item result whose name is at catalog index 7
        // becomes 7.
        if (laneAdapter.getCount() < laneIndex.sections.size()) {
            CatalogSection section = (CatalogSection) laneAdapter.getItem(position);
            position = laneIndex.indexOfSection(section.name);
        }

        if (position < 0 || position >= laneIndex.sections.size()) {
            return;
        }

        CatalogSection section = laneIndex.sections.get(position);
        // A section is locked when the lane permission is 0 or below and its type is not "public",
        // compared without case; locked sections never open the reader, and when offline the
        // no-network dialog appears.
        if (laneInfo.refreshPermission() <= 0 && !section.type.equalsIgnoreCase("public")) {
            // no access to this page
            if (!AppUtils.isNetworkAvailable(this)) {
                // show no network dialog
                AppUtils.showNoNetworkDialog(this);
                return;
            }
        } else {
            openReader(position);
        }

        // The cast truncates, so only an alpha of 1.0 or more, not 0.5, causes the reset to 0
        // after 200 ms.
        float alpha = com.nineoldandroids.view.ViewHelper.getAlpha(iv);
        if ((int) alpha != 0) {
            // reset the alpha of the pressed item
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.nineoldandroids.view.ViewHelper.setAlpha(iv, 0.0f);
                }
            }, 200);
        }
    }

    protected abstract void onPageReady(String url);

    /**
     * Opens the reader with request code 106, so its result is handled in onLaneResult; the recent
     * map is passed as a Serializable extra.
     */
    private void openReader(int position) {
        Intent intent = new Intent(LaneActivity.this, getReaderClass());
        intent.putExtra("laneInfo", laneInfo);
        intent.putExtra("laneIndex", laneIndex);
        intent.putExtra("position", position);
        intent.putExtra("recentMap", (Serializable) recentMap);
        startActivityForResult(intent, 106);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);

    }

    protected abstract Class getReaderClass();

    /**
     * Result callbacks for the subclass's asynchronous lookups.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface BooleanStringCallback {
        void onResult(boolean result, String userId);
    }

    /**
     * Reports whether the lane key is free and a user id string that persistLane turns into
     * permission fields.
     */
    protected abstract void checkPermission(String key, BooleanStringCallback callback);

    /**
     * Fetches the text at a URL; downloadLane's dispatcher routes every download request through
     * it.
     */
    protected abstract void requestStringThen(String remoteLaneUrl, StringCallback callback);

    /**
     * Reports whether the given key is free; loadLane and fetchRemoteLane wait for its answer.
     */
    protected abstract void checkFree(String key, BooleanCallback callback);

    /**
     * Delete currently viewing lane.
     * <p/>
     * <ol>
     * <li>Remove the lane directory.</li>
     * <li>Update database.</li>
     * <li>Terminate current activity.</li>
     * </ol>
     */
    private void deleteLane() {
        // An IOException while deleting is only printed; the database entry is still removed and
        // the screen closes.
        File directory = new File(laneInfo.path);
        if (directory.isDirectory()) {
            try {
                FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DatabaseManager.getInstance().deleteLane(laneInfo);
        handleBack();
    }

    /**
     * Start downloading the lane, or show a network error when offline.
     */
    private void downloadLane() {
        // A StreamText with status -1 makes showError use the network error text.
        if (!AppUtils.isNetworkAvailable(this)) {
            showError(new StreamText(-1));
            return;
        }

        if(laneInfo == null || laneInfo.isbn == null || laneIndex == null) {
            return;
        }

        progressText.setText(getString(R.string.txt_downloading) + "...");
        loadingPanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        showLoading();

        LaneDownloadManager downloadManager = LaneDownloadManager.getInstance();
        LaneDownload lane = downloadManager.getLane(laneInfo.isbn);

        // Each call sets one concurrent download and a dispatcher that fetches through
        // requestStringThen.
        LaneDownloadManager.getInstance().setMaxConcurrent(1);
        LaneDownloadManager.getInstance().setDispatcher(new LaneDownloadManager.LaneDispatcher() {
            @Override
            public void dispatch(final String remoteUrl, final LaneDownloadManager.LaneResultCallback callback) {
                requestStringThen(remoteUrl, new StringCallback() {
                    @Override
                    public void onResult(String content) {
                        callback.onSuccess(content);
                    }
                });

            }
        });

        // A download is started only when none exists for this isbn; an existing one is just
        // observed again.
        if(lane == null) {
            downloadManager.startLane(this, laneInfo, laneIndex);
        }

        observeDownload();
    }

    /**
     * Status -1 means no network; any other code is shown as a server error with that code.
     */
    private void showError(StreamText data) {
        String errorMsg;
        if (data.statusCode != -1) {
            Log.i(TAG, "Error, APIResponse status code: " + data.statusCode);
            errorMsg = getString(R.string.txt_server_error) + " Status code " + data.statusCode;
        } else {
            errorMsg = getString(R.string.txt_network_error);
        }

        DialogHelper.showAlert(this, "Network Error",
                errorMsg, (DialogInterface.OnClickListener) null);
    }

    /**
     * Runs on the main looper so progress from download callbacks can update views.
     */
    class DownloadHandler extends Handler {
        public static final int MSG_COMPLETE = -1;
        public static final int MSG_PROGRESS = 1;
        public static final int MSG_FAILED = 2;

        public DownloadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    float progress = (Float) msg.obj;
                    LogUtil.debug(TAG, " handleMessage at: " + progress);
                    if (progress < 100) {
                        // Converts percent to sections, e.g. 45 percent of 10 sections gives (int)
                        // 4.5 = 4, shown as "4/10".
                        int section = (int) (progress / 100f * laneIndex.sections.size());

                        String subtitle = getString(R.string.txt_downloading) + "... ";
                        subtitle += section + "/" + laneIndex.sections.size();
                        progressText.setText(subtitle);
                    } else {
                        // At 100 percent the subtitle and downloaded label return, the spinner
                        // hides, and onPageReady gets remoteLaneUrl.
                        progressText.setText(laneInfo.subtitle);
                        retryButton.a(getResources().getString(R.string.txt_downloaded));
                        progressBar.setVisibility(View.GONE);
                        loadingPanel.setVisibility(View.VISIBLE);
                        onPageReady(remoteLaneUrl);
                    }
                    break;
                // Sent when the download is paused; dialogShown keeps the dialog to a single
                // showing.
                case MSG_COMPLETE:
                    if (!dialogShown) {
                        dialogShown = true;
                        DialogHelper.showReachLimitedDialog(LaneActivity.this);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    protected abstract void showLoading();

    /**
     * Connects the screen to a running download for this isbn; with none running it changes
     * nothing.
     */
    private void observeDownload() {
        LaneDownloadManager downloadManager = LaneDownloadManager.getInstance();
        LaneDownload lane = downloadManager.getLane(laneInfo.isbn);
        if(lane != null) {
            pageList.setOnScrollListener(lane.getScrollListener());
            progressText.setText(getString(R.string.txt_downloading) + "... ");
            lane.addGlobalListener(new LaneDownload.LaneListener() {
                @Override
                public void onStateChanged(int state) {
                    LogUtil.debug(TAG, "download " + String.valueOf(state));
                }

                @Override
                public void onProgress(float progress) {
                    // Each event gets a new handler bound to the main looper, so the message is
                    // handled on the UI thread.
                    new DownloadHandler().obtainMessage(DownloadHandler.MSG_PROGRESS, progress).sendToTarget();
                }

                @Override
                public void onResumed() {
                    DialogHelper.showUpgradeNotice(LaneActivity.this);
                }

                @Override
                public void onPaused() {
                    new DownloadHandler().obtainMessage(DownloadHandler.MSG_COMPLETE).sendToTarget();
                }
            });
        }
    }


    private void reloadRemoteLane() {
        fetchRemoteLane();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Implementation of the {@link SearchView} query text listener
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not filter; filtering happens only when a query is submitted.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // With no sections there is nothing to filter, and the event is still reported as handled.
        if (laneIndex == null || laneIndex.sections == null || laneIndex.sections.size() == 0) {
            return true;
        }

        if (query == null || query.trim().length() == 0) {
            // An empty or blank query restores the full list, but only when the adapter currently
            // shows a different number of items.
            if (laneAdapter.getCount() != laneIndex.sections.size()) {
                laneAdapter.setItems(laneIndex.sections);
                laneAdapter.notifyDataSetChanged();
            }
        } else {
            ArrayList<CatalogSection> filteredList = filterLanes(query);
            // The refresh is skipped only when the adapter already shows exactly these sections.
            if (isShowingSections(filteredList)) {
                return true;
            }

            laneAdapter.setItems(filteredList);
            laneAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Compares by reference, item by item, so the adapter counts as unchanged only when it holds
     * the same section objects in the same order.
     */
    private boolean isShowingSections(ArrayList<CatalogSection> list) {
        if (list.size() != laneAdapter.getCount()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != laneAdapter.getItem(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Filter laneIndex with the given query.
     *
     * @param query
     * @return the {@link CatalogSection}s whose title contains the query
     */
    private ArrayList<CatalogSection> filterLanes(String query) {
        // Query and titles are both passed through removeVietnameseAccents and lower-cased, and
        // only the query is trimmed; for example " Intro " becomes "intro" and matches a title
        // "Introduction".
        ArrayList<CatalogSection> list = new ArrayList<>();
        query = AppUtils.removeVietnameseAccents(query).toLowerCase().trim();

        for (CatalogSection section : laneIndex.sections) {
            String resource =
                    AppUtils.removeVietnameseAccents(section.title).toLowerCase();

            // /////////////////////////////////////////////
            // SIMPLE COMPARISION, section title
            // /////////////////////////////////////////////
            if (resource.contains(query)) {
                list.add(section);
            }
        }

        return list;
    }
}
