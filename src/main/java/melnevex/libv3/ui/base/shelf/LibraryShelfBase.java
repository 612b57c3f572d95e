package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.codehaus.jackson.map.util.StdDateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.list.BaseCollectionFragment;
import melnevex.lib.ui.list.ItemChooser;
import melnevex.lib.ui.list.ItemSorter;
import melnevex.lib.ui.list.ListDataSource;
import melnevex.lib.ui.list.SortOrder;
import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/**
 * Base of the library shelf tabs: a list of the user's library items (UserLibraryInfo rows of the
 * user's library database) as typed items, in collections, sorted by one of the sort options,
 * with single, multiple or restore selection and actions on the selected items. Subclasses load
 * the rows and tell which items a collection shows, what they are called and what a tap does.
 */
public abstract class LibraryShelfBase extends BaseCollectionFragment<TypedItem> {

    public static final String GROUP_DEFAULT = "Default";
    public static final String GROUP_TITLE = "Title";
    public static final String GROUP_AUTHOR = "Author";
    public static final String GROUP_PUBLISHER = "Publisher";
    public static final String GROUP_DATE = "Date";
    public static final String GROUP_STATUS = "Status";
    public static final String GROUP_CATEGORY = "Category";
    public static final String GROUP_FORMAT = "Format";

    /** The sort options, newest first for the dates; getWeight is the index. */
    private static final List<ItemChooser<ListItem<TypedItem>>> SORT_OPTIONS = new ArrayList<>();

    static {
        SORT_OPTIONS.add(new DateChooser(SortOrder.SORT_ADDED, 0));
        SORT_OPTIONS.add(new DateChooser(SortOrder.SORT_DATE, 1));
        SORT_OPTIONS.add(new ItemChooser<ListItem<TypedItem>>() {
            @Override
            public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
                int order = sortTitle(a.getItem()).compareToIgnoreCase(sortTitle(b.getItem()));
                return order == 0 ? null : (order > 0 ? b : a);
            }

            @Override
            public String getName() {
                return SortOrder.SORT_TITLE.toString();
            }

            @Override
            public int getWeight() {
                return 2;
            }
        });
        SORT_OPTIONS.add(new DateChooser(SortOrder.SORT_RECENT, 3));
    }

    protected com.arasthel.asyncjob.AsyncJob loadTask;
    protected List<UserLibraryInfo> allItems = new ArrayList<>();
    protected List<UserLibraryInfo> filteredItems = new ArrayList<>();
    protected List<TypedItem> defaultItems = new ArrayList<>();
    protected List<TypedItem> titleItems = new ArrayList<>();
    protected List<TypedItem> authorItems = new ArrayList<>();
    protected List<TypedItem> publisherItems = new ArrayList<>();
    protected List<TypedItem> dateItems = new ArrayList<>();
    protected List<TypedItem> statusItems = new ArrayList<>();
    protected List<TypedItem> categoryItems = new ArrayList<>();
    protected List<TypedItem> formatItems = new ArrayList<>();
    protected Map<String, UserLibraryGroupItemInfo> groupedItems = new HashMap<>();
    protected Map<String, List<TypedItem>> groupedTypedItems = new HashMap<>();
    protected List<String> restoreGroupNames = new ArrayList<>();
    protected String readingGroupName = GROUP_DEFAULT;
    protected String removeLabel = "Remove";
    protected MessageDialogHelper syncDialog;
    /** The container the list and its empty view sit in. */
    protected View containerView;

    private final ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private final ItemSorter<TypedItem> sorter = new ItemSorter<>();
    private final List<List<TypedItem>> levels = new ArrayList<>();
    private List<ListItem<TypedItem>> displayedItems = new ArrayList<>();
    private List<UserMatchingLibraryInfo> matchingInfos;
    private ListDataSource<TypedItem> dataSource;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private String currentCollection;
    private String customTitle;
    private String subtitle;
    private int sortIndex = -1;
    private boolean clickable = true;
    private boolean collectionArrowEnabled = true;
    private boolean gridEnabled = true;
    private boolean listEnabled = true;
    private boolean showGrid = false;
    private boolean showLayoutToggle = true;
    private boolean showSortLayout = true;
    private boolean showTitle = true;
    private boolean emptyShown;
    private boolean contentChanged;
    private boolean refreshing;

    private LinearLayout rootView;
    private TextView titleView;
    private Button sortButton;
    private Button collectionButton;
    private Button layoutButton;
    private ViewGroup bottomBar;
    private LinearLayout actionBar;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private final ShelfAdapter adapter = new ShelfAdapter();

    public LibraryShelfBase() {
    }

    public LibraryShelfBase(Activity activity) {
        super(activity);
    }

    // ---- what the shelf asks of its subclass

    public abstract void loadInitialData();

    public abstract int getCount();

    public abstract View createHeaderView(String layoutType);

    public abstract boolean canSelectItem(TypedItem item);

    public abstract boolean isLoading();

    public abstract boolean isEditMode();

    public abstract boolean hasItems();

    public abstract void applyFilter(CollectionAction collectionAction, String key, String value);

    public abstract void onItemClick(View view, int position, ListItem<TypedItem> item);

    public abstract boolean onMenuAction(String action, List<ListItem<TypedItem>> items);

    public abstract List<String> getMenuActions();

    public abstract List<String> getCollectionNames();

    public abstract List<String> getExtraCollectionNames();

    public abstract boolean isItemVisible(TypedItem item, String collection);

    protected abstract void loadGroups(List<String> groupNames);

    public abstract void refreshContent(boolean render);

    public abstract boolean isSkilllaneItem(TypedItem item);

    public abstract boolean isItemDisabled(TypedItem item);

    /** A drawable shown beside the item, or -1 for none. */
    public abstract int getItemIndicatorRes(TypedItem item);

    public abstract String getItemSubtitle(TypedItem item);

    public abstract void openItemPage(int position, ListItem<TypedItem> item);

    public abstract int getSavedSortIndex();

    public abstract void onReset();

    // ---- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeLabel = getString(R.string.remove_action);
        if (restoreGroupNames.isEmpty()) {
            Collections.addAll(restoreGroupNames, GROUP_DEFAULT, GROUP_TITLE, GROUP_AUTHOR, GROUP_PUBLISHER,
                    GROUP_DATE, GROUP_STATUS, GROUP_CATEGORY, GROUP_FORMAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        restoreCore();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInitialData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /** Builds the shelf's views into the root: a bar, the list or its empty view, the action bar. */
    @Override
    protected void restoreCore() {
        Activity activity = getActivity();
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(activity);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        collectionButton = barButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCollectionPicker();
            }
        });
        sortButton = barButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        layoutButton = barButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGrid = !showGrid;
                forceRelayout();
            }
        });
        rootView.addView(bar);

        FrameLayout frame = new FrameLayout(activity);
        containerView = frame;
        recyclerView = new RecyclerView(activity);
        recyclerView.setAdapter(adapter);
        frame.addView(recyclerView);
        emptyContainer = new FrameLayout(activity);
        frame.addView(emptyContainer);
        progressBar = new ProgressBar(activity);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
        rootView.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        actionBar = new LinearLayout(activity);
        rootView.addView(actionBar);
        if (bottomBar != null && bottomBar.getParent() == null) {
            rootView.addView(bottomBar);
        }
        addToRooView(rootView);
        forceRelayout();
    }

    /** Lets the reader switch to another of the collections. */
    protected void showCollectionPicker() {
        final List<String> names = getCollectionNames();
        new AlertDialog.Builder(getActivity())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchCollection(names.get(which));
                    }
                }).show();
    }

    private Button barButton(LinearLayout bar, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    /** A parental-control change alters which rows the library reads: they are loaded again. */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.PARENTAL_CONTROL_CHANGED) {
            loadInitialData();
        }
    }

    // ---- items

    /** Clears the groups and the matching rows before the rows are read again. */
    protected void prepareLoad() {
        groupedItems.clear();
        groupedTypedItems.clear();
        matchingInfos = null;
    }

    public void setAllItems(List<UserLibraryInfo> items) {
        allItems = new ArrayList<>(items);
    }

    /** The rows to show: builds the collections' typed lists from them and loads their groups. */
    public void setFilteredItems(List<UserLibraryInfo> items) {
        filteredItems = new ArrayList<>(items);
        clearItems();
        List<String> groupNames = new ArrayList<>();
        for (UserLibraryInfo info : filteredItems) {
            defaultItems.add(toTypedItem(info));
            if (info.canHaveGroup() && info.getGroupName() != null && !groupNames.contains(info.getGroupName())) {
                groupNames.add(info.getGroupName());
            }
        }
        titleItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return compareText(sortTitle(a), sortTitle(b));
            }
        }));
        authorItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return compareText(info(a).getAuthor(), info(b).getAuthor());
            }
        }));
        publisherItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return compareText(info(a).getMagazineName(), info(b).getMagazineName());
            }
        }));
        dateItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return Long.compare(time(info(b).getPurchaseDate()), time(info(a).getPurchaseDate()));
            }
        }));
        statusItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return Boolean.compare(info(b).isReaded(), info(a).isReaded());
            }
        }));
        categoryItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return a.getType().compareTo(b.getType());
            }
        }));
        formatItems.addAll(sortedBy(new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem a, TypedItem b) {
                return compareText(String.valueOf(info(a).getActiveFormat()), String.valueOf(info(b).getActiveFormat()));
            }
        }));
        if (!groupNames.isEmpty()) {
            loadGroups(groupNames);
        }
    }

    private List<TypedItem> sortedBy(Comparator<TypedItem> comparator) {
        List<TypedItem> items = new ArrayList<>(defaultItems);
        Collections.sort(items, comparator);
        return items;
    }

    public void clearItems() {
        defaultItems.clear();
        titleItems.clear();
        authorItems.clear();
        publisherItems.clear();
        dateItems.clear();
        statusItems.clear();
        categoryItems.clear();
        formatItems.clear();
    }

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

    /** The user's shelf membership rows, read once from the library database. */
    protected List<UserMatchingLibraryInfo> getMatchingInfos() {
        if (matchingInfos == null) {
            reloadMatchingInfos();
        }
        return matchingInfos;
    }

    protected void reloadMatchingInfos() {
        matchingInfos = new ArrayList<>(OrmUserLibraryDatabaseManager.getInstance(getActivity(),
                AppSession.getInstance().getStorage().getUserId()).getUserLibraryMatchingInfos());
    }

    /** The collections that count whole groups: the default one. */
    protected boolean isSpecialCollection(String collection) {
        return collection == null || GROUP_DEFAULT.equals(collection) || readingGroupName.equals(collection);
    }

    /** Empties the shelf (the user signed out); the subclass resets its own state in onReset. */
    public void reset() {
        prepareLoad();
        clearItems();
        allItems.clear();
        filteredItems.clear();
        currentCollection = null;
        setSelectionMode(SelectionMode.SINGLE);
        replaceItems(defaultItems);
        onReset();
    }

    public void setContentChanged(boolean changed) {
        contentChanged = changed;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    // ---- opening and download state

    /** Plays an audio book from the library. */
    protected void playItem(ListItem<TypedItem> item, int position) {
        ObAudioUtil.openAudiobook(getActivity(), info(item.getItem()), spiceManager, new OpeningDialog(getActivity()));
    }

    /** Opens a library item in its reader; a SkillLane course opens through the course player. */
    protected void bindItem(View view, ListItem<TypedItem> item, int position, View container) {
        UserLibraryInfo info = info(item.getItem());
        if (info.isSkilllane()) {
            LibraryDownloadUtils.getLibraryUtils().openIfAvailable(info.getIssueCode(), info.getName(), getActivity(), spiceManager,
                    new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean opened) {
                        }
                    });
        } else {
            new OpeningDialog(getActivity()).openContent(getActivity(), info, info.isMatureContent());
        }
    }

    /** Sets the item's download-complete flags: for each format it has when the format is NONE. */
    protected void startDownload(UserLibraryInfo info, boolean complete, ContentFormat format) {
        List<ContentFormat> formats = new ArrayList<>();
        if (ContentFormat.NONE.equals(format)) {
            if (info.isPDFFormat()) {
                formats.add(ContentFormat.PDF);
            }
            if (info.isEpubFormat()) {
                formats.add(ContentFormat.Epub);
            }
            if (info.isIxvavelFormat()) {
                formats.add(ContentFormat.IXVAVEL);
            }
        } else {
            formats.add(format);
        }
        for (ContentFormat contentFormat : formats) {
            SharedPreferenceUtils.setDownloadComplete(getActivity(), info.getIssueCode(), contentFormat, complete);
        }
    }

    // ---- BaseCollectionFragment

    @Override
    public List<ItemChooser<ListItem<TypedItem>>> getSortOptions() {
        return SORT_OPTIONS;
    }

    @Override
    public void loadExtras() {
    }

    /** Reloads the rows when the content changed since the last load, else redraws them. */
    @Override
    public void onCollectionChanged() {
        if (contentChanged) {
            contentChanged = false;
            loadInitialData();
        } else {
            refreshItems();
        }
    }

    @Override
    public void refreshCollectionList() {
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    protected boolean isEmptyShown() {
        return emptyShown;
    }

    @Override
    protected void setEmptyShown(boolean isEmptyShown) {
        emptyShown = isEmptyShown;
        if (recyclerView == null) {
            return;
        }
        emptyContainer.removeAllViews();
        View empty = isEmptyShown ? createHeaderView(getCurrentCollection()) : null;
        if (empty != null) {
            emptyContainer.addView(empty);
        }
        emptyContainer.setVisibility(empty != null ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty != null ? View.GONE : View.VISIBLE);
    }

    /** Applies the layout (grid or list) and the bar's labels, then redraws. */
    @Override
    protected void forceRelayout() {
        if (recyclerView == null) {
            return;
        }
        boolean grid = gridEnabled && (showGrid || !listEnabled);
        recyclerView.setLayoutManager(grid
                ? new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.shelf_column_count))
                : new LinearLayoutManager(getActivity()));
        titleView.setText((customTitle != null ? customTitle : getCurrentCollection())
                + (subtitle != null && !subtitle.isEmpty() ? " - " + subtitle : ""));
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        sortButton.setText(getSortOptions().get(getSortIndex()).getName());
        sortButton.setVisibility(showSortLayout ? View.VISIBLE : View.GONE);
        collectionButton.setText(collectionArrowEnabled ? getCurrentCollection() + " \u25BE" : getCurrentCollection());
        collectionButton.setVisibility(getCollectionNames().size() > 1 ? View.VISIBLE : View.GONE);
        layoutButton.setText(grid ? "\u2630" : "\u25A6");
        layoutButton.setVisibility(showLayoutToggle && gridEnabled && listEnabled ? View.VISIBLE : View.GONE);
        notifyAdapter();
    }

    /** How many items a row holds: the grid's columns, or one in the list. */
    protected int getColumnCount() {
        RecyclerView.LayoutManager manager = recyclerView == null ? null : recyclerView.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    protected void removePendingItem(TypedItem item) {
        for (List<TypedItem> level : levels) {
            level.remove(item);
        }
        refreshItems();
    }

    /** The current level's items that the current collection shows, as list items. */
    @Override
    public List<ListItem<TypedItem>> getCollectionItems() {
        List<ListItem<TypedItem>> items = new ArrayList<>();
        if (levels.isEmpty()) {
            return items;
        }
        for (TypedItem item : levels.get(levels.size() - 1)) {
            if (levels.size() > 1 || isItemVisible(item, getCurrentCollection())) {
                items.add(new ListItem<>(item));
            }
        }
        return items;
    }

    @Override
    public List<ListItem<TypedItem>> getDisplayedItems() {
        return displayedItems;
    }

    @Override
    public ListDataSource<TypedItem> getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(ListDataSource<TypedItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void resetDataSource() {
        dataSource = null;
    }

    @Override
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == SelectionMode.SINGLE) {
            clearSelection();
        }
        updateActionBar();
    }

    @Override
    public SelectionMode toggleSelectionMode() {
        setSelectionMode(selectionMode == SelectionMode.SINGLE ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
        return selectionMode;
    }

    @Override
    public String getCurrentCollection() {
        if (currentCollection == null) {
            List<String> names = getCollectionNames();
            return names.isEmpty() ? readingGroupName : names.get(0);
        }
        return currentCollection;
    }

    @Override
    public void setCurrentCollection(String title) {
        currentCollection = title;
    }

    @Override
    public void switchCollection(String title) {
        setCurrentCollection(title);
        while (levels.size() > 1) {
            levels.remove(levels.size() - 1);
        }
        replaceItems(defaultItems);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /** Back leaves multiple selection first, then an opened group. */
    @Override
    public boolean consumeBackPress() {
        if (selectionMode == SelectionMode.MULTIPLE) {
            setSelectionMode(SelectionMode.SINGLE);
            return true;
        }
        if (levels.size() > 1) {
            navigateBack();
            return true;
        }
        return false;
    }

    @Override
    public void navigateBack() {
        if (levels.size() > 1) {
            levels.remove(levels.size() - 1);
            refreshItems();
        }
    }

    @Override
    public int getNavigationDepth() {
        return levels.size();
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean isCollectionArrowEnabled() {
        return collectionArrowEnabled;
    }

    @Override
    public void setCollectionArrowEnabled(boolean enableArrow) {
        collectionArrowEnabled = enableArrow;
    }

    @Override
    public boolean isGridEnabled() {
        return gridEnabled;
    }

    @Override
    public void setGridEnabled(boolean enabled) {
        gridEnabled = enabled;
    }

    @Override
    public boolean isListEnabled() {
        return listEnabled;
    }

    @Override
    public void setListEnabled(boolean enabled) {
        listEnabled = enabled;
    }

    @Override
    public boolean isShowLayoutToggle() {
        return showLayoutToggle;
    }

    @Override
    public void setShowLayoutToggle(boolean enableToggle) {
        showLayoutToggle = enableToggle;
    }

    @Override
    public boolean isShowSortLayout() {
        return showSortLayout;
    }

    @Override
    public void setShowSortLayout(boolean enableSort) {
        showSortLayout = enableSort;
    }

    @Override
    public boolean isShowTitle() {
        return showTitle;
    }

    @Override
    public void setShowTitle(boolean show) {
        showTitle = show;
    }

    /** The chosen sort option; the user's saved choice until one is picked (signed in only). */
    @Override
    public int getSortIndex() {
        if (sortIndex < 0 && UserManager.getInstance().getSession().isRegistered()) {
            int saved = getSavedSortIndex();
            sortIndex = saved >= 0 && saved < getSortOptions().size() ? saved : 0;
        }
        return sortIndex < 0 ? 0 : sortIndex;
    }

    @Override
    public void showSortDialog() {
        final List<ItemChooser<ListItem<TypedItem>>> options = getSortOptions();
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).getName();
        }
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, getSortIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sortIndex = which;
                        onSortSelected(options.get(which));
                        forceRelayout();
                    }
                }).show();
    }

    @Override
    public void showChoiceDialog(String title, DialogInterface.OnClickListener action) {
        List<String> names = getExtraCollectionNames();
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setItems(names.toArray(new String[0]), action).show();
    }

    @Override
    public void clearSelection() {
        for (ListItem<TypedItem> item : displayedItems) {
            item.setSelected(false);
        }
        notifyAdapter();
        updateActionBar();
    }

    @Override
    public void selectAll() {
        for (ListItem<TypedItem> item : displayedItems) {
            item.setSelected(canSelectItem(item.getItem()));
        }
        notifyAdapter();
        updateActionBar();
    }

    @Override
    public void notifyAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /** Takes the current level's items again, sorted by the chosen option. */
    @Override
    public void refreshItems() {
        displayedItems = sorter.sortItems(getCollectionItems(), getSortOptions().get(getSortIndex()));
        scheduleUiUpdate(false);
    }

    @Override
    public void refreshView() {
        refreshItems();
    }

    /** The items at the top level; opened groups are closed. */
    @Override
    public void replaceItems(List<TypedItem> items) {
        levels.clear();
        levels.add(new ArrayList<>(items));
        refreshItems();
    }

    @Override
    public void resetSearch() {
    }

    @Override
    public void scheduleUiUpdate(boolean animate) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                setEmptyShown(displayedItems.isEmpty());
                forceRelayout();
                updateActionBar();
                setLoadingVisible(false);
            }
        });
    }

    @Override
    public void setBottomBar(ViewGroup bottomBar) {
        this.bottomBar = bottomBar;
        if (rootView != null && bottomBar.getParent() == null) {
            rootView.addView(bottomBar);
        }
    }

    @Override
    public void setCustomTitle(String title) {
        customTitle = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** A line the tab that holds the shelf shows beside its title. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        forceRelayout();
    }

    @Override
    public void setLoadingVisible(final boolean loading) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public List<String> getActions() {
        return getMenuActions();
    }

    @Override
    public boolean performAction(String action, List<ListItem<TypedItem>> items) {
        return onMenuAction(action, items);
    }

    @Override
    public void reloadData(boolean force) {
        refreshContent(force);
    }

    @Override
    public View findContainer(String collection) {
        return containerView;
    }

    // ---- selection and taps

    private List<ListItem<TypedItem>> selectedItems() {
        List<ListItem<TypedItem>> selected = new ArrayList<>();
        for (ListItem<TypedItem> item : displayedItems) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Outside single selection, one button for each action on the selected items. */
    private void updateActionBar() {
        if (actionBar == null) {
            return;
        }
        actionBar.removeAllViews();
        if (selectionMode == SelectionMode.SINGLE) {
            return;
        }
        for (final String action : getActions()) {
            Button button = new Button(getActivity());
            button.setText(action);
            button.setEnabled(!selectedItems().isEmpty());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (performAction(action, selectedItems()) && selectionMode == SelectionMode.MULTIPLE) {
                        setSelectionMode(SelectionMode.SINGLE);
                    }
                }
            });
            actionBar.addView(button);
        }
    }

    /**
     * A tap selects in multiple or restore selection; otherwise a group under the title sort
     * opens one level down, and any other item goes to onItemClick.
     */
    private void onTap(View view, int position) {
        if (!clickable || position < 0 || position >= displayedItems.size()) {
            return;
        }
        ListItem<TypedItem> item = displayedItems.get(position);
        if (selectionMode != SelectionMode.SINGLE) {
            item.setSelected(!item.isSelected() && canSelectItem(item.getItem()));
            refreshItem(position);
            updateActionBar();
            return;
        }
        List<TypedItem> group = groupOf(item.getItem());
        if (levels.size() == 1 && group != null && group.size() > 1) {
            levels.add(new ArrayList<>(group));
            refreshItems();
            return;
        }
        onItemClick(view, position, item);
    }

    private List<TypedItem> groupOf(TypedItem item) {
        if (!(item.getItem() instanceof UserLibraryInfo)
                || !getSortOptions().get(getSortIndex()).getName().equalsIgnoreCase(SortOrder.SORT_TITLE.toString())) {
            return null;
        }
        UserLibraryInfo info = (UserLibraryInfo) item.getItem();
        return info.canHaveGroup() ? groupedTypedItems.get(info.getGroupName()) : null;
    }

    private class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 16, 16, 16);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView cover = new ImageView(parent.getContext());
            row.addView(cover, new LinearLayout.LayoutParams(120, 160));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(16, 0, 16, 0);
            texts.addView(new TextView(parent.getContext()));
            texts.addView(new TextView(parent.getContext()));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new ImageView(parent.getContext()));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ListItem<TypedItem> item = displayedItems.get(position);
            TypedItem typedItem = item.getItem();
            LinearLayout row = (LinearLayout) holder.itemView;
            ImageView cover = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            ImageView indicator = (ImageView) row.getChildAt(2);
            if (typedItem.getItem() instanceof UserLibraryInfo) {
                UserLibraryInfo info = (UserLibraryInfo) typedItem.getItem();
                ((TextView) texts.getChildAt(0)).setText(info.getName());
                Glide.with(row.getContext()).load(info.getCoverUrl()).into(cover);
            }
            ((TextView) texts.getChildAt(1)).setText(getItemSubtitle(typedItem));
            int indicatorRes = getItemIndicatorRes(typedItem);
            indicator.setVisibility(indicatorRes == -1 ? View.GONE : View.VISIBLE);
            if (indicatorRes != -1) {
                indicator.setImageResource(indicatorRes);
            }
            row.setAlpha(isItemDisabled(typedItem) ? 0.4f : 1f);
            row.setBackgroundColor(item.isSelected() ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTap(view, holder.getAdapterPosition());
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int index = holder.getAdapterPosition();
                    if (index < 0 || index >= displayedItems.size()) {
                        return false;
                    }
                    if (selectionMode == SelectionMode.SINGLE) {
                        setSelectionMode(SelectionMode.MULTIPLE);
                        onTap(view, index);
                    } else {
                        openItemPage(index, displayedItems.get(index));
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return displayedItems.size();
        }
    }

    // ---- helpers

    private static UserLibraryInfo info(TypedItem item) {
        return (UserLibraryInfo) item.getItem();
    }

    /** Grouped books, audio, SkillLane, Disney and writer items by series; magazines by title. */
    private static String sortTitle(TypedItem item) {
        if (!(item.getItem() instanceof UserLibraryInfo)) {
            return "";
        }
        UserLibraryInfo info = info(item);
        if (item.getType() == TypedItem.ItemType.MAGAZINE || item.getType() == TypedItem.ItemType.NEWSPAPER) {
            return String.valueOf(info.getMagazineName());
        }
        return String.valueOf(info.canHaveGroup() ? info.getBookSeriesName() : info.getName());
    }

    private static int compareText(String a, String b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private static long time(String date) {
        try {
            Date parsed = new StdDateFormat().parse(date);
            return parsed == null ? 0 : parsed.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Newest first by the date the sort order names. */
    private static class DateChooser implements ItemChooser<ListItem<TypedItem>> {
        private final SortOrder order;
        private final int weight;

        DateChooser(SortOrder order, int weight) {
            this.order = order;
            this.weight = weight;
        }

        private long dateOf(ListItem<TypedItem> item) {
            if (!(item.getItem().getItem() instanceof UserLibraryInfo)) {
                return 0;
            }
            UserLibraryInfo info = info(item.getItem());
            if (order == SortOrder.SORT_ADDED) {
                return time(info.getPurchaseDate());
            } else if (order == SortOrder.SORT_DATE) {
                return time(info.getIssueDate());
            }
            return time(info.getRecentReadDate());
        }

        @Override
        public ListItem<TypedItem> pick(ListItem<TypedItem> a, ListItem<TypedItem> b) {
            long first = dateOf(a);
            long second = dateOf(b);
            return first == second ? null : (first < second ? b : a);
        }

        @Override
        public String getName() {
            return order.toString();
        }

        @Override
        public int getWeight() {
            return weight;
        }
    }
}
