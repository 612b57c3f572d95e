// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the base of the app's row holders
// (AbstractDraggableSwipeableItemViewHolder); the swipe-state flags never show swiping here.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractDraggableSwipeableItemViewHolder extends RecyclerView.ViewHolder {

    private int swipeStateFlags;

    public AbstractDraggableSwipeableItemViewHolder(View itemView) {
        super(itemView);
    }

    /** Swipe-state flags (1 swiping, 2 active, 0x80000000 updated). */
    public int getSwipeStateFlags() {
        return swipeStateFlags;
    }
}
