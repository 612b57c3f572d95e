// Stand-in for HListView (it.sephiroth.android.library.widget.HListView, not served): a horizontal
// list that lays out header views, one view per adapter item and footer views in a scrolling row.
// It does not recycle views, which is enough for the app's short lanes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {

    private final LinearLayout row;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private ListAdapter adapter;
    private OnScrollListener onScrollListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        headers.add(view);
        rebuild();
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        footers.add(view);
        rebuild();
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /** Number of rows, headers and footers included. */
    public int getCount() {
        return headers.size() + (adapter == null ? 0 : adapter.getCount()) + footers.size();
    }

    /** The position of the row that holds the view, or -1. */
    public int getPositionForView(View view) {
        View v = view;
        while (v != null && v.getParent() != row) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? -1 : row.indexOfChild(v);
    }

    /** Scrolls so the row at the position starts the given pixels from the left edge. */
    public void setSelectionFromLeft(final int position, final int x) {
        post(new Runnable() {
            @Override
            public void run() {
                View child = row.getChildAt(Math.max(0, Math.min(position, row.getChildCount() - 1)));
                if (child != null) {
                    scrollTo(child.getLeft() - x, 0);
                }
            }
        });
    }

    private void rebuild() {
        row.removeAllViews();
        for (View header : headers) {
            addRow(header, -1);
        }
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addRow(adapter.getView(i, null, row), i);
            }
        }
        for (View footer : footers) {
            addRow(footer, -1);
        }
    }

    private void addRow(final View view, final int itemIndex) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LinearLayout.LayoutParams rowParams = lp == null
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(lp.width, lp.height);
        row.addView(view, rowParams);
        if (itemIndex >= 0) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the item's position counts the headers before it
                    int position = headers.size() + itemIndex;
                    performItemClick(view, position, adapter.getItemId(itemIndex));
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        int first = -1;
        int visible = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getRight() > l && child.getLeft() < l + getWidth()) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        onScrollListener.onScroll(this, Math.max(first, 0), visible, getCount());
    }
}
