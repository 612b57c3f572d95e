// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API): the touch guard that blocks touches while rows animate
// (RecyclerViewTouchActionGuardManager); here it only keeps its settings.
package com.h6ah4i.android.widget.advrecyclerview.touchguard;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTouchActionGuardManager {

    private boolean interceptWhileAnimating;
    private boolean enabled;

    /** Blocks vertical scrolling while an animation runs. */
    public void setInterceptVerticalScrollingWhileAnimationRunning(boolean intercept) {
        this.interceptWhileAnimating = intercept;
    }

    /** Turns the guard on or off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Attaches to the list. */
    public void attachRecyclerView(RecyclerView recyclerView) {
    }

    /** Detaches from the list. */
    public void release() {
    }
}
