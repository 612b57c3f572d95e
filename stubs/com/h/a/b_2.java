// Stand-in for RecyclerView-MultipleViewTypesAdapter's DataBinder (not served; obfuscated name
// com.h.a.b_2): draws one kind of row of a com.h.a.a_2 adapter. a(parent) makes a holder,
// a(holder, position) binds the binder's row at that index, a() is how many rows it has.
package com.h.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class b_2<T extends RecyclerView.ViewHolder> {

    protected final a_2 adapter;

    public b_2(a_2 adapter) {
        this.adapter = adapter;
    }

    public abstract T a(ViewGroup parent);

    public abstract void a(T holder, int position);

    public abstract int a();

    /** Redraws the whole list after this binder's data changed. */
    public void notifyBinderDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
