/*
 * StaggeredGridLayoutManager with predictive item animations turned off; both constructors pass
 * straight through.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyStaggeredGridLayoutManager(int _spanCount, int orientation) {
        super(_spanCount, orientation);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass and animates item changes with plain
        // appear and disappear animations.
        return false;
    }
}
