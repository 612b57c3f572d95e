/*
 * Receives tracking with a zoom state and page, raw MotionEvents through onTouch3, and resets.
 */
package melnevex.lib.ui.listener;

import android.view.MotionEvent;

import melnevex.lib.analytic.BaseTracker;
import melnevex.lib.data.PageInfo;

public interface ReaderEventListener {

    void onTrack(BaseTracker.ZoomState zoomState, PageInfo pageInfo);


    void onTouch3(MotionEvent event);

    void onReset();
}
