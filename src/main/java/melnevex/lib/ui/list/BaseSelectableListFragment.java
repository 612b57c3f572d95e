/*
 * Abstract fragment that shows a generic collection in a RecyclerView and lets the user browse,
 * sort, search and select it. Items are wrapped in ListItem and kept on a stack of navigation
 * levels. The top level is filtered by the current collection name and sorted by the chosen option
 * into visibleItems, which the inner ItemAdapter renders as header or item rows. setSelectionMode
 * inflates the toolbar for single, multiple or restore mode; scheduleUiUpdate then wires that
 * toolbar on the UI thread. Row taps open a related level, hand the row to bindItemView, or toggle
 * it in selectedItems, which is passed to performAction. onCreateView must run first, since almost
 * every method dereferences the views it creates.
 */
package melnevex.lib.ui.list;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.FormatMenu;
import melnevex.lib.ui.listener.ThrottledClickListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.custom.ObLibraryImageView;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.PopupBase;
import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;

/**
 * Subclasses supply the sort options, section headers, subtitles and collection refresh logic. The
 * fragment is its own default ListDataSource, so selection state, titles and categories come from
 * the subclass unless setDataSource installs another source.
 */
public abstract class BaseSelectableListFragment<T> extends BaseCollectionFragment<T>
        implements ListDataSource<T> {
    /**
     * Optional pull-to-refresh handler. scheduleUiUpdate installs it after the default listener,
     * and SwipeRefreshLayout keeps only the last listener set, so this one replaces the default
     * reload behaviour.
     */
    protected SwipeRefreshLayout.OnRefreshListener refreshListener2;

    /**
     * These labels are defaults until onCreate overwrites most of them from string resources. They
     * are static, so every instance shares whatever values were loaded last.
     */
    protected static String allLabel = "All";
    /**
     * Marks that no collection is chosen yet. scheduleUiUpdate replaces it with the data source's
     * first title, and onCreate does not reload it from resources.
     */
    protected static String noneLabel = "NONE";

    /**
     * Sort option names are compared with these labels. An exact match on dateLabel selects the
     * sort that nested levels switch to. A case-insensitive match on titleLabel hides the view
     * mode button.
     */
    protected static String dateLabel = "Date";
    protected static String addedLabel = "Added";
    protected static String recentLabel = "Recent";
    protected static String titleLabel = "Title";

    /**
     * Bound only when multiple mode is set up; its click returns to single mode, and
     * consumeBackPress clicks it on a system back.
     */
    protected View backButton;

    /**
     * Header view of the default toolbar. A tap enters multiple mode, and when a custom title is
     * set it is cast to TextView to show that title.
     */
    protected View multiSelectButton;

    /**
     * Bound by both the default and the restore toolbar. It is visible only while the data source
     * reports items.
     */
    protected View sortButton;
    protected View popupAnchor;
    /**
     * Shown only when more than one navigation level is stacked. Clicking it pops a level, and
     * consumeBackPress clicks it in single mode.
     */
    protected View navigateBackButton;
    /**
     * Inflated once and cached. Later onCreateView calls return it without repeating the view
     * lookups.
     */
    protected View rootView2;
    private LinearLayout filterIconContainer;
    private RelativeLayout sortContainer2;
    private ProgressBar progressBar2;
    /**
     * Source of selection flags, titles, categories and item presence. It defaults to this
     * fragment, and resetDataSource restores that.
     */
    private ListDataSource<T> dataSource2 = this;
    protected SwipeRefreshLayout swipeRefresh2;
    private ObservableRecyclerView recyclerView2;
    private Toolbar toolbar2;
    private LinearLayoutManager linearLayoutManager2;
    /**
     * Handed to the base class through getSpiceManager.
     */
    private SpiceManager spiceManager =
            new SpiceManager(
                    JacksonSpringAndroidSpiceService.class);

    /**
     * Started in onStart when not yet running and asked to stop in onStop. Subclasses reach it
     * through switchLayout.
     */
    private ErrorHandlingSpiceManager roboSpiceManager

            = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    private BaseSelectableListFragment<T>.ItemAdapter adapter2;
    private GridLayoutManager gridLayoutManager2;


    /**
     * Parallel lists filled by setupRecyclerView2. The same index in layoutManagers2, layoutIds
     * and iconIds describes one view mode, with grid at index 0 whenever it is present.
     */
    private List<RecyclerView.LayoutManager> layoutManagers2
            = new ArrayList<>();
    private List<Integer> layoutIds = new ArrayList<>();

    /**
     * Index of the active view mode in the parallel lists. It is reduced modulo their size
     * whenever they are rebuilt or cycled.
     */
    private int layoutIndex2 = 0;
    /**
     * The toggle button shows the icon of the next mode, not the current one, through the index
     * (layoutIndex2 + 1) % size.
     */
    private List<Integer> iconIds = new ArrayList<>();
    private BaseSelectableListFragment<T>.PopupMenuHolder popup;
    /**
     * Sort index in effect before the latest applySort. navigateBack re-applies it after popping a
     * level.
     */
    private int previousSortIndex2;
    private String subtitle = null;
    /**
     * Rows the adapter renders: the top level filtered by collection, then sorted, and possibly
     * narrowed by the search filter. The adapter reads this field directly, so every reassignment
     * needs an adapter notify before the change shows.
     */
    private List<ListItem<T>> visibleItems = new ArrayList<>();


    /**
     * One list of wrapped items per navigation level. The last entry is the level on screen, and
     * its size is the navigation depth. Code that reads the top assumes at least one level has
     * been pushed.
     */
    private List<List<ListItem<T>>> itemStack = new ArrayList<>();

    private SelectionMode selectionMode2 = SelectionMode.SINGLE;


    private boolean selectable = true;
    private boolean headerVisible = true;
    private boolean listEnabled2 = true;
    private boolean gridEnabled2 = true;
    private boolean searchEnabled = true;
    private boolean filterEnabled = true;
    private boolean viewToggleEnabled = true;
    private boolean sortEnabled = true;
    /**
     * When false, each bound row's more button is made invisible but keeps its space.
     */
    private boolean itemsClickable;

    /**
     * In multiple and restore modes this makes a tap select only that row and immediately run the
     * first action.
     */
    private boolean multiSelectOnly;

    /**
     * Collection name passed to matchesQuery by getCollectionItems and shown in the sort label. It
     * starts at noneLabel.
     */
    private String currentSort = noneLabel;

    private ItemSorter<T> sorter = new ItemSorter<>();

    private int layoutResId2 = R.layout.ob_library_list_item_2;
    /**
     * Index into getSortOptions(). addNavigationLevel, scheduleUiUpdate and applySort all call
     * get(sortIndex2), so the options list must not be empty.
     */
    private int sortIndex2 = 0;
    /**
     * Backs isEmptyShown and setEmptyShown. When true and no rows are visible, scheduleUiUpdate
     * shows the empty container.
     */
    private boolean loading = false;
    /**
     * Last text typed into the restore-mode search field. resetSearch reapplies it through the
     * filter.
     */
    private CharSequence searchText2 = "";

    /**
     * Related items of the row most recently opened as a level. replaceItems pushes them again on
     * top of a new root, so an open nested view survives a data reload.
     */
    private List<T> pendingSelection2 = new ArrayList<>();
    private Context context;
    private ViewGroup animatedParent;
    private TextView selectionCount;
    private TextView sectionLetter;
    private ImageView viewModeButton;
    private EditText searchInput;

    private ImageView searchIcon2;
    private ImageView clearSearchIcon;

    protected boolean loaded2 = false;

    /**
     * Stack of first-visible positions. It is pushed before a level is opened or the layout is
     * swapped, and popped by setupRecyclerView to restore the scroll.
     */
    private ArrayList<Integer> scrollPositions = new ArrayList<>();
    private TextView sortLabel2;
    private ViewGroup emptyContainer2;
    /**
     * Unfiltered list that the search filter scans. The filter reassigns visibleItems with its
     * matches, while this list keeps the full set.
     */
    private List<ListItem<T>> baseItems;


    private ImageView selectButton;
    private ListPopupWindow sortPopup2;


    /**
     * Toggles between selecting all and selecting none by comparing counts. For example, 3 of 5
     * visible rows selected leads to selectAll, while 5 of 5 clears the selection.
     */
    private View.OnClickListener selectAllListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedItems.size() != visibleItems.size()) {
                selectAll();
            } else {
                clearSelection();
            }

        }
    };

    /**
     * Opens the popup menu holder and makes its anchor view visible.
     */
    private ThrottledClickListener popupListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            popup.show2();
            popupAnchor.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Selection used in multiple and restore modes. It holds ListItem wrappers, not raw items, and
     * rows test membership with contains, so ListItem equality decides which rows show as checked.
     */
    private List<ListItem<T>> selectedItems = new ArrayList<>();


    /**
     * Takes its context from a static field in BaseLibraryUtils and falls back to the context held
     * by the config singleton when that field is null.
     */
    protected BaseSelectableListFragment() {
        this.context = BaseLibraryUtils.FRAGMENT_ACTIVITY;
        if (context == null) {
            context = MelnevexConfig.getInstance().getContext();
        }
    }

    /**
     * Uses the given activity unless it is null or finishing. In that case it falls back to the
     * static fragment activity, which may itself be null.
     */
    public BaseSelectableListFragment(Activity context) {
        this.context = context;

        if (context == null || context.isFinishing()) {
            this.context = BaseLibraryUtils.FRAGMENT_ACTIVITY;
        }
    }

    @Override
    public abstract void loadExtras();

    @Override
    public abstract List<ItemChooser<ListItem<T>>> getSortOptions();

    /**
     * A non-null result turns the item's row into a full-width header; null keeps it an ordinary
     * item row.
     */
    public abstract String getSectionHeader(T item);

    @Override
    public abstract void onCollectionChanged();

    @Override
    public abstract void refreshCollectionList();


    /**
     * Keeps the top level's items for which matchesQuery accepts the current collection name, and
     * returns a new list on each call. It indexes itemStack.size() - 1, so an empty stack throws.
     */
    @Override
    public List<ListItem<T>> getCollectionItems() {
        List<ListItem<T>> items = new ArrayList<>();
        for (ListItem<T> item : itemStack.get(itemStack.size() - 1)) {
            if (matchesQuery(item.getItem(), currentSort)) {
                items.add(item);
            }
        }

        return items;
    }

    @Override
    public List<ListItem<T>> getDisplayedItems() {
        return visibleItems;
    }

    /**
     * Rebuilds the visible and base lists from the top level without re-sorting, then schedules a
     * UI refresh without animation.
     */
    @Override
    public void refreshItems() {
        this.visibleItems = getCollectionItems();
        // A second call rather than sharing visibleItems, so the search filter can replace
        // visibleItems while still scanning a separate full list.
        this.baseItems = getCollectionItems();
        scheduleUiUpdate(false);
    }

    /**
     * Resets the stack to one root level built from the given items and clears the selection. If a
     * nested level was open, the last related list is pushed again. For example, depth 3 before
     * this call ends at depth 2, and depth 1 stays at 1.
     */
    @Override
    public void replaceItems(List<T> items) {
        boolean keepCurrentSelection = itemStack.size() > 1;
        itemStack.clear();
        selectedItems.clear();

        addNavigationLevel(items);

        if (keepCurrentSelection) {
            addNavigationLevel(pendingSelection2);
        }
    }

    private void pushViewChange(int position) {
        this.scrollPositions.add(position);
    }

    /**
     * Records the first visible position of whichever manager is active before the layout is
     * swapped. That is the grid when grid is enabled and at index 0, otherwise the linear manager,
     * and 0 when neither mode is enabled.
     */
    private void updateSpanCount() {

        pushViewChange(gridEnabled2 ? (layoutIndex2 == 0 ? gridLayoutManager2.findFirstVisibleItemPosition()
                : linearLayoutManager2.findFirstVisibleItemPosition()) : (listEnabled2 ? linearLayoutManager2.findFirstVisibleItemPosition() : 0));

    }

    /**
     * Pops the most recent saved position and scrolls the active manager to it, doing nothing when
     * the stack is empty. The choice of manager mirrors the one used when the position was saved.
     */
    private void setupRecyclerView() {
        int size = scrollPositions.size();
        if (size == 0) {
            return;
        }
        if (gridEnabled2) {
            if (layoutIndex2 == 0) {
                gridLayoutManager2.scrollToPosition(scrollPositions.get(size - 1));
            } else {
                linearLayoutManager2.scrollToPosition(scrollPositions.get(size - 1));
            }
        } else if (listEnabled2) {
            linearLayoutManager2.scrollToPosition(scrollPositions.get(size - 1));
        }
        scrollPositions.remove(size - 1);
        // All rows are rebound 250 ms after the scroll request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter2.notifyDataSetChanged();
            }
        }, 250);
    }

    /**
     * Wraps each item in a ListItem whose selected flag comes from the data source, pushes the
     * list as a new level, then recomputes the visible and base lists and sorts the visible one
     * with the current option. The caller's list is copied first, so later changes to it do not
     * alter the stored level.
     */
    @SuppressWarnings("unchecked")
    private void addNavigationLevel(List<T> items) {
        List<T> items2 = new ArrayList<T>(items);
        List<ListItem<T>> listItems = new ArrayList<>();
        for (T item : items2) {
            listItems.add(new ListItem<>(item));
            listItems.get(listItems.size() - 1).setSelected(dataSource2.isSelected(item));
        }
        itemStack.add(listItems);

        visibleItems = getCollectionItems();
        this.baseItems = getCollectionItems();
        // Only visibleItems is sorted; baseItems keeps the filter order for searching.
        visibleItems = sorter.sortItems(visibleItems,

                getSortOptions().get(sortIndex2));
        scheduleUiUpdate(true);

    }

    /**
     * Pops the top level and rebuilds the lists from the one beneath. It requires a depth of at
     * least 2, since otherwise getCollectionItems would index an empty stack; the back button is
     * shown only at that depth.
     */
    @Override
    public void navigateBack() {
        itemStack.remove(itemStack.size() - 1);

        this.visibleItems = getCollectionItems();
        this.baseItems = getCollectionItems();
        // Re-applies the sort from before the last change. applySort skips the work when that
        // index is already current.
        applySort(previousSortIndex2);
        scheduleUiUpdate(true);
        // Restores the scroll position saved when the popped level was opened.
        setupRecyclerView();
    }

    @Override
    public void refreshView() {
        scheduleUiUpdate(false);
    }


    /**
     * Does nothing while detached or while the activity is finishing. Otherwise it posts to the UI
     * thread, where it picks a default collection, updates the progress bar and sort letter, wires
     * the refresh gesture, configures the toolbar for the current mode, toggles the empty view and
     * redraws the list.
     */
    @Override
    public void scheduleUiUpdate(boolean isAnim) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> categories = dataSource2.getTitles();
                    // Default to the first title while none is chosen
                    if (currentSort.equals(noneLabel) && categories != null && categories.size() > 0) {
                        currentSort = dataSource2.getTitles().get(0);
                    }
                    // The progress bar is hidden here only once rows exist. With zero rows it
                    // keeps whatever setLoadingVisible last set.
                    if (visibleItems.size() > 0) {
                        progressBar2.setVisibility(View.GONE);
                    }
                    if (sectionLetter != null) {
                        // Shows the first character of the current sort option's name, so option
                        // names must not be empty.
                        sectionLetter.setText(getSortOptions()


                                .get(sortIndex2).getName().substring(0, 1));
                    }

                    if (viewModeButton != null) {
                        // The view mode button is hidden while sorting by title or when filtering
                        // is disabled.
                        if (getSortOptions().get(sortIndex2).getName().equalsIgnoreCase(titleLabel)
                                || !filterEnabled) {
                            viewModeButton.setVisibility(View.GONE);
                        } else {
                            viewModeButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // The default refresh clears the empty-state flag, calls reloadData, and stops
                    // the spinner right away without waiting for the reload.
                    swipeRefresh2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            setEmptyShown(false);
                            reloadData(false);

                            swipeRefresh2.setRefreshing(false);
                        }
                    });
                    if (refreshListener2 != null) {
                        swipeRefresh2.setOnRefreshListener(refreshListener2);
                    }


                    // Exactly one setup routine runs, using the views that setSelectionMode bound
                    // for the same mode.
                    if (selectionMode2 == SelectionMode.MULTIPLE) {
                        setupMultiSelectMode();
                    } else if (selectionMode2 == SelectionMode.RESTORE) {
                        setupRestoreMode();
                    } else {
                        setupSingleMode();
                    }

                    // The empty state needs both no visible rows and isEmptyShown. A non-null view
                    // from findContainer for the current collection replaces the container's
                    // contents; otherwise the old contents stay.
                    if (visibleItems.size() == 0 && isEmptyShown()) {

                        View emptyView = findContainer(getCurrentCollection());
                        if (emptyView != null) {
                            emptyContainer2.removeAllViews();
                            emptyContainer2.addView(emptyView);
                        }

                        emptyContainer2.setVisibility(View.VISIBLE);
                    } else {
                        emptyContainer2.setVisibility(View.GONE);
                    }

                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }

                // Uses the views that setSelectionMode bound for multiple mode. It rebuilds the
                // action icon strip from scratch on each update and points select-all at the
                // count-based toggle.
                private void setupMultiSelectMode() {

                    selectionCount.setVisibility(View.GONE);
                    selectionCount.setOnClickListener(null);
                    viewModeButton.setColorFilter(R.color.icon_tint);
                    viewModeButton.setOnClickListener(selectAllListener2);
                    filterIconContainer.removeAllViews();

                    // One icon per action whose name equals one of the three action strings. Each
                    // icon calls performAction with the live selection list at tap time.
                    for (final String option : getActions()) {
                        int padding = (int) getResources().getDimension(R.dimen.action_icon_padding);
                        getResources().getDimension(R.dimen.action_icon_side_padding);
                        int padding2 = (int) getResources().getDimension(R.dimen.action_icon_margin);
                        ImageView icon = new ImageView(getActivity());
                        icon.setClickable(true);
                        icon.setPadding(padding, padding, padding, padding);

                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(padding2, padding2, padding2, padding2);

                        icon.setLayoutParams(params);
                        icon.setBackgroundResource(R.drawable.bg_action_icon);
                        if (option.equals(getResources().getString(R.string.primary_action))) {
                            icon.setImageResource(R.drawable.ic_primary_action);
                        } else if (option.equals(getResources().getString(R.string.secondary_action))) {
                            icon.setImageResource(R.drawable.ic_secondary_action);
                        } else if (option.equals(getResources().getString(R.string.tertiary_action))) {
                            icon.setImageResource(R.drawable.ic_tertiary_action);
                        } else {
                            // Actions matching none of the three names get no icon.
                            continue;
                        }
                        icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                performAction(option, selectedItems);
                            }
                        });
                        filterIconContainer.addView(icon);
                    }
                    // Leaving multiple mode goes back to single mode, which also clears the
                    // selection.
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSelectionMode(SelectionMode.SINGLE);
                        }
                    });
                    // On nested levels, switches to the option whose name equals dateLabel. The
                    // switch is posted so it runs after this update has finished. If several
                    // options match, each is applied in turn and the last one stays.
                    if (getNavigationDepth() > 1) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < getSortOptions().size(); i++) {
                                    if (getSortOptions().get(i).getName().equals(dateLabel)) {
                                        applySort(i);
                                    }
                                }
                            }
                        });

                    }

                }

                // Wires the default toolbar: the view toggle, the sort and search container, back
                // navigation, the multi-select header and the collection button.
                private void setupSingleMode() {
                    selectionCount.setVisibility(View.GONE);
                    selectionCount.setOnClickListener(null);
                    sortLabel2.setText(currentSort);
                    if (viewToggleEnabled) {
                        selectButton.setVisibility(View.VISIBLE);
                    } else {
                        selectButton.setVisibility(View.GONE);
                    }
                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saves the scroll position before swapping, so setupRecyclerView
                            // below can restore it in the new layout.
                            updateSpanCount();
                            // Cycles through the available modes. With grid and list present the
                            // index goes 0, 1, 0; with one mode it stays 0.
                            layoutIndex2 = (++layoutIndex2) % layoutManagers2.size();


                            selectButton.setImageResource(iconIds.get((layoutIndex2 + 1) % iconIds.size()));
                            recyclerView2.setLayoutManager(layoutManagers2.get(layoutIndex2));
                            // A new adapter is built because grid and list rows use different item
                            // layouts.
                            adapter2 = new ItemAdapter(layoutIds.get(layoutIndex2));


                            recyclerView2.setAdapter(adapter2);

                            setupRecyclerView();
                        }
                    });


                    updateSearchVisibility();
                    sortContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSortDialog();
                        }
                    });
                    // On nested levels the back button replaces the sort label and sort container,
                    // and the date sort is applied after this pass.
                    if (getNavigationDepth() > 1) {

                        navigateBackButton.setVisibility(View.VISIBLE);
                        sortLabel2.setVisibility(View.GONE);
                        sortContainer2.setVisibility(View.GONE);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < getSortOptions().size(); i++) {
                                    if (getSortOptions().get(i).getName().equals(dateLabel)) {
                                        applySort(i);
                                    }
                                }
                            }
                        });
                    } else {
                        navigateBackButton.setVisibility(View.GONE);
                        sortLabel2.setVisibility(View.VISIBLE);
                        updateSearchVisibility();

                    }

                    navigateBackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigateBack();
                        }
                    });

                    // The header view must be a TextView whenever a custom title has been set.
                    if (subtitle != null) {
                        ((TextView) multiSelectButton).setText(subtitle);
                    }
                    if (headerVisible) {

                        multiSelectButton.setVisibility(View.VISIBLE);
                    } else {
                        multiSelectButton.setVisibility(View.GONE);
                    }

                    multiSelectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSelectionMode(SelectionMode.MULTIPLE);
                        }
                    });


                    // The collection button appears only while the data source reports items.
                    if (dataSource2.hasItems()) {
                        sortButton.setVisibility(View.VISIBLE);
                    } else {
                        sortButton.setVisibility(View.GONE);
                    }

                    // sortEnabled decides both whether the collection button opens the popup and
                    // whether the label shows the dropdown arrow on its right.
                    if (sortEnabled) {
                        sortButton.setOnClickListener(popupListener);

                        sortLabel2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collection_arrow, 0);
                    } else {
                        sortButton.setOnClickListener(null);
                        sortLabel2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    }

                    // Refreshes the toggle icon so it shows the mode the next tap will switch to.
                    selectButton.setImageResource(iconIds.get((layoutIndex2 + 1) % iconIds.size()));

                }

                private void updateSearchVisibility() {
                    if (searchEnabled) {
                        sortContainer2.setVisibility(View.VISIBLE);
                    } else {
                        sortContainer2.setVisibility(View.GONE);
                    }
                }

                // Wires the restore toolbar: the selection counter, select-all, the collection
                // button and the animated search field. It ends by clearing the selection and
                // re-running the filter.
                private void setupRestoreMode() {
                    selectionCount.setVisibility(View.VISIBLE);
                    viewModeButton.setColorFilter(R.color.icon_tint);
                    sortLabel2.setText(currentSort);
                    viewModeButton.setOnClickListener(selectAllListener2);


                    if (dataSource2.hasItems()) {
                        sortButton.setVisibility(View.VISIBLE);
                    } else {
                        sortButton.setVisibility(View.GONE);
                    }


                    if (sortEnabled) {
                        sortButton.setOnClickListener(popupListener);

                        sortLabel2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collection_arrow, 0);
                    } else {
                        sortButton.setOnClickListener(null);
                        sortLabel2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    }

                    // Every text change is stored and pushed through a fresh filter on the current
                    // adapter, which matches titles against the typed text.
                    searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            searchText2 = charSequence;
                            adapter2.getFilter().filter(searchText2);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    searchIcon2.setColorFilter(R.color.icon_tint);
                    // The search icon opens the field and the clear icon closes it.
                    searchIcon2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSearchField();
                        }
                    });
                    clearSearchIcon.setColorFilter(R.color.icon_tint);
                    clearSearchIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideSearchField();

                            // The text is cleared on a later loop pass. Clearing triggers the
                            // watcher above, which filters again with the new text.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    searchInput.setText("");
                                }

                            });
                        }
                    });

                    // With nothing selected the counter plays an attention animation. Otherwise a
                    // confirmation dialog shows the count and, on confirm, runs the first action
                    // on the selection when there are any actions.
                    selectionCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItems != null && selectedItems.size() <= 0) {
                                com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.Tada)
                                        .duration(500).playOn(selectionCount);
                            } else {
                                DialogHelper.showAlertDialog(getActivity(),
                                        true, getString(R.string.restore_action),
                                        getString(R.string.restore_action)
                                                + " "
                                                + selectedItems.size() + ""
                                                + getString(R.string.restore_confirm_suffix),
                                        getString(R.string.restore_action),
                                        getString(R.string.cancel), true, true,
                                        new DialogHelper.PositiveClickListener() {
                                            @Override
                                            public void clickPositive() {
                                                if (getActions() != null
                                                        && !getActions().isEmpty()) {
                                                    performAction(getActions().get(0),
                                                            selectedItems);
                                                }
                                            }
                                        }, new DialogHelper.NegativeClickListener() {
                                            @Override
                                            public void clickNegative() {

                                            }
                                        });
                            }


                        }
                    });
                    // Clears the selection, resets the counter to zero, and re-runs the last
                    // search.
                    resetSearch();
                }

                // Chains 200 ms animations through end callbacks, so the order is fixed: the clear
                // icon zooms out, then the search icon zooms in while the input slides out to the
                // right. After the input is hidden, the keyboard is dismissed on a later pass.
                private void hideSearchField() {
                    com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.ZoomOut).duration
                            (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.ZoomIn).duration
                                    (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                                    searchIcon2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {

                                    // The clear icon stays laid out but invisible, so the toolbar
                                    // does not shift.
                                    clearSearchIcon.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                }
                            }).playOn(searchIcon2);


                            com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideOutRight).duration
                                    (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    // The input is made invisible only after its slide-out ends,
                                    // so the animation stays visible until then.
                                    searchInput.setVisibility(View.INVISIBLE);

                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager imm = (InputMethodManager)
                                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                }
                            }).playOn(searchInput);


                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                        }
                    }).playOn(clearSearchIcon);

                }

                // The reverse of hideSearchField. The search icon zooms out, then the clear icon
                // zooms in and the input slides in from the right. After that, the soft keyboard
                // is requested for the input.
                private void showSearchField() {
                    com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.ZoomOut).duration
                            (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.ZoomIn).duration
                                    (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                                    clearSearchIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    searchIcon2.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                }
                            }).playOn(clearSearchIcon);


                            com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideInRight).duration
                                    (200).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                                    searchInput.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    // The keyboard request is posted after the slide-in ends, when
                                    // the input is already visible.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputMethodManager imm = (InputMethodManager)
                                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                }
                            }).playOn(searchInput);


                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                        }
                    }).playOn(searchIcon2);


                }
            });

        }


    }

    /**
     * Observer callback that reacts only to parental-control change events: it reloads the data
     * and shows a toast naming the new mode. All other notifications are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof AnalyticsEvent
                && ((AnalyticsEvent) o).getType() == AnalyticsEvent.PARENTAL_CONTROL_CHANGED) {
            reloadData(true);
            if (ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext())) {
                Toast.makeText(getActivity(), "Under 17", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Age 17+", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Fragment view lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reloads the shared labels from resources so they match the localized names of the sort
        // options. Sort selection compares option names with these labels.
        super.onCreate(savedInstanceState);

        Context context =
                MelnevexConfig.getInstance().getContext();
        allLabel = context.getResources().getString(R.string.all);
        dateLabel = context.getResources().getString(R.string.date);
        addedLabel = context.getResources().getString(R.string.added);
        recentLabel = context.getResources().getString(R.string.recent);
        titleLabel = context.getResources().getString(R.string.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view tree only on the first call. Later calls return the cached root, so the
        // lookups and listeners below are set up once per fragment instance.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(layoutResId2,
                    container, false);
            swipeRefresh2 = (SwipeRefreshLayout) rootView2
                    .findViewById(R.id.swipe_refresh);
            swipeRefresh2
                    .setColorSchemeResources(new int[]{
                            android.R.color.holo_red_light});
            recyclerView2 = (ObservableRecyclerView) rootView2
                    .findViewById(R.id.recycler_view);
            toolbar2 = (Toolbar) rootView2.findViewById(R.id.toolbar);
            // With change animations off, notifyItemChanged rebinds a row in place without the
            // change animation.
            if (recyclerView2.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            progressBar2 = (ProgressBar) rootView2
                    .findViewById(R.id.progress_bar);
            emptyContainer2 = (ViewGroup) rootView2.findViewById(R.id.empty_container);
            popupAnchor =
                    rootView2.findViewById(R.id.popup_anchor);
            selectionCount = (TextView) rootView2.findViewById(R.id.selection_count);
            // Initial counter text. resetSearch keeps it in step with the selection size.
            selectionCount.setText("0 " + getString(R.string.restore_action));
            setupRecyclerView2();
            // A list popup of action names. Choosing one runs it on the current selection and
            // closes the popup.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, getActions());

            sortPopup2 = new ListPopupWindow(getActivity());
            sortPopup2.setAdapter(adapter);
            sortPopup2.setWidth(600);
            sortPopup2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    performAction(getActions().get(position), selectedItems);

                    sortPopup2.dismiss();
                }
            });

            // Installs the toolbar for the current mode (single by default). This also clears the
            // selection and schedules the first UI update.
            setSelectionMode(getSelectionMode());

            return rootView2;

        }
        return rootView2;
    }

    /**
     * Creates both layout managers and fills the three parallel mode lists in grid-then-list
     * order. Grid is added when enabled or when list is disabled, so at least one mode always
     * exists. For example, both on gives [grid, list], grid off gives [list], and both off gives
     * [grid].
     */
    private void setupRecyclerView2() {
        gridLayoutManager2 = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.grid_span_count));
        // Header rows span the full width given by the span-count resource, while item rows take
        // one cell.
        gridLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (adapter2.getItemViewType(i)) {
                    case ItemAdapter.VIEW_TYPE_HEADER:
                        return getResources().getInteger(R.integer.grid_span_count);
                    case ItemAdapter.VIEW_TYPE_ITEM:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        linearLayoutManager2 = new LinearLayoutManager(getActivity());
        iconIds.clear();
        if (gridEnabled2 || !listEnabled2) {
            iconIds.add(R.drawable.ic_grid_mode);
        }
        if (listEnabled2) {
            iconIds.add(R.drawable.ic_list_mode);
        }
        layoutManagers2.clear();
        if (gridEnabled2 || !listEnabled2) {
            layoutManagers2.add(gridLayoutManager2);
        }
        if (listEnabled2) {
            layoutManagers2.add(linearLayoutManager2);

        }

        layoutIds.clear();
        if (gridEnabled2 || !listEnabled2) {
            layoutIds.add(R.layout.item_grid);
        }

        if (listEnabled2) {
            layoutIds.add(R.layout.item_list);
        }
        // Keeps a previously chosen index in range after the mode list shrinks. For example, index
        // 1 with a single remaining mode becomes 0.
        layoutIndex2 = layoutIndex2 % layoutManagers2.size();
        adapter2 = new ItemAdapter(layoutIds.get(layoutIndex2));
        recyclerView2.setLayoutManager(layoutManagers2.get(layoutIndex2));
        recyclerView2.setAdapter(adapter2);
        attachItemAnimator((RecyclerView) recyclerView2, (RecyclerView.ItemAnimator) null);
    }

    /**
     * Slides the registered bottom bar from its current vertical offset back to 0 over 100 ms. It
     * does nothing until setBottomBar supplies a bar.
     */
    private void animateBottomBar() {
        if (animatedParent == null) {
            return;
        }


        ObjectAnimator transition = ObjectAnimator.ofFloat(animatedParent, "translationY",
                animatedParent.getTranslationY(), 0);
        transition.setDuration(100).start();

    }

    @Override
    public void setBottomBar(ViewGroup bottomBar) {
        this.animatedParent = bottomBar;
    }

    /**
     * The request manager is started before the base class's onStart runs, and only when it is not
     * already running.
     */
    @Override
    public void onStart() {
        if (!roboSpiceManager.isStarted()) {
            roboSpiceManager.start(context);
        }
        super.onStart();
    }

    /**
     * Asks the request manager to stop before the base class's onStop runs.
     */
    @Override
    public void onStop() {
        if (roboSpiceManager.isStarted()) {
            roboSpiceManager.shouldStop();
        }
        super.onStop();
    }

    // Basic getters and setters
    @Override
    public SelectionMode getSelectionMode() {
        return selectionMode2;
    }

    @Override
    public int getNavigationDepth() {
        return itemStack.size();
    }

    @Override
    public ListDataSource<T> getDataSource() {
        return dataSource2;
    }

    @Override
    public void setDataSource(ListDataSource<T> dataSource) {
        this.dataSource2 = dataSource;
    }

    @Override
    public void resetDataSource() {
        dataSource2 = this;
    }

    @Override
    public boolean isShowTitle() {
        return headerVisible;
    }

    @Override
    public void setShowTitle(boolean val) {
        headerVisible = val;
    }

    /**
     * SINGLE switches to MULTIPLE and MULTIPLE switches back to SINGLE. RESTORE is set again,
     * which still clears the selection and rebuilds the restore toolbar. Returns the resulting
     * mode.
     */
    @Override
    public SelectionMode toggleSelectionMode() {


        if (selectionMode2 == SelectionMode.SINGLE) {
            setSelectionMode(SelectionMode.MULTIPLE);
        } else if (selectionMode2 == SelectionMode.RESTORE) {
            setSelectionMode(SelectionMode.RESTORE);
        } else {
            setSelectionMode(SelectionMode.SINGLE);
        }
        return selectionMode2;
    }

    /**
     * Clears the selection, replaces the toolbar contents with the layout for the mode, and
     * rebinds the view fields that mode's setup uses. It needs toolbar2 and rootView2 from
     * onCreateView. Fields belonging to other modes keep the views they last held.
     */
    @Override
    public void setSelectionMode(SelectionMode selectionMode) {

        this.selectionMode2 = selectionMode;
        selectedItems.clear();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (selectionMode2 == SelectionMode.MULTIPLE) {
            toolbar2.removeAllViews();
            // Pull-to-refresh is turned off while selecting and turned back on in single mode.
            swipeRefresh2.setEnabled(false);

            View setSelect = inflater.inflate(R.layout.toolbar_multi_select, null);
            toolbar2.addView(setSelect);
            // These lookups search the whole root, so they find the views of the toolbar layout
            // just inflated.
            filterIconContainer = (LinearLayout) rootView2.findViewById(R.id.action_icon_container);
            backButton =
                    rootView2.findViewById(R.id.btn_exit_select);
            viewModeButton = (ImageView) rootView2.findViewById(R.id.btn_select_all);
        } else if (selectionMode2 == SelectionMode.RESTORE) {

            toolbar2.removeAllViews();
            swipeRefresh2.setEnabled(false);
            View setRestore = inflater.inflate(R.layout.toolbar_restore, null);
            toolbar2.addView(setRestore);

            viewModeButton = (ImageView) rootView2.findViewById(R.id.btn_select_all);

            sortButton = rootView2.findViewById(R.id.btn_collection);
            popup = null;


            sortLabel2 = (TextView) rootView2.findViewById(R.id.txt_collection);

            searchIcon2 = (ImageView) rootView2.findViewById(R.id.search_icon);
            clearSearchIcon = (ImageView) rootView2.findViewById(R.id.clear_search_icon);
            searchInput = (EditText) rootView2.findViewById(R.id.search_input);

        } else {

            toolbar2.removeAllViews();
            View setSingle = inflater.inflate(R.layout.toolbar_default, null);
            toolbar2.addView(setSingle);

            navigateBackButton =
                    rootView2.findViewById(R.id.btn_navigate_back);
            multiSelectButton = rootView2.findViewById(R.id.btn_multi_select);
            sortButton = rootView2.findViewById(R.id.btn_collection);
            popup = null;

            selectButton = (ImageView) rootView2.findViewById(R.id.btn_view_toggle);
            sortContainer2 = (RelativeLayout) rootView2.findViewById(R.id.sort_container);
            sectionLetter = (TextView) rootView2.findViewById(R.id.sort_letter);
            sortLabel2 = (TextView) rootView2.findViewById(R.id.txt_collection);

            // In single mode the button visibility is also set here directly, before the scheduled
            // UI update repeats it.
            swipeRefresh2.setEnabled(true);
            if (dataSource2.hasItems()) {
                sortButton.setVisibility(View.VISIBLE);
            } else {
                sortButton.setVisibility(View.GONE);
            }
            if (headerVisible) {
                multiSelectButton.setVisibility(View.VISIBLE);
            } else {
                multiSelectButton.setVisibility(View.GONE);
            }
            // The back button shows only on nested levels.
            if (itemStack.size() > 1) {
                navigateBackButton.setVisibility(View.VISIBLE);
            } else {
                navigateBackButton.setVisibility(View.GONE);
            }
        }
        // Re-syncs each visible row's selected flag from the data source and redraws. Any
        // exception, such as one from a missing adapter, is caught so the UI update below still
        // runs.
        try {
            for (ListItem<T> item : visibleItems) {
                item.setSelected(dataSource2.isSelected(item.getItem()));
            }
            adapter2.notifyDataSetChanged();
        } catch (Exception e) {

        }
        refreshView();

    }

    /**
     * Lists every sort option by name. Picking one calls applySort, which ignores a pick of the
     * current option.
     */
    @Override
    public void showSortDialog() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence categories[] = new CharSequence[getSortOptions()

                .size()];
        for (int i = 0; i < getSortOptions()

                .size(); i++) {
            categories[i] = getSortOptions()

                    .get(i).getName();
        }
        // add a list
        builder.setTitle(BaseLibraryUtils.CONTEXT.getResources().getString(R.string.sort_by)

        ).setItems(categories,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySort(which);
                    }
                });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the data source's categories under the given title. The caller's listener receives the
     * chosen index.
     */
    @Override
    public void showChoiceDialog(String title, DialogInterface.OnClickListener action) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence categories[] = new CharSequence[dataSource2.getCategories().size()];
        for (int i = 0; i < dataSource2.getCategories().size(); i++) {
            categories[i] = dataSource2.getCategories().get(i);
        }
        // add a list
        builder.setTitle(title).setItems(categories, action);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Switches the sort and re-sorts the visible rows in place, then updates the sort letter and
     * redraws.
     */
    private void applySort(int which) {

        // Picking the current option is a no-op, which also leaves previousSortIndex2 untouched.
        if (getSortIndex() == which) {
            return;
        }
        // The old index is kept for navigateBack. For example, moving from option 0 to option 2
        // leaves it at 0.
        previousSortIndex2 = sortIndex2;
        sortIndex2 = which;
        onSortSelected(getSortOptions()


                .get(sortIndex2));
        // Only visibleItems is re-sorted; baseItems and the stored level keep their order.
        visibleItems = sorter.sortItems(visibleItems, getSortOptions().get(sortIndex2));
        sectionLetter.setText(getSortOptions()


                .get(sortIndex2).getName().substring(0, 1));
        adapter2.notifyDataSetChanged();
    }

    @Override
    public int getSortIndex() {
        return sortIndex2;
    }

    /**
     * Rebuilds the selection from the rows now visible. Rows hidden by the search filter stay
     * unselected.
     */
    @Override
    public void selectAll() {
        selectedItems.clear();
        for (ListItem<T> item : visibleItems) {
            if (!selectedItems.contains(item)) {
                selectedItems

                        .add(item);
            }
        }


        adapter2.notifyDataSetChanged();
    }

    /**
     * The counter text is not updated here; resetSearch does that.
     */
    @Override
    public void clearSelection() {

        selectedItems.clear();
        adapter2.notifyDataSetChanged();
    }

    @Override
    public void notifyAdapter() {
        adapter2.notifyDataSetChanged();
    }

    /**
     * Clears the selection, resets the counter, redraws, and reapplies the stored search text
     * through a fresh filter.
     */
    @Override
    public void resetSearch() {
        if (selectedItems == null) {
            return;
        }
        selectedItems

                .clear();
        if (selectionCount != null) {
            selectionCount.setText(selectedItems

                    .size() + " " + getString(R.string.restore_action));
        }
        notifyAdapter();
        adapter2.getFilter().filter(searchText2);
    }

    @Override
    public void refreshItem(int i) {
        adapter2.notifyItemChanged(i);
    }

    @Override
    public void setClickable(boolean clickable) {
        this.selectable = clickable;
    }

    @Override
    public boolean isClickable() {
        return selectable;
    }

    /**
     * Shows or hides the progress bar on the UI thread. The call is dropped while detached or
     * while the activity is finishing, and nothing happens before the bar exists.
     */
    @Override
    public void setLoadingVisible(boolean loading) {
        if (loading) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar2 != null) {
                            progressBar2.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar2 != null) {
                            progressBar2.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setCustomTitle(String title) {
        this.subtitle = title;
    }

    // current collection
    @Override
    public String getCurrentCollection() {
        return currentSort;
    }

    /**
     * Changes the collection, updates the label, and asks the subclass to rebuild its list.
     * switchCollection below only schedules a UI update and does not recompute visibleItems.
     */
    @Override
    public void setCurrentCollection(String title) {
        currentSort = title;
        sortLabel2.setText(currentSort);
        refreshCollectionList();
    }

    /**
     * Only when the grid is active does this re-read the span count for the new configuration. The
     * list is then hidden and the manager reassigned, and forceRelayout makes the list visible
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridEnabled2 && layoutIndex2 == 0) {
            gridLayoutManager2.setSpanCount(getResources().getInteger(R.integer.grid_span_count));
            recyclerView2.setVisibility(View.INVISIBLE);
            recyclerView2.setLayoutManager(gridLayoutManager2);
            forceRelayout();
        }
    }

    // Notify the visible grid cells after a new span count is set.
    @Override
    protected void forceRelayout() {
        // After 800 ms, rebinds only the range of visible grid positions. For example, first 4 and
        // last 11 gives 11 - 4 + 1 = 8 rows starting at 4. The list is then made visible again
        // whether or not an adapter exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter2 != null) {
                    int childCount = gridLayoutManager2.findFirstVisibleItemPosition();
                    int count = gridLayoutManager2.findLastVisibleItemPosition() - childCount + 1;
                    adapter2.notifyItemRangeChanged(childCount, count);
                }
                recyclerView2.setVisibility(View.VISIBLE);
            }
        }, 800);
    }

    /**
     * Reads the same flag that setEmptyShown writes. scheduleUiUpdate uses it to decide on the
     * empty state.
     */
    @Override
    protected boolean isEmptyShown() {
        return loading;
    }

    @Override
    protected void setEmptyShown(boolean isEmptyShown) {
        loading = isEmptyShown;
    }

    @Override
    public View getRootView() {
        return rootView2;
    }

    @Override
    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Returns the request manager whose lifecycle onStart and onStop control.
     */
    protected ErrorHandlingSpiceManager switchLayout() {
        return roboSpiceManager;
    }

    @Override
    public void switchCollection(String title) {
        currentSort = title;
        refreshView();
    }

    // Some additional settings.
    @Override
    public void setShowLayoutToggle(boolean enableToggle) {
        this.viewToggleEnabled = enableToggle;
        refreshView();
    }

    @Override
    public boolean isShowLayoutToggle() {
        return viewToggleEnabled;
    }

    /**
     * This flag decides whether the sort and search container is visible in single mode.
     */
    @Override
    public void setShowSortLayout(boolean enableSort) {
        this.searchEnabled = enableSort;
        refreshView();
    }

    /**
     * No refresh is scheduled here, so the change takes effect at the next UI update.
     */
    public void setFilterEnabled(boolean enableFilter) {
        this.filterEnabled = enableFilter;
    }


    /**
     * Takes effect only for rows bound after this call.
     */
    public void setItemsClickable(boolean isClickable) {
        itemsClickable = isClickable;
    }

    public void setMultiSelectOnly(boolean isMultiSelectOnly) {
        this.multiSelectOnly = isMultiSelectOnly;
    }

    @Override
    public boolean isShowSortLayout() {
        return searchEnabled;
    }

    @Override
    public void setListEnabled(boolean enabled) {
        this.listEnabled2 = enabled;
        refreshView();
    }

    @Override
    public boolean isListEnabled() {
        return listEnabled2;
    }

    @Override
    public void setGridEnabled(boolean enabled) {
        this.gridEnabled2 = enabled;
        refreshView();
    }

    @Override
    public boolean isGridEnabled() {
        return gridEnabled2;
    }

    @Override
    public void setCollectionArrowEnabled(boolean enableArrow) {
        this.sortEnabled = enableArrow;
    }

    @Override
    public boolean isCollectionArrowEnabled() {
        return sortEnabled;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adapter2;
    }

    /**
     * Maps the system back action to the toolbar's own back action while that button is on screen:
     * leaving multiple mode, or popping a nested level in single mode. Returns false otherwise,
     * including in restore mode, so the host handles it.
     */
    @Override
    public boolean consumeBackPress() {
        if (selectionMode2 == SelectionMode.MULTIPLE && backButton.isShown()) {
            backButton.performClick();
            return true;
        } else if (selectionMode2 == SelectionMode.SINGLE && navigateBackButton.isShown()) {
            navigateBackButton.performClick();
            return true;
        }

        return false;
    }

    public abstract String getItemSubtitle(T item);

    /**
     * Removes the first pending related item that equals the argument.
     */
    @Override
    protected void removePendingItem(TypedItem item) {
        pendingSelection2.remove(item);
    }

    /**
     * Base for item row holders. onCreateViewHolder calls findViews once after construction, and
     * onBindViewHolder calls bindItem on every bind.
     */
    private abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public View getItemView() {
            return view;
        }

        public abstract void bindItem(int position);

        public abstract void findViews(View itemView);

    }

    /**
     * Popup anchored to a view. It measures its content, opens above or below the anchor depending
     * on which side has more room, shrinks its list when space is short, places an arrow under the
     * anchor's centre, and picks an animation style.
     */
    public class PopupMenuHolder extends PopupBase {

        private ImageView upArrow;

        private ImageView downArrow;

        private LinearLayout container;

        private ListView listView;

        private Button actionButton;

        private View hostView;

        private Context context;

        private TextView titleText;
        private final View contentView3;
        private final LayoutInflater inflater;

        private List<AudioBookInfo> entries = new ArrayList<>();
        /**
         * Animation variants used by applyAnimation: left, right, centre and alternate styles,
         * plus style 5, which picks left, centre or right from the arrow's position.
         */
        protected final static int ANIM_STYLE_1 = 1;
        protected final static int ANIM_STYLE_2 = 2;
        protected final static int ANIM_STYLE_3 = 3;
        protected final static int ANIM_STYLE_4 = 4;
        protected final static int ANIM_STYLE_5 = 5;

        /**
         * The arrow stays hidden unless this flag is set.
         */
        private boolean arrowVisible = false;
        private boolean dismissable = true;
        /**
         * Set in the constructor. show2 resizes the container only while it is false.
         */
        private boolean initialized = false;

        private int arrowStyle;


        public PopupMenuHolder(View view, int id) {
            super(view);
            initialized = true;
            this.hostView = view;
            this.context = view.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView3 = inflater.inflate(id, null);

            setContentView(contentView3);

            // A popup gravity of 0 selects the left-aligned animations; any other gravity selects
            // the centred ones.
            if (getPopupGravity() == 0) {
                arrowStyle = ANIM_STYLE_1;
            } else {
                arrowStyle = ANIM_STYLE_3;
            }

        }

        public View getContentView() {
            return contentView3;
        }

        /**
         * Measures the content at its wrapped size, works out a horizontal position that keeps it
         * on screen, chooses a vertical offset above or below the anchor, then sets the arrow and
         * animation before showing.
         */
        public void show2() {
            if (!initialized) {
                resizeContainer();
            }
            preparePopup();

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int adjustment = 0;

            Rect anchorRect =
                    new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                            + anchor.getHeight());

            // Measure the content to get its wrapped size
            contentView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The content is measured so its natural height and width can be compared with the
            // space around the anchor.
            contentView3.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int rootHeight = contentView3.getMeasuredHeight();
            int rootWidth = contentView3.getMeasuredWidth();

            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();

            int xPos;

            // Align with the anchor's right edge when the popup would run off the screen
            if (anchorRect.left + rootWidth > screenWidth) {
                // Aligns the right edges. For example, anchor left 900 and width 100 with content
                // 300 on a 1080 screen gives 900 + 300 > 1080, so x = 900 - (300 - 100) = 700.
                xPos = anchorRect.left - (rootWidth - anchor.getWidth());
            } else {
                // An anchor wider than the content centres the content under it; otherwise the
                // content starts at the anchor's left edge.
                if (anchor.getWidth() > rootWidth) {
                    xPos = anchorRect.centerX() - (rootWidth / 2);
                } else {
                    xPos = anchorRect.left;
                }
            }

            // Opens above when more space lies above the anchor than below. For example, anchor
            // top 1500 and bottom 1600 on a 1920 screen gives 1500 > 320, so it opens above.
            boolean onTop = (anchorRect.top > screenHeight - anchorRect.bottom) ? true : false;
            if (onTop) {
                // When the content is taller than the space above, the list is shrunk to the
                // anchor's top minus its height and a fixed offset of 15 is used. Otherwise the
                // offset is top minus content height.
                if (rootHeight > anchorRect.top) {
                    adjustment = 15;
                    listView.getLayoutParams().height = anchorRect.top - anchor.getHeight();
                } else {
                    adjustment = anchorRect.top - rootHeight;
                }
            } else {
                // Below the anchor the offset is the anchor's bottom, and the list is capped at
                // the height left under it.
                adjustment = anchorRect.bottom;

                if (rootHeight > screenHeight - anchorRect.bottom) {
                    listView.getLayoutParams().height = screenHeight - anchorRect.bottom;
                }
            }

            // The arrow's position is given relative to the popup's computed left edge, so it sits
            // under the anchor's centre.
            showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX() - xPos);

            applyAnimation(screenWidth, anchorRect.centerX(), onTop);

            int gravity = getPopupGravity();
            // The horizontal offset passed is 0; xPos only places the arrow.
            popup.showAtLocation(anchor, gravity, 0, adjustment);
        }

        /**
         * Positions the arrow for the chosen side and hides the other one. It returns early unless
         * both arrows exist.
         */
        private void showArrow(int whichArrow, int requestedX) {
            final View showArrow = (whichArrow == R.id.arrow_up) ? upArrow : downArrow;
            final View hideArrow = (whichArrow == R.id.arrow_up) ? downArrow : upArrow;

            if (downArrow == null || upArrow == null) {
                return;
            }

            final int arrowWidth = upArrow.getMeasuredWidth();

            if (arrowVisible) {
                showArrow.setVisibility(View.VISIBLE);
            } else {
                showArrow.setVisibility(View.GONE);
            }

            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

            // Centres the arrow on the requested point. For example, requestedX 150 and arrow
            // width 20 give a left margin of 140.
            param.leftMargin = requestedX - arrowWidth / 2;

            hideArrow.setVisibility(View.GONE);
        }

        /**
         * Sets the popup's enter and exit style from arrowStyle. In every case the above or below
         * variant follows onTop.
         */
        private void applyAnimation(int screenWidth, int anchorOffset, boolean onTop) {

            switch (arrowStyle) {
                case ANIM_STYLE_1:

                    popup.setAnimationStyle((onTop) ? R.style.PopupAboveLeft
                            : R.style.PopupBelowLeft);

                    break;

                case ANIM_STYLE_2:

                    popup.setAnimationStyle((onTop) ? R.style.PopupAboveRight
                            : R.style.PopupBelowRight);

                    break;

                case ANIM_STYLE_3:

                    popup.setAnimationStyle((onTop) ? R.style.PopupAboveCenter
                            : R.style.PopupBelowCenter);

                    break;

                case ANIM_STYLE_4:

                    popup.setAnimationStyle((onTop) ? R.style.PopupAboveAlt
                            : R.style.PopupBelowAlt);

                    break;

                case ANIM_STYLE_5:
                    int arrowPos = anchorOffset - upArrow.getMeasuredWidth() / 2;

                    // For a 1080 px screen: arrow positions up to 270 use the left style, 271 to
                    // 809 the centre style, and 810 or more the right style.
                    if (arrowPos <= screenWidth / 4) {
                        popup.setAnimationStyle((onTop) ? R.style.PopupAboveLeft
                                : R.style.PopupBelowLeft);
                    } else if (arrowPos > screenWidth / 4
                            && arrowPos < screenWidth / 4 * 3) {
                        popup.setAnimationStyle((onTop) ? R.style.PopupAboveCenter
                                : R.style.PopupBelowCenter);
                    } else {
                        popup.setAnimationStyle((onTop) ? R.style.PopupAboveRight
                                : R.style.PopupBelowRight);
                    }

                    break;

                default:
                    break;
            }
        }

        /**
         * Resize container height
         */
        private void resizeContainer() {
            // Sizes the container from the anchor's vertical position, using the screen height
            // converted from dp.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int anchorYPos = location[1];
            int anchorHeight = anchor.getHeight();

            int screenHeight = ScreenUtils.dpToPx(context.getResources()
                    .getConfiguration().screenHeightDp, context);

            ViewGroup.LayoutParams params;

            // With the anchor in the lower half, the height is 70% of the distance from the top to
            // the anchor's bottom; otherwise it is 90% of the space below the anchor. For example,
            // a 2000 px screen with the anchor at 1200 and 100 high gives (1200 + 100) * 0.7 =
            // 910.
            if (anchorYPos > screenHeight / 2) {
                params = container.getLayoutParams();
                params.height = anchorYPos + anchorHeight;
                params.height = (int) (params.height * 0.7);
                container.setLayoutParams(params);
            } else {
                params = container.getLayoutParams();
                params.height = screenHeight - (anchorYPos + anchorHeight);
                params.height = (int) (params.height * 0.9);
                container.setLayoutParams(params);
            }
        }
    }

    /**
     * Holds a plain TextView that onBindViewHolder fills with the section header text.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(TextView itemView) {
            super(itemView);
            titleView = itemView;
        }
    }

    /**
     * Renders visibleItems directly, so its count, view types and bindings all index that shared
     * list. Any reassignment of the list must be followed by a notify.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements Filterable
    {

        /**
         * The span size lookup reads these constants to give headers the full width and items one
         * cell.
         */
        public static final int VIEW_TYPE_ITEM = 1;
        public static final int VIEW_TYPE_HEADER = 0;
        private int layoutId;


        public ItemAdapter(int layoutId) {
            super();
            this.layoutId = layoutId;
            // Each new adapter resets baseItems to the list visible at construction. That list is
            // what later searches scan.
            baseItems = visibleItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false);

                ItemViewHolder holder =
                        new BaseSelectableListFragment.ItemViewHolder(view) {
                    private TextView titleView;
                    private TextView authorView;
                    private ObLibraryImageView coverImage;
                    private TextView priceView;
                    private CheckBox checkBox;
                    private ProgressBar progressBar;
                    private View selectionOverlay;
                    private ImageView badgeView;
                    private int position;
                    private ImageButton moreButton;

                    /* asynchronous loading */
                    private String titleText = "";
                    private String authorText = "";
                    private String rankText = "";
                    // Holds a drawable resource id shown as the badge, or -1 for none.
                    private int selectedIndex = -1;
                    private int badgeRes = -1;
                    private boolean downloaded = true;
                    private boolean favorite = false;
                    private boolean leftBadge = false;
                    private boolean cornerBadge = false;

                    // Runs in the background job. It reads the row's item and caches its texts,
                    // badge ids and flags for bindText.
                    private void prepareData() {
                        ListItem<T> itemWrapper = visibleItems.get(position);
                        T item = itemWrapper.getItem();
                        titleText = getTitle(item);
                        authorText = getAuthor2(item);
                        rankText = getItemSubtitle(item);
                        selectedIndex = itemWrapper.getSelectedIndex();
                        downloaded = isDownloaded(item);
                        // The favourite flag only counts at the root level, so opening a related
                        // level is offered there and not on nested levels.
                        favorite = isFavorite(item)

                                && itemStack.size() <= 1;
                        badgeRes = indexOfItem(item);
                        leftBadge = removeItem(item);
                        cornerBadge = containsItem(item);
                    }

                    // Returns when the stored position no longer fits visibleItems, which can
                    // change while prepareData runs. Otherwise it applies the cached values on the
                    // UI thread.
                    private void bindText() {
                        if (visibleItems.isEmpty()
                                || position >= visibleItems.size()
                                || visibleItems
                                .get(position) == null) {
                            return;
                        }
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    coverImage.setShowLeftBadge(leftBadge);
                                    coverImage.setShowCornerBadge(cornerBadge);
                                    titleView.setText(titleText);
                                    authorView.setText(authorText);
                                    if (authorText == null || authorText.isEmpty()) {
                                        authorView.setVisibility(View.GONE);
                                    }
                                    priceView.setText(rankText);

                                    // Only pinned rows show a badge. selectedIndex takes priority
                                    // over badgeRes, and the four highlight drawables get the
                                    // highlight background instead of the plain one.
                                    if (visibleItems.get(position).isPinned()) {
                                        if (selectedIndex != -1) {
                                            if (selectedIndex == R.drawable.ic_highlight_badge_1
                                                    || selectedIndex == R.drawable.ic_highlight_badge_2
                                                    || selectedIndex == R.drawable.ic_highlight_badge_3
                                                    || selectedIndex == R.drawable.ic_highlight_badge_4) {
                                                badgeView.setBackgroundResource(R.drawable.bg_highlight_badge);
                                            } else {
                                                badgeView.setBackgroundResource(R.drawable.bg_badge);
                                            }
                                            badgeView.setImageResource(selectedIndex);
                                            badgeView.setVisibility(View.VISIBLE);
                                        } else if (badgeRes != -1) {
                                            if (badgeRes == R.drawable.ic_highlight_badge_1
                                                    || badgeRes == R.drawable.ic_highlight_badge_2
                                                    || badgeRes == R.drawable.ic_highlight_badge_3
                                                    || badgeRes == R.drawable.ic_highlight_badge_4) {
                                                badgeView.setBackgroundResource(R.drawable.bg_highlight_badge);
                                            } else {
                                                badgeView.setBackgroundResource(R.drawable.bg_badge);
                                            }
                                            badgeView.setImageResource(badgeRes);
                                            badgeView.setVisibility(View.VISIBLE);
                                        } else {
                                            badgeView.setVisibility(View.GONE);
                                        }

                                    } else {
                                        badgeView.setVisibility(View.GONE);
                                    }

                                    // In selection modes the checkbox stays invisible and is used
                                    // only as state. The overlay is hidden for rows that are in
                                    // selectedItems. In single mode the overlay marks downloaded
                                    // items instead.
                                    if (selectionMode2 == SelectionMode.MULTIPLE
                                            || selectionMode2 == SelectionMode.RESTORE) {
                                        checkBox.setVisibility(View.INVISIBLE);
                                        moreButton.setVisibility(View.GONE);
                                        if (selectedItems.contains(
                                                visibleItems.get(position))) {
                                            checkBox.setChecked(true);
                                            selectionOverlay.setVisibility(View.GONE);
                                        } else {
                                            checkBox.setChecked(false);
                                            selectionOverlay.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        checkBox.setVisibility(View.GONE);
                                        if (downloaded) {
                                            selectionOverlay.setVisibility(View.VISIBLE);
                                        } else {
                                            selectionOverlay.setVisibility(View.GONE);
                                        }
                                        moreButton.setVisibility(View.VISIBLE);

                                    }
                                    itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Taps are ignored after setClickable(false).
                                            if (!selectable) {
                                                return;
                                            }
                                            // In single mode a root-level favourite saves the
                                            // scroll position and opens its related items as a new
                                            // level. Other rows are passed to bindItemView.
                                            if (selectionMode2 == SelectionMode.SINGLE) {
                                                if (favorite) {


                                                    pushViewChange(position);
                                                    pendingSelection2
                                                            = getRelated(visibleItems
                                                            .get(position).getItem());
                                                    addNavigationLevel(pendingSelection2);

                                                } else {
                                                    bindItemView(view, position,
                                                            visibleItems.get(position));
                                                }
                                            } else { // multi-select mode
                                                // In selection modes favourites still open their
                                                // related level, but without saving the scroll
                                                // position.
                                                if (favorite) {
                                                    pendingSelection2
                                                            = getRelated(visibleItems
                                                            .get(position).getItem());
                                                    addNavigationLevel(pendingSelection2);
                                                } else {
                                                    // Tapping the checked row unselects it, and tapping
                                                    // another row clears the selection and selects only
                                                    // that row. Either way the first action then runs
                                                    // with the resulting selection, which may be empty.
                                                    if (multiSelectOnly) {
                                                        if (checkBox.isChecked()) {
                                                            checkBox.setChecked(false);
                                                            selectedItems
                                                                    .remove(visibleItems
                                                                            .get(position));
                                                        } else {
                                                            clearSelection();
                                                            checkBox.setChecked(true);
                                                            if (!selectedItems
                                                                    .contains(visibleItems
                                                                            .get(position))) {
                                                                selectedItems
                                                                        .remove(visibleItems
                                                                                .get(position));
                                                                selectedItems
                                                                        .add(visibleItems
                                                                                .get(position));
                                                            }

                                                        }
                                                        performAction(getActions().get(0),
                                                                selectedItems);
                                                    } else {
                                                        // Flips the hidden checkbox and keeps selectedItems
                                                        // and the overlay in step with it. The contains
                                                        // check stops a row from being added twice.
                                                        checkBox.setChecked(!checkBox.isChecked());
                                                        if (checkBox.isChecked()) {

                                                            if (!selectedItems
                                                                    .contains(visibleItems
                                                                            .get(position))) {
                                                                selectedItems
                                                                        .remove(visibleItems
                                                                                .get(position));
                                                                selectedItems
                                                                        .add(visibleItems
                                                                                .get(position));
                                                            }
                                                            selectionOverlay.setVisibility(View.GONE);
                                                        } else {
                                                            selectedItems
                                                                    .remove(visibleItems
                                                                            .get(position));
                                                            selectionOverlay.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    });
                                    // Favourites have no more button. In selection modes the
                                    // button has no click action, and in single mode it opens the
                                    // format menu for this row.
                                    if (favorite) {
                                        moreButton.setVisibility(View.GONE);
                                    } else {
                                        moreButton.setVisibility(View.VISIBLE);
                                        if (selectionMode2 == SelectionMode.MULTIPLE || selectionMode2 == SelectionMode.RESTORE) {
                                            moreButton.setOnClickListener(null);
                                        } else {
                                            moreButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(final View view) {

                                                    ListItem<T> item = visibleItems.get(position);
                                                    // The row is cast to DetailIssueItem for the menu.
                                                    // Open maps to a row click, and delete, info and
                                                    // update map to setItemAt, insertItem and addItem
                                                    // for this position.
                                                    new FormatMenu(getActivity(), view, (DetailIssueItem) item, isLoading()).setListener(new FormatMenu.FormatMenuListener() {
                                                        @Override
                                                        public void onOpen() {
                                                            itemView.performClick();
                                                        }

                                                        @Override
                                                        public void onDelete() {
                                                            setItemAt(position, visibleItems.get(position));
                                                        }

                                                        @Override
                                                        public void
                                                        onInfo() {

                                                            insertItem(position, visibleItems.get(position));


                                                        }

                                                        @Override
                                                        public void onUpdate() {
                                                            addItem(visibleItems.get(position));


                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                    checkBox.setClickable(false);
                                    // Runs after the visibility choices above, so it overrides
                                    // them and leaves the button invisible.
                                    if (!itemsClickable) {
                                        moreButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    // Skips rows whose item is null. Otherwise it clears the previous cover,
                    // records the position, sets the progress bar, then starts the background data
                    // preparation and the cover load.
                    @Override
                    public void bindItem(final int position) {
                        if (visibleItems

                                .get(position).getItem() == null) {
                            return;
                        }

                        coverImage
                                .setImageBitmap(null);

                        this.position = position;

                        // The progress bar shows only for rows flagged selected. A rank of 0 makes
                        // it indeterminate. Otherwise, for example, scale 100, order 60 and rank
                        // 40 give a bar filled to 40 of 100 with the secondary fill at 60.
                        if (visibleItems

                                .get(position)

                                .isSelected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (visibleItems

                                    .get(position)

                                    .getRank() == 0) {
                                progressBar.setIndeterminate(true);
                            } else {
                                progressBar.setIndeterminate(false);
                                progressBar.setMax(
                                        visibleItems
                                                .get(position).getScale());
                                progressBar.setSecondaryProgress(
                                        visibleItems
                                                .get(position).getOrder());
                                progressBar.setProgress(
                                        visibleItems
                                                .get(position).getRank());
                            }
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        // prepareData runs in the background, and bindText runs when it finishes
                        // and then posts the view updates to the UI thread.
                        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>()
                                .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
                                    @Override
                                    public Object doAsync() {
                                        prepareData();
                                        return null;
                                    }
                                }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction() {
                            @Override
                            public void onResult(Object result) {
                                bindText();
                            }
                        }).create
                                ().start();

                        // Loads the cover as a bitmap with a placeholder and the appear animation.
                        // The source data is cached on disk.
                        Glide
                                .with(BaseSelectableListFragment
                                        .this.getActivity())
                                .load(getCoverUrl2(
                                        visibleItems
                                                .get(position)

                                                .getItem()))
                                .asBitmap
                                        ().animate(R.anim.cover_appear)

                                .placeholder(R.drawable.cover_placeholder)

                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(coverImage);
                    }

                    @Override
                    public void findViews(View itemView) {
                        titleView = (TextView) itemView.findViewById(R.id.item_title);
                        coverImage = (ObLibraryImageView) itemView
                                .findViewById(R.id.item_cover);
                        authorView = (TextView) itemView
                                .findViewById(R.id.item_author);
                        priceView = (TextView) itemView
                                .findViewById(R.id.item_subtitle);
                        checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
                        progressBar = (ProgressBar) itemView
                                .findViewById(R.id.item_progress);
                        selectionOverlay = itemView.findViewById(R.id.item_overlay);
                        badgeView = (ImageView) itemView.findViewById(R.id.item_badge);

                        moreButton = (ImageButton) itemView.findViewById(R.id.btn_more);

                    }

                };

                // View lookups happen once per holder, not on every bind.
                holder.findViews(view);
                return holder;
            } else if (viewType == VIEW_TYPE_HEADER) {
                // Header rows are bold TextViews with equal padding on every side.
                TextView header = new TextView(getActivity());
                header.setTypeface(header.getTypeface(), Typeface.BOLD);
                int px = (int) getResources().getDimension(R.dimen.section_header_padding);
                header.setPadding(px, px, px, px);
                return new BaseSelectableListFragment.HeaderViewHolder(header);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows show getSectionHeader for their item at text size 20.
            if (holder instanceof BaseSelectableListFragment.ItemViewHolder) {
                ((ItemViewHolder) holder).bindItem(position);
            } else if (holder instanceof BaseSelectableListFragment.HeaderViewHolder) {
                BaseSelectableListFragment.HeaderViewHolder headerHolder =
                        (HeaderViewHolder) holder;
                T item = visibleItems.get(position)
                        .getItem();
                headerHolder.titleView.setText(getSectionHeader(item));
                headerHolder.titleView.setTextSize(20);
            }
        }

        /**
         * Calls getSectionHeader on every call, so for a given item it must return the same kind
         * of value while that item is displayed.
         */
        @Override
        public int getItemViewType(int position) {
            T item =

                    visibleItems.get(position)
                            .getItem();

            if (getSectionHeader(item) != null) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        /**
         * Returns a new Filter on every call, so no filtering state carries over between calls.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence searchText) {
                    FilterResults results = new FilterResults();
                    List<ListItem<T>> matchedTitles = new ArrayList<>();
                    if (visibleItems == null) {
                        baseItems = visibleItems;
                    }
                    if (searchText != null) {
                        if (baseItems != null && baseItems.size() > 0) {


                            for (ListItem<T> listItem : baseItems) {
                                // Case-insensitive substring match on titles. For example, "moon"
                                // matches "Blue Moon Tales".
                                String name = getTitle(listItem.getItem()).toLowerCase();
                                String searchString = searchText.toString().toLowerCase();
                                if (name.contains(searchString)) {
                                    matchedTitles.add(listItem);
                                }
                            }
                        }
                        results.values = matchedTitles;
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence searchText, FilterResults results) {


                    // Replaces the rendered rows with the matches and redraws. baseItems keeps the
                    // full list, so a shorter query can match more rows again.
                    visibleItems = (List<ListItem<T>>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }


    public enum ItemAction {
        ADD, RENAME, DELETE
    }

}
