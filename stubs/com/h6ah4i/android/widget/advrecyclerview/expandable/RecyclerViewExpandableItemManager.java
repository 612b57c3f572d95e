// Stand-in for advrecyclerview's RecyclerViewExpandableItemManager (see the other files in this folder
// for why): wraps an expandable adapter (ExpandableItemAdapter) into a flat RecyclerView adapter of group rows, each
// followed by its children while the group is expanded; a tap on a group row that the adapter allows
// expands or collapses it.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class RecyclerViewExpandableItemManager {

    private static final int GROUP_TYPE_FLAG = 0x40000000;
    private static final int FLAG_IS_GROUP = 1;
    private static final int FLAG_IS_CHILD = 2;
    private static final int FLAG_IS_EXPANDED = 4;
    private static final int FLAG_IS_UPDATED = 0x80000000;

    private final Set<Long> expandedGroupIds = new HashSet<Long>();
    private Wrapper wrapper;

    public RecyclerViewExpandableItemManager(Parcelable savedState) {
    }

    /** Wraps the expandable adapter for the list. */
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        wrapper = new Wrapper((ExpandableItemAdapter) adapter, adapter);
        return wrapper;
    }

    /** Attaches to the list. */
    public void attachRecyclerView(RecyclerView recyclerView) {
    }

    /** Expands the group; true when it was collapsed. */
    public boolean expandGroup(int groupPosition) {
        if (wrapper == null) {
            return false;
        }
        boolean changed = expandedGroupIds.add(wrapper.expandable.getGroupId(groupPosition));
        if (changed) {
            wrapper.notifyDataSetChanged();
        }
        return changed;
    }

    /** Detaches from the list and the adapter. */
    public void release() {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
    }

    /** Releases a wrapper made here (used by WrapperAdapterUtils). */
    public static void release(RecyclerView.Adapter adapter) {
        if (adapter instanceof Wrapper) {
            ((Wrapper) adapter).release();
        }
    }

    private final class Wrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ExpandableItemAdapter expandable;
        private RecyclerView.Adapter inner;
        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        Wrapper(ExpandableItemAdapter expandable, RecyclerView.Adapter inner) {
            this.expandable = expandable;
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            if (inner != null) {
                inner.unregisterAdapterDataObserver(observer);
                inner = null;
            }
        }

        private boolean isExpanded(int group) {
            return expandedGroupIds.contains(expandable.getGroupId(group));
        }

        /** {group, child} of the flat position; child is -1 for a group row. */
        private int[] locate(int position) {
            int p = position;
            for (int g = 0; g < expandable.getGroupCount(); g++) {
                if (p == 0) {
                    return new int[]{g, -1};
                }
                p--;
                int children = isExpanded(g) ? expandable.getChildCount(g) : 0;
                if (p < children) {
                    return new int[]{g, p};
                }
                p -= children;
            }
            throw new IndexOutOfBoundsException("position " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int g = 0; g < expandable.getGroupCount(); g++) {
                count += 1 + (isExpanded(g) ? expandable.getChildCount(g) : 0);
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? expandable.getGroupId(at[0]) * 2 : expandable.getChildId(at[0], at[1]) * 2 + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? (expandable.getGroupItemViewType(at[0]) | GROUP_TYPE_FLAG) : expandable.getChildItemViewType(at[0], at[1]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if ((viewType & GROUP_TYPE_FLAG) != 0) {
                return expandable.onCreateGroupViewHolder(parent, viewType & ~GROUP_TYPE_FLAG);
            }
            return expandable.onCreateChildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final int[] at = locate(position);
            int viewType = holder.getItemViewType();
            if (at[1] < 0) {
                final boolean expanded = isExpanded(at[0]);
                setFlags(holder, FLAG_IS_GROUP | (expanded ? FLAG_IS_EXPANDED : 0));
                expandable.onBindGroupViewHolder(holder, at[0], viewType & ~GROUP_TYPE_FLAG);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int group = at[0];
                        boolean expand = !isExpanded(group);
                        if (expandable.onCheckCanExpandOrCollapseGroup(holder, group, 0, 0, expand)) {
                            long id = expandable.getGroupId(group);
                            if (expand) {
                                expandedGroupIds.add(id);
                            } else {
                                expandedGroupIds.remove(id);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                setFlags(holder, FLAG_IS_CHILD);
                expandable.onBindChildViewHolder(holder, at[0], at[1], viewType);
            }
        }

        private void setFlags(RecyclerView.ViewHolder holder, int flags) {
            if (holder instanceof ExpandableItemViewHolder) {
                ExpandableItemViewHolder h = (ExpandableItemViewHolder) holder;
                int old = h.getExpandStateFlags();
                h.setExpandStateFlags(old != flags ? flags | FLAG_IS_UPDATED : flags);
            }
        }
    }
}
