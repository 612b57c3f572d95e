// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the swipe manager (RecyclerViewSwipeManager). Swiping is not rebuilt:
// the wrapped adapter is the adapter itself and no swipe is ever in progress.
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSwipeManager {

    /** The adapter wrapped for swiping. */
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        return adapter;
    }

    /** Attaches to the list. */
    public void attachRecyclerView(RecyclerView recyclerView) {
    }

    /** Whether a row is being swiped. */
    public boolean isSwiping() {
        return false;
    }

    /** Detaches from the list. */
    public void release() {
    }
}
