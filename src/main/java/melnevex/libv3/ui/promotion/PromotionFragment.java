/*
 * Shows a staggered grid of promotions, filtered by a spinner built from the sub-widgets of the
 * "0.promotions" widget. onStart starts the SpiceManager and, while firstLoad is set, requests the
 * widgets. A successful response fills the spinner and enables pull-to-refresh. Each spinner
 * selection clears the grid and requests the first 20 promotions; scrolling to the end then
 * requests further pages using the current item count as the offset. The promotions list is the
 * same instance the adapter reads, so every change is a clear or append followed by
 * notifyDataSetChanged. The loading, firstLoad and refreshing flags decide which of these paths a
 * scroll or a response takes.
 */
package melnevex.libv3.ui.promotion;
import melnevex.libv3.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.service.shop.GetPromotionRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.promotion.adapter.PromotionListAdapter;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class PromotionFragment extends AnalyticsFragment implements AdapterView.OnItemClickListener, PromotionClickListener {
    private static final String TAG = "StaggeredGridActivityFragment";
    /**
     * Sub-widgets from the latest widget response; the whole list is replaced on each success.
     */
    public List<WidgetInfo> widgets = new ArrayList<>();
    protected ProgressBar progressBar;
    /**
     * Started in onStart and stopped in onStop, so requests are only executed between those calls.
     */
    protected SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    private MessageDialogHelper progressDialog;
    /**
     * Id of the selected sub-widget; the first page and every later page are requested with it,
     * and it stays empty until widgets load.
     */
    private String widgetId = "";
    private TextView emptyView;
    /**
     * Never reassigned, only cleared and appended, because the adapter keeps a reference to this
     * exact list.
     */
    private List<GetPromotionInfo> promotions = new ArrayList<>();
    private RecyclerView recyclerView;
    private AppCompatSpinner spinner;
    private RefreshController pullToRefresh;
    private PromotionListAdapter adapter;
    private View rootView;
    /**
     * True while a next-page request is outstanding, which stops scroll events from sending more
     * page requests.
     */
    private boolean loading;
    /**
     * Stays true until a first-page response arrives; until then, scrolling never pages and each
     * onStart requests the widgets again.
     */
    private boolean firstLoad = true;
    private Resettable refreshListener = new Resettable() {
        @Override
        public void reset() {
            reload();
        }
    };
    /**
     * Set by reload; loadPromotions then skips the progress bar and replaces the list instead of
     * appending, then ends the refresh indicator.
     */
    private boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Promotion Tab");
        // A retained instance keeps rootView, adapter and promotions across configuration changes,
        // which is why onCreateView and onActivityCreated reuse them when present.
        this.setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only once and returned again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }

        return rootView;
    }

    protected void showProgress() {
        animateVisible(progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // With change animations off, changed items are redrawn in place instead of cross-fading.
        if (this.recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        emptyView = (TextView) getView().findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        // Created once and bound to the shared promotions list, so a recreated view reuses the
        // same adapter and data.
        if (adapter == null) {
            adapter = new PromotionListAdapter(promotions, getActivity());
            adapter.setClickListener(this);
        }

        recyclerView.setAdapter(adapter);


        // The column count comes from resources, so it can differ by configuration.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(R.integer.grid_column_count), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);


                final int visibleItemCount = layoutManager.getChildCount();
                // One slot per column, filled below with that column's first visible position.
                final int[] firstVisibleItems = new int[layoutManager.getSpanCount()];
                final int totalItemCount = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPositions(firstVisibleItems);


                // Load the next batch once the end of the list comes into view
                if (!firstLoad) {
                    if (!loading) {
                        // Only the first column is checked. Example: 2 columns, first visible
                        // position 30, 10 child views and 40 items gives 40 >= 40, which requests
                        // 20 items from offset 40.
                        if ((firstVisibleItems[0] + visibleItemCount) >= totalItemCount) {
                            // Set before the request so that further scroll events do not send the
                            // same page again; a non-empty page or a failure clears it.
                            loading = true;
                            loadMorePromotions(totalItemCount, 20);
                        }
                    } else {
                        // While a page request is in flight, scrolling hides the progress bar.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

        });


        // The refresh controller is created here but stays disabled until the widgets have loaded.
        setupRefresh(refreshListener);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Shown on every start; the request callbacks hide it again.
        showProgress();
        trackScreen();
        FragmentTabs.setNavigationVisible(true);
        // The manager must be started before loadWidgets executes its request.
        spiceManager.start(getActivity());
        // Once a first page has arrived, returning to the fragment keeps the existing list instead
        // of reloading.
        if (firstLoad) {
            loadWidgets();
        }
    }

    @Override
    public void onStop() {
        // Ends any running refresh indicator before the request manager is stopped.
        FragmentTabs.setNavigationVisible(false);
        stopRefresh();

        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Used by trackScreen as the screen name.
        return "shop";
    }

    @Override
    protected void restoreCore() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private void setupRefresh(Resettable listener) {
        // Looked up through rootView, which is set as soon as onCreateView has run.
        final SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh = new RefreshController(this.getActivity(), pullToRefreshLayout, listener);
        // Disabled so a pull cannot trigger reload before widgetId has been chosen.
        pullToRefresh.getRefreshLayout().setEnabled(false);

    }

    private void stopRefresh() {
        if (pullToRefresh != null) {
            pullToRefresh.stopRefreshing(false);
        }
    }

    private void loadWidgets() {


        ObServiceContext serviceContext = ObServiceContext.getInstance();
        // The sub-list of this widget supplies the spinner entries.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = serviceContext.requestGetWidgetByID("0.promotions");

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the spinner is left without an adapter and refresh stays disabled;
                // the next onStart tries again because firstLoad is still true.
                Toast.makeText(getActivity(), "Cannot get function from server", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onRequestSuccess(Object o) {
                onWidgetsLoaded((WidgetRequestResult) o);
            }

            public void onWidgetsLoaded(WidgetRequestResult result) {
                widgets = result.getResult().getSubListSubwidgets();
                spinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner);
                // With no sub-widgets the spinner gets no adapter, and refresh stays disabled.
                if (widgets.isEmpty()) {
                    animateGone(progressBar);
                    return;
                }
                // The first subwidget is the initial selection.
                widgetId = widgets.get(0).getId();
                setupSpinner(result.getResult().getSubListSubwidgets());

                // widgetId is set by now, so pull-to-refresh can safely reload.
                pullToRefresh.getRefreshLayout().setEnabled(true);
            }

        });
    }

    private void setupSpinner(final List<WidgetInfo> widgetList) {
        // Titles are added in widgetList order, so a spinner position indexes widgetList directly.
        List<String> categories = new ArrayList<>();

        for (WidgetInfo eachWidget : widgetList) {
            categories.add(eachWidget.getTitle());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProgress();
                // Resets for the new category: clearing loading lets paging start again, and the
                // shared list is emptied and shown empty before the first page is requested.
                widgetId = widgetList.get(position).getId();
                loading = false;
                promotions.clear();
                adapter.notifyDataSetChanged();
                loadPromotions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void loadPromotions() {
        // During a refresh the swipe indicator already shows activity.
        if (!refreshing) {
            showProgress();
        }

        ObServiceContext serviceContext = ObServiceContext.getInstance();
        // The first page always starts at offset 0 with 20 items.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = serviceContext.requestGetPromotionInfo(widgetId, 0, 20);

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure also ends a refresh, so the swipe indicator does not stay on.
                animateGone(progressBar);
                refreshing = false;
                stopRefresh();
                Toast.makeText(getActivity(), "Cannot get promotions from server", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(Object o) {
                onPromotionsLoaded((GetPromotionRequestResult) o);
            }

            public void onPromotionsLoaded(GetPromotionRequestResult result) {
                // Cleared before the validity check, so even an unusable response turns on paging
                // and stops onStart from reloading widgets.
                firstLoad = false;
                // isValidResult is false when the result list is null or reading it throws.
                if (!isValidResult(result)) return;

                animateGone(progressBar);
                // An empty first page shows the empty view; during a refresh it also ends the
                // refresh state.
                if (result.getResult().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (refreshing) {
                        refreshing = false;
                        startRefresh();
                    }
                    return;
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Sorting covers only this page. Example: a first page with orderIds 3, 1 becomes
                // 1, 3; a next page with 2 is appended after them, giving 1, 3, 2.
                sortPromotions(result);

                // In a refresh the list was already cleared by reload, and it is cleared again
                // before the new page is added.
                if (refreshing) {
                    promotions.clear();
                    appendPromotions(result.getResult());
                    refreshing = false;
                    startRefresh();
                    return;
                }

                animateGone(progressBar);
                appendPromotions(result.getResult());
            }


        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilt so the column count follows the new configuration's resource value.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_column_count), StaggeredGridLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();

    }

    private void trackScreen() {
        // The cast requires the application to be an AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        // Custom dimension 14 carries the app name string and 15 the literal "promotion".
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14,
                        getActivity().getResources().getString(
                                R.string.analytics_app_name))
                .setCustomDimension(15, "promotion")
                .build());
    }

    private void sortPromotions(GetPromotionRequestResult result) {
        // Sorts the response list in place by ascending orderId; Collections.sort is stable, so
        // items with equal orderIds keep their server order.
        Collections.sort(result.getResult(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareOrder((GetPromotionInfo) o1, (GetPromotionInfo) o2);
            }

            public int compareOrder(GetPromotionInfo first, GetPromotionInfo second) {
                // Compares instead of subtracting and returns -1, 0 or 1.
                if (first.getOrderId() == second.getOrderId()) {
                    return 0;
                } else if (first.getOrderId() > second.getOrderId()) {
                    return 1;
                }
                return -1;
            }
        });
    }

    private void appendPromotions(List<GetPromotionInfo> promotionInfoList) {
        // Appends to the list the adapter reads and redraws the whole grid.
        promotions.addAll(promotionInfoList);
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        // Clearing loading lets paging work again after the refreshed first page.
        refreshing = true;
        loading = false;

        if (promotions != null) {
            promotions.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadPromotions();
    }

    private void startRefresh() {
        if (pullToRefresh != null) {
            pullToRefresh.stopRefreshing(true);
        }
    }

    private void ensureDialog() {
        if (progressDialog == null) {
            progressDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Besides validating, it shows the empty view; onPromotionsLoaded hides it again when the page
     * is not empty.
     */
    private boolean isValidResult(GetPromotionRequestResult result) {
        try {
            if (result.getResult() == null) return false;
            emptyView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position must be in range of promotions; the link is opened with the BOOK content type.
        DeepLinkRouter2.openLink(promotions.get(position).getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(), false);
    }

    @Override
    public void onPromotionClick(View sender, int index) {
        // index comes from the holder's bind-time position and must still be in range of
        // promotions.
        DeepLinkRouter2.openLink(promotions.get(index).getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(), false);
    }

    /**
     * totalItemCount is the offset and page the number of items to fetch, passed in that order to
     * the same request as the first page.
     */
    private void loadMorePromotions(int totalItemCount, int page) {
        ObServiceContext serviceContext = ObServiceContext.getInstance();
        // Paging uses the selected widgetId, like the first page.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = serviceContext.requestGetPromotionInfo(widgetId, totalItemCount, page);

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clearing loading on failure lets the next scroll retry the same offset.
                loading = false;
            }

            @Override
            public void onRequestSuccess(Object o) {
                onPromotionsLoaded((GetPromotionRequestResult) o);
            }

            public void onPromotionsLoaded(GetPromotionRequestResult result) {
                // A null or empty page leaves loading set, so no further pages are requested until
                // a new selection or a reload clears it.
                if (result.getResult() == null) return;

                if (result.getResult().size() != 0) {
                    loading = false;

                    // Sorted like the first page, then appended after the items already shown.
                    sortPromotions(result);
                    appendPromotions(result.getResult());
                    animateGone(progressBar);
                }
            }
        });
    }
}
