// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the item animator used with swiping (SwipeDismissItemAnimator), the
// default RecyclerView animator here.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class SwipeDismissItemAnimator extends DefaultItemAnimator {
}
