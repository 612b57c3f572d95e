/*
 * Shows audio books in a grid inside a swipe-to-refresh layout, with a progress bar that reset and
 * hideLoading swap with the grid. The grid's adapter reads the view's own items list, which
 * setItems refills. Each cell is drawn as a BookItemView with a striped background and an overlay
 * for books that include widgets. Taps go to the ShelfActionListener given to setItemListener. A
 * swipe refresh goes through an inner forwarding listener to the Resettable given to
 * setRefreshListener.
 */
package melnevex.libv3.ui.audio.category;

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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.appconfig.AppConfig;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.R;
import melnevex.libv3.ui.audiobook.BookItemView;
import melnevex.libv3.ui.base.FragmentTabs;

public class ShelfGridView extends LinearLayout {

    /**
     * Owned by this view and refilled in place by setItems; the adapter reads it directly rather
     * than through ArrayAdapter's own storage.
     */
    private List<AudioBookInfo> items = new ArrayList<>();
    private ArrayAdapter<AudioBookInfo> adapter;
    private GridView gridView;
    private Resettable loadMoreListener;
    private RefreshController swipeHelper;
    private ShelfActionListener itemListener;
    /**
     * Set by setMode and given unchanged to every cell in getView.
     */
    private int mode;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Created once, so RefreshController keeps this forwarder while setRefreshListener can change
     * the target later; loadMoreListener must be non-null when a refresh fires.
     */
    private Resettable refreshListener = new Resettable() {

        @Override
        public void reset() {

            loadMoreListener.reset();
        }
    };

    public ShelfGridView(Context context) {

        super(context);

        // The layout is inflated into this view first, because initGrid, initSwipeRefresh and the
        // progress bar lookup all find their views in it.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        inflater.inflate(R.layout.view_shelf_grid, this, true);

        this.initGrid();

        this.initSwipeRefresh();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    public void setItemListener(ShelfActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * INVISIBLE keeps the grid's space while the progress bar shows; hideLoading swaps them back.
     */
    public void reset() {
        gridView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        gridView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends any refresh indicator when the view leaves the window.
        stopRefresh();
    }

    public void setRefreshListener(Resettable onLastItemVisibleListener) {
        this.loadMoreListener = onLastItemVisibleListener;
    }

    private void initSwipeRefresh() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        this.swipeHelper
                = new RefreshController(this.getContext(), swipeLayout, refreshListener);
    }

    /**
     * startRefresh and stopRefresh differ only in the flag passed to stopRefreshing; both do
     * nothing while swipeHelper is null.
     */
    public void startRefresh() {
        if (this.swipeHelper != null) {
            this.swipeHelper.stopRefreshing(true);
        }
    }

    public void stopRefresh() {
        if (this.swipeHelper != null) {
            this.swipeHelper.stopRefreshing(false);
        }
    }

    private void initGrid() {

        gridView = (GridView) findViewById(R.id.grid_view);

        // Resource id 0 is passed because getView below builds every cell itself, and getCount
        // reads items instead of the adapter's own empty storage.
        adapter = new ArrayAdapter<AudioBookInfo>(getContext(), 0) {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    // Recycled views are reused as BookItemView; a new one is made only when none
                    // is passed in.
                    convertView = new BookItemView(getContext());
                }

                BookItemView itemView = (BookItemView) convertView;

                itemView.bind(items.get(position));

                // Every cell gets the same mode value, not its position.
                itemView.setPosition(mode);

                // Stripes are set only above API level 10. With the flag, colors come in blocks of
                // two: position 5 gives 5 % 4 = 1, the first color, and position 6 gives 2, the
                // second. Without the flag they alternate singly: position 5 gives 5 % 2 = 1, the
                // second color.
                if (Build.VERSION.SDK_INT > 10) {

                    if (AppConfig.featureFlagA) {
                        switch (position % 4) {
                            case 0:
                            case 1:
                                convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                                break;
                            case 2:
                            case 3:
                                convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                                break;
                            default:
                                break;
                        }
                    } else {

                        if (position % 2 == 0) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                // The overlay depends on isWidgetsIncluded, while the tap handler below decides
                // from getWidgets instead.
                if (items.get(position).isWidgetsIncluded()) {
                    itemView.showOverlay();
                } else {
                    itemView.hideOverlay();
                }
                return itemView;
            }

        };

        gridView.setAdapter(adapter);

        FragmentTabs.getSharedInstance().attachToGridView(gridView, null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any exception here, such as one from a listener that was never set, is caught
                // and dropped, so the tap has no effect instead of propagating.
                try {
                    // A non-null, non-empty widget list opens the item; a null or empty one
                    // selects it.
                    if (items.get(position).getWidgets() != null) {
                        if (items.get(position).getWidgets().size() != 0) {
                            itemListener.onItemOpened(items.get(position));
                        } else {
                            itemListener.onItemSelected(items.get(position));
                        }
                    } else {
                        itemListener.onItemSelected(items.get(position));
                    }
                } catch (Exception e) {

                }

            }

        });

    }

    /**
     * Copies the list's contents into the owned list, so later changes to the caller's list don't
     * show until the next call. On an empty grid the data set is invalidated; once items held
     * something, a change is notified. A null list throws from addAll after items has already been
     * cleared.
     */
    public void setItems(List<AudioBookInfo> list) {

        boolean hasItemListNow = items.size() != 0;

        this.items.clear();

        this.items.addAll(list);

        if (hasItemListNow) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Doesn't redraw the grid; the new mode reaches cells as getView binds them again.
     */
    public void setMode(int mode) {

        this.mode = mode;

    }

}
