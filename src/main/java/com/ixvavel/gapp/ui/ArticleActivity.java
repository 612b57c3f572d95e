/*
 * Presents the sections of one lane, passed in the launching intent as a LaneInfo and a Catalog,
 * as pages in a ViewPager. Each page is a sign-in prompt, a zoomable hero photo or an
 * ArticleWebView, loaded from local files or first fetched through LaneDownloadManager, with
 * progress relayed to the page by DownloadHandler. Touches from the pager and its pages all pass
 * through onTouch into one gesture detector and one scale detector, and the touchedView field
 * decides how taps, scrolls and flings toggle the toolbar, turn pages or resize text. Page
 * selection updates currentPosition, the stored lane position and the reading-state file, while
 * bookmark changes and the last position are queued for sync through SyncManager. Section media is
 * downloaded on demand and played either by AudioService, whose broadcasts drive the audio
 * overlay, or in a separate video activity.
 */
package com.ixvavel.gapp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.AppConstants;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.audio.AudioReceiver;
import com.ixvavel.gapp.audio.AudioService;
import com.ixvavel.gapp.audio.VideoPlayerView;
import com.ixvavel.gapp.audio.model.AudioTrack;
import com.ixvavel.gapp.download.ArticleFileFetcher;
import com.ixvavel.gapp.download.MediaDownloadTask;
import com.ixvavel.gapp.executor.PriorityThreadPool;
import com.ixvavel.gapp.image.LaneDownload;
import com.ixvavel.gapp.image.LaneDownloadManager;
import com.ixvavel.gapp.glide.LocalFileLoader;
import com.ixvavel.gapp.model.AuthSession;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.PageRecord;
import com.ixvavel.gapp.model.ReadingPosition;
import com.ixvavel.gapp.model.action.AddBookmarkAction;
import com.ixvavel.gapp.model.action.BookmarkAction;
import com.ixvavel.gapp.model.action.RemoveBookmarkAction;
import com.ixvavel.gapp.model.action.SaveRecentPositionAction;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.helper.BookmarkStore;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.helper.SyncManager;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.ui.views.GImageViewTouch;
import com.ixvavel.gapp.ui.views.ToolbarController;
import com.ixvavel.gapp.ui.widget.ProgressWheel;
import com.ixvavel.gapp.ui.widget.ViewPager;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.Analytics;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Implements the gesture listeners itself, so the single GestureDetector built in setupContent
 * reports straight back to this activity; onTouch is installed on the pager, on each photo view
 * and, through ArticleWebListener, on each web view.
 */
public abstract class ArticleActivity extends BaseToolbarActivity implements
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    private static final String TAG = LogUtil.tag(ArticleActivity.class);
    private static final String SCREEN_NAME = "Section Screen";

    /**
     * Fetches the raw content for the given id; startSectionDownload's dispatcher calls it with
     * the lane isbn and forwards onContent and onError to the LaneDownloadManager callback.
     */
    protected abstract void requestContent(String url, ContentListener concetnListener);

    /**
     * Called first in PagePositionListener.onPageSelected, before handlePageSelected2, so
     * currentPosition still holds the previous page while it runs.
     */
    protected abstract void onPageIndexChanged(int position);

    /**
     * Invoked from onPageFinished each time a page's web content finishes loading, with the lane
     * title as the first argument.
     */
    protected abstract void onSectionChanged(String sectionName, int position);

    /**
     * Called from playVideo with the lane title and the tapped record's note, in that order.
     */
    protected abstract void onLinkTapped(String url, String isbn);

    /**
     * Names the file BookmarkStore loads and saves the reading-state map from; saveReadingState
     * also gives it to each web view as its article key.
     */
    protected abstract String getReadingStateFile();

    /**
     * Names the file the bookmark map is loaded from in setupContent and passed to toggleBookmark
     * when a bookmark changes.
     */
    protected abstract String getBookmarksFile();

    /**
     * Activity opened by onQuotePressed with the quote, the lane title as author and the cover
     * image.
     */
    protected abstract Class getQuoteActivityClass();

    /**
     * Activity opened from the bookmarks menu item under request code 111; its result pages to the
     * chosen bookmark.
     */
    protected abstract Class getBookmarkActivityClass();

    /**
     * Activity opened by openWebActivity with a "url" extra, for example the source of a
     * double-tapped image.
     */
    protected abstract Class getWebActivityClass();

    /**
     * Result callback for requestContent; a message passed to onError is also shown on the waiting
     * page through DownloadHandler.MSG_ERROR.
     */
    public interface ContentListener {
        public void onContent(String content);

        public void onError(String error);
    }

    /**
     * Compared against pageStates entries in handlePageSelected2: a text page whose state is at
     * least SINGLE_PAGE_MODE reopens with the toolbar and refresh spinner showing, while 0 reopens
     * it with them hidden.
     */
    private static final int SINGLE_PAGE_MODE = 1;
    private static final int SCROLL_MODE = 2;

    // page that last opened the media activity
    private int pendingPosition = -1;

    /**
     * Shows and hides the secondary toolbar; showChrome places it at the action bar's height.
     */
    private ToolbarController toolbarController;

    // Members
    private LaneInfo laneInfo;

    /**
     * Section list from the intent; every position in this class is an index into
     * laneContents.sections, and pageStates and resourceUrls are sized from it.
     */
    private Catalog laneContents;

    /**
     * Element to scroll to once the page at currentPosition has loaded; onPageFinished consumes it
     * and resets it to -1, and a bookmark result sets it again.
     */
    private int startElementId = -1;

    /**
     * Index of the shown page; -1 until setupContent sets it from the intent's position.
     */
    private int currentPosition = -1;
    /**
     * Element most recently reported as current by the shown web view; bookmarks and the position
     * queued on back press record it, and each page change resets it to 0.
     */
    private int currentElementId = 0;

    /**
     * Text of the current element, or the section title right after a page change; used as the
     * bookmark text.
     */
    private String currentTitle;

    /**
     * Tracks whether overlayView is shown, so setOverlayVisible animates only on an actual change.
     */
    private boolean barsVisible = true;

    // mode indicator for flipping
    private int pageStates[];

    // misc
    private Handler uiHandler;
    private Display display;

    // pager
    private ViewPager pager;
    private ArticlePagerAdapter pagerAdapter;
    private PagePositionListener pageListener;

    /**
     * Both detectors receive every event from onTouch; the scale detector only changes web view
     * font size, through PinchZoomListener.
     */
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // content loader
    private FileManager contentLoader;

    /**
     * Last view that passed an event to onTouch; the gesture callbacks, which receive no view,
     * branch on its type.
     */
    private View touchedView;
    /**
     * Overlay slid in and out by setOverlayVisible, driven by the audio receiver and by the chrome
     * methods while this lane's audio is active.
     */
    private View overlayView;
    /**
     * Holds the audio controls; it is visible only while the broadcast track belongs to this lane.
     */
    private View audioPanel;
    private TextView audioTitle;
    private TextView audioTime;
    private SeekBar audioSeekBar;
    private ImageButton playButton;

    /**
     * Track from the last audio broadcast, null after a Closed broadcast; startMediaDownload
     * compares its artist with the section name to avoid restarting the same track.
     */
    private AudioTrack currentAudio;
    /**
     * True while the broadcast track's title equals this lane's isbn, which is what playAudio
     * stores as the title; only then do chrome changes move the overlay.
     */
    private boolean audioActive;

    /**
     * Set once DownloadHandler has shown the limit dialog, so later MSG_LIMIT_REACHED messages in
     * this activity show nothing.
     */
    boolean downloadErrorShown = false;

    /**
     * Bookmarks per lane isbn, loaded in setupContent and replaced by the map toggleBookmark
     * returns.
     */
    private Map<String, List<Bookmark>> bookmarks;
    /**
     * Reading state per lane isbn; saveReadingState updates only an entry that already exists for
     * this lane.
     */
    private Map<String, ReadingPosition> readingStates;

    /**
     * Shows the text of a tapped note link; hideChrome hides it again.
     */
    private TextView noteView;

    /**
     * Its refreshing indicator serves as the page loading indicator while the toolbar is shown.
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * Cleared in onDestroy; download state changes reach the page only while it is true. Being
     * volatile, a write on one thread is seen by a listener reading it on another.
     */
    volatile boolean active;

    /**
     * Per page, the distinct http and https resources its web view reported loading;
     * onPageFinished passes that page's list to ArticleFileFetcher.
     */
    private ArrayList<String> resourceUrls[];

    /**
     * Receives the AudioService broadcasts registered in onStart. Closed resets the overlay and
     * controls; every other action first reads the track from the extras and shows the panel only
     * for this lane's track, then updates the controls for that specific action.
     */
    AudioReceiver audioReceiver = new AudioReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Closed carries no track, so it is handled and returns before the extras are read.
            if (action.equals("com.ixvavel.gapp.audio.broadcast.Closed")) {
                setOverlayVisible(false);

                currentAudio = null;
                audioActive = false;

                audioTitle.setText("");
                audioTime.setText("00:00");
                audioSeekBar.setProgress(0);
                playButton.setImageResource(android.R.drawable.ic_media_play);

                playButton.setEnabled(false);
                return;
            }

            // AudioChanged has no branch below, so for it the work ends after this panel update.
            currentAudio = (AudioTrack) intent.getExtras().get("audio");
            if (currentAudio.getTitle().equals(laneInfo.isbn)) {
                audioActive = true;
                audioPanel.setVisibility(View.VISIBLE);
            } else {
                audioActive = false;
                audioPanel.setVisibility(View.GONE);
            }

            if (action.equals("com.ixvavel.gapp.audio.broadcast.Started")) {
                playButton.setEnabled(true);

                if (audioActive) {
                    ArticleActivity.this.setOverlayVisible(true);
                }
            } else if (action.equals("com.ixvavel.gapp.audio.broadcast.Playing")) {
                int position = intent.getExtras().getInt("current_position");
                int duration = intent.getExtras().getInt("duration");

                // playAudio stores the display title in the track's url field, so this line shows
                // the section title.
                audioTitle.setText(currentAudio.getUrl());
                // Formats milliseconds as minutes and seconds: 125000 ms gives 2 minutes and 125 %
                // 60 = 5 seconds, shown as "02:05".
                audioTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position),
                        TimeUnit.MILLISECONDS.toSeconds(position) % 60L));
                // The seek bar range is the track duration, so its progress is in milliseconds and
                // is sent back unchanged as the SEEK extra.
                audioSeekBar.setMax(duration);
                audioSeekBar.setProgress(position);

                playButton.setImageResource(android.R.drawable.ic_media_pause);
            } else if (action.equals("com.ixvavel.gapp.audio.broadcast.Paused")) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }
    };

    /**
     * Returns early when the requested state equals barsVisible, so repeated calls from hideChrome
     * and showChrome do not replay the slide animation.
     */
    private void setOverlayVisible(boolean isVisible) {
        if (barsVisible == isVisible) {
            return;
        }

        barsVisible = isVisible;

        if (isVisible) {
            AppUtils.showWithSlideUp(overlayView);
        } else {
            AppUtils.hideWithSlideDown(overlayView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupContent looks up views by id, so the layout must be set before it runs.
        setContentView(R.layout.activity_article);

        active = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupContent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Toolbar toolbar2 = initToolbar();
        toolbar2.setNavigationIcon(R.drawable.ic_navigation_back);
        // The back arrow goes through onBackPressed, so leaving this way also queues the reading
        // position.
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar2);
    }

    /**
     * After a configuration change the current page and its two neighbours re-request their
     * visible content; getWebViewAt returns null for positions without a web view, which
     * pauseWebView ignores.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        pauseWebView(getWebViewAt(currentPosition));
        pauseWebView(getWebViewAt(currentPosition - 1));
        pauseWebView(getWebViewAt(currentPosition + 1));
    }

    /**
     * Schedules the web view to request its visible images and elements and redraw its
     * placeholders one second later; a null view is skipped.
     */
    private void pauseWebView(final ArticleWebView webView) {
        if (webView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.requestVisibleImages();
                    webView.requestVisibleElements();
                    webView.renderPlaceholders();
                }
            }, 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Initialize and setup all elements
     */
    private void setupContent() {
        // setupViews must find the pager before setupPager attaches the adapter, and setupAudioBar
        // fills the audio views here, before onStart registers the receiver that writes to them.
        setupImmersiveListener();
        setupDisplay();
        setupRefresh();
        setupViews();
        setupActionBarHelper();
        setupAudioBar();

        overlayView = findViewById(R.id.overlay);

        noteView = (TextView) findViewById(R.id.note);
        // The intent must carry laneInfo and laneIndex; position defaults to 0 and startElementId
        // to -1.
        Bundle data = getIntent().getExtras();

        // set content
        laneInfo = (LaneInfo) data.get("laneInfo");
        // A stored copy of the lane found by isbn replaces the intent's copy, so permissions saved
        // after sign-in take effect when the activity is recreated.
        LaneInfo refinedLane = DatabaseManager.getInstance().findLaneByIsbn(laneInfo.isbn);
        if (refinedLane != null) {
            laneInfo = refinedLane;
        }

        laneContents = (Catalog) data.get("laneIndex");

        // start position, this is loaded from the intent value
        int startPosition = data.getInt("position", 0);
        startElementId = data.getInt("startElementId", -1);

        // One state per section, all starting at 0, the state in which a page reopens with the
        // toolbar hidden.
        pageStates = new int[laneContents.sections.size()];
        for (int i = 0; i < pageStates.length; i++) {
            pageStates[i] = 0;
        }

        if (laneInfo != null && laneContents != null && startPosition >= 0) {
            setSubtitle(laneContents.sections.get(startPosition).title);
        }

        setupPager();

        // load and update reading state
        readingStates = BookmarkStore.loadElementMap(getReadingStateFile());

        // readingStates must be loaded first, since saveReadingState returns at once while the map
        // is null; the start page is then recorded and shown.
        saveReadingState(startPosition, null);
        pager.setCurrentItem(startPosition);
        currentPosition = startPosition;

        // The lane is written to the database only when its stored position differs from the page
        // being opened.
        if (laneInfo.currentPosition != startPosition) {
            laneInfo.currentPosition = startPosition;

            // save new lane info
            DatabaseManager.getInstance().saveLane(laneInfo);
        }
        // create gesture detector
        gestureDetector = new GestureDetector(this, this);
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());

        // One URL list per section, filled by onLoadResource as pages report resources.
        resourceUrls = new ArrayList[laneContents.sections.size()];
        for (int i = 0; i < resourceUrls.length; i++) {
            resourceUrls[i] = new ArrayList<>();
        }

        bookmarks = BookmarkStore.loadBookmarkMap(getBookmarksFile());

        // With no start element requested, the page starts at element 0.
        currentElementId = (startElementId != -1) ? startElementId : 0;
    }

    /**
     * Stores the page index, and the paragraph id when one is given, in this lane's reading state,
     * saves the whole map to getReadingStateFile, then hands the map and file name to the web view
     * at that position. A lane without an entry gets none added.
     */
    private void saveReadingState(final int position, String paragraphId) {
        // save current reading state
        if (readingStates == null) {
            return;
        }

        // update reading state
        if (readingStates.containsKey(laneInfo.isbn)) {
            readingStates.get(laneInfo.isbn).setPosition(position);

            if (paragraphId != null) {
                readingStates.get(laneInfo.isbn).setParagraphId(paragraphId);
            }
        }

        // The map is written even when this lane had no entry to update.
        BookmarkStore.saveElementMap(readingStates, getReadingStateFile());

        // update web content
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later on the main looper; if no web view exists at the position
                // by then, the update is skipped.
                ArticleWebView webView = getWebViewAt(position);
                if (webView != null) {
                    webView.setElementStates(readingStates);
                    webView.setArticleKey(getReadingStateFile());
                }
            }
        }, 1000);
    }

    /**
     * The controls only send intents to AudioService: the play button sends TOGGLE_PLAY and a user
     * drag on the seek bar sends SEEK with the position in milliseconds; the displayed values come
     * from the broadcasts in audioReceiver.
     */
    private void setupAudioBar() {
        audioPanel = findViewById(R.id.audio_panel);
        audioTitle = (TextView) audioPanel.findViewById(R.id.audio_title);
        audioTime = (TextView) audioPanel.findViewById(R.id.audio_time);
        audioSeekBar = (SeekBar) audioPanel.findViewById(R.id.audio_seek_bar);
        playButton = (ImageButton) audioPanel.findViewById(R.id.audio_play);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, AudioService.class);
                intent.setAction("TOGGLE_PLAY");
                startService(intent);
            }
        });

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by audioReceiver also calls this with fromUser false, so only drags
                // reach the service.
                if (fromUser) {
                    Intent intent = new Intent(ArticleActivity.this, AudioService.class);
                    intent.setAction("SEEK");
                    intent.putExtra("ms", progress);
                    startService(intent);
                }
            }
        });
    }

    private void setupActionBarHelper() {
        View root = findViewById(R.id.toolbar_container);

        toolbarController = new ToolbarController(root, getApplicationContext());
    }

    /**
     * The activity is the pager's touch listener, so swipes reach onTouch with touchedView equal
     * to the pager, which onScroll treats as a normal swipe.
     */
    private void setupPager() {
        pagerAdapter = new ArticlePagerAdapter();
        pageListener = new PagePositionListener();

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageListener);
        pager.setOnTouchListener(this);
    }

    private void setupViews() {
        pager = (ViewPager) findViewById(R.id.pager);

        contentLoader = new FileManager(this);

        // Created on the main thread here; it later runs the content retries, the media activity
        // start and the hero image scrolls.
        uiHandler = new Handler();
    }

    private void setupRefresh() {
        // The pull-to-refresh header is used only as a loading indicator: its background is made
        // transparent and its image removed, and immersive mode is applied once at the end.
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .setup(refreshLayout);

        // Make the header background transparent
        ViewGroup headerView = (ViewGroup) refreshLayout.getHeaderView().findViewById(R.id.header_content);
        headerView.setBackgroundColor(Color.TRANSPARENT);

        // Remove the header image
        View image = headerView.findViewById(R.id.header_image);
        headerView.removeView(image);

        registerForContextMenu(refreshLayout);

        setImmersiveUi();
    }

    private void setupDisplay() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // setup immersive
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Registers for the five audio broadcasts and marks RequestManager initialized; onStop clears
     * that flag, while the receiver is unregistered in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.ixvavel.gapp.audio.broadcast.Started");
        filter.addAction("com.ixvavel.gapp.audio.broadcast.Playing");
        filter.addAction("com.ixvavel.gapp.audio.broadcast.Paused");
        filter.addAction("com.ixvavel.gapp.audio.broadcast.AudioChanged");
        filter.addAction("com.ixvavel.gapp.audio.broadcast.Closed");

        registerReceiver(audioReceiver, filter);

        RequestManager.getInstance().setInitialized(true);
        Crashlytics.log("Starting ArticleActivity, position=" + currentPosition);
    }

    @Override
    public void onStop() {
        super.onStop();

        RequestManager.getInstance().setInitialized(false);
        Crashlytics.log("Stopping ArticleActivity, position=" + currentPosition);
    }

    /**
     * started is true between onResume and onPause; loadPageContent and the error dialogs check it
     * so that no page loads or alerts start while the activity is paused.
     */
    protected void onResume() {
        super.onResume();

        RequestManager.getInstance().setCacheEnabled(true);

        started = true;
    }

    protected void onPause() {
        super.onPause();

        RequestManager.getInstance().setCacheEnabled(false);

        started = false;
    }

    /**
     * The lane, including its last currentPosition, is saved before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        // save updated lane info
        DatabaseManager.getInstance().saveLane(laneInfo);

        super.onDestroy();

        unregisterReceiver(audioReceiver);

        active = false;
    }

    /**
     * Sets the toolbar title; a null text becomes an empty string.
     */
    private void setSubtitle(String subtitle) {
        if (subtitle == null) {
            subtitle = "";
        }

        Toolbar toolbar2 = initToolbar();
        toolbar2.setTitle(subtitle);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.article, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each invalidateOptionsMenu, which page changes, element changes and bookmark
     * toggles call. The bookmark icon turns active when this lane's bookmarks hold one equal to
     * the current section and element; the sign-in item hides once refreshPermission is positive.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.debug(TAG, "prepare option menu");

        MenuItem item = menu.findItem(R.id.action_bookmark);

        CatalogSection section = laneContents.sections.get(currentPosition);

        item.setIcon(R.drawable.ic_bookmark);

        if (bookmarks != null && bookmarks.containsKey(laneInfo.isbn)) {
            List<Bookmark> laneBookmarks = bookmarks.get(laneInfo.isbn);
            if (laneBookmarks != null) {
                for (Bookmark bookmark : laneBookmarks) {
                    if (bookmark.equals(new Bookmark(laneInfo.isbn, section.name, currentElementId))) {
                        item.setIcon(R.drawable.ic_bookmark_active);
                    }
                }
            }
        }

        MenuItem sync = menu.findItem(R.id.action_sign_in);
        if (laneInfo.refreshPermission() > 0) {
            sync.setVisible(false);
        }

        return true;
    }

    /**
     * Event Handling for Individual menu item selected Identify single menu
     * item by it's id
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_share) {
            shareArticle();
        } else if (item.getItemId() == R.id.action_sign_in) {
            onSignInRequested();
        } else if (item.getItemId() == R.id.action_toolbar) {
            // The secondary toolbar is placed below the action bar, using its height as the
            // offset.
            toolbarController.show(getSupportActionBar().getHeight());
            toolbarController.refresh();
        } else if (item.getItemId() == R.id.action_bookmark) {
            // mark this item as bookmark
            CatalogSection section = laneContents.sections.get(currentPosition);
            Bookmark bookmark = new Bookmark(laneInfo.isbn, section.name, currentElementId);
            bookmark.setText(currentTitle);

            bookmark.setText(currentTitle);

            // toggleBookmark returns the updated map for the bookmarks file; whether the bookmark
            // is in this lane's list afterwards decides whether an add or a remove is queued.
            bookmarks = BookmarkStore.toggleBookmark(bookmarks, bookmark, getBookmarksFile());
            // the change is queued for the server, as the reading position is
            List<Bookmark> marks = bookmarks.get(laneInfo.isbn);
            AddBookmarkAction added = new AddBookmarkAction();
            added.setText(currentTitle);
            // If the element was not bookmarked and now appears in the list, the AddBookmarkAction
            // carrying the element text is sent; otherwise a RemoveBookmarkAction, both with the
            // same isbn, section and element.
            BookmarkAction change = marks != null && marks.contains(bookmark) ? added : new RemoveBookmarkAction();
            change.setIsbn(laneInfo.isbn);
            change.setSection(section.name);
            change.setPosition(currentElementId);
            SyncManager.enqueueActions(Arrays.<SyncAction>asList(change));
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_bookmarks) {
            if (laneInfo == null || laneContents == null) {
                return true;
            }

            Analytics.trackScreen("Bookmark Screen");

            Intent bookmarkIntent = new Intent(this, getBookmarkActivityClass());
            bookmarkIntent.putExtra("LaneInfo", laneInfo);
            bookmarkIntent.putExtra("LaneIndex", laneContents);

            // Request code 111 is handled in onActivityResult, which pages to the returned
            // bookmark.
            this.startActivityForResult(bookmarkIntent, 111);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        return true;
    }

    /**
     * Every exit through back queues the current section name and element id as the lane's recent
     * position before finishing.
     */
    @Override
    public void onBackPressed() {

        // push reading log
        SaveRecentPositionAction log = new SaveRecentPositionAction();
        log.setIsbn(laneInfo.isbn);
        log.setSection(laneContents.sections.get(currentPosition).name);
        log.setPosition(currentElementId);

        SyncManager.enqueueActions(Arrays.asList(new SyncAction[]{log}));

        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Whenever the system bars change while the action bar is hidden, immersive mode is applied
     * again, so system UI stays hidden unless showChrome has shown the bars. Nothing is done below
     * KitKat, which lacks the immersive flag.
     */
    @TargetApi(11)
    private void setupImmersiveListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (!getSupportActionBar().isShowing()) {
                    setImmersiveUi();
                }
            }
        });
    }

    /**
     * Hides the navigation bar in immersive mode; clearImmersiveUi replaces these flags with
     * FULLSCREEN alone, letting the navigation bar return.
     */
    @TargetApi(11)
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @TargetApi(11)
    private void clearImmersiveUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void openWebActivity(String url) {
        Intent intent = new Intent(this, getWebActivityClass());
        intent.putExtra("url", url);
        this.startActivity(intent);
    }

    /**
     * The shared text is the section title and the lane URL with the section name appended; the
     * chooser opens only when some activity handles plain-text sends, so startActivity has a
     * target.
     */
    private void shareArticle() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        CatalogSection section = laneContents.sections.get(currentPosition);
        String url = laneInfo.url + section.name;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, laneInfo.title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, section.title + "\n" + url);

        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            // Verify the intent will resolve to at least one activity
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    /**
     * Request 108 clears pendingPosition before the result check, so the page can open its media
     * again however the player closed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the media player has closed, so its page may open the media again
        if (requestCode == 108) {
            pendingPosition = -1;
        }

        // Every branch below needs an OK result.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == AppConstants.REQUEST_CODE_2) {
            // The login screen answers with the e-mail and password, granted as the home's sign-in does.
            ApiClient.getInstance().passwordGrantAsync(data.getStringExtra("email"), data.getStringExtra("password"),
                    new Response.Listener<AuthSession>() {
                        @Override
                        public void onResponse(AuthSession response) {
                            // The lane's pages load again as the signed-in reader's: its permission, then the
                            // stored lane that onCreate reads, at the page shown.
                            ApiClient.getInstance().getLanePermission(laneInfo.isbn, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String json) {
                                    laneInfo.setPermissionFromJson(json);
                                    DatabaseManager.getInstance().saveLane(laneInfo);
                                    getIntent().putExtra("position", currentPosition);
                                    recreate();
                                }
                            }, null);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.debug(TAG, "Authenticate error: " + error);
                            // The failure alert appears only while the activity is resumed.
                            if (started) {
                                DialogHelper.showAlert(ArticleActivity.this, "Lumora", getString(R.string.error_generic), null);
                            }
                        }
                    });
        }

        if (requestCode == 111) {
            // navigate to specific page
            final Bookmark bookmark = (Bookmark) data.getExtras().get("bookmark");
            // The bookmark activity returns the chosen Bookmark; its section name is mapped back
            // to a page index.
            final int position = findPageIndex(bookmark.getSection());

            // The page change runs 500 ms later on the main looper; if the page's web view does
            // not exist yet, startElementId makes onPageFinished scroll once it loads.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(position, true);
                    currentPosition = position;

                    startElementId = bookmark.getPosition();
                    currentElementId = startElementId;

                    ArticleWebView webView = getWebViewAt(position);
                    if (webView != null) {
                        webView.scrollToElement(startElementId);
                    }
                }
            }, 500);
        }
    }

    /**
     * Linear search by section name; returns the first match, or -1 when no section has that name.
     */
    private int findPageIndex(String sectionName) {
        for (int iter = 0; iter < laneContents.sections.size(); iter++) {
            if (laneContents.sections.get(iter).name.equals(sectionName)) {
                return iter;
            }
        }

        return -1;
    }

    /**
     * Finds the page by its position tag; configurePage tags each web view, and findViewById on
     * that view matches the view itself by id. Returns null when no page exists there or it holds
     * no web view.
     */
    private ArticleWebView getWebViewAt(int position) {
        View view = pager.findViewWithTag(position);
        if (view != null) {
            return (ArticleWebView) view.findViewById(R.id.article_web_view);
        } else {
            return null;
        }
    }

    /**
     * Reads the section's encrypted file on an executor, decrypts it with a key derived from the
     * lane isbn and loads the HTML into the web view. Until the file exists the call repeats every
     * 500 ms; the loop ends once it exists or the activity pauses, as each retry checks started.
     */
    private void loadPageContent(final ArticleWebView webView, final int position) {
        if (!started) {
            return;
        }

        CatalogSection section = laneContents.sections.get(position);
        final String localPath = laneInfo.path + "/" + section.name;

        if (!SecureFileUtils.isSecureFile(localPath)) {
            LogUtil.debug(TAG, "Content local path not found");
            // retry until the content file exists
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPageContent(webView, position);
                }
            }, 500);

            return;
        }

        LogUtil.debug(TAG, "Content local path found: " + localPath);

        String articleKey = Codec.buildDeviceKey(laneInfo.isbn);
        contentLoader.readDecryptedOnExecutor(localPath, articleKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                if (result != null) {
                    // The base URL is the lane folder, so relative links and images in the HTML
                    // resolve to files beside the section file.
                    webView.loadDataWithBaseURL("file://" + laneInfo.path + "/", result, "text/html", "utf-8", null);
                    webView.setArticleId(result);
                }
            }
        });

    }

    /**
     * Only a Volley TimeoutError shows an alert; a null error, any other error, or a paused
     * activity is ignored.
     */
    private void onLoadError(VolleyError error) {
        if (error == null || !started) {
            return;
        }

        if (error.getClass().equals(com.android.volley.TimeoutError.class)) {
            DialogHelper.showAlert(this, getString(R.string.error_title),
                    getString(R.string.error_message), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Only absolute http and https URLs are kept, once each per page; the same image URL reported
     * twice is added once.
     */
    private void onLoadResource(String url, int position) {
        LogUtil.debug(TAG, "handle on load resource at position " + position);

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // collect potential background fetch
            if (!resourceUrls[position].contains(url)) {
                resourceUrls[position].add(url);
            }
        }
    }

    /**
     * Runs when a page finishes loading: it notifies the subclass, performs the pending scroll for
     * the current page, resets the page state, hides the chrome, and for remote pages starts a
     * background fetch of the page and the resources collected for it.
     */
    private void onPageFinished(final WebView view, String url, final int position) {
        LogUtil.debug(TAG, "handle on web page finished at position " + position);

        if (laneInfo != null) {
            onSectionChanged(laneInfo.title, position);
        }

        // startElementId is consumed by the first load of the current page, so later loads do not
        // jump back to it.
        if (startElementId > -1 && position == currentPosition) {
            ((ArticleWebView) view).scrollToElement(startElementId);

            startElementId = -1;
        }

        pageStates[position] = 0;

        if (getSupportActionBar().isShowing() != toolbarVisible) {
            toolbarVisible = getSupportActionBar().isShowing();
        }

        hideChrome();

        // only remote pages are fetched in the background
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }

        // For a private section a remote URL is fetched only if ".html.private?" occurs after its
        // first character; indexOf gives 0 or -1 otherwise, and both are rejected.
        if (laneContents.sections.get(position).isPrivate()) {
            if (url.indexOf(".html.private?") <= 0) {
                return;
            }
        }

        // Each finished remote page gets its own single-thread pool for one ArticleFileFetcher.
        PriorityThreadPool threadPool = new PriorityThreadPool(1, 1, 1L, TimeUnit.SECONDS);
        ArticleFileFetcher fetcher = new ArticleFileFetcher(this, laneInfo, url, resourceUrls[position]);
        threadPool.submit(fetcher);
    }

    /**
     * Ignored for pages other than the shown one. Below 90 percent the toolbar and refresh spinner
     * show as a loading indicator; at 90 or above both clear, so a load reporting 50 then 95 shows
     * and then hides them.
     */
    private void onProgressChanged2(WebView v, int progress, int position) {
        if (position != currentPosition) {
            return;
        }

        if (progress < 90) {
            if (!getSupportActionBar().isShowing()) {
                showChrome();
            }

            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setRefreshing(false);
            hideChrome();
        }
    }

    /**
     * Returns the hero image of a photo page found by its tag; any page whose root is not a
     * RelativeLayout, or whose hero view is not an ImageViewTouch, gives null.
     */
    private ImageViewTouch getHeroImageView(int position) {
        View parent = pager.findViewWithTag(position);
        if (parent == null) {
            return null;
        }

        // return null for media
        if (!(parent instanceof RelativeLayout)) {
            return null;
        }

        View heroView = parent.findViewById(R.id.hero_image);

        if (heroView == null || !(heroView instanceof ImageViewTouch)) {
            return null;
        }

        return (ImageViewTouch) heroView;
    }

    /**
     * Loads the section's hero file with Glide, bounded by the screen height and twice the screen
     * width, so a 1080 by 1920 screen requests 2160 by 1920. Private heroes go through
     * LocalFileLoader with a key derived from the isbn; neither path uses Glide's disk cache.
     * Nothing loads for a private section without permission or a missing file.
     */
    private void loadHeroImage(ImageViewTouch imageView, final int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels * 2;

        CatalogSection section = laneContents.sections.get(position);
        LogUtil.debug(TAG, "Loading hero photo: " + section.name);

        if (laneInfo.refreshPermission() == 0 && section.isPrivate()) {
            // section is private, and the client has no permission or
            // cannot connect to server

            return;
        }

        String fileName = laneInfo.path + "/" + section.hero;

        if (SecureFileUtils.isFile(fileName)) {
            LogUtil.debug(TAG, "Hero local path found: " + fileName);

            // The page state returns to 0 whenever the hero file is present.
            pageStates[position] = 0;

            if (section.isPrivate()) {
                // private section, decrypt the stored file
                String imageKey = Codec.encryptForDevice(laneInfo.isbn);

                com.bumptech.glide.Glide.with(getApplicationContext())
                        .using(new LocalFileLoader(imageKey))
                        .load(fileName)
                        .override(displayWidth, displayHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(fileName)
                        .override(displayWidth, displayHeight)
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        }

    }

    /**
     * Handles the current section's single media file. Nothing happens without media, for a
     * private section lacking permission, or when the playing track is already this section's. A
     * file neither on disk nor downloading starts a download at 0%; a file on disk and not
     * downloading opens as video or plays as audio, unless its page already opened the player.
     */
    private void startMediaDownload(View progressView) {
        // this will enforce for one media per page for now
        CatalogSection section = laneContents.sections.get(currentPosition);
        if (section.media == null || section.media.trim().length() == 0) {
            return;
        }

        if (section.isPrivate() && laneInfo.refreshPermission() == 0) {
            // let them see text content only
            return;
        }

        if (currentAudio != null && currentAudio.getArtist().equals(section.name)) {
            // silently ignore request
            return;
        }

        final int position = currentPosition;
        // Private media is cached with a .private suffix, which playAudio reads to mark the track
        // encrypted; media "a.mp3" in a private section is stored at the lane path plus
        // "/a.mp3.private".
        final String cachedPath = section.isPrivate() ? laneInfo.path + "/" + section.media + ".private" : laneInfo.path + "/" + section.media;

        // check with local path
        File localMedia = new File(cachedPath);
        // MediaDownloadTask.activeTasks is keyed by this cached path, so a second tap during a
        // download neither restarts it nor opens the partial file.
        if (!localMedia.isFile() && !MediaDownloadTask.activeTasks.containsKey(cachedPath)) {
            TextView videoLabel = (TextView) progressView.findViewById(R.id.media_label);
            videoLabel.setVisibility(View.VISIBLE);

            if (AppUtils.isVideoFile(cachedPath)) {
                videoLabel.setText(getString(R.string.downloading_video) + " 0%");
            } else {
                videoLabel.setText(getString(R.string.downloading_audio) + " 0%");
            }

            downloadContent(position, cachedPath);
        } else if (localMedia.isFile() && !MediaDownloadTask.activeTasks.containsKey(cachedPath)
                && pendingPosition != currentPosition) {
            if (AppUtils.isVideoFile(cachedPath)) {
                // The video activity is started from a later main-thread message rather than
                // inside this tap callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openMediaActivity(position, cachedPath);
                    }
                });
            } else {
                playAudio(position, cachedPath, section.title);
            }
        }
    }

    /**
     * Starts a MediaDownloadTask for the page's section: progress updates that page's label, and a
     * positive result opens or plays the file. The task is registered under the cached path before
     * it starts and removed when it finishes, whatever the result.
     */
    private void downloadContent(final int position, final String cachedPath) {
        final CatalogSection section = laneContents.sections.get(position);
        final MediaDownloadTask downloadTask = new MediaDownloadTask(this, laneInfo, section) {
            @Override
            protected void onPostExecute(Integer result) {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                onProgress(progress);
            }

            protected void onProgress(Integer... progress) {
                updateToolbarOffset(position, progress[0]);
            }

            public void handleResult(Integer result) {
                activeTasks.remove(cachedPath);

                if (result > 0) { // ensure that download task succeeds
                    onDownloadFinished(position, cachedPath, section.title);
                }
            }

        };

        // Limit and permission failures show their dialogs directly, without touching the page.
        downloadTask.setListener(new MediaDownloadTask.MediaDownloadListener() {
            @Override
            public void onLimitReached() {
                DialogHelper.showReachLimitedDialog(ArticleActivity.this);
            }

            @Override
            public void onReadPermissionDenied() {
                DialogHelper.showUpgradeNotice(ArticleActivity.this);
            }
        });

        MediaDownloadTask.activeTasks.put(cachedPath, downloadTask);

        downloadTask.start();
    }

    /**
     * Shows the media download progress on the page at the given position.
     *
     * @param position
     * @param progress
     */
    private void updateToolbarOffset(int position, int progress) {
        LogUtil.debug(TAG, "handle media download progress at position " + position + ": " + progress);

        // The label is found on the page tagged with the position, so progress for a destroyed
        // page is dropped; a progress of 42 on a video section reads as the downloading-video text
        // followed by " 42%".
        View pageView = pager.findViewWithTag(position);
        if (pageView == null) {
            return;
        }

        CatalogSection section = laneContents.sections.get(position);
        TextView videoLabel = (TextView) pageView.findViewById(R.id.media_label);
        if (videoLabel == null) {
            return;
        }

        if (videoLabel.getVisibility() != View.VISIBLE) {
            videoLabel.setVisibility(View.VISIBLE);
        }

        if (AppUtils.isVideoFile(section.media)) {
            videoLabel.setText(getString(R.string.downloading_video) + " " + progress + "%");
        } else {
            videoLabel.setText(getString(R.string.downloading_audio) + " " + progress + "%");
        }
    }

    /**
     * Opens the downloaded media of the page at the given position.
     *
     * @param position
     * @param cachedPath
     * @param audioTitle
     */
    private void onDownloadFinished(int position, String cachedPath, String audioTitle) {
        // If the page has been destroyed meanwhile, nothing opens or plays, but the file stays on
        // disk for the next tap.
        View pageView = pager.findViewWithTag(position);
        if (pageView == null) {
            return;
        }

        TextView videoLabel = (TextView) pageView.findViewById(R.id.media_label);
        if (videoLabel != null) {
            videoLabel.setVisibility(View.GONE);
        }

        if (AppUtils.isVideoFile(cachedPath)) {
            openMediaActivity(position, cachedPath);
        } else {
            LinearLayout audioBar = (LinearLayout) pageView.findViewById(R.id.audio_bar);
            if (audioBar != null) {
                audioBar.setVisibility(View.VISIBLE);
            }

            playAudio(position, cachedPath, audioTitle);
        }
    }

    /**
     * Builds the AudioTrack that audioReceiver later reads back: title holds the lane isbn, artist
     * the section name and url the display title. A path ending in .private also marks the track
     * paused and carries a device key from the isbn as its caption. Always returns true.
     */
    private boolean playAudio(int position, String cachedPath, String audioTitle) {
        CatalogSection section = laneContents.sections.get(position);

        AudioTrack obj = new AudioTrack();
        obj.setTitle(laneInfo.isbn);
        obj.setArtist(section.name);
        obj.setPlaying(true);
        obj.setLocalPath(cachedPath);
        obj.setUrl(audioTitle);

        if (cachedPath.endsWith(".private")) {
            obj.setPaused(true);
            obj.setCaption(Codec.encryptForDevice(laneInfo.isbn));
        }

        // process playing
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction("START");
        intent.putExtra("audio", obj);
        startService(intent);

        return true;
    }

    /**
     * pendingPosition marks the page whose player is open, which keeps startMediaDownload from
     * reopening it and hides that photo page's info icon until request 108 returns.
     */
    private void openMediaActivity(int position, String cachedPath) {
        pendingPosition = position;

        Intent mediaIntent = new Intent(this, VideoPlayerActivity.class);
        mediaIntent.putExtra("isbn", laneInfo.isbn);
        mediaIntent.putExtra("path", cachedPath);

        startActivityForResult(mediaIntent, 108);
    }

    /**
     * Plays the video of the given record inside the web view.
     *
     * @param v
     * @param record
     */
    private void playVideo(WebView v, PageRecord record) {
        if (v == null || record == null) {
            return;
        }

        // only allow to proceed if there is a network available
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showNoNetworkDialog(this);

            return;
        }

        // Analytics and the subclass hook run only when a page is current and the catalog is
        // loaded.
        if (currentPosition != -1 && laneContents != null) {
            Analytics.trackEvent("", "PLAY_VIDEO", laneInfo.title + ": "
                    + laneContents.sections.get(currentPosition).title + ": " + record.getNote());
            onLinkTapped(laneInfo.title, record.getNote());
        }

        // Players on neighbouring pages are removed before the new one plays in this web view.
        preloadNeighbors();

        final VideoPlayerView videoPlayerView = new VideoPlayerView(RequestManager.getInstance().getContext(), v, laneInfo.isbn, record);
        videoPlayerView.setActivity(this);
        videoPlayerView.play();

    }

    /**
     * This will destroy other video players on previous and next pages
     */
    private void preloadNeighbors() {
        if (pager == null) {
            return;
        }
        // The previous page is cleared only when the current index is above 1, and the next only
        // when one exists.
        if (pager.getCurrentItem() > 1) {
            ArticleWebView wv = getWebViewAt(pager.getCurrentItem() - 1);
            removeAudioViews(wv);
        }
        if ((pager.getCurrentItem()) < (pager.getAdapter().getCount() - 1)) {
            ArticleWebView wv = getWebViewAt(pager.getCurrentItem() + 1);
            removeAudioViews(wv);
        }
    }

    private void removeAudioViews(ArticleWebView webView) {
        if (webView == null) {
            return;
        }
        // Each lazy element record of the page may own a player and a thumbnail inside the web
        // view, both found by ids built from its page id.
        PageRecord[] associations = webView.getLazyElements();
        if (associations == null) {
            return;
        }
        for (int i = 0; i < associations.length; i++) {
            if (associations[i].getNote() != null && !associations[i].equals("")) {

                // The player view's id is the digits "2222" followed by the page id, parsed as an
                // int. For example, page id 37 gives 222237. The id must match the one used when
                // the player was added. A page id whose concatenated value exceeds the int range
                // cannot be a player id, so that record is skipped.
                int playerId;
                try {
                    playerId = Integer.parseInt("2222" + associations[i].getPageId());
                } catch (NumberFormatException e) {
                    continue;
                }
                VideoPlayerView videoPlayerView = (VideoPlayerView) webView.findViewById(playerId);
                if (videoPlayerView != null) {
                    // The thumbnail's id is "1111" followed by the same page id, so page id 37
                    // gives 111137; it is shown again once the player is removed.
                    webView.removeView(videoPlayerView);

                    // restore its thumbnail
                    ImageView thumbNail = (ImageView) webView
                            .findViewById(Integer.parseInt("1111"
                                    + associations[i].getPageId()));

                    if (thumbNail != null) {
                        thumbNail.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Runs once per actual page change, as a repeat of the current index returns at once. It
     * resets the current element to 0, takes the section title as current text, refreshes the
     * menu, saves the lane's new position and sets the chrome for the page type.
     */
    private void handlePageSelected2(int position) {
        LogUtil.debug(TAG, String.format("handlePageSelected(%d)", position));

        if (position == currentPosition) {
            return;
        }

        currentPosition = position; // this is a unique event
        currentElementId = 0;
        currentTitle = laneContents.sections.get(position).title;

        invalidateOptionsMenu();

        if (laneInfo.currentPosition != position) {
            laneInfo.currentPosition = position;

            // save new lane info
            DatabaseManager.getInstance().saveLane(laneInfo);
        }

        CatalogSection section = laneContents.sections.get(currentPosition);

        // Photo pages always open with the chrome hidden; text pages set the title and follow
        // their pageStates entry.
        if (section.hasHeroImage()) {
            refreshLayout.setRefreshComplete();

            hideChrome();
        } else {
            setSubtitle(section.title);

            // restore previous property
            if (pageStates[position] >= SINGLE_PAGE_MODE) {
                if (!getSupportActionBar().isShowing()) {
                    showChrome();
                }

                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            } else {
                refreshLayout.setRefreshComplete();
                hideChrome();
            }
        }

        trackPage();
    }

    private void trackPage() {
        String url = laneInfo.url + laneContents.sections.get(currentPosition).name;

    }

    /**
     * Entry point for touches from the pager, photo views and web views. Every event goes to the
     * scale detector first and then the gesture detector, whose result is returned, so the gesture
     * callbacks decide whether the event is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchedView = view; // indicates what currently touched view is.

        CatalogSection section = laneContents.sections.get(currentPosition);

        scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (touchedView != null
                && (touchedView instanceof ImageViewTouch ||
                (touchedView instanceof ArticleWebView && ((ArticleWebView) touchedView).getReadingMode().equals(ArticleWebView.ReadingMode.PAGINATION)))) {
            // keep the pager from intercepting touches on zoomable or paginated content
            pager.requestDisallowInterceptTouchEvent(true);
        }

        // onTouch returns this for down events through the detector, so false leaves the down
        // event to the touched view.
        return false;
    }

    /**
     * Toggles the media panel of a photo page whose section has title text. A showing progress
     * panel slides away, the chrome hides and the info panel returns; otherwise the info panel
     * hides, the progress panel slides up unless this lane's audio is active, the media starts and
     * the chrome shows. The info icon hides in both cases.
     */
    private void toggleImageInfo() {
        if (!laneContents.sections.get(currentPosition).hasTitleText()) {
            return;
        }

        // touchedView is the hero image here, so its parent is the photo page holding the panels.
        ViewGroup articlePage = (ViewGroup) touchedView.getParent();

        View associatedContent = articlePage.findViewById(R.id.info_icon);
        View panel = articlePage.findViewById(R.id.info_panel);

        if (associatedContent != null && associatedContent.getVisibility() == View.VISIBLE) {
            associatedContent.setVisibility(View.GONE);
        }

        View progressView = articlePage.findViewById(R.id.media_progress);

        // if info is shown, hide it
        if (progressView.getVisibility() == View.VISIBLE) {
            AppUtils.hideWithSlideDown(progressView);
            hideChrome();

            if (panel != null && panel.getVisibility() != View.VISIBLE) {
                panel.setVisibility(View.VISIBLE);
            }
        } else {
            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            }

            if (!audioActive) {
                AppUtils.showWithSlideUp(progressView);
            }

            // start download here
            startMediaDownload(progressView);

            showChrome();
        }
    }

    /**
     * A tap within the side margin, 50 pixels or 80 on tablets, hides the chrome and enables
     * readability with axis 2 below the top third and 1 above it; other taps toggle the chrome. In
     * a 1080 by 1800 view, a tap at x 1050, y 900 passes 1030 and 600, giving an edge tap with
     * axis 2.
     */
    private void handleTap(MotionEvent e) {
        int TOUCH_SENSITIVITY = 50;

        if (isTablet()) {
            TOUCH_SENSITIVITY = 80;
        }

        ArticleWebView articleView = (ArticleWebView) touchedView;

        int contentHeight = articleView.getHeight();
        int contentWidth = articleView.getWidth();

        int axis = (e.getY() > contentHeight / 3) ? 2 : 1;

        if ((e.getX() > contentWidth - TOUCH_SENSITIVITY) || (e.getX() < TOUCH_SENSITIVITY)) {
            hideChrome();
            articleView.enableReadabilityAt(axis); // read forward or backward
        } else {
            toggleChrome();
        }
    }

    /**
     * Hides the secondary toolbar and the action bar, re-enters immersive mode, hides any note,
     * and slides the audio overlay away while this lane's audio is active.
     */
    private void hideChrome() {
        toolbarController.hide();
        setToolbarVisible(false);
        setImmersiveUi();

        hideNote();

        if (audioActive) {
            setOverlayVisible(false);
        }
    }

    /**
     * Reverse of hideChrome except that a shown note stays; the action bar is shown before its
     * height is read as the toolbar offset.
     */
    private void showChrome() {
        setToolbarVisible(true);

        int offset = getSupportActionBar().getHeight();
        toolbarController.show(offset);
        clearImmersiveUi();

        if (audioActive) {
            setOverlayVisible(true);
        }
    }

    /**
     * Chooses by the toolbarVisible flag rather than by asking the action bar.
     */
    private void toggleChrome() {
        if (toolbarVisible) {
            hideChrome();
        } else {
            showChrome();
        }
    }

    /**
     * Dispatches on the last touched view: web views go to handleTap, photo views toggle their
     * media panel, and the pager or any other view toggles the chrome.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (touchedView instanceof WebView) {
            handleTap(ev);
        } else if (touchedView instanceof ImageViewTouch) {
            toggleImageInfo();
        } else {
            toggleChrome();
        }

        return false;
    }

    /**
     * In a web view, a double tap on an image opens its source URL in the web activity and any
     * other double tap toggles the chrome, and both are consumed; other views leave it unhandled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (touchedView instanceof WebView) {
            WebView webView = (WebView) touchedView;
            WebView.HitTestResult result = webView.getHitTestResult();

            if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                String sourceUrl = result.getExtra();
                openWebActivity(sourceUrl);
            } else {
                toggleChrome();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Hands horizontal drags back to the pager where the content cannot move further: a pager
     * swipe over 20 pixels hides the chrome, a web view at its horizontal edge releases the
     * intercept lock that onDown set, and an image that cannot scroll by the drag does the same.
     * Always returns false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchedView == pager) { // normal swiping actions
            if (getSupportActionBar().isShowing() && Math.abs(distanceX) > 20.0f) {
                refreshLayout.setRefreshComplete();

                hideChrome();
            }
        } else if (touchedView instanceof ArticleWebView) {
            ArticleWebView articleView = (ArticleWebView) touchedView;

            if (articleView.isAtHorizontalEdge(distanceX, distanceY)) {
                pager.requestDisallowInterceptTouchEvent(false);
            }

            handleVerticalScroll(e1, e2, distanceX, distanceY);
        } else if (touchedView instanceof ImageViewTouch) {
            ImageViewTouch imageView = (ImageViewTouch) touchedView;
            boolean hasForwardBounds = imageView.canScroll(-(int) distanceX);

            if (!hasForwardBounds) {
                pager.requestDisallowInterceptTouchEvent(false);
            }
        }

        return false;
    }

    /**
     * Hides the chrome when the user scrolls down more than 20 pixels while the action bar shows
     * and the step stays short of the content end. At scale 1.5 and content height 2000 the scaled
     * height is 3000; with scrollY 1000, view height 1800 and distanceY 30 the sum 2830 is below
     * it, so the chrome hides.
     */
    private void handleVerticalScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ArticleWebView articleView = (ArticleWebView) touchedView;
        articleView.checkReadabilityEnd();

        int contentHeight = (int) (articleView.getScale() * articleView
                .getContentHeight());
        int scrollValue = articleView.getScrollY();

        if ((getSupportActionBar().isShowing()) && (distanceY > 20.0f)) {
            if (contentHeight > scrollValue + articleView.getHeight()
                    + distanceY) {
                refreshLayout.setRefreshing(false);

                hideChrome();
            }

        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    /**
     * Reports from pages other than the shown one are ignored; for the shown page the element id
     * and text become current and the bookmark icon is refreshed.
     */
    private void setCurrentNote(int position, int elementId, String elementText) {
        if (this.currentPosition == position) {
            CatalogSection section = laneContents.sections.get(position);

            this.currentElementId = elementId;
            this.currentTitle = elementText;

            invalidateOptionsMenu();
        }
    }

    /**
     * The web view decides whether a fling is consumed for readability; independently, a downward
     * fling faster than 3000 pixels per second shows the chrome.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean immerseHandled = false;

        if (touchedView instanceof ArticleWebView) {
            ArticleWebView articleView = (ArticleWebView) touchedView;

            immerseHandled = articleView.isReadabilityFling(e1, e2, velocityX, velocityY);
        }

        if (velocityY > 3000) {
            showChrome();
        }

        return immerseHandled;
    }

    /**
     * Builds one page per section on demand. Web views carry their position as tag and photo pages
     * carry it on the page root, which is how getWebViewAt, getHeroImageView and
     * updateToolbarOffset find them.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return laneContents.sections.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            View view = createPage(container, position);
            // The page itself is the key returned to the pager, matching the identity check in
            // isViewFromObject.
            container.addView(view, 0);

            return view;
        }

        public View createPage(ViewGroup container,
                               int position) {
            CatalogSection section = laneContents.sections.get(position);
            // Private sections without permission get the sign-in page even when they have a hero
            // image; otherwise a hero image means a photo page and anything else an article page.
            View sectionView = section.isPrivate() && laneInfo.refreshPermission() == 0 ?
                    createPrivatePage(section) :
                    section.hasHeroImage() ?
                            createPhotoPage(position) :
                            createArticlePage(position);

            return sectionView;
        }

        /**
         * For non-photo pages the web view is marked not current and, when the page root carries a
         * DownloadHolder tag, its progress listener is detached from the lane download for this
         * section; the page is then removed.
         */
        @Override
        public void destroyItem(final ViewGroup container, int position, Object object) {
            CatalogSection section = laneContents.sections.get(position);

            if (!section.hasHeroImage()) {
                View articlePage = (View) object;
                ArticleWebView wv = (ArticleWebView) articlePage
                        .findViewById(R.id.article_web_view);
                if (wv != null) {
                    wv.setCurrent(false);
                    DownloadHolder d = (DownloadHolder) articlePage.getTag();
                    if (d != null) {
                        LaneDownload download = d.downloadTask.get();
                        download.removeListener(d.progressListener.get(),
                                section.name);
                    }
                }
            }

            container.removeView((View) object);
        }

        /**
         * Ties one page's download views and listener together for DownloadHandler. Every
         * reference is weak, so get() can return null once the page is gone; pageIndex is the
         * section the download serves.
         */
        class DownloadHolder {
            public WeakReference<LaneDownload.LaneListener> progressListener;
            public WeakReference<ProgressWheel> progressWheel;
            public WeakReference<TextView> titleView;
            public WeakReference<TextView> labelView;
            public WeakReference<TextView> subtitleView;
            public WeakReference<Object> target;
            public WeakReference<ViewGroup> container;
            public WeakReference<LinearLayout> downloadLayout;

            public WeakReference<LaneDownload> downloadTask;
            public int pageIndex;
        }

        /**
         * Moves download events onto the main looper and applies them to one holder's views; the
         * listeners create a new handler for each message.
         */
        class DownloadHandler extends Handler {
            public static final int MSG_LIMIT_REACHED = -1;
            public static final int MSG_STATE = 1;
            public static final int MSG_PROGRESS = 2;
            public static final int MSG_ERROR = 0;

            private String errorMessage = "Something went wrong when trying to sign private url";

            private DownloadHolder holder;

            public DownloadHandler(DownloadHolder holder) {
                super(Looper.getMainLooper());

                this.holder = holder;
            }

            public void setErrorMessage(String message) {
                errorMessage = message;
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The limit dialog shows at most once per activity; the case has no break, so
                    // it continues into default and also passes the message to
                    // super.handleMessage.
                    case MSG_LIMIT_REACHED:
                        if (!downloadErrorShown) {
                            downloadErrorShown = true;

                            DialogHelper.showReachLimitedDialog(ArticleActivity.this);
                        }
                    default:
                        super.handleMessage(msg);

                        break;

                    case MSG_ERROR:
                        // The error view appears one second after the failure is reported, with
                        // the message set through setErrorMessage.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showError(errorMessage);
                            }
                        }, 1000);

                        break;

                    case MSG_PROGRESS:
                        updateProgress((Float) msg.obj);

                        break;

                    case MSG_STATE:
                        onStateChanged((Integer) msg.obj);

                        break;
                }
            }

            private void updateProgress(Float progress) {
                if (holder != null && holder.progressWheel != null
                        && holder.progressWheel.get() != null) {
                    // Converts percent to wheel degrees: 50 percent becomes 50 * 360 / 100 = 180,
                    // with the text "50%".
                    holder.progressWheel.get().setProgress((int) (progress * 360 / 100));
                    holder.progressWheel.get().setText(progress.intValue() + "%");
                }
            }

            private void onStateChanged(Integer state) {
                // 2: download completed, reload the page
                if (state.equals(2)) {
                    LogUtil.debug(TAG, "Content download completed");

                    // Web view targets reload their decrypted content and photo targets their hero
                    // image; either way the page content shows and the download view hides.
                    if (holder.target.get() instanceof WebView) {
                        ArticleWebView target = (ArticleWebView) holder.target.get();
                        if (target != null) {
                            loadPageContent(target, holder.pageIndex);

                            holder.container.get().setVisibility(View.VISIBLE);
                            holder.downloadLayout.get().setVisibility(View.GONE);
                        }
                    } else if (holder.target.get() instanceof ImageViewTouch) {
                        ImageViewTouch target = (ImageViewTouch) holder.target.get();
                        if (target != null) {
                            loadHeroImage(target, holder.pageIndex);

                            holder.container.get().setVisibility(View.VISIBLE);
                            holder.downloadLayout.get().setVisibility(View.GONE);
                        }
                    }
                }
            }

            /**
             * Swaps the page to its download view with an error title, the message as subtitle and
             * the wheel reset to 0%; a photo target also tries loadHeroImage first, which loads
             * nothing while the file is missing.
             */
            private void showError(String message) {
                if (holder.target.get() instanceof WebView) {
                    ArticleWebView target = (ArticleWebView) holder.target.get();
                    if (target != null) {
                        holder.container.get().setVisibility(View.GONE);
                        holder.downloadLayout.get().setVisibility(View.VISIBLE);

                        holder.titleView.get().setText("Error signing url");
                        holder.subtitleView.get().setText(message);

                        holder.progressWheel.get().setText("0%");
                        holder.progressWheel.get().setProgress(0);
                    }
                } else if (holder.target.get() instanceof ImageViewTouch) {
                    ImageViewTouch target = (ImageViewTouch) holder.target.get();
                    if (target != null) {
                        loadHeroImage(target, holder.pageIndex);

                        holder.container.get().setVisibility(View.GONE);
                        holder.downloadLayout.get().setVisibility(View.VISIBLE);

                        holder.titleView.get().setText("Error signing url");
                        holder.subtitleView.get().setText(message);

                        holder.progressWheel.get().setText("0%");
                        holder.progressWheel.get().setProgress(0);
                    }
                }

            }
        }

        /**
         * Starts or resumes the download of the section at the given index.
         *
         * @param holder
         * @param holderIndex
         */
        private void startSectionDownload(final DownloadHolder holder, final int holderIndex) {
            LogUtil.debug(TAG, "initialize for section download");

            final CatalogSection section = laneContents.sections.get(holderIndex);

            LaneDownload downloadTask = LaneDownloadManager.getInstance()
                    .getLane(laneInfo.isbn);

            // The dispatcher is set on the shared manager at every call, so the holder of the most
            // recently created downloading page receives the MSG_ERROR of any later dispatch
            // failure.
            LaneDownloadManager.getInstance().setDispatcher(
                    new LaneDownloadManager.LaneDispatcher() {

                        @Override
                        public void dispatch(String isbn,
                                             final LaneDownloadManager.LaneResultCallback handler) {
                            requestContent(isbn, new ContentListener() {
                                @Override
                                public void onContent(String result) {
                                    handler.onSuccess(result);
                                }

                                @Override
                                public void onError(String message) {
                                    handler.onError(message);

                                    DownloadHandler e = new DownloadHandler(holder);
                                    e.setErrorMessage(message);

                                    e.obtainMessage(DownloadHandler.MSG_ERROR).sendToTarget();
                                }
                            });
                        }
                    });

            // If the lane already has a download, this section's listener joins it and the lane
            // gets high priority with one concurrent download; otherwise a single-section download
            // starts with concurrency 0 and is kept weakly in the holder, the only branch that
            // sets holder.downloadTask.
            if (downloadTask != null) {
                LaneDownloadManager.getInstance()
                        .setMaxConcurrent(1);

                LogUtil.debug(
                        TAG,
                        "section download manager found");

                downloadTask
                        .addListener(
                                holder.progressListener
                                        .get(),
                                section.name);
                LaneDownloadManager
                        .getInstance()
                        .activateHighPriority(
                                laneInfo.isbn);
            } else {
                LaneDownloadManager.getInstance()
                        .setMaxConcurrent(0);

                LogUtil.debug(
                        TAG,
                        "section download manager not found");
                downloadTask = LaneDownloadManager
                        .getInstance()
                        .startSingleLaneWithListener(
                                getApplicationContext(),
                                laneInfo,
                                section,
                                holder.progressListener
                                        .get());

                holder.downloadTask = new WeakReference<>(
                        downloadTask);
            }
        }

        /**
         * Shown for private sections without permission: only the title and a sign-in button,
         * whose login result recreates the activity with the lane's new permission.
         */
        private View createPrivatePage(final CatalogSection section) {
            LogUtil.debug(TAG, "Creating private content view");

            LayoutInflater layoutInflater = getLayoutInflater();
            View sectionLayout = layoutInflater.inflate(R.layout.page_private, null);

            TextView titleView = (TextView) sectionLayout.findViewById(R.id.private_title);
            titleView.setText(section.title);

            Button submitButton = (Button) sectionLayout.findViewById(R.id.sign_in_button);
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSignInRequested();
                }

            });

            return sectionLayout;
        }

        /**
         * Configures the web view for its position, then loads the section file if it is on disk,
         * or shows the download view and starts the section download, whose state-2 message later
         * calls loadPageContent.
         */
        private View createArticlePage(int position) {
            final CatalogSection section = laneContents.sections
                    .get(position);

            LayoutInflater layoutInflater = getLayoutInflater();

            View sectionLayout = layoutInflater.inflate(R.layout.page_article,
                    null);
            ArticleWebView webView = (ArticleWebView) sectionLayout
                    .findViewById(R.id.article_web_view);

            configurePage(webView, position);

            LinearLayout downloadLayout = (LinearLayout) sectionLayout
                    .findViewById(R.id.download_layout);

            String localPath = laneInfo.path + "/" + section.name;

            if (SecureFileUtils.isSecureFile(localPath)) {
                webView.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);

                loadPageContent(webView, position);
            } else {
                LogUtil.debug(TAG, "Creating section downloading page:" + section.name);

                // link to download page here
                final DownloadHolder holder = new DownloadHolder();
                initDownloadViews(webView, webView, downloadLayout, holder, position);

                startSectionDownload(holder, position);

            }

            return sectionLayout;
        }

        /**
         * Fills the holder for one page: the target to reload, the container and download layout
         * to swap, the wheel and two labels set to the section title and subtitle, and a listener
         * that forwards lane download events to DownloadHandler.
         */
        private void initDownloadViews(final Object target, final ViewGroup container,
                                       final LinearLayout downloadLayout, final DownloadHolder holder, final int position) {
            LogUtil.debug(TAG, "initialize downloading view");

            // bind downloading progress
            Typeface lightFont = Typeface.createFromAsset(getApplication()
                            .getAssets(),
                    "fonts/GuardianEgyp.ttf");
            holder.target = new WeakReference<Object>(target);
            holder.container = new WeakReference<ViewGroup>(container);
            holder.downloadLayout = new WeakReference<LinearLayout>(
                    downloadLayout);

            holder.progressWheel = new WeakReference<ProgressWheel>(
                    (ProgressWheel) downloadLayout.findViewById(R.id.progress_wheel));
            holder.titleView = new WeakReference<TextView>((TextView) downloadLayout
                    .findViewById(R.id.download_title));
            holder.titleView.get().setTypeface(lightFont);
            holder.titleView.get().setText(
                    laneContents.sections.get(position).title);

            holder.subtitleView = new WeakReference<TextView>(
                    (TextView) downloadLayout.findViewById(R.id.download_subtitle));
            holder.subtitleView.get().setTypeface(lightFont);
            holder.subtitleView.get().setText(
                    laneContents.sections.get(position).subtitle);

            holder.pageIndex = position;
            holder.progressListener = new WeakReference<LaneDownload.LaneListener>(
                    new LaneDownload.LaneListener() {

                        @Override
                        public void onStateChanged(final int messageState) {
                            LogUtil.debug(TAG,
                                    "handing download state change: "
                                            + messageState + "-" + active);
                            // State changes are dropped after onDestroy, when active is false;
                            // progress messages are sent without this check.
                            if (active) {
                                DownloadHandler handler = new DownloadHandler(
                                        holder);
                                handler.obtainMessage(
                                        DownloadHandler.MSG_STATE,
                                        messageState).sendToTarget();
                            }
                        }

                        @Override
                        public void onProgress(float totalSize) {
                            DownloadHandler handler = new DownloadHandler(
                                    holder);
                            handler.obtainMessage(
                                    DownloadHandler.MSG_PROGRESS, totalSize)
                                    .sendToTarget();
                        }

                        // onResumed shows the upgrade notice directly, while onPaused goes through
                        // MSG_LIMIT_REACHED so the limit dialog shows only once.
                        @Override
                        public void onResumed() {
                            LogUtil.debug(TAG, "on read permission not allowed exception");

                            DialogHelper.showUpgradeNotice(ArticleActivity.this);
                        }

                        @Override
                        public void onPaused() {
                            LogUtil.debug(TAG, "on reach limited membership items exception");

                            DownloadHandler handler = new DownloadHandler(
                                    holder);
                            handler.obtainMessage(
                                    DownloadHandler.MSG_LIMIT_REACHED)
                                    .sendToTarget();
                        }
                    });
        }

        /**
         * Create section with full screen image as content
         */

        private View createPhotoPage(final int position) {
            LogUtil.debug(TAG, "creating photo view page");

            CatalogSection section = laneContents.sections.get(position);

            LayoutInflater layoutInflater = getLayoutInflater();
            View articlePage = layoutInflater.inflate(R.layout.page_photo,
                    null);
            // The position tag on the page root lets getHeroImageView, getWebViewAt and
            // updateToolbarOffset find this page.
            articlePage.setTag(position);

            ViewGroup container = (ViewGroup) articlePage.findViewById(R.id.page_container);
            LinearLayout downloadLayout = (LinearLayout) articlePage
                    .findViewById(R.id.download_layout);

            final GImageViewTouch imageView = (GImageViewTouch) articlePage.findViewById(R.id.hero_image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // After layout the hero is zoomed and shifted when its fitted height differs from the
            // view height by more than a pixel. An image wider than 1.3 times its height zooms to
            // 2; the shift is width * (viewHeight / imageHeight - 1) / 2, so a 1000 by 500 image
            // in a 1500-high view shifts by 1000 * (3 - 1) / 2 = 1000.
            imageView.setOnLayoutChangeListener(new ImageViewTouchBase.OnLayoutChangeListener() {
                @Override
                public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                    RectF bounds = imageView.getBitmapRect();
                    if (bounds == null) {
                        return;
                    }

                    float height = bounds.bottom - bounds.top;
                    float width = bounds.right - bounds.left;

                    boolean isSquare = width / height > 1.3f ? true : false;

                    float baseSize = bottom - top;
                    float gap = baseSize - height;
                    if (Math.abs(gap) <= 1.0f) {
                        return;
                    }
                    // move the image up/down somehow
                    final float dx = (width * ((baseSize / height) - 1)) / 2;

                    if (isSquare) {
                        imageView.zoomTo(2.0f, 1);
                    }

                    // The horizontal scroll is posted rather than run inside the layout callback.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.scrollBy(dx, 0.0f);
                        }
                    });
                }
            });

            // Touches on the hero go to onTouch, which sets touchedView to this image.
            imageView.setOnTouchListener(ArticleActivity.this);

            // load additional information
            TextView titleView = (TextView) articlePage.findViewById(R.id.photo_title);
            // Title and subtitle views are hidden when their text is null or blank.
            if (section.title != null && section.title.trim().length() > 0) {
                titleView.setText(section.title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView subtitleView = (TextView) articlePage.findViewById(R.id.photo_subtitle);
            if (section.subtitle != null
                    && section.subtitle.trim().length() > 0) {
                subtitleView.setText(section.subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            ImageView infoIcon = (ImageView) articlePage.findViewById(R.id.info_icon);
            AppUtils.setImageAlphaCompat(infoIcon, 200);

            // The info icon is hidden when the section has no media or when this page's player is
            // open.
            if (section.media == null || section.media.trim().length() == 0 || pendingPosition == position) {
                infoIcon.setVisibility(View.GONE);
            }

            // A hero already on disk loads at once; otherwise the download view shows until the
            // state-2 message loads it.
            String filePath = laneInfo.path + "/" + section.hero;
            if (SecureFileUtils.isFile(filePath)) {
                LogUtil.debug(TAG, "Loading photo from local: " + filePath);

                // immediately load from disk
                loadHeroImage(imageView, position);

                container.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                LogUtil.debug(TAG, "Creating section downloading page: " + section.hero);

                final DownloadHolder holder = new DownloadHolder();
                initDownloadViews(imageView, container, downloadLayout, holder, position);
                startSectionDownload(holder, position);
            }

            return articlePage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Binds web view callbacks to the page position they came from and forwards them to the
     * activity methods that need that position.
     */
    class ArticleWebListener extends ArticleWebView.ArticleListener {
        private int position;

        public ArticleWebListener(int position) {
            this.position = position;
        }

        @Override
        public void onResourceLoaded(WebView webView, String url) {
            onLoadResource(url, position);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            ArticleActivity.this.onPageFinished(webView, url, position);
        }

        @Override
        public void onCurrentElementChanged(int eid, String text) {
            LogUtil.debug(TAG, String.format("On element changed, id: %d, text: %s", eid, text));
            setCurrentNote(position, eid, text);
        }

        // handles links clicked inside the article
        @Override
        public void onUrlClicked(WebView view, String url, PageRecord record) {
            int index;
            if (url.startsWith("file://")) {
                Analytics.trackScreen("TOC Screen");

                index = url.lastIndexOf("/");
                if (index >= 0) {
                    String articleName = url.substring(index + 1);

                    // update current view
                    index = laneContents.indexOfSection(articleName);

                    if (index >= 0) {
                        pager.setCurrentItem(index);
                    }
                }
            } else if (url.startsWith(laneInfo.url)) { // local section
                String sectionName = url.substring(laneInfo.url.length());
                index = laneContents.indexOfSection(sectionName);
                if (index >= 0) {
                    pager.setCurrentItem(index);
                }
            } else if (url.startsWith("http")) {
                // play video links in place instead of handing them to another app
                int mp4Index = url.lastIndexOf(".") + 1;
                String fileType = url.substring(mp4Index);
                if (fileType != null
                        && !fileType.isEmpty()
                        && (fileType.startsWith("mp4") || fileType
                        .startsWith("m3u8"))) {
                    playVideo(view, record);
                } else {
                    Intent registryIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(registryIntent);
                }
            } else if (url.startsWith("call:")
                    && url.contains("call:doViewNote")) {
                Analytics.trackScreen("Note Screen");
                // The note is the text between the 16-character "call:doViewNote(" prefix and the
                // final character, so "call:doViewNote(a%20b)" yields "a%20b", which is then
                // URL-decoded.
                String note = "call:doViewNote(";
                String encodeNote = url.substring(note.length(),
                        url.length() - 1);
                encodeNote = AppUtils.safeUrlDecode(encodeNote);

                showNote(encodeNote);
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            onProgressChanged2(webView, progress, position);
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            return ArticleActivity.this.onTouch(v, motionEvent);
        }

        @Override
        public void onReadingModeChanged(ArticleWebView webView, ArticleWebView.ReadingMode lastReadingMode,
                                         ArticleWebView.ReadingMode currentReadingMode) {
            // Leaving pagination mode reloads the page content from its file, with the lane info
            // set again.
            if (lastReadingMode == ArticleWebView.ReadingMode.PAGINATION) {
                webView.setArticleInfo(laneInfo);
                loadPageContent(webView, position);
            }

        }

        @Override
        public void onQuotePressed(String quote) {

            String backgroundPath = laneInfo.path + "/" + laneInfo.cover;

            Intent quoteIntent = new Intent(ArticleActivity.this,
                    getQuoteActivityClass());
            quoteIntent.putExtra("quote", quote);
            quoteIntent.putExtra("author", laneInfo.title);
            quoteIntent.putExtra("imageUrl", "file://" + backgroundPath);

            startActivity(quoteIntent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * Gives a new web view its lane, catalog, position and listener, tags it with its position for
     * getWebViewAt and clears its cache. The page at currentPosition is marked current and earlier
     * pages pagination pending; later pages get neither.
     */
    private void configurePage(ArticleWebView webView, final int position) {
        webView.setArticleInfo(laneInfo);
        webView.setArticleSource(laneContents);
        webView.setPosition(position);

        webView.setArticleCallback(DatabaseManager.getInstance());
        webView.setTag(position);
        webView.setListener(new ArticleWebListener(position));
        webView.clearCache(true);

        if (position == currentPosition) {
            webView.setCurrent(true);
        } else if (position < currentPosition) {
            webView.markPaginationPending();
        }

    }

    /**
     * Turns large pinches into font size steps on the touched web view: a spreading pinch enlarges
     * and a closing one shrinks once the span changes by at least 170 pixels. Returning false
     * below that keeps the detector's previous span, so small moves add up until they cross the
     * threshold.
     */
    class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (Math.abs(detector.getPreviousSpan() - detector.getCurrentSpan()) < 170) {
                return false;
            }

            if (detector.getPreviousSpan() < detector.getCurrentSpan()) {
                if (touchedView instanceof ArticleWebView) {
                    ((ArticleWebView) touchedView).increaseFontSize();
                }
            } else if (detector.getPreviousSpan() > detector.getCurrentSpan()) {
                if (touchedView instanceof ArticleWebView) {
                    ((ArticleWebView) touchedView).decreaseFontSize();
                }
            }

            return true;
        }
    }

    /**
     * On each selection it notifies the subclass, updates the current page state, saves the
     * reading position, logs an analytics event by page type and publishes the index in
     * ArticleWebView.selectionIndex.
     */
    class PagePositionListener extends ViewPager.PageChangeListener {

        @Override
        public void onPageSelected(int position) {
            onPageIndexChanged(position);
            handlePageSelected2(position);

            saveReadingState(position, null);

            // record page selection
            CatalogSection section = laneContents.sections.get(position);

            if (section.hasHeroImage()) {
                if (isPrivatePage(section)) {
                    Analytics.trackEvent("Lane", "OPEN_IMAGE_SECTION", laneInfo.title + ": " + section.title);
                    Analytics.trackScreen("Media Screen");
                } else {
                    Analytics.trackEvent("Lane", "OPEN_IMAGE_SECTION", laneInfo.title + ": " + section.title);
                    Analytics.trackScreen("Image Screen");
                }
            } else {
                Analytics.trackEvent("Lane", "OPEN_SECTION", laneInfo.title + ": " + section.title);
                Analytics.trackScreen("Section Screen");
            }

            ArticleWebView.selectionIndex = position;
        }

        /**
         * True for sections with non-blank media, which the analytics above report as the media
         * screen.
         */
        private boolean isPrivatePage(CatalogSection section) {
            return section.media != null && section.media.trim().length() > 0;
        }
    }

    /**
     * Large and extra-large screen layouts count as tablets, which widens the edge tap margin in
     * handleTap from 50 to 80 pixels.
     */
    public boolean isTablet() {
        return (getApplicationContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The note stays visible until the next hideChrome.
     */
    private void showNote(String text) {
        noteView.setText(text);

        if (noteView.getVisibility() == View.GONE) {
            noteView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNote() {
        noteView.setVisibility(View.GONE);
    }

    /**
     * Both the menu item and the private page button start login; its result is handled under
     * AppConstants.REQUEST_CODE_2 in onActivityResult.
     */
    private void onSignInRequested() {
        startActivityForResult(new Intent(this, LoginActivity.class), AppConstants.REQUEST_CODE_2);
    }

}
