// Stand-in for RecyclerView-MultipleViewTypesAdapter's DataBinder (not served): draws one kind of row
// of a DataBindAdapter. newViewHolder(parent) makes a holder, bindViewHolder(holder, position) binds
// the binder's row at that index, getItemCount() is how many rows it has.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataBinder<T extends RecyclerView.ViewHolder> {

    protected final DataBindAdapter adapter;

    public DataBinder(DataBindAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder, int position);

    public abstract int getItemCount();

    /** Redraws the whole list after this binder's data changed. */
    public void notifyBinderDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
