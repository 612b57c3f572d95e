/*
 * Shows one course: the link passed under LINK_URL_KEY is fetched once in onCreate, and the result
 * fills a list adapter, a preview area and, after a background pass, the chapter outline. The
 * preview area holds either a static image or a player fragment. The same fragment is reused, or
 * created, when a chapter is tapped and its streaming address arrives from the app-wide request
 * manager. Views must be bound and the adapter built before the fetch starts, because the response
 * callback writes to both. Rotation is handled in place: the preview height is recomputed, and
 * list scrolling is switched off in landscape.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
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
import melnevex.libv3.ui.skilllane.section.DetailWithOutlineAdapter;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/**
 * Activity to show SkillLane course detail.
 */
@Deprecated
public class SkillLaneDetailActivity_Deprecated extends ObAppCompatActivity
{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private DetailWithOutlineAdapter adapter;
    private CustomLinearLayoutManager layoutManager;
    private AspectRatioFrameLayout aspectRatioLayout;
    private FrameLayout previewContainer;
    private ImageView previewImage;
    /**
     * Created lazily by showPreview or by chapter playback, then kept for the life of the page;
     * isAdded tells whether it already sits in previewContainer.
     */
    private SkillLaneMinimalRemotePlayer player;
    /**
     * Scoped to this page and used only for the detail request; it is started on demand in
     * loadDetail and asked to stop in onStop. Chapter streaming requests go through a different,
     * app-wide manager.
     */
    private final com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Stays null when the intent has no such extra or reading it throws; loadDetail then shows a
     * toast instead of fetching.
     */
    private String linkUrl;

    /**
     * Intent extra key under which callers pass the course link to fetch.
     */
    public static final String LINK_URL_KEY = "LINK_URL_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTabs.activity = this;
        LibraryDownloadUtils.setFragmentActivity(this);

        setContentView(R.layout.activity_skill_lane_detail);
        try {
            linkUrl = getIntent().getStringExtra(LINK_URL_KEY);
        } catch (Exception e) {
            // just ignore.
        }
        // Order matters: setupViews reads the bound views and creates the adapter, and the
        // callback started by loadDetail writes to that adapter.
        bindViews();
        setupViews();
        loadDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Repeated here because onCreate runs once per instance, while onStart runs each time the
        // page comes back to the foreground.
        LibraryDownloadUtils.setFragmentActivity(this);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop-detail";
    }

    @Override
    protected void restoreCore() {
    }

    /**
     * Sends one screen view under the name from getGoogleAnalyticsScreenName, carrying the literal
     * "video" and the course id and name as custom dimensions; the caller must make sure getData()
     * is non-null.
     */
    private void trackDetailScreen(DetailSkillLaneRequestResultServiceV4 responseBody) {
        Tracker googleAnalytics = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        googleAnalytics.setScreenName(getGoogleAnalyticsScreenName());
        googleAnalytics.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(6, "video")
                .setCustomDimension(8, responseBody.getData().getId())
                .setCustomDimension(12, responseBody.getData().getName())
                .build());
    }

    /**
     * Only logs and shows a toast when linkUrl is null or empty. Otherwise the progress bar stays
     * visible until a callback hides it. A failure leaves the page empty with no message, and so
     * does a success whose body or data is null.
     */
    private void loadDetail() {
        if (!TextUtils.isEmpty(linkUrl)) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }
            showProgress(true);
            AlacarteClientService alClientService = AlacarteClientService.INSTANCE;
            BaseMelnevexRequest<DetailSkillLaneRequestResultServiceV4> request = alClientService.getShopApi().requestSkillLaneDetail(linkUrl);
            spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                @Override
                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 responseBody) {
                    onDetailLoaded(responseBody);
                }

                @Override
                public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                    showProgress(false);
                }

                public void onDetailLoaded(DetailSkillLaneRequestResultServiceV4 responseBody) {
                    showProgress(false);
                    if (responseBody != null && responseBody.getData() != null) {
                        trackDetailScreen(responseBody);
                        // The preview and the course rows are filled first; the outline rows are
                        // added later, when the background chapter pass finishes.
                        showPreview(responseBody.getData());
                        adapter.setCourse(responseBody.getData());
                        adapter.notifyDataSetChanged();
                        loadChapters(responseBody.getData());
                    }
                }
            });
        } else {
            Log.d(getClass().getName(), "URL Not found");
            Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A course with the intro disabled shows only the preview image. Otherwise the player fragment
     * is added to previewContainer once and prepared with the preview video. On later calls, when
     * it is already added, it is only refreshed, and the preview address is not loaded again.
     */
    private void showPreview(final SkillLaneInfoServiceV4 info) {
        if (info == null) {
            return;
        }
        if (info.isDisableIntro()) {
            previewImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(info.getPreviewImage()).into(previewImage);
        } else {
            previewImage.setVisibility(View.GONE);
            if (player == null) {
                player = SkillLaneMinimalRemotePlayer.newInstance();
            }
            if (!player.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(previewContainer.getId(), player).commit();
                String previewUrl = info.getPreviewVideo();
                if (!TextUtils.isEmpty(previewUrl)) {
                    if (!previewUrl.contains("http")) {
                        previewUrl = "http:" + previewUrl;
                    }
                    player.preparePlayer(previewUrl, false);
                }
            } else {
                player.refreshPlayer();
            }
        }
    }

    /**
     * Skipped when the course has no parts. The parts are copied into a new list before the task
     * starts, so the background thread walks its own list rather than the course's.
     */
    private void loadChapters(final SkillLaneInfoServiceV4 info) {
        if (info.getParts() != null && info.getParts().size() > 0) {

            final List<SkillLanePartsInfoServiceV4> parts = new ArrayList<>();
            parts.addAll(info.getParts());
            // Filled on the background thread and read only in onPostExecute, which runs on the
            // main thread after doInBackground returns.
            final ArrayList<SkillLaneChaptersInfoServiceV4> chapters = new ArrayList<>();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return buildChapters(voids);
                }

                protected Void buildChapters(Void... voids) {
                    // Flattens the parts in order and tags each chapter with its part's id, course
                    // id and name. For part A with two chapters and part B with one, chapters
                    // becomes A1, A2, B1, each knowing its parent. The chapter objects themselves
                    // are changed, not copies.
                    for (SkillLanePartsInfoServiceV4 part : parts) {
                        for (SkillLaneChaptersInfoServiceV4 chapter : part.getChapters()) {
                            chapter.setParentID(part.getId());
                            chapter.setParentCourseID(part.getCourseID());
                            chapter.setParentName(part.getName());
                        }
                        chapters.addAll(part.getChapters());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    showChapters(aVoid);
                }

                protected void showChapters(Void result) {
                    super.onPostExecute(result);
                    // If no part had any chapters, the adapter is left untouched and no tap
                    // listener is installed.
                    if (chapters.size() > 0) {
                        adapter.setChapters(chapters, "");
                        adapter.setChapterListener(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4>() {
                            @Override
                            public void onResult(SkillLaneChaptersInfoServiceV4 item) {
                                openChapter(item);
                            }

                            // Opens one tapped chapter: a progress dialog shows while the
                            // streaming address is fetched, then that address is played in the
                            // shared player.
                            public void openChapter(SkillLaneChaptersInfoServiceV4 chapter) {
                                // The dialog is cancelable but not indeterminate-only. Both
                                // request callbacks dismiss it while the page is still there.
                                final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity_Deprecated.this, "", getString(R.string.progress_dialog_message), false, true);
                                // The chapter id must parse as an int, and the user id comes from
                                // the current session's profile.
                                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest streamingRequest = UserManager.getInstance().getRestClient().getLibraryService().requestSkillLaneStreamingUrl(StorageManager.folderName,
                                        chapter.getParentCourseID(),
                                        Integer.parseInt(chapter.getId()),
                                        UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
                                MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication().execute(streamingRequest, new com.octo.android.robospice.request.listener.RequestListener<SkillLaneChapterStreamingUrlResult>() {
                                    @Override
                                    public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                                        // The app-wide manager answers after the reader has left: the page and its dialog are gone.
                                        if (isFinishing() || isDestroyed()) return;
                                        preparePlayback(result);
                                    }

                                    @Override
                                    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                                        if (isFinishing() || isDestroyed()) return;
                                        dialog.dismiss();
                                        Toast.makeText(SkillLaneDetailActivity_Deprecated.this, "Empty link url", Toast.LENGTH_SHORT).show();
                                    }

                                    public void preparePlayback(SkillLaneChapterStreamingUrlResult result) {
                                        dialog.dismiss();
                                        if (result != null && result.getData() != null) {
                                            String url = result.getData().getFirstAvailableUrl();
                                            // Only addresses that do not start with "http" get the
                                            // prefix; unlike the preview check, this tests the
                                            // start of the string.
                                            if (!url.startsWith("http")) {
                                                url = "http:" + result.getData().getFirstAvailableUrl();
                                            }
                                            // Playback reuses the preview player. When the intro is
                                            // disabled, showPreview did not create it, so it is
                                            // created and added here.
                                            if (player == null) {
                                                player = SkillLaneMinimalRemotePlayer.newInstance();
                                            }
                                            if (!player.isAdded()) {
                                                previewImage.setVisibility(View.GONE);
                                                // commitAllowingStateLoss lets the add go through
                                                // even after the page's state was saved, where
                                                // commit would throw IllegalStateException.
                                                getSupportFragmentManager().beginTransaction().add(previewContainer.getId(), player).commitAllowingStateLoss();
                                            }
                                            // Runs for every chapter tap, whether or not the
                                            // fragment was just added.
                                            player.preparePlayer(url, false);
                                        } else {
                                            Toast.makeText(SkillLaneDetailActivity_Deprecated.this, "Empty link url", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    private void setupViews() {
        // The preview height is set before the adapter exists. The list uses the custom layout
        // manager so that scrolling can be switched off in landscape.
        adjustPreviewHeight();
        layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DetailWithOutlineAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void adjustPreviewHeight() {
        // 1.77 is close to 16:9, matching the height rule below: a 1080-pixel-wide screen gives
        // 1080 * 9 / 16 = 607 after integer division. The height is written into the container's
        // existing LayoutParams object.
        aspectRatioLayout.setAspectRatio(1.77F);
        ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
        params.height = getScreenWidth(this) * 9 / 16;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.aspect_ratio_frame);
        previewContainer = (FrameLayout) findViewById(R.id.preview_container);
        previewImage = (ImageView) findViewById(R.id.preview_image);
    }

    // Displaying full screen mode when landscape and exit from full screen when portrait.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only when the manifest lets the activity handle the change itself; otherwise
        // Android recreates the page and onCreate runs again. The preview height is recomputed
        // from the new width, so a width of 1920 in landscape gives 1080.
        super.onConfigurationChanged(newConfig);
        adjustPreviewHeight();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            // change recycler view position to the first item.
            recyclerView.scrollToPosition(0);
            // change layout manager option to disable scrolling
            layoutManager.setScrollEnabled(false);
            adapter.notifyDataSetChanged();
            Log.e("On Config Change", "LANDSCAPE");
        } else {
            toolbar.setVisibility(View.VISIBLE);
            layoutManager.setScrollEnabled(true);
            adapter.notifyDataSetChanged();
            Log.e("On Config Change", "PORTRAIT");
        }
    }

    /**
     * Swallows any exception from the progress bar, so a call before bindViews, or with no such
     * view in the layout, does nothing.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // just ignore.
        }
    }

    /**
     * Stop Robo spice manager if it is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is attempted only while the manager runs. Only a new loadDetail call starts
        // it again.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Width in pixels of the default display in its current orientation, so the value changes
     * after rotation.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
