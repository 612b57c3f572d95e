/*
 * Keeps one process-wide gesture state, shared by every caller of getInstance. Setting UnLockZoom
 * schedules a task on a Handler that switches the state to Zoom 400 ms later. Setting Idle cancels
 * that task, and setting Zoom or Fling leaves any pending task in place. The is* methods only
 * compare the current state.
 */
package melnevex.lib.ui;

import android.os.Handler;

public class GestureStateHolder
{
    private static final GestureStateHolder instance = new GestureStateHolder();

    private GestureState state = GestureState.Idle;
    /**
     * Built with the no-argument Handler constructor when the class initialises, so resetRunnable
     * runs on the looper of the thread that first loaded the class.
     */
    private Handler handler = new Handler();

    private Runnable resetRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            state = GestureState.Zoom;
        }
    };

    public static enum GestureState
    {
        Idle,
        Zoom,
        Fling,
        UnLockZoom
    }

    private GestureStateHolder()
    {

    }

    public static GestureStateHolder getInstance()
    {
        return instance;
    }

    public void setState(GestureState s)
    {
        if(s==GestureState.Idle)
        {
            handler.removeCallbacks(resetRunnable);
        }
        else if(s==GestureState.UnLockZoom)
        {
            // switch back to Zoom after a short delay
            handler.removeCallbacks(resetRunnable);
            // The pending task is removed before posting, so repeated UnLockZoom calls restart the
            // 400 ms wait instead of queuing several switches.
            handler.postDelayed(resetRunnable, 400);
        }
        state = s;
    }

    public boolean isZoom()
    {
        return this.state == GestureState.Zoom;
    }

    public boolean isFling()
    {
        return this.state == GestureState.Fling;
    }

    public boolean isIdle()
    {
        return this.state == GestureState.Idle;
    }

    public boolean isUnLockZoom()
    {
        return this.state == GestureState.UnLockZoom;
    }

}
