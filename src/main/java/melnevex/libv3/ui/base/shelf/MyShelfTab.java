/*
 * Shows the user's library shelf in one of two modes: READING lists items that were read or have
 * begun downloading, and RESTORE lists removed items so they can be brought back. A load runs as a
 * cached background job on a single-thread executor. The job queries the per-user library
 * database, optionally removes duplicates under the title sort, hands the lists to the base class,
 * and calls replaceItems from its finish callback. Restoring marks the chosen records as not
 * removed and pending upload, saves them, then sends the database's unsynced records to the server
 * through a RoboSpice request and reloads. The mode must be set before the lifecycle callbacks
 * run, either by the two-argument constructor or from saved state in onCreate, because most
 * methods branch on it.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DateFormatter;
import melnevex.lib.LibraryListFilters;
import melnevex.lib.MagazineManager;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.request.AppSession;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.list.BaseCollectionFragment;
import melnevex.lib.ui.list.ItemChooser;
import melnevex.lib.ui.list.SortOrder;
import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.actionbar.ActionBarView;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/**
 * Shelf tab that lists library items, either for reading or
 * for restoring removed items.
 */
public class MyShelfTab extends LibraryShelfBase {

    /**
     * Screen name reported for reading mode; trackScreen sends its own analytics hit only for this
     * name.
     */
    private static final String SCREEN_LIBRARY = "library";
    /**
     * Screen name reported for restore mode; it goes through sendGoogleAnalytics rather than
     * trackScreen.
     */
    private static final String SCREEN_RESTORE = "restore-library";
    /**
     * Bundle key that carries the mode across recreation; onCreate reads it back only when mode is
     * still null.
     */
    private static final String KEY_MODE = "shelf_mode";

    /**
     * RESTORE shows removed items in a list-only layout for bringing back; READING shows the
     * active shelf.
     */
    public enum LibraryMode {
        RESTORE,
        READING
    }

    /**
     * Stays null after the no-arg constructor until onCreate restores it, and many methods call
     * mode.equals, so it must be set before the lifecycle callbacks that read it.
     */
    public LibraryMode mode;
    /**
     * Stays true until the first load job finishes; while it is true, startLoader and the finish
     * callback leave the loading indicator alone and createHeaderView returns null.
     */
    private boolean firstLoad = true;

    /**
     * Leaves mode null so the framework can recreate the fragment; onCreate then takes mode from
     * the saved Bundle.
     */
    public MyShelfTab() {
    }

    /**
     * Applies the mode's layout flags: RESTORE forces a list without the layout toggle and READING
     * hides the collection arrow. onCreate repeats the same flags when it restores the mode, so
     * the two places must stay in step.
     */
    public MyShelfTab(LibraryMode mode, Activity fragmentTabs) {
        super(fragmentTabs);
        this.mode = mode;
        if (mode.equals(LibraryMode.RESTORE)) {
            setShowLayoutToggle(false);
            setGridEnabled(false);
            setListEnabled(true);
        } else if (mode.equals(LibraryMode.READING)) {
            setCollectionArrowEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls onCollectionChanged on every resume, not only the first, so the collections are
        // recomputed each time the tab comes back.
        onCollectionChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        setContentChanged(true);
        if (mode == LibraryMode.RESTORE) {
            // Restore mode puts the base class into RESTORE selection, which is one of the two
            // modes canSelectItem accepts.
            setSelectionMode(BaseCollectionFragment.SelectionMode.RESTORE);
        }
        if (mode == LibraryMode.READING) {
            // Navigation is shown while the reading shelf is started and hidden again in onStop,
            // so the two calls must stay paired.
            FragmentTabs.setNavigationVisible(true);
        }
        // Both modes set the same reading-screen name on the custom tracker; only the analytics
        // hit that follows differs by mode.
        getTracker().setScreen("Screen - My Shelf Reading");
        if (mode.equals(LibraryMode.RESTORE)) {
            // Restore mode reports through the base class's sendGoogleAnalytics, while reading
            // mode sends its own screen-view hit.
            sendGoogleAnalytics();
        } else if (mode.equals(LibraryMode.READING)) {
            trackScreen(getGoogleAnalyticsScreenName());
        }
    }

    @Override
    public void onStop() {
        if (mode == LibraryMode.READING) {
            FragmentTabs.setNavigationVisible(false);
        }
        super.onStop();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        if (mode.equals(LibraryMode.RESTORE)) {
            return SCREEN_RESTORE;
        } else if (mode.equals(LibraryMode.READING)) {
            return SCREEN_LIBRARY;
        }

        return null;
    }

    /**
     * Sends a screen-view hit only when the name equals the library screen name, so the restore
     * name is ignored here. The hit carries custom dimension 13 set to "device".
     */
    private void trackScreen(String screenName) {
        if (SCREEN_LIBRARY.equals(screenName)) {
            // Casts the application to AnalyticsApplication, so the host application class must
            // extend it or this line throws ClassCastException.
            Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
                    .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(getGoogleAnalyticsScreenName());
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(13, "device")
                    .build());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is restored only when the constructor did not supply it, so a live instance
        // keeps its value; the layout flags then mirror the ones the constructor applies.
        if (mode == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_MODE)) {
            mode = (LibraryMode) savedInstanceState.getSerializable(KEY_MODE);
            if (mode == LibraryMode.RESTORE) {
                setShowLayoutToggle(false);
                setGridEnabled(false);
                setListEnabled(true);
            } else if (mode == LibraryMode.READING) {
                setCollectionArrowEnabled(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when mode is null, so a fragment built with the no-arg constructor writes no
        // entry and onCreate's containsKey check fails on the next recreation.
        if (mode != null) {
            outState.putSerializable(KEY_MODE, mode);
        }
    }

    /**
     * Starts loading only when a user session is available,
     * otherwise hides the loading indicator.
     */
    @Override
    public void loadInitialData() {
        // For an unregistered session the background job never starts, so firstLoad stays true and
        // createHeaderView keeps returning null.
        if (UserManager.getInstance().getSession().isRegistered()) {
            startLoader(true);
        } else {
            setLoadingVisible(false);
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Clears the refresh flag, then reruns the cached load job. The action bar's primary button
     * calls it, and so does every sync response.
     */
    private void switchLayout() {
        setRefreshing(false);
        startLoader(true);
    }

    /**
     * Returns the job that loads the library items on a background thread,
     * creating it on first use.
     */
    private com.arasthel.asyncjob.AsyncJob updateSpanCount() {
        // The job is built once and kept in loadTask; later calls return the same job object with
        // its single-thread executor.
        if (loadTask == null) {
            loadTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>()
                    .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Object>() {
                        @Override
                        public Object doAsync() {
                            prepareLoad();
                            // Copies the database result so that filtering and the base class work
                            // on their own list rather than the one setupRecyclerView returned.
                            allItems = new ArrayList<>(setupRecyclerView());

                            // Reading mode uses distinctLibraryItems only when the option at
                            // getSortIndex() has a name equal, ignoring case, to
                            // SortOrder.SORT_TITLE.toString(); any other sort, and restore mode,
                            // keep a full copy. onSortSelected applies the same rule.
                            if (mode == LibraryMode.READING) {
                                if (getSortOptions().get(getSortIndex()).getName()
                                        .equalsIgnoreCase(SortOrder.SORT_TITLE.toString())) {
                                    filteredItems = LibraryListFilters.distinctLibraryItems(new ArrayList<>(allItems));
                                } else {
                                    filteredItems = new ArrayList<>(allItems);
                                }
                            } else if (mode == LibraryMode.RESTORE) {
                                filteredItems = new ArrayList<>(allItems);
                            }

                            setRefreshing(true);
                            // Both lists reach the base class before the finish callback reads
                            // defaultItems.
                            setAllItems(allItems);
                            setFilteredItems(filteredItems);
                            return true;
                        }
                    }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Object>() {
                        @Override
                        public void onResult(Object o) {
                            // The first load neither shows nor hides the indicator here, which
                            // matches startLoader. After firstLoad is cleared, later loads hide it
                            // and createHeaderView starts returning a header.
                            if (!firstLoad) {
                                setLoadingVisible(false);
                            }
                            firstLoad = false;
                            // Passes defaultItems, but replaceItems ignores its argument and picks
                            // its own list by mode and collection.
                            replaceItems(defaultItems);
                        }
                    }).create();
            // The executor is attached only inside the null check, so it belongs to the single
            // cached job for the life of the fragment.
            loadTask.setExecutorService(Executors.newSingleThreadExecutor());
        }

        return loadTask;
    }

    private void startLoader(boolean isReload) {
        // The indicator is shown only once a first load has finished, which matches the finish
        // callback that hides it.
        if (!firstLoad) {
            setLoadingVisible(true);
        }

        // Every call, whatever the argument, starts the same cached job.
        updateSpanCount().start();
    }

    /**
     * Creates the header view for the current mode; there is none
     * until the first load has finished.
     */
    @Override
    public View createHeaderView(String layoutType) {
        // Until the first load completes there is no header, so the base class receives null.
        if (firstLoad) {
            return null;
        }

        if (mode.equals(LibraryMode.RESTORE)) {
            // The layout is inflated without a parent, so the layout params are set by hand to
            // match the parent in both width and height.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ly_restore_library, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            return view;
        } else if (mode == LibraryMode.READING) {
            // Reading mode gets an action bar whose primary button reloads the shelf, whose
            // secondary button shows an alert, and whose tertiary button is hidden and does
            // nothing.
            ActionBarView view = new ActionBarView(getActivity(), ContentType.BOOK.getIntValue(),
                    new ActionBarView.ActionListener() {
                        @Override
                        public void onPrimaryClick() {
                            switchLayout();
                        }

                        @Override
                        public void onSecondaryClick() {
                            // Shows the alert on whichever screen the ScreenHolder singleton
                            // currently holds, using the library_free_mac title and description
                            // strings.
                            ScreenHolder.getInstance().getScreen().showAlert(
                                    getActivity().getResources().getString(R.string.library_free_mac_title),
                                    getActivity().getResources().getString(R.string.library_free_mac_desc));
                        }

                        @Override
                        public void onTertiaryClick() {

                        }
                    });
            view.setSecondaryText(getResources().getString(R.string.store_title));
            view.setTertiaryVisibility(View.GONE);
            view.setTitle(getResources().getString(R.string.reading_shelf_title));
            return view;
        }

        return null;
    }

    @Override
    public boolean canSelectItem(TypedItem item) {
        if (item == null || item.getType() == null) {
            return false;
        }
        if (item.getType() != TypedItem.ItemType.NONE
                && (getSelectionMode() == BaseCollectionFragment.SelectionMode.SINGLE
                || getSelectionMode() == BaseCollectionFragment.SelectionMode.RESTORE)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void applyFilter(BaseCollectionFragment.CollectionAction collectionAction, String s, String s1) {

    }

    @Override
    public void onItemClick(View view, int position, ListItem<TypedItem> selectedItem) {
        TypedItem.ItemType itemType = selectedItem.getItem().getType();
        if (mode.equals(LibraryMode.READING)) {
            if (itemType == TypedItem.ItemType.AUDIO) {
                playItem(selectedItem, position);
            } else {
                bindItem(view, selectedItem, position, containerView);
            }
        }
    }

    @Override
    public boolean hasItems() {
        return true;
    }

    @Override
    public boolean onMenuAction(String action, List<ListItem<TypedItem>> objects) {
        if (objects.size() == 0) {
            return false;
        } else if (action.equals("Restore")) {
            // One timestamp is taken before the loop, so every item restored in this batch gets
            // the same value.
            final String insertDateCurrent = ScreenUtils.getCurrentTimeStamp();
            List<UserLibraryInfo> syncArray = new ArrayList<>();

            for (ListItem<TypedItem> object : objects) {
                if (object.getItem().getItem() instanceof UserLibraryInfo) {
                    String issueName = "";
                    String contentType = "";
                    UserLibraryInfo item = (UserLibraryInfo) object.getItem().getItem();
                    // magazineCode is read from getMagazineName and name from getMagazineCode, and
                    // they are passed to logIssueRestored in that order; keep this pairing in mind
                    // when changing the logging call.
                    String magazineCode = item.getMagazineName();
                    String name = item.getMagazineCode();
                    String issueID = item.getIssueCode();
                    // issueName and contentType depend on the type: MAGAZINE and NEWSPAPER use
                    // getName, the other listed types use getMagazineName, and a type not listed
                    // logs empty strings for both.
                    if (object.getItem().getType() == TypedItem.ItemType.BOOK) {
                        issueName = item.getMagazineName();
                        contentType = "Book";
                    } else if (object.getItem().getType() == TypedItem.ItemType.MAGAZINE) {
                        issueName = item.getName();
                        contentType = "Magazine";
                    } else if (object.getItem().getType() == TypedItem.ItemType.NEWSPAPER) {
                        issueName = item.getName();
                        contentType = "Newspaper";
                    } else if (object.getItem().getType() == TypedItem.ItemType.AUDIO) {
                        issueName = item.getMagazineName();
                        contentType = "Audio";
                    } else if (object.getItem().getType() == TypedItem.ItemType.DISNEY) {
                        issueName = item.getMagazineName();
                        contentType = "Disney";
                    } else if (object.getItem().getType() == TypedItem.ItemType.SKILLLANE) {
                        issueName = item.getMagazineName();
                        contentType = "Skilllane";
                    }
                    getTracker().logIssueRestored(magazineCode, issueName, name, contentType, issueID);

                    // Each restored record gets the batch timestamp, the pending-upload flag, the
                    // not-removed flag and a fixed recent-read date. It is then saved for the
                    // current storage user, before syncUserLibrary reads the unsynced records from
                    // the same database.
                    syncArray.add(item);
                    item.setTimestamp(insertDateCurrent);
                    item.setMustUpdateToServer(true);
                    item.setRemove(false);
                    item.setRecentReadDate("2010-03-01T00:00:00Z");

                    item.saveToDatabase(getActivity(), AppSession.getInstance().getStorage().getUserId());
                }
            }

            // Runs only when at least one selected entry wrapped a UserLibraryInfo. It shows the
            // indicator, blocks clicks, calls stopAll on the MagazineManager singleton and starts
            // the sync, whose callbacks re-enable clicks.
            if (syncArray.size() > 0) {
                setLoadingVisible(true);
                setClickable(false);
                MagazineManager.getInstance().stopAll();

                syncUserLibrary();
            }
            // Returns true even when no entry qualified, so the action still counts as handled.
            return true;
        } else if (action.equals(removeLabel)) {

            // Removal asks for confirmation first. The work happens only in clickPositive, and
            // cancelling leaves every record unchanged.
            DialogHelper.showAlertDialog(getActivity(),
                    true,
                    getString(R.string.ly_removeit),
                    getString(R.string.ly_removedesc),
                    getString(R.string.action_delete),
                    getString(R.string.action_cancel),
                    true,
                    true, new DialogHelper.PositiveClickListener() {
                        @Override
                        public void clickPositive() {
                            List<UserLibraryInfo> removeArray = new ArrayList<>();
                            for (ListItem<TypedItem> item : objects) {
                                // Entries that do not wrap a UserLibraryInfo are skipped. Each
                                // other record has its flags reset, is saved, and is passed to
                                // startDownload with false and ContentFormat.NONE.
                                if (item.getItem().getItem() instanceof UserLibraryInfo) {
                                    UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem().getItem();
                                    removeArray.add(userLibraryInfo);
                                    userLibraryInfo.setMustUpdateToServer(false);
                                    userLibraryInfo.setRecentReadDate("2010-03-01T00:00:00Z");
                                    userLibraryInfo.setComplete(false);
                                    userLibraryInfo.setRemove(false);

                                    userLibraryInfo.saveToDatabase(getActivity(), AppSession.getInstance().getStorage().getUserId());
                                    startDownload(userLibraryInfo, false, ContentFormat.NONE);
                                    // Records whose item type string equals "Audio" also reset the
                                    // recent-read date on their audio user data. When findOrCreate
                                    // gives null, the loop moves on to the next selection; the
                                    // save and startDownload above have already run.
                                    if (userLibraryInfo.getItemType().equals("Audio")) {
                                        ObAudioUserData userData = ObAudioUserData.findOrCreate(
                                                UserManager.getInstance().getSession().getAccount().getProfile().getUserId(),
                                                userLibraryInfo.toAudioRetrieveLibraryInfo(), getActivity());

                                        if (userData == null) {
                                            continue;
                                        }
                                        userData.setRecentReadDate("2010-03-01T00:00:00Z");
                                        userData.save(getActivity());
                                    }
                                }
                            }

                            // issueIDs is a raw List, so whatever toUsageStorageItem returns for
                            // each removed record is added unchecked. All of it is deleted in one
                            // deleteAndCleanIssueInfo call before the shelf reloads.
                            if (removeArray.size() > 0) {
                                List issueIDs = new ArrayList<>();
                                for (UserLibraryInfo userLibraryInfo : removeArray) {
                                    issueIDs.addAll(userLibraryInfo.toUsageStorageItem(getActivity()));
                                    setClickable(false);
                                }
                                BaseLibraryUtils.deleteAndCleanIssueInfo(issueIDs, false);

                                setLoadingVisible(true);
                                setClickable(true);
                                MagazineManager.getInstance().stopAll();

                                startLoader(true);
                            }
                        }
                    }, new DialogHelper.NegativeClickListener() {
                        @Override
                        public void clickNegative() {

                        }
                    });
            return true;
        } else {
            return false;
        }

    }

    @Override
    public List<String> getMenuActions() {
        List<String> titles = new ArrayList<>();
        if (mode.equals(LibraryMode.RESTORE)) {
            titles.add("Restore");
        } else if (mode.equals(LibraryMode.READING)) {
            titles.add(removeLabel);
        }
        return titles;
    }

    @Override
    public List<String> getCollectionNames() {
        List<String> titles = new ArrayList<>();
        if (mode.equals(LibraryMode.RESTORE)) {
            for (String groupName : restoreGroupNames) {
                if (!titles.contains(groupName)) {
                    titles.add(groupName);
                }
            }
        } else if (mode.equals(LibraryMode.READING)) {
            if (!titles.contains(readingGroupName)) {
                titles.add(readingGroupName);
            }
        }
        return titles;
    }


    @Override
    public List<String> getExtraCollectionNames() {
        return new ArrayList<>();
    }

    /*
     * In restore mode only removed items are shown,
     * otherwise every item is shown.
     */
    @Override
    public boolean isItemVisible(TypedItem group, String key) {
        if (mode.equals(LibraryMode.RESTORE)) {
            // In restore mode an item that does not wrap a UserLibraryInfo falls through to the
            // final return and is shown.
            if (group.getItem() instanceof UserLibraryInfo) {
                return ((UserLibraryInfo) group.getItem()).isRemove();
            }
        } else if (mode.equals(LibraryMode.READING)) {
            return true;
        }
        return true;
    }

    /*
     * Loads the library items for the current mode; in reading mode
     * only items that were read or started downloading are kept.
     */
    private List<UserLibraryInfo> setupRecyclerView() {

        List<UserLibraryInfo> userLibraryInfoList = new ArrayList<>();
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), AppSession.getInstance().getStorage().getUserId());
        if (mode.equals(LibraryMode.RESTORE)) {
            // Restore mode queries with the first flag true and keeps every row; isItemVisible
            // later hides any whose isRemove is false. Both modes pass the current
            // parental-control setting.
            userLibraryInfoList.addAll(databaseManager.getAllUserLibraryInfoItems(true, ApplicationSetting.isEnableParentalControl(getActivity())));
        } else if (mode.equals(LibraryMode.READING)) {
            List<UserLibraryInfo> libraryInfoList = new ArrayList<>();
            libraryInfoList.addAll(databaseManager.getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(getActivity())));
            for (UserLibraryInfo info : libraryInfoList) {
                // Reading mode keeps a record only if it is marked read or the download utility
                // reports a started download for the current account's user id; every other record
                // stays off the shelf.
                if (info.isReaded() || LibraryDownloadUtils.getLibraryUtils().isBeganDownload(info, UserManager.getInstance().getSession().getAccount().getUserId())) {
                    userLibraryInfoList.add(info);
                }
            }
        } else {
            userLibraryInfoList.addAll(databaseManager.getAllUserLibraryInfoItems(false, ApplicationSetting.isEnableParentalControl(getActivity())));
        }

        return userLibraryInfoList;
    }

    /**
     * Sends every record the database reports as unsynced, not only the ones just restored, each
     * as issue code, removed flag, timestamp and item type. With nothing to send it re-enables
     * clicks and returns false. Otherwise it returns true at once while the request runs
     * asynchronously.
     */
    private boolean syncUserLibrary() {
        syncDialog = new MessageDialogHelper(getActivity());
        List<SyncLibraryRequestIncludeAudioInfo> libraryInfoList = new ArrayList<>();
        final SharedPreferences sp = DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());

        sp.getString("key_userlibrary_was_initsync", "error_getting_userlibrary");
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), AppSession.getInstance().getStorage().getUserId());
        final List<UserLibraryInfo> allUnsyncUserLibraryInfos = databaseManager.getAllUnsyncUserLibraryInfos();
        final List<UserLibraryInfo> syncArray = new ArrayList<>();

        syncArray.addAll(allUnsyncUserLibraryInfos);

        if (syncArray.size() == 0) {
            setClickable(true);
            return false;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (UserLibraryInfo userLibraryInfo : syncArray) {
                // Builds a newline-and-tab separated list of issue codes, used only for the debug
                // log below.
                stringBuilder.append(userLibraryInfo.getIssueCode()).append("\n\t");
                libraryInfoList.add(new SyncLibraryRequestIncludeAudioInfo(
                        userLibraryInfo.getIssueCode(),
                        userLibraryInfo.isRemove(),
                        userLibraryInfo.getTimeStamp(),
                        userLibraryInfo.getItemType()));
            }
            Log.d("MyShelfTab.Sync", stringBuilder.toString());
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestSyncInitial = UserManager.getInstance().getRestClient().getLibraryService()
                    .requestSyncLibrary(AppSession.getInstance().getLanguage(),
                            UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), libraryInfoList);
            // The progress dialog is shown before the request is queued and hidden in both
            // callbacks, so each outcome closes it.
            syncDialog.show(false, AppResourceUtils.getStringOrDefault(getActivity(), R.string.mylibrary_dialog_onsync));
            getSpiceManager().execute(requestSyncInitial,
                    new RequestListener<ValueBooleanCore>() {
                        @Override
                        public void onRequestSuccess(final ValueBooleanCore valueBooleanCore) {
                            onSyncResult(valueBooleanCore);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // On failure every record in the batch is flagged for upload again and
                            // saved, so the next sync resends it. Then the dialog closes, clicks
                            // come back, the exception cause is toasted when there is one, and the
                            // shelf reloads.
                            for (UserLibraryInfo userLibraryInfo : syncArray) {
                                userLibraryInfo.setMustUpdateToServer(true);
                                userLibraryInfo.saveToDatabase(getActivity(), AppSession.getInstance().getStorage().getUserId());
                            }

                            syncDialog.hide();
                            setClickable(true);
                            if (spiceException != null && spiceException.getCause() != null && spiceException.getCause().toString() != null) {
                                DialogUtils.showToast(getActivity(), spiceException.getCause().toString(), Toast.LENGTH_LONG);
                            }
                            startLoader(true);
                            // Restore mode also asks the screen held by ScreenHolder to refresh
                            // with the arguments true and false.
                            if (mode == LibraryMode.RESTORE)
                                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
                        }


                        // Reached only from onRequestSuccess. A true response value also stores
                        // the current time under the init-sync preference key. The shelf reloads
                        // through switchLayout whatever the value.
                        public void onSyncResult(ValueBooleanCore result) {
                            syncDialog.hide();
                            setClickable(true);
                            if (result.getData().getValue()) {
                                // if successfully, update database item and flag update_to_server = false
                                for (UserLibraryInfo userLibraryInfo : syncArray) {
                                    userLibraryInfo.setMustUpdateToServer(false);
                                    userLibraryInfo.saveToDatabase(getActivity(), AppSession.getInstance().getStorage().getUserId());
                                }
                                SharedPreferences.Editor editor = DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId()).edit();
                                // apply writes the preference asynchronously, so the call does not
                                // block the callback.
                                editor.putString("key_userlibrary_was_initsync", ScreenUtils.getCurrentTimeStamp()).apply();
                            }
                            switchLayout();
                            if (mode == LibraryMode.RESTORE)
                                ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
                        }
                    });
            return true;
        }
    }

    @Override
    protected void loadGroups(List<String> groupNames) {
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.activity,
                AppSession.getInstance().getStorage().getUserId());
        groupedItems.putAll(databaseManager.getGroupUserLibraryInfos(groupNames,
                ApplicationSetting.isEnableParentalControl(getActivity()), true));
        for (UserLibraryGroupItemInfo groupInfo : groupedItems.values()) {
            List<TypedItem> typedItems = new ArrayList<>();
            for (UserLibraryInfo userLibraryInfo : groupInfo.getUserLibraryInfos()) {
                typedItems.add(toTypedItem(userLibraryInfo));
            }
            groupedTypedItems.put(groupInfo.getGroupName(), typedItems);
        }
    }

    @Override
    public void refreshContent(boolean render) {
        reloadContent(render);
    }

    /**
     * When render is false the refresh flag is cleared first; in both cases the cached load job
     * starts again.
     */
    public void reloadContent(boolean render) {
        if (!render) {
            setRefreshing(false);
        }
        startLoader(render);
    }

    @Override
    public boolean isSkilllaneItem(TypedItem item) {
        return item.getType() == TypedItem.ItemType.SKILLLANE;
    }

    @Override
    public boolean isItemDisabled(TypedItem item) {
        return false;
    }

    /*
     * Returns the indicator drawable for audio and Skilllane items, or -1.
     */
    @Override
    public int getItemIndicatorRes(TypedItem item) {
        // A null item gets the right-arrow drawable rather than -1.
        if (item == null) {
            return R.drawable.ic_arrow_right;
        }
        if (item.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem();
            if (item.getType() == TypedItem.ItemType.AUDIO) {
                // An audio item counts as downloaded when it is marked read or when at least one
                // downloaded chapter exists for its issue code. Integer.parseInt means a
                // non-numeric issue code throws NumberFormatException.
                if (userLibraryInfo.isReaded() || !ObAudioUtil.quicksort(ObAudioChapterData.findDownloadedAll(Integer.parseInt(userLibraryInfo.getIssueCode()), getActivity())).isEmpty()) {
                    return R.drawable.bg_downloaded;
                } else {
                    return R.drawable.bg_un_downloaded;
                }
            } else if (item.getType() == TypedItem.ItemType.SKILLLANE) {
                return R.drawable.ic_skilllane;
            } else {
                return -1;
            }
        }

        return -1;
    }

    /*
     * Returns the subtitle shown for an item.
     */
    @Override
    public String getItemSubtitle(TypedItem item) {
        if (mode == LibraryMode.READING) {
            String sortItem = getSortOptions().get(getSortIndex()).getName();

            // Every branch casts getItem() to UserLibraryInfo, so an item with any other payload
            // throws ClassCastException.
            if (item.getType() == TypedItem.ItemType.BOOK ||
                    item.getType() == TypedItem.ItemType.DISNEY ||
                    item.getType() == TypedItem.ItemType.AUDIO ||
                    item.getType() == TypedItem.ItemType.WRITER) {
                if (sortItem.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getItem()).canHaveGroup()) {
                    if (getNavigationDepth() > 1) {
                        return ((UserLibraryInfo) item.getItem()).getName();
                    }

                    if (groupedItems != null && groupedItems.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()) != null) {
                        int bookCount = 0;
                        // In a special collection the count comes from getIssuesCount. Otherwise
                        // it counts pairs of group members and matching infos with equal issue
                        // codes, so a duplicated matching info is counted twice. Example: group
                        // codes {A, B} and matching codes {A, C} give 1.
                        if (isSpecialCollection(getCurrentCollection())) {
                            bookCount = groupedItems.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()).getIssuesCount();
                        } else {
                            for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                                for (UserLibraryInfo libraryItem : groupedItems.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()).getUserLibraryInfos()) {
                                    if (libraryItem.getIssueCode().equals(matchingInfo.getIssueCode())) {
                                        bookCount++;
                                    }
                                }
                            }
                        }

                        // A count of exactly one uses comicbook_untitled_single; zero and any
                        // count above one use comicbook_untitled, so a count of 1 reads as "1 "
                        // plus the singular label.
                        String untitled = (bookCount == 1) ?
                                FragmentTabs.activity.getResources().getString(R.string.comicbook_untitled_single) :
                                FragmentTabs.activity.getResources().getString(R.string.comicbook_untitled);
                        return bookCount + " " + untitled;
                    } else {
                        return ((UserLibraryInfo) item.getItem()).getAuthor();
                    }
                } else {
                    return ((UserLibraryInfo) item.getItem()).getAuthor();
                }
            } else if (item.getType() == TypedItem.ItemType.SKILLLANE) {
                return ((UserLibraryInfo) item.getItem()).getInstructor();
            } else if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
                if (sortItem.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getItem()).canHaveGroup()) {
                    if (getNavigationDepth() > 1) {
                        return ((UserLibraryInfo) item.getItem()).getName();
                    }

                    if (groupedItems != null && groupedItems.get(((UserLibraryInfo) item.getItem()).getMagazineCode()) != null) {
                        int issueCount = 0;
                        if (isSpecialCollection(getCurrentCollection())) {
                            issueCount = groupedItems.get(((UserLibraryInfo) item.getItem()).getMagazineCode()).getIssuesCount();
                        } else {
                            for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                                for (UserLibraryInfo libraryItem : groupedItems.get(((UserLibraryInfo) item.getItem()).getMagazineCode()).getUserLibraryInfos()) {
                                    if (libraryItem.getIssueCode().equals(matchingInfo.getIssueCode())) {
                                        issueCount++;
                                    }
                                }
                            }
                        }

                        String untitled = (issueCount == 1) ?
                                FragmentTabs.activity.getResources().getString(R.string.comicbook_untitled_single) :
                                FragmentTabs.activity.getResources().getString(R.string.comicbook_untitled);
                        return issueCount + " " + untitled;
                    } else {
                        return ((UserLibraryInfo) item.getItem()).getName();
                    }
                } else {
                    return ((UserLibraryInfo) item.getItem()).getName();
                }
            }
        } else if (mode == LibraryMode.RESTORE) {
            // Restore mode shows the name for magazines and newspapers, the instructor for the
            // instructor-based type, and the author for all other types.
            if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
                return ((UserLibraryInfo) item.getItem()).getName();
            } else if (item.getType() == TypedItem.ItemType.SKILLLANE) {
                return ((UserLibraryInfo) item.getItem()).getInstructor();
            } else {
                return ((UserLibraryInfo) item.getItem()).getAuthor();
            }
        }
        // Reading-mode items whose type matches none of the branches, such as NONE, also end here
        // with an empty subtitle.
        return "";
    }

    @Override
    public void replaceItems(List<TypedItem> _items) {
        List<TypedItem> items = new ArrayList<>();
        // The list shown depends on mode and collection; the argument is ignored.
        if (mode == LibraryMode.RESTORE) {
            // Restore mode picks the list for the current collection by a case-insensitive match
            // against the GROUP_ constants. A collection name that matches none of them leaves the
            // empty list, so the indicator stays on.
            if (getCurrentCollection().equalsIgnoreCase(GROUP_TITLE)) {
                items = titleItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_AUTHOR)) {
                items = authorItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_PUBLISHER)) {
                items = publisherItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_DATE)) {
                items = dateItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_STATUS)) {
                items = statusItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_CATEGORY)) {
                items = categoryItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_FORMAT)) {
                items = formatItems;
            } else if (getCurrentCollection().equalsIgnoreCase(GROUP_DEFAULT)) {
                items = defaultItems;
            }
        } else if (mode == LibraryMode.READING) {
            items = defaultItems;
        }
        // A non-empty list turns the loading indicator off before the base class replaces the
        // items.
        if (!items.isEmpty()) {
            setLoadingVisible(false);
        }
        super.replaceItems(items);
    }


    @Override
    public void openItemPage(int position, ListItem<TypedItem> item) {
        TypedItem.ItemType type = item.getItem().getType();
        // The cast is unchecked, so the tapped item must wrap a UserLibraryInfo.
        UserLibraryInfo issueItem = (UserLibraryInfo) item.getItem().getItem();
        String pathType = "";
        int contentType = ContentType.NONE.getIntValue();
        if (type == TypedItem.ItemType.BOOK) {
            contentType = ContentType.BOOK.getIntValue();
            pathType = getString(R.string.nav_path_book);
        } else if (type == TypedItem.ItemType.MAGAZINE) {
            contentType = ContentType.MAGAZINE.getIntValue();
            pathType = getString(R.string.nav_path_magazine);
        } else if (type == TypedItem.ItemType.NEWSPAPER) {
            contentType = ContentType.NEWSPAPER.getIntValue();
            // Newspapers reuse the magazine path segment, so both open the same kind of shop link.
            pathType = getString(R.string.nav_path_magazine);
        } else if (type == TypedItem.ItemType.WRITER) {
            contentType = ContentType.WRITER.getIntValue();
        } else if (type == TypedItem.ItemType.DISNEY) {
            contentType = ContentType.DISNEYBOOK.getIntValue();
            pathType = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.nav_path_disney);
        } else if (type == TypedItem.ItemType.SKILLLANE) {
            contentType = ContentType.SKILLLANE.getIntValue();
            pathType = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.nav_path_skilllane);
        } else if (type == TypedItem.ItemType.AUDIO) {
            contentType = ContentType.AUDIO.getIntValue();
            AudioBookInfo audioBook = new AudioBookInfo();
            // Audio skips the shop link. It routes an /app/folder/audio/audioBookId link through
            // DeepLinkRouter2, with a breadcrumb made of the bookshelf label and the reader title.
            audioBook.setLinkUrl("/app/" + StorageManager.folderName + "/audio/" + issueItem.getAudioBookID());
            new DeepLinkRouter2(getActivity(), getSpiceManager()).openAudioBook(audioBook,
                    FragmentTabs.activity.getResources().getString(R.string.nav_bookshelf) + "/" + issueItem.getDisplayTitleReader());
            return;
        }
        if (contentType != ContentType.NONE.getIntValue() && !pathType.isEmpty()) {
            final WidgetInfo widgetInfo = new WidgetInfo();
            widgetInfo.setLinkUrl(StorageManager.appTag + "://shop/" + pathType + "/issue?id=" + issueItem.getIssueCode());
            widgetInfo.setIsMatureContent(issueItem.isMatureContent());
            new WidgetClickHandler(this, getSpiceManager(), contentType).openWidget(widgetInfo, FragmentTabs.activity.getResources().getString(R.string.nav_bookshelf));
        }
    }

    @Override
    public int getSavedSortIndex() {
        return ApplicationSetting.getLastSortInLibrary(getActivity(),
                AppSession.getInstance().getLanguage() + "cache",
                UserManager.getInstance().getSession().getAccount().getUserId());
    }

    @Override
    public void onSortSelected(ItemChooser<ListItem<TypedItem>> itemChooser) {
        // Saves the chooser's weight, which getSavedSortIndex later reads back as the sort index.
        ApplicationSetting.saveLastSortInLibrary(getActivity(), AppSession.getInstance().getLanguage() + "cache", UserManager.getInstance().getSession().getAccount().getUserId(), itemChooser.getWeight());
        // Rebuilds the filtered list from allItems without querying the database again. Restore
        // mode and reading mode under a non-title sort copy all items, and the title sort in
        // reading mode applies distinctLibraryItems, the same rule as the load job.
        if (mode == LibraryMode.RESTORE) {
            clearItems();
            filteredItems = new ArrayList<>(allItems);
            setFilteredItems(filteredItems);
            replaceItems(defaultItems);
        } else if (mode == LibraryMode.READING) {
            if (itemChooser.getName().equalsIgnoreCase(SortOrder.SORT_TITLE.toString())) {
                clearItems();
                filteredItems = LibraryListFilters.distinctLibraryItems(new ArrayList<>(allItems));
                setFilteredItems(filteredItems);
                replaceItems(defaultItems);
            } else {
                clearItems();
                filteredItems = new ArrayList<>(allItems);
                setFilteredItems(filteredItems);
                replaceItems(defaultItems);
            }
        }

    }

    @Override
    public void onReset() {
    }

}
