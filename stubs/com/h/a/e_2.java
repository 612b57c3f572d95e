// Stand-in for RecyclerView-MultipleViewTypesAdapter's EnumMapBindAdapter (not served; the code
// names it com.h.a.e_2): binders registered under enum keys; c(position) gives a row's key and
// d(ordinal) turns a view type back into its key.
package com.h.a;

import java.util.HashMap;
import java.util.Map;

public abstract class e_2 extends a_2 {

    private final Map<Enum, b_2<?>> binders = new HashMap<Enum, b_2<?>>();

    /** Registers the binder for the key. */
    public void a(Enum key, b_2<?> binder) {
        binders.put(key, binder);
    }

    /** The binder registered for the key. */
    public b_2<?> a(Enum key) {
        return binders.get(key);
    }

    /** The key of the row at the position. */
    public abstract Enum c(int position);

    /** The key whose ordinal is the given view type. */
    public abstract Enum d(int ordinal);

    @Override
    public int getItemCount() {
        int count = 0;
        for (b_2<?> binder : binders.values()) {
            count += binder.a();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return c(position).ordinal();
    }

    @Override
    protected b_2<?> binderForViewType(int viewType) {
        return binders.get(d(viewType));
    }

    @Override
    protected int binderPosition(int position) {
        Enum key = c(position);
        int index = -1;
        for (int i = 0; i <= position; i++) {
            if (c(i) == key) {
                index++;
            }
        }
        return index;
    }
}
