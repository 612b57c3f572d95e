/*
 * Base fragment for a shop widget screen: a grid of items of type T with swipe-to-refresh, a sort
 * popup and a filter button, while subclasses supply the adapter, the content frame and every
 * network load. The root view is inflated once in onCreateView and then reused. onStart starts the
 * SpiceManager and rebuilds the content frame, and onStop asks the manager to stop. Choosing a
 * sort sets sortMode to 0 or 1 and calls loadWidgets or fetchWidgets, whereas swipe refresh and
 * sync events go through loadCurrentType, which maps the fragment's type to one of the key fields
 * and calls loadByKey. Results arrive through setItems, and finishLoading hides the dialog and
 * notifies the registered CompletionListener.
 */
package melnevex.libv3.ui.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.callback.LinkOpener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.callback.WidgetListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;
import melnevex.libv3.ui.topseller.TopSellerPopup;

public abstract class ShopWidgetFragment<T> extends AnalyticsFragment2 {
    protected static final int VIEW_GRID = 0;
    protected static final int VIEW_LIST = 1;

    protected TopSellerPopup topSellerFragment;
    protected TextView sortLabel;

    protected GridView gridView;
    protected ArrayAdapter<T> adapter;
    /**
     * List the subclass adapter displays; setItems swaps in a new reference rather than copying
     * entries into this one.
     */
    protected List<T> items = new ArrayList<T>();

    private LinearLayout filterButton;
    private LinearLayout sortButton;

    protected int selectedType;
    protected boolean firstLoad;

    protected WidgetRequestResult popularResult;
    protected WidgetRequestResult newestResult;
    protected WidgetRequestResult recommendResult;
    protected WidgetRequestResult featuredResult;
    protected WidgetRequestResult discountResult;
    protected int lastIndex = -1;
    protected boolean busy = false;
    private ProgressBar progressBar;
    /**
     * Robospice request manager, also handed to the WidgetClickHandler; it is started in onStart
     * and asked to stop in onStop, so requests have to run while the fragment is started.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected int selectedPosition = -1;
    protected boolean started;
    protected boolean loaded;
    protected boolean hasMore;
    protected boolean isLoading;
    /**
     * Current sort order: 0 is the recent sort and 1 the popular sort, matching the two labels in
     * the sort popup and the action menu.
     */
    protected int sortMode = 0;

    protected boolean showEmpty = true;

    protected List<T> bookItems = new ArrayList<T>();
    protected List<T> magazineItems = new ArrayList<T>();
    protected List<T> newspaperItems = new ArrayList<T>();
    protected List<T> audioItems = new ArrayList<T>();
    protected List<T> novelItems = new ArrayList<T>();
    protected int type;
    protected boolean needsRefresh;
    protected WidgetClickHandler presenter;
    /**
     * Keys handed to loadByKey by loadCurrentType, one per widget type value.
     */
    protected String keyPopular = "";
    protected String keyNewest = "";
    protected String keyRecommend = "";
    protected String keyFeatured = "";
    protected String keyTop = "";
    protected String keyBest = "";
    protected boolean pendingRefresh;
    private View rootView;
    private TabCallbacks host;
    private ListPopupWindow sortPopup;
    private boolean popupShown;
    protected MessageDialogHelper loadingDialog;
    /**
     * Notified by finishLoading; when null, finishing only hides the dialog.
     */
    private CompletionListener listener;

    // Sort selection from the action menu: position 0 and 1 match the two sort labels.
    private ActionMenu.ActionMenuListener menuListener = new ActionMenu.ActionMenuListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int menuId, int position, List<MenuItem2> menuItems) {
            // Each branch relabels the sort button with a trailing space and shows the progress
            // bar only when the mode actually changes; a change to mode 1 also requests
            // fetchWidgets for the current type.
            if (position == 0) {
                sortLabel.setText(getActivity().getString(R.string.sort_recent) + " ");
                if (sortMode != 0) {
                    showLoading();
                    sortMode = 0;
                }
            } else if (position == 1) {
                sortLabel.setText(getActivity().getString(R.string.sort_popular) + " ");
                if (sortMode != 1) {
                    showLoading();
                    sortMode = 1;
                    fetchWidgets(type);
                }
            }
        }
    };

    /**
     * Public no-argument constructor that lets the framework recreate the fragment; such an
     * instance keeps type 0 and has no host or presenter.
     */
    public ShopWidgetFragment() {

    }

    public ShopWidgetFragment(int type, TabCallbacks host) {
        this.type = type;
        this.host = host;
        // The click handler gets this fragment's SpiceManager, so its requests depend on the same
        // start and stop calls.
        presenter = new WidgetClickHandler(this, spiceManager, this.type);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) data;
            // Only sync events react: the swipe spinner is shown before the reload, and
            // swipeHelper is only set once the view has been created.
            if (event.getType() == AnalyticsEvent.EVENT_SYNC) {
                swipeHelper.setRefreshing(true);
                loadCurrentType();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets change columns here, since phones are fixed at one column in initViews;
        // notifying the adapter lays the cells out again for the new count.
        if (AppConfig.isTablet && gridView != null) {
            gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating once and caching rootView keeps the same views, listeners and adapter when the
        // view is requested again, so initViews runs only for the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_widget, container, false);
            initViews();
            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        Log.d("startservice", "start");
        // The subclass frame is rebuilt every time the fragment starts, after the request manager
        // is already running.
        rebuildContentFrame();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    @Override
    protected void onContentRebuilt() {

    }

    /**
     * Stops the refresh spinner, takes the given list, clears the empty state and shows the grid;
     * bindAdapter must have run first because adapter is dereferenced here.
     */
    public void setItems(List<T> items) {
        hideRefreshing();
        this.items = items;
        adapter.notifyDataSetChanged();
        showEmpty = false;
        showContent();
    }

    private void hideRefreshing() {
        if (swipeHelper != null) {
            swipeHelper.stopRefreshing(true);
        }
    }

    public void setWidgetListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void refreshWidgets() {
        if (topSellerFragment != null) {
            topSellerFragment.refresh();
        }
    }

    protected abstract void onFilterClicked(View view);

    protected abstract void bindAdapter();

    protected abstract void rebuildContentFrame();

    /**
     * Initialize all views.
     */
    private void initViews() {
        // Swipe refresh is wired first, and bindAdapter runs last so subclasses find gridView and
        // its column count already set.
        initSwipeRefresh();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        titleView = (TextView) rootView.findViewById(R.id.title_text);

        sortButton = (LinearLayout) rootView.findViewById(R.id.sort_button);
        sortLabel = (TextView) rootView.findViewById(R.id.sort_label);

        filterButton = (LinearLayout) rootView.findViewById(R.id.filter_button);
        // Both buttons share clickListener, which dispatches on the view id.
        filterButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);

        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        setupSortPopup();
        // Tablets take their column count from a resource; phones always show a single column.
        if (AppConfig.isTablet) {
            int numColumns = getResources().getInteger(R.integer.grid_columns);
            gridView.setNumColumns(numColumns);
        } else {
            gridView.setNumColumns(1);
        }
        bindAdapter();
    }

    private void initDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    private void setupSortPopup() {
        sortPopup = new ListPopupWindow(getActivity());
        final List<String> labels = new ArrayList<>();
        // Labels come from the resources of BaseLibraryUtils.FRAGMENT_ACTIVITY, and the same
        // strings are captured as firstLabel and secondLabel so the click handler can match rows
        // by text.
        final Resources res = BaseLibraryUtils.FRAGMENT_ACTIVITY.getResources();
        String recentStr = res.getString(R.string.sort_recent);
        String popularStr = res.getString(R.string.sort_popular);
        final String firstLabel = recentStr;
        final String  secondLabel= popularStr;
        labels.add(recentStr);
        labels.add(popularStr);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getActivity(), R.layout.item_sort_option, labels);
        sortPopup.setAdapter(adapter);
        sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row is identified by comparing its text, ignoring case, with the
                // captured labels; the first label reloads through loadWidgets and the second
                // through fetchWidgets, each only when sortMode changes, so picking the current
                // sort does not reload.
                if (labels.get(position).equalsIgnoreCase(firstLabel)) {
                    if (sortMode != 0) {
                        sortLabel.setText(firstLabel + " ");
                        showLoading();
                        sortMode = 0;
                        loadWidgets(ShopWidgetFragment.this.type);
                    }
                } else if (labels.get(position).equalsIgnoreCase(secondLabel)) {
                    sortLabel.setText(secondLabel + " ");
                    if (sortMode != 1) {
                        showLoading();
                        sortMode = 1;
                        fetchWidgets(type);
                    }
                }
                // The popup closes after any row click.
                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
            }
        });
    }

    public void showLoading() {
        // Shows only the progress bar; showContent is what hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private RefreshController swipeHelper;
    /**
     * A swipe gesture reloads the current widget type through loadCurrentType.
     */
    private Resettable swipeRefreshListener = new Resettable() {
        @Override
        public void reset() {
            loadCurrentType();
        }
    };

    private void initSwipeRefresh() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeHelper = new RefreshController(getActivity(), swipeLayout, swipeRefreshListener);
    }

    private void loadCurrentType() {
        // Maps type to a key: 0 newest, 1 popular, 2 recommend, 3 featured, 5 top, 6 best. Type 4
        // and any other value fall to default, so for example a swipe on type 4 never reaches
        // loadByKey.
        selectedType = type;
        switch (selectedType) {
            case 0:
                loadByKey(keyNewest);
                break;
            case 1:
                loadByKey(keyPopular);
                break;
            case 2:
                loadByKey(keyRecommend);
                break;
            case 3:
                loadByKey(keyFeatured);
                break;
            case 5:
                loadByKey(keyTop);
                break;
            case 6:
                loadByKey(keyBest);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.filter_button) {
                onFilterClicked(view);
            } else if (view.getId()== R.id.sort_button) {
                // The popup is normally built in initViews; this builds it if a click arrives
                // while it is absent.
                if (sortPopup == null) {
                    setupSortPopup();
                }
                // popupShown drives the toggle: the first click opens the popup anchored to the
                // sort button, and the next click on the button dismisses it.
                if (popupShown) {
                    sortPopup.dismiss();
                    popupShown=false;
                } else {
                    sortPopup.setAnchorView(view);
                    sortPopup.show();
                    popupShown = true;
                }
            }
        }
    };

    protected abstract void fetchWidgets(int type);

    protected abstract void loadWidgetsPage(int index, int type);

    protected abstract void loadWidgets(int type);

    protected abstract void loadByKey(String key);

    protected void finishLoading() {
        // Hides the loading dialog before notifying the listener; loadingDialog is created in
        // onCreate, so this must not run before it.
        loadingDialog.hide();
        if (listener != null) {
            listener.onComplete();
        }
    }

    protected List<WidgetInfo> filterByContentType(List<WidgetInfo> input, int type) {
        // Null or empty input returns a new empty list without the All placeholder.
        if (org.springframework.util.CollectionUtils.isEmpty(input)) {
            return new ArrayList<>();
        }
        List<WidgetInfo> widgetInfoList = new ArrayList<WidgetInfo>();
        // A placeholder WidgetInfo titled All is the first entry before sorting.
        WidgetInfo info = new WidgetInfo();
        info.setTitle("All");
        widgetInfoList.add(0, info);
        // Types without a matching case keep the book key.
        String filterKey =  "book";
        if (type == ContentType.BOOK.getIntValue()) {
            filterKey = "book";
        } else if (type == ContentType.MAGAZINE.getIntValue()) {
            filterKey = "magazine";
        } else if (type == ContentType.NEWSPAPER.getIntValue()) {
            filterKey = "newspaper";
        } else if (type == ContentType.DISNEYBOOK.getIntValue()) {
            filterKey = "disney";
        } else if (type == ContentType.NOVEL.getIntValue()) {
            filterKey = "novel";
        }

        for (WidgetInfo widgetInfo : input) {
            // Matching is a case-insensitive substring test: for the magazine type a widget titled
            // Magazine Deals matches, and its subwidgets are inserted at index 1 right after the
            // placeholder, so a later match lands ahead of an earlier one until the sort.
            if (widgetInfo.getTitle().toLowerCase().contains(filterKey)) {
                widgetInfoList.addAll(1, widgetInfo.getSubListSubwidgets());
            }
        }

        // The final order, including where All ends up, is decided by WidgetInfoOrderComparator.
        Collections.sort(widgetInfoList, new WidgetInfoOrderComparator());

        return new ArrayList<WidgetInfo>(widgetInfoList);
    }

    protected abstract void showMessage(String str);

    protected LinkOpener widgetCallback = new LinkOpener() {
        @Override
        public void openUrlAtPositionWithFlag(String url, int sectionSize, boolean isFree) {

        }

        @Override
        public void openUrlWithFlag(String uuid, boolean forceRedirect) {
            // forceRedirect reloads a page of widgets, passing sortMode as the index argument of
            // loadWidgetsPage; otherwise the uuid is shown as a message.
            if (forceRedirect) {
                loadWidgetsPage(sortMode, type);
            } else {
                showMessage(uuid);
            }
        }

        @Override
        public void openUrl(String url) {
            showMessage(url);
        }

        @Override
        public void openUrlAtPosition(String url, int userData) {

        }
    };

    protected WidgetListener titleCallback = new WidgetListener() {
        @Override
        public void onTitleSelected(String text) {
            titleView.setText(text + "  ");
        }

        @Override
        public void onWidgetSelected(WidgetInfo info, int position) {

        }
    };
    protected TextView titleView;

}
