/*
 * Shows a tree of WidgetItem in a RecyclerView and leaves the child page and leaf dialog types to
 * subclasses. Widgets come from the WIDGET_INFO_KEY argument, or from the network when that is
 * absent. From the network, the publisher categories request runs first and then one request per
 * publisher link, each of whose results is inserted at the top. The new-categories request runs
 * afterwards, or instead of them if the publisher request fails or returns no data, and appends
 * its items. Tapping an expandable item pushes a subclass page holding its children, and tapping a
 * leaf shows the subclass's detail dialog. The spice manager is started in onStart and asked to
 * stop in onStop.
 */
package melnevex.libv3.ui.v4.widget.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.v4.widget.CategoryWidgetItem;
import melnevex.libv3.ui.v4.widget.PublisherWidgetItem;
import melnevex.libv3.ui.v4.widget.WidgetItem;

import org.springframework.util.CollectionUtils;

public abstract class BaseWidgetFragment
        extends AnalyticsFragment2 {
    private WidgetListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private boolean isLoading;
    /**
     * This is the same list object the adapter reads; every load changes it in place and then
     * notifies, so it must not be replaced after setupRecyclerView.
     */
    private ArrayList<WidgetItem> widgets;


    /**
     * Argument keys that the subclass factories write and this class reads back.
     */
    public static final String widgetInfoKey = "WIDGET_INFO_KEY";
    public static final String contentTypeKey = "ARG_KEY_CONTENT_TYPE";
    public static final String swipeRefreshKey = "ARG_KEY_ENABLE_SWIPE_REFRESH";

    private WidgetListAdapter.OnItemClickListener adapterListener = new WidgetListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(WidgetItem item, int position) {
            // Expandable items drill down in place: the title is set and pushed onto FragmentTabs
            // before the child page replaces this one.
            if (item.isExpandable()) {
                FragmentTabs.setTitle(item.getTitle());
                FragmentTabs.pushTitle(item.getTitle());
                // The children are copied into an ArrayList because withWidgets takes one, and
                // ArrayList is Serializable for the arguments bundle.
                openWidgetPage(new ArrayList<WidgetItem>(item.getChildren()));
            } else {
                showDetailDialog(item.getLinkUrl(), item.getTitle());
            }
        }
    };

    /**
     * Posted to the SwipeRefreshLayout rather than called directly, so the indicator changes run
     * from the view's message queue.
     */
    private Runnable startRefreshTask = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    };

    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(false);
        }
    };

    public void refresh() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    private void startRefreshing() {
        isLoading = true;
        swipeRefresh.post(startRefreshTask);
    }

    private void stopRefreshing() {
        isLoading = true;
        swipeRefresh.post(stopRefreshTask);
    }

    protected ContentType getContentType() {
        if (getArguments() != null) {
            // A missing key falls back to BOOK's int value, which matches the result when there
            // are no arguments at all.
            return ContentType.parseType(getArguments().getInt(contentTypeKey, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }

    protected boolean isSwipeRefreshEnabled() {
        // Off unless the argument is explicitly true.
        return getArguments() != null && getArguments().getBoolean(swipeRefreshKey, false);
    }

    /**
     * Subclass hook that builds the dialog shown when a leaf item is tapped. withWidgets below
     * builds the child page for an expandable item.
     */
    public abstract DialogFragment createDetailFragment(String url, String title);

    public abstract BaseWidgetFragment withWidgets(ArrayList<WidgetItem> widgets);

    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no arguments, getArguments() is null and the NullPointerException is caught
            // here, leaving widgets null. onViewCreated then swaps in an empty list and loads from
            // the network.
            if (getArguments().getSerializable(widgetInfoKey) != null) {
                widgets = (ArrayList<WidgetItem>) getArguments().getSerializable(widgetInfoKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started only if it is not already running; after onStop's shouldStop, the
        // next onStart starts it again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widgetListFragment, container, false);
    }

    @Override
    protected void onContentRebuilt() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupRecyclerView, which uses both recyclerView and
        // swipeRefresh.
        bindViews();
        if (widgets == null) {
            widgets = new ArrayList<>();
        }
        setupRecyclerView();
        // An empty list means nothing came through the arguments, so content is fetched. Otherwise
        // the passed widgets are shown at once and no request is made.
        if (widgets.size() <= 0) {
            reloadContent();
            startRefreshing();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadContent() {
        // Cleared first so a pull-to-refresh does not stack new entries onto old ones.
        widgets.clear();
        adapter.notifyDataSetChanged();
        loadPublisherCategories();
    }

    private void loadNewCategories() {
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.getShopApi().
                requestNewCategory(getContentType());
        // Each request shows the indicator and each callback hides it, so when several requests
        // are in flight the first one to finish hides it.
        startRefreshing();

        spiceManager.execute(request, new RequestListener<CategoryRequestResult>() {

            @Override
            public void onRequestSuccess(CategoryRequestResult result) {
                handleCategoryResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                stopRefreshing();
            }

            public void handleCategoryResult(CategoryRequestResult result) {
                BaseWidgetFragment.this.stopRefreshing();
                if (result == null || result.getData() == null) {
                    return;
                }

                List<CategoryWidgetInfo> categoryWidgets = result.getData().getWidgets();
                List<WidgetItem> items = new ArrayList<>();
                // Each category becomes a CategoryWidgetItem built with the fixed argument 3 and
                // is appended after any publisher items.
                for (CategoryWidgetInfo info : categoryWidgets) {
                    WidgetItem item = new CategoryWidgetItem(info, 3);
                    items.add(item);
                }

                if (!CollectionUtils.isEmpty(items)) {
                    widgets.addAll(items);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void loadPublisherCategories() {
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.
                getShopApi().requestCategoryPublisher(getContentType());
        startRefreshing();

        spiceManager.execute(request, new RequestListener<PublisherCategoryJson>() {
            @Override
            public void onRequestSuccess(PublisherCategoryJson result) {
                handlePublisherResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed publisher request still falls through to the new-categories request.
                stopRefreshing();
                loadNewCategories();
            }

            public void handlePublisherResult(PublisherCategoryJson result) {
                BaseWidgetFragment.this.stopRefreshing();
                if (result == null || result.getData() == null) {
                    loadNewCategories();
                    return;
                }
                // Cleared before the link requests start, so only items from this response's links
                // and the following categories remain.
                widgets.clear();
                List<PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity> publishers = result.getData().getWidgets();
                for (PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity entity : publishers) {
                    // One request per publisher, and the loop does not wait for them, so link
                    // results and the new-categories result can arrive in any order.
                    loadLinkCategory(entity);
                }
                loadNewCategories();
            }
        });
    }

    private void loadLinkCategory(final PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity entity) {
        // A publisher with no link url is skipped and no request is made for it.
        if (entity == null || TextUtils.isEmpty(entity.getLinkUrl())) {
            return;
        }
        BaseMelnevexRequest request = AlacarteClientService.INSTANCE.
                getShopApi().requestCategoryByLinkUrl(entity.getLinkUrl());
        spiceManager.execute(request, new RequestListener<CategoryRequestResult>() {
            @Override
            public void onRequestSuccess(CategoryRequestResult result) {
                handleLinkResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                stopRefreshing();
            }

            public void handleLinkResult(CategoryRequestResult result) {
                BaseWidgetFragment.this.stopRefreshing();
                if (result == null || result.getData() == null) {
                    return;
                }
                List<CategoryWidgetInfo> categoryWidgets = result.getData().getWidgets();
                PublisherWidgetItem item = new PublisherWidgetItem(entity, categoryWidgets);
                // Each result goes to the top of the list, so links for publishers A and B that
                // arrive in that order show as B, then A, above the appended categories.
                widgets.add(0, item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private int getSpanCount() {
        // Two columns when featureFlagA is on, one otherwise; WidgetListAdapter uses the same flag
        // to choose its background pattern.
        return AppConfig.featureFlagA ? 2 : 1;
    }


    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(recyclerView.getContext(),
                android.R.drawable.divider_horizontal_textfield), true));
        // The adapter is given the widgets list itself, which is why the loads can change it and
        // simply notify.
        adapter = new WidgetListAdapter(getActivity(), getContentType().getIntValue(), widgets);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setEnabled(isSwipeRefreshEnabled());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadContent();
            }
        });
        FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, null);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.widgetList);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
    }

    private void openWidgetPage(ArrayList<WidgetItem> widgets) {
        // The subclass picks the child fragment type. The child replaces the content frame and is
        // added to the back stack, so Back returns to this page.
        BaseWidgetFragment detailFragment = withWidgets(widgets);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, detailFragment);
        // fragment open transition
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showDetailDialog(String url, String title) {
        DialogFragment detailFragment = createDetailFragment(url, title);
        detailFragment.show(getFragmentManager(), "");
    }
}
