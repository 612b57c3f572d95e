// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): a row holder that keeps its expand-state flags and names the view
// that slides when swiped (ExpandableItemViewHolder + SwipeableItemViewHolder).
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.view.View;

public interface ExpandableItemViewHolder {

    /** Expand-state flags (1 group, 2 child, 4 expanded, 0x80000000 updated). */
    int getExpandStateFlags();

    void setExpandStateFlags(int flags);

    /** The view that slides when the row is swiped. */
    View getSwipeableContainerView();
}
