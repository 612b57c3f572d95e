/*
 * A vertical LinearLayout that clips a child TextView to a maximum line count and shows an
 * ImageButton that animates the layout between the clipped and the full text height. The
 * constructors read max lines, duration, alpha and the two drawables. onFinishInflate binds both
 * children by id, so they must be inflated before setText or a click. setText sets pendingMeasure,
 * so the next onMeasure measures the full text, decides whether the button is shown and caches the
 * clipped height. A click flips the expanded flag, stores it per position when a
 * SparseBooleanArray was given, and runs ExpandAnimation; touches are intercepted until it ends.
 */
package com.ms.square.android.expandabletextview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ExpandableTextView";

    // =============================================================================================
    // Static Final Fields.
    // =============================================================================================
    private static final int DEFAULT_MAX_LINES = 8;
    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final float DEFAULT_ALPHA = 0.7f;

    // =============================================================================================
    // Member Fields.
    // =============================================================================================
    protected TextView textView;
    protected ImageButton toggleButton;

    /**
     * Set by setText and cleared by the next onMeasure that does the full measuring pass; while
     * false, onMeasure only delegates to LinearLayout.
     */
    private boolean pendingMeasure;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    /**
     * Measured height of this whole layout with the text clipped to maxLines, captured only while
     * expanded is true; onClick animates back to it.
     */
    private int collapsedHeight;
    /**
     * Pixel height of the text with every line shown, from getFullTextHeight; it keeps its old
     * value when the text fits in maxLines.
     */
    private int fullTextHeight;
    private int maxLines;
    private int animDuration;
    private float animAlpha;
    /**
     * Layout height minus text view height, i.e. the room taken by the button and padding.
     * ExpandAnimation subtracts it to turn a layout height into a text max height.
     */
    private int collapseOffset;

    private OnExpandStateChangeListener listener;
    /**
     * Per-item state store given by setTextWithStates, keyed by position, so a recycled view can
     * restore its state.
     */
    private SparseBooleanArray expandStates;
    private int position;

    /**
     * True is the clipped state: onMeasure limits the text to maxLines, onClick animates to
     * collapsedHeight when it is true, and the listener receives its negation.
     */
    private boolean expanded = true;
    /**
     * Read by onInterceptTouchEvent, so children get no touches from animation start until
     * onAnimationEnd clears it.
     */
    private boolean animating;

    // =============================================================================================
    // Public Constructors.
    // =============================================================================================
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    // =============================================================================================
    // Override Methods.
    // =============================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrientation(int orientation) {
        // readAttributes sets VERTICAL, so only a later HORIZONTAL call reaches this throw.
        if (HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // onMeasure leaves the button GONE when the text fits in maxLines, so clicks on the text
        // then do nothing.
        if (toggleButton.getVisibility() != View.VISIBLE) {
            return;
        }

        // Toggle expanded text.
        expanded = !expanded;

        // Toggle expanded button state.
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);

        // Setting expand/collapse state.
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }

        // Run expand/collapse animation.
        animating = true;
        Animation animation;
        if (expanded) {
            // Clipping returns to the cached collapsedHeight; expanding grows the layout by the
            // hidden text. Example: layout 300, text view 250, full text 600 gives a target of 300
            // + 600 - 250 = 650.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - textView.getHeight());

        }
        // Keeps the last frame's height applied until onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text is dimmed to animAlpha at the start, and applyTransformation brings it
                // back to 1 over the run.
                setViewAlpha(textView, animAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;

                if (listener != null) {
                    // The listener gets the negation of the field, matching the clipped-when-true
                    // meaning of expanded.
                    listener.onExpandStateChanged(textView, !expanded);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Cancels any animation still attached before starting the new one.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While animation is in progress, intercept all the touch events to children to
        // prevent extra clicks during the animation.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this TextView is gone, then don't measure anymore.
        if (!pendingMeasure || getVisibility() == View.GONE) {
            // Without pending text, or while GONE after empty text, the layout is measured
            // normally and keeps the current maxLines.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        pendingMeasure = false;

        // Reset visibility of toggle button for clearing last measurement.
        toggleButton.setVisibility(View.GONE);

        // Set the text view with unlimited max lines to calculate its full height.
        textView.setMaxLines(Integer.MAX_VALUE);

        // Measure Again with original spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after measuring with unlimited lines, so this is the real line count at the given
        // width.
        int lineCount = textView.getLineCount();
        if (lineCount <= maxLines) { // If this TextView has lines less than max lines, then don't measure anymore.
            // The button stays GONE and the text unclipped, so such text never toggles.
            return;
        }

        // Get the full height for this TextView.
        fullTextHeight = getFullTextHeight(textView);

        // Limit the TextView to maxLines while in this state.
        if (expanded) {
            textView.setMaxLines(maxLines);
        }

        // Update toggle button visibility after done measuring.
        toggleButton.setVisibility(View.VISIBLE);

        // Measure Again with changed visibility of toggle button.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (expanded) {
            // Cache the collapsed height for this TextView.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after layout, when getHeight values reflect the clipped
                    // measurement.
                    collapseOffset = getHeight() - textView.getHeight();
                }
            });
            collapsedHeight = getMeasuredHeight();
        }
    }

    // =============================================================================================
    // Public Methods.
    // =============================================================================================
    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set text to {@link TextView} and update visibility for this ExpandableTextView.
     * <p>
     * The visible states are:
     * {@link View#GONE} if {@code text} is empty
     * {@link View#VISIBLE} else
     *
     * @param text Text to be set to TextView.
     */
    public void setText(@Nullable CharSequence text) {
        // Set before the text changes so the layout request this triggers runs the full measuring
        // pass.
        pendingMeasure = true;

        textView.setText(text);
        // Empty or null text hides the whole layout, which also makes onMeasure skip its measuring
        // pass.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * {@link #setText(CharSequence)} and sets expanded state for this View.
     *
     * @param text         Text to be shown.
     * @param expandStates SparseBooleanArray to save expanded states.
     * @param position     Position of current item.
     */
    public void setTextWithStates(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        this.expandStates = expandStates;
        this.position = position;

        // Positions never stored default to true, the clipped state.
        boolean expandedState = expandStates.get(position, true);

        // Drops any fill-after animation left from a previous item before the state is reset.
        clearAnimation();

        expanded = expandedState;
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);

        setText(text);
        // ExpandAnimation writes fixed heights into the layout params, so they are reset to
        // WRAP_CONTENT; the view must already have layout params.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Get text from {@link TextView}.
     *
     * @return Text of TextView.
     */
    @Nullable
    public CharSequence getText() {
        if (textView == null) {
            // Before bindViews has run there is no TextView, so an empty string is returned.
            return "";
        }
        return textView.getText();
    }

    // =============================================================================================
    // Methods.
    // =============================================================================================

    private void readAttributes(AttributeSet attrs) {
        final Context context = getContext();
        // The index constants used below are positions in
        // ResourceIds.StyleableAttrs.styleableAttrs.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.styleableAttrs);

        maxLines = attributes.getInt(ResourceIds.StyleableAttrs.maxLinesIndex, DEFAULT_MAX_LINES);
        animDuration = attributes.getInt(ResourceIds.StyleableAttrs.animDurationIndex, DEFAULT_ANIM_DURATION);
        animAlpha = attributes.getFloat(ResourceIds.StyleableAttrs.alphaIndex, DEFAULT_ALPHA);

        expandDrawable = attributes.getDrawable(ResourceIds.StyleableAttrs.expandDrawableIndex);
        collapseDrawable = attributes.getDrawable(ResourceIds.StyleableAttrs.collapseDrawableIndex);

        if(expandDrawable == null) {
            // Without an attribute value, the drawables fall back to the icons in
            // ResourceIds.DrawableIds.
            expandDrawable = getDrawableCompat(getContext(), ResourceIds.DrawableIds.expandIcon);
        }

        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), ResourceIds.DrawableIds.collapseIcon);
        }

        // The TypedArray is recycled only after every value, drawables included, has been read.
        attributes.recycle();

        setOrientation(VERTICAL);
        // Starts GONE, so nothing shows until setText receives non-empty text.
        setVisibility(GONE);
    }

    private void bindViews() {
        textView = (TextView) findViewById(ResourceIds.ViewIds.textViewId);
        // Both children use this as click listener, so tapping the text toggles as well as the
        // button; the layout needs a TextView and an ImageButton with these ids.
        textView.setOnClickListener(this);

        toggleButton = (ImageButton) findViewById(ResourceIds.ViewIds.toggleButtonId);
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        toggleButton.setOnClickListener(this);
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        // Older platforms have no View.setAlpha, so a zero-length AlphaAnimation held with
        // fill-after gives the same look and replaces any animation on that view.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            final Animation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull  Context context, int id) {
        final Resources resources = context.getResources();
        if (isLollipopOrLater()) {
            // The theme-aware overload is used from Lollipop on, and the older one below it.
            return resources.getDrawable(id, context.getTheme());
        } else {
            return resources.getDrawable(id);
        }
    }

    private static int getFullTextHeight(@NonNull TextView textView) {
        Layout layout = textView.getLayout();
        // The top of the line after the last one is the height of all lines. Example: 10 lines of
        // 40 px give 400, plus compound padding 8 and 8 gives 416. A Layout exists here because it
        // is called after super.onMeasure.
        return layout.getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }
    // =============================================================================================
    // Inner and Anonymous Classes.
    // =============================================================================================

    /**
     * Listener for callback expand or collapse manually.
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when expand/collapse animation has been finished.
         *
         * @param textView TextView being expanded/collapsed.
         * @param expanded The current expanded state.
         */
        void onExpandStateChanged(TextView textView, boolean expanded);
    }

    /**
     * Animation that toggles collapse/expand.
     */
    class ExpandAnimation extends Animation {
        /**
         * Heights of this layout in pixels; the animation moves linearly from the first to the
         * second.
         */
        private final int startHeight;
        private final int endHeight;
        private final View target;

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Example: start 300, end 650, interpolatedTime 0.5 gives 475, and the text may then
            // be 475 minus collapseOffset tall.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            textView.setMaxHeight(newHeight - collapseOffset);
            // With alpha 1 there is no fade to undo, so the alpha is left alone.
            if (Float.compare(animAlpha, 1.0f) != 0) {
                setViewAlpha(textView, animAlpha + interpolatedTime * (1.0f - animAlpha));
            }
            // Each frame writes a fixed height into the layout params, which setTextWithStates
            // later resets to WRAP_CONTENT.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Reports that the view's size changes during the animation.
            return true;
        }
    }
}
