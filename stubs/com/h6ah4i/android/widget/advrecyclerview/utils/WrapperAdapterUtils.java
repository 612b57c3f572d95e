// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): WrapperAdapterUtils; releaseAll(adapter) releases a wrapper chain
// built by the expandable manager.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public final class WrapperAdapterUtils {

    private WrapperAdapterUtils() {
    }

    /** Releases the wrapper (it stops listening to the adapter it wraps). */
    public static void releaseAll(RecyclerView.Adapter adapter) {
        RecyclerViewExpandableItemManager.release(adapter);
    }
}
