/*
 * Web view subclass that reports page index 0, does not limit scrolling to horizontal, and keeps
 * boundaries at one quarter and three quarters of its width. Each constructor registers the view
 * as its own click listener, and onSizeChanged recomputes the boundaries.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

public class ObEpubDisneyWebView extends ObEpubWebView {
    private float rightPortion = 0.0f;
    private float leftPortion = 0.0f;


    public ObEpubDisneyWebView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ObEpubDisneyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ObEpubDisneyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    @Override
    protected void checkScroll() {
        super.superComputeScroll();
    }

    @Override
    protected boolean isHorizontalScrollOnly() {
        return false;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The left boundary is a quarter of the width and the right one mirrors it, so an 800 px
        // view gives 200 and 600. Both stay 0 until the first size change.
        this.leftPortion = (float) (((double) w) * 0.25d);
        this.rightPortion = ((float) w) - this.leftPortion;
    }

    /**
     * Returns the left zone boundary.
     */
    public float getLeftPortion() {
        return this.leftPortion;
    }

    /**
     * Returns the right zone boundary.
     */
    public float getRightPortion() {
        return this.rightPortion;
    }
}
