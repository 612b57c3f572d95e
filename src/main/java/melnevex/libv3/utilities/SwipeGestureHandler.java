/*
 * Feeds touch events to a GestureDetector, rewrites each event's action according to the current
 * mode, and reports actions through OnSwipeListener. Nothing happens until setEnabled(true) is
 * called. onFling reports MODE_PAGE_PREV only for a mostly vertical downward fling that passes the
 * distance and velocity limits. ACTION_RELEASE is reported in MODE_PASS when an ACTION_UP is not
 * consumed by the detector.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureHandler extends GestureDetector.SimpleOnGestureListener {

    public static final int MODE_PAGE_NEXT = 1;
    public static final int MODE_PAGE_PREV = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_HOLD = 4;
    public static final int ACTION_RELEASE = 5;

    public static final int MODE_DISABLED = 0;
    public static final int MODE_ABSORB = 1;
    public static final int MODE_PASS = 2;

    public static final int DEFAULT_MIN_DISTANCE = 100;
    public static final int DEFAULT_MIN_VELOCITY = 100;

    /**
     * An event arriving with this action value in MODE_PASS is rewritten to ACTION_UP.
     */
    private static final int CANCEL_EVENT_ACTION = -13;

    private int minHorizontalDistance = DEFAULT_MIN_DISTANCE;
    private int maxVerticalDistance = 600;
    private int velocityThreshold = 300;

    private int mode = MODE_PASS;
    private boolean enabled = false;
    private boolean pendingDownReset = false;

    private Activity activity;
    private GestureDetector detector;
    private Context context;
    private OnSwipeListener listener;

    /**
     * Both constructors make a detector with this object as its listener; they differ only in
     * which field keeps the Context.
     */
    public SwipeGestureHandler(Activity activity, OnSwipeListener listener) {
        super();
        this.activity = activity;
        detector = new GestureDetector(activity, this);
        this.listener = listener;
    }

    public SwipeGestureHandler(Context ctx, OnSwipeListener listener) {
        super();
        context = ctx;
        detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public void handleTouch(MotionEvent event) {
        if (!enabled) return;

        boolean consumed = detector.onTouchEvent(event);

        // In MODE_ABSORB every event, after the detector has seen it, gets action 3, which is also
        // MotionEvent.ACTION_CANCEL. Any other mode except MODE_PASS leaves the event unchanged.
        if (mode == MODE_ABSORB) {
            event.setAction(ACTION_CANCEL);
        } else if (mode == MODE_PASS) {
            // Only the first matching branch runs. A consumed event is cancelled before the
            // ACTION_UP check, so a consumed up never reports ACTION_RELEASE.
            if (event.getAction() == CANCEL_EVENT_ACTION) {
                event.setAction(MotionEvent.ACTION_UP);
            } else if (consumed) {
                event.setAction(ACTION_CANCEL);
            } else if (pendingDownReset) {
                event.setAction(MotionEvent.ACTION_DOWN);
                pendingDownReset = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onAction(ACTION_RELEASE);
            }
        }
    }

    //region set/get
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setMaxVerticalDistance(int value) {
        maxVerticalDistance = value;
    }

    public void setMinHorizontalDistance(int value) {
        minHorizontalDistance = value;
    }

    public void setVelocityThreshold(int value) {
        velocityThreshold = value;
    }

    public int getMaxVerticalDistance() {
        return maxVerticalDistance;
    }

    public int getMinHorizontalDistance() {
        return minHorizontalDistance;
    }

    public int getVelocityThreshold() {
        return velocityThreshold;
    }
    //endregion set/get

    //region override
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) return false;

        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());

        // All four checks must pass: vertical travel at most maxVerticalDistance, horizontal
        // travel at most minHorizontalDistance, |velocityY| above velocityThreshold, and vertical
        // travel above minHorizontalDistance. Example with defaults: a 200 px downward move with
        // 50 px sideways at velocity 800 reports MODE_PAGE_PREV.
        if (distanceY > maxVerticalDistance) return false;
        if (distanceX > minHorizontalDistance) return false;//horizontal distance too large
        if (Math.abs(velocityY) <= velocityThreshold) return false;
        if (distanceY > minHorizontalDistance) {
            if (e1.getY() < e2.getY()) {
                listener.onAction(MODE_PAGE_PREV);
            }
        }
        // Returns false even after reporting, so this method adds nothing to the detector's
        // consumed result in handleTouch.
        return false;
    }
    //endregion override

    //region listener
    public interface OnSwipeListener {
        void onAction(int action);
    }
    //endregion listener
}
