/*
 * Background Android service that checks for new issues and runs PDF auto-downloads for the
 * signed-in user. Each start intent carries a boolean extra named after a ServiceAction, and
 * onStartCommand acts on it only when the network is connected, the user is registered and the
 * check frequency is positive. The checker action syncs the library through AutoDownloadHelper and
 * posts a notice counting issues to update; tapping that notice restarts the service with the
 * operate action, which sets up shared singletons, queues downloads through
 * PdfAutoDownloadCalculator and starts a thread mirroring the active download in a progress
 * notification. Notification builders and the Handler are static and shared by every instance.
 */
package melnevex.libv3.test;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.DateFormatter;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.ResourceLoader;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.PdfAutoDownloadCalculator;

public class AutoDownloadService extends Service
{
    /**
     * Each action's value string, not the constant itself, is the intent extra key that carries
     * the action.
     */
    public enum ServiceAction {
        OPERATE_AUTO_DOWNLOAD("OperateAutoDownload"),
        DOWNLOADER_PROGRESS_UPDATE("DownloaderProgressUpdate"),
        CREATE_SERVICE_INSTANCE("CreateServiceInstance"),
        DO_AUTODOWNLOAD_CHECKER("DoAutodownloadChecker");

        private String value;

        ServiceAction(String value) {
            this.value = value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Pairs a notification id with the name used as its key in notificationBuilders.
     */
    public enum NotificationType {
        AUTO_DOWNLOAD_NOTICE(10000, "AutoDownloadNotice"),
        DOWNLOADER_PROGRESS_UPDATE(10001, "DownloaderProgressUpdate");

        private int id;
        private String name;

        NotificationType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Hold the same ids as AUTO_DOWNLOAD_NOTICE and DOWNLOADER_PROGRESS_UPDATE.
     */
    public static final int NOTICE_NOTIFICATION_ID = 10000;
    public static final int PROGRESS_NOTIFICATION_ID = 10001;
    /**
     * Builders cached by notification type name and shared across service instances, so repeated
     * progress updates reuse one builder.
     */
    private static final Map<String, NotificationCompat.Builder> notificationBuilders = new HashMap<>();

    /**
     * Created when the class is initialized, so it binds to the looper of the thread doing that;
     * initServices hands it to MagazineManager as the UI handler.
     */
    private static final Handler handler = new Handler();
    /**
     * Separate from the library spice manager used by AutoDownloadHelper; started lazily in
     * onStart and runAutoDownloadCheck and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private String tag = "AutoDownloadService";
    /**
     * No-op screen callbacks installed into ScreenHolder when no screen is set, so code that
     * reports to the current screen, such as the refresh in saveIssueSample, has a target while no
     * UI is shown.
     */
    private TabCallbacks baseListener = new TabCallbacks() {
        @Override
        public void setTab(int position) {

        }

        @Override
        public void setTabData(int position, Object data) {

        }

        @Override
        public void showItem(int type, String code, String Description, AudioBookInfo audioBookInfo) {

        }

        @Override
        public void showMessage(String message) {

        }

        @Override
        public void showAlert(String title, String message) {

        }

        @Override
        public void setLoading(boolean loading) {

        }

        @Override
        public void setRefreshing(boolean isRefreshing, boolean dummyEnable) {

        }

        @Override
        public void goBack() {

        }

        @Override
        public void openUrl(String url) {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void dismiss() {

        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getTag() {
            return "";
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Returns START_STICKY whenever the preconditions hold, even if no known action is present,
     * and START_NOT_STICKY otherwise so the system does not restart the service after killing it.
     * Only the first matching extra is handled, in the order create, operate, checker, progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        ResourceLoader.log(tag, "onStartCommand");
        if (Utils.isNetworkConnected(this) && UserManager.getInstance().getSession().isRegistered() && PrefUtils.getNewIssueFrequencyChecking(this) > 0) {
            // After a sticky restart the system delivers a null intent, and in that case nothing
            // runs.
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.getBoolean(ServiceAction.CREATE_SERVICE_INSTANCE.getValue())) {
                    initServices();
                } else if (bundle.getBoolean(ServiceAction.OPERATE_AUTO_DOWNLOAD.getValue())) {
                    // Groups come from the local database as it stands; no server sync happens on
                    // this path.
                    Map<String, Map<String, DetailIssueItem>> groupItems = AutoDownloadHelper.getDownloadableGroups(this);
                    // With no PDF-only group, nothing is initialized, queued or shown.
                    if (groupItems.size() > 0) {
                        initServices();
                        PdfAutoDownloadCalculator calculator = new PdfAutoDownloadCalculator();
                        calculator.checkAutoDownload(this, groupItems, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
                        // Progress display follows the calculator and shows something only if the
                        // download queue then has an active item.
                        showDownloadProgress();
                    }
                } else if (bundle.getBoolean(ServiceAction.DO_AUTODOWNLOAD_CHECKER.getValue())) {
                    // Reached from the repeating alarm set by dispatchServiceAction.
                    runAutoDownloadCheck();
                } else if (bundle.getBoolean(ServiceAction.DOWNLOADER_PROGRESS_UPDATE.getValue())) {
                    showDownloadProgress();
                }
            }
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Points shared singletons at this service: MagazineManager gets this service and the static
     * handler, ObServiceContext gets this service, LibraryDownloadUtils gets a delete listener,
     * and ScreenHolder gets the no-op callbacks. Each step has its own guard, so repeated calls,
     * including those from the progress thread, redo only the steps whose guard holds.
     */
    private void initServices() {
        ResourceLoader.log(tag, "createServiceInstance");
        if (MagazineManager.getInstance() == null || MagazineManager.getInstance().getUiHandler() == null || MagazineManager.getInstance().getUiHandler() != handler) {
            MagazineManager.getInstance().init(this, handler);
        }

        if (ObServiceContext.getInstance() == null || ObServiceContext.getInstance().getContext() == null || ObServiceContext.getInstance().getContext() == this) {
            ObServiceContext.getInstance().createInstance(this);
        }

        if (LibraryDownloadUtils.getLibraryUtils() == null || BaseLibraryUtils.CONTEXT == null) {
            // On a book deletion, drops the item's pin-key and code entries from the user's date
            // preferences and, if the item is still in the library database and marked complete
            // for its format, clears its download-complete flag.
            LibraryDownloadUtils.initialize(this, new BaseLibraryUtils.LibraryUtilsListener() {
                @Override
                public void onDeleteBook(UsageItemTarget usageItem) {
                    SharedPreferences pref = DateFormatter.getPreferences(AutoDownloadService.this, UserManager.getInstance()
                            .getSession().getAccount().getUserId());
                    // Two separate edits, each applied asynchronously.
                    pref.edit().remove(usageItem.getPinKeyCode()).apply();
                    pref.edit().remove(usageItem.getCode()).apply();

                    OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(AutoDownloadService.this, UserManager.getInstance().getSession().getAccount().getUserId());
                    if (libraryDatabaseManager.getUserLibraryInfo(usageItem.getCode()) != null) {
                        if (SharedPreferenceUtils.isDownloadComplete(AutoDownloadService.this, usageItem.getCode(), usageItem.getFormat())) {
                            SharedPreferenceUtils.setDownloadComplete(AutoDownloadService.this, usageItem.getCode(), usageItem.getFormat(), false);
                        }
                    }
                }

                @Override
                public void onDeleteBookSuccess() {
                }
            });
        }

        // A screen already set by the UI is left in place.
        if (ScreenHolder.getInstance() == null || ScreenHolder.getInstance().getScreen() == null) {
            ScreenHolder.getInstance().setScreen(baseListener);
        }
    }

    /**
     * Starts the spice manager if needed, posts a request-started notice, then fetches and syncs
     * the library. The callback ignores its result, so even after a failed fetch the auto-download
     * list is recomputed from the local database. Example: three issues to fetch give the notice
     * text "there is 3 issues to update"; zero issues give only a log line.
     */
    private void runAutoDownloadCheck() {
        ResourceLoader.log(tag, "doAutoDownloadCheck");
        if (spiceManager.isStarted() == false) {
            spiceManager.start(this);
        }

        sendNotification("request Started", NotificationType.AUTO_DOWNLOAD_NOTICE);
        AutoDownloadHelper.fetchLibraryAndSync(this, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            public void handleResult(Boolean result) {
                PdfAutoDownloadCalculator calculator = new PdfAutoDownloadCalculator();
                Map<String, Map<String, DetailIssueItem>> groupItems = AutoDownloadHelper.getDownloadableGroups(AutoDownloadService.this);
                // The raw List is used only for its size.
                List autoDownloadList = calculator.getAutoDownloadList(AutoDownloadService.this, groupItems, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
                if (autoDownloadList.size() > 0) {
                    sendNotification("there is " + autoDownloadList.size() + " issues to update", NotificationType.AUTO_DOWNLOAD_NOTICE);
                } else {
                    ResourceLoader.log(tag, "doAutoDownloadCheck, autoDownloadList.size()==0");
                }
            }
        });
    }

    @Override
    public void onCreate() {
        ResourceLoader.log(tag, "onCreate");
        super.onCreate();
    }

    /**
     * Shows progress only when the queue has an active item with a source and info. A new thread
     * then polls the queue, refreshing the notification until the active item reaches 100 percent
     * or is cleared, and finally marks the notification complete.
     */
    private void showDownloadProgress() {
        if (DownloadQueue.getInstance() != null && DownloadQueue.getInstance().getActiveItem() != null
                && DownloadQueue.getInstance().getActiveItem().getSource() != null
                && DownloadQueue.getInstance().getActiveItem().getSource().getInfo() != null) {
            // Snapshot used only for the first title and percent; the loop re-reads the queue on
            // every tick.
            final IssueItem item = DownloadQueue.getInstance().getActiveItem().getSource().getInfo();
            final NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE);
            // Ongoing keeps the notification from being swiped away while the download runs.
            mBuilder.setOngoing(true);
            mBuilder.setContentTitle("File Download : " + item.getDisplayTitleReader())
                    .setContentText(item.getCurrentContentPercent() + "%");

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A NullPointerException ends polling when the active item, its source or its
                    // info is cleared between checks; the completion notification is still posted
                    // afterwards.
                    try {
                    // The queue is re-read on every check, so if another item becomes active below
                    // 100 percent the loop keeps going and reports that item.
                    while (DownloadQueue.getInstance().getActiveItem() != null
                            && DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getCurrentContentPercent() < 100) {
                        ResourceLoader.log(tag, "downloadProgressUpdater : " + DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getCurrentContentPercent());
                        if (DownloadQueue.getInstance().getActiveItem() != null) {
                            initServices();
                            // Progress is out of 100; the text shows the percent followed by the
                            // source's state.
                            mBuilder.setProgress(100, DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getCurrentContentPercent(), false);
                            mBuilder.setContentTitle("File Download : " + DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getDisplayTitleReader())
                                    .setContentText(DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getCurrentContentPercent() + "%" + DownloadQueue.getInstance().getActiveItem().getSource().getState().toString());
                            // Posted under id 1, apart from the notice id used by
                            // sendNotification, so progress and notice appear as two
                            // notifications.
                            mNotifyManager.notify(1, mBuilder.build());
                            try {
                                Thread.sleep(com.a.a_2.b_2.d);
                            } catch (InterruptedException e) {
                                ResourceLoader.log(tag, "sleep failure");
                            }
                        } else {
                            break;
                        }
                    }
                    } catch (NullPointerException e) {
                        ResourceLoader.log(tag, "active download cleared");
                    }
                    // When the loop is finished, updates the notification
                    mBuilder.setContentText("Download complete").setOngoing(false)
                            .setProgress(0, 0, false).setSmallIcon(R.drawable.notification_done_icon);
                    // Reached after reaching 100 percent, a cleared item or the caught exception,
                    // so each of these exits leaves the notification non-ongoing, marked "Download
                    // complete" with the done icon.
                    mNotifyManager.notify(1, mBuilder.build());
                }
            }
                    // Starts the thread by calling the run() method in its Runnable
            ).start();
        }
        else if (DownloadQueue.getInstance().getActiveItem() == null
                || DownloadQueue.getInstance().getActiveItem().getSource() == null) {
            NotificationCompat.Builder mBuilder = getNotificationBuilder(NotificationType.DOWNLOADER_PROGRESS_UPDATE);
            mBuilder.setContentText("getActiveViewer == null").setOngoing(false)
                    .setProgress(0, 0, false).setSmallIcon(R.drawable.notification_done_icon);
        }
    }

    /**
     * Returns the cached builder for the type if one exists; otherwise creates one and caches it.
     * Notice builders auto-cancel and play the default sound; progress builders only set an icon.
     * The final branch makes an uncached plain builder, which neither current type reaches.
     */
    private NotificationCompat.Builder getNotificationBuilder(NotificationType type) {
        if (notificationBuilders.containsKey(type.getName()) && notificationBuilders.get(type.getName()) != null) {
            return notificationBuilders.get(type.getName());
        }
        NotificationCompat.Builder builder;
        if (type == NotificationType.AUTO_DOWNLOAD_NOTICE) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_notice_icon)
                    .setContentTitle("Readwell New Issues Update")
                    .setAutoCancel(true)
                    .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            notificationBuilders.put(NotificationType.AUTO_DOWNLOAD_NOTICE.getName(), builder);
        } else if (type == NotificationType.DOWNLOADER_PROGRESS_UPDATE) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_progress_icon);
            notificationBuilders.put(NotificationType.DOWNLOADER_PROGRESS_UPDATE.getName(), builder);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        return builder;
    }

    /**
     * Posts a notice showing title in big-text style; tapping it starts the service with the
     * operate action. For AUTO_DOWNLOAD_NOTICE a fresh builder is made on each call, while other
     * types reuse the cached notice builder.
     */
    private void sendNotification(String title, NotificationType type) {
        ResourceLoader.log(tag, "sendNotification");

        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, AutoDownloadService.class);
        intent.putExtra(ServiceAction.OPERATE_AUTO_DOWNLOAD.getValue(), true);
        NotificationCompat.Builder mBuilder;
        PendingIntent contentIntent;
        if (type == NotificationType.AUTO_DOWNLOAD_NOTICE) {
            contentIntent = PendingIntent.getService(this, 0, intent, 2);
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_alert_icon)
                    .setContentTitle("Readwell New Issues Update")
                    .setAutoCancel(true)
                    .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        } else {
            mBuilder = getNotificationBuilder(NotificationType.AUTO_DOWNLOAD_NOTICE);
            contentIntent = PendingIntent.getService(this, 0, intent, 0);
        }
        // Auto-cancel and sound are set here too, so a builder taken from the cache in the other
        // branch gets them as well.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setContentText(title)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        // Every notice is posted under the notice id, so a new one replaces the one before.
        mNotifyManager.notify(AutoDownloadService.NotificationType.AUTO_DOWNLOAD_NOTICE.getId(), mBuilder.build());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        ResourceLoader.log(tag, "onStart");
        super.onStart(intent, startId);
        if (spiceManager.isStarted() == false) {
            spiceManager.start(this);
        }
    }

    @Override
    public void onDestroy() {
        ResourceLoader.log(tag, "onDestroy");
        super.onDestroy();
        // Runs only when the spice manager has been started, in onStart or runAutoDownloadCheck.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Used only through start intents; binding is not offered, so onBind returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
