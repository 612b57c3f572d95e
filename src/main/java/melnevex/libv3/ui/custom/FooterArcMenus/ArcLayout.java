/*
 * Places its children on a circular arc around its own centre and animates them between the arc
 * and the centre. onMeasure derives the radius from the sweep, the child count and the child size,
 * and sizes a square to fit it. onLayout puts each child at its angle, with radius zero while
 * collapsed. toggle schedules staggered per-child animations from the current state and then flips
 * the expanded flag. When the last-scheduled child ends, animations are cleared, layout is redone
 * for the new state and the collapse listener is told.
 */
package melnevex.libv3.ui.custom.FooterArcMenus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import melnevex.libv3.R;

/**
 * An arc-shaped menu.
 */
public class ArcLayout extends ViewGroup {

	/**
	 * Degrees with y pointing down, so 270 is straight above the centre and the default sweep runs
	 * from the top round to the right.
	 */
	public static final float DEFAULT_START_ANGLE = 270f;
	public static final float DEFAULT_END_ANGLE = 360f;

	/**
	 * Minimum arc radius in pixels, also used when there are fewer than two children.
	 */
	private static final int CHILD_RADIUS = 100;
	private int radius;
	private CollapseListener collapseListener;

	public interface CollapseListener {
		void onCollapsed();
	}

	private int childSize;
	private int itemSpacing = 5;
	private int padding = 10;

	private float startAngle = DEFAULT_START_ANGLE;
	private float endAngle = DEFAULT_END_ANGLE;

	private boolean expanded = false;

	public ArcLayout(final Context context) {
		super(context);
	}

	public ArcLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcLayout, 0, 0);
			startAngle = a.getFloat(R.styleable.ArcLayout_startAngle,
					DEFAULT_START_ANGLE);
			endAngle = a.getFloat(R.styleable.ArcLayout_endAngle,
					DEFAULT_END_ANGLE);

			final int childSize = a.getDimensionPixelSize(
					R.styleable.ArcLayout_childSize, 0);
			this.childSize = Math.max(childSize, 0);

			a.recycle();

		}
	}

	/**
	 * Finds the radius at which neighbouring child centres are itemWidth plus itemSpacing apart,
	 * using the right triangle of half the angle step and half that distance. For a 90 degree
	 * sweep, four 100 px children and spacing 5: step is 15, triangleBottom is 105/2 = 52 by
	 * integer division, and 52 / sin 15 is about 200.9, truncated to 200.
	 */
	private static int calcRadius(final float totalDegrees, final int itemCount,
			final int itemWidth, final int itemSpacing, final int minRadius) {

		if (itemCount < 2) {
			return minRadius;
		}

		final float step = totalDegrees / (float) (itemCount - 1) / 2.0f;
		final float triangleBottom = (itemWidth + itemSpacing) / 2;
		final double triangleAltitude = triangleBottom
				/ Math.sin(Math.toRadians(step));
		final int result = (int) triangleAltitude;
		return Math.max(result, minRadius);
	}

	private static Rect computeChildRect(final int parentX, final int parentY,
			final int radius, final float degrees, final int size) {

		final double childCenterX = parentX + radius
				* Math.cos(Math.toRadians(degrees));
		final double childCenterY = parentY + radius
				* Math.sin(Math.toRadians(degrees));

		return new Rect((int) (childCenterX - size / 2),
				(int) (childCenterY - size / 2),
				(int) (childCenterX + size / 2),
				(int) (childCenterY + size / 2));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		radius = calcRadius(Math.abs(endAngle - startAngle), getChildCount(),
				childSize, itemSpacing, CHILD_RADIUS);

		// Adds one child to the diameter for the halves that overhang the arc ends, plus one
		// spacing and padding on both sides; radius 200 and child 100 give 525. Parent measure
		// specs are ignored.
		final int layoutRadius = radius * 2 + childSize + itemSpacing * 1
				+ padding * 2;

		setMeasuredDimension(layoutRadius, layoutRadius);

		final int N = getChildCount();
		for (int i = 0; i < N; i++) {
			final View child = getChildAt(i);

			final int size = MeasureSpec.makeMeasureSpec(childSize,
					MeasureSpec.EXACTLY);

			child.measure(size, size);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {

		final int parentWidth = getWidth();
		final int parentHeight = getHeight();
		final int radius = expanded ? this.radius : 0;

		final int N = getChildCount();
		// With one child this is infinite, which is harmless because only startAngle is used
		// before the loop ends.
		final float angleStep = (endAngle - startAngle) / (N - 1);
		float angle = startAngle;
		for (int i = 0; i < N; i++) {
			final View child = getChildAt(i);

			final Rect frame = computeChildRect(parentWidth / 2,
					parentHeight / 2, radius, angle, childSize);
			angle += angleStep;

			child.layout(frame.left, frame.top, frame.right, frame.bottom);

		}
	}

	/**
	 * Spreads start offsets over delayStep × duration × N in mirrored order, so expanding starts
	 * with child 0 and collapsing with the last child, then reshapes the fraction with the
	 * interpolator. With 300 ms, 0.1 and four children the window is 120 ms; collapsing child 0
	 * has mirrored index 3, fraction 0.75, squared by the accelerate interpolator to 0.5625,
	 * giving 67 ms.
	 */
	private static long computeDelay(final int N, final boolean expanded,
			final int index, final float delayStep, final long duration,
			final Interpolator interpolator) {

		final long delay = (long) (delayStep * duration * mirrorIndex(expanded, N, index));

		final float total = delayStep * duration * N;
		final long result = (long) (interpolator.getInterpolation(delay / total)
				* total);
		return result;
	}

	private static Animation createSlideAnimation(
			float translationXFrom, float translationXTo,
			float translationYFrom, float translationYTo,
			long delay, long duration, Interpolator interpolator){

		// Used when expanding; fill-after holds the end offset until onCollapseFinished clears the
		// animation.
		final Animation showAnim = new ArcItemAnimation(
				translationXFrom, translationXTo, translationYFrom, translationYTo, 0, 720);

		showAnim.setStartOffset(delay);
		showAnim.setDuration(duration);
		showAnim.setInterpolator(interpolator);
		showAnim.setFillAfter(true);
		return showAnim;
	}

	private static Animation createSpinSlideAnimation(
			float translationXFrom, float translationXTo,
			float translationYFrom, float translationYTo,
			long delay, long duration, Interpolator interpolator){

		// Used when collapsing. Not sharing the interpolator lets a linear full turn about the
		// child's centre run for the first half of the duration, and the slide, offset to start
		// when the turn ends, run for the second half.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);

		long spinDuration = duration / 2;
		long translationDuration = duration - spinDuration;

		final Animation spinAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		spinAnim.setStartOffset(delay);
		spinAnim.setDuration(spinDuration);
		spinAnim.setInterpolator(new LinearInterpolator());
		spinAnim.setFillAfter(true);
		animationSet.addAnimation(spinAnim);


		Animation showAnim = new ArcItemAnimation(
				translationXFrom, translationXTo, translationYFrom, translationYTo, 360, 720);

		showAnim.setStartOffset(delay + spinDuration);
		showAnim.setDuration(translationDuration);
		showAnim.setInterpolator(interpolator);
		showAnim.setFillAfter(true);
		animationSet.addAnimation(showAnim);
		return animationSet;
	}

	/*
	* Animation for Child Animation.
	*/
	private void animateChild(final View child, final int index,
			final long duration) {

		// Read before toggle flips it, so the target is the opposite layout: the centre when
		// expanded, the arc when collapsed.
		final boolean expanded = this.expanded;
		final int parentWidth = getWidth();
		final int parentHeight = getHeight();
		final int radius = expanded ? 0 : this.radius;

		final int N = getChildCount();
		final float angleStep = (endAngle - startAngle) / (N - 1);
		// Index 0 skips the multiplication; with one child angleStep is infinite and 0 times it
		// would be NaN.
		final float pos = index == 0 ? startAngle : startAngle + (index * angleStep);

		final Rect frame = computeChildRect(parentWidth / 2, parentHeight / 2,
				radius, pos, childSize);


		// Translation from the current laid-out box to the target, since the animation moves the
		// child without a relayout.
		int translationX = frame.left - child.getLeft();
		int translationY = frame.top - child.getTop();


		// Set Animation for animate showAnim.
		Interpolator interpolator;
		if(this.expanded)
			interpolator = new AccelerateInterpolator();
		else
			interpolator = new OvershootInterpolator(1.5f);

		final long delay = computeDelay(N, this.expanded, index, 0.1f, duration, interpolator);
		Animation showAnim;
		if(this.expanded)
			showAnim = createSpinSlideAnimation(0, translationX, 0, translationY, delay, duration, interpolator);
		else
			showAnim = createSlideAnimation(0, translationX, 0, translationY, delay, duration, interpolator);

		// Last show Item.
		final boolean last = mirrorIndex(expanded, N, index) == N - 1;
		showAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
				child.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// The flag is already flipped here, so children are hidden only after a collapse.
				if (!ArcLayout.this.expanded) {
					child.setVisibility(View.INVISIBLE);
				}

				if (last) {
					// Runs the cleanup in a later UI-thread message rather than inside this
					// callback.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							onCollapseFinished();
						}
					}, 0);
				}
			}
		});

		child.setAnimation(showAnim);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setAngles(final float startAngle, final float endAngle) {
		if (this.startAngle == startAngle && this.endAngle == endAngle) {
			return;
		}
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		requestLayout();
	}

	public void setChildSize(final int size) {
		if (childSize == size || size < 0) {
			return;
		}
		childSize = size;
		requestLayout();
	}

	public int getChildSize() {
		return childSize;
	}

	/**
	 * animateChild reads the old state, so the animations must be built before the flip. Without
	 * animation, requestLayout moves the children at once; with it, the relayout waits for
	 * onCollapseFinished.
	 */
	public void toggle(final boolean animate) {
		if (animate) {
			final int N = getChildCount();
			for (int i = 0; i < N; i++) {
				final View child = getChildAt(i);
				animateChild(child, i, 300);
			}
		}
		expanded = !expanded;

		if (!animate) {
			requestLayout();
		}

		invalidate();
	}

	/**
	 * Runs at the end of every animated toggle, expanding or collapsing. Clearing the fill-after
	 * animations first stops their end offsets from adding to the new positions.
	 */
	private void onCollapseFinished() {
		final int N = getChildCount();
		for (int i = 0; i < N; i++) {
			getChildAt(i).clearAnimation();
		}
		requestLayout();

		if (collapseListener != null) {
			collapseListener.onCollapsed();
		}
	}

	public void setCollapseListener(final CollapseListener listener) {
		collapseListener = listener;
	}

	/**
	 * Index 0 of 4 maps to 3 when expanded.
	 */
	private static int mirrorIndex(final boolean expanded, final int N,
			final int index) {
		return expanded ? (N - index - 1) : index;
	}
}
