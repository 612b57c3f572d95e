package melnevex.libv3.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.LibConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.ookbeeme.service.debug.remote.DebugRegistry;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ContentLoader;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.EpubLoader;
import melnevex.lib.ui.dialog.AlertDialogFactory;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.download.ContentItem;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.DownloadQueue;
import melnevex.lib.ScreenUtils;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioController;
import melnevex.lib.v3.audio.ObAudioControllerListener;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.CallReceiver;
import melnevex.libv3.HeadSetReceiver;
import melnevex.libv3.R;
import melnevex.libv3.callback.ProductListener;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.event.LibraryUpdateNotifier;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.TokenAuthorizer;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.UserFolderUtils;

public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public static final int REQUEST_CODE = 1122;
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    private static final int DEFAULT_TAB = TAB_FIRST;
    private static ArrayList<String> pendingTabNames = new ArrayList<>();
    private static boolean analyticsTracking = false;
    private static ImageView headerImageView, backButtonView;
    private static String currentTitle = "";
    public static boolean autoDownloadEnabled = false;
    public TabFragment currentTabFragment;
    public static FragmentActivity activity;


    public static boolean featureFlagG;
    public static boolean featureFlagH;
    public static boolean featureFlagI;
    public static boolean featureFlagJ;
    public static boolean featureFlagK;
    public static boolean featureFlagL;
    public static boolean featureFlagN;
    public static boolean featureFlagU;
    public static boolean featureFlagCapA;
    public static boolean featureFlagCapB;
    public static boolean featureFlagCapC;
    public static boolean featureFlagCapD;
    public static boolean featureFlagCapG;
    public static boolean featureFlagCapK;
    public static boolean featureFlagCapL;
    public static boolean featureFlagCapM;
    private ViewGroup contentContainer;
    private ListView listView;
    private AnalyticsTracker analyticsTracker;

    // Headset Receiver
    private HeadSetReceiver headSetReceiver;
    private CallReceiver callReceiver;

    /* ------------ */
    /* MAIN METHODS */
    /* ------------ */

    @Override
    public void onStart() {
        super.onStart();
        // The static activity field points at the most recent started instance, and the download
        // and deep link code below use it.
        activity = this;
        LibraryDownloadUtils.init(activity);
        sendUserDimensions();
        sendScreenView();
        // This setup is skipped in test mode, and any exception from it is swallowed so it cannot
        // stop the activity from starting.
        if (!LibConfig.testMode) {
            try {
                if (!isFinishing()) {
                    new com.f.a.f_2(this);
                    com.f.a.f_2.b(R.style.AppDialogTheme);
                    com.f.a.f_2.a(3);
                    com.f.a.f_2.e();
                }
            } catch (Exception ignored) {
            }
        }

        Chartboost.onStart(this);
        spiceManager.start(this);
        // The static flag makes this block run once per process rather than on every onStart;
        // onDestroy clears it again.
        if (!analyticsTracking) {
            resumeDownloadQueue();
            syncPurchaseLogs();
            // Start tracking when app start
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
            analyticsTracking = true;
        }
        // The screen name is set on every start, outside the once-only block.
        getTracker().setScreenName("Home");
        SamplePlayer.getInstance().init();
        // refresh access token now
        if (UserManager.getInstance().getSession().isAuthenticated()) {
            if (UserManager.getInstance().getSession().getUserSession().getAccount() == null) {
                logout(false);
                showLoginDialog(false);
            } else {
                Crashlytics.setUserIdentifier(UserManager.getInstance().getSession().getUserSession().getAccount().getId());
                TokenAuthorizer.state = TokenAuthorizer.AuthState.Idle;
                new TokenAuthorizer(this, spiceManager, new ProductListener() {

                    @Override
                    public void onError(ServiceError e) {
                        // Only a 401 ends the session; other errors leave the user signed in and
                        // no refresh is scheduled.
                        if (e.getStatusCode() == 401) {
                            logout(false);
                            showLoginDialog(false);
                            com.a.a_2.C = false;
                            handler.removeCallbacks(refreshTokenRunnable);
                        }
                    }

                    @Override
                    public void onSuccess(LoginResponse loginRes) {
                        showPendingNotifications();
                        syncParseInstallation();
                        com.a.a_2.C = true;
                        // The refresh runnable is scheduled only after a successful token call,
                        // and onStop, onDestroy and a 401 all remove it.
                        handler.postDelayed(refreshTokenRunnable, refreshIntervalMillis);
                    }

                    @Override
                    public void onCancel() {
                        com.a.a_2.C = false;
                    }
                }, false);
            }

        } else {
            Crashlytics.setUserIdentifier(LibConfig.appName);
            showPendingNotifications();
        }

        if (LibConfig.debugMode) {
            DebugRegistry.getInstance().register(LibConfig.debugKey, "", LibConfig.appName);
        }

        if (FragmentTabs.featureFlagJ) {
            startAudioWidgetService();
        }
        syncParseInstallation();
        refreshAccessToken();
        checkUserLibrarySync();
        showBoostInterstitial();
        createStartupTask().start();
        registerObservers();
    }


    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        // Stopping the refresh here keeps it from firing while the activity is not visible;
        // onStart schedules it again after a new token call.
        handler.removeCallbacks(refreshTokenRunnable);
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        Chartboost.onResume(this);
        ImageLoader.getInstance().resume();

        // Register Headset
        registerHeadsetReceiver();
        registerCallReceiver();

        SharedPreferences settings = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        String deepLink = settings.getString("SCHEME_HISTORY", null);
        Log.d("gcmactivity", "scheme " + deepLink);

        // A deep link stored under SCHEME_HISTORY is opened once and then removed, so resuming
        // again does not open it a second time.
        if (deepLink != null) {
            DeepLinkRouter2.openScheme(deepLink,
                    null,
                    0,
                    activity,
                    spiceManager,
                    0,
                    false);

            SharedPreferences.Editor editor = settings.edit();
            editor.remove("SCHEME_HISTORY");
            editor.apply();
            // This flag is cleared only after a stored deep link has been handled.
            isFlagAK = false;
        }
    }

    /**
     * Sends each purchase log not yet synced to the server and marks it logged only when the
     * server confirms it; failed requests leave the log unsynced for a later start.
     */
    private void syncPurchaseLogs() {
        List<UserPurchaseLogInfo> logInfoList = new ArrayList<>();
        logInfoList.addAll(OrmUserPurchaseLogDbManager.INSTANCE.getAllUnSyncLogInfo());

        if (!logInfoList.isEmpty()) {
            for (final UserPurchaseLogInfo logInfo : logInfoList) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(logInfo,
                        LibConfig.sandboxMode,
                        logInfo.getMelnevexNumbericId());

                spiceManager.execute(request, new RequestCallback<StatusResponse>() {
                    @Override
                    public void onRequestSuccess(StatusResponse statusResponse) {
                        // Both a successful status and the isLogged flag in its data are needed
                        // before the log is written back as synced.
                        if (statusResponse != null && statusResponse.isSuccess()) {
                            if (statusResponse.getData().isLogged()) {
                                logInfo.setIsLoggedToServer(true);
                                logInfo.createOrUpdateToDatabase();
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(ServiceError serviceError) {

                    }
                });
            }
        }
        logInfoList.clear();
    }

    /**
     * Restores the saved download queue once per process start, asking first when on mobile data.
     */
    private void resumeDownloadQueue() {
        UserFolderUtils.prepare(this, UserManager.getInstance().getSession().getUserSession().getMelnevexId());
        // With no current user the app restarts rather than restoring the queue.
        if (MagazineManager.getInstance().getCurrentUser() == null) {
            restartApp();
            return;
        }

        final ArrayMap<String, DownloadQueueCacheInfo> queueCache = SharedPreferenceUtils.getDownloadQueueCache(this);
        if (!queueCache.isEmpty()) {
            if (LibraryDownloadUtils.getInstance().is3G()) {
                // Yes keeps each item's saved status; No restores everything as paused.
                DialogUtils.show(this, AlertDialogFactory.createMobileDataDialog(this, new AlertDialogFactory.PositiveListener() {
                    @Override
                    public void clickPositive() {
                        downloadQueueItems(queueCache, true, false);
                    }
                }, new AlertDialogFactory.NegativeListener() {
                    @Override
                    public void clickNegative() {
                        downloadQueueItems(queueCache, true, true);
                    }
                }, null));
            } else {
                downloadQueueItems(queueCache, false, false);
            }
        }
    }

    /**
     * Rebuilds the download queue from the saved cache: one loader per library item, picked by
     * format (EPUB, audio, else PDF), placed in the queue or pause list by its saved status.
     */
    private void downloadQueueItems(ArrayMap<String, DownloadQueueCacheInfo> queueCache, boolean ignore3G, boolean isPaused) {
        // The user check is repeated here because this method can also run later from a dialog
        // button, after resumeDownloadQueue has returned.
        if (MagazineManager.getInstance().getCurrentUser() == null) {
            restartApp();
            return;
        }
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(this, UserManager.getInstance().getSession().getUserSession().getMelnevexId());
        List<String> codeList = new ArrayList<>();
        for (DownloadQueueCacheInfo queueInfo : queueCache.values()) {
            codeList.add(queueInfo.getIssueCode());
        }
        List<UserLibraryInfo> libraryInfoList = manager.getUserLibraryInfosByIssueCode(codeList);
        // This static flag is set only while the restored items are queued and is reset to false
        // at the end of the method, so it covers this restore alone.
        LibraryDownloadUtils.IGNORE_3G_ALERT = ignore3G;
        for (final UserLibraryInfo libraryInfo : libraryInfoList) {
            // The database lookup may give null entries, and those are skipped.
            if (libraryInfo == null) {
                continue;
            }
            DownloadQueueStatus queueStatus = DownloadQueueStatus.Queue;
            int queueProgress = 0;
            // An item with no cache entry under its issue code keeps the defaults, progress 0 and
            // status Queue.
            if (queueCache.get(libraryInfo.getIssueCode()) != null) {
                queueProgress = queueCache.get(libraryInfo.getIssueCode()).getDownloadQueueProgress();
                queueStatus = queueCache.get(libraryInfo.getIssueCode()).getDownloadQueueStatus();
            }
            libraryInfo.setCurrentContentSize(queueProgress);
            ContentLoader contentLoader;
            ContentFormat queueFormat;
            if (libraryInfo.isEpubFormat()) {
                contentLoader = new EpubLoader(activity, libraryInfo, new ViewerDownloadListener() {
                    @Override
                    public void onDownloaded(IssueItem downloadedIssue, ContentFormat contentFormat) {
                        LibraryDownloadUtils.getInstance().setShouldUseCacheData(false);
                        LibraryDownloadUtils.getInstance().updateContentStatus(downloadedIssue.getIssueCode(), contentFormat, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onDisplay(boolean startToDisplay) {

                    }

                    @Override
                    public void onDownloadStart() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                queueFormat = ContentFormat.Epub;
            } else if (libraryInfo.isAudioType()) {
                contentLoader = new ObAudioController(activity, libraryInfo, new ObAudioControllerListener() {
                    @Override
                    public boolean isCancelProcess() {
                        return false;
                    }

                    @Override
                    public void onDownloadedAudioBook(ObAudioBook audioBook) {
                        LibraryDownloadUtils.getInstance().setShouldUseCacheData(false);
                        LibraryDownloadUtils.getInstance().updateContentStatus(audioBook.getIssueCode(), ContentFormat.Audio, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onStartDownloadAudioBook(ObAudioBook audioBook) {
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                        LibraryDownloadUtils.getInstance().setShouldUseCacheData(false);
                    }

                    @Override
                    public void onReadyToOpenAudioBook(ObAudioBook audioBook) {

                    }

                    @Override
                    public void onError(int code) {

                    }
                });
                queueFormat = ContentFormat.Audio;
            } else {
                contentLoader = new PdfIssueViewer(AppSession.getInstance().getConfig().getPdfOptions(), activity, libraryInfo, new ViewerDownloadListener() {
                    @Override
                    public void onDownloaded(IssueItem downloadedIssue, ContentFormat contentFormat) {
                        LibraryDownloadUtils.getInstance().setShouldUseCacheData(false);
                        LibraryDownloadUtils.getInstance().updateContentStatus(downloadedIssue.getIssueCode(), contentFormat, true);
                        LibraryUpdateNotifier.getInstance().getListener().onLibraryChanged(true, false);
                    }

                    @Override
                    public void onDisplay(boolean startToDisplay) {

                    }

                    @Override
                    public void onDownloadStart() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);
                queueFormat = ContentFormat.PDF;
            }
            // When the user declines mobile data, every restored item goes to the pause list
            // whatever its saved status, and pauseAll below holds anything already running.
            if (isPaused) {
                DownloadQueue.getInstance().addToPause(new ContentItem(libraryInfo.getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
            } else {
                // A saved status other than Queue or Pause adds nothing for that item.
                if (queueStatus == DownloadQueueStatus.Queue) {
                    DownloadQueue.getInstance().addToQueue(new ContentItem(contentLoader.getInfo().getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
                } else if (queueStatus == DownloadQueueStatus.Pause) {
                    DownloadQueue.getInstance().addToPause(new ContentItem(libraryInfo.getIssueCode(), libraryInfo.getContentType(), contentLoader, queueFormat), false);
                }
            }
        }
        if (isPaused) {
            DownloadQueue.getInstance().pauseAll();
        }
        // startQueue runs even when isPaused is true; pauseAll has already run by then.
        DownloadQueue.getInstance().startQueue();
        LibraryDownloadUtils.IGNORE_3G_ALERT = false;
    }

    private void saveDownloadQueue() {
        // Clear All Cache
        SharedPreferenceUtils.clearAllDownloadQueue(this);
        ArrayList<DownloadQueueCacheInfo> queueList = new ArrayList<>();
        ArrayList<DownloadQueueCacheInfo> pauseList = new ArrayList<>();
        List<ContentItem> contentQueueList = DownloadQueue.getInstance().getQueueList();
        List<ContentItem> contentPauseList = DownloadQueue.getInstance().getPauseList();
        // Queue List
        for (int i = 0; i < contentQueueList.size(); i++) {
            ContentItem downloadQueue = contentQueueList.get(i);
            DownloadQueueCacheInfo queueInfo = new DownloadQueueCacheInfo();
            queueInfo.setContentType(downloadQueue.getContentType());
            queueInfo.setDownloadQueueProgress(downloadQueue.getLoader().getInfo().getCurrentContentPercent());
            queueInfo.setDownloadQueueStatus(DownloadQueueStatus.Queue);
            // The timestamp here is only the list position scaled to seconds (index 2 gives 2000
            // ms), so it records queue order rather than a real time; the pause loop below
            // restarts at zero.
            queueInfo.setDownloadQueueTimeStamp(ScreenUtils.formatTimestamp(i * 1000L));
            queueInfo.setFormat(downloadQueue.getFormat());
            queueInfo.setIssueCode(downloadQueue.getIssueCode());
            queueList.add(queueInfo);
        }
        // Pause List
        for (int i = 0; i < contentPauseList.size(); i++) {
            ContentItem downloadQueue = contentPauseList.get(i);
            DownloadQueueCacheInfo queueInfo = new DownloadQueueCacheInfo();
            queueInfo.setContentType(downloadQueue.getContentType());
            queueInfo.setDownloadQueueProgress(downloadQueue.getLoader().getInfo().getCurrentContentPercent());
            queueInfo.setDownloadQueueStatus(DownloadQueueStatus.Pause);
            queueInfo.setDownloadQueueTimeStamp(ScreenUtils.formatTimestamp(i * 1000L));
            queueInfo.setFormat(downloadQueue.getFormat());
            queueInfo.setIssueCode(downloadQueue.getIssueCode());
            pauseList.add(queueInfo);
        }

        SharedPreferenceUtils.saveDownloadQueueCache(this, queueList);
        // Both lists go through the same save call, so both kinds of entry share one cache; each
        // entry carries its own Queue or Pause status for the restore step to tell them apart.
        SharedPreferenceUtils.saveDownloadQueueCache(this, pauseList);
    }

    private Handler handler = new Handler();
    /**
     * 1000 * 60 * 15 = 900000 ms, so the token refresh repeats every 15 minutes.
     */
    private long refreshIntervalMillis = 1000 * 60 * 15;
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    private boolean isFlagAK = true;

    /**
     * Refreshes the profile with the stored tokens and writes the whole session to token.ob so it
     * survives a restart; failures are ignored.
     */
    private void refreshAccessToken() {
        final Session<ApiClient> sessionOptional = UserManager.getInstance().getSession();
        // Nothing is sent when the user is not signed in.
        if (!sessionOptional.isAuthenticated()) return;

        final UserSession session = sessionOptional.getUserSession();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiClient) UserManager.getInstance().getSession().getClient()).getAuthService().refreshProfile(AppSession.getInstance().getLanguage(),
                session.getToken().getRefreshToken(), session.getToken().getAccessToken());
        spiceManager.execute(request, new RequestCallback<ProfileResponse>() {
            @Override
            public void onRequestSuccess(ProfileResponse profileResponse) {
                // A response without data leaves both the session and the file unchanged.
                if (profileResponse != null && profileResponse.getData() != null) {
                    // put this profile to session
                    session.setProfile(profileResponse.getData());
                    // save session to file
                    FileUtils.writeFile(new File(getFilesDir(), "token.ob"), UserManager.getInstance().getSession().getUserSession().toJson().toString().getBytes());
                }
            }

            @Override
            public void onRequestFail(ServiceError serviceError) {

            }
        });
    }


    /**
     * Registered on each resume; both receivers are unregistered only in onDestroy, inside a try
     * that ignores failures.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetReceiver, filter);
    }

    private void registerCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        this.registerReceiver(callReceiver, intentFilter);
    }

    // ---------------------

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        Chartboost.onPause(this);
        ImageLoader.getInstance().pause();

        // The queue is saved on every pause, so the cache read by resumeDownloadQueue holds the
        // queue as it stood when the activity last left the foreground.
        saveDownloadQueue();

    }

    /**
     * Static trackers and singletons are released here, and the analytics flag is reset so the
     * next start tracks again.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().onDestroy();
        }
        if (analyticsTracking) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
            analyticsTracking = false;
        }

        super.onDestroy();
        Chartboost.onDestroy(this);

        MagazineManager.getInstance().clear();
        SamplePlayer.getInstance().release();
        if (autoDownloadEnabled) {
            // The auto download service is started as the activity is destroyed, so queued
            // downloads can go on without it.
            AutoDownloadHelper.startService(activity, AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD);
        }
        handler.removeCallbacks(refreshTokenRunnable);
        // Unregister can throw when a receiver was never registered, and that error is ignored on
        // purpose.
        try {
            this.unregisterReceiver(headSetReceiver);
            this.unregisterReceiver(callReceiver);
        } catch (Exception e) {
            // Ignore
        }
        melnevex.lib.analytic.AnalyticEvents.getInstance().deleteObservers();
    }


    private void startAudioWidgetService() {
        ObServiceContext.getInstance().startGetAudioWidgetPackage(spiceManager, null);
    }

    public void handleRequest(String statid, String screen, AudioBookInfo e) {
        new DeepLinkRouter2(this, spiceManager).openAudioBook(e, screen);
    }

    /**
     * Switches the visible tab by menu tag: sets the subtitle, tracks the menu id, marks the
     * footer item, then shows the tab.
     */
    private void handleMenuAction(String tag, String screen) {
        super.onPostResume();
        if (tag.equals(getResources().getString(R.string.tag_menu_99020))) {
            setSubtitle(getString(R.string.title_menu_99020));
            analyticsTracker.trackMenu(99020);

            // The hint appears only for these screens and only while the matching flag is false.
            if (screen.equals(getResources().getString(R.string.screen_book_store)) && !featureFlagG) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_purchase_history)) && !featureFlagH) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_coin)) && !featureFlagI) {
                showWelcomeHint();
            } else if (screen.equals(getResources().getString(R.string.screen_audio_store)) && !featureFlagJ) {
                showWelcomeHint();
            }

        } else if (tag.equals(getResources().getString(R.string.tag_menu_99044))) {
            setSubtitle(getString(R.string.title_menu_99020));
            analyticsTracker.trackMenu(99044);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99024))) {
            setSubtitle(getString(R.string.title_menu_99024));
            analyticsTracker.trackMenu(99024);
            QuickReturnFooter.getInstance().setSelectedItem(99024);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99025))) {
            setSubtitle(getString(R.string.title_menu_99025));
            analyticsTracker.trackMenu(99025);
            QuickReturnFooter.getInstance().setSelectedItem(99025);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99026))) {
            setSubtitle(getString(R.string.title_menu_99026));
            analyticsTracker.trackMenu(99026);
            QuickReturnFooter.getInstance().setSelectedItem(99026);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99027))) {
            setSubtitle(getString(R.string.title_menu_99027));
            analyticsTracker.trackMenu(99027);
            QuickReturnFooter.getInstance().setSelectedItem(99027);
        } else if (tag.equals(getResources().getString(R.string.tag_menu_99047))) {
            setSubtitle(getString(R.string.title_menu_99047));
            analyticsTracker.trackMenu(99047);
            QuickReturnFooter.getInstance().setSelectedItem(99047);
        } else if (tag.equals(getString(R.string.tag_menu_99048))) {
            setSubtitle(getString(R.string.title_menu_99048));
            analyticsTracker.trackMenu(99048);
            QuickReturnFooter.getInstance().setSelectedItem(99048);
        } else if (tag.equals(getString(R.string.tag_menu_99049))) {
            setSubtitle(getString(R.string.title_menu_99049));
            analyticsTracker.trackMenu(99049);
            QuickReturnFooter.getInstance().setSelectedItem(99049);
        }

        analyticsTracker.dispatch();
        DialogHelper.dismissAll();

        currentTabFragment.showTab(tag, screen);

        if (FragmentTabs.featureFlagCapL) {
            showErrorMessage(tag);
            getSharedInstance().update();
        }

        // check if we are showing home fragment, and this is verified user, we should check account sync.
        if (UserManager.getInstance().getSession().isAuthenticated()) {
            // For a signed-in user on the shelf tab, the shelf checks account sync for the screen
            // just opened.
            if (isTabShown(getResources().getString(R.string.tag_menu_99044))) {
                Fragment f = findFragment(getResources().getString(R.string.tag_menu_99044));
                // findFragment may return null or a fragment of another type, so both are checked
                // before the cast.
                if (f != null && f instanceof LibraryShelfFragment) {
                    LibraryShelfFragment shelfFragment = (LibraryShelfFragment) f;
                    // check library saved
                    shelfFragment.checkAccountSync(screen);
                }
            }
        }
    }

}
