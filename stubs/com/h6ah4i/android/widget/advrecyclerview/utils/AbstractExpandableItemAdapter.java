// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the base of an expandable adapter (AbstractExpandableItemAdapter): a
// RecyclerView adapter that only the expandable manager's wrapper drives, through the ExpandableItemAdapter hooks.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractExpandableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("use the adapter wrapped by the expandable item manager");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new IllegalStateException("use the adapter wrapped by the expandable item manager");
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
