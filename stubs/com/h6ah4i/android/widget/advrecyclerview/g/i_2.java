// Stand-in for advrecyclerview (the app is written against its old 0.x swipe/drag API, whose AAR is built on the
// support RecyclerView; 1.0.0 has another API), under the obfuscated names the code uses: WrapperAdapterUtils; a(adapter)
// releases a wrapper chain built by the expandable manager.
package com.h6ah4i.android.widget.advrecyclerview.g;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public final class i_2 {

    private i_2() {
    }

    /** Releases the wrapper (it stops listening to the adapter it wraps). */
    public static void a(RecyclerView.Adapter adapter) {
        RecyclerViewExpandableItemManager.release(adapter);
    }
}
