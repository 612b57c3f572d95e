// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the adapter contract of an expandable list (ExpandableItemAdapter
// with the swipe and drag hooks), as the download queue implements it. The four hooks c, d, e and f keep the
// obfuscated names the code uses: which library methods they are is not clear from their use.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

public interface ExpandableItemAdapter {

    /** Number of groups. */
    int getGroupCount();

    /** Number of children of the group. */
    int getChildCount(int groupPosition);

    /** Stable id of the group. */
    long getGroupId(int groupPosition);

    /** Stable id of the child. */
    long getChildId(int groupPosition, int childPosition);

    /** View type of the group row. */
    int getGroupItemViewType(int groupPosition);

    /** View type of the child row. */
    int getChildItemViewType(int groupPosition, int childPosition);

    /** New group row holder. */
    RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    /** New child row holder. */
    RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    /** Binds a group row. */
    void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType);

    /** Binds a child row. */
    void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType);

    /** Whether a touch at x, y may expand or collapse the group. */
    boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand);

    /** Swipe reaction of a group row touched at x, y. */
    int onGetGroupItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int x, int y);

    /** Swipe reaction of a child row touched at x, y. */
    int onGetChildItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y);

    /** Action after a group row was swiped. */
    SwipeResultAction onSwipeGroupItem(RecyclerView.ViewHolder holder, int groupPosition);

    /** Action after a child row was swiped. */
    SwipeResultAction onSwipeChildItem(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

    /** Swipe background of a group row. */
    void onSetGroupItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int type);

    /** Swipe background of a child row. */
    void onSetChildItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int type);

    /** Whether a child row may start a drag at x, y. */
    boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y);

    /** Whether a group row may start a drag at x, y. */
    boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int x, int y, int groupPosition);

    /** A child row was moved. */
    void c(RecyclerView.ViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    /** Where a dragged group may go. */
    int d(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition);

    /** Where a dragged child may go. */
    int e(RecyclerView.ViewHolder holder, int groupPosition, int fromChildPosition, int toChildPosition);

    /** A group row was moved. */
    void f(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition, int result);

    /** Moves a child in the data. */
    void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    /** Moves a group in the data. */
    void onMoveGroupItem(int fromGroupPosition, int toGroupPosition);
}
