/*
 * Turns fling gestures on a view into four swipe callbacks. A GestureDetector gets every touch
 * event, and its inner listener picks a direction and calls onSwipeLeft, onSwipeRight, onSwipeUp
 * or onSwipeDown; these are empty here, so a subclass supplies the behavior.
 */
package melnevex.lib.ui.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    /**
     * Distances are in MotionEvent pixels and velocities in onFling's pixels per second.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeDetector(Context context) {
        this.gestureDetector = new GestureDetector(context,
                new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class SwipeGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, and ties go vertical; diffX -150, diffY
                // 40 and velocityX -300 pass both thresholds and call onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > MIN_DISTANCE
                            && Math.abs(velocityX) > MIN_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > MIN_DISTANCE
                            && Math.abs(velocityY) > MIN_VELOCITY) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }

                // True whether or not a swipe fired; false only when an exception was caught.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Returning true on down makes onTouch consume ACTION_DOWN, so the view keeps getting the
         * rest of the gesture that fling detection needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
