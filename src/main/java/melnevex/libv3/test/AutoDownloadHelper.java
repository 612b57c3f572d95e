/*
 * Helper routines that start the auto-download service and keep the local user library in step
 * with the server. fetchLibraryAndSync requests the whole library through the shared library spice
 * manager. On a successful reply, syncLibraryFromServer rewrites the local database on a
 * background thread, clears read-flag preferences for the returned codes and hands true to the
 * caller's callback. getDownloadableGroups reads the local database and keeps only groups made
 * entirely of PDF-style issues, which the service passes to its download calculator. The static
 * syncTask is shared by every call, and each new response or sync cancels the job held there
 * before a new one starts.
 */
package melnevex.libv3.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import melnevex.lib.DateFormatter;
import melnevex.lib.ScreenUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

public class AutoDownloadHelper {
    /**
     * Single background job shared by all syncs started here; it is cancelled when a library
     * response arrives and again before a new job replaces it, so a newer sync supersedes one
     * still running.
     */
    private static com.arasthel.asyncjob.AsyncJob syncTask = new com.arasthel.asyncjob.AsyncJob();

    /**
     * Builds a service intent whose extra, keyed by the action's value string, is true;
     * onStartCommand looks for that key. The checker action does not start the service now but
     * schedules it as a repeating alarm, while the progress and operate actions start it at once.
     * CREATE_SERVICE_INSTANCE is not handled here; startServiceInstance sends it.
     */
    public static void dispatchServiceAction(Context context, AutoDownloadService.ServiceAction action) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(action.getValue(), true); //set this extras to true
        if (action == AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls, and
            // AlarmManager replaces an alarm already set for the same pending intent, so calling
            // this again reschedules rather than adds a second alarm.
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the current elapsed time, so the check fires right away and
            // then every interval from the new-issue frequency preference, in milliseconds, waking
            // the device if needed.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    PrefUtils.getNewIssueFrequencyChecking(context), pintent);
        } else if (action == AutoDownloadService.ServiceAction.DOWNLOADER_PROGRESS_UPDATE) {
            context.startService(intent);
        } else if (action == AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD) {
            context.startService(intent);
        }
    }

    /**
     * Asks the service only to set up its shared singletons; onStartCommand runs initServices for
     * this flag only when the network is connected, the user is registered and the check frequency
     * is positive.
     */
    public static void startServiceInstance(Context context) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(AutoDownloadService.ServiceAction.CREATE_SERVICE_INSTANCE.getValue(), true);
        context.startService(intent);
    }

    /**
     * Fetches the user's full library and, on success, syncs it into the local database in the
     * background. The callback gets false on a request failure or an unsuccessful server reply,
     * and true from the background job once the sync finishes. A null callback is accepted on
     * every path.
     */
    public static void fetchLibraryAndSync(Context context, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> callback) {
        final Context safeContext;
        // A finishing Activity or a null context is swapped for the application-wide context from
        // config, so the spice manager and database work are not bound to a closing screen.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                context = MelnevexConfig.getInstance().getContext();
            }
        } else if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
        safeContext = context;
        ErrorHandlingSpiceManager spiceManager = MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication();
        // The spice manager is shared app-wide; it is started lazily with the resolved context
        // before the request is executed.
        if (spiceManager.isStarted() == false) {
            spiceManager.start(safeContext);
        }
        // The request is keyed by the stored user id, the storage folder name and the API client's
        // salt.
        spiceManager.execute(
                UserManager.getInstance().getRestClient().getLibraryService().requestGetAllLibrary(String.valueOf(AppSession.getInstance().getStorage().getUserId()), StorageManager.folderName, AppSession.getInstance().getApiClient().getSalt()),
                new RequestListener<GetMagazineLibraryCore>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onRequestSuccess(GetMagazineLibraryCore libraryCore) {
                        onLibraryLoaded(libraryCore);
                    }

                    public void onLibraryLoaded(GetMagazineLibraryCore libraryCore) {
                        // Any sync still running from an earlier response is cancelled before this
                        // response is handled.
                        syncTask.cancel();

                        // When the server reports no success the callback is given false.
                        if (libraryCore.isSuccess()) {
                            //local to online synchronized process
                            syncLibraryFromServer(libraryCore, safeContext, callback);
                        } else if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Collects distinct group names from the local library items that can be grouped, skipping
     * book, audio and writer-book items that have no series name, then returns the PDF-only groups
     * among them. Example: items A and B in group X plus a book C with no series give the names
     * [X], so only X is looked up.
     */
    public static Map<String, Map<String, DetailIssueItem>> getDownloadableGroups(Context context) {
        List<UserLibraryInfo> items = new ArrayList<>();
        // false is passed as statusUpdateRequired; the parental-control setting is applied inside
        // getAllLibraryItems.
        items.addAll(getAllLibraryItems(context, false));
        List<String> groupNames = new ArrayList<>();
        for (UserLibraryInfo item : items) {
            if (item.canHaveGroup()) {
                if ((item.isBookType() || item.isAudioType() ||item.isWriterBookType()) && !item.haveBookSeriesName()) {
                    continue;
                }
                if (!groupNames.contains(item.getGroupName())) {
                    groupNames.add(item.getGroupName());
                }
            }
        }
        return getGroupIssueMap(context, groupNames);
    }

    /**
     * Loads the grouped items for the given names and maps each group name to its issues keyed by
     * issue code. A group is dropped as soon as one of its items is a book, audio, EPUB or writer
     * book; a group with no items keeps isPdfOnly true and is returned with an empty map.
     */
    private static Map<String, Map<String, DetailIssueItem>> getGroupIssueMap(Context context, List<String> groupNames) {
        Map<String, DetailIssueItem> issueMap;
        Map<String, UserLibraryGroupItemInfo> groupMap = new HashMap<>();
        OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId());
        // The parental-control setting is passed through, so the groups read here follow the same
        // filtering as getAllLibraryItems.
        groupMap.putAll(libraryDatabaseManager.getGroupUserLibraryInfos(groupNames, ApplicationSetting.isEnableParentalControl(context), false));
        boolean isPdfOnly;
        Map<String, Map<String, DetailIssueItem>> infoMap = new HashMap<>();
        for (UserLibraryGroupItemInfo item : groupMap.values()) {
            issueMap = new HashMap<>();
            isPdfOnly = true;
            for (UserLibraryInfo issueItem : item.getUserLibraryInfos()) {
                // Example: a group holding two PDF issues followed by one EPUB is discarded whole;
                // the break leaves isPdfOnly false and the partly filled issueMap is never stored.
                if (issueItem.isBookType() || issueItem.isAudioType() || issueItem.isEpubFormat() || issueItem.isWriterBookType()) {
                    isPdfOnly = false;
                    break;
                } else {
                    issueMap.put(issueItem.getIssueCode(), issueItem);
                }
            }
            if (isPdfOnly) {
                infoMap.put(item.getGroupName(), issueMap);
            }
        }
        return infoMap;
    }

    /**
     * Reads every library item for the stored user id, passing the statusUpdateRequired flag and
     * the parental-control setting to the database manager.
     */
    public static List<UserLibraryInfo> getAllLibraryItems(Context context, boolean statusUpdateRequired) {
        OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId());
        List<UserLibraryInfo> items = libraryDatabaseManager.getAllUserLibraryInfoItems(statusUpdateRequired, ApplicationSetting.isEnableParentalControl(context));
        return items;
    }

    /**
     * Stores a sample copy of an issue in the user library and then asks the current screen to
     * refresh. EPUB issues return false at once, touching neither the database nor the screen;
     * otherwise the result is whatever saveToDatabase reports.
     */
    public static boolean saveIssueSample(Context context, MagazineIssueInfo sampleInfo) {
        UserLibraryInfo sampleItem;
        boolean isAdded = false;

        if (sampleInfo.isEpubFormat()) {
            return false;
        }
        sampleItem = new UserLibraryInfo(sampleInfo, true);
        sampleItem.setSample(true);
        isAdded = sampleItem.saveToDatabase(context, UserManager.getInstance().getSession().getAccount().getUserId());
        //Update the status of sample menu
        ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
        return isAdded;
    }

    /**
     * Cancels any earlier job, then builds and starts a new one that turns the server list into
     * UserLibraryInfo rows, writes them to the local database and clears read flags; the callback
     * receives the job's result when it finishes.
     */
    private static void syncLibraryFromServer(final GetMagazineLibraryCore libraryCore, final Context context, com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> callback) {
        syncTask.cancel();


        // A null callback is replaced by one that ignores the result, so doWhenFinished always
        // gets an action.
        if (callback == null) {
            callback = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    handleResult(aBoolean);
                }

                public void handleResult(Boolean result) {
                }
            };
        }

        syncTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder()
                .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
                    // Rows gathered across the loop and written to the database in one call after
                    // it.
                    List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();

                    @Override
                    public Object doAsync() {
                        return syncDatabase();
                    }

                    public Boolean syncDatabase() {
                        GetMagazineLibraryInfo info;
                        UserLibraryInfo userLibraryInfo;

                        final androidx.collection.ArrayMap<String, GetMagazineLibraryInfo> infoMap = new androidx.collection.ArrayMap<>();
                        // Each server entry is also indexed by its code in infoMap, which the
                        // update call receives and which supplies the codes whose read flags are
                        // cleared.
                        for (GetMagazineLibraryInfo issue : libraryCore.getData().getList()) {
                            info = issue;
                            infoMap.put(info.getCode(), info);

                            userLibraryInfo = new UserLibraryInfo(info);

                            //process for audio type item
                            if (userLibraryInfo.getItemType().equalsIgnoreCase("Audio")) {
                                ObAudioUserData userData = ObAudioUserData.findOrCreate(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userLibraryInfo.toAudioRetrieveLibraryInfo(), context);
                                if (userData == null) {
                                    continue;
                                }
                                //Update recent read date here
                                userLibraryInfo.setRecentReadDate(userData.getRecentReadDate());
                                userData.save(context);
                            } else if (userLibraryInfo.getItemType().equalsIgnoreCase("WriterBook")) {
                                // The existing local row of a writer book is deleted first; the
                                // item is still added below, so the update call receives the
                                // server copy.
                                userLibraryInfo.deleteFromDatabase(context, UserManager.getInstance().getSession().getAccount().getUserId());
                            }

                            libraryInfos.add(userLibraryInfo);
                        }

                        // Runs after the loop so the whole list is written in a single update.
                        OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, UserManager.getInstance().getSession().getAccount().getUserId());
                        libraryDatabaseManager.updateUserLibraryInfosFromServer(libraryInfos, infoMap);
                        // Read flags are cleared only after the database update, because the
                        // clearing step stamps a read time on the rows just written.
                        clearReadedFlags(infoMap.keySet(), context);
                        // This value is what the callback passed to doWhenFinished receives.
                        return true;
                    }
                })
                .doWhenFinished(callback)
                .withExecutor(Executors.newSingleThreadExecutor())
                .create();
        syncTask.start();
    }

    /**
     * For each code that has a read-flag preference, removes the flag and stamps the current time
     * as that item's read time. Returns early when the preference file is empty. Example: flags
     * for A and C with server codes A and B remove only A's flag and update only A; C's flag
     * stays.
     */
    private static void clearReadedFlags(Collection<? extends String> allKeyCodes, Context context) {
        SharedPreferences pref = DateFormatter.getReadFlagPreferences(context);

        if (pref.getAll().isEmpty()) {
            return;
        }
        OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, AppSession.getInstance().getStorage().getUserId());

        for (String pinKeyCode : allKeyCodes) {
            if (pref.contains(pinKeyCode)) {
                // apply writes asynchronously, one edit per matching code.
                pref.edit().remove(pinKeyCode).apply();

                libraryDatabaseManager.updateReadedUserLibraryInfo(pinKeyCode, ScreenUtils.getCurrentTimeStamp());
            }
        }
    }
}
