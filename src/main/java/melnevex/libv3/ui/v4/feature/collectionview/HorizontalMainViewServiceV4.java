/*
 * Renders a vertically scrolling list of shop widgets inside a swipe-to-refresh layout, showing
 * each widget as a banner, a horizontal strip or a grid of its sub-widgets. The activity
 * constructor inflates the layout and builds the WidgetAdapter and the RefreshController.
 * setWidgets and replaceWidgets then drop type 0 widgets (except for SKILLLANE content), sort the
 * rest with ServiceV4OrderComparator and notify the adapter. The inner adapter reads the shared
 * widgets list on every call and sends taps to the click listener set from outside, passing that
 * same listener on to banners and grid adapters. The refresh controller is shared with each
 * BannerView, so dragging a banner suspends pull-to-refresh.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.appconfig.AppConfig;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.featured.WidgetInfoServiceV4Item;
import melnevex.libv3.ui.feature.ServiceV4OrderComparator;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;
import melnevex.libv3.verticalhorizontallistview.FeatureWidgetAdapter;
import melnevex.libv3.verticalhorizontallistview.ServiceWidgetListAdapter;

import org.springframework.util.CollectionUtils;

public class HorizontalMainViewServiceV4 extends LinearLayout {
    private RefreshController refreshController;
    private List<WidgetInfoServiceV4> widgets = new ArrayList<WidgetInfoServiceV4>();
    private WidgetAdapter adapter;
    private FragmentActivity activity;
    private com.octo.android.robospice.SpiceManager spiceManager;
    private ContentAction.ActionBuilder clickListener;

    /**
     * Stays -1 unless the activity constructor sets it; filterWidgets compares it with the
     * SKILLLANE content type.
     */
    private int contentType = -1;

    /**
     * These framework-style constructors inflate nothing and leave the adapter, activity and
     * refresh controller unset; only the activity constructor builds the widget list.
     */
    public HorizontalMainViewServiceV4(Context context) {
        super(context);
    }

    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflation must come before initList and initRefresh, which look up the list and the swipe
     * layout by id in the inflated layout.
     */
    public HorizontalMainViewServiceV4(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, int contentType,
                                       Resettable resettable) {
        super(activity);
        this.activity = activity;
        this.spiceManager = spiceManager;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.horizontal_main_view, this, true);
        this.contentType = contentType;
        initList(contentType);
        initRefresh(resettable);
    }

    public void setClickListener(ContentAction.ActionBuilder b1) {
        clickListener = b1;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes false to stopRefreshing on detach, the opposite of the true that showRefreshing
        // passes at the start of replaceWidgets.
        hideRefreshing();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * INVISIBLE hides the spinner but keeps its space in the layout.
     */
    private void hideProgress() {
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.INVISIBLE);
    }

    public void setWidgets(List<WidgetInfoServiceV4> featureResponse) {
        hideProgress();
        // filterWidgets edits and returns the caller's list itself, so widgets becomes that same
        // list object, which is then sorted in place.
        widgets = filterWidgets(featureResponse);
        Collections.sort(widgets, new ServiceV4OrderComparator());
        adapter.notifyDataSetChanged();
    }

    private List<WidgetInfoServiceV4> filterWidgets(List<WidgetInfoServiceV4> items) {
        // For any content type other than SKILLLANE, widgets whose type is 0 are dropped;
        // SKILLLANE lists keep them.
        if (this.contentType != ContentType.SKILLLANE.getIntValue()) {
            ArrayList<Integer> removeIndexes = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType() == 0) {
                    removeIndexes.add(i);
                }
            }

            // Remove from the highest index down so earlier removals don't shift later ones
            Collections.reverse(removeIndexes);
            // Example: types [0, 1, 0, 3] give indexes [0, 2], reversed to [2, 0]; removing 2 then
            // 0 leaves [1, 3]. intValue() selects List.remove(int), so removal is by index rather
            // than by matching an Integer object.
            for (Integer position : removeIndexes) {
                items.remove(position.intValue());
            }
        }
        return items;
    }

    private void initList(int contentType) {
        ListView view = (ListView) findViewById(R.id.widget_list);
        adapter = new WidgetAdapter(contentType);
        view.setAdapter(adapter);
        FragmentTabs.getSharedInstance().attachToListView(view, null);
    }

    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding after a configuration change lets grid rows call resolveColumnCount again and
        // pick up a new column count.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initRefresh(Resettable resettable) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshController = new RefreshController(getContext(), layout, resettable);
    }

    private void showRefreshing() {
        if (refreshController != null) {
            refreshController.stopRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (refreshController != null) {
            refreshController.stopRefreshing(false);
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        refreshController.setRefreshing(isRefreshing);
    }

    public void replaceWidgets(List<WidgetInfoServiceV4> featureResponse) {
        // Unlike setWidgets, this path leaves the progress bar alone and calls
        // stopRefreshing(true) before swapping in the new list.
        showRefreshing();
        if (widgets != null) {
            widgets.clear();
        }
        widgets = filterWidgets(featureResponse);
        Collections.sort(widgets, new ServiceV4OrderComparator());
        adapter.notifyDataSetChanged();
    }

    class WidgetAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
        /**
         * Widget type codes: 1 becomes a grid row, 3 a horizontal strip, and every other code,
         * including 2 and 0, falls through to a banner in getItemViewType.
         */
        private static final int WIDGET_TYPE_OTHER = 2;
        private static final int WIDGET_TYPE_HORIZONTAL = 3;
        private static final int WIDGET_TYPE_GRID = 1;
        /**
         * View type ids must stay within 0 to getViewTypeCount() - 1 for ListView recycling, and
         * getViewTypeCount returns 3 to match.
         */
        private static final int VIEW_TYPE_BANNER = 0;
        private static final int VIEW_TYPE_HORIZONTAL = 1;
        private static final int VIEW_TYPE_GRID = 2;
        private static final int VIEW_TYPE_COUNT = 3;
        LayoutInflater inflater;

        /**
         * Cached by resolveColumnCount; new grid rows are created with the cached value, and
         * binding refreshes it first.
         */
        private int columnCount = 0;

        /**
         * Only the fields for the row's own view type are set; the others stay null.
         */
        class ViewHolder {
            BannerView bannerView;
            TwoWayView twoWayView;
            FeatureWidgetAdapter listAdapter;
            GridView gridView;
            ServiceWidgetListAdapter gridAdapter;
            LinearLayout headerLayout;
            TextView moreButton;
            TextView titleView;
        }

        private int contentType;

        public WidgetAdapter(int contentType) {
            this.contentType = contentType;
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resolveColumnCount();
        }

        @Override public int getCount() {
            // A null list counts as empty.
            if (widgets == null) return 0;
            return widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return getWidget(position);
        }

        public WidgetInfoServiceV4 getWidget(int position) {
            return widgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: a widget of type 3 maps to VIEW_TYPE_HORIZONTAL (1), type 1 to
            // VIEW_TYPE_GRID (2), and type 2 keeps the VIEW_TYPE_BANNER default (0).
            int itemType = widgets.get(position).getType();
            int value = VIEW_TYPE_BANNER;
            switch (itemType) {
                case WIDGET_TYPE_GRID:
                    value = VIEW_TYPE_GRID;
                    break;
                case WIDGET_TYPE_HORIZONTAL:
                    value = VIEW_TYPE_HORIZONTAL;
                    break;
            }
            return value;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);

            // A widget without sub-widgets gets a bare placeholder view; it carries no ViewHolder
            // tag, so when it is recycled for a real row, a new row view is built in its place.
            if (CollectionUtils.isEmpty(widgets.get(position).getSubWidgetList())) {
                return new View(getContext());
            }
            View resultView;
            ViewHolder holder;
            // Placeholder views carry no tag, so they are never reused as holders and a new row is
            // built instead; tagged recycled views come from ListView's pool for the same view
            // type.
            if (null == convertView || null == convertView.getTag()) {
                holder = new ViewHolder();
                resultView = null;
                if (viewType == VIEW_TYPE_BANNER) {
                    resultView = holder.bannerView = new BannerView(getContext());
                    // Sharing the list's refresh controller lets the banner turn off
                    // swipe-to-refresh while it is being dragged.
                    holder.bannerView.setRefreshController(HorizontalMainViewServiceV4.this.refreshController);
                } else if (viewType == VIEW_TYPE_HORIZONTAL) {
                    resultView = inflater.inflate(R.layout.horizontal_widget_item, parent, false);
                    resultView.setBackgroundResource(R.drawable.widget_background);
                    holder.twoWayView = (TwoWayView) resultView.findViewById(R.id.horizontal_list);
                    // The adapter itself is the scroll listener, and both of its callbacks do
                    // nothing.
                    holder.twoWayView.setOnScrollListener((TwoWayView.OnScrollListener) this);
                    holder.listAdapter = new FeatureWidgetAdapter(getContext());
                    holder.twoWayView.setAdapter(holder.listAdapter);
                } else if (viewType == VIEW_TYPE_GRID) {
                    resultView = inflater.inflate(R.layout.grid_widget_item, parent, false);

                    resultView.setBackgroundResource(R.drawable.widget_background);

                    holder.gridView = (GridView) resultView.findViewById(R.id.widget_grid);
                    holder.headerLayout = (LinearLayout) resultView.findViewById(R.id.header_layout);
                    holder.titleView = (TextView) resultView.findViewById(R.id.title_text);
                    holder.moreButton = (TextView) resultView.findViewById(R.id.more_button);

                    // Uses the column count cached when the adapter was built; the binding step
                    // below resets it through resolveColumnCount.
                    holder.gridView.setNumColumns(columnCount);
                    // Created through the overridable factory, so subclasses can supply another
                    // grid adapter.
                    holder.gridAdapter = createWidgetGridAdapter(HorizontalMainViewServiceV4.this.activity, spiceManager, clickListener);
                    holder.gridView.setAdapter(holder.gridAdapter);
                }
                if (null != resultView) {
                    resultView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
                resultView = convertView;
            }

            // Binding runs on every getView call, for new and recycled rows alike, so each value
            // set here must be set again for every position.
            if (viewType == VIEW_TYPE_BANNER) {
                holder.bannerView.setItems(widgets.get(position).getSubWidgetList());
                holder.bannerView.setClickListener(clickListener);
            } else if (viewType == VIEW_TYPE_HORIZONTAL) {
                List<ContentItem> itemList = new ArrayList<>();
                for (WidgetInfoServiceV4 subWidget : widgets.get(position).getSubWidgetList()) {
                    // Sub-widgets are wrapped with the list's content type, whereas the banner
                    // uses ContentType.NONE.
                    itemList.add(new WidgetInfoServiceV4Item(subWidget, this.contentType));
                }
                holder.listAdapter.setItems(itemList);
                // A new listener replaces the previous one on the recycled strip. It reads the
                // widget at click time, falls back to the tapped item's title when the widget has
                // none, and records analytics with 1 before opening the item.
                holder.twoWayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        ContentItem item = (ContentItem) parent.getItemAtPosition(itemPosition);
                        WidgetInfoServiceV4 widget = widgets.get(position);
                        String title = widget.getTitle();
                        if (title == null) {
                            title = item.getTitle();
                        }
                        clickListener.trackAnalytics("", "", item.getContentId(), 1);
                        clickListener.showWidget((WidgetInfoServiceV4Item) item, title, widget, itemPosition);
                    }
                });
                holder.twoWayView.setVisibility(View.VISIBLE);
            } else if (viewType == VIEW_TYPE_GRID) {
                // Refreshes columnCount before the row limit below uses it.
                holder.gridView.setNumColumns(resolveColumnCount());
                holder.gridView.setVisibility(VISIBLE);
                final int position1 = position;
                final WidgetInfoServiceV4 widget = widgets.get(position);

                holder.moreButton.setVisibility(View.VISIBLE);

                // Shows one row of columnCount items, or two rows when there are enough: with 2
                // columns, 5 sub-widgets give a limit of 4 and 3 give a limit of 2.
                int limit = columnCount;
                if (widget.getSubWidgetList().size() >= (columnCount * 2)) {
                    limit = columnCount * 2;
                }

                holder.gridAdapter.updateItems(widgets.get(position).getSubWidgetList(), this.contentType, limit);
                holder.titleView.setText(widget.getTitle());

                holder.moreButton.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // The list may have been replaced or shortened since binding, so a stale
                        // position is ignored.
                        if (position1 >= widgets.size()) return;
                        // Builds a widget list URL from the widget id when the widget has no link
                        // URL, otherwise takes its sort link URL. The chosen value is stored as
                        // the link URL of the widget at the bound position before being passed on.
                        String listName = TextUtils.isEmpty(widget.getLinkUrl())
                                ? "melnevex.melnevex://widget/magazine/list?id=" + widget.getId() : widget.getSortLinkUrl();
                        WidgetInfoServiceV4 w = widgets.get(position1);
                        w.setLinkUrl(listName);
                        clickListener.showMessage(new WidgetInfoServiceV4Item(w, contentType), w.getTitle());
                    }
                });

                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This position is the cell index inside the grid and shadows the row
                        // position, which is kept in position1.
                        WidgetInfoServiceV4Item item = (WidgetInfoServiceV4Item) parent.getItemAtPosition(position);
                        WidgetInfoServiceV4 w = widgets.get(position1);
                        String title = w.getTitle();
                        if (title == null) {
                            title = item.getTitle();
                        }
                        clickListener.showWidget(item, title, w, position);
                    }
                });
            }
            return resultView;
        }

        /**
         * Every scroll state change is ignored.
         */
        @Override public void onScrollStateChanged(TwoWayView view, int scrollState) {
            switch (scrollState) {
                default:
                    return;
            }
        }

        @Override
        public void onScrolled(TwoWayView view, int dx, int dy, int count) {

        }

        /**
         * Reads getColumnCount again on each call, so a changed resource value or subclass
         * override applies at the next bind.
         */
        private int resolveColumnCount() {
            this.columnCount = getColumnCount();
            return this.columnCount;
        }
    }

    /**
     * Factory hook called once for each new grid row.
     */
    protected ServiceWidgetListAdapter createWidgetGridAdapter(FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager,
                                                               ContentAction.ActionBuilder clickListener) {
        return new ServiceWidgetListAdapter(activity, spiceManager, clickListener);
    }

    protected int getColumnCount() {
        // Takes the resource-defined column count only when AppConfig.useResourceColumns is set,
        // and 2 otherwise.
        return AppConfig.useResourceColumns ? getResources().getInteger(R.integer.grid_column_count) : 2;
    }
}
