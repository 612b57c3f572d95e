// Stand-in for RecyclerView-MultipleViewTypesAdapter's DataBindAdapter (not served; EnumMapBindAdapter
// extends it): a RecyclerView adapter whose rows come from several binders (DataBinder), each drawing
// its own kind of row.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binderForViewType(viewType).newViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataBinder<RecyclerView.ViewHolder> binder = (DataBinder<RecyclerView.ViewHolder>) binderForViewType(holder.getItemViewType());
        binder.bindViewHolder(holder, binderPosition(position));
    }

    /** The binder that draws rows of the view type. */
    protected abstract DataBinder<?> binderForViewType(int viewType);

    /** The row's index within its binder's rows. */
    protected abstract int binderPosition(int position);
}
