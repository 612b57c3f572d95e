/*
 * A ListView that can over-scroll vertically by a fixed, density-scaled distance and resets its
 * scroll offset to zero once scrolling stops. overScrollBy records the latest offset and replaces
 * the vertical over-scroll limit with bounceDistance. onScrollStateChanged reads that recorded
 * offset when the list goes idle. The view registers itself as its own touch and scroll listener.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class BounceListView extends ListView implements View.OnTouchListener,
        AbsListView.OnScrollListener {
    private int overScrollY;
    private Context context;
    private static final int BOUNCE_DISTANCE_DP = 100;
    private int bounceDistance;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor after context is assigned, because the density is read through
     * it. At density 2.0 the 100 dp limit becomes 200 px.
     */
    private void init() {
        // Maximum vertical over-scroll distance in pixels
        bounceDistance = (int)(BOUNCE_DISTANCE_DP * this.context.getResources().getDisplayMetrics().density);
        setOnTouchListener(this);
        setOnScrollListener(this);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }


    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // Remembers the offset before this step so onScrollStateChanged can tell whether the list
        // ended at or above its top. The maxOverScrollY the list asks for is replaced by
        // bounceDistance.
        overScrollY = scrollY;

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, bounceDistance,
                isTouchEvent);

    }


    /**
     * Returns false for every action, so touches always fall through to the list's own scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {

        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                case MotionEvent.ACTION_DOWN:

                case MotionEvent.ACTION_MOVE:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle list whose recorded offset is zero or less is reset; a positive offset is
        // left as it is.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (overScrollY < 0 || overScrollY == 0) {
                this.setScrollY(0);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
}
