/*
 * Runs the audiobook player screen. It binds to MusicService, which owns playback, decryption and
 * chapter downloads, and keeps this screen and the optional chapter dialog in step with it. The
 * start-up path is onCreate → initPlayer → doBindService → onServiceConnected, and the button and
 * seek-bar listeners are attached only in initOnServiceConnected, after the service reports
 * completion, so the controls do nothing before then. A one-second handler loop,
 * runnableSeekbarSetProgress, polls the service for position and decrypted size and confines
 * seeking to the decrypted part. When the launching intent marks the book as read online, the
 * screen also extends the borrow periodically and returns it on back press.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.evtetix.SessionManager;
import app.evtetix.api.ApiUrls;
import app.evtetix.api.BorrowExtendResponse;
import readonline.callback.UpdateCallback;
import app.library.item.LibraryResponse;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.ObMeFragmentActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.BannerInfo;
import melnevex.lib.ookbeeme.service.audio.BannerListResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.listener.PageTrackingListener;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.player.info.SharedPref;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.facebookshare.AudioFacebookShareInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.popupmenu.ActionItem;
import melnevex.lib.v3.ui.custom.popupmenu.QuickAction;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.Utils;

/**
 * Extends the app's analytics activity base; update() near the end overrides a base callback that
 * receives AnalyticsEvent objects, and getGoogleAnalyticsScreenName and restoreCore are hooks it
 * requires.
 */
public class PlaybackActivity extends ObMeFragmentActivity {

    private static final String TAG = "PlaybackActivity : ";
    /**
     * Toast text shown by musicServiceListener.onError for every error code except 9, which gets
     * mChapterNotDownloaded instead.
     */
    private final String mNoNetworkConnect = "No network connection ";
    private final String mChapterNotDownloaded = "Chapter is not downloaded";
    public static final int RESUALT_PLAYBACK_OPEN = 101;
    /**
     * Boolean extra read in onCreate; when true, onAttachedToWindow starts the borrow-extension
     * loop and onBackPressed tries to return the book before closing.
     */
    public static final String KEY_READONLINE = "tk_readonline";
    public static final boolean DEVELOPER_MODE = false;

    private boolean isReadOnline;
    /**
     * Set only on non-tablets, where onCreate locks the screen to portrait; onConfigurationChanged
     * then uses it to choose the landscape layout.
     */
    private boolean mForcePortrait;
    /**
     * Orientation captured before portrait is forced in onCreate; onPause restores it and onCreate
     * uses it to pick the portrait or landscape layout.
     */
    private int mOrientationCode;

    /**
     * Decides in onServiceConnected whether to wait for the service's completion callbacks (true)
     * or fire them at once (false); doBindService sets it to true when no service instance exists
     * or a different book was loaded.
     */
    private boolean mRenew = true;

    private TextView mTxtviewAddBookmarks, mTxtviewToBookmarks, mTxtViewCurrentTime, mTxtViewDuration,
            mTxtViewChapter, mTxtViewChapterMax, mTxtViewTitle, mTxtViewSubtitle, mTxtViewAuthor, mTxtViewNarrator;

    private SeekBar mSeekbarAudio;

    private ImageView mImgviewMore, mImgviewPlaySound, mImg_sound, mImgviewPrevious, mImgviewBack, mImgviewRepeat,
            mImgviewNext, mImgviewBack30Secs, mImgviewNext30Secs;

    private View mAlphaOverlayLayout, mSleepOverlay;

    private TextView mTxt_speed, mTxt_chapter_select;

    private ImageView mCover;
    private ImageView mImagePlayerBg;
    /**
     * Cover as downloaded and a blurred copy; the blurred one fills the background and is handed
     * to the chapter dialog when that dialog is first built.
     */
    private Bitmap mCoverBitmap, mCoveBlurBitmap;

    /**
     * Built lazily on the first chapter-select tap and reused after that; mDialogChapterHolder is
     * non-null only while its view is created and not dismissed.
     */
    private DialogChapter mDialogChapter;
    private QuickAction mQuickAction;
    private AudioManager mAudioManager;
    private Dialog mBookmarkDialog, mDialogBookmarkConfirm;
    /**
     * Set when back is pressed before the service connects, so that a late onServiceConnected
     * stops the service instead of wiring the screen.
     */
    private boolean mExit = false;
    private SharedPref mPref;
    private Intent mMusicServiceIntent;

    /**
     * Started in onStart and stopped in onStop, so share, borrow-extension and return requests run
     * only while the activity is started.
     */
    private ErrorHandlingSpiceManager mSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    private int mIntProgress;
    /**
     * Decrypted size last read from the service, in the same units as the seek bar; it is
     * refreshed only by setDecryptedSize, so next30Listener compares against the most recent poll.
     */
    private int mDecrypted = 0;
    private Context mContext = this;

    /**
     * mServ is null until onServiceConnected and again after onServiceDisconnected; most listeners
     * assume it is set because they are only attached once it is.
     */
    private boolean mIsBound = false;
    private boolean mIsDestroying = false;
    private MusicService mServ;

    /**
     * Main-thread handler that drives the one-second polling of runnableSeekbarSetProgress;
     * seek-bar dragging and track changes remove its callbacks to pause the polling.
     */
    private final Handler mHandlerSeek = new Handler();
    private final Handler mHandlerChapterProgress = new Handler();

    private SeekBar.OnSeekBarChangeListener mOnseekbarchangeAudio,
            mOnVolumeSeekBarChange;
    private AlertDialog mExitDialog;
    private boolean mPauseExtract = false;

    private boolean mPlayingBefore = false;

    private LinearLayout mVolumeLayout;
    private SeekBar mVolumeBar;
    /**
     * Cached music-stream volume, refreshed by updateVolume whenever the system settings observer
     * fires; the volume button writes it back to show the system volume panel.
     */
    private int mVolume = 0;
    private boolean mVolumeButton = false;
    private ImageView mSleepButton;
    private TextView mTxtViewTimeSleep;
    private LinearLayout mCoverSelectorInside;
    private View mCoverSelector;
    private ImageView prepareDownloadIcon;
    private TextView progressDownloading;
    /**
     * Registered on Settings.System in initOnServiceConnected and unregistered in onDestroy;
     * onSettingChange is its entry point into this activity.
     */
    private SettingContentObserver mSettingsContentObserver = new SettingContentObserver(new Handler(), this);
    private String mAuther;
    private boolean mResetExtractor = false;
    private DialogSleepTimer mDialogTimer;
    /**
     * Item code of the current book from the user library, stored by borrowExtendTask;
     * checkReturnBookTk needs it to send the return request, otherwise back falls through to the
     * normal path.
     */
    private String mItemCodeTk;

    /**
     * Views of the open chapter dialog, used to mirror seek bar, times, buttons and loading
     * overlay there; null whenever the dialog is not shown.
     */
    private DialogChapter.DialogChapterHolder mDialogChapterHolder;

    /**
     * Registered in onResume and unregistered in onPause for the connectivity-change action in
     * mIntentFilter, so it resumes downloads only while the screen is in the foreground.
     */
    protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();

    protected final IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    /**
     * When the chapter dialog is open, the loading overlay is shown inside the dialog and the
     * activity's own spinner is hidden; the early return avoids redoing this if the dialog overlay
     * is already up. Without a dialog the activity spinner and overlay are shown.
     */
    private void startLoadingUI() {
        if (mDialogChapterHolder != null) {
            if (mDialogChapterHolder.alphaOverlayFrameLayout.getVisibility() == View.VISIBLE) {
                return;
            } else {
                mDialogChapterHolder.alphaOverlayFrameLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.loading_progress).setVisibility(View.GONE);
                findViewById(R.id.loading_overlay).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_overlay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the decrypted size from the service; needs mServ to be non-null, which both callers
     * ensure.
     */
    private void setDecryptedSize() {
        mDecrypted = mServ.getDecrypteSize();
    }

    /**
     * Starts the spice manager before any request can be executed; onStop stops it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    /**
     * Cached share response and request: the request is built once for the current book, and after
     * the first success later share taps reuse the response without another network call.
     */
    private BannerListResponse mShareCore = null;
    private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<BannerListResponse> mShareRequest = null;

    /**
     * Delivers share data for the current book to the listener, from cache or from one network
     * request. If the current book is null the request stays null; on failure the listener is not
     * called, so the share action silently does nothing.
     */
    public void getShare(final RequestCallback<BannerListResponse> listener) {

        if (mShareRequest == null && ObAudioBook.getCurrentBook() != null) {
            mShareRequest = UserManager.getInstance()
                    .getRestClient()
                    .getShelfService()
                    .getShareAudio(ObAudioBook.getCurrentBook().getAudioId() + "", StorageManager.folderName);
        }

        if (mShareCore == null) {
            mSpiceManager.execute(mShareRequest,
                    new RequestCallback<BannerListResponse>() {
                        @Override
                        public void onRequestFail(ServiceError error) {

                        }

                        @Override
                        public void onRequestSuccess(BannerListResponse result) {
                            mShareCore = result;
                            listener.onRequestSuccess(result);
                        }
                    });
        } else {
            listener.onRequestSuccess(mShareCore);
        }
    }

    /**
     * Posts to the UI thread so service callbacks can call it from any thread; true shows the
     * loading overlay through startLoadingUI, false hides it through stopLoadingUI.
     */
    public void showLoading(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    startLoadingUI();
                } else {
                    stopLoadingUI();
                }
            }
        });
    }

    /**
     * Hides both the activity overlay and the dialog overlay; any exception, for example from a
     * view missing in the current layout, is swallowed.
     */
    private void stopLoadingUI() {
        try {
            findViewById(R.id.loading_progress).setVisibility(View.GONE);
            findViewById(R.id.loading_overlay).setVisibility(View.GONE);
            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.alphaOverlayFrameLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts and binds MusicService, so the service outlives the binding and keeps playing after
     * the activity unbinds.
     */
    private void doBindService() {
        final Intent mIntent = new Intent(this, MusicService.class);

        // A different book is loaded in the running service: stop it and bind again once it has stopped
        if (MusicService.getInstance() != null &&
                ObAudioBook.getCurrentBook() != null &&
                MusicService.getInstance().getUsingBook() != null &&
                ObAudioBook.getCurrentBook().getAudioId() != MusicService.getInstance().getUsingBook().getAudioId()) {
            // A fresh book will load, so onServiceConnected must wait for its completion
            // callbacks.
            mRenew = true;
            // One-shot stop listener: it rebinds and restarts once the old service has stopped,
            // then unregisters itself so later stops do not rebind.
            MusicService.getInstance().setOnStopListener(new OnStopMusicServiceListener() {
                @Override
                public void onStop(MusicService music) {
                    bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    startService(mIntent);
                    music.setOnStopListener(null);
                }
            });

            stopService(mIntent);
            return;
        } else {
            // Same book, or no book known: an existing instance means playback is already set up
            // (mRenew false), while no instance means a fresh start (mRenew true).
            if (MusicService.getInstance() != null) {
                mRenew = false;
            } else if (MusicService.getInstance() == null) {
                mRenew = true;
            }

        }

        bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        startService(mIntent);

    }

    /**
     * Releases the player and stops the service only while it reports running; it needs mServ to
     * be non-null.
     */
    private void doUnbindService() {
        if (mServ.isRunning()) {
            mServ.releasePlayer();
            stopService(new Intent(this, MusicService.class));
        }
    }

    public void changeRepeatButtonImage(boolean repeat) {
        if (repeat) {
            mImgviewRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
        } else {
            mImgviewRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
        }
    }

    /**
     * Updates both the main play button and, when the chapter dialog is open, its play button:
     * false shows the play icon, true the pause icon.
     */
    public void changePlayButtonImage(boolean b) {
        if (!b) {
            mImgviewPlaySound.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.playSoundImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        } else {
            mImgviewPlaySound.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.playSoundImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            }
        }

    }

    /**
     * Reads the playing state from the service itself and updates only the main button, not the
     * chapter dialog's.
     */
    public void changePlayButtonImage() {
        if (!mServ.isPlaying()) {
            mImgviewPlaySound.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        } else {
            mImgviewPlaySound.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        }
    }

    /**
     * Read from a boolean resource, so the answer follows the resource qualifiers of the device
     * configuration.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getBoolean(R.bool.isTablet));
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "reader";
    }

    @Override
    protected void restoreCore() {

    }


    /**
     * Sends a screen view tagged with the book and a page number received from the service through
     * mGATracking. The tracker's screen name is set before the checks, but nothing is sent when
     * the service is missing, the audio id is 0 or the title is null.
     */
    private void sendGoogleAnalyticsPageSelect(int aPage) {
        Tracker lTracker = ((AnalyticsApplication) getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        lTracker.setScreenName(this.getGoogleAnalyticsScreenName());

        HitBuilders.ScreenViewBuilder lBuilder = new HitBuilders.ScreenViewBuilder();
        if (mServ == null) {
            return;
        }
        if (mServ.getBook().getAudioId() == 0) {
            return;
        }
        if (mServ.getBook().getTitle() == null) {
            return;
        }

        // Custom dimension indices and values as the analytics property expects them; the page
        // number goes in as a string.
        lBuilder.setCustomDimension(6, "audio");
        lBuilder.setCustomDimension(8, String.valueOf(mServ.getBook().getAudioId()));
        lBuilder.setCustomDimension(12, mServ.getBook().getTitle());
        lBuilder.setCustomDimension(9, String.valueOf(aPage));

        lTracker.send(lBuilder.build());
    }


    /**
     * Reads the read-online flag, picks the layout and starts initPlayer; Crashlytics gets the
     * book name so crash reports carry it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ObAudioBook.getCurrentBook() != null) {
            Crashlytics.setString("AudioBook onCreate", "Book Name : " + ObAudioBook.getCurrentBook().getName());
        }

        Intent intent = getIntent();
        if (intent != null) {
            isReadOnline = intent.getBooleanExtra(KEY_READONLINE, false);
        }

        // Phones capture the current orientation first and then force portrait; the layout is
        // chosen from the captured value, so a phone held sideways at launch gets the landscape
        // layout.
        if (!isTablet(this)) {
            mForcePortrait = true;

            mOrientationCode = ScreenUtils.getOrientation(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (mOrientationCode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setContentView(R.layout.activity_playback);
            else
                setContentView(R.layout.activity_playback_land);
        } else {
            setContentView(R.layout.activity_playback);
        }

        initPlayer();
    }

    /**
     * Shared by onCreate and onConfigurationChanged: it looks up the views again for the new
     * content view, shows the loading state and (re)binds the service.
     */
    private void initPlayer() {
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
        }

        findViewById(R.id.alpha_overlay).setVisibility(View.GONE);

        // mDialogChapterHolder is normally null here, so this shows the activity spinner until the
        // service reports ready.
        startLoadingUI();

        initView();
        updateView();

        // Must come after initView, because the bind callbacks end up calling updateView and
        // initOnServiceConnected, which use the views just found.
        doBindService();

        if (mTimeFormat == null) {
            mTimeFormat = new TimeFormatUtils();
        }

    }

    /**
     * Handed to the service in initGAListener; each page reported by the service becomes one
     * screen-view hit.
     */
    private PageTrackingListener mGATracking = new PageTrackingListener() {
        @Override
        public void readerTrackingPages(int aPage) {
            sendGoogleAnalyticsPageSelect(aPage);
        }
    };

    private void initGAListener() {
        mServ.setGoogleAnalyticListener(mGATracking);
    }

    private void LogAllLastseen() {
        for (ObAudioLastseen data : ObAudioLastseen.findAll(mContext))
            ;
    }

    private void showBookmarkDialog() {
        mBookmarkDialog = new Dialog(mContext);
        mBookmarkDialog.setTitle("Select Bookmark");

        List<ObAudioBookmark> arrayList = ObAudioBookmark.findAll(mContext);

    }

    private void LogAllBookmark() {
        for (ObAudioBookmark data : ObAudioBookmark.findAll(mContext))
            ;
    }

    private ImageLoader mImageLoader;
    private ActionItem mActionShare = new ActionItem(0, "Share", null);
    private ActionItem mActionSleep = new ActionItem(1, "Sleep Timer", null);
    private TimeFormatUtils mTimeFormat;

    /**
     * Only finds views and sets the seek-bar drawable and cover; the click listeners for these
     * views are attached later in initOnServiceConnected.
     */
    private void initView() {
        mTxtviewAddBookmarks = (TextView) findViewById(R.id.add_bookmarks);
        mTxtviewToBookmarks = (TextView) findViewById(R.id.to_bookmarks);

        mImgviewMore = (ImageView) findViewById(R.id.more);
        mImgviewPlaySound = (ImageView) findViewById(R.id.play_sound);
        mImgviewNext = (ImageView) findViewById(R.id.next);
        mImgviewPrevious = (ImageView) findViewById(R.id.previous);
        mImgviewBack30Secs = (ImageView) findViewById(R.id.back_30_secs);
        mImgviewNext30Secs = (ImageView) findViewById(R.id.next_30_secs);
        mImgviewBack = (ImageView) findViewById(R.id.back);

        mImagePlayerBg = (ImageView) findViewById(R.id.player_bg);

        mTxt_speed = (TextView) findViewById(R.id.speed);
        mTxt_chapter_select = (TextView) findViewById(R.id.chapter_select);

        mImg_sound = (ImageView) findViewById(R.id.sound);

        mAlphaOverlayLayout = findViewById(R.id.alpha_overlay);
        mSleepOverlay = findViewById(R.id.sleep_overlay);
        mTxtViewTimeSleep = (TextView) findViewById(R.id.time_sleep);

        mCover = (ImageView) findViewById(R.id.cover);

        mSeekbarAudio = (SeekBar) findViewById(R.id.seekbar_audio);
        // The custom progress drawable is applied only on API 21 and later; older versions keep
        // the layout's default.
        if (Build.VERSION.SDK_INT >= 21) {
            mSeekbarAudio.setProgressDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.seekbar_progress));
        }
        mVolumeBar = (SeekBar) findViewById(R.id.volume_bar);

        mImgviewRepeat = (ImageView) findViewById(R.id.repeat);

        mTxtViewCurrentTime = (TextView) findViewById(R.id.current_time);
        mTxtViewDuration = (TextView) findViewById(R.id.duration);
        mTxtViewChapter = (TextView) findViewById(R.id.chapter);
        mTxtViewChapterMax = (TextView) findViewById(R.id.chapter_max);
        mTxtViewTitle = (TextView) findViewById(R.id.title);
        mTxtViewSubtitle = (TextView) findViewById(R.id.subtitle);
        mTxtViewAuthor = (TextView) findViewById(R.id.author);
        mTxtViewNarrator = (TextView) findViewById(R.id.narrator);

        // A tap anywhere on the sleep overlay, shown by showSleepOverlay, dismisses it.
        mSleepOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSleepOverlay.setVisibility(View.GONE);
            }
        });

        // The cover is requested only for a current book with a non-null, non-empty URL; otherwise
        // the cover and background keep their layout images.
        if (ObAudioBook.getCurrentBook() != null &&
                (ObAudioBook.getCurrentBook().getCoverImageUrl() != null &&
                !ObAudioBook.getCurrentBook().getCoverImageUrl().equals(""))) {
            loadImage(ObAudioBook.getCurrentBook().getCoverImageUrl(), 0);
        }
    }

    /**
     * Loads the cover, retrying on failure or cancellation with attempt+1; starting at 0, attempts
     * 0 to 3 run, so there are at most four tries before giving up.
     */
    private void loadImage(final String url, final int attempt) {
        if (attempt > 3) {
            return;
        }

        mImageLoader.displayImage(url, mCover, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                loadImage(url, attempt + 1);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The blur radius 20 is passed to ScreenUtils.blur; the blurred bitmap becomes the
                // player background while the unblurred one is displayed in mCover by the loader.
                mCoverBitmap = bitmap;
                mCoveBlurBitmap = ScreenUtils.blur(mContext, mCoverBitmap, 20);

                mImagePlayerBg.setImageBitmap(
                        mCoveBlurBitmap
                );
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                loadImage(url, attempt + 1);
            }
        });
    }

    /**
     * Second phase of setup, run once the service reports completion (and again after
     * configuration changes): builds the exit dialog, hooks volume tracking and attaches every
     * control listener, all of which dereference mServ.
     */
    private void initOnServiceConnected() {

        CountDownSleepHandler.getInstance(mContext, mServ, this);

        final Intent returnIntent = new Intent();
        // Shared by all three exit-dialog buttons; the result extras tell the caller whether the
        // user chose to stop or to keep playing.
        DialogInterface.OnClickListener lListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface lDialog, int lWhich) {
                switch (lWhich) {
                    case Dialog.BUTTON_POSITIVE:
                        returnIntent.putExtra("result", "stop");
                        PlaybackActivity.this.setResult(android.app.Activity.RESULT_CANCELED, returnIntent);
                        closeAll();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        returnIntent.putExtra("result", "play");
                        PlaybackActivity.this.setResult(android.app.Activity.RESULT_OK, returnIntent);

                        // Keeping playback makes no sense if the service cannot play, so this
                        // reruns the handler as the stop choice, which sets the cancel result and
                        // closes everything.
                        if (!mServ.isPlayable()) {
                            onClick(lDialog, Dialog.BUTTON_POSITIVE);
                            return;
                        } else {
                            PlaybackActivity.super.onBackPressed();
                        }
                        break;
                    case Dialog.BUTTON_NEUTRAL:
                        break;
                }
            }
        };

        mExitDialog = new AlertDialog.Builder(this)
                .setMessage("Do you want to stop the audio?")
                .setPositiveButton("Stop", lListener)
                .setNegativeButton("Keep Playing", lListener)
                .setNeutralButton("Cancel", lListener)
                .create();

        // Reads the initial music volume and watches all system settings so later volume changes
        // refresh mVolume through onSettingChange.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        updateVolume();

        mDialogBookmarkConfirm = new Dialog(mContext);

        // Next and previous first show loading and zero the time display, then ask the service to
        // switch; nextAudio and previousAudio ignore the tap while the service is already loading.
        View.OnClickListener nextTrackListener = new View.OnClickListener() {
            public void onClick(View view) {
                showLoading(true);
                setDefaultTime();
                nextAudio();
            }
        };

        View.OnClickListener prevTrackListener = new View.OnClickListener() {
            public void onClick(View view) {
                showLoading(true);
                setDefaultTime();
                previousAudio();
            }
        };

        // Captures chapter, book id and position at the moment of the tap, so the saved bookmark
        // points there even if playback moves on while the dialog is open.
        View.OnClickListener freeListener = new View.OnClickListener() {
            public void onClick(View view) {
                long bookmarkTime = mServ.getCurrentTime();
                final int chap_id = mServ.getCurrentChapter();
                String title = mServ.getAudios().get(chap_id).getTitle();
                final int book_id = mServ.getBook().getAudioId();
                // The label reads "<chapter title> at MM:SS"; the position is multiplied by 1000
                // before formatting, as elsewhere in this class.
                String tmpTime = mTimeFormat.longToStringMMSS(bookmarkTime * 1000);
                title = title + " at " + tmpTime;

                final long mbookmarkTime = bookmarkTime;
                DialogHelper.showInputDialogWithLabel(
                        PlaybackActivity.this,
                        "Add Bookmark",
                        title,
                        "CANCEL",
                        "ADD",
                        "",
                        new DialogHelper.PositiveInputListener() {
                            @Override
                            public void clickPositive(EditText pTv, Dialog pDialog) {
                                pDialog.dismiss();
                            }

                        },
                        new DialogHelper.NegativeInputListener() {
                            // The negative-input callback is the one that stores the bookmark with
                            // the typed text and confirms it with a toast; the positive one only
                            // dismisses.
                            @Override
                            public void clickNegative(final EditText pTv, Dialog pDialog) {
                                pDialog.dismiss();

                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObAudioBookmark bookmark = new ObAudioBookmark(book_id, chap_id, mbookmarkTime, pTv
                                                .getText().toString());
                                        bookmark.save(mContext);
                                    }
                                });
                                thread.run();

                                Toast.makeText(mContext, "Bookmark added", Toast.LENGTH_SHORT).show();
                            }
                        }, null, isTablet(PlaybackActivity.this), ""
                );
            }
        };

        // Marks the toggle as user-initiated for mPauseListener, then posts the poll so the seek
        // bar resumes updating after a resume.
        View.OnClickListener playPauseListener = new View.OnClickListener() {

            public void onClick(View v) {
                mClickPlaySound = true;
                mServ.pauseOrResume();

                mHandlerSeek.post(runnableSeekbarSetProgress);
            }
        };
        // Rewinds 30 units only when the player is prepared and the current time is within the
        // current maximum; the display is redrawn straight away instead of waiting for the next
        // poll.
        View.OnClickListener back30Listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!mServ.isPlayable()) {
                    return;
                }
                if (mServ.getCurrentTime() <= mServ.getCurrentMaxTime() && mServ.isPlayerPrepared()) {
                    mServ.setCurrentTime(mServ.getCurrentTime() - 30, false);
                    setProgressAndTime();
                } else {
                    return;
                }
            }
        };
        // Skips 30 units forward, but never into undecrypted audio unless decryption is complete.
        View.OnClickListener next30Listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!mServ.isPlayable()) {
                    return;
                }
                if (mServ.getCurrentTime() <= mServ.getCurrentMaxTime() && mServ.isPlayerPrepared()) {
                    // Example: current 100, seekto 130, mDecrypted 140 gives minimumCanPlay
                    // 140-20=120; since 130 >= 120 and 140 is not the duration, the tap is
                    // ignored.
                    long seekto = mServ.getCurrentTime() + 30;
                    int minimumCanPlay = getMinimumCanPlay();
                    mServ.setContinuePlay(true);
                    // Near the end, say duration 600 and current 580, seekto 610 clamps to 599 and
                    // playback pauses instead of running past the track.
                    if (mServ.getDurationTime() <= seekto) {
                        mServ.setCurrentTime(mServ.getDurationTime() - 1, false);
                        mServ.pauseMusic();
                    } else {
                        // Do not skip beyond the part that has been decrypted so far
                        if ((seekto > mDecrypted || seekto >= minimumCanPlay)
                                && mDecrypted != mServ.getDurationTime()) {
                            return;
                        }
                        mServ.setCurrentTime(seekto, false);
                    }
                    setProgressAndTime();

                } else {
                    return;
                }
            }

        };

        // Sets the music stream to its current level with FLAG_SHOW_UI, so the only visible effect
        // is the system volume panel.
        View.OnClickListener volumeListener = new View.OnClickListener() {
            public void onClick(View v) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
            }
        };

        // Toggles repeat on the service and redraws the button from the new value read back from
        // it.
        View.OnClickListener repeatListener = new View.OnClickListener() {
            public void onClick(View v) {
                mServ.setRepeat(!mServ.isRepeat());
                changeRepeatButtonImage(mServ.isRepeat());
            }
        };

        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        };

        // Opens the chapter dialog; the first tap builds it with the service, the chapter-action
        // listener and the blurred cover.
        View.OnClickListener selectChapter = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (mDialogChapter == null) {
                    mDialogChapter = new DialogChapter(mContext, mServ, mAudioPlaybackListener, mCoveBlurBitmap) {
                        @Override
                        public void eventDialogChapterCreate(DialogChapter.DialogChapterHolder holder) {
                            PlaybackActivity.this.mDialogChapterHolder = holder;
                            // The dialog's play, previous and next buttons click the main buttons,
                            // so one set of listeners, including their loading and time resets,
                            // handles both screens.
                            PlaybackActivity.this.mDialogChapterHolder.playSoundImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlaybackActivity.this.mImgviewPlaySound.performClick();
                                }
                            });

                            PlaybackActivity.this.mDialogChapterHolder.previousImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlaybackActivity.this.mImgviewPrevious.performClick();
                                }
                            });

                            PlaybackActivity.this.mDialogChapterHolder.nextImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlaybackActivity.this.mImgviewNext.performClick();
                                }
                            });

                            if (PlaybackActivity.this.mDialogChapterHolder != null) {
                                // The dialog seek bar shares the main seek-bar listener, so
                                // dragging either one runs the same clamping and seeking.
                                PlaybackActivity.this.mDialogChapterHolder.dialogAudioSeekBar.setOnSeekBarChangeListener(PlaybackActivity.this.mOnseekbarchangeAudio);
                            }
                            PlaybackActivity.this.updateView();
                        }
                    };

                    // Dropping the holder stops mirroring into the closed dialog; the loading
                    // state then moves back to the main screen according to the service.
                    mDialogChapter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDialogChapterHolder = null;

                            if (mServ.isLoading()) {
                                startLoadingUI();
                            } else {
                                stopLoadingUI();
                            }
                        }
                    });
                }

                mDialogChapter.show();
            }
        };

        // Shared by the main and dialog seek bars; progress is in the same units as the service
        // times, because setProgressAndTime sets max to the duration.
        mOnseekbarchangeAudio = new SeekBar.OnSeekBarChangeListener() {

            int lastPlayPostion = 0;

            // Polling stops during a drag and the service is told to stop its continuous run, so
            // neither overwrites the thumb while the user moves it.
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandlerSeek.removeCallbacks(runnableSeekbarSetProgress);

                mServ.setIsAlwaysRun(false);
            }

            // Applies a drag only when it is within the current maximum and the player is
            // prepared; otherwise the polling stays stopped until something posts it again.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                if (progress <= mServ.getCurrentMaxTime() && mServ.isPlayerPrepared()) {
                    setDecryptedSize();
                    int minimumCanPlay = getMinimumCanPlay();
                    // Seeking past the playable part falls back to the last playable position
                    if ((progress > mDecrypted || progress >= minimumCanPlay) && mDecrypted != seekBar.getMax()) {
                        mPlayingBefore = true;
                        // Example: mDecrypted 140 gives minimumCanPlay 120, so a drag to 300, or
                        // even to 125, lands at 120; minimumCanPlay is negative only if mDecrypted
                        // is.
                        if (minimumCanPlay < 0) {
                            progress = 0;
                        } else {
                            progress = minimumCanPlay;
                        }
                        mSeekbarAudio.setProgress(progress);
                        if (mDialogChapterHolder != null) {
                            mDialogChapterHolder.dialogAudioSeekBar.setProgress(progress);
                        }
                    }

                    // Dropping at or past the end seeks to that point and pauses unless the
                    // service is playing.
                    if (progress >= seekBar.getMax()) {
                        mServ.setCurrentTime(progress, false);
                        if (!mServ.isPlaying()) {
                            mServ.pauseMusic();
                        }
                    } else {
                        // When paused, or about to pause, the service is made to pause before
                        // seeking, so the seek does not start playback.
                        if (mServ.isGoingToPause() || !mServ.isPlaying()) {
                            if (mServ.isPlaying()) {
                                mServ.pauseMusic();
                            }
                            mServ.setCurrentTime(progress, false);

                        } else {
                            mServ.setCurrentTime(progress, false);
                        }
                    }

                    // Restarts the one-second polling and the service's continuous run that
                    // onStartTrackingTouch switched off.
                    mHandlerSeek.post(runnableSeekbarSetProgress);
                    mServ.setIsAlwaysRun(true);
                } else {
                    return;
                }
            }

            // Mirrors any progress change, from the user or from code, into both time labels and
            // the dialog controls, but only within the current maximum while prepared.
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                int progressSeek = seekBar.getProgress();

                if (progressSeek <= mServ.getCurrentMaxTime() && mServ.isPlayerPrepared()) {
                    lastPlayPostion = progress;
                    mIntProgress = progress;
                    String playerTimeCurrent = mTimeFormat.longToStringMMSS(mIntProgress * 1000);
                    mTxtViewCurrentTime.setText(playerTimeCurrent);
                    // Remaining time is |progress − duration|; for example progress 150 of 600
                    // shows "-" plus 450 units formatted.
                    long currentTimeDuration = Math.abs(((mIntProgress - mServ.getDurationTime()) * 1000));
                    String playerTimeDuration = mTimeFormat.longToStringMMSS(currentTimeDuration);
                    mTxtViewDuration.setText("-" + playerTimeDuration);

                    mSeekbarAudio.setProgress(mIntProgress);

                    if (mDialogChapterHolder != null) {
                        mDialogChapterHolder.currentTimeTextView.setText(playerTimeCurrent);
                        mDialogChapterHolder.durationTimeTextView.setText("-" + playerTimeDuration);
                        mDialogChapterHolder.dialogAudioSeekBar.setProgress(mIntProgress);
                    }
                } else {
                    return;
                }
            }
        };

        // The listeners are attached only here, after the service is connected, because each one
        // calls mServ without a null check.
        mTxtviewAddBookmarks.setOnClickListener(freeListener);

        mTxtviewToBookmarks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext, BookmarkActivity.class));
            }
        });

        mImgviewMore.setOnClickListener(onclickMore);

        mImgviewPlaySound.setOnClickListener(playPauseListener);
        mImgviewNext.setOnClickListener(nextTrackListener);
        mImgviewPrevious.setOnClickListener(prevTrackListener);

        mImgviewBack30Secs.setOnClickListener(back30Listener);
        mImgviewNext30Secs.setOnClickListener(next30Listener);

        mImgviewRepeat.setOnClickListener(repeatListener);

        mSeekbarAudio.setOnSeekBarChangeListener(mOnseekbarchangeAudio);

        if (mDialogChapterHolder != null) {
            mDialogChapterHolder.dialogAudioSeekBar.setOnSeekBarChangeListener(mOnseekbarchangeAudio);
        }

        mImgviewBack.setOnClickListener(backListener);
        mTxt_chapter_select.setOnClickListener(selectChapter);
        mImg_sound.setOnClickListener(volumeListener);

        // Clears the time display until the first poll or progress change fills it.
        mTxtViewCurrentTime.setText("00:00");
        mSeekbarAudio.setProgress(0);

        if (mDialogChapterHolder != null) {
            mDialogChapterHolder.dialogAudioSeekBar.setProgress(0);
        }

    }

    /**
     * Builds a new popup on every tap: a Sleep Timer entry and a Share entry whose submenu holds
     * Back, Facebook, Twitter, Mail and Message.
     */
    private View.OnClickListener onclickMore = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ActionItem mBackAction = new ActionItem(-1, "Back", getResources().getDrawable(R.drawable.ic_back));
            ActionItem musicSleepTimer = new ActionItem(5, "Sleep Timer", getResources().getDrawable(R.drawable.ic_sleep_timer));
            ActionItem musicShareAction = new ActionItem(1, "Share", getResources().getDrawable(R.drawable.ic_share));
            ActionItem musicShareFacebookAction = new ActionItem(7, "Facebook", getResources().getDrawable(R.drawable.ic_facebook));
            ActionItem musicShareTwitterAction = new ActionItem(8, "Twitter", getResources().getDrawable(R.drawable.ic_twitter));
            ActionItem musicShareMailAction = new ActionItem(9, "Mail", getResources().getDrawable(R.drawable.ic_mail));
            ActionItem musicShareSMSAction = new ActionItem(10, "Message", getResources().getDrawable(R.drawable.ic_message));

            List<ActionItem> itemsQuickShare = new ArrayList<>();
            itemsQuickShare.add(mBackAction);
            itemsQuickShare.add(musicShareFacebookAction);
            itemsQuickShare.add(musicShareTwitterAction);
            itemsQuickShare.add(musicShareMailAction);
            itemsQuickShare.add(musicShareSMSAction);
            musicShareAction.addLisActionItem(itemsQuickShare);

            List<ActionItem> items = new ArrayList<>();
            items.add(musicSleepTimer);
            items.add(musicShareAction);

            // The popup is a new local QuickAction each time; the mQuickAction field is left
            // untouched.
            QuickAction mQuickAction = new QuickAction(mContext, 1, R.layout.popup_quick_action);
            mQuickAction.isShowArrow(false);
            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId, List<ActionItem> itemsSub) {

                    // Dispatch by the action ids assigned above: 5 sleep timer, 7 Facebook, 8
                    // Twitter, 9 Mail, 10 Message; other ids, such as Back's -1 and Share's 1,
                    // fall through.
                    switch (actionId) {
                        case 5:
                            // A new timer dialog is built on each choice and replaces the one made
                            // in mListener; posting the poll keeps the seek bar moving while the
                            // dialog is shown.
                            mDialogTimer = new DialogSleepTimer(mContext, mServ, PlaybackActivity.this);
                            mDialogTimer.initView();
                            mDialogTimer.showSleepDialog();

                            mHandlerSeek.post(runnableSeekbarSetProgress);
                            break;

                        case 7:
                            // All share targets go through getShare, so only the first share of a
                            // session costs a network request; failures leave the menu without any
                            // feedback.
                            getShare(
                                    new RequestCallback<BannerListResponse>() {
                                        @Override
                                        public void onRequestSuccess(BannerListResponse pBannerListResponse) {
                                            BannerInfo bookInfo = pBannerListResponse.getData();
                                            AudioFacebookShareInfo lFacebookShareInfo = new AudioFacebookShareInfo(bookInfo);
                                            // The Facebook share uses name, description, picture
                                            // and link from the banner info; its result callbacks
                                            // are empty, so the outcome is not reported.
                                            ShareHelper lShareHelper = new ShareHelper(PlaybackActivity.this, 999);

                                            lShareHelper.share(
                                                    lFacebookShareInfo.getName(),
                                                    lFacebookShareInfo.getDescription(),
                                                    lFacebookShareInfo.getPictureURL(),
                                                    Uri.parse(lFacebookShareInfo.getShareLink()),
                                                    new FacebookCallback<Sharer.Result>() {
                                                        @Override
                                                        public void onSuccess(Sharer.Result result) {

                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }

                                                        @Override
                                                        public void onError(FacebookException e) {

                                                        }
                                                    }
                                            );
                                        }

                                        @Override
                                        public void onRequestFail(ServiceError error) {

                                        }
                                    }
                            );


                            break;

                        case 8:
                            getShare(
                                    new RequestCallback<BannerListResponse>() {
                                        @Override
                                        public void onRequestSuccess(BannerListResponse pBannerListResponse) {

                                            // The link URL is concatenated with "" so a null link
                                            // becomes the text "null" rather than a null extra.
                                            String shareBody = pBannerListResponse.getData().getLinkUrl() + "";
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_TITLE, shareBody);
                                            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                            intent.setType("text/plain");

                                            // Pinning the package sends the text straight to the
                                            // Twitter app when it is installed.
                                            intent.setPackage("com.twitter.android");
                                            try {
                                                PlaybackActivity.this.mContext.startActivity(intent);
                                            } catch (ActivityNotFoundException ex) {
                                                // Twitter app is missing: fall back to the web intent
                                                try {
                                                    intent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(
                                                                    "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareBody, "UTF-8") +
                                                                            "&t=" + URLEncoder.encode(String.valueOf(shareBody), "UTF-8")
                                                            )
                                                    );
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                PlaybackActivity.this.mContext.startActivity(intent);
                                            }

                                        }

                                        @Override
                                        public void onRequestFail(ServiceError error) {

                                        }
                                    }
                            );
                            break;

                        case 9:
                            getShare(
                                    new RequestCallback<BannerListResponse>() {
                                        @Override
                                        public void onRequestSuccess(BannerListResponse pBannerListResponse) {
                                            // Mail and Message build the same plain-text send
                                            // intent with title and link, leaving the choice of
                                            // app to the system.
                                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_TITLE, pBannerListResponse.getData().getTitle());
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, pBannerListResponse.getData().getLinkUrl());

                                            mContext.startActivity(sendIntent);
                                        }

                                        @Override
                                        public void onRequestFail(ServiceError error) {

                                        }
                                    }
                            );
                            break;

                        case 10:
                            getShare(new RequestCallback<BannerListResponse>() {
                                         @Override
                                         public void onRequestSuccess(BannerListResponse result) {
                                             Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                             sendIntent.setType("text/plain");
                                             sendIntent.putExtra(Intent.EXTRA_TITLE, result.getData().getTitle());
                                             sendIntent.putExtra(Intent.EXTRA_TEXT, result.getData().getLinkUrl());

                                             mContext.startActivity(sendIntent);
                                         }

                                         @Override
                                         public void onRequestFail(ServiceError error) {

                                         }
                                     }
                            );
                            break;

                    }
                }
            });
            mQuickAction.setActionMultiDataListView(items);
            mQuickAction.show(v);
        }
    };

    /**
     * Index of the chapter the service reports downloading, or -1; selectChapter ignores taps on
     * this index.
     */
    private int mDownloadingIndex = -1;
    private boolean mReadyToSetPercentDownloadingChapter = true;
    /**
     * Last download percent shown, used to skip repeated callbacks with an unchanged value.
     */
    private int mCurrentDownloandlingChapterPercent = 0;

    /**
     * Callbacks from the service after addMusicServiceListener in onServiceConnected; several
     * arrive off the UI thread, hence the showLoading and runOnUiThread wrappers.
     */
    private MusicServiceListener musicServiceListener = new MusicServiceListener() {
        @Override
        public void onReady() {

            // The service is ready to play, so the loading overlay is removed.
            showLoading(false);
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onNextTrack() {
        }

        @Override
        public void onPrevTrack() {
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSeek(long current, long length) {
        }

        @Override
        public void onTrackChange(int track, int length) {
        }

        // At the end of a track: without a service it rebinds; otherwise it sets the remaining
        // time label and either shows loading, because another chapter follows, or pauses on the
        // last chapter.
        @Override
        public void onFinishTrack() {

            if (mServ == null) {
                showLoading(true);
                doBindService();
                return;
            }


            int chapterSize = mServ.getAudios().size();
            int currentChapter = mServ.getCurrentChapter();

            mTxtViewDuration.setText("-0.00");

            if (currentChapter != (chapterSize - 1)) {
                showLoading(true);
            } else {
                mServ.pauseMusic();
            }
        }

        // A command reached the service; without a bound service this rebinds, otherwise the
        // overlay follows the service's loading state.
        @Override
        public void onStartCommand() {

            if (mServ == null) {
                restartMusicService();
                return;
            }

            if (!mServ.isLoading()) {

                showLoading(false);
            } else {

                showLoading(true);
            }
        }

        @Override
        public void onStateChange(MusicService.State state) {
        }

        // Error code 9 gets the not-downloaded toast and every other code the no-network toast;
        // loading is then cleared and the view redrawn.
        @Override
        public void onError(final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (9 == errorCode) {
                        Toast.makeText(PlaybackActivity.this, mChapterNotDownloaded, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlaybackActivity.this, mNoNetworkConnect, Toast.LENGTH_SHORT).show();
                    }

                    showLoading(false);
                    updateView();
                }
            });
        }

        // Closing from the notification player stops playback and downloads and finishes this
        // screen through closeAll.
        @Override
        public void onNotificationPlayerClose() {
            closeAll();
        }

        @Override
        public void onHaveToUpdateRevision(Runnable runnable) {
            // The service hands over work that has to run on the UI thread.
            runOnUiThread(runnable);
        }

        @Override
        public void onDownloadedAudioBook() {
            // Only a dialog that exists learns the book is fully downloaded; a dialog built later
            // gets its state from the service.
            if (mDialogChapter != null) {
                mDialogChapter.setAudioBookIsDownloaded(true);
            }
        }

        @Override
        public void onTrackReady() {
            showLoading(false);
        }

        // Records the chapter index even when the dialog is hidden, so selectChapter can block it.
        // While the dialog is shown it refreshes that row only when the percent changes, and at
        // 100 or more it clears the index and the stored percent.
        @Override
        public void onDownloadingChapter(ObStreamAudio chapters, int chapterIndex, int currentDownloadPercent) {
            mDownloadingIndex = chapterIndex;

            if (mDialogChapter != null && mDialogChapter.isShowing()) {
                if (mCurrentDownloandlingChapterPercent == currentDownloadPercent) {
                    return;
                }

                if ((currentDownloadPercent) >= 100) {
                    mCurrentDownloandlingChapterPercent = 0;
                    mDownloadingIndex = -1;
                } else {
                    mCurrentDownloandlingChapterPercent = currentDownloadPercent;
                    // The holder is used without a null check; it is set while the dialog is
                    // showing.
                    mDialogChapterHolder.adapter.notifyItemChanged(chapterIndex);
                }
            }
        }

        @Override
        public void onChapterDownloaded() {
            // Refreshes the whole chapter list on the UI thread when a chapter finishes
            // downloading; errors while refreshing are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDialogChapter != null && mDialogChapter.isShowing()) {
                            mDialogChapterHolder.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }

    };

    /**
     * Actions from the chapter dialog rows: choose, delete or download a chapter.
     */
    AudioPlaybackListener mAudioPlaybackListener = new AudioPlaybackListener() {

        @Override
        public void selectChapter(final int chapter) {
            if (mServ == null) {
                return;
            }

            // The chapter being downloaded cannot be selected until its download ends and resets
            // mDownloadingIndex.
            if (chapter == mDownloadingIndex) {
                return;
            }

            // The current position is saved as last seen before switching, so the old chapter can
            // be resumed later.
            mServ.updateLastseen();

            // The switch is skipped while the service is loading; otherwise loading shows at once
            // and the track starts 1800 ms later with continue-play on, then polling resumes.
            if (!mServ.isLoading()) {
                showLoading(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultTime();
                        mServ.setContinuePlay(true);
                        mServ.playTrack(chapter);
                        mHandlerSeek.post(runnableSeekbarSetProgress);
                    }
                }, 1800);
            }

        }

        // Deletes the stored encrypted file unless this chapter is the one currently playing.
        @Override
        public void deleteChapter(int chapterIndex) {

            if (mServ == null) {
                return;
            }

            // The chapter that is playing right now keeps its file
            if (mServ.getCurrentChapter() != chapterIndex || !mServ.isPlaying()) {
                File deleteFile = mServ.getAudios().get(chapterIndex).getEncryptFile();
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }

            // Only with the dialog open: it redraws the row, marks the book as not fully
            // downloaded and, if idle, starts the next download, which may fetch the deleted
            // chapter again.
            if (mDialogChapter != null && mDialogChapter.isShowing()) {
                if (mDialogChapterHolder != null) {
                    mDialogChapterHolder.adapter.notifyItemChanged(chapterIndex);
                }

                mServ.setAudioBookDownloaded(false);

                if (!mServ.isDownloading()) {
                    mServ.downloadNextObStreamAudio();
                }
            }


        }

        // Starts downloading the chapter and refreshes the whole dialog list so its state shows
        // straight away.
        @Override
        public void downloadChapter(int chapterIndex) {

            if (mServ == null) {
                return;
            }

            mServ.downloadObStreamAudio(chapterIndex);

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * One-second poll: it redraws position and decrypted progress, pauses playback that reached
     * undecrypted audio while offline, and reschedules itself while the service asks for
     * continuous updates.
     */
    private final Runnable runnableSeekbarSetProgress = new Runnable() {
        @Override
        public void run() {

            if (mServ == null) {
                return;
            }

            // No decoder means nothing can be shown; the loop ends here and restarts only when
            // something posts it again.
            if (mServ.getDecoder() == null) {
                return;
            }

            // Not yet prepared: it retries every second without touching the seek bar.
            if (!mServ.isPlayerPrepared()) {
                mHandlerSeek.postDelayed(this, 1000);
                return;
            }

            setProgressAndTime();

            // The decrypted size is drawn as secondary progress on both seek bars, showing how far
            // the user can seek.
            setDecryptedSize();
            mSeekbarAudio.setSecondaryProgress(mDecrypted);

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.dialogAudioSeekBar.setSecondaryProgress(mDecrypted);
            }

            // Playback has caught up with the decrypted part while offline: pause
            if ((mServ.getCurrentTime() > mDecrypted || mServ.getCurrentTime() >= getMinimumCanPlay())
                    && (mDecrypted != mSeekbarAudio.getMax())
                    && !Utils.isNetworkConnected(PlaybackActivity.this)) {

                try {
                    if (mServ.isPlaying()) {
                        mServ.pauseMusic();
                        Toast.makeText(PlaybackActivity.this, "No network connection ", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            // While the service runs but its native player is not ready, it keeps polling every
            // second regardless of getIsAlwaysRun.
            if (mServ.isRunning() && !mServ.isNativePlayerOk()) {
                mHandlerSeek.postDelayed(this, 1000);
                return;
            }

            mPlayingBefore = true;
            mResetExtractor = false;

            // The loop continues only while the service wants continuous updates; seek-bar
            // dragging turns this off to pause it.
            if (mServ.getIsAlwaysRun()) {
                mHandlerSeek.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Set by the play/pause button and cleared when playback starts.
     */
    private boolean mClickPlaySound = false;

    /**
     * Pause and start notifications from the service, used to redraw the controls and to log
     * listening analytics on pause.
     */
    private OnPauseStartListener mPauseListener = new OnPauseStartListener() {

        @Override
        public void onPauseMusic(boolean loading) {

            // A pause caused by loading skips the redraw so the loading state stays as it is.
            if (!loading) {

                updateView();

            }

            try {

                // Analytics need a tracker, a service and a book; any exception while building the
                // event is swallowed so a pause never fails because of logging.
                if (getTracker() != null && mServ != null) {

                    ObAudioBook mbook = mServ.getBook();

                    if (mbook == null) {
                        return;
                    }

                    // In the isBuffet case the full event also carries the user id and the
                    // subscription flag from the session; otherwise the short event is sent. Both
                    // send getPlayPauseTime as start and end value.
                    if (isBuffet()) {
                        String mUserGUIDCode = UserManager.getInstance().getSession().getAccount().getProfile()
                                .getMelnevexId();
                        boolean isAllAllowed = UserManager.getInstance().getSession().getAccount().getConfig()
                                .getIsPaidForMainSubscription();

                        Log.d("ice.tag.audio", "tag mStartTime Buffet " + mServ.getPlayPauseTime());

                        getTracker().logAudioPlayed(
                                mbook.getAudioId() + "",
                                mbook.getName(),
                                mbook.getChapters().get(mServ.getCurrentChapter()).getNumber() + "",
                                isAllAllowed,
                                mUserGUIDCode,
                                mServ.getPlayPauseTime(),
                                mServ.getPlayPauseTime(),
                                isBuffetOrAlacart()
                        );
                    } else {

                        Log.d("ice.tag.audio", "tag mStartTime alacart " + mServ.getPlayPauseTime());

                        getTracker().logAudioPlayedShort(
                                mbook.getAudioId() + "",
                                mbook.getName(),
                                mbook.getChapters().get(mServ.getCurrentChapter()).getNumber() + "",
                                mServ.getPlayPauseTime(),
                                mServ.getPlayPauseTime(),
                                isBuffetOrAlacart()
                        );
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onStartMusic() {
            if (mClickPlaySound) {
                mClickPlaySound = false;
            }

            // Running the poll directly redraws at once; it then reschedules itself if the service
            // asks for continuous updates.
            runnableSeekbarSetProgress.run();
            updateView();
        }
    };

    /**
     * "Buffet" when the configured app code equals the storage folder name or getCurrentApp(null,
     * 2) returns 0, else "A-La-Carte"; isBuffet below checks the same condition as a boolean.
     */
    private String isBuffetOrAlacart() {
        String result = "A-La-Carte";

        boolean isBuffet = MelnevexConfig.getInstance()
                .getMelnevexMeAppCode()
                .equals(
                        StorageManager.folderName
                );

        int isFree = ApplicationSetting.getCurrentApp(
                null,
                2
        );

        if (isBuffet) {
            result = "Buffet";
        } else {
            if (isFree == 0) {
                result = "Buffet";
            }
        }

        return result;
    }

    private boolean isBuffet() {
        boolean isBuffet = MelnevexConfig.getInstance()
                .getMelnevexMeAppCode()
                .equals(
                        StorageManager.folderName
                );

        int isFree = ApplicationSetting.getCurrentApp(
                null,
                2
        );

        boolean result = false;

        if (isBuffet) {
            result = true;
        } else {
            if (isFree == 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Completion listener that runs the second setup phase: wiring controls, a sleep-timer dialog,
     * an immediate poll and redraw, then after 1000 ms resuming playback and placing the seek bar.
     */
    private MusicService.OnCompleteListener mListener = new MusicService.OnCompleteListener() {
        @Override
        public void onComplete() {
            PlaybackActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (mServ == null) {
                            return;
                        }

                        // Must run before anything else here, since it attaches the listeners that
                        // the following redraw and playback rely on.
                        initOnServiceConnected();

                        mDialogTimer = new DialogSleepTimer(mContext, mServ, PlaybackActivity.this);

                        runnableSeekbarSetProgress.run();

                        updateView();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The service may have disconnected during the delay; in that case
                                // it rebinds instead of resuming.
                                if (mServ == null) {
                                    restartMusicService();
                                    return;
                                }

                                if (!mServ.isPlaying()) {
                                    mServ.resumeMusic();
                                }

                                mSeekbarAudio.setProgress((int) mServ.getCurrentLength());

                                if (mDialogChapterHolder != null) {
                                    mDialogChapterHolder.dialogAudioSeekBar.setProgress((int) mServ.getCurrentLength());
                                }
                            }
                        }, 1000);

                        // Removes itself after the first run, so the setup is not repeated on
                        // later completions; all errors are swallowed.
                        if (mListener != null && mServ != null) {
                            mServ.removeOnCompleteListener(mListener);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Second completion listener: it redraws once completion arrives. Unlike mListener it never
     * removes itself.
     */
    private MusicService.OnCompleteListener mRemoveOverlayListener = new MusicService.OnCompleteListener() {
        @Override
        public void onComplete() {
            PlaybackActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    runnableSeekbarSetProgress.run();
                    updateView();
                }
            });
        }
    };

    /**
     * Pauses, stops the current download and clears the current book before finishing; killing the
     * service and unbinding run on a background task so they do not block the UI thread.
     */
    private void closeAll() {
        try {

            if (mServ.isPlaying())
                mServ.pauseMusic();

            mServ.stopCurrentDownload();
            ObAudioBook.removeCurrentBook();

            try {
                finish();

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        MusicService.KillThisIfAvailable();
                        doUnbindService();

                        return null;
                    }
                }.execute();


            } catch (Exception e) {
                // If finishing or starting the task throws, the same cleanup runs directly on this
                // thread; an error before that, for example a null mServ, skips everything.
                MusicService.KillThisIfAvailable();
                doUnbindService();
                finish();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Last speed text, kept so updateView can redraw the label after a layout change.
     */
    private String _txtValueSpeed = "1x";

    /**
     * Called from the speed controls to set the label; only setTextSpeed stores the value that
     * updateView reuses.
     */
    setTextSpeedListener mSetTextSpeedListener = new setTextSpeedListener() {
        @Override
        public void setText1x() {
            mTxt_speed.setText("Speed 1x");
        }

        @Override
        public void setText2x() {
            mTxt_speed.setText("Speed 2x");
        }

        @Override
        public void setText3x() {
            mTxt_speed.setText("Speed 3x");
        }

        @Override
        public void setTextSpeed(String speed) {
            _txtValueSpeed = speed;
            mTxt_speed.setText("Speed " + speed);
        }
    };

    /**
     * Greys out and disables previous on the first chapter and next on the last; with one chapter
     * or fewer both are disabled. The dialog buttons follow only when the dialog is open and there
     * is more than one chapter.
     */
    private void handleStateButton() {
        int size = mServ.getAudios().size();
        int currentChapter = mServ.getCurrentChapter();

        if (size <= 1) {
            mImgviewPrevious
                    .setColorFilter(Color.GRAY);
            mImgviewPrevious.setClickable(false);
            mImgviewNext.setColorFilter(Color.GRAY);
            mImgviewNext.setClickable(false);
        } else if (currentChapter == 0) {
            mImgviewPrevious.setColorFilter(Color.GRAY);
            mImgviewPrevious.setClickable(false);
            mImgviewNext.setColorFilter(null);
            mImgviewNext.setClickable(true);

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.previousImageView.setColorFilter(Color.GRAY);
                mDialogChapterHolder.previousImageView.setClickable(false);
                mDialogChapterHolder.nextImageView.setColorFilter(null);
                mDialogChapterHolder.nextImageView.setClickable(true);
            }

        } else {
            mImgviewPrevious.setColorFilter(null);
            mImgviewPrevious.setClickable(true);

            if (mDialogChapterHolder != null) {
                mDialogChapterHolder.previousImageView.setColorFilter(null);
                mDialogChapterHolder.previousImageView.setClickable(true);
            }

            if (currentChapter == size - 1) {
                mImgviewNext.setColorFilter(Color.GRAY);
                mImgviewNext.setClickable(false);

                if (mDialogChapterHolder != null) {
                    mDialogChapterHolder.nextImageView.setColorFilter(Color.GRAY);
                    mDialogChapterHolder.nextImageView.setClickable(false);
                }

            } else {
                mImgviewNext.setColorFilter(null);
                mImgviewNext.setClickable(true);

                if (mDialogChapterHolder != null) {
                    mDialogChapterHolder.nextImageView.setColorFilter(null);
                    mDialogChapterHolder.nextImageView.setClickable(true);
                }
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Drops the service reference; updateView and other callers then rebind through
        // restartMusicService.
        public void onServiceDisconnected(ComponentName className) {
            mIsBound = false;
            mServ = null;

        }

        // Starting the service again keeps it alive after this activity unbinds.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            startService(new Intent(PlaybackActivity.this, MusicService.class));
            mIsBound = true;

            mServ = ((MusicService.ServiceBinder) rawBinder).getService();

            mServ.setIsReadOnline(isReadOnline);

            if (mServ == null) {
                restartMusicService();
                return;
            }

            // The service is opened and this activity's listener registered before the mExit
            // check, so a stop requested on an early back press still goes through the opened
            // service.
            mServ.open();
            mServ.addMusicServiceListener(musicServiceListener);

            if (mExit) {
                mServ.stopSelf();
                return;
            }

            mServ.setOnPauseListener(mPauseListener);

            // With a fresh book still loading, setup waits for the service's completion callbacks;
            // otherwise it runs immediately through the same listeners.
            if (mRenew && !mServ.isComplete()) {
                mServ.addOnCompleteListener(mListener);
                mServ.addOnCompleteListener(mRemoveOverlayListener);
            } else {
                mListener.onComplete();
                mRemoveOverlayListener.onComplete();
            }

            mServ.setPlaybackActivity(PlaybackActivity.this);

            // Receives the bookmark-jump broadcast handled by mHandleMessageReceiver; it is
            // registered on every connect and unregistered in onDestroy.
            final IntentFilter lIntentFilter = new IntentFilter();
            lIntentFilter.addAction("ACTION_PLAYBOOKMARK");

            registerReceiver(mHandleMessageReceiver, lIntentFilter);

            // Routes page events from the service into screen-view analytics.
            initGAListener();

        }
    };

    /**
     * Applies a bookmark broadcast: chapter and position go to the service, polling restarts and
     * the screen redraws.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Jump to a bookmark: "STOP" holds the chapter, "PAUSE" the position
            if (intent.getExtras().containsKey("STOP")) {
                // When the bookmark is in another chapter, loading shows and a one-shot completion
                // listener resumes playback once that chapter is ready, then removes itself.
                if (mServ.getCurrentChapter() != intent.getExtras().getInt("STOP")) {
                    showLoading(true);
                    mServ.addOnCompleteListener(new MusicService.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            PlaybackActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    mServ.resumeMusic();
                                }
                            });
                            mServ.removeOnCompleteListener(this);
                        }
                    });
                }

                mServ.setPlayFromBookmark(intent.getExtras().getInt("STOP"),
                        intent.getExtras().getLong("PAUSE"));
                mHandlerSeek.post(runnableSeekbarSetProgress);

                updateView();
            }
        }


    };

    /**
     * Shows loading and rebinds; used wherever mServ is found null.
     */
    private void restartMusicService() {
        showLoading(true);
        doBindService();
    }

    /**
     * Redraws titles, chapter labels, buttons and times from the service; the work is posted to a
     * handler of the calling thread and any exception is swallowed.
     */
    private void updateView() {
        try {
            if (mServ == null) {
                restartMusicService();
                return;
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task, since the service can disconnect
                    // between posting and running.
                    if (mServ == null) {
                        restartMusicService();
                        return;
                    }

                    // Without a book or chapter list the redraw is skipped, leaving the old values
                    // on screen.
                    if (mServ.getBook() == null
                            || mServ.getAudios() == null
                            || mServ.getAudios().isEmpty()) {
                        return;
                    }

                    int currentChapter = mServ.getCurrentChapter();

                    // A chapter index of -1 means the service has no valid chapter, so the screen
                    // closes after a toast.
                    if (currentChapter == -1) {
                        Toast.makeText(mContext, "Something went wrong about chapter size, please try again", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    handleStateButton();

                    if (mDialogChapterHolder != null) {
                        mDialogChapterHolder.bookNameTextView.setText(mServ.getBook().getTitle());
                        mDialogChapterHolder.chapterTextView.setText(mServ.getAudios().get(mServ.getCurrentChapter()).getTitle());
                        mDialogChapterHolder.adapter.notifyDataSetChanged();
                    }

                    setProgressAndTime();

                    // The chapter label is 1-based (index 0 shows "Chapter 1"), while the maximum
                    // comes from the book's chapter list and the subtitle from the service's audio
                    // list.
                    String running = "Chapter " + Integer.toString(currentChapter + 1);
                    String allChapter = mServ.getBook().getChapters().size() + "";
                    mTxtViewChapter.setText(running);
                    mTxtViewChapterMax.setText(allChapter);
                    mTxtViewTitle.setText(mServ.getBook().getTitle());
                    mTxtViewSubtitle.setText(mServ.getAudios().get(currentChapter).getTitle());

                    mAuther = mServ.getBook().getAuthor();
                    // An empty or missing author or narrator hides its label; nothing in this
                    // method makes them visible again.
                    if (mAuther == null || mAuther.isEmpty()) {
                        mAuther = "";
                        mTxtViewAuthor.setVisibility(View.GONE);
                    } else {
                        mTxtViewAuthor.setText(mAuther);
                    }

                    String narrator = mServ.getBook().getNarrator();
                    if (narrator == null || narrator.isEmpty()) {
                        mTxtViewNarrator.setVisibility(View.GONE);
                    } else {
                        mTxtViewNarrator.setText(narrator);
                    }

                    // The pause icon shows only while playing and not about to pause, so a pending
                    // pause already shows play.
                    changePlayButtonImage((!mServ.isGoingToPause() && mServ.isPlaying()) ? true : false);
                    changeRepeatButtonImage(mServ.isRepeat());
                    mTxt_speed.setText("Speed " + _txtValueSpeed);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Copies duration and position from the service into both seek bars and time labels; remaining
     * time is |current − duration|, for example current 150 of 600 shows "-" plus 450 formatted.
     */
    private void setProgressAndTime() {

        mSeekbarAudio.setMax(mServ.getDurationTime());
        mSeekbarAudio.setProgress((int) mServ.getCurrentTime());
        mTxtViewCurrentTime.setText(mTimeFormat.longToStringMMSS(mServ.getCurrentTime() * 1000));
        mTxtViewDuration.setText("-" + mTimeFormat.longToStringMMSS(Math.abs(((mServ.getCurrentTime() - mServ.getDurationTime()) * 1000))));

        if (mDialogChapterHolder != null) {
            mDialogChapterHolder.dialogAudioSeekBar.setMax(mServ.getDurationTime());
            mDialogChapterHolder.dialogAudioSeekBar.setProgress((int) mServ.getCurrentTime());
            mDialogChapterHolder.currentTimeTextView.setText(mTimeFormat.longToStringMMSS(mServ.getCurrentTime() * 1000));
            mDialogChapterHolder.durationTimeTextView.setText("-" + mTimeFormat.longToStringMMSS(Math.abs(((mServ.getCurrentTime() - mServ.getDurationTime()) * 1000))));
        }

    }


    /**
     * Zeros the main seek bar and labels before a track switch; the dialog controls are left until
     * the next progress update.
     */
    private void setDefaultTime() {

        mSeekbarAudio.setProgress(0);
        mSeekbarAudio.setSecondaryProgress(0);

        mTxtViewCurrentTime.setText("00:00");
        mTxtViewDuration.setText("-00:00");

    }

    /**
     * Ignored while the service is loading. Polling stops until the new track reports ready, and
     * continue-play makes the next track start playing.
     */
    private void nextAudio() {

        if (!mServ.isLoading()) {
            mHandlerSeek.removeCallbacks(runnableSeekbarSetProgress);
            startLoadingUI();
            mServ.setContinuePlay(true);
            mServ.nextTrack(false);
        }

    }

    private void previousAudio() {

        if (!mServ.isLoading()) {
            mHandlerSeek.removeCallbacks(runnableSeekbarSetProgress);
            startLoadingUI();
            mServ.setContinuePlay(true);
            mServ.previousTrack();
        }


    }

    /**
     * Forces portrait again on phones, listens for connectivity and syncs the loading overlay with
     * the service state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The try guards a repeated registration; failures are ignored.
        try {
            registerReceiver(mConnectionDetector, mIntentFilter);
        } catch (Exception pone) {
        }

        if (mServ != null) {
            showLoading(mServ.isLoading());
        }

        mImageLoader.resume();
    }

    /**
     * Stops the image loader and the spice manager; spice requests still pending get no callbacks
     * after this.
     */
    @Override
    protected void onStop() {
        mImageLoader.stop();
        mSpiceManager.stop();
        super.onStop();
    }

    /**
     * On phones the orientation captured in onCreate is restored while the screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mImageLoader.pause();

        if (!isTablet(this)) {
            setRequestedOrientation(mOrientationCode);
        }

        try {
            unregisterReceiver(mConnectionDetector);
        } catch (Exception pone) {
        }
    }

    /**
     * Stops polling, drops the settings observer, destroys the sleep timer and, on API 16 and
     * later, unregisters the bookmark receiver and unbinds from the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroying = true;

        mHandlerSeek.removeCallbacks(runnableSeekbarSetProgress);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

        if (mDialogTimer != null) {
            mDialogTimer.destroy();
            mDialogTimer = null;
        }

        if (16 <= Build.VERSION.SDK_INT) {

            if (mHandleMessageReceiver != null && mServiceConnection != null) {
                try {
                    unregisterReceiver(mHandleMessageReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                unbindService(mServiceConnection);
            }
        }

    }

    /**
     * Entry point for volume-related setting changes; it only refreshes the cached volume.
     */
    public void onSettingChange() {
        updateVolume();
    }

    /**
     * Swaps the layout for the new orientation and reruns both setup phases so the new views are
     * found, bound and wired.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_playback);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Phones, where portrait is forced, get the landscape layout; tablets keep the
            // portrait layout in landscape.
            if (mForcePortrait) {
                setContentView(R.layout.activity_playback_land);
            } else {
                setContentView(R.layout.activity_playback);
            }
        }

        initPlayer();
        initOnServiceConnected();
    }

    private void updateVolume() {
        if (mAudioManager != null) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Shows the sleep countdown as given; the int overload formats seconds as MM:SS first.
     */
    public void setSleepTimerTime(String mSleepSeconds) {
        mTxtViewTimeSleep.setVisibility(View.VISIBLE);
        mTxtViewTimeSleep.setText(mSleepSeconds);
    }

    public void setSleepTimerTime(int mSleepSeconds) {
        mTxtViewTimeSleep.setVisibility(View.VISIBLE);
        mTxtViewTimeSleep.setText(mTimeFormat.integerToStringMMSS(mSleepSeconds));
    }

    public void hideSleepTimerTime() {
        mTxtViewTimeSleep.setVisibility(View.GONE);
    }

    /**
     * For read-online books it tries to return the book and closes whatever the outcome; otherwise
     * it runs the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (isReadOnline) {
            checkReturnBookTk(new UpdateCallback() {
                @Override
                public void updateFinish(boolean result) {
                    closeAll();
                }
            });
        } else {
            normalBackPress();
        }
    }

    /**
     * No service yet: it flags mExit so a late connection stops the service. Service loading: it
     * exits and closes without asking. Otherwise it shows the stop-or-keep dialog when one was
     * built, else goes back normally.
     */
    private void normalBackPress() {
        if (mServ == null) {
            mExit = true;

            MusicService.KillThisIfAvailable();

            finish();
        } else if (mServ.isLoading()) {
            mServ.exit();
            MusicService.KillThisIfAvailable();
            doUnbindService();
            finish();
        } else if (mExitDialog != null) {
            mExitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    public int getIntProgress() {
        return mIntProgress;
    }

    public void setIntProgress(int mIntProgress) {
        this.mIntProgress = mIntProgress;
    }

    /**
     * Clears loading and covers the player with the sleep overlay, which a tap dismisses.
     */
    public void showSleepOverlay() {
        showLoading(false);
        mSleepOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Playable limit set to six sevenths of the decrypted size with integer division: 140 gives
     * 140−20=120, and 6 gives 6−0=6.
     */
    public int getMinimumCanPlay() {
        int result = mDecrypted - (mDecrypted / 7);
        return result;
    }

    /**
     * External next or previous events click the matching button, so they run the same listeners
     * and are ignored while those buttons have no listener yet.
     */
    @Override
    public void update(Observable observable, final Object o) {
        if (o instanceof AnalyticsEvent) {
            final AnalyticsEvent lEvent = (AnalyticsEvent) o;
            if (lEvent.getType() == AnalyticsEvent.TYPE_NEXT) {
                mImgviewNext.callOnClick();
            } else if (lEvent.getType() == AnalyticsEvent.TYPE_PREVIOUS) {
                mImgviewPrevious.callOnClick();
            }
        }
    }

    /**
     * Main-thread handler for the borrow-extension loop, started and stopped with window
     * attachment.
     */
    Handler handler = new Handler();
    // Extends the online borrow every four minutes while the book is open
    final Runnable borrowExtendTask = new Runnable() {
        public void run() {
            // Looks up the book in the user's local library by audio id; only when a record exists
            // does it keep the item code, extend the borrow for read-online books and schedule the
            // next run, so a missing record ends the loop.
            if (ObAudioBook.getCurrentBook() != null) {
                UserLibraryInfo libInfo = OrmUserLibraryDatabaseManager.getInstance(
                        PlaybackActivity.this,
                        SessionManager.getInstance().getSession().getToken().getMelnevexNumericId()
                ).getUserLibraryInfo(ObAudioBook.getCurrentBook().getAudioId());

                if (libInfo != null) {
                    mItemCodeTk = libInfo.getTkItemCode();

                    if (mItemCodeTk != null && isReadOnline) {
                        requestBorrowExtend(mItemCodeTk);
                    }

                    handler.postDelayed(borrowExtendTask, 240 * 1000);
                }
            }
        }
    };

    /**
     * Sends the extend request for the user's session id and the item code; the outcome is only
     * logged.
     */
    private void requestBorrowExtend(String itemCode) {
        String userId = SessionManager.getInstance().getSession().getProfile().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest borrowExtendRequest = ApiUrls.getInstance().createBorrowExtendRequest(userId, itemCode);

        mSpiceManager.execute(
                borrowExtendRequest,
                new RequestCallback<BorrowExtendResponse>() {
                    @Override
                    public void onRequestFail(ServiceError error) {
                        Log.d("readonline", error.getMessage() + " (audio)");
                    }

                    @Override
                    public void onRequestSuccess(BorrowExtendResponse result) {
                        Log.d("readonline", "borrow extend success (audio)");
                    }
                }
        );
    }

    /**
     * Sends the return request and reports success or failure to the listener, which may be null.
     */
    private void requestReturnBook(String itemCode, final UpdateCallback listener) {
        String userId = SessionManager.getInstance().getSession().getProfile().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest borrowExtendRequest = ApiUrls.getInstance().createReturnRequest(userId, itemCode);

        mSpiceManager.execute(
                borrowExtendRequest,
                new RequestCallback<LibraryResponse>() {
                    @Override
                    public void onRequestFail(ServiceError error) {
                        Log.d("readonline", error.getMessage() + " (audio)");
                        if (listener != null) listener.updateFinish(false);
                    }

                    @Override
                    public void onRequestSuccess(LibraryResponse result) {
                        Log.d("readonline", "return success (audio)");
                        if (listener != null) listener.updateFinish(true);
                    }
                }
        );
    }

    /**
     * Window attachment starts the borrow-extension loop only for read-online books; detaching
     * removes it.
     */
    @Override
    public void onAttachedToWindow() {
        if (isReadOnline) {
            Log.d("readonline", "onAttachedToWindow audio");
            handler.post(borrowExtendTask);
        } else {
            Log.d("readonline_fromLib", "onAttachedToWindow audio");
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (isReadOnline) {
            Log.d("readonline", "onDetachedFromWindow audio");
            handler.removeCallbacks(borrowExtendTask);
        } else {
            Log.d("readonline_fromLib", "onDetachedFromWindow audio");
        }
        super.onDetachedFromWindow();
    }

    /**
     * Without a stored item code there is nothing to return, so back falls back to
     * normalBackPress.
     */
    private void checkReturnBookTk(UpdateCallback listener) {
        if (mItemCodeTk != null) {
            requestReturnBook(mItemCodeTk, listener);
        } else {
            normalBackPress();
        }
    }

    /**
     * Resumes downloading and decoding when connectivity comes back while a service is bound.
     */
    protected class ConnectionDetector extends BroadcastReceiver {

        /**
         * The first broadcast received by this instance only clears the flag; later ones with
         * connectivity trigger the resume.
         */
        boolean firstOpen = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (!action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    return;
                }
                // A broadcast that reports no connectivity does nothing; any exception, such as a
                // null action, is ignored.
                if (!firstOpen &&
                        mServ != null &&
                        !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

                    mServ.setLastPlayLength();
                    mServ.resumeDownloadAndDecodeObStreamAudio();
                }
                firstOpen = false;
            } catch (Exception e) {
            }
        }
    }
}
