// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API), under the obfuscated names the code uses: the adapter contract of an
// expandable list (ExpandableItemAdapter with the swipe and drag hooks), as the download queue implements it.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.c.j_2;

public interface d_2 {

    /** Number of groups. */
    int a();

    /** Number of children of the group. */
    int a(int groupPosition);

    /** Stable id of the group. */
    long b(int groupPosition);

    /** Stable id of the child. */
    long b(int groupPosition, int childPosition);

    /** View type of the group row. */
    int c(int groupPosition);

    /** View type of the child row. */
    int c(int groupPosition, int childPosition);

    /** New group row holder. */
    RecyclerView.ViewHolder a(ViewGroup parent, int viewType);

    /** New child row holder. */
    RecyclerView.ViewHolder b(ViewGroup parent, int viewType);

    /** Binds a group row. */
    void c(RecyclerView.ViewHolder holder, int groupPosition, int viewType);

    /** Binds a child row. */
    void d(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType);

    /** Whether a touch at x, y may expand or collapse the group. */
    boolean a(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand);

    /** Swipe reaction of a group row touched at x, y. */
    int a(RecyclerView.ViewHolder holder, int groupPosition, int x, int y);

    /** Swipe reaction of a child row touched at x, y. */
    int a(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y);

    /** Action after a group row was swiped. */
    j_2 a(RecyclerView.ViewHolder holder, int groupPosition);

    /** Action after a child row was swiped. */
    j_2 b(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

    /** Swipe background of a group row. */
    void a(RecyclerView.ViewHolder holder, int groupPosition, int type);

    /** Swipe background of a child row. */
    void b(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int type);

    /** Whether a child row may start a drag at x, y. */
    boolean b(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y);

    /** Whether a group row may start a drag at x, y. */
    boolean c(RecyclerView.ViewHolder holder, int x, int y, int groupPosition);

    /** A child row was moved. */
    void c(RecyclerView.ViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    /** Where a dragged group may go. */
    int d(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition);

    /** Where a dragged child may go. */
    int e(RecyclerView.ViewHolder holder, int groupPosition, int fromChildPosition, int toChildPosition);

    /** A group row was moved. */
    void f(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition, int result);

    /** Moves a child in the data. */
    void a(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    /** Moves a group in the data. */
    void a(int fromGroupPosition, int toGroupPosition);
}
