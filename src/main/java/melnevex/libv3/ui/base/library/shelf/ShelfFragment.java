/*
 * Shared base for library shelf screens: it sorts, labels and groups a user's purchased items,
 * ties download progress to list tiles, and opens books, magazines, courses and audio books.
 * Library records are sorted by type into bucket lists that are joined into displayItems, while
 * groupInfoMap and groupItemMap serve the series lookups used for grouping and related items.
 * Opening a book passes a mature-content check and then a revision check with format download;
 * opening audio runs two chained network requests and a chapter sync before playback starts. The
 * book and audio open paths share selectedItem, currentPosition and isBusy, and isBusy set to true
 * tells pending audio callbacks to drop their results and only clear the tile.
 */
package melnevex.libv3.ui.base.library.shelf;
import melnevex.libv3.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Key;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.EpubLoader;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.adapter.IssueListAdapter;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.config.ServiceConstants;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAuthorResponse;
import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;
import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audio.ItemList;
import melnevex.lib.ookbeeme.service.audio.ChapterItemList;
import melnevex.lib.ookbeeme.service.audio.LibraryRequests;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.list.BaseCollectionFragment;
import melnevex.lib.ui.list.ItemChooser;
import melnevex.lib.ui.list.SortOrder;
import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;
import melnevex.lib.ui.listener.BooleanCallback;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.listener.DownloadController;
import melnevex.lib.ui.listener.RetryListener;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioController;
import melnevex.lib.v3.audio.ObAudioControllerListener;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.helper.ShelfHelper;
import melnevex.libv3.utilities.LibraryDownloadUtils;

import org.codehaus.jackson.map.util.StdDateFormat;

/**
 * Base class/helper for displaying various user library shelfs.
 */
public abstract class ShelfFragment extends BaseCollectionFragment {

    /**
     * Tab labels read from resources in onCreate. Being static, each value is shared by every
     * shelf fragment instance, and each stays an empty string until the first onCreate has run.
     */
    protected static String labelG = "";
    protected static String labelH = "";
    protected static String labelI = "";
    protected static String labelJ = "";
    protected static String labelK = "";
    /**
     * Name of the tab that updateGroups adds while the library holds at least one writer-type
     * record and removes when none is left; resetShelf removes it too.
     */
    protected static String seriesGroupLabel = "";
    /**
     * isTabName treats this label as a tab name even though onCreate never adds it to tabNames.
     */
    protected static String allTabLabel = "";
    /**
     * Request code passed to startActivityForResult each time the playback screen is launched
     * after an audio book has been prepared.
     */
    private static final int REQUEST_PLAYBACK = 100;
    /**
     * Four choosers built once in the static block and returned by getSortOptions for every
     * instance. Each pick returns one of its two items, or null when they tie, and getWeight gives
     * 0, 1, 2 and 3 in the order the choosers are added.
     */
    private static final List<ItemChooser<ListItem<TypedItem>>> SORT_OPTIONS = new ArrayList<>();
    static {
        // setup chooser options
        SORT_OPTIONS.add(new ItemChooser<ListItem<TypedItem>>() {
            @Override
            public String getName() {
                return SortOrder.SORT_ADDED.toString();
            }

            // The later purchase date wins: with a at 1000 ms and b at 2000 ms, b is returned.
            // Equal timestamps return null. If a date is missing, fails to parse, or a record is
            // not a UserLibraryInfo, the exception is swallowed and a is returned.
            @Override
            public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
                StdDateFormat format = new StdDateFormat();
                try {
                    // Both list items must wrap UserLibraryInfo records; a failed cast lands in
                    // the same catch as a parse error.
                    Date adate = format.parse(((UserLibraryInfo) a.getItem().getItem()).getPurchaseDate());
                    Date bdate = format.parse(((UserLibraryInfo) b.getItem().getItem()).getPurchaseDate());
                    if (adate.getTime() == bdate.getTime()) {
                        return null;
                    } else {
                        return adate.getTime() <= bdate.getTime() ? b : a;
                    }
                } catch (Exception ignored) {

                }
                return a;
            }

            @Override
            public int getWeight() {
                return 0;
            }

        });

        SORT_OPTIONS.add(new ItemChooser<ListItem<TypedItem>>() {
            @Override
            public String getName() {
                return SortOrder.SORT_DATE.toString();
            }

            // Same rule as the added-date chooser, applied to the issue date: the later date is
            // returned, equal dates give null and any failure gives a.
            @Override
            public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
                StdDateFormat format = new StdDateFormat();
                try {
                    Date adate = format.parse(((UserLibraryInfo) a.getItem().getItem()).getIssueDate());
                    Date bdate = format.parse(((UserLibraryInfo) b.getItem().getItem()).getIssueDate());
                    if (adate.getTime() == bdate.getTime()) {
                        return null;
                    } else {
                        return adate.getTime() <= bdate.getTime() ? b : a;
                    }
                } catch (Exception ignored) {

                }
                return a;
            }


            @Override
            public int getWeight() {
                return 1;
            }
        });

        SORT_OPTIONS.add(new ItemChooser<ListItem<TypedItem>>() {
            @Override
            public String getName() {
                return SortOrder.SORT_TITLE.toString();
            }

            // Alphabetical by sortTitleOf, ignoring case: for "apple" and "Banana"
            // compareToIgnoreCase is negative, so a is returned; "Apple" and "apple" are equal
            // ignoring case and give null.
            @Override
            public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
                if (sortTitleOf(a.getItem()).equalsIgnoreCase(sortTitleOf(b.getItem()))) {
                    return null;
                }
                return (sortTitleOf(a.getItem()).compareToIgnoreCase(sortTitleOf(b.getItem())) > 0) ? b : a;
            }

            // Groupable book, course, Disney, writer and audio records sort by series name and
            // ungrouped ones by their own name; magazines and newspapers sort by magazine name.
            // Any other type sorts by an empty string, which compares ahead of every non-empty
            // title.
            private String sortTitleOf(TypedItem item) {
                if (item.getType() == TypedItem.ItemType.BOOK || item.getType() == TypedItem.ItemType.SKILLLANE
                        || item.getType() == TypedItem.ItemType.DISNEY || item.getType() == TypedItem.ItemType.WRITER
                        || item.getType() == TypedItem.ItemType.AUDIO) {
                    if (((UserLibraryInfo) item.getItem()).canHaveGroup()) {
                        return ((UserLibraryInfo) item.getItem()).getBookSeriesName();
                    } else {
                        return ((UserLibraryInfo) item.getItem()).getName();
                    }
                } else if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER)
                    return ((UserLibraryInfo) item.getItem()).getMagazineName();

                return "";
            }

            @Override
            public int getWeight() {
                return 2;
            }
        });

        SORT_OPTIONS.add(new ItemChooser<ListItem<TypedItem>>() {
            @Override
            public String getName() {
                return SortOrder.SORT_RECENT.toString();
            }

            // Same rule on the most recent read date: the more recently read item is returned,
            // equal dates give null and any failure gives a.
            @Override
            public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
                StdDateFormat format = new StdDateFormat();
                try {
                    Date adate = format.parse(((UserLibraryInfo) a.getItem().getItem()).getRecentReadDate());
                    Date bdate = format.parse(((UserLibraryInfo) b.getItem().getItem()).getRecentReadDate());
                    if (adate.getTime() == bdate.getTime()) {
                        return null;
                    } else {
                        return (adate.getTime() <= bdate.getTime()) ? b : a;
                    }
                } catch (Exception ignored) {

                }
                return a;
            }

            @Override
            public int getWeight() {
                return 3;
            }
        });
    }


    /**
     * Audio book prepared for playback; it is built from stored data when the file request fails,
     * or from the server lists when the chapters are ready, and each build replaces the previous
     * one.
     */
    ObAudioBook audioBook;
    protected ShelfHelper shelfHelper;

    /**
     * Adapter hooks from BaseCollectionFragment: each casts the untyped item to TypedItem and
     * delegates to a helper below, so every item passed to these methods must be a TypedItem.
     */
    @Override
    public boolean containsItem(Object item) {
        return isItemDownloaded((TypedItem) item);
    }

    /**
     * Returns only the sample flag of the item; nothing is removed here.
     */
    @Override
    public boolean removeItem(Object item) {
        return isSample((TypedItem) item);
    }

    @Override
    public String getTitle(Object item) {
        return titleOf((TypedItem) item);
    }

    @Override
    public String getCoverUrl2(Object item) {
        return coverUrlOf((TypedItem) item);
    }

    /**
     * Returns the Glide signature from cacheKeyOf, which is null for anything that is not an issue
     * item.
     */
    @Override
    @Nullable
    public Key getCacheKey(Object item) {
        return cacheKeyOf((TypedItem) item);
    }

    /**
     * Reports whether the item stands for a series group under the sort that is currently chosen.
     */
    @Override
    public boolean isFavorite(Object item) {
        return isSeriesInSort((TypedItem) item);
    }

    @Override
    public List getRelated(Object item) {
        return relatedItems((TypedItem) item);
    }

    /**
     * Returns the expiry text, not an address, or null when the item has no expiry.
     */
    @Override
    public String getImageUrl(Object item) {
        return expiryText((TypedItem) item);
    }

    /**
     * Public no-argument constructor, which Android needs to recreate a fragment.
     */
    public ShelfFragment() {
    }

    public ShelfFragment(Activity ctx) {
        super(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strings come from the application context held by MelnevexConfig, and overwrite the
        // static labels each time a shelf fragment is created.
        Context context = MelnevexConfig.getInstance().getContext();
        Resources res = context.getResources();
        defaultTitle = res.getString(R.string.default_shelf_title);
        labelG = res.getString(R.string.label_g);
        labelK = res.getString(R.string.label_k);
        labelH = res.getString(R.string.label_h);
        labelI = res.getString(R.string.label_i);
        labelJ = res.getString(R.string.label_j);
        seriesGroupLabel = res.getString(R.string.series_group_label);
        gridKey = res.getString(R.string.grid_key);
        allTabLabel = res.getString(R.string.all_tab_label);
        removeAction = res.getString(R.string.remove_action);
        deleteAction = res.getString(R.string.remove_action);
        moveAction = res.getString(R.string.move_action);
        copyAction = res.getString(R.string.copy_action);
        // Tab order: the default title first, then one label per enabled flag in the order G, H,
        // I, J, K, and finally the grid key when flag M is on.
        tabNames.add(defaultTitle);
        if (FragmentTabs.featureFlagG) {
            tabNames.add(labelG);
        }
        if (FragmentTabs.featureFlagH) {
            tabNames.add(labelH);
        }
        if (FragmentTabs.featureFlagI) {
            tabNames.add(labelI);
        }
        if (FragmentTabs.featureFlagJ) {
            tabNames.add(labelJ);
        }
        if (FragmentTabs.featureFlagK) {
            tabNames.add(labelK);
        }
        if (FragmentTabs.featureFlagM) {
            tabNames.add(gridKey);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the tiles on resume; isItemDownloaded reads SharedPreferences on each bind, so
        // completions stored while paused show up.
        notifyAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column counts are integer resources that can differ per configuration, so the rows
        // are redrawn and the span count recomputed.
        notifyAdapter();
        applyShelfTitle();
    }

    protected boolean booleans = false;
    /**
     * resetShelf sets this back to true.
     */
    protected boolean pendingFirstLoad = true;
    /**
     * Names of the tabs; onCreate fills it, updateGroups and resetShelf add or remove the series
     * tab, and isTabName scans a copy of it.
     */
    protected List<String> tabNames = new ArrayList<>();
    /**
     * Display title: groupable book, Disney, writer and audio records show their series name and
     * ungrouped ones their own name; courses always show their own name; magazines and newspapers
     * show the magazine name; any other type gets an empty string.
     */
    public String titleOf(TypedItem item) {
        if (item.getType() == TypedItem.ItemType.BOOK || item.getType() == TypedItem.ItemType.DISNEY
                || item.getType() == TypedItem.ItemType.WRITER || item.getType() == TypedItem.ItemType.AUDIO) {
            if (((UserLibraryInfo) item.getItem()).canHaveGroup()) return ((UserLibraryInfo) item.getItem()).getBookSeriesName();
            else return ((UserLibraryInfo) item.getItem()).getName();
        } else if (item.getType() == TypedItem.ItemType.SKILLLANE) {
            return ((UserLibraryInfo) item.getItem()).getName();
        } else if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
            return ((UserLibraryInfo) item.getItem()).getMagazineName();
        }
        return "";

    }

    /**
     * Returns "Exp. in " followed by the record's expiry display string, or null when the item is
     * not a library record or that string is empty.
     */
    public String expiryText(TypedItem item) {
        if (item.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo libraryInfo = (UserLibraryInfo) item.getItem();
            if (!TextUtils.isEmpty(libraryInfo.getDisplayStringToExpired(getActivity()))) {
                return "Exp. in " + libraryInfo.getDisplayStringToExpired(getActivity());
            }
        }
        return null;
    }

    /**
     * Any collection change reloads the whole displayItems list rather than patching single rows.
     */
    @Override
    public void onCollectionChanged() {
        replaceItems(displayItems);
    }

    /**
     * After the base class swaps the data, the span count is recomputed, the rows redrawn and a
     * relayout forced, in that order, so the new list is laid out with the column count of the
     * current tab.
     */
    @Override
    public void replaceItems(List items) {
        super.replaceItems(items);
        applyShelfTitle();
        notifyAdapter();
        forceRelayout();
    }

    /**
     * Only the span count is set here: the grid tab uses grid_column_count and every other tab
     * shelf_column_count. The guard skips the work while the fragment is detached or its activity
     * is finishing, since getResources throws on a detached fragment.
     */
    public void applyShelfTitle() {
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            if (getCurrentCollection().equalsIgnoreCase(gridKey)) {
                setSpanCount(getResources().getInteger(R.integer.grid_column_count));
            } else {
                setSpanCount(getResources().getInteger(R.integer.shelf_column_count));
            }
        }
    }

    /**
     * True when shelfName is a tab name, or when the collection now shown equals the shelf name of
     * any stored matching record; the loop compares the current collection, so shelfName matters
     * only for the tab check.
     */
    protected boolean isShelfShown(String shelfName) {
        if (isTabName(shelfName)) return true;

        for (UserMatchingLibraryInfo matchingInfo : matchingLibraryInfos()) {
            if (getCurrentCollection().equals(matchingInfo.getShelfName())) return true;
        }
        return false;
    }

    /**
     * Downloaded means the record has an issue code and SharedPreferences marks that code complete
     * for its active format. A null code or a non-library item gives false; a PDF completion does
     * not count while the active format is Epub.
     */
    public boolean isItemDownloaded(TypedItem item) {
        if (item.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo ulib = (UserLibraryInfo) item.getItem();
            return ulib.getIssueCode() != null && SharedPreferenceUtils.isDownloadComplete(getActivity(), ulib.getIssueCode(),
                    ulib.getActiveFormat());
        } else {
            return false;
        }
    }

    /**
     * The tile that shows a progress or loading overlay. Tapped items are compared with it by
     * identity to detect a second tap on the same tile.
     */
    ListItem<TypedItem> selectedItem;
    /**
     * Adapter position of selectedItem, used to refresh only that row.
     */
    private int currentPosition;

    /**
     * Only BOOK items can be samples; every other type returns false without reading the record.
     */
    public boolean isSample(TypedItem item) {
        if (item.getType() == TypedItem.ItemType.BOOK) {
            UserLibraryInfo ulib = (UserLibraryInfo) item.getItem();
            return ulib.isSample();
        } else {
            return false;
        }
    }

    /**
     * The date, added and recent sorts never report a series, so only the title sort can; then the
     * item counts as a series when hasSeriesGroup finds its key in groupInfoMap.
     */
    public boolean isSeriesInSort(TypedItem item) {
        ItemChooser<ListItem<TypedItem>> chooser = getSortOptions().get(getSortIndex());
        String sortTitle = chooser.getName();
        if (sortTitle.equalsIgnoreCase(SortOrder.SORT_DATE.toString()) ||
                sortTitle.equalsIgnoreCase(SortOrder.SORT_ADDED.toString())
                || sortTitle.equalsIgnoreCase(SortOrder.SORT_RECENT.toString())) {
            return false;
        } else {
            if (item.getItem() instanceof UserLibraryInfo) {
                UserLibraryInfo ulib = (UserLibraryInfo) item.getItem();
                return hasSeriesGroup(ulib);
            } else {
                return false;
            }
        }
    }

    @Override
    public List<ItemChooser<ListItem<TypedItem>>> getSortOptions() {
        return SORT_OPTIONS;
    }

    /**
     * Returns an empty string instead of null for items that are not library records.
     */
    public String coverUrlOf(TypedItem item) {
        if (item.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo ulib = (UserLibraryInfo) item.getItem();
            return ulib.getCoverUrl();
        } else {
            return "";
        }
    }

    /**
     * The group key is the series name when the record has one, otherwise the magazine code. A
     * record is a series group only when it can be grouped and that key has an entry in
     * groupInfoMap.
     */
    protected boolean hasSeriesGroup(UserLibraryInfo ulib) {
        if (ulib.canHaveGroup()) {
            String seriesName = ulib.haveBookSeriesName() ? ulib.getBookSeriesName() : ulib.getMagazineCode();
            return groupInfoMap.get(seriesName) != null;
        } else {
            return false;
        }

    }

    /**
     * Builds a new list on each call, so callers get their own list rather than the one stored in
     * groupItemMap. Book, audio, writer and Disney records look up their series name or magazine
     * code; magazines and newspapers their magazine code; courses and other types get an empty
     * list.
     */
    public List<TypedItem> relatedItems(TypedItem item) {
        List<TypedItem> relateds = new ArrayList<>();

        if (item.getItem() instanceof UserLibraryInfo) {
            UserLibraryInfo ulib = (UserLibraryInfo) item.getItem();

            if (item.getType() == TypedItem.ItemType.BOOK ||
                    item.getType() == TypedItem.ItemType.AUDIO ||
                    item.getType() == TypedItem.ItemType.WRITER ||
                    item.getType() == TypedItem.ItemType.DISNEY) {
                List<TypedItem> items = groupItemMap.get(ulib.haveBookSeriesName() ? ulib.getBookSeriesName() : ulib.getMagazineCode());
                // Spring's CollectionUtils.isEmpty treats null as empty, so a key missing from
                // groupItemMap adds nothing.
                if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
                    relateds.addAll(items);
                }
            } else if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
                if (!org.springframework.util.CollectionUtils.isEmpty(groupItemMap.get(ulib.getMagazineCode()))) {
                    relateds.addAll(groupItemMap.get(ulib.getMagazineCode()));
                }
            }

        }

        return relateds;
    }

    /**
     * allTabLabel always counts as a tab. The scan runs over a copy of tabNames, so a change to
     * the list during the loop does not disturb it; an exact match returns true.
     */
    protected boolean isTabName(String shelfName) {
        if (TextUtils.equals(shelfName, allTabLabel)) return true;

        List<String> tabs = new ArrayList<>(tabNames);
        for (String tab : tabs) {
            if (shelfName.equals(tab)) {
                return TextUtils.equals(shelfName, tab);
            }
        }
        return false;
    }

    /**
     * Per-type buckets filled by addItems; displayItems joins them in a fixed type order and is
     * the list handed to replaceItems.
     */
    protected List<TypedItem> bookItems = new ArrayList<>();
    protected List<TypedItem> magazineItems = new ArrayList<>();
    protected List<TypedItem> newspaperItems = new ArrayList<>();
    protected List<TypedItem> audioItems = new ArrayList<>();
    protected List<TypedItem> writerItems = new ArrayList<>();
    protected List<TypedItem> disneyItems = new ArrayList<>();
    protected List<TypedItem> skillLaneItems = new ArrayList<>();
    protected List<TypedItem> displayItems = new ArrayList<>();
    /**
     * clearAll empties both record lists; clearDisplayLists empties only groupedInfos.
     */
    protected List<UserLibraryInfo> libraryInfos = new ArrayList<>();
    protected List<UserLibraryInfo> groupedInfos = new ArrayList<>();
    @Override
    protected void restoreCore() {

    }

    /**
     * Series lookups keyed by series name or magazine code: groupInfoMap holds the group record
     * and groupItemMap the member items. hasSeriesGroup and relatedItems read them; clearAll
     * empties them while clearDisplayLists keeps them.
     */
    protected androidx.collection.ArrayMap<String, UserLibraryGroupItemInfo> groupInfoMap = new androidx.collection.ArrayMap<>();
    protected androidx.collection.ArrayMap<String, List<TypedItem>> groupItemMap = new androidx.collection.ArrayMap<>();
    /**
     * Collects the distinct group names of every groupable record for addNavigationLevel, then
     * adds or removes the series tab. Null or empty input returns at once and leaves the tabs as
     * they are. Book, audio and writer records without a series name are kept out of the groups,
     * yet a writer record still counts toward the series tab: one writer record with no series
     * name adds no group but keeps the tab.
     */
    protected void updateGroups(List<UserLibraryInfo> libraryInfos) {
        if (libraryInfos == null || libraryInfos.size() == 0) return;
        List<UserLibraryInfo> currentInfos = new ArrayList<>();
        currentInfos.addAll(libraryInfos);
        final List<String> groups = new ArrayList<>();
        boolean foundwriterbooktype = false;
        for (UserLibraryInfo info : currentInfos) {
            if (info.isWriterBookType()) {
                foundwriterbooktype = true;
            }
            if (!info.canHaveGroup()) continue;
            if ((info.isBookType() || info.isAudioType() || info.isWriterBookType()) && !info.haveBookSeriesName()) continue;
            // contains keeps each group name once, in the order first seen.
            if (!groups.contains(info.getGroupName())) {
                groups.add(info.getGroupName());
            }
        }
        addNavigationLevel(groups);
        if (!tabNames.contains(seriesGroupLabel) && foundwriterbooktype) {
            tabNames.add(seriesGroupLabel);
        } else if (tabNames.contains(seriesGroupLabel) && !foundwriterbooktype) {
            // If the series tab is on screen, the view moves to the first collection before the
            // tab is removed, so the current collection never names a tab that is gone.
            if (getCurrentCollection().equals(seriesGroupLabel)) {
                switchCollection((String) getCollectionNames().get(0));
            }
            tabNames.remove(seriesGroupLabel);
        }
    }

    /**
     * Subclasses turn the distinct group names into navigation entries.
     */
    protected abstract void addNavigationLevel(List groups);

    /**
     * Flags are checked in the order book, magazine, newspaper, audio, writer, Disney, course; the
     * first true flag sets the type, and a record with none stays NONE.
     */
    protected TypedItem<UserLibraryInfo> toTypedItem(UserLibraryInfo info) {
        TypedItem.ItemType type = TypedItem.ItemType.NONE;
        if (info.isBookType()) {
            type = TypedItem.ItemType.BOOK;
        } else if (info.isMagazineType()) {
            type = TypedItem.ItemType.MAGAZINE;
        } else if (info.isNewsPaperType()) {
            type = TypedItem.ItemType.NEWSPAPER;
        } else if (info.isAudioType()) {
            type = TypedItem.ItemType.AUDIO;
        } else if (info.isWriterBookType()) {
            type = TypedItem.ItemType.WRITER;
        } else if (info.isDisney()) {
            type = TypedItem.ItemType.DISNEY;
        } else if (info.isSkilllane()) {
            type = TypedItem.ItemType.SKILLLANE;
        }
        return new TypedItem<>(info, type);
    }

    /**
     * Sorts the records into the type buckets, then appends every bucket to displayItems in the
     * order books, magazines, newspapers, writer, audio, Disney, courses. Records of no known type
     * are dropped, and null or empty input does nothing. Whole buckets are appended, so a second
     * call without clearing first puts the earlier items into displayItems again.
     */
    protected void addItems(List<UserLibraryInfo> libraryInfos) {
        if (libraryInfos == null || libraryInfos.size() == 0) return;
        for (UserLibraryInfo info : libraryInfos) {
            if (info.isBookType()) {
                bookItems.add(toTypedItem(info));
            } else if (info.isMagazineType()) {
                magazineItems.add(toTypedItem(info));
            } else if (info.isNewsPaperType()) {
                newspaperItems.add(toTypedItem(info));
            } else if (info.isWriterBookType()) {
                writerItems.add(toTypedItem(info));
            } else if (info.isAudioType()) {
                audioItems.add(toTypedItem(info));
            } else if (info.isDisney()) {
                disneyItems.add(toTypedItem(info));
            } else if (info.isSkilllane()) {
                skillLaneItems.add(toTypedItem(info));
            }
        }
        displayItems.addAll(bookItems);
        displayItems.addAll(magazineItems);
        displayItems.addAll(newspaperItems);
        displayItems.addAll(writerItems);
        displayItems.addAll(audioItems);
        displayItems.addAll(disneyItems);
        displayItems.addAll(skillLaneItems);
    }


    /**
     * Empties displayItems, every bucket, both group maps and both record lists.
     */
    public void clearAll() {
        displayItems.clear();
        bookItems.clear();
        disneyItems.clear();
        skillLaneItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerItems.clear();
        audioItems.clear();
        groupInfoMap.clear();
        groupItemMap.clear();

        libraryInfos.clear();
        groupedInfos.clear();
    }

    /**
     * Returns the shelf to its first-load state: stops all magazine work, empties the data, drops
     * the matching-record cache so the next read goes to the database, cancels both async jobs,
     * returns to single selection and pushes the empty list to the view. The series tab is removed
     * last, and the view moved to the first collection.
     */
    public void resetShelf() {
        MagazineManager.getInstance().stopAll();
        clearAll();
        pendingFirstLoad = true;
        setRefreshing(false);
        matchingInfoCache = null;
        if (requestHandle != null) requestHandle.cancel();
        if (pendingCall != null) pendingCall.cancel();
        setSelectionMode(SelectionMode.SINGLE);
        replaceItems(displayItems);
        if (tabNames.contains(seriesGroupLabel)) {
            tabNames.remove(seriesGroupLabel);
            switchCollection((String) getCollectionNames().get(0));
        }
    }

    /**
     * Like clearAll but keeps libraryInfos and both group maps, so series lookups survive a
     * rebuild of the display lists.
     */
    public void clearDisplayLists() {
        displayItems.clear();
        bookItems.clear();
        disneyItems.clear();
        skillLaneItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        writerItems.clear();
        audioItems.clear();
        groupedInfos.clear();
    }

    /**
     * Maps an outside tab name, compared without case against the resource strings, onto the
     * stored label; the default tab name maps to defaultTitle. An unknown name leaves shelfName
     * empty, and the collection changes only when the label is non-empty and differs from the one
     * shown.
     */
    public void selectTab(String tabName) {
        String shelfName = "";
        if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.default_tab_name))) {
            shelfName = defaultTitle;
        } else if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.label_g))) {
            shelfName = labelG;
        } else if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.label_h))) {
            shelfName = labelH;
        } else if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.label_i))) {
            shelfName = labelI;
        } else if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.label_j))) {
            shelfName = labelJ;
        } else if (tabName.equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.label_k))) {
            shelfName = labelK;
        }
        if (!getCurrentCollection().equals(shelfName) && !shelfName.isEmpty()) {
            setCurrentCollection(shelfName);
        }
    }

    /**
     * Async job that resetShelf cancels when it is set.
     */
    protected com.arasthel.asyncjob.AsyncJob pendingCall;
    /**
     * The animator argument is not used: the recycler view is attached to the shared FragmentTabs
     * instance and the list reloaded from that instance's current items.
     */
    @Override
    public void attachItemAnimator(RecyclerView viewgroup, RecyclerView.ItemAnimator animator) {
        FragmentTabs.getSharedInstance().attachToRecyclerView(viewgroup, null);
        replaceItems(FragmentTabs.getSharedInstance().getCurrentItems());
    }

    /**
     * Created with the fragment, so resetShelf always has a job to cancel here.
     */
    protected com.arasthel.asyncjob.AsyncJob requestHandle = new com.arasthel.asyncjob.AsyncJob<>();
    private String logTag = "MyShelfNewFragment";
    /**
     * Null means not yet loaded; matchingLibraryInfos fills it, resetShelf sets it back to null
     * and reloadMatchingInfos replaces it.
     */
    private List<UserMatchingLibraryInfo> matchingInfoCache = null;

    /**
     * Lazy: the first call reads the records from the database of the signed-in user and later
     * calls return the same list until resetShelf clears it. A signed-in session is needed, since
     * the user ID comes from its account.
     */
    protected List<UserMatchingLibraryInfo> matchingLibraryInfos() {
        if (matchingInfoCache != null) return matchingInfoCache;
        matchingInfoCache = new ArrayList<>();
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(),
                UserManager.getInstance().getSession().getAccount().getUserId());
        matchingInfoCache.addAll(databaseManager.getUserLibraryMatchingInfos());
        return matchingInfoCache;
    }

    /**
     * Always re-reads the records, then deletes from the database each record whose shelf name
     * matches a tab name; those records remain in the cached list until it is next reloaded.
     */
    protected void reloadMatchingInfos() {
        matchingInfoCache = new ArrayList<>();
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(),
                UserManager.getInstance().getSession().getAccount().getUserId());
        matchingInfoCache.addAll(databaseManager.getUserLibraryMatchingInfos());
        for (UserMatchingLibraryInfo matchingInfo : matchingInfoCache) {
            if (isTabName(matchingInfo.getShelfName())) {
                matchingInfo.deleteFromDatabase(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
            }
        }
    }

    /**
     * Returns the title for the first enabled flag, checked in the order G, H, I, J, K, or an
     * empty string when none is enabled.
     */
    protected String firstTabTitle() {
        if (FragmentTabs.featureFlagG) {
            return MelnevexConfig.getInstance().getContext().getString(R.string.first_tab_title_g);
        }
        if (FragmentTabs.featureFlagH) {
            return MelnevexConfig.getInstance().getContext().getString(R.string.first_tab_title_h);
        }
        if (FragmentTabs.featureFlagI) {
            return MelnevexConfig.getInstance().getContext().getString(R.string.first_tab_title_i);
        }
        if (FragmentTabs.featureFlagJ) {
            return MelnevexConfig.getInstance().getContext().getString(R.string.first_tab_title_j);
        }
        if (FragmentTabs.featureFlagK) {
            return MelnevexConfig.getInstance().getContext().getString(R.string.first_tab_title_k);
        }
        return "";
    }

    /**
     * Clears the selected tile's overlay and refreshes its row on the UI thread; isBusy ends false
     * whether or not a tile was selected.
     */
    private void clearSelectionProgress() {
        if (selectedItem != null && selectedItem.isSelected()) {
            selectedItem.setSelected(false);
            selectedItem.setSelectedIndex(-1);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(currentPosition);
                }
            });
        }
        isBusy = false;
    }

    /**
     * Queues a download for a tile. Audio records skip the format chooser and go straight onto the
     * download queue with the Audio format. Other records show the chooser, build a viewer for the
     * chosen format (audio controller, Epub loader, or the PDF viewer for every other format) and
     * queue it.
     */
    @Override
    public void setItemAt(final int position, ListItem listItem) {
        final UserLibraryInfo item = (UserLibraryInfo) ((TypedItem) listItem.getItem()).getItem();
        if (item.isAudioType()) {
            BaseIssue viewer = new ObAudioController(getActivity(), item, audioListener);
            ContentFormat format = ContentFormat.Audio;
            DownloadQueue.getInstance().addToQueue(new ContentItem(viewer.getInfo().getIssueCode(), item.getContentType(), viewer, format), false);
            return;
        }
        LibraryDownloadUtils.getLibraryUtils().showFormatChooser(getActivity(), item, new LibraryDownloadUtils.FormatSelectedListener() {
            @Override
            public void onFormatSelected(ContentFormat format) {
                BaseIssue viewer;
                if (format.equals(ContentFormat.Audio)) {
                    viewer = new ObAudioController(getActivity(), item, audioListener);
                } else if (format.equals(ContentFormat.Epub)) {
                    viewer = new EpubLoader(getActivity(), item, viewerDownloadListener);
                } else {
                    viewer = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), getActivity(), item, viewerDownloadListener, false);
                }
                DownloadQueue.getInstance().addToQueue(new ContentItem(viewer.getInfo().getIssueCode(), item.getContentType(), viewer, format), false);
                // The row position and retryListener are attached after queuing, so cover progress
                // reported for this record refreshes that row.
                item.setCurrentLibraryItemPos(position);
                item.setProgressDownloadCoverListener(retryListener);
            }
        }, IssueListAdapter.MODE_PURCHASE);
    }

    /**
     * Only IssueItem records carry the issue code needed to leave the download queue; any other
     * item is ignored.
     */
    @Override
    public void removePendingItem(ListItem listItem) {
        if (((TypedItem) listItem.getItem()).getItem() instanceof IssueItem) {
            String issueCode = ((IssueItem) ((TypedItem) listItem.getItem()).getItem()).getIssueCode();
            BaseLibraryUtils.removeFromDownloadQueue(issueCode);
        }
    }

    /**
     * Glide cache signature made from the record's old and current content revisions, so a change
     * in either gives a new key and the cover is fetched again instead of served from cache.
     * Returns null for non-issue items, which leaves Glide's default key in place.
     */
    @Nullable
    public Key cacheKeyOf(TypedItem item) {
        if (item.getItem() instanceof IssueItem) {
            UserLibraryInfo issueItem = (UserLibraryInfo) item.getItem();
            return new com.bumptech.glide.signature.StringSignature(String.valueOf(issueItem.getOldContentRevision() + issueItem.getContentRevision()));
        }

        return null;
    }

    // updates the selected item's overlay with the progress of the current download
    protected RetryListener retryListener = new RetryListener() {
        // Removes the previously posted update before posting a new one, so a burst of progress
        // calls leads to a single refresh.
        @Override
        public void onSelectIndex(final int position) {
            if (pendingRunnable != null) {
                pendingHandler.removeCallbacks(pendingRunnable);
            }
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With no current magazine the row is simply refreshed. Otherwise the
                        // overlay follows the cover download first, then the content download, and
                        // is cleared once both are done; the rank holds the percent, so cover done
                        // and content at 40 shows 40.
                        if (MagazineManager.getInstance() != null &&
                                MagazineManager.getInstance().getCurrentMagazine() != null) {

                            IssueItem issueItem = MagazineManager.getInstance().getCurrentMagazine().getInfo();
                            if (issueItem != null) {
                                if (!issueItem.isDownloadedCover()) {
                                    if (selectedItem != null) {
                                        if (!selectedItem.isSelected()) {
                                            selectedItem.setSelected(true);
                                            selectedItem.setSelectedIndex(R.drawable.download_progress);
                                        }
                                        selectedItem.setRank(issueItem.getCurrentCoverPercent());
                                        refreshItem(position);
                                    }

                                } else if (!issueItem.isDownloadedContent()) {
                                    int currentProgress = issueItem.getCurrentContentPercent();

                                    // A reported content percent above 100 leaves the tile
                                    // unchanged.
                                    if (currentProgress > 100) return;

                                    if (selectedItem != null) {
                                        if (!selectedItem.isSelected()) {
                                            selectedItem.setSelected(true);
                                            selectedItem.setSelectedIndex(R.drawable.download_progress);
                                        }
                                        selectedItem.setRank(currentProgress);
                                        refreshItem(position);
                                    }
                                } else {
                                    if (selectedItem != null && selectedItem.isSelected()) {
                                        selectedItem.setSelected(false);
                                        selectedItem.setSelectedIndex(-1);
                                        refreshItem(position);
                                    }
                                }
                            }
                            return;
                        }
                        refreshItem(position);
                    }
                };
            pendingHandler.post(pendingRunnable);

        }

        @Override
        public void onRetry() {

        }
    };

    /**
     * Last progress runnable posted to pendingHandler, kept so the next call can remove it.
     */
    private Runnable pendingRunnable;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, so progress runnables run on that thread.
     */
    private Handler pendingHandler = new Handler();

    protected ViewerDownloadListener viewerDownloadListener = new ViewerDownloadListener() {
        // The finished item is cast to UserLibraryInfo, so viewers using this listener must report
        // library records. Completion is stored per format before the refresh; when the fragment's
        // activity is gone or finishing, the refresh goes through
        // BaseLibraryUtils.FRAGMENT_ACTIVITY instead.
        @Override
        public void onDownloadComplete(IssueItem item, ContentFormat format) {
            UserLibraryInfo info = (UserLibraryInfo) item;
            info.setComplete(true);
            markDownloadComplete(info, true, format);
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapter();
                    }
                });
            } else {
                BaseLibraryUtils.FRAGMENT_ACTIVITY.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapter();
                    }
                });
            }
        }

        // A failed download only clears the tile's overlay.
        @Override
        public void onDownloadFailed() {
            cancelDownloadUi();
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadPaused(boolean paused) {
        }
    };

    /**
     * Sends the course request, shows a cancelable loading dialog and asks the download utilities
     * to open the course; the dialog is dismissed when the result arrives, whether the course
     * opened or not.
     */
    protected void openSkillLaneItem(ListItem<TypedItem> listItem) {
        UserLibraryInfo info = (UserLibraryInfo) listItem.getItem().getItem();
        UserManager.getInstance().getRestClient().getLibraryService().requestSkillLaneCourse(ServiceConstants.SKILLLANE_CLIENT,
                info.getIssueCode(), UserManager.getInstance().getSession().getAccount().getToken().getUserId());
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_message), false, true);
        LibraryDownloadUtils.getLibraryUtils().openSkillLaneCourse(info.getIssueCode(), info.getTitle(), getActivity(),
                getSpiceManager(), new com.arasthel.asyncjob.AsyncJob.AsyncResultAction() {
            @Override
            public void onResult(Object result) {
                onCourseOpened((Boolean) result);
            }

            public void onCourseOpened(Boolean opened) {
                progressDialog.dismiss();
            }
        });
    }

    // read book here
    protected void openItemWithCheck(View viewer, ListItem<TypedItem> listItem, int position, final ViewerDownloadListener downloadListener) {
        // A second tap on the downloading tile cancels: the overlay is cleared and, if the active
        // queue entry has this issue code, a new Epub or PDF entry for it is enqueued with the
        // flag true. resetSelection then runs, isBusy becomes true and nothing opens. A tap on
        // another tile clears the old overlay and goes on to open.
        final UserLibraryInfo userInfo = ((UserLibraryInfo) listItem.getItem().getItem());
        if (selectedItem != null && selectedItem == listItem) {
            if (selectedItem.isSelected()) {
                selectedItem.setSelected(false);
                selectedItem.setSelectedIndex(-1);
                refreshItem(currentPosition);
                if (DownloadQueue.getInstance().getActiveItem() != null && DownloadQueue.getInstance().getActiveItem().getSource().getInfo().getIssueCode().equals(userInfo.getIssueCode())) {
                    final ContentFormat format;
                    final BaseIssue issue;
                    if (userInfo.isEpubFormat()) {
                        issue = new EpubLoader(LibraryDownloadUtils.FRAGMENT_ACTIVITY, userInfo, null);
                        format = ContentFormat.Epub;
                    } else {
                        issue = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), LibraryDownloadUtils.FRAGMENT_ACTIVITY, userInfo, null, false);
                        format = ContentFormat.PDF;
                    }
                    DownloadQueue.getInstance().enqueueItem(new ContentItem(userInfo.getIssueCode(), userInfo.getContentType(), issue, format), true);
                }
                resetSelection();
                isBusy = true;
                return;
            } else {
                isBusy = false;
            }
        } else {
            cancelDownloadUi();
            isBusy = false;
        }

        // Final copies so the warning dialog's anonymous listeners can capture them.
        final View viewer1 = viewer;
        final ListItem<TypedItem> listItem1 = listItem;
        final int position1 = position;
        // Mature content goes through the warning dialog unless the user switched it off. Accept
        // opens the item; decline opens nothing, turns parental control on and publishes
        // PARENTAL_CONTROL_CHANGED, which update handles. Either button can also switch the
        // warning off for later.
        if (!userInfo.isMatureContent()) {
            openItemDirect(viewer1, userInfo, listItem1, position1, downloadListener);
        } else {
            if (ApplicationSetting.isShowContentWarning(getActivity())) {
                    Resources res = getResources();
                    DialogHelper.showWarningDialog(getActivity(), true, res.getString(R.string.content_warning_title), res.getString(R.string.content_warning_message),
                            res.getString(R.string.content_warning_accept), res.getString(R.string.content_warning_decline), new DialogHelper.AcceptWarningListener() {
                        @Override
                        public void onAccept(boolean dontShowAgain) {
                            if (dontShowAgain) {
                                disableContentWarning(getActivity());
                            }
                            openItemDirect(viewer1, userInfo, listItem1, position1, downloadListener);
                        }
                    }, new DialogHelper.DeclineWarningListener() {
                        @Override
                        public void onDecline(boolean isDontShowAgain) {
                            if (isDontShowAgain) {
                                disableContentWarning(getActivity());
                            }
                            ApplicationSetting.setEnableParentalControl(getActivity(), true);
                            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
                        }
                    });
            } else {
                openItemDirect(viewer1, userInfo, listItem1, position1, downloadListener);
            }
        }
    }

    /**
     * Stores the choice to stop showing the mature-content warning; both open paths call it when
     * the dialog's checkbox is ticked.
     */
    protected static void disableContentWarning(Context context) {
        ApplicationSetting.setShowContentWarning(context, false);
    }

    /**
     * Hands the record to checkRevision with a DownloadController whose callbacks drive the tile:
     * start, cancel and finish clear the overlay, onFormatSelected makes this tile the selection
     * and attaches retryListener for progress, isDownloading reports true while isBusy is false,
     * and isFinished always reports true.
     */
    protected void openItemDirect(View viewer, final UserLibraryInfo issueItem, final ListItem<TypedItem> listItem,
                                  final int position, final ViewerDownloadListener downloadListener) {
        final UserLibraryInfo userInfo = (UserLibraryInfo) listItem.getItem().getItem();

        LibraryDownloadUtils.getLibraryUtils().checkRevision(new DownloadController() {
            @Override
            public void onStart() {
                cancelDownloadUi();
            }

            @Override
            public boolean isDownloading() {
                return !isBusy;
            }

            @Override
            public void showProgress() {
                if (selectedItem != null) {
                    // The overlay is skipped for already downloaded records and for the IXVAVEL
                    // active format; the row is refreshed either way.
                    if (!selectedItem.isSelected() && !isItemDownloaded(selectedItem.getItem())
                            && ((UserLibraryInfo) selectedItem.getItem().getItem()).getActiveFormat() != ContentFormat.IXVAVEL) {
                        selectedItem.setSelected(true);
                        selectedItem.setSelectedIndex(R.drawable.download_progress);
                    }
                    refreshItem(currentPosition);
                }
            }

            @Override
            public void onCancel() {
                cancelDownloadUi();
            }

            @Override
            public void onFormatSelected(ContentFormat format) {
                // The selection is recorded before the overlay is shown, so showProgress and the
                // progress runnable act on this tile.
                selectedItem = listItem;
                currentPosition = position;
                issueItem.setCurrentLibraryItemPos(position);
                issueItem.setProgressDownloadCoverListener(retryListener);
                if (!issueItem.isIxvavelFormat() && !selectedItem.isSelected()) {
                    selectedItem.setSelected(true);
                    selectedItem.setSelectedIndex(R.drawable.download_progress);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshItem(currentPosition);
                        }
                    });
                }
                showProgress();
            }

            @Override
            public void onFinish() {
                cancelDownloadUi();
            }

            @Override
            public boolean isFinished() {
                return true;
            }

        }, userInfo, downloadListener);
    }

    /**
     * Posts resetRunnable only while the activity is present and not finishing.
     */
    private void cancelDownloadUi() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(resetRunnable);
        }
    }

    /**
     * Clears the selected tile's overlay. isBusy ends true when an overlay was showing, so pending
     * audio callbacks drop their results, and false when none was showing; selectedItem itself is
     * kept.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedItem != null) {
                if (selectedItem.isSelected()) {
                    selectedItem.setSelected(false);
                    selectedItem.setSelectedIndex(-1);
                    refreshItem(currentPosition);
                    isBusy = true;
                } else {
                    isBusy = false;
                }
            }
        }
    };

    /**
     * Network request in flight for the audio flow; resetSelection cancels it through the spice
     * manager.
     */
    com.octo.android.robospice.request.SpiceRequest currentRequest;

    /**
     * Set true when a pending open is cancelled by a second tap, a dialog cancel or a cleared
     * overlay; the audio callbacks then only reset the tile. resetSelection sets it back to false.
     */
    boolean isBusy = false;
    /**
     * Builds the two audio requests used by downloadAudioBook.
     */
    protected LibraryRequests libraryRequests = new LibraryRequests();
    UserLibraryInfo currentInfo;
    protected void checkAndOpenAudio(final ListItem<TypedItem> listItem, final int position) {
        // Runs the pre-open check: cancel and false both clear the overlay and set isBusy so
        // pending callbacks stop, while true passes through the same mature-content warning as
        // books before startOpening.
        final UserLibraryInfo userInfo = ((UserLibraryInfo) listItem.getItem().getItem());
        LibraryDownloadUtils.getLibraryUtils().checkBeforeOpen(userInfo, new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                if (selectedItem != null) {
                    if (selectedItem.isSelected()) {
                        selectedItem.setSelected(false);
                        refreshItem(currentPosition);
                        isBusy = true;
                    }
                }
            }

            @Override
            public void onTrue() {
                if (!userInfo.isMatureContent()) {
                    startOpening(listItem, position);
                } else {
                    if (ApplicationSetting.isShowContentWarning(getActivity())) {
                        Resources res = getResources();
                        DialogHelper.showWarningDialog(getActivity(), true, res.getString(R.string.content_warning_title),
                                res.getString(R.string.content_warning_message), res.getString(R.string.content_warning_accept),
                                res.getString(R.string.content_warning_decline),
                                new DialogHelper.AcceptWarningListener() {
                                    @Override
                                    public void onAccept(boolean dontShowAgain) {
                                        if (dontShowAgain) {
                                            disableContentWarning(getActivity());
                                        }
                                        startOpening(listItem, position);
                                    }
                                }, new DialogHelper.DeclineWarningListener() {
                                    @Override
                                    public void onDecline(boolean isDontShowAgain) {
                                        if (isDontShowAgain) {
                                            disableContentWarning(getActivity());
                                        }
                                        ApplicationSetting.setEnableParentalControl(getActivity(), true);
                                        AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));
                                    }
                                });
                    } else {
                        startOpening(listItem, position);
                    }
                }
            }

            @Override
            public void onFalse() {
                if (selectedItem != null) {
                    if (selectedItem.isSelected()) {
                        selectedItem.setSelected(false);
                        refreshItem(currentPosition);
                        isBusy = true;
                    }
                }

            }
        });
    }

    /**
     * A second tap on the loading tile cancels it. Otherwise the old tile's overlay is cleared,
     * resetSelection cancels any earlier request, and the tapped tile is selected with the
     * audio_loading overlay before the download starts.
     */
    protected void startOpening(final ListItem<TypedItem> listItem, final int position) {
        if (selectedItem != null && selectedItem == listItem) {
            if (selectedItem.isSelected()) {
                selectedItem.setSelected(false);
                refreshItem(currentPosition);
                resetSelection();
                isBusy = true;
                return;
            } else {
                isBusy = false;
            }
        } else {
            if (selectedItem != null && selectedItem.isSelected()) {
                selectedItem.setSelected(false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItem(currentPosition);
                    }
                });
            }
        }

        // resetSelection sets isBusy to false, so the new download's callbacks are not taken as
        // cancelled.
        resetSelection();
        selectedItem = listItem;
        currentPosition = position;
        selectedItem.setSelected(true);
        selectedItem.setSelectedIndex(R.drawable.audio_loading);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshItem(position);
            }
        });
        downloadAudioBook(listItem, position);
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment; the audio flow posts
     * its dialog and playback work here from background threads.
     */
    Handler mainHandler = new Handler();

    // The local chapters are up to date when none are stored yet, or when every remote
    // chapter has a stored chapter of the same number and revision.
    private void verifyAudioChapters(final ListItem<TypedItem> listItem, final List<AudioFileInfo> audioChapterInfo, final AudioCatalogListResponse audioCh, List<AudioFileInfo> fileItemLists, final BooleanCallback callback) {
        // Reads the stored chapter records for this user and audio book ID.
        final ObAudioUserData audioData = ObAudioUserData.find(
                UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                ((UserLibraryInfo) listItem.getItem().getItem()).getAudioBookID()
                , getActivity());
        final UserLibraryInfo ul = ((UserLibraryInfo) listItem.getItem().getItem());
        List<ObAudioChapterData> chapters = audioData.getChapters(getActivity());
        boolean upToDate = false;
        // Example: remote chapters 1 and 2 at revisions 3 and 1 against stored chapters 1 and 2 at
        // 3 and 1 are up to date, so onFalse runs. If stored chapter 2 has revision 0, or the
        // counts differ, upToDate stays false and the update dialog appears.
        allmatched:
        {
            if (chapters.size() == 0) {
                upToDate = true;
            } else if (audioChapterInfo.size() == chapters.size()) {
                boolean sameRevisions = true;
                for (int i = 0; i < audioChapterInfo.size(); i++) {
                    AudioFileInfo fileItem = audioChapterInfo.get(i);
                    boolean found = false;
                    for (ObAudioChapterData chapter : chapters) {
                        if (chapter.getChapter() == fileItem.getNumber()) {
                            found = true;
                            if (chapter.getRevision() != fileItem.getContentRevision()) {
                                sameRevisions = false;
                            }
                        }

                        // The inner scan stops at the first number match, or as soon as any
                        // revision has differed. A remote chapter with no stored match leaves the
                        // labelled block with upToDate still false.
                        if (found || !sameRevisions) break;
                    }
                    if (!found) {
                        break allmatched;
                    }
                }
                upToDate = sameRevisions;
            }
        }

        if (upToDate) {
            callback.onFalse();
        } else {
            // Confirming deletes the downloaded files of each stored chapter whose revision
            // changed, moves that chapter to the new revision, resets the record's download status
            // and then calls onTrue.
            DialogHelper.showAlertDialog(getActivity(), false,
                    LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_update_title),
                    LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_update_message),
                    LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_update_confirm), "", true, false, new DialogHelper.PositiveClickListener() {
                        @Override
                        public void clickPositive() {
                            for (ObAudioChapterData chapter : audioData.getChapters(getActivity())) {
                                for (AudioFileInfo fileItem : audioChapterInfo) {
                                    if (chapter.getChapter() == fileItem.getNumber() && chapter.getRevision() != fileItem.getContentRevision()) {
                                        LibraryDownloadUtils.getLibraryUtils().deleteAndCleanIssueInfo(new UsageItemAudioChapterInfoAdapter(chapter), false);
                                        chapter.updateToNewRevision(getActivity());
                                    }
                                }
                            }

                            LibraryDownloadUtils.getLibraryUtils().resetDownloadStatus(ul, getActivity());
                            callback.onTrue();
                        }
                    }, null);
        }

    }

    /**
     * Two chained requests: the audio file list first, then on success the chapter catalog; each
     * is kept in currentRequest so resetSelection can cancel it. The rank goes to 50 after the
     * first response and 100 after the second, and each step returns early through resetPending
     * when isBusy shows the open was cancelled.
     */
    private void downloadAudioBook(final ListItem<TypedItem> listItem, final int position) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest audioRequest = (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest) (currentRequest =
                libraryRequests.getAudioDownload(UserManager.getInstance().getSession().getAccount().getToken(),
                        ((UserLibraryInfo) listItem.getItem().getItem()).getAudioBookID(), 2));
        getSpiceManager().execute(audioRequest, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleChapters((AudioAuthorResponse) o);
            }

            // Clears the tile's overlay, rank and busy flag, then refreshes its row on the UI
            // thread.
            void resetPending() {
                isBusy = false;
                listItem.setSelected(false);
                listItem.setSelectedIndex(-1);
                listItem.setRank(0);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItem(position);
                    }
                });
            }

            // On failure the book may still open from stored data: when it can be played offline
            // and the tile is still the selection, it becomes the current book and playback
            // starts; otherwise an alert is shown.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (isBusy) {
                    resetPending();
                    return;
                }
                UserLibraryInfo f = (UserLibraryInfo) listItem.getItem().getItem();
                audioBook = new ObAudioBook(getActivity(), f);
                if (audioBook.isCanOpenOfflineAudioBook() && listItem == selectedItem) {
                    audioBook.setAsCurrentBook();
                    Intent over = new Intent(getActivity(), PlaybackActivity.class);
                    getActivity().startActivity(over);
                    selectedItem.setSelectedIndex(R.drawable.audio_opened);
                } else {
                    DialogHelper.showAlertDialog(getActivity(), false,
                            LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_open_failed_title),
                            LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_open_failed_message),
                            LibraryDownloadUtils.FRAGMENT_ACTIVITY.getString(R.string.audio_open_failed_ok), "",
                            true, false, new DialogHelper.PositiveClickListener() {
                                @Override
                                public void clickPositive() {

                                }
                            }, null);
                }

                // The reset is posted so it runs after this callback returns, and clears the tile
                // in both cases.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        resetPending();
                    }
                });
            }

            public void handleChapters(final AudioAuthorResponse audioResponse) {
                if (isBusy) {
                    resetPending();
                    return;
                }
                // Rank 50 marks the file list as received.
                listItem.setRank(50);
                final List<AudioFileInfo> fileItemLists = ((ItemList) audioResponse.getData()).getList();
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest chapterRequest = libraryRequests.getAudioChapters(UserManager.getInstance().getSession().getAccount().getToken(),
                        ((UserLibraryInfo) listItem.getItem().getItem()).getAudioBookID(), 2);

                currentRequest = chapterRequest;

                getSpiceManager().execute(chapterRequest, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        handleCatalog((AudioCatalogListResponse) o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        resetPending();
                    }

                    public void handleCatalog(final AudioCatalogListResponse audioCh) {
                        if (isBusy) {
                            resetPending();
                            return;
                        }
                        // Rank 100 marks both responses as received.
                        listItem.setRank(100);
                        // The stored chapter data is read on a background thread. The rest is
                        // posted back to mainHandler, so dialogs and playback run on the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                final List<AudioFileInfo> audioChapterInfo = ((ItemList) audioResponse.getData()).getList();
                                final ObAudioUserData audioData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                                        ((UserLibraryInfo) listItem.getItem().getItem()).getAudioBookID(), getActivity());
                                final List<ObAudioChapterData> chapters = audioData.getChapters(getActivity());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                // An empty file list ends the flow with a reset and a toast.
                                // Otherwise verifyAudioChapters decides: onFalse syncs and opens
                                // at once, while onTrue first rebuilds the stored chapters on a
                                // background thread.
                                if (audioChapterInfo.size() <= 0) {
                                    resetPending();
                                    Toast.makeText(getActivity(), "No media not found, Please contact support", Toast.LENGTH_SHORT).show();
                                } else {
                                    verifyAudioChapters(listItem, fileItemLists, audioCh, audioChapterInfo, new BooleanCallback() {
                                        @Override
                                        public void onTrue() {
                                            // Brings the stored chapters in line with the catalog
                                            // before syncing: each catalog number without a stored
                                            // chapter gets a new record, inserted at the same
                                            // index and saved.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                                    List<ObAudioChapterData> all = audioData.getChapters(getActivity());
                                                    List<AudioChapterInfo> chapterInfos = ((ChapterItemList) audioCh.getData()).getList();
                                                    for (int i = 0; i < chapterInfos.size(); i++) {
                                                        AudioChapterInfo chapterInfo = chapterInfos.get(i);
                                                        boolean found = false;
                                                        for (ObAudioChapterData chapter : all) {
                                                            if (chapter.getChapter() == chapterInfo.getNumber()) {
                                                                found = true;
                                                            }
                                                            if (found) break;
                                                        }

                                                        if (!found) {
                                                            all.add(i, new ObAudioChapterData(audioData, audioChapterInfo.get(i), chapterInfos.get(i)));
                                                            all.get(i).save(getActivity());
                                                        }
                                                    }

                                                    // When more chapters are stored than the catalog
                                                    // lists, each entry past the catalog's end, or whose
                                                    // number differs from the catalog entry at the same
                                                    // index, loses its files and record; i is
                                                    // decremented so the element shifted into slot i is
                                                    // checked as well. Catalog 1, 2 against stored 1, 2,
                                                    // 3 removes chapter 3.
                                                    if (all.size() > chapterInfos.size()) {
                                                        for (int i = 0; i < all.size(); i++) {
                                                            if (i >= chapterInfos.size() || chapterInfos.get(i).getNumber() != all.get(i).getChapter()) {
                                                                LibraryDownloadUtils.getLibraryUtils().deleteAndCleanIssueInfo(new UsageItemAudioChapterInfoAdapter(all.get(i)), false);
                                                                all.get(i).delete(getActivity());
                                                                all.remove(i);
                                                                i--;

                                                            }
                                                        }
                                                    }
                                                    syncAudioChapters(listItem, audioCh, all, audioChapterInfo);
                                                    // Playback opens only if this tile is still the
                                                    // selection. The audio book is built from the file
                                                    // and catalog lists, queued with the Audio format
                                                    // with any queuing error ignored, set as current,
                                                    // and the playback screen started for
                                                    // REQUEST_PLAYBACK.
                                                    if (listItem == selectedItem) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                UserLibraryInfo f = ((UserLibraryInfo) listItem.getItem().getItem()).toAudioRetrieveLibraryInfo();
                                                                audioBook = new ObAudioBook(f, ((ItemList) audioResponse.getData()).getList(),
                                                                        ((ChapterItemList) audioCh.getData()).getList());
                                                                BaseIssue controller =
                                                                        new ObAudioController(getActivity(), audioBook, audioListener);
                                                                try {
                                                                    DownloadQueue.getInstance().addToQueue(new ContentItem(controller.getInfo().getIssueCode(), audioBook.getContentType(), controller, ContentFormat.Audio), true);
                                                                } catch (Exception ignored) {

                                                                }
                                                                audioBook.setAsCurrentBook();
                                                                Intent over = new Intent(getActivity(), PlaybackActivity.class);
                                                                startActivityForResult(over, REQUEST_PLAYBACK);
                                                                selectedItem.setSelectedIndex(R.drawable.audio_opened);
                                                                listItem.setSelected(false);
                                                            }
                                                        });

                                                    }
                                                }
                                            });
                                            thread.start();
                                        }

                                        @Override
                                        public void onFalse() {
                                            // The stored chapters are current, so they are synced
                                            // and playback starts on this thread; the selected
                                            // flag is cleared even when the tile is no longer the
                                            // selection.
                                            syncAudioChapters(listItem, audioCh, chapters, audioChapterInfo);
                                            if (listItem == selectedItem) {
                                                UserLibraryInfo f = ((UserLibraryInfo) listItem.getItem().getItem()).toAudioRetrieveLibraryInfo();
                                                audioBook = new ObAudioBook(f, ((ItemList) audioResponse.getData()).getList(),
                                                        ((ChapterItemList) audioCh.getData()).getList());
                                                BaseIssue controller =
                                                        new ObAudioController(getActivity(), audioBook, audioListener);
                                                try {
                                                    DownloadQueue.getInstance().addToQueue(new ContentItem(controller.getInfo().getIssueCode(), audioBook.getContentType(), controller, ContentFormat.Audio), true);
                                                } catch (Exception ignored) {

                                                }
                                                audioBook.setAsCurrentBook();
                                                Intent over = new Intent(getActivity(), PlaybackActivity.class);
                                                startActivityForResult(over, REQUEST_PLAYBACK);
                                                selectedItem.setSelectedIndex(R.drawable.audio_opened);
                                            }
                                            listItem.setSelected(false);
                                        }
                                    });
                                }
                                    }
                                });
                            }
                        }).start();
                    }
                });

            }

        });
    }

    /**
     * Listener handed to every audio controller this fragment creates.
     */
    ObAudioControllerListener audioListener = new ObAudioControllerListener() {
        @Override
        public void onStartDownloadAudioBook(ObAudioBook book) {
            notifyAdapter();
        }

        // When the download ends, cached library data is bypassed, Audio completion is stored for
        // the issue and the current screen is told to refresh.
        @Override
        public void onDownloadedAudioBook(ObAudioBook book) {
            LibraryDownloadUtils.getLibraryUtils().setShouldUseCacheData(false);
            LibraryDownloadUtils.getLibraryUtils().setDownloadComplete(book.getIssueCode(), ContentFormat.Audio, true);
            ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
        }

        // Any controller error only clears the tile's overlay.
        @Override
        public void onError(int code) {
            cancelDownloadUi();
        }

        // Never asks the controller to cancel.
        @Override
        public boolean isCancelProcess() {
            return false;
        }

        @Override
        public void onReadyToOpenAudioBook(ObAudioBook book) {
        }
    };

    // Pairs each stored chapter with the remote entry of the same number, or creates the
    // chapters when none are stored yet.
    private void syncAudioChapters(final ListItem<TypedItem> listItem, final AudioCatalogListResponse audioCh, final List<ObAudioChapterData> chapters,
                                   final List<AudioFileInfo> audioChapterInfo) {
        // fileList is the chapter catalog, read at the same index as audioChapterInfo.
        List<AudioChapterInfo> fileList = ((ChapterItemList) audioCh.getData()).getList();
        if (chapters.size() > 0) {
            // Pairs the first min(stored, remote) stored chapters. ic carries over between stored
            // chapters and wraps around the remote list, so lists in the same order match in one
            // pass; the while loop stops only on a match, so each of those stored chapters needs a
            // remote entry with its number. Stored 1, 2, 3 against remote 1, 2, 3, 4 gives
            // progressCount 3 and ic values 0, 1, 2.
            int progressCount = chapters.size() < audioChapterInfo.size() ? chapters.size() : audioChapterInfo.size();
            for (int i = 0, ic = 0; i < progressCount; i++) {
                while (chapters.get(i).getChapter() != audioChapterInfo.get(ic).getNumber()) {
                    ic ++;
                    ic %= audioChapterInfo.size();
                }
                chapters.get(i).update(audioChapterInfo.get(ic), fileList.get(ic), getActivity());
                chapters.get(i).save(getActivity());
            }
        } else {
            // With nothing stored, one chapter record per remote file is created, paired with the
            // catalog entry at the same index, and saved; the list itself is not kept.
            ObAudioUserData audioData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                    ((UserLibraryInfo) listItem.getItem().getItem()).getAudioBookID(), getActivity());
            List<ObAudioChapterData> all = new ArrayList<>();
            for (int i = 0; i < audioChapterInfo.size(); i++) {
                all.add(new ObAudioChapterData(audioData, audioChapterInfo.get(i), fileList.get(i)));
                all.get(i).save(getActivity());
            }
        }
    }

    /**
     * Clears the selected tile's flag, rank, order and overlay index and forgets it, cancels the
     * request in flight, sets isBusy false and stops all magazine work. Refreshing the row is left
     * to the caller.
     */
    protected void resetSelection() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem.setRank(0);
            selectedItem.setOrder(0);
            selectedItem.setSelectedIndex(-1);
            selectedItem = null;
        }
        if (currentRequest != null) {
            getSpiceManager().cancel(currentRequest);
            currentRequest = null;
        }


        isBusy = false;
        MagazineManager.getInstance().stopAll();
    }

    /**
     * A NONE format marks completion for every format the item offers: PDF, Epub and IXVAVEL.
     * Audio is not included.
     */
    protected void markDownloadComplete(UserLibraryInfo info, boolean complete, ContentFormat format) {
        // A record offering PDF and Epub, given the NONE format, writes two completion entries,
        // one per format; an empty format list writes nothing.
        if (ContentFormat.NONE.equals(format)) {
            List<ContentFormat> formats = new ArrayList<>();
            if (info.isPDFFormat()) {
                formats.add(ContentFormat.PDF);
            }
            if (info.isEpubFormat()) {
                formats.add(ContentFormat.Epub);
            }
            if (info.isIxvavelFormat()) {
                formats.add(ContentFormat.IXVAVEL);
            }
            for (ContentFormat contentFormat : formats) {
                setDownloadComplete(info.getIssueCode(), contentFormat, complete);
            }
        } else {
            setDownloadComplete(info.getIssueCode(), format, complete);
        }
    }

    /**
     * Stored in SharedPreferences per issue code and format, the same data isItemDownloaded reads.
     */
    protected void setDownloadComplete(String issueCode, ContentFormat format, boolean complete) {
        SharedPreferenceUtils.setDownloadComplete(getActivity(), issueCode, format, complete);
    }

    /**
     * Passes every notification to the base class first. A parental-control change marks the
     * session logged in and shows a short toast with the new state.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent)data;
            if (event.getType() == AnalyticsEvent.PARENTAL_CONTROL_CHANGED) {
                setLoggedIn(true);
                if (ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext())) {
                    Toast.makeText(getActivity(), "Under 17", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Age 17+", Toast.LENGTH_SHORT).show();
                }

            } else if (event.getType() == 11) {
                // Event type 11 clears the download overlay of the selected tile.
                cancelDownloadUi();
            }
        }
    }

}
