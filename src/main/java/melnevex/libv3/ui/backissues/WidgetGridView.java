/*
 * A LinearLayout that inflates a grid of follow widgets under a swipe-to-refresh layout and keeps
 * its own list of WidgetInfo items. The host supplies the items through setItems, the sourceId
 * through setSourceId, and callbacks through setActionListener and setRefreshListener. Taps on a
 * cell are passed to the action listener as openSubList or openWidget, depending on whether the
 * item has sub-widgets. Taps on a cell's follow button go to follow or unfollow. The host reports
 * the outcome back through updateFollowState, which updates the item's follow flag and redraws the
 * grid.
 */
package melnevex.libv3.ui.backissues;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.appconfig.AppConfig;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.follow.FollowWidgetView;

public class WidgetGridView extends LinearLayout {

    private Context context;
    private GridView gridView;
    private RefreshController refreshHelper;
    private Resettable refreshListener;
    private ProgressBar progressBar;
    private WidgetActionListener actionListener;
    /**
     * Owned backing list for the adapter; setItems copies into it, so later changes to the
     * caller's list do not reach the grid.
     */
    private List<WidgetInfo> items = new ArrayList<>();
    private ArrayAdapter<WidgetInfo> widgetAdapter;
    /**
     * Reads refreshListener only when a swipe fires, so setRefreshListener may be called after
     * construction but must be called before the first swipe.
     */
    private Resettable refreshCallback = new Resettable() {
        @Override
        public void reset() {
            refreshListener.reset();
        }
    };
    private int sourceId;


    public WidgetGridView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Inflation must come before setupGrid and setupSwipeRefresh, because both look up child
        // views by id.
        inflater.inflate(R.layout.widget_grid_view, this, true);
        setupGrid();
        setupSwipeRefresh();

        progressBar = findViewById(R.id.progress_bar);

    }

    public void setActionListener(WidgetActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showLoading(){
        gridView.setVisibility(INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContent(){
        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passes false to the refresh controller when the view leaves the window, the same call
        // enableRefresh makes with true.
        disableRefresh();
    }

    public void setRefreshListener(Resettable refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshHelper = new RefreshController(getContext(), refreshLayout, refreshCallback);
    }

    public void enableRefresh() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(true);
        }
    }

    public void disableRefresh() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(false);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(refreshing);
        }
    }

    /**
     * Creates an adapter whose count and cells read the items field directly. Each call builds a
     * new adapter and sets it, with a fresh item-click listener, on the same grid.
     */
    private void setupGrid() {
        gridView = findViewById(R.id.grid_view);

        widgetAdapter = new ArrayAdapter<WidgetInfo>(getContext(), 0) {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new FollowWidgetView(getContext());
                }

                final FollowWidgetView widgetView = (FollowWidgetView) convertView;
                widgetView.bind(items.get(position));
                widgetView.setContentType(sourceId);

                // Alternate background shades per row of cells
                if (Build.VERSION.SDK_INT > 10) {
                    if (AppConfig.isTablet) {
                        int mode = position % 4;
                        if (mode == 0 || mode == 1) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    } else {
                        if (position % 2 == 0) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                // A null sub-list throws on size() and lands in the catch, so it hides the
                // placeholder just like an empty one.
                try {
                    if (items.get(position).getSubListSubwidgets().size() != 0) {
                        widgetView.showPlaceholder();
                    } else {
                        widgetView.hidePlaceholder();
                    }
                } catch (Exception e) {
                    widgetView.hidePlaceholder();
                }


                convertView.findViewById(R.id.follow_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unregistered user gets a toast and the shared screen's loading state
                        // is cleared; no follow request is sent.
                        if (!UserManager.getInstance().getSession().isRegistered()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            ScreenHolder.getInstance().getScreen().setLoading(false);
                            return;
                        }

                        // While the cell shows its loading state, further taps are ignored, so one
                        // cell cannot send two follow requests at once.
                        if (widgetView.getState() == FollowWidgetView.LOADING_STATE) {
                            return;
                        }

                        // The request goes out before the cell switches to loading. The cell
                        // leaves loading only when the host rebinds it, for example through
                        // updateFollowState.
                        toggleFollow(items.get(position), position);

                        widgetView.showLoading();
                    }
                });

                return convertView;
            }
        };

        gridView.setAdapter(widgetAdapter);
        FragmentTabs.getSharedInstance().attachToGridView(gridView, null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-empty sub-list opens the sub-list screen; a null or empty one opens the
                // widget itself. Any exception, such as from an unset actionListener, is caught,
                // so the tap then does nothing.
                try {
                    if (items.get(position).getSubListSubwidgets() != null) {
                        if (items.get(position).getSubListSubwidgets().size() != 0) {
                            actionListener.openSubList(items.get(position));
                        } else {
                            actionListener.openWidget(items.get(position));
                        }
                    } else {
                        actionListener.openWidget(items.get(position));
                    }
                } catch (Exception e) {
                    // no-op
                }
            }
        });
    }

    public void setItems(List<WidgetInfo> items) {
        // An empty current list leads to notifyDataSetInvalidated; otherwise notifyDataSetChanged.
        // The choice is made before the clear, so it depends on the old contents, not the new
        // ones.
        boolean willNotifyDataSetChanged = this.items.size() != 0;

        this.items.clear();
        this.items.addAll(items);

        if (willNotifyDataSetChanged) {
            this.widgetAdapter.notifyDataSetChanged();
        } else {
            this.widgetAdapter.notifyDataSetInvalidated();
        }
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
        // Rebuilds the adapter so the grid is set up again after the id changes; getView passes
        // this id to every cell it binds.
        setupGrid();
    }

    /**
     * The item's current follow flag decides the call: a followed item is unfollowed and vice
     * versa. sourceId and position are passed through so the host can report back through
     * updateFollowState.
     */
    private void toggleFollow(WidgetInfo item, int position) {
        if (item.getIsFollow()) {
            actionListener.unfollow(sourceId, item, position);
        } else {
            actionListener.follow(sourceId, item, position);
        }
    }

    /**
     * Sets the flag on the stored item and notifies the adapter, so the cell at that position is
     * bound again with the new state.
     */
    public void updateFollowState(final int position, boolean isFollow) {
        items.get(position).setIsFollow(isFollow);

        WidgetInfo updatedItem = new WidgetInfo();
        updatedItem = items.get(position);

        items.remove(position);
        items.add(position, updatedItem);

        widgetAdapter.notifyDataSetChanged();
    }

    public void refreshGrid() {
        widgetAdapter.notifyDataSetChanged();
    }

}
