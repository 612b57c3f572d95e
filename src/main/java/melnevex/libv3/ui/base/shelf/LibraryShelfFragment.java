/*
 * Shows the user's library items on default type shelves (book, magazine, newspaper, audio, writer
 * and others) and on user-made custom shelves, and handles remove, move and copy actions on
 * selected items. refreshShelves drives loading: when online it pushes pending shelf changes and
 * unsynced library entries to the server, and otherwise it calls loadInitialShelf, whose
 * reloadCallback calls reloadLibrary. reloadLibrary runs loadTask on a single-thread job, and
 * loadCallback then hands the result to showItems, which filters it for the current shelf. Shelf
 * membership lives in the local database as matching infos and is pushed to or replaced from the
 * server through RoboSpice requests. The callbacks share the flags firstLoad and syncing, the
 * loaded flags, and the item lists libraryInfos, sortedLibraryInfos, allItems and groupInfos.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DateFormatter;
import melnevex.lib.LibraryListFilters;
import melnevex.lib.MagazineManager;
import melnevex.lib.ScreenUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.request.AppSession;
import melnevex.lib.runtime.permission.PermissionRequest;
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
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.actionbar.ActionBarView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.PdfAutoDownloadCalculator;

public class LibraryShelfFragment extends BaseLibraryFragment {

    /**
     * Screen-view hit built once in each constructor, with custom dimension 13 set to "cloud";
     * trackScreen sends this same map on every onStart.
     */
    private Map<String, String> analyticsDimensions;
    /**
     * Passed to AutoDownloadHelper.fetchLibraryAndSync by loadInitialShelf. Its Boolean result is
     * ignored: whatever the fetch reports, it clears firstLoad, marks the collection loaded, hides
     * the spinner and starts the local load through reloadLibrary.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> reloadCallback;
    /**
     * Background body of the loader job. getLoader runs it on a single-thread executor, so two
     * loads never run at the same time over the shared item lists.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncAction<Void> loadTask;
    /**
     * Completion step of the loader job, registered with doWhenFinished in getLoader. It turns the
     * freshly built allItems into either the empty view or a shown list.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> loadCallback;
    /**
     * SharedPreferences key, scoped to the activity, for whether the restore introduction is
     * offered after a removal. A missing key reads as true.
     */
    private final String introducePrefKey;

    /**
     * These adapter callbacks cast the Object they receive to TypedItem and delegate to the typed
     * public methods below. Any other argument type throws ClassCastException.
     */
    @Override
    public boolean isSelectable(Object typedItem) {
        return isItemSelectable((TypedItem) typedItem);
    }

    @Override
    public String getSubtitle(Object object) {
        return getItemSubtitle((TypedItem) object);
    }

    @Override
    public int getBadgeResource(Object typedItem) {
        return getItemBadgeResource((TypedItem) typedItem);
    }

    @Override
    public boolean isGreyedOut(Object typedItem) {
        return isItemGreyedOut((TypedItem) typedItem);
    }

    @Override
    public boolean isSkilllane(Object object) {
        return isSkilllaneItem((TypedItem) object);
    }

    /**
     * Both constructors build the same analytics map, callbacks and preference key. A change to
     * one body has to be made in the other as well.
     */
    public LibraryShelfFragment() {
        this.analyticsDimensions = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCustomDimension(13, "cloud").build();

        this.reloadCallback = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                firstLoad = false;
                setCollectionLoaded(true);
                setLoadingVisible(false);
                reloadLibrary();
            }
        };

        this.loadTask = new com.arasthel.asyncjob.AsyncJob.AsyncAction<Void>() {
            @Override
            public Void doAsync() {
                // prepareLoad runs on the background thread before the library is read, so
                // whatever it resets happens before the lists are rebuilt.
                prepareLoad();

                // The helper's result is copied into a new list, so the sorting and deduplication
                // below work on this fragment's own list. The false flag is passed as shown.
                libraryInfos = new ArrayList<>(AutoDownloadHelper.getAllLibraryItems(MelnevexConfig.getInstance().getContext(), false));
                // Under title sort, items are passed through distinctLibraryItems on a further
                // copy; every other sort keeps a plain copy. getSortIndex() must be a valid index
                // into getSortOptions() or get throws.
                if (getSortOptions().get(getSortIndex()).getName().equals(SortOrder.SORT_TITLE.toString())) {
                    sortedLibraryInfos = LibraryListFilters.distinctLibraryItems(new ArrayList<>(libraryInfos));
                } else {
                    sortedLibraryInfos = new ArrayList<>(libraryInfos);
                }
                // splitByType receives the full list, while buildDisplayItems receives the
                // possibly deduplicated list. The per-type lists and allItems can therefore differ
                // in size under title sort.
                splitByType(libraryInfos);
                buildDisplayItems(sortedLibraryInfos);
                return null;
            }
        };

        this.loadCallback = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
            @Override
            public void onResult(Void result) {
                // firstLoad is read before it is cleared. On the first load the spinner stays up
                // here, and only the empty-view branch or showItems with a non-empty list hides
                // it.
                setLibraryLoaded(true);
                if (!firstLoad && hasLoadedLibrary()) {
                    setLoadingVisible(false);
                }
                firstLoad = false;

                // The empty view appears only when allItems is empty and the library counts as
                // loaded; every other case goes through showItems, even with an empty list.
                if (allItems.isEmpty() && hasLoadedLibrary()) {
                    showEmptyView();
                    setLoadingVisible(false);
                } else {
                    showItems(allItems);
                }
            }
        };
        this.introducePrefKey = "isShowIntroduceRestore";
    }



    /**
     * Same setup as the no-argument constructor, with the activity forwarded to the superclass
     * constructor first.
     */
    public LibraryShelfFragment(Activity activity) {
        super(activity);
        this.analyticsDimensions = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCustomDimension(13, "cloud").build();

        this.reloadCallback = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                firstLoad = false;
                setCollectionLoaded(true);
                setLoadingVisible(false);
                reloadLibrary();
            }
        };

        this.loadTask = new com.arasthel.asyncjob.AsyncJob.AsyncAction<Void>() {
            @Override
            public Void doAsync() {
                prepareLoad();

                libraryInfos = new ArrayList<>(AutoDownloadHelper.getAllLibraryItems(MelnevexConfig.getInstance().getContext(), false));
                if (getSortOptions().get(getSortIndex()).getName().equals(SortOrder.SORT_TITLE.toString())) {
                    sortedLibraryInfos = LibraryListFilters.distinctLibraryItems(new ArrayList<>(libraryInfos));
                } else {
                    sortedLibraryInfos = new ArrayList<>(libraryInfos);
                }
                splitByType(libraryInfos);
                buildDisplayItems(sortedLibraryInfos);
                return null;
            }
        };

        this.loadCallback = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
            @Override
            public void onResult(Void result) {
                setLibraryLoaded(true);
                if (!firstLoad && hasLoadedLibrary()) {
                    setLoadingVisible(false);
                }
                firstLoad = false;

                if (allItems.isEmpty() && hasLoadedLibrary()) {
                    showEmptyView();
                    setLoadingVisible(false);
                } else {
                    showItems(allItems);
                }
            }
        };
        this.introducePrefKey = "isShowIntroduceRestore";
    }

    @Override
    public void onStart() {
        // Bottom navigation is made visible before super.onStart and hidden again in onStop, so it
        // is shown only while this fragment is started.
        FragmentTabs.setNavigationVisible(true);
        super.onStart();
        // Matching infos are reloaded on every start, so shelf membership reflects database
        // changes made while the fragment was stopped.
        reloadMatchingInfos();
        // Two tracking calls run here: one names the screen through getTracker(), and trackScreen
        // sends a screen hit through the application's Google Analytics tracker.
        getTracker().setScreen("Screen - My Shelf");
        trackScreen(getGoogleAnalyticsScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume redraws the view, including after returning from an opened item.
        refreshView();
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        super.onStop();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "library";
    }

    private void trackScreen(String screenName) {
        // Casts the host application to AnalyticsApplication, so a different Application class
        // throws ClassCastException. It needs an attached activity, which holds while onStart
        // runs. The screen name comes from getGoogleAnalyticsScreenName.
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(this.analyticsDimensions);
    }

    @Override
    public void reloadLibrary() {
        // The spinner is shown only on the first load; later reloads replace the list without it.
        if (this.firstLoad) {
            setLoadingVisible(true);
        }

        // Starts the lazily built job, so loadTask runs in the background and then loadCallback
        // runs.
        getLoader().start();
    }

    @Override
    public void refreshShelves() {

        // updateSpanCount returns true only when it is online and syncLibrary actually started a
        // request. In that case the local load is skipped here, because a successful sync calls
        // switchLayout, which comes back to refreshShelves. Example: offline, or nothing to sync,
        // gives false, so the shelf loads at once and the custom shelf list is requested.
        boolean networkSpecific = this.updateSpanCount();
        if (!networkSpecific) {
            this.loadInitialShelf();
            this.refreshCollectionList();
        }
    }

    protected void switchLayout() {
        // Clearing both loaded flags lets loadInitialShelf, which only fetches while
        // hasLoadedLibrary() is false, fetch again on the refreshShelves call that follows.
        setLibraryLoaded(false);
        setCollectionLoaded(false);
        refreshShelves();
    }

    private com.arasthel.asyncjob.AsyncJob getLoader() {
        // The job is created once and reused by every reloadLibrary call. Its single-thread
        // executor queues loads one after another instead of running them in parallel.
        if (this.loadJob == null) {
            this.loadJob = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Void>().doInBackground(this.loadTask).doWhenFinished(this.loadCallback).create();
            this.loadJob.setExecutorService(Executors.newSingleThreadExecutor());
        }

        return this.loadJob;
    }

    @Override
    public View createEmptyView(String selection) {
        // No empty view is built during the first load, while the activity is missing or
        // finishing, or when no collection is selected; null is returned instead.
        if (!this.firstLoad && this.getActivity() != null && !this.getActivity().isFinishing() && getCurrentCollection() != null) {
            // The empty view replaces the spinner, so loading is hidden before it is built.
            this.setLoadingVisible(false);

            ActionBarView actionBarView;
            // getCurrentCollection() is the receiver of equals, so a null shelf-name field simply
            // fails the match. Any shelf not matched below, including the writer, all-items and
            // custom shelves, falls through to the book-typed bar.
            if (getCurrentCollection().equals(magazineShelf)) {
                actionBarView = new ActionBarView(getActivity(), ContentType.MAGAZINE.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        // The primary action reloads from scratch through switchLayout, clearing
                        // both loaded flags and running refreshShelves.
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getActivity().getResources().getString(R.string.magazine), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                // Every branch makes the tertiary action visible, and each tertiary click shows
                // the same restore hint.
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            } else if (getCurrentCollection().equals(newspaperShelf)) {
                actionBarView = new ActionBarView(getActivity(), ContentType.NEWSPAPER.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getActivity().getResources().getString(R.string.newspaper), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            } else if (getCurrentCollection().equals(audioShelf)) {
                actionBarView = new ActionBarView(getActivity(), ContentType.AUDIO.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getActivity().getResources().getString(R.string.audio_book), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            } else if (getCurrentCollection().equals(disneyShelf)) {
                actionBarView = new ActionBarView(getActivity(), ContentType.DISNEYBOOK.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getActivity().getResources().getString(R.string.disney), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            } else if (getCurrentCollection().equals(skilllaneShelf)) {
                actionBarView = new ActionBarView(getActivity(), ContentType.SKILLLANE.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getActivity().getResources().getString(R.string.skilllane), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            } else {
                // The fallback bar uses the BOOK content type and takes its alert title from
                // getBookShelfTitle() instead of a fixed string.
                actionBarView = new ActionBarView(getActivity(), ContentType.BOOK.getIntValue(), new ActionBarView.ActionListener() {
                    @Override
                    public void onPrimaryClick() {
                        switchLayout();
                    }

                    @Override
                    public void onSecondaryClick() {
                        ScreenHolder.getInstance().getScreen().showAlert(getBookShelfTitle(), getActivity().getResources().getString(R.string.shelf_empty_message));
                    }

                    @Override
                    public void onTertiaryClick() {
                        ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                    }
                });
                actionBarView.setTertiaryVisibility(View.VISIBLE);
            }

            return actionBarView;
        } else {
            return null;
        }
    }

    public String getItemSubtitle(TypedItem item) {

        // Subtitle rules by type. SKILLLANE shows the instructor. MAGAZINE and NEWSPAPER show an
        // issue count for a title-sorted grouped item in a single column, keyed by magazine code,
        // and the name otherwise. BOOK, DISNEY, AUDIO and WRITER show the same count keyed by book
        // series name, and the author otherwise. Any other type gets an empty string.
        String sortName = this.getSortOptions().get(this.getSortIndex()).getName();
        if (item.getType() != TypedItem.ItemType.BOOK && item.getType() != TypedItem.ItemType.DISNEY && item.getType() != TypedItem.ItemType.AUDIO && item.getType() != TypedItem.ItemType.WRITER) {
            if (item.getType() == TypedItem.ItemType.SKILLLANE) {
                return ((UserLibraryInfo) item.getItem()).getInstructor();
            }
            if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
                if (sortName.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getItem()).canHaveGroup()) {
                    // With more than one column the group shows its name instead of a count.
                    if (getColumnCount() > 1) {
                        return ((UserLibraryInfo) item.getItem()).getName();
                    }
                    if (groupInfos != null && this.groupInfos.get(((UserLibraryInfo) item.getItem()).getMagazineCode()) != null) {

                        int count = 0;
                        // A default shelf uses the group's own issue count. A custom shelf counts
                        // every pair of a matching info and a group member that share an issue
                        // code. Example: group issues A, B and C, with A listed on two shelves and
                        // B on one, gives 3.
                        if (isDefaultShelf(getCurrentCollection())) {
                            count = this.groupInfos.get(((UserLibraryInfo) item.getItem()).getMagazineCode()).getIssuesCount();
                        } else {
                            for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                                for (UserLibraryInfo libraryInfo : this.groupInfos.get(((UserLibraryInfo) item.getItem()).getMagazineCode()).getUserLibraryInfos()) {
                                    if (libraryInfo.getIssueCode().equals(matchingInfo.getIssueCode())) {
                                        ++count;
                                    }
                                }
                            }

                        }

                        // The singular string is used only for exactly one, so a count of 0 reads
                        // with the plural string, as in "0 " followed by the issues text.
                        String issueName = count == 1 ? MelnevexConfig.getInstance().getContext().getResources().getString(R.string.issue) : MelnevexConfig.getInstance().getContext().getResources().getString(R.string.issues);
                        return String.valueOf(count) + " " + issueName;
                    }
                }

                return ((UserLibraryInfo) item.getItem()).getName();
            }

            return "";
        }
        // Same grouping logic as the magazine branch, but groups are looked up by the book series
        // name instead of the magazine code.
        if (sortName.equalsIgnoreCase(SortOrder.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getItem()).canHaveGroup()) {
            if (getColumnCount() > 1) {
                return ((UserLibraryInfo) item.getItem()).getName();
            }
            if (groupInfos != null && this.groupInfos.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()) != null) {

                int count = 0;
                if (isDefaultShelf(getCurrentCollection())) {
                    count = this.groupInfos.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()).getIssuesCount();
                } else {
                    for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                        for (UserLibraryInfo libraryInfo : this.groupInfos.get(((UserLibraryInfo) item.getItem()).getBookSeriesName()).getUserLibraryInfos()) {
                            if (libraryInfo.getIssueCode().equals(matchingInfo.getIssueCode())) {
                                ++count;
                            }
                        }
                    }

                }

                String issueName = count == 1 ? MelnevexConfig.getInstance().getContext().getResources().getString(R.string.issue) : MelnevexConfig.getInstance().getContext().getResources().getString(R.string.issues);
                return String.valueOf(count) + " " + issueName;
            }
        }

        return ((UserLibraryInfo) item.getItem()).getAuthor();
    }

    @Override
    public boolean isItemInShelf(TypedItem item, String shelfName) {
        // A null item, item type or shelf name never matches. The all-items shelf matches
        // everything, and each type shelf matches only its own item type.
        if (item != null && item.getType() != null && shelfName != null) {
            if (shelfName.equals(ALL_ITEM_TYPE)) {
                return true;
            } else if (TextUtils.equals(shelfName, writerShelf) && item.getType() == TypedItem.ItemType.WRITER) {
                return true;
            } else if (TextUtils.equals(shelfName, bookShelf) && item.getType() == TypedItem.ItemType.BOOK) {
                return true;
            } else if (TextUtils.equals(shelfName, magazineShelf) && item.getType() == TypedItem.ItemType.MAGAZINE) {
                return true;
            } else if (TextUtils.equals(shelfName, newspaperShelf) && item.getType() == TypedItem.ItemType.NEWSPAPER) {
                return true;
            } else if (TextUtils.equals(shelfName, audioShelf) && item.getType() == TypedItem.ItemType.AUDIO) {
                return true;
            } else if (TextUtils.equals(shelfName, disneyShelf) && item.getType() == TypedItem.ItemType.DISNEY) {
                return true;
            } else if (TextUtils.equals(shelfName, skilllaneShelf) && item.getType() == TypedItem.ItemType.SKILLLANE) {
                return true;
            } else {
                // Anything left is treated as a custom shelf. The item belongs to it when a
                // matching info with non-null issue code, item type and shelf name carries this
                // shelf name and the item's issue code. A type shelf name paired with another type
                // also lands here and matches only through such a row.
                for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                    if (matchingInfo.getIssueCode() != null && matchingInfo.getItemType() != null && matchingInfo.getShelfName() != null && shelfName.equals(matchingInfo.getShelfName()) && matchingInfo.getIssueCode().equals(((UserLibraryInfo) item.getItem()).getIssueCode())) {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public List<String> getShelves() {
        // Default shelves come first, in their original order and without duplicates. Custom shelf
        // names are then appended in matching-info order.
        List<String> list = new ArrayList<>();

        for (String str : defaultShelves) {
            if (!list.contains(str)) {
                list.add(str);
            }
        }

        Iterator iterator = getMatchingInfos().iterator();

        while (iterator.hasNext()) {
            UserMatchingLibraryInfo matchingInfo = (UserMatchingLibraryInfo) iterator.next();
            // Only rows with both issue code and item type null are taken as shelf names. Rows
            // carrying an issue code record an item's membership and are skipped.
            if (matchingInfo.getShelfName() != null && !list.contains(matchingInfo.getShelfName()) && matchingInfo.getIssueCode() == null && matchingInfo.getItemType() == null) {
                list.add(matchingInfo.getShelfName());
            }
        }

        return list;
    }

    @Override
    public List<String> getCustomShelves() {
        // Unlike getShelves, this list has no default shelves and no null check on the shelf name.
        // The move and copy dialogs use their chosen position as an index into this list, so the
        // dialog's entries must be in the same order.
        List<String> list = new ArrayList<>();

        for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
            if (!list.contains(matchingInfo.getShelfName()) && matchingInfo.getIssueCode() == null && matchingInfo.getItemType() == null) {
                list.add(matchingInfo.getShelfName());
            }
        }

        return list;
    }

    @Override
    public boolean supportsShelves() {
        return true;
    }

    @Override
    public void onItemClick(View view, int position, ListItem<TypedItem> item) {
        // Without storage permission the click only triggers the permission request and is
        // dropped. The user has to tap again after granting it.
        PermissionRequest permissionRequest = new PermissionRequest(getContext(), getString(R.string.permission_rationale), PermissionRequest.STORAGE_PERMISSIONS);
        if(!permissionRequest.checkPermissions()){
            permissionRequest.request();
            return;
        }
        
        // AUDIO items play in place, SKILLLANE items open as a course unless expired, and every
        // other type opens through openItem with the current openMode.
        TypedItem.ItemType type = item.getItem().getType();
        if (type == TypedItem.ItemType.AUDIO) {
            playItem(item, position);
        } else {
            if (type == TypedItem.ItemType.SKILLLANE) {
                if (((UserLibraryInfo) item.getItem().getItem()).isExpired()) {
                    showExpiredDialog(item);
                } else {
                    openCourse(item);
                }
            } else {
                openItem(view, item, position, this.openMode);
            }

        }

    }

    private void showExpiredDialog(final ListItem<TypedItem> item) {
        // Only UserLibraryInfo items get the dialog; for anything else nothing happens. Renew
        // leads to openDetail, which for SKILLLANE content opens the item through
        // LibraryDownloadUtils.
        if (item.getItem().getItem() instanceof UserLibraryInfo) {
            final UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem().getItem();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.expired_title));
            builder.setMessage("\"" + userLibraryInfo.getName() + "\" \n" + getString(R.string.expired_message));

            builder.setPositiveButton(getString(R.string.renew), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    openDetail(0, item);
                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });

            builder.create().show();
        }
    }

    @Override
    public boolean onActionSelected(String actionMode, final List<ListItem<TypedItem>> items) {
        // An empty selection is rejected with false before any mode is checked.
        if(items.size()==0){
            return false;
        }
        if (actionMode.equalsIgnoreCase(this.actionRemove)) {
            // On a custom shelf, remove only deletes each item's membership row for this shelf,
            // with no confirmation, and the items stay in the library. The refresh afterwards
            // rereads the matching infos and clears both loaded flags.
            if (!isDefaultShelf(getCurrentCollection())) {
                final OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                Iterator iterator = items.iterator();

                while (iterator.hasNext()) {
                    ListItem<TypedItem> item = (ListItem) iterator.next();
                    if (((TypedItem) item.getItem()).getItem() instanceof UserLibraryInfo) {
                        UserLibraryInfo userLibraryInfo = (UserLibraryInfo) ((TypedItem) item.getItem()).getItem();
                        manager.removeCustomShelfBook(userLibraryInfo.getIssueCode(), getCurrentCollection());
                    }
                }

                this.reloadMatchingInfos();
                this.setLibraryLoaded(false);
                this.setCollectionLoaded(false);
                this.refreshView();
            } else {
                // On a default shelf, remove takes items out of the library itself, and only after
                // the user confirms.
                DialogHelper.showAlertDialog(getActivity(), true, getString(R.string.delete_confirm_title), getString(R.string.delete_confirm_message), getString(R.string.delete_confirm_positive), getString(R.string.delete_confirm_negative), true, true, new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {
                        // One timestamp is shared by every item removed in this batch.
                        String dateTimeString = ScreenUtils.getCurrentTimeStamp();
                        List<UserLibraryInfo> removeItems = new ArrayList<>();

                        for (ListItem<TypedItem> item : items) {
                            if (item.getItem().getItem() instanceof UserLibraryInfo) {
                                String label = "";
                                String type = "";
                                UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem().getItem();
                                String categoryName = userLibraryInfo.getMagazineName();
                                String categoryId = userLibraryInfo.getMagazineCode();
                                String contentId = userLibraryInfo.getIssueCode();

                                // Analytics label and type per item type: book, audio, DISNEY and
                                // SKILLLANE use the magazine name, magazines and newspapers use
                                // the issue name. A WRITER item keeps an empty label and type.
                                if (item.getItem().getType() == TypedItem.ItemType.BOOK) {
                                    label = userLibraryInfo.getMagazineName();
                                    type = "Book";
                                } else if (item.getItem().getType() == TypedItem.ItemType.AUDIO) {
                                    label = userLibraryInfo.getMagazineName();
                                    type = "Audio";
                                }

                                else if (item.getItem().getType() == TypedItem.ItemType.MAGAZINE) {
                                    label = userLibraryInfo.getName();
                                    type = "Magazine";
                                } else if (item.getItem().getType() == TypedItem.ItemType.NEWSPAPER) {
                                    label = userLibraryInfo.getName();
                                    type = "Newspaper";
                                } else if (item.getItem().getType() == TypedItem.ItemType.DISNEY) {
                                    label = userLibraryInfo.getMagazineName();
                                    type = "Disney";
                                } else if (item.getItem().getType() == TypedItem.ItemType.SKILLLANE) {
                                    label = userLibraryInfo.getMagazineName();
                                    type = "Skilllane";
                                }

                                getTracker().logIssueRemoved(categoryName, label, categoryId, type, contentId);
                                removeItems.add(userLibraryInfo);
                                // WRITER items are always marked removed and queued for the
                                // server, even when they are samples. Other samples are deleted
                                // locally only and never queued, while other non-samples are
                                // marked removed, queued, given a fixed constant read date and
                                // saved.
                                if (item.getItem().getType() == TypedItem.ItemType.WRITER) {
                                    userLibraryInfo.setTimestamp(dateTimeString);
                                    userLibraryInfo.setRemove(true);
                                    userLibraryInfo.setMustUpdateToServer(true);
                                    userLibraryInfo.setRecentReadDate("2010-03-01T00:00:00Z");
                                    userLibraryInfo.clearFormatOnDeleteFromLibrary();
                                    userLibraryInfo.saveToDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                                } else if (!userLibraryInfo.isSample()) {
                                    userLibraryInfo.setTimestamp(dateTimeString);
                                    userLibraryInfo.setRemove(true);
                                    userLibraryInfo.setMustUpdateToServer(true);

                                    if (userLibraryInfo.isAudioType()) {
                                        ObAudioUserData userData = ObAudioUserData.findOrCreate(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userLibraryInfo.toAudioRetrieveLibraryInfo(), getContext());
                                        // When no audio user data exists, continue skips the rest
                                        // of this item, including the database save and
                                        // startDownload. The item has already been added to
                                        // removeItems by then.
                                        if (userData == null) {
                                            continue;
                                        }

                                        userData.setRecentReadDate("2010-03-01T00:00:00Z");
                                        userData.save(getContext());
                                    }

                                    userLibraryInfo.setRecentReadDate("2010-03-01T00:00:00Z");
                                    userLibraryInfo.clearFormatOnDeleteFromLibrary();
                                    userLibraryInfo.saveToDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                                } else {
                                    userLibraryInfo.deleteFromDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                                }

                                startDownload(userLibraryInfo, false, ContentFormat.NONE);
                            }
                        }

                        // Storage cleanup, stopping transfers, the relayout and the reload all run
                        // only when at least one UserLibraryInfo was processed. syncLibrary then
                        // reads the unsynced entries from the database and posts them.
                        if (removeItems.size() > 0) {
                            List list = new ArrayList<>();
                            for (UserLibraryInfo userLibraryInfo : removeItems) {
                                list.addAll(userLibraryInfo.toUsageStorageItem(getActivity()));
                            }
                            BaseLibraryUtils.deleteAndCleanIssueInfo(list, false);

                            setSyncFinished(false);
                            MagazineManager.getInstance().stopAll();
                            clearSelection();
                            // A forced relayout is needed only in multi-column layouts.
                            if (getColumnCount() > 1) {
                                forceRelayout();
                            }

                            reloadLibrary();
                            syncLibrary();
                        }

                        // Selection mode drops back to single even when nothing was removed.
                        setSelectionMode(BaseCollectionFragment.SelectionMode.SINGLE);

                        if (shouldShowIntroduceRestore()) {
                            (new Handler()).post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showWarningDialog(getActivity(), false,
                                            getString(R.string.restore_intro_title),
                                            getString(R.string.restore_intro_message),
                                            getString(R.string.restore_intro_positive),
                                            getString(R.string.restore_intro_negative),
                                            new DialogHelper.AcceptWarningListener() {
                                                @Override
                                                public void onAccept(boolean ischeck) {
                                                    // The checkbox state decides persistence: when
                                                    // checked, either button turns the introduction off
                                                    // for good, and accept also shows the restore hint.
                                                    if (ischeck) {
                                                        //don't show this dialog again
                                                        setShowIntroduceRestore(false);
                                                    }
                                                    ScreenHolder.getInstance().getScreen().showMessage(getResources().getString(R.string.restore_hint));
                                                }
                                            },
                                            new DialogHelper.DeclineWarningListener() {
                                                @Override
                                                public void onDecline(boolean ischeck) {
                                                    if (ischeck) {
                                                        //don't show this dialog again
                                                        setShowIntroduceRestore(false);
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {

                    }
                });
            }

            // Remove reports success at once in both branches, although on a default shelf the
            // real work happens later, only if the user confirms.
            return true;
        } else if (actionMode.equalsIgnoreCase(this.actionMove)) {
            // Move works only from a custom shelf. On a default shelf no dialog opens, yet the
            // method still returns true.
            if (!isDefaultShelf(getCurrentCollection()))
                showChoiceDialog(this.actionMove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());

                        UserLibraryInfo userLibraryInfo;
                        for (ListItem<TypedItem> item : items) {
                            if (item.getItem().getItem() instanceof UserLibraryInfo) {
                                userLibraryInfo = (UserLibraryInfo) ((TypedItem) item.getItem()).getItem();
                                // Each item moves from the current shelf to the custom shelf
                                // chosen by its position in getCustomShelves().
                                manager.moveCustomShelfBook(userLibraryInfo.getIssueCode(), userLibraryInfo.getItemType(), getCurrentCollection(), (String) getCustomShelves().get(position));
                            }
                        }

                        // setupRecyclerView pushes pending shelf renames and syncs to the server,
                        // and then local matching infos are reread and both loaded flags cleared
                        // before the redraw.
                        setupRecyclerView();
                        reloadMatchingInfos();
                        setLibraryLoaded(false);
                        setCollectionLoaded(false);
                        refreshView();
                    }
                });

            return true;
        } else if (actionMode.equalsIgnoreCase(this.actionCopy)) {
            // Copy has no default-shelf check, so items can be copied into a custom shelf from any
            // shelf.
            showChoiceDialog(this.actionCopy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());

                    for (ListItem<TypedItem> item : items) {
                        if (item.getItem().getItem() instanceof UserLibraryInfo) {
                            manager.copyCustomShelfBook((UserLibraryInfo) ((TypedItem) item.getItem()).getItem(), (String) getCustomShelves().get(position));
                        }
                    }

                    setupRecyclerView();
                    reloadMatchingInfos();
                    setLibraryLoaded(false);
                    setCollectionLoaded(false);
                    refreshView();
                }
            });
            return true;
        }

        return false;
    }

    private boolean shouldShowIntroduceRestore() {
        // Activity-level preferences default to true, so the introduction is offered until the
        // user opts out through the checkbox.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        return prefs.getBoolean(introducePrefKey, true);
    }

    private void setShowIntroduceRestore(boolean show) {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(introducePrefKey, show);
        // apply writes the flag to disk in the background without blocking the dialog callback.
        editor.apply();
    }

    @Override
    public boolean isAutoDownloadEnabled() {
        return true;
    }

    @Override
    public List<String> getActions() {
        // Remove is always offered. Copy needs custom shelves enabled, and move additionally needs
        // a custom current shelf, giving the order remove, copy, move.
        List<String> actionModes = new ArrayList<>();
        actionModes.add(this.actionRemove);
        if (isCustomShelfEnabled()) {
            actionModes.add(this.actionCopy);
            if (!isDefaultShelf(getCurrentCollection())) {
                actionModes.add(this.actionMove);
            }
        }

        return actionModes;
    }

    public int getItemBadgeResource(TypedItem typedItem) {
        // A null item gets the default badge. Only UserLibraryInfo items of AUDIO or SKILLLANE
        // type get a type badge, and everything else returns -1.
        if (typedItem == null) {
            return R.drawable.ic_item_default;
        }

        if (typedItem.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo bookInfo = (UserLibraryInfo) typedItem.getItem();
            if (typedItem.getType() == TypedItem.ItemType.AUDIO) {
                // The not-downloaded audio badge shows only when the book is unread and no chapter
                // is downloaded. The issue code is parsed as an int, so a non-numeric code throws
                // NumberFormatException.
                if (!bookInfo.isReaded() && ObAudioUtil.quicksort(ObAudioChapterData.findDownloadedAll(Integer.parseInt(bookInfo.getIssueCode()), getActivity())).size() <= 0) {
                    return R.drawable.ic_audio_not_downloaded;
                } else {
                    return R.drawable.ic_audio_downloaded;
                }
            } else if (typedItem.getType() == TypedItem.ItemType.SKILLLANE) {
                return R.drawable.ic_skilllane;
            }
        }

        return -1;
    }

    @Override
    public void onSortSelected(ItemChooser<ListItem<TypedItem>> itemChooser) {
        String orderBy = itemChooser.getName();
        // The chooser's weight is saved per language and user, and getLastSortIndex reads it back.
        ApplicationSetting.saveLastSortInLibrary(this.getActivity(), AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getUserId(), itemChooser.getWeight());
        // Both branches rebuild from libraryInfos already in memory, as loadTask does, without
        // rereading storage. Title sort alone deduplicates through distinctLibraryItems.
        if (orderBy.equalsIgnoreCase(SortOrder.SORT_TITLE.toString())) {
            resetDisplayItems();
            this.sortedLibraryInfos = LibraryListFilters.distinctLibraryItems(new ArrayList<>(this.libraryInfos));
            this.buildDisplayItems(this.sortedLibraryInfos);
            this.showItems(this.allItems);
        } else {
            resetDisplayItems();
            this.sortedLibraryInfos = new ArrayList<>(this.libraryInfos);
            this.buildDisplayItems(this.sortedLibraryInfos);
            this.showItems(this.allItems);
        }

    }

    @Override
    public void onShelfChanged(BaseCollectionFragment.ShelfAction action, String oldName, String newName) {
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
        // Any action whose new name is a default shelf is ignored entirely, DELETE included, and
        // matching infos are not reloaded.
        if (isDefaultShelf(newName)) {
            return;
        }

        if (action.equals(BaseCollectionFragment.ShelfAction.ADD)) {
            // A non-null result for the new name is treated as an existing shelf: a toast is shown
            // and nothing is added.
            if (manager.getMatchingLibraryInfos(newName, UserMatchingLibraryInfo.Status.MustDeleteToServer) != null) {
                DialogUtils.showToast(getActivity(), newName + " is already exists.", Toast.LENGTH_LONG);
            } else {
                manager.addShelf(newName);
                // setupRecyclerView pushes the new, renamed or deleted shelf to the server when
                // online.
                setupRecyclerView();
            }
        } else if (action.equals(BaseCollectionFragment.ShelfAction.DELETE)) {
            manager.deleteShelf(oldName);
            setupRecyclerView();
            refreshView();
        } else if (action.equals(BaseCollectionFragment.ShelfAction.RENAME)) {
            if (manager.getMatchingLibraryInfos(newName, UserMatchingLibraryInfo.Status.MustDeleteToServer) != null) {
                DialogUtils.showToast(getActivity(), newName + " is already exists.", Toast.LENGTH_LONG);
            } else {
                manager.renameShelf(oldName, newName);
                setupRecyclerView();
            }
        }

        // Matching infos are reloaded before hasShelf is checked, so a just-deleted or renamed
        // current shelf is detected. The fallback takes the first entry of getShelves(), which is
        // the first default shelf when any exist.
        reloadMatchingInfos();
        // fall back to the first shelf when the current one no longer exists
        if (!hasShelf(getCurrentCollection())) {
            switchCollection(getShelves().get(0));
        }
    }

    @Override
    public boolean isCustomShelfEnabled() {
        // Reads the flag through the static FragmentTabs.currentActivity, not through this
        // fragment's own activity.
        return FragmentTabs.currentActivity.getResources().getBoolean(R.bool.custom_shelf_enabled);
    }

    @Override
    public void openDetail(int position, ListItem<TypedItem> item) {
        if (item.getItem().getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem().getItem();
            ContentType contentType = userLibraryInfo.getContentType();
            String shopSection = "";
            // BOOK, MAGAZINE, NEWSPAPER and DISNEYBOOK map to a shop section string, and NEWSPAPER
            // reuses the magazine string. SKILLLANE opens the item directly, and AUDIO opens a
            // deep link built from the audio book ID.
            int contentTypeValue = userLibraryInfo.getContentType().getIntValue();
            if (contentType == ContentType.BOOK) {
                shopSection = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.book);
            } else if (contentType == ContentType.MAGAZINE) {
                shopSection = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.magazine);
            } else if (contentType == ContentType.NEWSPAPER) {
                shopSection = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.magazine);
            } else if (contentType == ContentType.DISNEYBOOK) {
                shopSection = MelnevexConfig.getInstance().getContext().getResources().getString(R.string.disney);
            } else {
                if (contentType == ContentType.SKILLLANE) {
                    LibraryDownloadUtils.getLibraryUtils().openLibraryItem(userLibraryInfo, getActivity(), getSpiceManager());
                    return;
                }
                if (contentType == ContentType.AUDIO) {
                    AudioBookInfo audioBookInfo = new AudioBookInfo();
                    audioBookInfo.setLinkUrl("/app/" + StorageManager.folderName + "/audio/" + userLibraryInfo.getAudioBookID());
                    new DeepLinkRouter2(getActivity(), getSpiceManager())
                            .openAudioBook(audioBookInfo, MelnevexConfig.getInstance().getContext().getResources().getString(R.string.content_detail_title));
                    return;
                }
            }

            if (contentTypeValue != ContentType.NONE.getIntValue() && !shopSection.isEmpty()) {
                WidgetInfo widgetInfo = new WidgetInfo();
                widgetInfo.setLinkUrl(StorageManager.URL_SCHEME + "://shop/" + shopSection + "/issue?id=" + userLibraryInfo.getIssueCode());
                widgetInfo.setIsMatureContent(userLibraryInfo.isMatureContent());
                new WidgetClickHandler(this, getSpiceManager(), contentTypeValue)
                        .openWidget(widgetInfo, MelnevexConfig.getInstance().getContext().getResources().getString(R.string.content_detail_title));
            }
        }
    }

    public boolean isItemGreyedOut(TypedItem item) {
        // Checks run in order. Non-library items are never greyed and expired items always are.
        // Title-sorted grouped items are greyed unless their group matches. SKILLLANE, read and
        // downloaded items are not greyed. Everything else stays greyed until its download has
        // begun.
        try {
            if (!(item.getItem() instanceof UserLibraryInfo)) {
                return false;
            }
            UserLibraryInfo userLibraryInfo = (UserLibraryInfo) item.getItem();
            boolean isSortByTitle = getSortOptions().get(getSortIndex()).getName().equals(SortOrder.SORT_TITLE.toString());
            if (userLibraryInfo.isExpired()) {
                return true;
            }
            if (userLibraryInfo.canHaveGroup() && isSortByTitle) {
                return !isGroupMatched(userLibraryInfo);
            }
            if (userLibraryInfo.isSkilllane()) {
                return false;
            }
            if (userLibraryInfo.isReaded()) {
                return false;
            }
            if (isDownloaded(item)) {
                return false;
            }
            return !LibraryDownloadUtils.getInstance().isBeganDownload(userLibraryInfo, UserManager.getInstance().getSession().getAccount().getUserId());
        } catch (Exception exception) {
            // items that cannot be checked are shown as greyed out
            return true;
        }
    }

    protected void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        // Does nothing offline or with custom shelves disabled. Both pending counts are taken
        // before any request starts, so syncCount reflects the state before the renames are sent.
        if (StorageManager.isNetworkAvailable(activity, true)) {
            if (isCustomShelfEnabled()) {
                OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                boolean renameCount = manager.getUnRenameMatchingLibraryInfos().size() > 0;
                final boolean syncCount = manager.getAllUnsyncMatchingLibraryInfos().size() > 0;
                // Pending renames are sent first, and the shelf sync runs only after they succeed.
                // A failed rename shows a toast, rereads local data and skips the sync.
                if (renameCount) {
                    this.requestRename(new RequestListener<ValueBooleanCore>() {
                        @Override
                        public void onRequestSuccess(final ValueBooleanCore result) {
                            if (syncCount) {
                                animateBottomBar();
                            }

                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            DialogUtils.showToast(LibraryShelfFragment.this.getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                            reloadMatchingInfos();
                            refreshView();

                        }
                    });
                } else if (syncCount) {
                    animateBottomBar();
                }
            }
        }
    }

    protected void requestRename(RequestListener<ValueBooleanCore> listener) {
        if (!isCustomShelfEnabled()) {
            return;
        }

        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
        // Sends every matching info still waiting for a rename, along with the profile user id,
        // language and access token; the caller's listener handles the result.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserManager.getInstance().getRestClient().getLibraryService().requestRenameCollection(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getToken().getAccessToken(), manager.getUnRenameMatchingLibraryInfos());
        this.getSpiceManager().execute(spiceRequest, listener);
    }

    protected void animateBottomBar() {
        if (!isCustomShelfEnabled()) {
            return;
        }

        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
        // Sends every unsynced matching info. On success the server's returned list is turned into
        // Normal-status matching infos and written back through
        // updateMatchingLibraryInfosFromServer.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserManager.getInstance().getRestClient().getLibraryService().requestSyncCollectionLibrary(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getToken().getAccessToken(), manager.getAllUnsyncMatchingLibraryInfos());
        this.getSpiceManager().execute(spiceRequest, new RequestListener<CollectionLibraryCore>() {
            @Override
            public void onRequestSuccess(final CollectionLibraryCore info) {
                OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                List<UserMatchingLibraryInfo> arr = new ArrayList<>();
                for (CollectionLibraryInfo info1 : info.getData().getList()) {
                    arr.add(new UserMatchingLibraryInfo(info1, UserMatchingLibraryInfo.Status.Normal));
                }
                manager.updateMatchingLibraryInfosFromServer(arr);
                reloadMatchingInfos();
                refreshView();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showToast(LibraryShelfFragment.this.getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                // Failure still rereads and redraws, so the screen matches the local database even
                // when the server call fails.
                reloadMatchingInfos();
                refreshView();
            }
        });
    }

    public void refreshCollectionList() {
        if (!isCustomShelfEnabled()) {
            return;
        }
        // Local matching infos are loaded before the request, so the shelves show local data while
        // the server list is on its way.
        reloadMatchingInfos();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserManager.getInstance().getRestClient().getLibraryService().requestGetCollectionLibrary(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        this.getSpiceManager().execute(spiceRequest, new RequestListener<CollectionLibraryCore>() {
            @Override
            public void onRequestSuccess(final CollectionLibraryCore info) {
                OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                List<UserMatchingLibraryInfo> arr = new ArrayList<>();
                for (CollectionLibraryInfo info1 : info.getData().getList()) {
                    arr.add(new UserMatchingLibraryInfo(info1, UserMatchingLibraryInfo.Status.Normal));
                }
                // Server rows are stored with Normal status, as in animateBottomBar, and the view
                // is then refreshed from the database.
                manager.updateMatchingLibraryInfosFromServer(arr);
                reloadMatchingInfos();
                refreshView();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showToast(LibraryShelfFragment.this.getActivity(), spiceException.getMessage(), Toast.LENGTH_LONG);
                reloadMatchingInfos();
                refreshView();
            }
        });
    }

    protected boolean syncLibrary() {
        // Returns true only when a request was started. A call made while a sync is in flight
        // returns false and marks the sync unfinished.
        if (this.syncing) {
            setSyncFinished(false);
            return false;
        } else {
            progressDialog = new MessageDialogHelper(getActivity());
            List<SyncLibraryRequestIncludeAudioInfo> syncRequests = new ArrayList<>();

            List<UserLibraryInfo> unsyncLibraryInfos = OrmUserLibraryDatabaseManager.getInstance(getActivity(), AppSession.getInstance().getStorage().getUserId()).getAllUnsyncUserLibraryInfos();
            final List<UserLibraryInfo> temp = new ArrayList<>();
            temp.addAll(unsyncLibraryInfos);
            // With nothing unsynced, the sync counts as finished and false lets refreshShelves
            // load the shelf directly.
            if (temp.size() == 0) {
                setSyncFinished(true);
                return false;
            } else {

                Iterator iterator = temp.iterator();

                while (iterator.hasNext()) {
                    UserLibraryInfo requestInfo = (UserLibraryInfo) iterator.next();
                    // One request entry per unsynced item carries its issue code, remove flag,
                    // timestamp and item type.
                    syncRequests.add(new SyncLibraryRequestIncludeAudioInfo(requestInfo.getIssueCode(), requestInfo.isRemove(), requestInfo.getTimeStamp(), requestInfo.getItemType()));
                }

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserManager.getInstance().getRestClient().getLibraryService().requestSyncLibrary(AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), syncRequests);
                this.progressDialog.show(false, MelnevexConfig.getInstance().getContext().getResources().getString(R.string.syncing));
                // syncing is set before execute, so a second call arriving before the response
                // sees the flag and returns early.
                this.syncing = true;
                this.getSpiceManager().execute(spiceRequest, new RequestListener<ValueBooleanCore>() {
                    @Override
                    public void onRequestSuccess(final ValueBooleanCore info) {
                        syncing = false;
                        progressDialog.hide();
                        setSyncFinished(true);
                        // Only a true server value updates local rows. Removed "WriterBook" rows
                        // are deleted, while any other WriterBook row is left as it is. Other rows
                        // lose their pending flag and are saved.
                        if (info.getData().getValue()) {
                            for (UserLibraryInfo temp1 : temp) {
                                if (temp1.getItemType().equalsIgnoreCase("WriterBook")) {
                                    if (temp1.isRemove()) {
                                        temp1.deleteFromDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                                    }
                                } else {
                                    temp1.setMustUpdateToServer(false);
                                    temp1.saveToDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                                }
                            }

                            // Records the time of the last successful sync under the user's
                            // database key. It uses the same ScreenUtils.getCurrentTimeStamp() value that
                            // removals use as their timestamp.
                            DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId()).edit().putString("key_userlibrary_was_initsync", ScreenUtils.getCurrentTimeStamp()).apply();
                        }

                        // switchLayout runs after every successful response, even when the server
                        // returns false, which clears the loaded flags and re-enters
                        // refreshShelves.
                        switchLayout();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        syncing = false;
                        setSyncFinished(true);
                        // On failure every item in the batch is flagged for the server again and
                        // saved, so the next syncLibrary retries the whole batch.
                        Iterator iterator = temp.iterator();

                        while (iterator.hasNext()) {
                            UserLibraryInfo info = (UserLibraryInfo) iterator.next();
                            info.setMustUpdateToServer(true);
                            info.saveToDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
                        }

                        progressDialog.hide();

                        // A toast with the cause text appears only when the exception has a cause.
                        if (null != spiceException && null != spiceException.getCause() && null != spiceException.getCause().toString()) {
                            DialogUtils.showToast(getActivity(), spiceException.getCause().toString(), Toast.LENGTH_LONG);
                        }
                    }
                });

                return true;
            }
        }
    }

    @Override
    public void showItems(List<TypedItem> list) {
        List<TypedItem> listSelect = new ArrayList<>();
        listSelect.clear();
        boolean isSortByTitle = getSortOptions().get(getSortIndex()).getName().equals(SortOrder.SORT_TITLE.toString());
        // Shelf names are compared ignoring case. Each type shelf shows its own per-type list, and
        // a default shelf not named here shows allItems.
        if (getCurrentCollection().equalsIgnoreCase(bookShelf)) {
            listSelect.addAll(this.bookItems);
        } else if (getCurrentCollection().equalsIgnoreCase(magazineShelf)) {
            listSelect.addAll(this.magazineItems);
        } else if (getCurrentCollection().equalsIgnoreCase(newspaperShelf)) {
            listSelect.addAll(this.newspaperItems);
        } else if (getCurrentCollection().equalsIgnoreCase(audioShelf)) {
            listSelect.addAll(this.audioItems);
        } else if (getCurrentCollection().equalsIgnoreCase(writerShelf)) {
            listSelect.addAll(this.writerItems);
        } else if (getCurrentCollection().equalsIgnoreCase(disneyShelf)) {
            listSelect.addAll(this.disneyItems);
        } else if (getCurrentCollection().equalsIgnoreCase(skilllaneShelf)) {
            listSelect.addAll(skilllaneItems);
        } else if (isDefaultShelf(getCurrentCollection())) {
            listSelect.addAll(this.allItems);
        } else {
            // Custom shelves under title sort collapse grouped items, keyed by group name, to one
            // entry per group. A group member counts when any matching info with non-null issue
            // code, item type and shelf name has its issue code, and the last member found wins.
            // Ungrouped items pass through unchanged.
            Map<String, TypedItem> tmpListGroup = new WeakHashMap<>();
            if (isSortByTitle) {

                // on a custom shelf, grouped items are shown once per group that has an item on this shelf
                for (TypedItem item : this.allItems) {
                    UserLibraryInfo libraryInfo = (UserLibraryInfo) item.getItem();
                    if (libraryInfo.canHaveGroup() && isGroupMatched(libraryInfo)) {
                        for (UserLibraryInfo tmpLibraryInfo : groupInfos.get(libraryInfo.getGroupName()).getUserLibraryInfos()) {
                            for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                                if (matchingInfo.getIssueCode() != null && matchingInfo.getItemType() != null && matchingInfo.getShelfName() != null && matchingInfo.getIssueCode().equals(tmpLibraryInfo.getIssueCode())) {
                                    TypedItem typedItem = toTypedItem(tmpLibraryInfo);
                                    tmpListGroup.put(tmpLibraryInfo.getGroupName(), typedItem);
                                }
                            }
                        }

                    } else {
                        listSelect.add(item);
                    }
                }

                // Group entries are appended after every ungrouped item, in the map's iteration
                // order.
                for (TypedItem item : tmpListGroup.values()) {
                    listSelect.add(item);
                }

            } else {
                listSelect.addAll(this.allItems);
            }
        }

        // The spinner is hidden here only when there is something to show; an empty result leaves
        // it to the other paths.
        if (!listSelect.isEmpty()) {
            setLoadingVisible(false);
        }

        super.showItems(listSelect);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isSkilllaneItem(TypedItem item) {
        return item.getType() == TypedItem.ItemType.SKILLLANE;
    }

    public boolean isItemSelectable(TypedItem item) {
        return true;
    }

    @Override
    public int getHeaderHeight() {
        return 48;
    }

    @Override
    public int getLastSortIndex() {
        // Reads the value onSortSelected saves, the chooser's weight, keyed by language and user
        // id.
        return ApplicationSetting.getLastSortInLibrary(getActivity(), AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getUserId());
    }

    @Override
    protected void loadGroups(List<String> categoryCodes) {
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(MelnevexConfig.getInstance().getContext(), AppSession.getInstance().getStorage().getUserId());
        // putAll merges into the existing map, so groups not in categoryCodes are kept and
        // matching keys are replaced. The loop below then rebuilds typed items for every group in
        // the map, not just the new ones.
        this.groupInfos.putAll(manager.getGroupUserLibraryInfos(categoryCodes, ApplicationSetting.isEnableParentalControl(this.getActivity()), false));
        for (UserLibraryGroupItemInfo groupInfo : this.groupInfos.values()) {
            List<TypedItem> typedItemList = new ArrayList<>();
            for (UserLibraryInfo libraryInfo : groupInfo.getUserLibraryInfos()) {
                typedItemList.add(toTypedItem(libraryInfo));
            }
            this.groupItems.put(groupInfo.getGroupName(), typedItemList);
        }

        // Newspaper and magazine members are collected per group, keyed by issue code, and groups
        // without such members are left out of the auto-download check.
        Map<String, Map<String, UserLibraryInfo>> newsAndMagazineItems = new HashMap<>();
        for (UserLibraryGroupItemInfo groupInfo : this.groupInfos.values()) {

            Map<String, UserLibraryInfo> tempMap = new HashMap<>();

            for (UserLibraryInfo libraryInfo : groupInfo.getUserLibraryInfos()) {
                if (libraryInfo.isNewsPaperType() || libraryInfo.isMagazineType()) {
                    tempMap.put(libraryInfo.getIssueCode(), libraryInfo);
                }
            }

            if (!tempMap.isEmpty()) {
                newsAndMagazineItems.put(groupInfo.getGroupName(), tempMap);
            }

        }

        // isAutoDownloadEnabled always returns true here, so the PDF auto-download check runs on
        // every group load.
        if (this.isAutoDownloadEnabled()) {
            PdfAutoDownloadCalculator calculator = new PdfAutoDownloadCalculator();
            calculator.checkAutoDownload(MelnevexConfig.getInstance().getContext(), newsAndMagazineItems, UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
        }

    }

    private void loadInitialShelf() {
        // Does nothing once the library counts as loaded. Otherwise it shows the spinner and
        // starts the fetch and sync, which ends in reloadCallback and then the local load.
        if (!this.hasLoadedLibrary()) {
            this.setLoadingVisible(true);

            AutoDownloadHelper.fetchLibraryAndSync(MelnevexConfig.getInstance().getContext(), this.reloadCallback);
        }
    }

    @Override
    public void onModeChanged(boolean isOnline) {
        updateViewState(isOnline);
    }

    public void updateViewState(boolean isOnlineMode) {
        // The spinner is shown in both modes. Offline mode starts the RoboSpice manager if needed,
        // because refreshShelves may still issue requests, and then reruns the shelf flow. Online
        // mode reloads the local library through the loader.
        setLoadingVisible(true);
        if (!isOnlineMode) {
            if (!this.getSpiceManager().isStarted()) {
                this.getSpiceManager().start(MelnevexConfig.getInstance().getContext());
            }

            setCollectionLoaded(false);
            refreshShelves();
        } else {
            setLibraryLoaded(false);
            reloadLibrary();
        }

    }

    protected boolean updateSpanCount() {
        // Online, shelf renames and syncs are pushed first, and the result is whether syncLibrary
        // started a request. Offline always returns false. Example: online with two unsynced
        // entries returns true, so refreshShelves defers its local load.
        if (StorageManager.isNetworkAvailable(getActivity(), true)) {
            setupRecyclerView();
            return syncLibrary();
        } else {
            return false;
        }
    }
}
