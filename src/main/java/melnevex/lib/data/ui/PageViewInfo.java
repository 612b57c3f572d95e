package melnevex.lib.data.ui;

import android.view.View;

import melnevex.lib.ui.PageViewFactory;

/**
 *  Class for keep view/pageindex/availible use/state.
 */
public class PageViewInfo {
    /**
     * A plain holder; the values are set once in the constructor and never changed.
     */
    private View _v;
    private int _pageIndex;
    private PageViewFactory.PageViewStatus _state;
    private boolean _isNext;


    /**
     * The argument order differs from the assignment order, but each value is stored in its own
     * field.
     */
    public PageViewInfo(View v, int pageIndex, PageViewFactory.PageViewStatus state, boolean isNext) {
        _pageIndex  = pageIndex;
        _state      = state;
        _isNext     = isNext;
        _v          = v;
    }

    /**
     * Returns the page index associated with view.
     * @return page index
     */
    public int getPageIndex() {
        return _pageIndex;
    }


    /**
     * Returns the current state of view.
     * @return state of view
     */
    public PageViewFactory.PageViewStatus getState() {
        return _state;
    }


    /**
     *  Return is this page is pageview for jump to.
     *  @return true if this pageView is for facing to the next page view.
     *          Return false otherwise.
     */
    public boolean isNext() {
        return _isNext;
    }


    /**
     * Return this view that was created to keep.
     * @return view that keeping in this class.
     */
    public View getView() {
        return _v;
    }
}
