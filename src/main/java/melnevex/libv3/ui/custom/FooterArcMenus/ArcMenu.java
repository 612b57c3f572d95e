/*
 * Wraps an ArcLayout inflated from a layout resource and drives it. Items added here get a click
 * listener that toggles the arc before calling the caller's listener. expand shows the arc and
 * toggles it with animation, and the arc's collapse callback is forwarded to this view's own
 * listener. Angle and child-size attributes are read with the same styleable as ArcLayout and
 * pushed into the inner layout.
 */
package melnevex.libv3.ui.custom.FooterArcMenus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import melnevex.libv3.R;

/**
 * An arced menu.
 */
public class ArcMenu extends RelativeLayout {
	private ArcLayout arcLayout;

    /**
     * Forwarded from the inner arc, which calls it at the end of every animated toggle.
     */
    private ArcLayout.CollapseListener collapseListener;

    public void setCollapseListener(ArcLayout.CollapseListener listener){
        this.collapseListener = listener;
    }

    public boolean isExpanded(){
        return arcLayout.isExpanded();
    }

    public ArcMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * readAttributes must follow init, since it writes to the arc layout that init looks up.
     */
    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readAttributes(attrs);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);

        arcLayout = (ArcLayout) findViewById(R.id.arc_layout);
        // Starts hidden; only expand makes it visible.
        arcLayout.setVisibility(View.INVISIBLE);
        arcLayout.setCollapseListener(new ArcLayout.CollapseListener() {
            @Override
            public void onCollapsed() {
                if (collapseListener != null) {
                    collapseListener.onCollapsed();
                }
            }
        });
    }

    /**
     * Because toggle flips the state, calling this while already expanded runs the collapse
     * animation instead.
     */
    public void expand(){
        arcLayout.setVisibility(View.VISIBLE);
        arcLayout.toggle(true);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ArcLayout, 0, 0);

            float fromDegrees = a.getFloat(R.styleable.ArcLayout_startAngle,
                    ArcLayout.DEFAULT_START_ANGLE);
            float toDegrees = a.getFloat(R.styleable.ArcLayout_endAngle,
                    ArcLayout.DEFAULT_END_ANGLE);
            arcLayout.setAngles(fromDegrees, toDegrees);

            // Passing the current size as the default leaves it unchanged when the attribute is
            // absent.
            int defaultChildSize = arcLayout.getChildSize();
            int childSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize,
                    defaultChildSize);
            arcLayout.setChildSize(childSize);

            // clean up
            a.recycle();
        }
    }

    /**
     * Add View item to the {@link ArcLayout} and set its on-click listener.
     */
    public void addMenuItem(View item, View.OnClickListener listener) {
        arcLayout.addView(item);
        item.setOnClickListener(wrapClickListener(listener));
    }

    /**
     * Any tap on an item first toggles the arc with animation; a null listener only skips the
     * second step.
     */
    private View.OnClickListener wrapClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arcLayout.toggle(true);

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    private Animation animateItem(View view, boolean expanded, long duration) {
        Animation animation = createItemAnimation(duration, expanded);
        view.setAnimation(animation);
        return animation;
    }

    /**
     * Clears running animations, then toggles without animation so the children jump straight to
     * their new layout.
     */
    private void collapse() {
        int N = arcLayout.getChildCount();
        for (int i = 0; i < N; i++) {
            arcLayout.getChildAt(i).clearAnimation();
        }
        arcLayout.toggle(false);
    }

    /**
     * A shared set with one decelerating timing: it scales about the centre to double size when
     * expanded is true, or to nothing otherwise, and fades out in both cases.
     */
    private static Animation createItemAnimation(long duration, boolean expanded) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(
            1.0f, expanded ? 2.0f : 0.0f,
            1.0f, expanded ? 2.0f : 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f));

        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);

        return animationSet;
    }

    /**
     * Turns between 0 and 45 degrees about the centre in 100 ms, running backwards when expanded.
     */
    private static Animation createRotateAnimation(final boolean expanded) {
        final RotateAnimation rotateAnim = new RotateAnimation(
                expanded ? 45 : 0,
                expanded ? 0 : 45,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setStartOffset(0);
        rotateAnim.setDuration(100);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.setFillAfter(true);
        return rotateAnim;
    }
}
