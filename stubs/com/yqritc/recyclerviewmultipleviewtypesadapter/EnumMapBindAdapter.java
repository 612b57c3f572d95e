// Stand-in for RecyclerView-MultipleViewTypesAdapter's EnumMapBindAdapter (not served): binders
// registered under enum keys; getEnumFromPosition(position) gives a row's key and
// getEnumFromOrdinal(ordinal) turns a view type back into its key.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import java.util.HashMap;
import java.util.Map;

public abstract class EnumMapBindAdapter extends DataBindAdapter {

    private final Map<Enum, DataBinder<?>> binders = new HashMap<Enum, DataBinder<?>>();

    /** Registers the binder for the key. */
    public void putBinder(Enum key, DataBinder<?> binder) {
        binders.put(key, binder);
    }

    /** The binder registered for the key. */
    public DataBinder<?> getDataBinder(Enum key) {
        return binders.get(key);
    }

    /** The key of the row at the position. */
    public abstract Enum getEnumFromPosition(int position);

    /** The key whose ordinal is the given view type. */
    public abstract Enum getEnumFromOrdinal(int ordinal);

    @Override
    public int getItemCount() {
        int count = 0;
        for (DataBinder<?> binder : binders.values()) {
            count += binder.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getEnumFromPosition(position).ordinal();
    }

    @Override
    protected DataBinder<?> binderForViewType(int viewType) {
        return binders.get(getEnumFromOrdinal(viewType));
    }

    @Override
    protected int binderPosition(int position) {
        Enum key = getEnumFromPosition(position);
        int index = -1;
        for (int i = 0; i <= position; i++) {
            if (getEnumFromPosition(i) == key) {
                index++;
            }
        }
        return index;
    }
}
