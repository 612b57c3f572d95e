/*
 * Adds a fixed gap on the leading and trailing sides of each RecyclerView item along one axis,
 * which is vertical unless setOrientation changes it. The Context constructors take their spacing
 * from FormatUtils.dpToPx with 3.0.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final static int HORIZONTAL = 0;
    public final static int VERTICAL = 1;

    private int spacing;
    private boolean includeEdge = false;
    private int orientation = VERTICAL;

    public SpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public SpacingItemDecoration(Context context){
        this.spacing = FormatUtils.dpToPx(context,3.0F);
    }

    public SpacingItemDecoration(Context context , boolean includeEdge){
        this.spacing = FormatUtils.dpToPx(context,3.0F);
        this.includeEdge = includeEdge;
    }

    /**
     * Any value other than VERTICAL is treated as horizontal.
     */
    public void setOrientation(int or){
        orientation = or;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With includeEdge, only the item at position 0 gets no leading gap. Example: vertical
        // with spacing 9 gives item 0 top 0 and bottom 9, and item 1 top 9 and bottom 9. A view
        // with no adapter position (-1) also gets no leading gap. Without includeEdge, every item
        // gets both gaps.
        if (includeEdge) {
            int position = parent.getChildAdapterPosition(view);
            if (orientation == VERTICAL) {
                if (position > 0) {
                    outRect.top = spacing;
                }
            } else {
                if (position > 0) {
                    outRect.left = spacing;
                }
            }
        } else {
            if (orientation == VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }

        if (orientation == VERTICAL) {
            outRect.bottom = spacing;
        } else {
            outRect.right = spacing;
        }
    }
}
