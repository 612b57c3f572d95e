/*
 * Shows one course's detail page: a preview video or image above lists of the course and its
 * chapters, with chapters playable in place. The link URL and title come from the starting intent,
 * and loadContent is the single rebuild path. It inflates one of three layouts (full screen,
 * tablet landscape or portrait) into contentContainer, makes the matching adapters, then fetches
 * the detail once through the activity's own SpiceManager or rebinds the cached skillLaneInfo.
 * Binding starts the player fragment or shows the image, and flattens the parts into one chapter
 * list off the main thread. A chapter tap asks the application-wide manager for a streaming URL
 * and plays it, while fullScreen, orientation, player and playbackPosition are shared across
 * rebuilds.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.skilllane.SkillLaneMinimalRemotePlayer;
import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.custom.CustomLinearLayoutManager;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter;
import melnevex.libv3.ui.skilllane.section.ShortDetailAdapter;
import melnevex.libv3.ui.skilllane.section.DetailWithOutlineAdapter;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class SkillLaneDetailActivity extends ObAppCompatActivity {
    /**
     * Intent extra naming the detail to fetch; when it is missing or empty, loadDetail only logs
     * and shows a toast, and the page stays empty.
     */
    public static final String EXTRA_LINK_URL = "LINK_URL_KEY";
    /**
     * Optional intent extra; a non-empty value replaces the default title string from resources.
     */
    public static final String EXTRA_DETAIL_TITLE = "DETAIL_TITLE_KEY";
    private String title;
    private CustomLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageView previewImageView;
    private String linkUrl;
    /**
     * Per-activity manager for the detail request only, started lazily in loadDetail and asked to
     * stop in onStop; chapter streaming URLs go through the application-wide manager instead.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private AspectRatioFrameLayout aspectRatioLayout;
    private FrameLayout playerContainer;
    private SkillLaneMinimalRemotePlayer player;
    /**
     * True while the preview image stands in for a player; a chapter tap then builds a new player
     * through playVideo rather than reusing one.
     */
    private boolean showPreviewImage;
    /**
     * Taken from the outgoing player in playVideo and applied by seekTo once the new player is
     * prepared; it stays 0 until a player has been replaced.
     */
    private int playbackPosition;
    /**
     * Toggled only by playerListener; while it is true and a player exists, list setup, list
     * binding and configuration-change rebuilds are skipped.
     */
    private boolean fullScreen;
    private ShortDetailAdapter partListAdapter;
    private CustomLinearLayoutManager gridLayoutManager;
    private RecyclerView gridRecyclerView;
    private CourseOutlineAdapter gridAdapter;
    private DetailWithOutlineAdapter chapterListAdapter;
    private FrameLayout contentContainer;
    private boolean isTablet = false;
    private SkillLaneMinimalRemotePlayer.SkillLaneMinimalRemotePlayerListener playerListener;
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4> chapterClickListener;
    /**
     * Holds Configuration.ORIENTATION_LANDSCAPE or 1, refreshed from the current configuration at
     * the start of every initViews.
     */
    private int orientation;
    /**
     * Cached detail data; once set, loadContent rebinds from it instead of issuing another
     * request.
     */
    private SkillLaneInfoServiceV4 skillLaneInfo;
    private final int postDelayMs;
    private TextView titleView;
    private ImageView backButton;
    private ImageView moreButton;

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop-detail";
    }

    /**
     * The listeners are built once here and kept in fields, so every rebuilt layout and every new
     * player or adapter gets the same instances.
     */
    public SkillLaneDetailActivity() {
        this.title = "";
        this.orientation = 1;
        this.postDelayMs = 50;
        this.playerListener = new SkillLaneMinimalRemotePlayer.SkillLaneMinimalRemotePlayerListener() {
            @Override
            public void onFullScreenByRemoteClick() {
                // Entering full screen locks landscape and rebuilds with the full-screen layout;
                // false skips sizePlayerContainer, so that layout's container keeps its own
                // height.
                if (!fullScreen) {
                    fullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    loadContent(false);
                } else {
                    fullScreen = false;
                    // Tablets go back to sensor orientation. If the screen is still landscape
                    // after 50 ms the layout is rebuilt here, and a turn to portrait is left to
                    // onConfigurationChanged, which runs its own rebuild now that fullScreen is
                    // false.
                    if (isTablet) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && getPlayerOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                    loadContent(true);
                                }
                            }
                        }, 50);

                    } else {
                        // A phone is locked back to portrait, which turns the screen away from the
                        // forced landscape; the rebuild then comes through onConfigurationChanged.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }

            @Override
            public boolean isFullScreenByRemote() {
                return fullScreen;
            }

            @Override
            public void onPlayerPrepared(SkillLaneMinimalRemotePlayer player) {
                // Every prepared player resumes at the saved position, which is the one recorded
                // when playVideo last replaced a player.
                player.seekTo(playbackPosition);
            }
        };
        this.chapterClickListener = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction() {
            @Override
            public void onResult(Object o) {
                playChapter((SkillLaneChaptersInfoServiceV4) o);
            }

            private void playChapter(final SkillLaneChaptersInfoServiceV4 chapter) {
                // Not indeterminate and cancelable, so the reader can dismiss the dialog while the
                // request is still pending.
                final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getString(R.string.loading), false, true);
                // The chapter's parent course ID is the one loadChapters stamped onto it.
                // Integer.parseInt throws if the chapter id is not numeric, before the request is
                // sent.
                final BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneStreamingUrl(StorageManager.folderName, chapter.getParentCourseID(), Integer.parseInt(chapter.getId()), UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
                // the application-wide manager starts with its first user, as AutoDownloadHelper starts it
                final ErrorHandlingSpiceManager appSpiceManager = MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication();
                if (!appSpiceManager.isStarted()) {
                    appSpiceManager.start(getApplicationContext());
                }
                appSpiceManager.execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                    @Override
                    public void onRequestSuccess(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                        // The app-wide manager answers after the reader has left: the page and its dialog are gone.
                        if (isFinishing() || isDestroyed()) return;
                        handleStreamingUrl(skillLaneChapterStreamingUrlResult);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT).show();
                    }

                    private void handleStreamingUrl(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                        dialog.dismiss();
                        // Any missing level (null result, null data or empty first URL) falls
                        // through to the same toast as a request failure.
                        if (skillLaneChapterStreamingUrlResult != null && skillLaneChapterStreamingUrlResult.getData() != null && !TextUtils.isEmpty(skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl())) {
                            String source = skillLaneChapterStreamingUrlResult.getData().getFirstAvailableUrl();
                            // With the image showing there is no usable player, so playVideo
                            // builds one; otherwise the current player gets the new source and
                            // title in place.
                            if (showPreviewImage) {
                                playVideo(source, chapter.getName());
                            } else {
                                player.preparePlayer(source, false);
                                player.setTitle(chapter.getName());
                                player.refreshTitle();
                            }
                        } else {
                            Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start writes this activity back into the static FragmentTabs.activity and
        // LibraryDownloadUtils slots, which onCreate also fills.
        FragmentTabs.activity = this;
        LibraryDownloadUtils.setFragmentActivity(this);
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTabs.activity = this;
        LibraryDownloadUtils.setFragmentActivity(this);
        setContentView(R.layout.activitySkillLaneDetail);
        this.isTablet = AppConfig.isTablet;
        this.title = getString(R.string.skillLaneDetailTitle);
        // Any exception while reading extras is swallowed; linkUrl then stays null and loadDetail
        // reports the missing URL.
        try {
            this.linkUrl = getIntent().getStringExtra(SkillLaneDetailActivity.EXTRA_LINK_URL);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(SkillLaneDetailActivity.EXTRA_DETAIL_TITLE))) {
                this.title = getIntent().getStringExtra(SkillLaneDetailActivity.EXTRA_DETAIL_TITLE);
            }
        } catch (Exception e) {
        }
        // Phones are held in portrait outside full screen; tablets follow the sensor.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        loadContent(true);
    }

    /**
     * Shows the progress bar, fetches the detail for linkUrl, and on success caches it in
     * skillLaneInfo before binding. A failure only hides the progress bar.
     */
    private void loadDetail() {
        if (!TextUtils.isEmpty(this.linkUrl)) {
            if (!spiceManager.isStarted())
                spiceManager.start(SkillLaneDetailActivity.this);
            showProgress(true);
            BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(linkUrl);
            spiceManager.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                @Override
                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResultServiceV4) {
                    handleDetailResult(detailSkillLaneRequestResultServiceV4);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showProgress(false);
                }

                private void handleDetailResult(DetailSkillLaneRequestResultServiceV4 request) {
                    showProgress(false);
                    // A null response or null data leaves the page unbound, and skillLaneInfo
                    // stays null, so the next loadContent requests again.
                    if (request != null && request.getData() != null) {
                        trackAnalytics(request);
                        skillLaneInfo = request.getData();
                        bindSkillLane(skillLaneInfo);
                    }
                }
            });
        } else {
            Log.d(getClass().getName(), "URL Not found");
            Toast.makeText(SkillLaneDetailActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one screen view with the content type "video" plus the course id and name as custom
     * dimensions, each replaced by "" when empty.
     */
    private void trackAnalytics(DetailSkillLaneRequestResultServiceV4 request) {
        String skillLaneId = request.getData().getId();
        String skillLaneName = request.getData().getName();
        skillLaneId = TextUtils.isEmpty(skillLaneId) ? "" : skillLaneId;
        skillLaneName = TextUtils.isEmpty(skillLaneName) ? "" : skillLaneName;
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(6, "video")
                .setCustomDimension(8, skillLaneId)
                .setCustomDimension(12, skillLaneName)
                .build());
    }

    /**
     * Sets up the preview first, then fills whichever adapters setupRecyclerView built for the
     * current layout, then starts the chapter flattening. In full screen no lists exist, so only
     * the preview is handled.
     */
    private void bindSkillLane(SkillLaneInfoServiceV4 skillLane) {
        setupPreview(skillLane);
        if (player != null && fullScreen) {
            return;
        }
        if (!isTablet) {
            chapterListAdapter.setCourse(skillLane);
            chapterListAdapter.notifyDataSetChanged();
        }
        // The landscape branch uses the tablet-only adapters built in setupRecyclerView, so a
        // phone reporting landscape takes the portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            partListAdapter.setCourse(skillLane);
            gridAdapter.setCourse(skillLane);
            partListAdapter.notifyDataSetChanged();
        } else {
            chapterListAdapter.setCourse(skillLane);
            chapterListAdapter.notifyDataSetChanged();
        }
        // Runs for every bind, so each rebuild flattens the chapters again and hands them to the
        // freshly created adapters.
        loadChapters(skillLane);
    }

    private void setupPreview(SkillLaneInfoServiceV4 skillLane) {
        if (skillLane == null) {
            return;
        }
        if (player != null) {
            // Rebuilt views (full screen, or back from it): the playing player takes the new layout's container.
            previewImageView.setVisibility(View.GONE);
            // Detaching tears down the fragment's view and attaching builds it again, into the
            // container with the same id in the newly inflated layout; commitNow runs both before
            // this method returns.
            getSupportFragmentManager().beginTransaction().detach(player).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(player).commitNowAllowingStateLoss();
            return;
        }
        // The image is used when the course disables its intro or has no preview video; otherwise
        // the preview video starts playing at once.
        if(skillLane.isDisableIntro() || TextUtils.isEmpty(skillLane.getPreviewVideo())){
            showPreviewImage = true;
            playerContainer.setVisibility(View.GONE);
            previewImageView.setVisibility(View.VISIBLE);
            sizePreviewImage();
            Glide.with(SkillLaneDetailActivity.this).load(skillLane.getPreviewImage()).into(previewImageView);
        }else{
            showPreviewImage = false;
            playVideo(skillLane.getPreviewVideo(), skillLane.getName());
        }
    }

    /**
     * Always creates a fresh player fragment. Any previous one first gives up its position into
     * playbackPosition and has its state cleared, then the new one replaces whatever occupies
     * playerContainer.
     */
    private void playVideo(String videoUrl, String title){
        showPreviewImage = false;
        previewImageView.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);
        if (player != null) {
            playbackPosition = player.getLastPlayedPosition();
            player.clearAllState();
            player = null;
        }
        player = SkillLaneMinimalRemotePlayer.newInstance();
        player.setListener(playerListener);
        player.setTitle(title);
        boolean isAdded = player.isAdded();
        FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();
        if (isAdded){
            fragment.remove(player);
        }
        // The state-loss variant lets this run from a network callback that may arrive after the
        // activity has saved its state.
        fragment.replace(playerContainer.getId(), player).commitAllowingStateLoss();
        if (!TextUtils.isEmpty(videoUrl)) {
            if (!videoUrl.contains("http")) {
                videoUrl = "http:" + videoUrl;
            }
            player.preparePlayer(videoUrl, true);
        }
    }

    /**
     * Copies the parts, then on a background thread stamps each chapter with its part's id, course
     * id and name and appends the chapters in part order. Parts of 2 and 3 chapters give a list of
     * 5, the first 2 parented to the first part. The list reaches an adapter on the main thread
     * only if it is non-empty.
     */
    private void loadChapters(SkillLaneInfoServiceV4 skillLane) {
        if (skillLane.getParts() != null && skillLane.getParts().size() > 0) {
            final List<SkillLanePartsInfoServiceV4> parts = new ArrayList<>();
            parts.addAll(skillLane.getParts());
            final ArrayList<SkillLaneChaptersInfoServiceV4> chapters = new ArrayList<>();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (SkillLanePartsInfoServiceV4 partInfo : parts) {
                        for (SkillLaneChaptersInfoServiceV4 chapter : partInfo.getChapters()) {
                            chapter.setParentID(partInfo.getId());
                            chapter.setParentCourseID(partInfo.getCourseID());
                            chapter.setParentName(partInfo.getName());
                        }
                        chapters.addAll(partInfo.getChapters());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (chapters.size() > 0) {
                        if (!isTablet) {
                            chapterListAdapter.setChapters(chapters, title);
                            chapterListAdapter.setChapterListener(chapterClickListener);
                            chapterListAdapter.notifyDataSetChanged();
                        }
                        // Tablet landscape shows chapters in the outline list beside the details;
                        // every other layout puts them in the single combined list.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                            gridAdapter.setChapters(chapters, title);
                            gridAdapter.setChapterListener(chapterClickListener);
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            chapterListAdapter.setChapters(chapters, title);
                            chapterListAdapter.setChapterListener(chapterClickListener);
                            chapterListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Creates new adapters for the layout just inflated by initViews. The full-screen layout has
     * no lists, so nothing is built there, and later binds skip the lists as well.
     */
    private void setupRecyclerView() {
        if (player != null && fullScreen) {
            return;
        }
        layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            gridLayoutManager = new CustomLinearLayoutManager(this);
            gridRecyclerView.setLayoutManager(gridLayoutManager);
            gridAdapter = new CourseOutlineAdapter(this);
            gridRecyclerView.setAdapter(gridAdapter);
            partListAdapter = new ShortDetailAdapter(this);
            recyclerView.setAdapter(partListAdapter);
        } else {
            chapterListAdapter = new DetailWithOutlineAdapter(this);
            recyclerView.setAdapter(chapterListAdapter);
        }
    }

    /**
     * Ignored in full screen so the forced landscape does not rebuild the page; otherwise the page
     * is rebuilt for the new orientation from the cached detail.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null && fullScreen) {
            return;
        }
        loadContent(true);
    }

    /**
     * Gives a 16:9 height with integer division. A 1080-pixel-wide portrait screen gives 1080 * 9
     * / 16 = 607, while tablet landscape uses the screen height, so 1200 gives 675.
     */
    public int getVideoHeight() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            return (getScreenHeight(this) * 9) / 16;
        }
        return (getScreenWidth(this) * 9) / 16;
    }

    public int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    public int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    private void sizePlayerContainer() {
        // 1.77 is close to 16:9, matching the 9/16 height from getVideoHeight.
        aspectRatioLayout.setAspectRatio(1.77f);
        playerContainer.getLayoutParams().height = getVideoHeight();
    }

    private void sizePreviewImage() {
        aspectRatioLayout.setAspectRatio(1.77f);
        previewImageView.getLayoutParams().height = getVideoHeight();
    }

    /**
     * Returns Configuration.ORIENTATION_LANDSCAPE or 1; every other configuration value, including
     * undefined, maps to 1.
     */
    private int getPlayerOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        }
        return orientation;
    }

    private int getConfigOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        }
        return orientation;
    }

    /**
     * Clears contentContainer and inflates the layout for the current state. The full-screen
     * layout only supplies the player views and progress bar, so the list, image and toolbar
     * fields keep pointing at the views of the previous layout.
     */
    private void initViews() {
        orientation = getConfigOrientation();
        contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
        contentContainer.removeAllViews();
        View layout = null;
        if (player != null && fullScreen) {
            layout = getLayoutInflater().inflate(R.layout.skillLaneDetailFullScreen, null);
        } else {
            // A landscape phone, before the portrait lock turns it, takes the portrait layout.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                layout = getLayoutInflater().inflate(R.layout.skillLaneDetailTabletLandscape, null);
                gridRecyclerView = (RecyclerView) layout.findViewById(R.id.courseOutlineList);
            } else {
                layout = getLayoutInflater().inflate(R.layout.skillLaneDetailPortrait, null);
            }
            recyclerView = (RecyclerView) layout.findViewById(R.id.detailList);
            previewImageView = (ImageView) layout.findViewById(R.id.previewImage);
            toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
            titleView = (TextView) layout.findViewById(R.id.titleText);
            backButton = (ImageView) layout.findViewById(R.id.backButton);
            moreButton = (ImageView) layout.findViewById(R.id.moreButton);
            titleView.setText(title);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The more button opens the search page as a dialog fragment over this page.
                    SearchPage searchPage = new SearchPage();
                    searchPage.show(getSupportFragmentManager(), "");
                }
            });
        }
        aspectRatioLayout = (AspectRatioFrameLayout) layout.findViewById(R.id.aspectRatioLayout);
        playerContainer = (FrameLayout) layout.findViewById(R.id.playerContainer);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        contentContainer.addView(layout);
    }

    @Override
    public void onBackPressed() {
        // Back while in full screen leaves full screen through the same path as the player's own
        // button, instead of finishing the activity.
        if(fullScreen){
            playerListener.onFullScreenByRemoteClick();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The order matters: views must exist before they are sized, and adapters before bind or
     * loadDetail fill them.
     */
    private void loadContent(boolean sizePlayer){
        initViews();
        if (sizePlayer) {
            sizePlayerContainer();
        }
        setupRecyclerView();
        if (skillLaneInfo == null) {
            loadDetail();
        } else {
            bindSkillLane(skillLaneInfo);
        }
    }

    /**
     * Any exception here, such as from a layout without a progress bar, is ignored.
     */
    private void showProgress(boolean flag) {
        try {
            if (flag) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the per-activity manager is stopped; the application-wide manager used for chapter
        // URLs keeps running, and its callbacks check isFinishing and isDestroyed themselves.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }
}
