// Stand-in for Android-ObservableScrollView's ObservableRecyclerView (the served 1.6.0 extends the
// old support RecyclerView; the app uses it as an androidx RecyclerView and calls nothing of its own).
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ObservableRecyclerView extends RecyclerView {

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
