package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: it lays out one view per adapter item side by side and scrolls sideways.
 * Item views are made once per data change (rows are short), taps go to the item click listener,
 * and the scroll listener hears when scrolling stops and where the row stands.
 */
public class TwoWayView extends HorizontalScrollView {

    /** Scroll states, as AbsListView.OnScrollListener numbers them. */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

    public interface OnScrollListener {
        void onScrollStateChanged(TwoWayView view, int scrollState);

        default void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        default void onScrolled(TwoWayView view, int dx, int dy, int count) {
        }
    }

    private final LinearLayout itemsLayout;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnScrollListener scrollListener;
    private int pendingPosition = -1;
    private int pendingOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private final Runnable scrollStopped = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(TwoWayView.this, SCROLL_STATE_IDLE);
            }
        }
    };

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The index of the first item that shows (at least in part).
     */
    public int getFirstVisiblePosition() {
        int x = getScrollX();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            if (itemsLayout.getChildAt(i).getRight() > x) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scrolls so that item {@code position} starts {@code offset} pixels from the left edge (an
     * offset of 0 or less, as read from the first item's left edge).
     */
    public void setSelectionFromOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        applyPendingSelection();
    }

    private void applyPendingSelection() {
        if (pendingPosition < 0 || pendingPosition >= itemsLayout.getChildCount()) {
            return;
        }
        View child = itemsLayout.getChildAt(pendingPosition);
        if (child.getWidth() == 0 && pendingPosition > 0) {
            return; // not laid out yet: done in onLayout
        }
        scrollTo(child.getLeft() - pendingOffset, 0);
        pendingPosition = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyPendingSelection();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        int count = itemsLayout.getChildCount();
        int first = getFirstVisiblePosition();
        int visible = 0;
        for (int i = first; i < count && itemsLayout.getChildAt(i).getLeft() < l + getWidth(); i++) {
            visible++;
        }
        scrollListener.onScroll(this, first, visible, count);
        scrollListener.onScrolled(this, l - oldl, t - oldt, count);
        removeCallbacks(scrollStopped);
        postDelayed(scrollStopped, 100);
    }

    private void populate() {
        itemsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, itemsLayout);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
                    }
                }
            });
            itemsLayout.addView(item);
        }
    }
}
