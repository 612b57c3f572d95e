/*
 * A ViewPager whose page count and loaded views live in the pages list. The PageViewProvider set
 * through setPageManager creates every view and is told when a page moves to Standby or Active. It
 * must be set, and resetPages called with the page count, before the pager lays out pages. The
 * adapter fills and clears slots as pages come and go, and the page-change listener activates the
 * selected page and returns the one it replaces to Standby. Touch handling yields to zoom gestures
 * and keeps parents from taking over a drag.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.PageView;

public class ScrollPager extends ViewPager implements AdapterView.OnItemSelectedListener {

    private float leftEdge;
    private float rightEdge;
    /**
     * Indexed by page position; its size is the adapter count. A null entry means the page is not
     * instantiated, which instantiatePage checks for the neighbours and the filter and zoom loops
     * skip.
     */
    private List<View> pages = new ArrayList<View>();
    private PageViewProvider pageManager;
    private PagerAdapter adapter;
    private PageView previousPage;
    private PageView currentPage;
    private Handler handler = new Handler();
    /**
     * Position of the selected page, -1 until the first selection; onPageSelected reads it as the
     * previous position before overwriting it.
     */
    private int currentPosition = -1;
    private GestureDetector gestureDetector;
    private int scrollState = 0;
    private List<View> recycledPages = new ArrayList<View>();

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int currentPosition) {

            /* current page */
            if (currentPage != null) {
                // The page being left goes back to Standby under its old position, and its
                // clearBlock is called.
                pageManager.setPageStatus(currentPage, ScrollPager.this.currentPosition, PageViewProvider.PageStatus.Standby);
                currentPage.clearBlock();
            }

            Log.d("testPage", "LastPosition = " + ScrollPager.this.currentPosition + " current " + currentPosition + " child count + " + getChildCount());

            ScrollPager.this.currentPosition = currentPosition;
            // The slot can be null if the pager has not instantiated that page. Then nothing is
            // activated and currentPage stays null, so the next selection skips the Standby step.
            currentPage = (PageView) pages.get(currentPosition);

            if (currentPage == null) {
                return;
            }
            pageManager.setPageStatus(currentPage, currentPosition, PageViewProvider.PageStatus.Active);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public ScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With state saving off, the framework neither saves nor restores this pager's state, such
        // as the current item, across recreation.
        setSaveEnabled(false);

        adapter = createAdapter();

        touchSlop = ViewConfiguration.get(getContext()).
                getScaledTouchSlop();

        initGestureDetector();

        setLongClickable(false);

        setHorizontalFadingEdgeEnabled(false);

        // pages is empty here, so the adapter starts with a count of zero until resetPages fills
        // it.
        setAdapter(adapter);

        addOnPageChangeListener(pageChangeListener);


    }


    private PagerAdapter createAdapter() {
        return new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                return instantiatePage(container, i);
            }

            public View instantiatePage(ViewGroup container, int position) {
                // pageManager must be set by now. The view is stored in its slot, which exists
                // because position is below the count taken from pages.size().
                View view = pageManager.getPage(position);
                pages.set(position, view);
                container.addView(view);


                // neither neighbour is loaded yet, so this page is activated right away
                if ((position - 1 < 0 || pages.get(position - 1) == null)
                        && (position + 1 > pages.size() - 1 || pages.get(position + 1) == null)) {
                    pageManager.setPageStatus(view, position, PageViewProvider.PageStatus.Standby);
                    pageManager.setPageStatus(view, position, PageViewProvider.PageStatus.Active);
                } else {
                    // With a loaded neighbour the page only waits in Standby; onPageSelected
                    // activates it once it is selected.
                    pageManager.setPageStatus(view, position, PageViewProvider.PageStatus.Standby);
                }

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                          Object object) {
                Log.d("testPage", "destory " + position);
                container.removeView((View) object);

                // Clearing the slot lets later neighbour checks in instantiatePage treat this page
                // as not loaded.
                pages.set(position, null);

            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    /**
     * Detaching the adapter makes the ViewPager destroy its current items, which nulls their
     * slots. The selected page is then cleared and its slot nulled, and reattaching the same
     * adapter makes the pager instantiate pages again through pageManager. The argument is
     * returned unchanged.
     */
    public int releasePage(int currentSelected) {
        setAdapter(null);

        if (currentPage != null) {
            currentPage.clearBlock();
            currentPage = null;
        }

        pages.set(currentSelected, null);

        setAdapter(adapter);

        return currentSelected;
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setPageManager(PageViewProvider pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * Replaces the list with page null slots, then tells the pager the count changed. For example,
     * resetPages(5) gives a count of 5 with nothing loaded.
     */
    public void resetPages(int page) {
        pages.clear();

        for (int i = 0; i < page; i++) {
            pages.add(null);
        }

        adapter.notifyDataSetChanged();
    }

    public void resetAdapter() {
        // The new adapter shares the same pages list, so slot contents and the page count carry
        // over.
        adapter = createAdapter();
        setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Edges sit 10% in from each side and are computed only while leftEdge is still 0, so the
        // first positive width sets them. For example, width 1080 gives 108 and 972.
        if (w > 0 && leftEdge == 0) {
            leftEdge = (float) (getWidth() * 0.1);
            rightEdge = getWidth() - leftEdge;
        }
    }

    public float getLeftEdge() {
        return leftEdge;
    }

    public float getRightEdge() {
        return rightEdge;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void clearSelection() {
    }

    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // While GestureStateHolder reports a zoom, the pager never intercepts, so the touch stays
        // with the child page.
        if (GestureStateHolder.getInstance().isZoom() || GestureStateHolder.getInstance().isUnLockZoom()) {
            return false;
        }

        // Any exception from the ViewPager's own interception is swallowed and reported as not
        // intercepted.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending a gesture lets parents intercept again; ACTION_MOVE below blocks them for
                // the rest of a drag.
                requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                requestDisallowInterceptTouchEvent(true);

                // Disallow Parent to intercept touch events.
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void resetPageAlpha() {
        for (View page : pages) {
            if (page != null) {
                ((PageView) page).setZoomScale(1f);
            }
        }
    }

    public void applyColorFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
        for (View page : pages) {
            if (page != null) {
                ((PageView) page).setColorFilter(colorMatrixColorFilter);
            }
        }

        // After the next frame the pager steps one page forward and back without animation, so
        // every page redraws with the new filter. On the last page it steps back and forward instead.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int current = getCurrentItem();
                // For example, on item 3 of 10 this goes to 4 and back to 3; on the last item, 9,
                // it goes to 8 and back to 9.
                setCurrentItem(getOffsetPosition(current < pages.size() - 1 ? 1 : -1), false);
                setCurrentItem(current, false);
            }
        });

    }

    private int getOffsetPosition(int offset) {
        return getCurrentItem() + offset;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
