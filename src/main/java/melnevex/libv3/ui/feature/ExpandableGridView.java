/*
 * A GridView that, while expanded (the default), measures itself tall enough for all its rows and
 * stores that height in its layout params; when collapsed it measures normally.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableGridView extends GridView {
    boolean expanded;

    public ExpandableGridView(final Context context, final AttributeSet set) {
        super(context, set);
        this.expanded = true;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    protected void onMeasure(final int n, final int n2) {
        if (this.isExpanded()) {
            // measure with the largest AT_MOST height so the grid shows all rows
            super.onMeasure(n, View.MeasureSpec.makeMeasureSpec(16777215, Integer.MIN_VALUE));
            // Writing the measured height into the layout params makes later layout passes use the
            // full height.
            this.getLayoutParams().height = this.getMeasuredHeight();
        } else {
            super.onMeasure(n, n2);
        }
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
}
