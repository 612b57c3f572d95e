/*
 * A GridView that reports a measured height tall enough for all its rows, so its items never need
 * scrolling inside it. The height is one measured item's height times the row count, plus the
 * vertical spacing between rows and the top and bottom padding. GridView's private spacing fields
 * are read through reflection, with fixed fallbacks when that fails.
 */
package melnevex.libv3.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

public class UnscrollableGridViewDsub extends GridView {

    private static final String TAG = UnscrollableGridViewDsub.class.getSimpleName();

    public UnscrollableGridViewDsub(Context context) {
        super(context);
    }

    public UnscrollableGridViewDsub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableGridViewDsub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Column width is the measured width minus padding and the gaps between columns, divided by
     * the column count. The private mHorizontalSpacing field is read by reflection, and any
     * failure leaves the fallback of 20.
     */
    @Override
    public int getColumnWidth() {

        // Get the horizontalSpacing
        int horizontalSpacing = 20;
        try {
            Field field = GridView.class.getDeclaredField("mHorizontalSpacing");
            field.setAccessible(true);

            horizontalSpacing = field.getInt(this);

        } catch (NoSuchFieldException e)
        {}
        catch (IllegalArgumentException e)
        {}
        catch (IllegalAccessException e)
        {}
        catch (Exception e)
        {}

        // Total horizontal spacing between the columns
        int columnCount = getColumnCount() > 0 ? (getColumnCount() - 1) * horizontalSpacing : 0;

        // columnCount here holds the total gap width, not a count. Example: width 500, padding 10
        // on each side, 3 columns and spacing 20 give two gaps totalling 40, so (500-20-40)/3 =
        // 146.
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - columnCount) / getColumnCount();
    }

    /**
     * Set the height of the GridView to fixed value according to column width
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so getMeasuredWidth returns this pass's width before the height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int actualWidth = getMeasuredWidth();

        int colWidth = getColumnWidth();

        int finalHeight = 0;
        // With no adapter or no items, the grid measures to zero by zero.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Only the first item is measured, so every row is assumed to be as tall as it. The
        // adapter is asked for a fresh view, with no recycled view passed in.
        View view = getAdapter().getView(0, null, this);
        if (view != null) {
            if ((AbsListView.LayoutParams) view.getLayoutParams() == null)
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Column width must be a fixed value rather than MeasureSpec.UNSPECIFIED
            view.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            finalHeight = view.getMeasuredHeight();
        }

        // Get the verticalSpacing
        int verticalSpacing = 10;
        try {
            Field field = GridView.class.getDeclaredField("mVerticalSpacing");
            field.setAccessible(true);

            verticalSpacing = field.getInt(this);

        } catch (NoSuchFieldException e)
        {}
        catch (IllegalArgumentException e)
        {}
        catch (IllegalAccessException e)
        {}
        catch (Exception e)
        {}

        // Calculate the row count
        int rowCount = (int) Math.ceil((double) getCount() / getColumnCount());
        // Example: 7 items in 3 columns give ceil(7/3) = 3 rows and 2 gaps. With item height 120
        // and spacing 10, the height is 360 + 20 plus top and bottom padding.
        int rowSpacing = rowCount > 0 ? (rowCount - 1) * verticalSpacing : 0;

        setMeasuredDimension(actualWidth, Math.abs(finalHeight * rowCount + getPaddingTop() + getPaddingBottom() + rowSpacing));
    }

    /**
     * On API 11 and later, returns the grid's own column count. Earlier versions estimate it as
     * the view width divided by the first child's measured width, returning -1 when that estimate
     * is not positive.
     */
    private int getColumnCount() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return getColumnCountApi11();
        } else {
            int columnCount = getNumColumnsCompatible();
            return columnCount <= 0 ? -1 : columnCount;
        }
    }

    private int getNumColumnsCompatible() {
        int columns = 0;
        int children = getChildCount();
        if (children > 0) {
            int width = getChildAt(0).getMeasuredWidth();
            if (width > 0) {
                columns = getWidth() / width;
            }
        }
        return columns;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getColumnCountApi11() {
        return getNumColumns();
    }

}
