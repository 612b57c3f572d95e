/*
 * Drags rows of a horizontal HListView up or down, and treats a drag far enough upward as a click
 * on that row. On ACTION_DOWN it finds the child under the finger and starts a VelocityTracker.
 * ACTION_MOVE turns a mostly vertical drag past the touch slop into a swipe that moves the row and
 * steals the gesture from the list. ACTION_UP either clicks the row or animates it back, and
 * ACTION_CANCEL always animates it back. The down position, the start coordinates, the tracker and
 * the swiping flag are shared between events and reset at the end of every gesture.
 */
package com.ixvavel.gapp.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.ixvavel.gapp.R;

import it.sephiroth.android.library.widget.HListView;

public class SwipeDismissTouchListener implements View.OnTouchListener {

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    /**
     * Equals plus or minus touchSlop, matching the swipe direction, and is subtracted so the row
     * starts moving from zero instead of jumping by the slop distance.
     */
    private int slopOffset;
    private long animationDuration;

    // Fixed properties
    private HListView listView;

    // Transient properties
    private float downX, downY;
    private boolean swiping = false;
    /**
     * Starts at 1 so the first touch reads the real list height; it is read again only while the
     * stored value stays below 2.
     */
    private int viewHeight = 1;
    /**
     * Set to -1 when no draggable row is held, and ACTION_MOVE ignores events while it is -1.
     */
    private int downPosition;

    // Cached velocity tracker
    private VelocityTracker velocityTracker;
    private View downView;

    public SwipeDismissTouchListener(HListView listView) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        animationDuration = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.listView = listView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewHeight < 2) {
            viewHeight = listView.getHeight();
        }

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                int childCount = listView.getChildCount();
                int[] listViewCoordinates = new int[2];
                listView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen origin give list-local
                // coordinates, which is the space getHitRect uses for children. For example, a raw
                // x of 500 on a list at screen x 100 gives 400.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                Rect rect = new Rect();

                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x,y)) {
                        downView = child;
                        break;
                    }
                }

                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    // Don't let the user drag the very first or last item
                    if (downPosition == 0 || downPosition == listView.getCount() - 1) {
                        downView = null;
                        downPosition = -1;
                        break;
                    }
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaY = motionEvent.getRawY() - downY;

                velocityTracker.addMovement(motionEvent);
                // The velocity is computed in pixels per second but never read; removal depends
                // only on distance.
                velocityTracker.computeCurrentVelocity(1000);
                boolean remove;
                
                // The height is negated before the integer division, so a list 800 px tall gives
                // -800 / 4 = -200. The row is clicked only if the finger ended more than 200 px
                // above where it went down.
                float removeEdge = -listView.getHeight() / 4;
                remove = deltaY < removeEdge;
                
                if (remove) {
                    // Passes downPosition - 1 as the item id argument of performItemClick.
                    listView.performItemClick(downView, downPosition, downPosition - 1);
                } else {
                    // cancel
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(downView)
                            .translationY(0.0F)
                            .setDuration(animationDuration)
                            .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                }
                // Each tracker from VelocityTracker.obtain must be recycled once; nulling it marks
                // that no gesture is active.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = -1;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downPosition == -1) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe needs vertical travel beyond the slop and horizontal travel under half
                // the vertical travel. With a slop of 16, dy = -40 and dx = 10 pass (40 > 16 and
                // 10 < 20); dx = 25 would fail.
                if (Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
                    swiping = true;
                    slopOffset = (deltaY > 0) ? touchSlop : -touchSlop;
                    // Stops parent views from intercepting the rest of this gesture once it is a
                    // swipe.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The pointer index is packed into the action bits so the cancel refers to the
                    // same pointer as the current move event.
                    int actionMask = (motionEvent.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | actionMask);
                    // Sending ACTION_CANCEL to the list ends its own handling of the touch, such
                    // as the pressed highlight, while this listener takes over.
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // Continuing the example, dy = -40 with slopOffset = -16 moves the row by -24
                    // px.
                    com.nineoldandroids.view.ViewHelper.setTranslationY(downView, deltaY - slopOffset);
                    if (deltaY < 0) {
                        adjustTextHeight();
                    }
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                break;
            }
            
            case MotionEvent.ACTION_CANCEL : {
                if (velocityTracker == null) {
                    break;
                }

                // A row is animated back only when a swipe actually started; a tap that never
                // passed the slop has nothing to undo.
                if (downView != null && swiping) {
                    // cancel
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(downView)
                            .translationY(0.0F)
                            .setDuration(animationDuration)
                            .setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = -1;
                swiping = false;
            }
        }

        // Every event that does not return earlier is left for the list to handle as usual.
        return false;
    }
    
    /**
     * Runs only while dragging upward. When the row's detail text is visible, it turns off
     * clipping on the row and sets the text's height to line height times line count, for example
     * 40 px × 3 lines = 120 px, so every line can be drawn.
     */
    private void adjustTextHeight() {
	    TextView detailText = (TextView)downView.findViewById(R.id.detail_text);
	    if (detailText != null && detailText.getVisibility() == View.VISIBLE) {
		    ((ViewGroup)downView).setClipChildren(false);
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)detailText.getLayoutParams();
		    params.height = detailText.getLineHeight() * detailText.getLineCount();
		    detailText.setLayoutParams(params);
	    }
    }

}
