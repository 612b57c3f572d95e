/*
 * Shows a vertical list of widget groups under a swipe-to-refresh layout, one row per group. The
 * constructor inflates R.layout.widget_list into this view, attaches a WidgetRowAdapter to the
 * inner ListView and wraps the SwipeRefreshLayout in a RefreshController. updateWidgets and
 * replaceWidgets drop entries of type 0, sort the rest with WidgetInfoOrderComparator and notify
 * the row adapter. The row adapter then builds a banner, horizontal slider or grid row from each
 * group's sub widgets. Clicks inside rows go to the WidgetClickHandler given to setClickHandler,
 * so it must be set before any row is clicked.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.appconfig.AppConfig;
import com.octo.android.robospice.SpiceManager;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.BannerView;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;
import org.springframework.util.CollectionUtils;

public class WidgetListLayout extends LinearLayout {

    private SpiceManager requestManager;

    /**
     * Holds the groups the row adapter shows. After an update it is the very list the caller
     * passed, with its type 0 entries removed and the rest reordered in place.
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private RefreshController refreshHelper;

    /**
     * Banner rows and grid cards take the handler when they are bound or built. Slider and "more"
     * click listeners read this field at the moment of the click.
     */
    public void setClickHandler(WidgetClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    private WidgetRowAdapter rowAdapter;

    private WidgetClickHandler clickHandler;

    public WidgetListLayout(Context context, SpiceManager requestManager, int sectionIndex, Resettable stopLock) {
        super(context);

        this.requestManager = requestManager;

        // Inflating with attachToRoot set to true adds the layout's children to this view. This
        // must happen before setupList and setupRefresh look them up by id.
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_list, this, true);

        setupList(sectionIndex);
        setupRefresh(stopLock);
    }

    /**
     * Tells the refresh controller to stop, through stopRefresh, whenever the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void hideProgress() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(INVISIBLE);
    }

    /**
     * Hides the progress bar, then filters and sorts the given list in place and makes it the
     * shown list. The list must therefore allow removal and sorting.
     */
    public void updateWidgets(List<WidgetInfo> widgets) {
        hideProgress();
        this.widgets = removeHeaders(widgets);
        Collections.sort(this.widgets, new WidgetInfoOrderComparator());
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * Works in two passes so no index shifts while scanning. For types [0, 2, 0, 3], the first
     * pass collects indexes 0 and 2. The second pass removes index 2 and then index 0, leaving [2,
     * 3]. The argument itself is changed and returned.
     */
    private List<WidgetInfo> removeHeaders(List<WidgetInfo> widgets) {
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).getType() == 0) {
                toRemove.add(i);
            }
        }
        // Remove from the end so the remaining indexes stay valid
        for (int i = toRemove.size() - 1; i >= 0; i--) {
            // intValue selects List.remove(int), which removes by position. Passing the Integer
            // would call remove(Object) and look for an equal element instead.
            widgets.remove(toRemove.get(i).intValue());
        }
        return widgets;
    }

    private void setupList(int sectionIndex) {
        ListView widgetList = (ListView) findViewById(R.id.widget_list);
        rowAdapter = new WidgetRowAdapter(sectionIndex);
        widgetList.setAdapter(rowAdapter);
        FragmentTabs.getSharedInstance().attachToListView(widgetList, null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh(Resettable stopLock) {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshHelper = new RefreshController(this.getContext(), refreshLayout, stopLock);
    }

    /**
     * Passes true to the controller's stopRefreshing, where stopRefresh passes false;
     * replaceWidgets calls this before swapping data.
     */
    private void startRefresh() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(true);
        }
    }

    public void stopRefresh() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(false);
        }
    }

    /**
     * Has no null check, because the constructor always creates the controller before this can be
     * called.
     */
    public void setRefreshing(boolean refreshing) {
        refreshHelper.setRefreshing(refreshing);
    }

    /**
     * Clears the previous list before replacing it, so the argument must be a different list
     * object. After an update the shown list is the caller's own list, and passing that list again
     * here would empty it first.
     */
    public void replaceWidgets(List<WidgetInfo> widgets) {
        startRefresh();
        if (this.widgets != null) {
            this.widgets.clear();
        }

        this.widgets = removeHeaders(widgets);
        Collections.sort(this.widgets, new WidgetInfoOrderComparator());

        rowAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one row view per group and chooses the row kind from the group's type. Each row's
     * child views and inner adapter are kept in a RowViewHolder stored as the view tag, so
     * recycled rows skip inflation. The adapter also registers itself as the scroll listener of
     * every slider row.
     */
    class WidgetRowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
        LayoutInflater inflater;
        /**
         * Cached result of resolveColumnCount; the constructor fills it, and each grid bind
         * refreshes it.
         */
        private int columnCount = 0;

        private static final int VIEW_TYPE_SINGLE = 1;
        private static final int VIEW_TYPE_PAIR = 2;
        private static final int VIEW_TYPE_TRIPLE = 3;
        private static final int VIEW_TYPE_DEFAULT = 0;

        private static final int VIEW_TYPE_SLIDER = 1;
        private static final int VIEW_TYPE_GRID = 2;
        private static final int VIEW_TYPE_BANNER = 3;

        private int sectionIndex;

        public WidgetRowAdapter(int sectionIndex) {
            this.sectionIndex = sectionIndex;
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            columnCount = resolveColumnCount();
        }

        /**
         * ListView needs every value from getItemViewType to be below this count, and the types
         * used, 0, 1 and 2, fit. Rows of different types are never recycled into each other.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int i) {
            return getWidget(i);
        }

        @Override
        public int getCount() {
            if (widgets == null) {
                return 0;
            }

            return widgets.size();
        }

        public WidgetInfo getWidget(int position) {
            return widgets.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 groups become slider rows and type 3 groups become grid rows. Any other type,
            // which after removeHeaders is never 0, gets a banner row.
            WidgetInfo widget = widgets.get(position);

            switch (widget.getType()) {
                case 2:
                    return VIEW_TYPE_SLIDER;
                case 3:
                    return VIEW_TYPE_GRID;
                default:
                    return VIEW_TYPE_DEFAULT;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int viewType = getItemViewType(position);

            // Rows without sub widgets get an empty placeholder view
            if (CollectionUtils.isEmpty(widgets.get(position).getSubListSubwidgets())) {
                // An empty placeholder has no holder tag. If it is recycled for a row that has sub
                // widgets, a new row view is built in its place.
                return new View(getContext());
            }

            //Row views are cached in a holder stored in the view tag
            RowViewHolder holder;

            if (convertView == null || convertView.getTag() == null) {
                //Create a new holder
                holder = new RowViewHolder();

                if (viewType == VIEW_TYPE_DEFAULT) {
                    holder.bannerView = new BannerView(getContext());
                    holder.bannerView.setScrollLock(refreshHelper);
                    convertView = holder.bannerView;
                } else if (viewType == VIEW_TYPE_SLIDER) {
                    convertView = inflater.inflate(R.layout.widget_row_horizontal,
                            parent, false);
                    if (Build.VERSION.SDK_INT > 10) {
                        convertView.setBackgroundResource(R.drawable.widget_row_background);
                    }
                    holder.horizontalList =
                            (TwoWayView) convertView.findViewById(R.id.horizontal_list);
                    holder.horizontalList.setOnScrollListener((TwoWayView.OnScrollListener) this);
                    holder.itemAdapter = new ItemWidgetAdapter(getContext());
                    holder.horizontalList.setAdapter(holder.itemAdapter);
                } else if (viewType == VIEW_TYPE_GRID) {
                    convertView = inflater.inflate(R.layout.widget_row_grid,
                            parent, false);
                    convertView.setBackgroundResource(R.drawable.widget_row_background);
                    holder.gridView = (GridView) convertView
                            .findViewById(R.id.grid_view);
                    holder.gridContainer = (LinearLayout) convertView.findViewById(R.id.grid_container);
                    holder.titleView = (TextView) convertView.findViewById(R.id.title);
                    holder.moreView = (TextView) convertView.findViewById(R.id.more);
                    holder.gridView.setNumColumns(columnCount);
                    // createWidgetAdapter is an overridable hook, so a subclass of the layout
                    // decides which WidgetListAdapter the grid uses. The adapter keeps the click
                    // handler that is set at this moment.
                    holder.gridAdapter = createWidgetAdapter(getContext(), requestManager, clickHandler);
                    holder.gridView.setAdapter(holder.gridAdapter);
                }

                //Associate the holder with the view for later lookup
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                //Recycle existing view
                holder = (RowViewHolder) convertView.getTag();
            }

            //Bind the data using the holder
            if (viewType == VIEW_TYPE_DEFAULT) {
                holder.bannerView.setWidgets(widgets.get(position).getSubListSubwidgets());
                holder.bannerView.setClickListener(clickHandler);
            } else if (viewType == VIEW_TYPE_SLIDER) {
                holder.itemAdapter.setWidgets(widgets.get(position)
                        .getSubListSubwidgets());
                // Listeners are replaced on each bind because they capture this row's position;
                // without this, a recycled row would report the group it showed before.
                holder.horizontalList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                WidgetInfo info = (WidgetInfo) parent
                                        .getItemAtPosition(pos);
                                // The row title labels the click, with the clicked item's title as
                                // the fallback, and a fixed suffix is appended before openWidget
                                // receives it.
                                String groupTitle = widgets.get(position).getTitle();
                                if (groupTitle == null) {
                                    groupTitle = info.getTitle();
                                }
                                clickHandler.openWidget(info, groupTitle+
                                        "BANNER_GROUP_FLURRY");
                            }
                        });
                holder.horizontalList.setVisibility(View.VISIBLE);

            } else if (viewType == VIEW_TYPE_GRID) {
                holder.gridView.setNumColumns(resolveColumnCount());
                // Starts as the column count just resolved and becomes the number of cards passed
                // to the grid adapter.
                int temp = columnCount;
                holder.gridView.setVisibility(View.VISIBLE);

                final WidgetInfo widget = widgets.get(position);
                holder.moreView.setVisibility(View.VISIBLE);
                // One grid row holds columnCount cards, and a group with at least twice that many
                // shows two rows. With 3 columns, 7 sub widgets give max 6 and a wrap-content
                // container. Five sub widgets give max 3 and the fixed single-row height.
                if (widget.getSubListSubwidgets().size() >= temp * 2) {
                    temp = temp * 2;
                    ViewGroup.LayoutParams layoutParams = holder.gridContainer.getLayoutParams();
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    holder.gridContainer.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = holder.gridContainer.getLayoutParams();
                    layoutParams.height =
                            (int) getResources().getDimension(R.dimen.grid_single_row_height);
                    holder.gridContainer.setLayoutParams(layoutParams);
                }

                // The grid adapter copies at most temp entries, so sub widgets beyond two rows are
                // not shown.
                holder.gridAdapter.updateItems(widgets.get(position)
                        .getSubListSubwidgets(), sectionIndex, temp);
                // A recycled row comes back detached from the window, where its grid heard no data
                // change; the grid is laid out again for the new items.
                holder.gridView.requestLayout();
                holder.titleView.setText(widget.getTitle());


                holder.moreView
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Reads the group through the current list at click time, so the
                                // position is first checked against the list's size.
                                if (position > widgets.size()) {
                                    return;
                                }

                                String url = widget.getLinkUrl();


                                // Without a link URL, the group id builds a fallback store.app
                                // widget list URL.
                                if (url == null) {
                                    url = "store.app://widget/magazine/list?id=" + widget.getId();
                                }

                                WidgetInfo info = widgets.get(position);
                                // The title passed along comes from the list's current entry at
                                // this position, while the URL comes from the group captured at
                                // bind time.
                                clickHandler.openLink(url, info.getTitle());


                            }
                        });

                holder.gridView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                                    long id) {
                                WidgetInfo info = (WidgetInfo) parent
                                        .getItemAtPosition(pos);

                                WidgetInfo allInfo = widgets.get(position);
                                String groupTitle = allInfo.getTitle();
                                if (groupTitle == null) {
                                    groupTitle = info.getTitle();
                                }

                                clickHandler.openWidgetSublist(info, groupTitle, allInfo, pos);
                            }
                        });
            }

            return convertView;
        }

        private int resolveColumnCount() {
            columnCount = getColumnCount();
            return columnCount;
        }


        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {
            switch (scrollState) {
                default:
                    return;
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount) {

        }

        //ViewHolder pattern
        class RowViewHolder {
            /**
             * Only the fields for the row's kind are filled. Banner rows set bannerView, slider
             * rows set horizontalList and itemAdapter, and grid rows set the grid views, title,
             * "more" link and gridAdapter.
             */
            TwoWayView horizontalList;
            TextView titleView;
            TextView moreView;
            WidgetListAdapter gridAdapter;
            BannerWidgetAdapter bannerAdapter;
            ItemWidgetAdapter itemAdapter;
            BannerView bannerView;
            GridView gridView;
            LinearLayout gridContainer;
        }
    }

    /**
     * Subclasses override this to supply their own grid adapter; it is called once for each newly
     * built grid row.
     */
    protected WidgetListAdapter createWidgetAdapter(Context context, SpiceManager requestManager, WidgetClickHandler clickHandler) {
        return new WidgetListAdapter(context, requestManager, clickHandler);
    }

    /**
     * When AppConfig.featureFlagA is set, the count comes from the NO_COLUMNS_SUBWIDGET_LIST
     * integer resource, which can differ by configuration; otherwise it is 3.
     */
    protected int getColumnCount() {
        return AppConfig.featureFlagA ? getResources().getInteger(R.integer.NO_COLUMNS_SUBWIDGET_LIST) : 3;
    }
}
