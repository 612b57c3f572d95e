/*
 * Drives what happens when the user opens or downloads an item from their library. Course items
 * get an expiry check, a network check, two chained service requests (course outline, then
 * streaming URL) and then the player activity. Readable items go through a revision check, a
 * format choice and a loader handed to MagazineManager. The class also sums the storage used by
 * started downloads and caches that total in the user's preferences, guarded by the shared
 * shouldUseCacheData flag, which startDownloadTask turns off. initialize creates the single
 * instance and stores the context and listener in BaseLibraryUtils statics, and
 * setFragmentActivity must supply the activity that dialogs, loaders and several preference reads
 * use.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.BaseIssue;
import melnevex.lib.DateFormatter;
import melnevex.lib.DownloadQueue;
import melnevex.lib.EpubLoader;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.adapter.IssueListAdapter;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ui.PickerItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.listener.DownloadController;
import melnevex.lib.ui.listener.ReadLifecycleListener;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.ixvavel.IxvavelIssueLoader;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

public class LibraryDownloadUtils extends BaseLibraryUtils {

    /**
     * The single instance, created by the first initialize call; getLibraryUtils returns null
     * until then.
     */
    protected static LibraryDownloadUtils instance;
    /**
     * The format chooser dialog last shown by showFormatChooser, kept so the list's click handler
     * can dismiss it after a pick; a newer chooser overwrites it.
     */
    private AlertDialog dialog;

    /**
     * Passed to checkRevision as its RevisionListener. onDownload runs after the old files were
     * removed and halts everything MagazineManager is running before going to downloadBook.
     * onNoDownload goes straight to downloadBook.
     */
    protected RevisionListener revisionListener = new RevisionListener() {
        @Override
        public void onDownload(DownloadController controller, DetailIssueItem item, ViewerDownloadListener viewerListener, Context context, RevisionListener listener) {
            MagazineManager.getInstance().stopAll();
            downloadBook(controller, item, viewerListener);
        }

        @Override
        public void onNoDownload(DownloadController controller, DetailIssueItem item, ViewerDownloadListener viewerListener) {
            downloadBook(controller, item, viewerListener);
        }
    };

    /**
     * Looks up the user's library record for the issue code and acts only on a found record of the
     * SKILLLANE type; in every other case resultCallback is not called at all. An expired course
     * reports false at once and offers the course page. A course with an expiry warning shows the
     * warning first, and any other course is launched directly.
     */
    public void openIfAvailable(String issueCode , String title , FragmentActivity activity , SpiceManager spiceManager , AsyncResultAction<Boolean> resultCallback) {
        UserLibraryInfo libraryInfo = OrmUserLibraryDatabaseManager.getInstance(activity, UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfo(issueCode);
        if (libraryInfo != null){
            if (libraryInfo.getContentType() == ContentType.SKILLLANE){
                if (libraryInfo.isExpired()){
                    resultCallback.onResult(false);
                    showExpiredDialog(libraryInfo , activity , spiceManager);
                }else{
                    // The warning needs both a non-empty remaining-time text and
                    // shouldWarningExpired; if either fails, the course launches without a prompt.
                    if (!TextUtils.isEmpty(libraryInfo.getDisplayStringToExpired(activity)) && libraryInfo.shouldWarningExpired()){
                        showExpiringWarning(libraryInfo , activity , spiceManager , resultCallback);
                    }else{
                        // Passing -404 as the chapter makes launchSkillLane choose the chapter
                        // itself from the course outline.
                        launchSkillLane(issueCode , title , -404 , activity , spiceManager , resultCallback);
                    }
                }
            }
        }
    }

    /**
     * Only the positive button continues, and it leaves the result to launchSkillLane, which
     * answers later from its network callbacks. Backing out of the dialog reports false through
     * the cancel listener, so the caller still receives an answer.
     */
    private void showExpiringWarning(final UserLibraryInfo libraryInfo , final FragmentActivity activity , final SpiceManager spiceManager , final AsyncResultAction<Boolean> resultCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title string resource is run through Html.fromHtml, so any markup it holds is
        // rendered instead of shown as text.
        builder.setTitle(Html.fromHtml("" + activity.getString(R.string.skilllane_expiring_title) + ""));

        // The message reads as the quoted course name, a line break, the "expire in" label and the
        // remaining-time text from getDisplayStringToExpired.
        builder.setMessage("\"" + libraryInfo.getName() + "\" \n" + activity.getString(R.string.skilllane_expire_in) + " " + libraryInfo.getDisplayStringToExpired(activity));
        builder.setPositiveButton(activity.getString(R.string.skilllane_watch_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchSkillLane(libraryInfo.getIssueCode() ,libraryInfo.getTitle() ,-404 ,activity , spiceManager , resultCallback);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resultCallback.onResult(false);
            }
        });
        builder.create().show();
    }

    /**
     * Makes no resultCallback call, because openIfAvailable has already reported false before
     * showing it. The positive button leads to the course's shop page, and OK only closes the
     * dialog.
     */
    private void showExpiredDialog(final UserLibraryInfo libraryInfo , final FragmentActivity activity , final SpiceManager spiceManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(Html.fromHtml("" + activity.getString(R.string.skilllane_expired_title) + ""));

        builder.setMessage("\"" + libraryInfo.getName() + "\" \n" + activity.getString(R.string.skilllane_expired_message));
        builder.setPositiveButton(activity.getString(R.string.skilllane_view_course), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes through openLibraryItem, which either navigates to the course page or,
                // without a path, shows the unavailable message.
                openLibraryItem(libraryInfo , activity , spiceManager);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The passed text becomes the dialog title; openLibraryItem passes the item's title. The body
     * is always the fixed unavailable message.
     */
    public void showMessageDialog(String message , Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(message);
        builder.setMessage(activity.getString(R.string.skilllane_unavailable_message));
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Acts only on SKILLLANE items and ignores every other content type. A non-empty path is
     * appended to ServiceUrls.getShopV4Url() and opened through DeepLinkRouter with the title,
     * content type and mature flag. An empty or null path shows the unavailable dialog instead.
     */
    public void openLibraryItem(UserLibraryInfo information , FragmentActivity fragment , SpiceManager spiceManager) {
        if (information.getContentType() == ContentType.SKILLLANE){
            if (!TextUtils.isEmpty(information.getPath())) {
                DeepLinkRouter.navigate(fragment, 801, ServiceUrls.getShopV4Url() + information.getPath(), information.getTitle(), ContentType.SKILLLANE.getIntValue() ,information.isMatureContent() );
            }
            else{
                showMessageDialog(information.getTitle(), fragment);
            }
        }
    }

    /**
     * Private so that only initialize creates the instance.
     */
    private LibraryDownloadUtils() {
    }

    /**
     * Creates and registers the instance only once, but replaces the listener and context on every
     * call. It also switches off the usage cache so the next usage read recomputes from the
     * database.
     */
    public static void initialize(Context context, LibraryUtilsListener listener) {
        if (instance == null) {
            instance = new LibraryDownloadUtils();
            BaseLibraryUtils.setInstance(instance);
        }
        mBaseLibraryUtilsListener = listener;
        CONTEXT = context;
        shouldUseCacheData = false;
    }

    /**
     * False makes the next library read go to the database instead of the cached list.
     */
    public void setShouldUseCacheData(boolean useCache) {
        shouldUseCacheData = useCache;
    }

    /**
     * FRAGMENT_ACTIVITY is the host for the format chooser, the Wi-Fi prompt, loaders and several
     * preference reads, so it must be set before any of them run.
     */
    public static void setFragmentActivity(FragmentActivity activity){
        BaseLibraryUtils.FRAGMENT_ACTIVITY = activity;
    }

    /**
     * Returns null if initialize has not run yet.
     */
    public static LibraryDownloadUtils getLibraryUtils() {
        return instance;
    }

    /** While true, a download over mobile data starts without the Wi-Fi prompt. */
    public static boolean IGNORE_3G_ALERT;

    /** The stored-usage preference's value when nothing was stored yet. */
    private static final long errorNumber = -1;

    /** Whether the item under this pin key is pinned (kept when storage is cleaned), in the user's preferences. */
    public boolean getBooleanIsPin(String pinKey) {
        // Pins live in the current user's preferences from DateFormatter.getPreferences. A missing
        // key reads as false, which is why setPin can remove the key instead of storing false.
        return DateFormatter.getPreferences(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).getBoolean(pinKey, false);
    }

    /** Pins or unpins the item under this pin key; unpinning removes the key. */
    public void setPin(String pinKey, boolean pinned) {
        // The editor belongs to the same per-user preferences that getBooleanIsPin reads; apply
        // writes them in the background without blocking.
        SharedPreferences.Editor editor = DateFormatter.getPreferences(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).edit();
        if (pinned) {
            editor.putBoolean(pinKey, true);
        } else {
            editor.remove(pinKey);
        }
        editor.apply();
    }

    /** The issue codes of the user's library items whose content was, or began to be, downloaded. */
    private List<String> getLoadedIssueCode(String userId) {
        // Scans every library record of the user and keeps those that isBeganDownload accepts. The
        // usage methods use this list to query only items with local content. It runs on the
        // calling thread, including in getDataAndDownloadedUsageItemAsync, where it is called
        // before the background job starts.
        List<String> issueCodes = new ArrayList<>();
        for (UserLibraryInfo info : OrmUserLibraryDatabaseManager.getInstance(CONTEXT, userId).getAllUserLibraryInfos()) {
            if (isBeganDownload(info, userId)) {
                issueCodes.add(info.getIssueCode());
            }
        }
        return issueCodes;
    }

    /**
     * Resolves listener in one of three ways. With no connection, showAlertNoNetwork takes over.
     * On mobile data, unless IGNORE_3G_ALERT is set, a Wi-Fi prompt maps positive to onTrue,
     * negative to onFalse, and the settings button or a cancel to onCancel. On any other
     * connection onTrue runs at once.
     */
    private void checkNetworkThen(final ConfirmDialogListener listener) {
        if (!Utils.isNetworkConnected(CONTEXT)) {
            showAlertNoNetwork(listener);
        } else if (is3G() && !IGNORE_3G_ALERT) {
            Dialog dialog = DialogHelper.showWifiDialog(FRAGMENT_ACTIVITY,
                    new DialogHelper.PositiveClickListener() {
                        @Override
                        public void clickPositive() {
                            listener.onTrue();
                        }
                    },
                    new DialogHelper.NegativeClickListener() {
                        @Override
                        public void clickNegative() {
                            listener.onFalse();
                        }
                    },
                    new DialogHelper.NeutralClickListener() {
                        @Override
                        public void clickNeutral() {
                            // This action opens the system Wi-Fi settings screen; the pending
                            // action is then cancelled rather than kept until the user returns.
                            FRAGMENT_ACTIVITY.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            listener.onCancel();
                        }
                    });
            // Without this, dismissing the prompt by back or an outside tap would leave the
            // listener unanswered.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
            DialogUtils.showDialog(FRAGMENT_ACTIVITY, dialog);
        } else {
            listener.onTrue();
        }
    }

    /**
     * Chains a network check, a course request and a streaming URL request. It reports true only
     * when a streaming URL arrived, just before the player activity starts. A cancelled prompt, a
     * declined prompt, a failed request or an empty response each report false. The two failure
     * paths after the network check also show a short toast.
     */
    public void launchSkillLane(final String courseId , final String title , final int chapterId , final Activity activity , final SpiceManager spiceManager , final AsyncResultAction<Boolean> resultCallback){

        checkNetworkThen(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                resultCallback.onResult(false);
            }

            @Override
            public void onTrue() {
                // The course is requested with the storage folder name, the course id and the
                // profile's user id.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getLibraryService().requestSkillLaneCourse(StorageManager.folderName, courseId, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

                spiceManager.execute(request, new RequestListener<SkillLaneCourseResult>() {
                    @Override
                    public void onRequestSuccess(SkillLaneCourseResult skillLaneVideoResult) {
                        handleCourse(skillLaneVideoResult);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        resultCallback.onResult(false);
                    }

                    public void handleCourse(SkillLaneCourseResult skillLaneVideoResult){
                        // The outline is used only if the result, its data and a non-empty parts
                        // list are all present; anything else reports false.
                        if (skillLaneVideoResult != null && skillLaneVideoResult.getData() != null && skillLaneVideoResult.getData().getParts() != null && !skillLaneVideoResult.getData().getParts().isEmpty()) {

                            final int id;
                            // -404 means no chapter was given: start with the course's first chapter
                            if (chapterId != -404){
                                id = chapterId;
                            }
                            else {
                                // This path requires the first part to hold at least one chapter
                                // whose id is numeric text; for example, "57" becomes chapter 57.
                                id = Integer.parseInt(skillLaneVideoResult.getData().getParts().get(0).getChapters().get(0).getId());
                            }

                            // The streaming request uses the course id from the response data, not
                            // the courseId argument, together with the chosen chapter id.
                            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest streamingUrlResultRequest = UserManager.getInstance().getRestClient().getLibraryService().requestSkillLaneStreamingUrl(StorageManager.folderName, String.valueOf(skillLaneVideoResult.getData().getId()), id, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
                            spiceManager.execute(streamingUrlResultRequest, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                                @Override
                                public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                                    handleStreamingUrl(result);
                                }

                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    resultCallback.onResult(false);
                                    Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                }

                                public void handleStreamingUrl(SkillLaneChapterStreamingUrlResult streamResult){
                                    // A missing result, missing data or empty first URL falls to
                                    // the else branch, which reports false.
                                    if (streamResult != null && streamResult.getData() != null && !TextUtils.isEmpty(streamResult.getData().getFirstAvailableUrl())) {
                                        // The caller is told of success before the intent is built
                                        // and the activity started.
                                        resultCallback.onResult(true);
                                        String firstAvailableUrl = streamResult.getData().getFirstAvailableUrl();
                                        if (!firstAvailableUrl.startsWith("http"))
                                            firstAvailableUrl = "http:" + streamResult.getData().getFirstAvailableUrl();

                                        // Flattens the outline into one chapter list, keeping part
                                        // order and then chapter order. Each chapter is stamped
                                        // with its part's id, course id and name, so the player
                                        // can group chapters without the part objects.
                                        ArrayList<SkillLaneChaptersInfoServiceV4> chaptersInfoService4s = new ArrayList<>();
                                        for (SkillLanePartsInfoServiceV4 partAA : skillLaneVideoResult.getData().getParts()) {
                                            for (SkillLaneChaptersInfoServiceV4 infoService4 : partAA.getChapters()) {
                                                infoService4.setParentID(partAA.getId());
                                                infoService4.setParentCourseID(partAA.getCourseID());
                                                infoService4.setParentName(partAA.getName());
                                            }

                                            chaptersInfoService4s.addAll(partAA.getChapters());
                                        }

                                        // The player receives the URL, the flattened outline, the
                                        // title and the chapter id under these four extra keys.
                                        Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                        intent.putExtra("URL_VIDEO_DATA_KEY", firstAvailableUrl);
                                        intent.putExtra("COURSE_OUTLINE_DATA_KEY", chaptersInfoService4s);
                                        intent.putExtra("TITLE_VIDEO_DATA_KEY", title);
                                        // The chapter id is passed as text; for example, 57
                                        // becomes "57".
                                        intent.putExtra("ID_VIDEO_DATA_KEY", "" + id);

                                        activity.startActivity(intent);
                                    }
                                    else{
                                        Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                        resultCallback.onResult(false);
                                    }
                                }
                            });
                        }
                        else {
                            resultCallback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFalse() {
                resultCallback.onResult(false);
            }
        });
    }

    /**
     * Stops any running usage job first. With a network available, checkRevision gets the first
     * say: true means it took over, through the revision dialog or a silent re-download, and false
     * means downloadBook runs here. Offline, the revision check is skipped and the existing data
     * is used.
     */
    public void checkRevisionAndDownload(DownloadController controller, DetailIssueItem item, ViewerDownloadListener viewerListener) {
        mDoAsyncWork.cancel();
        if (StorageManager.isNetworkAvailable(CONTEXT, true)) {
            if (!checkRevision(controller, item, viewerListener, CONTEXT, revisionListener)) {
                downloadBook(controller, item, viewerListener);
            }
        } else {
            downloadBook(controller, item, viewerListener);
        }
    }

    /**
     * Shows or skips the format chooser and continues only once a format is chosen; if the item
     * has no format, the chooser shows an alert and nothing below runs. controller must be
     * non-null here, since setItem is called on it first.
     */
    public void downloadBook(final DownloadController controller, final DetailIssueItem item, final ViewerDownloadListener viewerListener) {
        mDoAsyncWork.cancel();
        LibraryDownloadUtils.getLibraryUtils().showFormatChooser(FRAGMENT_ACTIVITY, item, new FormatSelectedListener() {
            @Override
            public void onFormatSelected(ContentFormat format) {
                controller.setItem(format);

                // Saving the chosen format on library records lets later showFormatChooser calls
                // skip the dialog, because that method reuses a non-NONE active format. Items
                // opened from the detail page are not saved this way.
                if (item instanceof UserLibraryInfo && !item.isViewFromDetailPage()) {
                    UserLibraryInfo libraryInfo = (UserLibraryInfo) (item);
                    libraryInfo.setActiveFormat(format);
                    libraryInfo.saveToDatabase(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId());
                }

                // isCompleteInfo is given no format, so it checks the active format, which the
                // block above has just set for library records. A paused controller is paused
                // again only when that format's download is incomplete.
                if (controller != null && controller.isPaused()) {
                    if (!isCompleteInfo(item, null))
                        controller.pause();
                }
                startDownloadTask(item, viewerListener, controller, format);

                // The action-point flag forces the chooser to appear, so it is cleared once a
                // choice is made, letting the next open reuse the saved format.
                if (item.isFromActionPoint()) {
                    item.setIsFromActionPoint(false);
                }
            }
        }, IssueListAdapter.MODE_ACTIVE);
    }

    @Override
    public List<UsageItemTarget> getLibraryDownloadedBookList() {
        List<UsageItemTarget> usageTargetList = new ArrayList<>();
        String userId = UserManager.getInstance().getSession().getAccount().getUserId();

        List<UserLibraryInfo> libraryItems = new ArrayList<>();
        libraryItems.addAll(OrmUserLibraryDatabaseManager.getInstance(CONTEXT, userId).getUserLibraryInfosByIssueCode(getLoadedIssueCode(userId)));

        for (UserLibraryInfo libraryItem : libraryItems) {
            // Each call gets its own throwaway counter array, because only the returned items are
            // needed here, not the total.
            usageTargetList.addAll(libraryItem.toUsageStorageItem(CONTEXT, new long[]{0}));
        }

        return usageTargetList;
    }

    @Override
    public void getDataUsagedAsync(final ReadLifecycleListener listener) {
        if (shouldUseCacheData) {
            long cache = DateFormatter.getPreferences(FRAGMENT_ACTIVITY, UserManager.getInstance().getSession().getAccount().getUserId()).getLong("key_user_storage_cache_space_used", errorNumber);
            if (cache != errorNumber) {
                listener.onPrepareUI();
                listener.onFinishReadData(cache);
                return;
            }
        }

        mDoAsyncWork.cancel();
        final String userId = UserManager.getInstance().getSession().getAccount().getUserId();
        listener.onPrepareUI();
        mDoAsyncWork.setActionInBackground(new AsyncJob.AsyncAction<Long>() {
            @Override
            public Long doAsync() {
                // The one-element array is a counter that toUsageStorageItem adds into in place;
                // its final value is returned as the total. For example, items adding 10 and 5
                // leave 15.
                long[] usedSpace = {0};

                List<UserLibraryInfo> libraryItems = OrmUserLibraryDatabaseManager.getInstance(CONTEXT, userId).getUserLibraryInfosByIssueCode(getLoadedIssueCode(userId));

                for (UserLibraryInfo item : libraryItems) {
                    // Null entries from the query are skipped rather than passed to
                    // toUsageStorageItem.
                    if (item == null) continue;
                    item.toUsageStorageItem(FRAGMENT_ACTIVITY, usedSpace);
                }
                return usedSpace[0];
            }
        });
        mDoAsyncWork.setActionOnResult(new AsyncJob.AsyncResultAction<Long>() {
            @Override
            public void onResult(Long used) {
                listener.onFinishReadData(used);
                // Stores the fresh total under the same key the cached reads use, so the next read
                // with the flag on skips the database.
                DateFormatter.getPreferences(FRAGMENT_ACTIVITY, UserManager.getInstance().getSession().getAccount().getUserId()).edit().putLong("key_user_storage_cache_space_used", used).apply();
                BaseLibraryUtils.shouldUseCacheData = true;
            }
        });
        // A new single-thread executor is created for each run of the job.
        mDoAsyncWork.setExecutorService(Executors.newSingleThreadExecutor());
        mDoAsyncWork.start();
    }

    @Override
    public void getDataAndDownloadedUsageItemAsync(final ReadDownloadedBookListener listener) {
        mDoAsyncWork.cancel();
        final long[] usedSpace = {0};
        final String userId = UserManager.getInstance().getSession().getAccount().getUserId();
        final List<String> idIssues = getLoadedIssueCode(userId);
        final List<UsageItemTarget> downloadUsageItems = new ArrayList<>();

        listener.onPrepareUI();
        mDoAsyncWork.setActionInBackground(new AsyncJob.AsyncAction<Void>() {
            @Override
            public Void doAsync() {
                List<UserLibraryInfo> infoList = OrmUserLibraryDatabaseManager.getInstance(CONTEXT, userId).getUserLibraryInfosByIssueCode(idIssues);
                // One pass fills both the item list and the shared total, since toUsageStorageItem
                // adds into usedSpace while returning its items.
                for (UserLibraryInfo info : infoList)
                    downloadUsageItems.addAll(info.toUsageStorageItem(CONTEXT, usedSpace));
                return null;
            }
        });
        mDoAsyncWork.setActionOnResult(new AsyncJob.AsyncResultAction<Void>() {
            @Override
            public void onResult(Void aVoid) {
                listener.onFinishReadData(usedSpace[0]);
                listener.onFinishReadDownloadUsageItem(downloadUsageItems);
                DateFormatter.getPreferences(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).edit().putLong("key_user_storage_cache_space_used", usedSpace[0]).apply();
                BaseLibraryUtils.shouldUseCacheData = true;
            }
        });
        mDoAsyncWork.setExecutorService(Executors.newSingleThreadExecutor());
        mDoAsyncWork.start();
    }

    @Override
    public long getDataUsaged() {
        if (shouldUseCacheData) {
            long cache = DateFormatter.getPreferences(FRAGMENT_ACTIVITY, UserManager.getInstance().getSession().getAccount().getUserId()).getLong("key_user_storage_cache_space_used", errorNumber);
            if (cache != errorNumber)
                return cache;
        }

        long usedSpace[] = {0};

        // The issue codes come from getLoadedIssueCode, so only records with a started download
        // are summed.
        List<UserLibraryInfo> libraryItems = OrmUserLibraryDatabaseManager.getInstance(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfosByIssueCode(getLoadedIssueCode(UserManager.getInstance().getSession().getAccount().getUserId()));

        for (UserLibraryInfo item : libraryItems)
            item.toUsageStorageItem(CONTEXT, usedSpace);

        DateFormatter.getPreferences(FRAGMENT_ACTIVITY, UserManager.getInstance().getSession().getAccount().getUserId()).edit().putLong("key_user_storage_cache_space_used", usedSpace[0]).apply();
        BaseLibraryUtils.shouldUseCacheData = true;
        return usedSpace[0];
    }

    @Override
    public boolean isCompleteInfo(IssueItem item, ContentFormat formatDownload) {
        UserLibraryInfo libraryInfo;
        if (item instanceof UserLibraryInfo)
            libraryInfo = (UserLibraryInfo) item;
        else
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfo(item.getIssueCode());

        if (libraryInfo == null) return false;

        ContentFormat activeFormats = formatDownload == null ? libraryInfo.getActiveFormat() : formatDownload;

        return SharedPreferenceUtils.isDownloadComplete(CONTEXT, libraryInfo.getIssueCode(), activeFormats);
    }

    @Override
    public boolean isCompleteAllFormatInfo(IssueItem item) {
        UserLibraryInfo libraryInfo;
        if (item instanceof UserLibraryInfo)
            libraryInfo = (UserLibraryInfo) item;
        else
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).getUserLibraryInfo(item.getIssueCode());

        if (libraryInfo == null) return false;

        boolean pdfFormat = true;
        boolean epubFormat = true;
        boolean audioFormat = true;

        if (libraryInfo.isPDFFormat()) {
            pdfFormat = SharedPreferenceUtils.isDownloadComplete(CONTEXT, libraryInfo.getIssueCode(), ContentFormat.PDF);
        }

        if (libraryInfo.isEpubFormat()) {
            epubFormat = SharedPreferenceUtils.isDownloadComplete(CONTEXT, libraryInfo.getIssueCode(), ContentFormat.Epub);
        }

        if (libraryInfo.isAudioType()) {
            audioFormat = SharedPreferenceUtils.isDownloadComplete(CONTEXT, libraryInfo.getIssueCode(), ContentFormat.Audio);
        }

        return pdfFormat && epubFormat && audioFormat;
    }

    @Override
    public void restoreBookIfIsRemove(String issueCode) {
        OrmUserLibraryDatabaseManager.getInstance(CONTEXT, UserManager.getInstance().getSession().getAccount().getUserId()).restoreIfRemove(issueCode, new BooleanCallback() {
            @Override
            public void onTrue() {
                if (ScreenHolder.getInstance() != null && ScreenHolder.getInstance().getScreen() != null)
                    ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
            }

            @Override
            public void onFalse() {

            }
        });
    }

    @Override
    public void refreshLibrary(boolean isFromPush, boolean canResetPage) {
        if (ScreenHolder.getInstance() != null && ScreenHolder.getInstance().getScreen() != null) {
            ScreenHolder.getInstance().getScreen().setRefreshing(canResetPage, isFromPush);
        }
    }

    @Override
    public void goToUsageStorage() {
        if (ScreenHolder.getInstance() != null && ScreenHolder.getInstance().getScreen() != null)
            ScreenHolder.getInstance().getScreen().showPage(CONTEXT.getString(R.string.usage_storage_title));
    }

    /**
     * SKILLLANE items count as available only if a record exists and has not expired; all other
     * types go through checkContentAvailable. The record is looked up under the user id from
     * AppSession's storage.
     */
    public boolean isContentAvailable(Context context, int contentType, String issueCode, int isPDF) {
        if (contentType == ContentType.SKILLLANE.getIntValue()) {
            UserLibraryInfo item = OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId()).getUserLibraryInfo(issueCode, false);
            return item != null && !item.isExpired();
        } else
            return checkContentAvailable(context, contentType, issueCode, isPDF);
    }

    /**
     * A null context falls back to CONTEXT, and isPDF equal to 0 makes the answer false whatever
     * the type. Non-audio items are checked through the library database. For audio, issueCode
     * must be numeric text; "123" finds the audio data for 123, and the item counts only if that
     * data exists and its audiobook has a library record.
     */
    public boolean checkContentAvailable(Context context, int contentType, String issueCode, int isPDF) {
        if (context == null) context = CONTEXT;
        if (isPDF == 0) return false;

        if (contentType != ContentType.AUDIO.getIntValue()) {
            return checkExistInId(context, issueCode);
        } else {
            ObAudioUserData data = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), Integer.parseInt(issueCode), context, false);
            OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId());
            if (data == null)
                return false;
            else
                return databaseManager.getUserLibraryInfo(data.getAudiobookId()) != null;
        }
    }

    /**
     * Looks the id up in the current user's library database through isAvailableOnLibrary.
     */
    private boolean checkExistInId(Context context, String id) {
        return (OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId()).isAvailableOnLibrary(id, false));
    }

    /**
     * Turns off the usage cache, since a download changes the stored size, and restores the record
     * if it was removed. A queue removal then resumes the controller. Audio items start nothing
     * here. Otherwise a loader for the chosen format is handed to MagazineManager.
     */
    public void startDownloadTask(final DetailIssueItem item, final ViewerDownloadListener viewerListener, final DownloadController dc, final ContentFormat selectedFormat) {

        shouldUseCacheData = false;
        restoreBookIfIsRemove(item.getIssueCode());
        DownloadQueue.getInstance().setRemoveListener(new DownloadQueue.QueueRemoveListener() {
            @Override
            public void onItemRemoving(ContentItem currentItem) {
                if (dc != null) {
                    dc.resume();
                }
            }
        });

        if (item.getMagazineIssueType() != ContentType.AUDIO.getIntValue()) {
            BaseIssue currentLoader = null;

            // A paused controller that is not downloading ends the call without opening anything.
            if (dc != null && dc.isPaused()) {
                if (!dc.isDownloading())
                    return;
                else if (selectedFormat == ContentFormat.IXVAVEL) {
                    // IXVAVEL content opens through its own loader with openMagazine's flag false
                    // and returns early, so the analytics event below is not published for it.
                    IxvavelIssueLoader ixvavelIssueLoader = new IxvavelIssueLoader(FRAGMENT_ACTIVITY, MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication(), item);
                    MagazineManager.getInstance().openMagazine(ixvavelIssueLoader, false);
                    return;
                } else
                    currentLoader = selectedFormat == ContentFormat.Epub ? (new EpubLoader(FRAGMENT_ACTIVITY, item, viewerListener)) : (new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), FRAGMENT_ACTIVITY, item, viewerListener, false));
            } else {
                if (selectedFormat == ContentFormat.IXVAVEL) {
                    IxvavelIssueLoader ixvavelIssueLoader = new IxvavelIssueLoader(FRAGMENT_ACTIVITY, MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication(), item);
                    MagazineManager.getInstance().openMagazine(ixvavelIssueLoader, false);
                    return;
                } else
                    currentLoader = selectedFormat == ContentFormat.Epub ? (new EpubLoader(FRAGMENT_ACTIVITY, item, viewerListener)) : (new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), CONTEXT, item, viewerListener, false));
            }

            // Publishes an analytics event with code 12 and no payload, once for each Epub or PDF
            // loader opened.
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(12, null));

            // Epub and PDF loaders are opened with the flag true, unlike the IXVAVEL path, which
            // passes false.
            MagazineManager.getInstance().openMagazine(currentLoader, true);
        }
    }

    /**
     * Synchronized on the instance. The user is asked only when the item comes from the detail
     * page or an action point, has no active format, or lists none of PDF, Epub and IXVAVEL;
     * otherwise the saved active format is reused. An empty list shows an alert and returns
     * without calling listener. Several formats, or purchase mode with IXVAVEL, open a list
     * dialog, and a single format is chosen without a dialog.
     */
    public synchronized void showFormatChooser(Activity activity, final DetailIssueItem item, final FormatSelectedListener listener, final int mode) {
        List<PickerItem> contentFormats = new ArrayList<>();

        boolean isViewFromDetailPage = item.isViewFromDetailPage();
        boolean isFromActionPoint = item.isFromActionPoint();
        boolean formatSelectedNone = item.getActiveFormat() == ContentFormat.NONE;
        boolean hasEpubFormat = item.isEpubFormat();
        boolean hasPDFFormat = item.isPDFFormat();
        boolean hasIxvavel = item.isIxvavelFormat();

        // For example, a library item with PDF saved as its active format, not from the detail
        // page or an action point, skips straight to the else branch and reuses PDF.
        if (isViewFromDetailPage || isFromActionPoint || formatSelectedNone || (!hasEpubFormat && !hasPDFFormat && !hasIxvavel)) {

            if (hasPDFFormat)
                contentFormats.add(new PickerItem(ContentFormat.PDF));
            if (hasEpubFormat)
                contentFormats.add(new PickerItem(ContentFormat.Epub));
            // IXVAVEL is listed only in active mode; in purchase mode it never becomes an entry.
            if (mode == IssueListAdapter.MODE_ACTIVE && hasIxvavel)
                contentFormats.add(new PickerItem(ContentFormat.IXVAVEL));

            // This check runs before the dialog check, so in purchase mode an item offering only
            // IXVAVEL has an empty list and gets the no-format alert.
            if (contentFormats.isEmpty()) {
                DialogHelper.showAlertDialog(activity, true
                        , activity.getResources().getString(R.string.no_format_title)
                        , activity.getResources().getString(R.string.no_format_message)
                        , activity.getResources().getString(R.string.no_format_contact)
                        , activity.getResources().getString(R.string.no_format_cancel)
                        , false, false, new DialogHelper.PositiveClickListener() {
                            @Override
                            public void clickPositive() {
                                // Magazines and newspapers use the item's name in the text, and
                                // other content types use the author.
                                ContentType contentType = item.getContentType();
                                String magazineAuthor = "";
                                if (contentType.equals(ContentType.MAGAZINE) || contentType.equals(ContentType.NEWSPAPER))
                                    magazineAuthor = item.getName();
                                else
                                    magazineAuthor = item.getAuthor();

                                String text = "" + item.getMagazineName() + " | " + magazineAuthor + "]";
                                Map sessionBasedProperties = new HashMap();
                                sessionBasedProperties.put("conversationPrefillText", text);
                            }
                        }, null);
                return;
            } else if (contentFormats.size() > 1 || (mode == IssueListAdapter.MODE_PURCHASE && item.isIxvavelFormat())) {
                View itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_format_chooser, null);
                ListView formatListView = (ListView) itemView.findViewById(R.id.format_list);

                // The adapter receives the same list, so a tapped position indexes contentFormats
                // directly.
                IssueListAdapter adapter = new IssueListAdapter(activity, contentFormats, item, mode);
                formatListView.setAdapter(adapter);
                formatListView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In purchase mode a tap works as a toggle: a pending format is taken off
                        // the download queue, and a completed one shows a toast and returns before
                        // the dialog is dismissed. Any other format is passed to listener. In
                        // active mode every tap is passed on.
                        if (mode == IssueListAdapter.MODE_PURCHASE) {
                            ContentItem contentItem = new ContentItem(item.getIssueCode(), contentFormats.get(position).getInfo());
                            if (DownloadQueue.getInstance().isPending(contentItem))
                                DownloadQueue.getInstance().removeItem(contentItem);
                            else {
                                if (getInstance().isCompleteInfo(item, contentFormats.get(position).getInfo())) {
                                    Toast.makeText(activity, "This format is download complete.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                listener.onFormatSelected(contentFormats.get(position).getInfo());
                            }
                        } else
                            listener.onFormatSelected(contentFormats.get(position).getInfo());

                        // Closes the chooser through the dialog field, which at this point holds
                        // the one just shown.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }));

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                String title = activity.getResources().getString(R.string.choose_format_title);
                if (mode == IssueListAdapter.MODE_PURCHASE)
                    title = activity.getResources().getString(R.string.choose_download_format_title);
                dialogBuilder.setTitle(title).setView(itemView).create();
                // Keeping the shown dialog in the field is what lets the click handler above
                // dismiss it.
                dialog = dialogBuilder.show();
            } else
                listener.onFormatSelected(contentFormats.get(0).getInfo());
        } else {
            // Reuses the format saved by an earlier choice without asking again.
            listener.onFormatSelected(item.getActiveFormat());
        }
    }

    /**
     * Called with the chosen format, either from a list tap or directly when no dialog is needed.
     */
    public interface FormatSelectedListener {
        void onFormatSelected(ContentFormat selectedFormat);
    }

    /**
     * Returns true when it has taken over the download and false when the caller should download.
     * Records whose revision equals the stored old revision, and items that are not library
     * records, give false. A changed revision on an item with a read date shows the revision
     * dialog. A changed revision on an unread item re-downloads at once: with revision 5 and old
     * revision 4, the old value becomes 5, the files are deleted and onDownload runs.
     */
    public boolean checkRevision(DownloadController controller, IssueItem item, ViewerDownloadListener viewerListener, Context context, RevisionListener shareHelper) {
        if (item instanceof UserLibraryInfo) {
            UserLibraryInfo magazineContentInfo = (UserLibraryInfo) item;
            // getRecentReadDate must not be null here; an empty string means the item has never
            // been read.
            boolean validDate = !magazineContentInfo.getRecentReadDate().equals("");
            boolean revisionEquals = (magazineContentInfo.getContentRevision() == magazineContentInfo.getOldContentRevision());

            //equal revision
            if (revisionEquals) return false;

            //different revision but recent-read
            if (validDate) {
                showRevisionDialog(controller, magazineContentInfo, viewerListener, context, shareHelper);
                return true;
            }

            //different revision but no recent-read
            updateOldRevision(item, context);
            // Deletes the local files of every storage entry for the item before the new revision
            // is downloaded.
            deleteAndCleanIssueInfo(new ArrayList<UsageItemTarget>(magazineContentInfo.toUsageStorageItem(context)), true);
            shareHelper.onDownload(controller, magazineContentInfo, viewerListener, context, shareHelper);
            return true;
        }

        return false;
    }

    /**
     * Counts the PDF, Epub and IXVAVEL flags and needs at least two; for example, PDF plus IXVAVEL
     * counts 2 and gives true. Audio is not counted.
     */
    public boolean hasMultipleFormats(UserLibraryInfo item) {
        boolean hasPdf = item.isPDFFormat();
        boolean hasEpub = item.isEpubFormat();
        boolean hasIxvavel = item.isIxvavelFormat();

        int formatInt = 0;

        if (hasPdf) {
            formatInt = formatInt + 1;
        }

        if (hasEpub) {
            formatInt = formatInt + 1;
        }

        if (hasIxvavel) {
            formatInt = formatInt + 1;
        }

        return formatInt > 1;
    }

    /**
     * Copies the current revision into the old one and saves it, so checkRevision treats the item
     * as up to date next time. Items that are not library records are ignored.
     */
    public void updateOldRevision(IssueItem item, Context context) {
        if (item instanceof UserLibraryInfo) {
            UserLibraryInfo magazineContentInfo = (UserLibraryInfo) item;
            magazineContentInfo.setOldContentRevision(magazineContentInfo.getContentRevision());
            magazineContentInfo.saveToDatabase(context, UserManager.getInstance().getSession().getAccount().getUserId());
        }
    }

    /**
     * Offers a re-download for an item the user has read. OK does what checkRevision does for
     * unread items: update the revision, delete the files and call onDownload. Later calls
     * onNoDownload and leaves the old revision unchanged, so the prompt appears again on the next
     * open.
     */
    public void showRevisionDialog(final DownloadController controller, final UserLibraryInfo content, final ViewerDownloadListener viewerListener, final Context context, final RevisionListener shareHelper) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("New Version Available")
                .setMessage("Your content has been updated, please select \"OK\" to reload new data.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Library", "DIFFERENT REVISION - RE-DOWNLOAD");
                        updateOldRevision(content, context);
                        deleteAndCleanIssueInfo(new ArrayList<UsageItemTarget>(content.toUsageStorageItem(context)), true);
                        shareHelper.onDownload(controller, content, viewerListener, context, shareHelper);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Library", "DIFFERENT REVISION - NO DOWNLOAD");
                        shareHelper.onNoDownload(controller, content, viewerListener);
                    }
                }).create();

        // Blocking back and outside taps forces a choice, so one of the two listener calls always
        // runs and the download flow continues.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Stores the completion flag for this issue code and format, which isCompleteInfo and
     * isCompleteAllFormatInfo read back. It writes through FRAGMENT_ACTIVITY, which must already
     * be set.
     */
    public void setDownloadComplete(String issueCode, ContentFormat contentFormat, boolean isDownloadComplete) {
        SharedPreferenceUtils.setDownloadComplete(FRAGMENT_ACTIVITY, issueCode, contentFormat, isDownloadComplete);
    }

}
