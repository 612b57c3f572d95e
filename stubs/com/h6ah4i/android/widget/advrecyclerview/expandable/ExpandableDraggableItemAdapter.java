// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): marks an expandable adapter that also supports dragging
// (ExpandableDraggableItemAdapter); its hooks are in ExpandableItemAdapter.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

public interface ExpandableDraggableItemAdapter {
}
