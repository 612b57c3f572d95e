// Stand-in for RecyclerView-MultipleViewTypesAdapter's DataBindAdapter (not served; the code's
// obfuscated EnumMapBindAdapter com.h.a.e_2 extends it): a RecyclerView adapter whose rows come from
// several binders (com.h.a.b_2), each drawing its own kind of row.
package com.h.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binderForViewType(viewType).a(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        b_2<RecyclerView.ViewHolder> binder = (b_2<RecyclerView.ViewHolder>) binderForViewType(holder.getItemViewType());
        binder.a(holder, binderPosition(position));
    }

    /** The binder that draws rows of the view type. */
    protected abstract b_2<?> binderForViewType(int viewType);

    /** The row's index within its binder's rows. */
    protected abstract int binderPosition(int position);
}
