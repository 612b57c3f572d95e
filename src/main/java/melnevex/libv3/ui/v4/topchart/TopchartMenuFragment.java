/*
 * Displays a paged grid of top-chart shop items under two filter bars, acting as the view that a
 * TopchartPresenter drives. When the view is created and the adapter is empty, it asks the
 * presenter for the menu; the presenter's callbacks then fill the top filter, the bottom filter
 * and the grid through the View2 methods. Choosing a top entry reloads the bottom filter, choosing
 * a bottom entry reloads the grid, and scrolling to the end fetches the next page of 20. The
 * refreshing and reachedEnd flags, set by those callbacks, decide whether a scroll may start
 * another page request.
 */
package melnevex.libv3.ui.v4.topchart;
import melnevex.libv3.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.IssueListAdapter;
import melnevex.libv3.ui.v4.menu.BackMenuItem;
import melnevex.libv3.ui.v4.menu.MenuItem2;
import melnevex.libv3.utilities.SamplePlayer;

import org.springframework.util.CollectionUtils;

public class TopchartMenuFragment extends AnalyticsFragment2 implements TopchartContract.View2 {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RANKED = 1;
    /**
     * Key under which newInstance stores the content type's int value; getContentType reads it
     * back.
     */
    protected final static String KEY_ARGS_CONTENT_TYPE = "KEY_ARGS_CONTENT_TYPE";
    /**
     * Built in onCreate, and every load from this fragment goes through it.
     */
    private TopchartPresenter presenter;
    /**
     * Read only once, in onCreate, when the presenter is built, so a value set after onCreate
     * never reaches the presenter.
     */
    private int categoryId;
    protected TextView topFilterText, bottomFilterText;
    protected IssueListAdapter adapter;
    protected SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    protected ProgressBar topProgress, bottomProgress;
    /**
     * Copies of the last non-empty lists handed to the filters; the popups themselves use the list
     * captured in each click listener.
     */
    private List<MenuItem2> topFilterItems = new ArrayList<>(), bottomFilterItems = new ArrayList<>();
    private LinearLayout topFilterLayout, bottomFilterLayout;
    /**
     * reachedEnd turns true after an empty page is appended and is cleared by a swipe or a
     * selection; refreshing mirrors showRefreshing and hideRefreshing so the scroll listener can
     * see a load in flight.
     */
    private boolean reachedEnd, refreshing;
    /**
     * Shared with the presenter and the list adapter; started in onStart and stopped in onStop.
     */
    protected ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The content type travels as an int in the arguments Bundle, so it is still available after
     * the framework recreates the fragment.
     */
    public static TopchartMenuFragment newInstance(ContentType contentType) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ARGS_CONTENT_TYPE, contentType.getIntValue());
        TopchartMenuFragment fragment = new TopchartMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only an AnalyticsEvent of type REFRESH triggers a reload; every other event and argument
        // is ignored.
        if (arg instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) arg;
            if (event.getType() != AnalyticsEvent.REFRESH) {
                return;
            }
            showRefreshing();
            reload();
        }
    }

    @Override
    protected void onContentRebuilt() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets the content type from the arguments, the shop API from the shared
        // service instance, and the category id as it stands at this moment.
        presenter = new TopchartPresenter(this, spiceManager, getContentType(), AlacarteClientService.INSTANCE.getShopApi(), getCategoryId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topchart_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted checks keep a repeated onStart or onStop from starting or stopping the
        // manager twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topFilterLayout = (LinearLayout) view.findViewById(R.id.top_filter_layout);
        bottomFilterLayout = (LinearLayout) view.findViewById(R.id.bottom_filter_layout);
        topFilterText = (TextView) view.findViewById(R.id.top_filter_text);
        bottomFilterText = (TextView) view.findViewById(R.id.bottom_filter_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        topProgress = (ProgressBar) view.findViewById(R.id.top_progress);
        bottomProgress = (ProgressBar) view.findViewById(R.id.bottom_progress);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        setupList();

        // The adapter field outlives the view, so when the view is recreated over existing items
        // the menu is not fetched again.
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            loadMenu();
        }
    }

    protected void setReachedEnd(boolean value) {
        this.reachedEnd = value;
    }

    /**
     * Reports reachedEnd; the scroll listener stops paging while this is true.
     */
    public boolean rebuildContentFrame() {
        return reachedEnd;
    }

    private void setupList() {
        // Pulling to refresh clears the end-of-list flag so paging can resume after the reload.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setReachedEnd(false);
                reload();
            }
        });

        RecyclerView.LayoutManager layoutManager;
        // SKILLLANE uses its own column count, other types use grid_column_count when
        // AppConfig.useMultiColumnList is set, and otherwise one column. Every branch builds a
        // GridLayoutManager, which is the type the scroll listener checks for.
        if (getContentType() == ContentType.SKILLLANE) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.skilllane_column_count));
        } else {
            if (AppConfig.useMultiColumnList == true) {
                layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_column_count));
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 1);
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        addScrollListener(recyclerView);
        FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, null);
        // The adapter is created only once per fragment instance and is reattached to each new
        // RecyclerView.
        if (adapter == null) {
            adapter = new IssueListAdapter(getActivity(), spiceManager);
            adapter.setGridMode(true);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void addScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging math runs only for a GridLayoutManager; any other manager makes scrolling
                // a no-op.
                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // This is the position just past the last visible row: first
                    // visible position plus visible child count, e.g. 12 + 8 = 20.
                    int pastLastVisibleItem = visibleItemCount + firstVisibleItem;
                    // A total of 0 means nothing is laid out; returning here stops an empty list
                    // (0 == 0) from requesting a page at start 0.
                    if (pastLastVisibleItem == 0) {
                        return;
                    }
                    // A page is requested only when that position equals the item
                    // count and no load, swipe refresh or end-of-list state is active.
                    if (pastLastVisibleItem == totalItemCount && refreshing == false && !swipeRefresh.isRefreshing() && !rebuildContentFrame()) {
                        // The next page starts at the item count and asks
                        // for 20 items, the same size as the first page.
                        loadPage(totalItemCount, 20);
                    }
                }
            }
        });
    }

    /**
     * Builds a modal popup anchored to the filter bar. Rows show a back icon on the left for a
     * BackMenuItem, a next arrow on the right for an item with a non-empty child list, and no icon
     * otherwise.
     */
    private ListPopupWindow createPopup(View anchor, List<MenuItem2> items) {
        final ListPopupWindow popupWindow = new ListPopupWindow(anchor.getContext());
        popupWindow.setModal(true);
        popupWindow.setAnchorView(anchor);
        popupWindow.setDropDownAlwaysVisible(false);
        ArrayAdapter<MenuItem2> arrayAdapter = new ArrayAdapter<MenuItem2>(anchor.getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);

                // The row text comes from getTitle rather than from the ArrayAdapter's default
                // string for the item.
                MenuItem2 menuItem = items.get(position);
                textView.setText(menuItem.getTitle());
                if (menuItem instanceof BackMenuItem) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_back), null, null, null);
                } else if (menuItem.hasChildren() && !CollectionUtils.isEmpty(menuItem.getChildren())) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_next), null);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                return textView;
            }
        };
        popupWindow.setAdapter(arrayAdapter);
        // The popup width is set to the widest row measured below.
        popupWindow.setContentWidth(measureContentWidth(arrayAdapter));
        return popupWindow;
    }

    /**
     * Measures every row unconstrained and returns the widest measured width plus 16 dp converted
     * by ScreenUtils; for rows measuring 120, 180 and 150 px the result is 180 px plus that
     * padding.
     */
    private int measureContentWidth(ListAdapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final ListAdapter adapter = listAdapter;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is reused only while the view type stays the same; a new type resets it
            // to null so getView builds a fresh row.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                // The FrameLayout is created once and serves only as the parent passed to getView.
                mMeasureParent = new FrameLayout(getContext());
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth + ScreenUtils.dpToPx(16, getActivity());
    }

    private void showPopup(View anchor, List<MenuItem2> items) {
        ListPopupWindow popupWindow = createPopup(anchor, items);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(createItemClickListener(anchor, popupWindow, items));
        popupWindow.show();
    }

    /**
     * Handles one level of the top menu. A back entry reopens its stored parent level, an entry
     * with children opens a child level, and a leaf entry triggers loading.
     */
    private AdapterView.OnItemClickListener createItemClickListener(final View anchor, final ListPopupWindow popup, final List<MenuItem2> items) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem2 item = items.get(position);
                popup.dismiss();
                if (item instanceof BackMenuItem) {
                    BackMenuItem backItem = (BackMenuItem) item;
                    // A BackMenuItem carries the list of the level it was created from, and that
                    // list becomes the new popup's content.
                    ListPopupWindow nextPopup = createPopup(anchor, backItem.getChildItems());
                    nextPopup.setOnItemClickListener(createItemClickListener(anchor, nextPopup, backItem.getChildItems()));
                    nextPopup.show();
                } else if (item.hasChildren() && !CollectionUtils.isEmpty(item.getChildren())) {
                    // The children are copied, so inserting the back entry leaves the item's own
                    // list unchanged. For a level [A, B] where A has children [A1, A2], tapping A
                    // shows [Back, A1, A2], and Back returns to [A, B].
                    List<MenuItem2> children = new ArrayList<>(item.getChildren());
                    // If the first child is already a BackMenuItem, no second back entry is added.
                    if (!(children.get(0) instanceof BackMenuItem)) {
                        children.add(0, new BackMenuItem(items));
                    }
                    ListPopupWindow nextPopup = createPopup(anchor, children);
                    nextPopup.setOnItemClickListener(createItemClickListener(anchor, nextPopup, children));
                    nextPopup.show();
                } else {
                    // For a leaf, the presenter loads the bottom filter for that entry's URL, and
                    // the bar shows the entry's title.
                    onMenuItemSelected(item);
                    topFilterText.setText(item.getTitle());
                }
            }
        };
    }

    /**
     * Takes effect only when called before onCreate, since that is where the presenter is created.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    private int getCategoryId() {
        return this.categoryId;
    }

    public void logScreenView() {
        SamplePlayer.getInstance().stopIfPlaying();
    }

    /**
     * Called for a bottom-filter choice; it clears the end flag and has the presenter load page 0
     * of the chosen widget.
     */
    public void onItemSelected(MenuItem2 item) {
        setReachedEnd(false);
        presenter.onWidgetSelected(item.getUrl());
    }

    /**
     * Called for a top-menu leaf; the presenter then reloads the bottom filter, which in turn
     * loads the first widget.
     */
    public void onMenuItemSelected(MenuItem2 item) {
        setReachedEnd(false);
        presenter.onMenuSelected(item.getUrl());
    }

    /**
     * The presenter's widget URL stays empty until a page load has started, so a reload before
     * then starts over from the menu.
     */
    public void reload() {
        if (TextUtils.isEmpty(presenter.getWidgetUrl())) {
            loadMenu();
        } else {
            presenter.loadFirstPage(presenter.getWidgetUrl());
        }
    }

    /**
     * Further pages always use the widget URL the presenter last loaded.
     */
    protected void loadPage(int start, int limit) {
        presenter.loadWidgetPage(presenter.getWidgetUrl(), start, limit);
    }

    /**
     * Falls back to BOOK when there are no arguments or when the key is missing.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(KEY_ARGS_CONTENT_TYPE, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }

    private void loadMenu() {
        presenter.loadMenu();
    }

    /**
     * The same Runnable instances are posted each time, and the spinner change runs later on the
     * view's message queue.
     */
    private Runnable startRefreshing = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    };

    private Runnable stopRefreshing = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public void showTopProgress() {
        topProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomProgress() {
        bottomProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshing() {
        // The flag is set at once, while the spinner change is posted, so the scroll listener is
        // blocked from the moment the load starts.
        refreshing = true;
        swipeRefresh.post(startRefreshing);
    }

    @Override
    public void hideTopProgress() {
        topProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideBottomProgress() {
        bottomProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideRefreshing() {
        refreshing = false;
        swipeRefresh.post(stopRefreshing);
    }

    @Override
    public void showTopFilter(final List<MenuItem2> items) {
        // An empty list is ignored, which keeps the previous entries, the label and the click
        // listener.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        topFilterItems.clear();
        topFilterItems.addAll(items);
        // The label shows the first entry, which matches the presenter loading that first entry's
        // options.
        topFilterText.setText(items.get(0).getTitle());
        topFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup uses the list captured when the filter was shown, not the
                // topFilterItems copy.
                showPopup(v, items);
            }
        });
    }

    @Override
    public void showBottomFilter(final List<MenuItem2> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        bottomFilterItems.clear();
        bottomFilterItems.addAll(items);
        bottomFilterText.setText(items.get(0).getTitle());
        bottomFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom filter opens a single-level popup; picking an entry dismisses it,
                // reloads the grid for that entry and shows the entry's title.
                ListPopupWindow popupWindow = createPopup(v, items);
                popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupWindow.dismiss();

                        MenuItem2 item = items.get(position);
                        // A BackMenuItem reopens this popup by clicking the bar again before the
                        // selection below is handled.
                        if (item instanceof BackMenuItem) {
                            bottomFilterLayout.performClick();
                        }
                        onItemSelected(item);
                        bottomFilterText.setText(item.getTitle());
                    }
                });
                popupWindow.show();
            }
        });
    }

    @Override
    public void showWidgets(List<ShopItem> list) {
        // Replaces the entire item list, which is the path used for page 0 results.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendWidgets(List<ShopItem> list) {
        // An empty appended page marks the end of the list, so scrolling stops requesting more
        // until a swipe or a selection clears the flag.
        if (list.isEmpty()) {
            setReachedEnd(true);
        }
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        // Uses a long toast attached to the hosting activity.
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
    }

}
