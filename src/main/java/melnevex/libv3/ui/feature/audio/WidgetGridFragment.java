/*
 * Shows a widget's sub-widgets in a scrolling grid and pages in more of them as the user reaches
 * the end. Each cell is a BookFeatureView bound to a TypedWidgetInfoItem with the fragment's
 * display type. The constructor takes the first list from the request result, and onCreateView
 * builds the swipe-refresh controller and the grid, whose adapter reads the widgets field
 * directly. Scrolling to the last item sends a sub-widget request from the current count; a
 * non-empty page is appended and setWidgets redraws the grid and clears the loading flag. The
 * SpiceManager is started in onStart and stopped in onStop, and it is shared with the click
 * handler, the cells and the deep-link router.
 */
package melnevex.libv3.ui.feature.audio;
import melnevex.libv3.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class WidgetGridFragment extends Fragment {

    /**
     * Display type passed on to the widget views
     */
    private int displayType;
    /**
     * Set to true when a page request is sent; while it is true, further scroll callbacks send no
     * request.
     */
    private boolean loadingMore = false;

    /**
     * Root View
     */
    private View rootView;

    /**
     * Data in form of {@link WidgetInfo}
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

    /**
     * {@link melnevex.lib.ui.custom.RefreshController} instance
     */
    private RefreshController refreshController;

    /**
     * {@link SpiceManager} instance
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * {@link melnevex.libv3.callback.WidgetClickHandler} instance
     */
    private WidgetClickHandler requestHelper;

    /**
     * {@link ArrayAdapter} instance
     */
    private ArrayAdapter<WidgetInfo> gridAdapter;

    /**
     * WidgetRequest data to this fragment.
     */
    private melnevex.libv3.service.shop.WidgetRequestResult requestResult;
    /**
     * Handed to the RefreshController built in onCreateView.
     */
    private Resettable refreshListener;

    /**
     * Fields set by the three-argument constructor keep their defaults here: displayType 0,
     * requestResult and requestHelper null, and widgets an empty list.
     */
    public WidgetGridFragment() {
        super();
    }

    public WidgetGridFragment(int displayType, melnevex.libv3.service.shop.WidgetRequestResult requestResult, Resettable refreshListener) {
        super();
        this.displayType = displayType;
        this.refreshListener = refreshListener;
        this.requestResult = requestResult;
        // The grid shows this list object itself, and later pages are added to it in place.
        this.widgets = requestResult.getResult().getSubListSubwidgets();
        // The click handler gets this fragment's SpiceManager, so its requests share the lifecycle
        // managed in onStart and onStop.
        this.requestHelper = new WidgetClickHandler(this, spiceManager, displayType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_widget_grid, container, false);

        // Both helpers look up views inside rootView, so rootView must be inflated before they
        // run.
        initSwipeRefresh(refreshListener);
        setupGrid();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted check keeps a repeated onStart from starting the manager twice, and no
        // start is tried while the activity is absent or finishing.
        if(!spiceManager.isStarted() && getActivity() != null && !getActivity().isFinishing())
            spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Hides any refresh indicator before requests are stopped.
        setRefreshing(false);
        if(spiceManager.isStarted())
            spiceManager.shouldStop();
        // Clears the shared image loader's in-memory cache each time the fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Init SwipeRefresh
     */
    private void initSwipeRefresh(Resettable refreshListener)
    {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshController = new RefreshController(getActivity(), swipeRefreshLayout, refreshListener);
    }

    /**
     * Does nothing until onCreateView has created the controller; otherwise passes the flag on to
     * stopRefreshing.
     */
    public void setRefreshing(boolean refreshing)
    {
        if(refreshController != null)
            refreshController.stopRefreshing(refreshing);
    }

    private void setupGrid() {
        GridView gridView = (GridView)rootView.findViewById(R.id.grid_view);
        gridAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one and otherwise creates a new
                // BookFeatureView; either way it is rebound to the widget at this position.
                BookFeatureView item = (BookFeatureView) (convertView == null ?
                        new BookFeatureView(getContext(), spiceManager, requestHelper, displayType) : convertView);
                item.bind(new TypedWidgetInfoItem(widgets.get(position), displayType));
                return item;
            }

            @Override
            public int getCount() {
                // The adapter is built with no items of its own, so the count and the items both
                // come from the widgets field.
                return widgets == null ? 0 : widgets.size();
            }
        };
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The router gets the whole list and the tapped position along with the link and
                // the mature-content flag.
                DeepLinkRouter2.openLink(widgets.get(position).getLinkUrl(), widgets, position, getActivity(), spiceManager, displayType, widgets.get(position).isMatureContent());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item becomes visible
                final int lastItem = firstVisibleItem + visibleItemCount;
                // lastItem is 0 when no rows are visible yet, for example before layout, so no
                // request is made then.
                if (lastItem == 0)
                    return;
                // The loadingMore flag allows one page request at a time; it is cleared in
                // setWidgets and by a failed page, so only an empty page stops further loading.
                if (lastItem == totalItemCount && !loadingMore) {
                    // Example: with 48 items and rows through index 47 visible, lastItem is 48 and
                    // equals totalItemCount, so a page of 48 starting at index 48 is requested.
                    loadingMore = true;
                    loadSubWidgets(totalItemCount, 48);
                }
            }
        });
    }

    /**
     * notifyDataSetInvalidated tells the grid its current data is no longer valid; does nothing
     * before setupGrid has built the adapter.
     */
    public void invalidateGrid() {
        if(gridAdapter != null)
            gridAdapter.notifyDataSetInvalidated();
    }

    /**
     * Sub-Widgets Loader
     */
    private void loadSubWidgets(int startIndex, int count)
    {
        // The page is asked for using the id of the widget this fragment was built with, from
        // startIndex for count items.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(requestResult.getResult().getId(), startIndex, count);

        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult result) {
                appendSubWidgets(result);
            }

            private void appendSubWidgets(SubWidgetRequestResult result)
            {
                if (result.getResult().size() == 0) return;

                // New items are appended to the same list the adapter reads, then passed back
                // through setWidgets to redraw.
                widgets.addAll(result.getResult());
                setWidgets(widgets);
            }
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clearing the flag lets the next scroll to the end send the same start index
                // again.
                loadingMore = false;
            }
        });
    }

    /**
     * Stores the list, tells the adapter to redraw, then clears loadingMore; gridAdapter is used
     * without a null check, so this must follow onCreateView.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        gridAdapter.notifyDataSetChanged();
        loadingMore = false;
    }
}
