package melnevex.lib.ui.interactive.listener;

import melnevex.lib.analytic.BaseTracker;
import melnevex.lib.data.PageInfo;


/** Hears what the reader did on a page, for the analytics: a widget used, a zoom. */
public interface PageInteractionListener {

    void onPageCompleted(PageInfo page, int value, BaseTracker.ButtonType buttonType);

    void trackZoom(BaseTracker.ZoomState state, PageInfo page);
}
