/*
 * Draws a cover bitmap scaled to fit inside the padded view, centered horizontally and either
 * bottom-aligned or vertically centered, with decorations layered on top. setImageBitmap runs
 * computePadding and updateLayout, which builds the scaled copy, its offsets and contentRect, then
 * updateOverlay renders the ribbon strip; onDraw reads all of that state. Each decoration is
 * placed from contentRect: the strip on the left edge, the corner overlay at bottom right, the
 * icon and badge at top right. Decoration drawables and the placeholder are static and shared by
 * all instances.
 */
package melnevex.lib.ui.custom;
import melnevex.lib.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * Subclasses can override drawUnderlay, drawOverlay, computePadding and updateOverlay;
 * updateOverlay runs at the end of each layout pass with contentRect already set.
 */
@SuppressLint({"DefaultLocale"})
public class ObBaseImageView_V3 extends ImageView {
    // Loaded lazily on first use and held in static fields, so every instance shares the same
    // Drawable objects and their bounds.
    private static Drawable badgeDrawableA = null;
    private static Drawable badgeDrawableB = null;
    private static Drawable cornerDrawable = null;
    private static Drawable ribbonDrawable = null;
    // Decoded once by the first instance built and drawn by any instance that has no bitmap.
    private static Bitmap placeholderBitmap = null;
    // Read only by updateLayout, so enableVerticalCenter affects the next layout pass, not the
    // current frame.
    private boolean centerVertically = false;
    private float contentBottom;
    private float contentLeft;
    // Area of the scaled image in view coordinates; null until the first successful layout.
    protected RectF contentRect;
    private float contentRight;
    private float contentTop;
    protected Canvas overlayCanvas;
    protected RectF overlayRect;
    // Inset applied to every side of the view, taken from computePadding.
    protected int padding;
    // True when the view is narrower than 200 px; it halves the ribbon strip and the corner
    // overlay.
    protected boolean smallLayout;
    private boolean showCorner = false;
    private TextView label;
    // Top-left position at which onDraw paints scaledBitmap.
    private float offsetX;
    private float offsetY;
    private Bitmap overlayBitmap;
    private int shadowRadius;
    private Bitmap bitmap;
    private boolean showBadgeA = false;
    private boolean showBadgeB = false;
    private boolean showRibbon = false;
    private Drawable ribbonDrawableAlt;
    // Resized copy drawn by onDraw; it can be the same object as bitmap when no scaling was
    // needed.
    private Bitmap scaledBitmap;
    // When scaledBitmap is the caller's bitmap itself, updateLayout must not recycle it.
    private boolean scaledIsSource;
    // Set at the first positive width so onSizeChanged triggers layout only once.
    private boolean sizeInitialized;

    /**
     * Instantiates a new base image view v3.
     *
     * @param context the context
     */
    public ObBaseImageView_V3(Context context) {
        super(context);
        initPlaceholder();
    }

    /**
     * Instantiates a new base image view v3.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ObBaseImageView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlaceholder();
    }

    /**
     * Instantiates a new base image view v3.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public ObBaseImageView_V3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlaceholder();
    }

    // Decodes the placeholder only when no instance has done so yet; later instances reuse the
    // static bitmap.
    private void initPlaceholder() {
        if (placeholderBitmap == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coverPlaceholder, options);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView draws its own drawable first; the cover and decorations are painted over it.
        super.onDraw(canvas);
        try {
            if (this.bitmap != null) {
                // A recycled bitmap skips all cover drawing, leaving only ImageView's own content.
                if (!this.bitmap.isRecycled()) {
                    // The order sets stacking: underlay, scaled image, ribbon strip and corner
                    // overlay, corner icon, then the badge on top.
                    drawUnderlay(canvas, this.contentRect);
                    canvas.drawBitmap(this.scaledBitmap, this.offsetX, this.offsetY, null);
                    drawFrame(canvas, this.contentRect);
                    if (this.showRibbon) {
                        drawCornerIcon(canvas, this.contentRect);
                    }
                    drawBadge(canvas, this.contentRect);
                }
            } else {
                super.onDraw(canvas);
                // Centered with integer division; for example a 300x400 view and a 100x100
                // placeholder give (100, 150).
                canvas.drawBitmap(placeholderBitmap, (float) ((getWidth() - placeholderBitmap.getWidth()) / 2), (float) ((getHeight() - placeholderBitmap.getHeight()) / 2), null);
            }
        } catch (OutOfMemoryError ex) {
            System.out.println("Out of Memory");
        } catch (Exception e) {
        }
    }

    // The two badges exclude each other, since setting one clears the other. None of the flag
    // setters invalidates, so a change shows at the next redraw.
    public void showBadgeA() {
        this.showBadgeA = true;
        this.showBadgeB = false;
    }

    public void showBadgeB() {
        this.showBadgeB = true;
        this.showBadgeA = false;
    }

    public void hideBadges() {
        this.showBadgeA = false;
        this.showBadgeB = false;
    }

    // This flag gates drawCornerIcon in onDraw; the ribbon strip from updateOverlay is drawn every
    // frame regardless.
    public void setRibbonVisible(final boolean visible) {
        this.showRibbon = visible;
    }

    // Loads the drawable and renders it into a new bitmap on each call. It sits 2 px right of and
    // 2 px above the content's top-right corner; content right 300, top 20 and a 40 px wide icon
    // give (262, 18).
    private void drawCornerIcon(final Canvas canvas, final RectF rect) {
        final Drawable d = getResources().getDrawable(R.drawable.cornerIcon);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        final Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bm);
        d.draw(c);
        canvas.drawBitmap(bm, rect.right - d.getIntrinsicWidth() + 2, rect.top - 2.0f, null);
    }

    // Badge A is checked first. Each badge is rendered into a fresh bitmap every frame and aligned
    // to the content's top-right corner.
    private void drawBadge(final Canvas canvas, final RectF rect) {
        if (this.showBadgeA) {
            if (badgeDrawableA == null) {
                badgeDrawableA = getResources().getDrawable(R.drawable.badgeA);
                badgeDrawableA.setBounds(0, 0, badgeDrawableA.getIntrinsicWidth(), badgeDrawableA.getIntrinsicHeight());
            }
            final Bitmap bm = Bitmap.createBitmap(badgeDrawableA.getIntrinsicWidth(), badgeDrawableA.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bm);
            badgeDrawableA.draw(c);
            canvas.drawBitmap(bm, rect.right - badgeDrawableA.getIntrinsicWidth(), rect.top, null);
        } else if (this.showBadgeB) {
            if (badgeDrawableB == null) {
                badgeDrawableB = getResources().getDrawable(R.drawable.badgeB);
                badgeDrawableB.setBounds(0, 0, badgeDrawableB.getIntrinsicWidth(), badgeDrawableB.getIntrinsicHeight());
            }
            final Bitmap bm = Bitmap.createBitmap(badgeDrawableB.getIntrinsicWidth(), badgeDrawableB.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bm);
            badgeDrawableB.draw(c);
            canvas.drawBitmap(bm, rect.right - badgeDrawableB.getIntrinsicWidth(), rect.top, null);
        }
    }

    /**
     * Draw overlay.
     *
     * @param canvas the canvas
     * @param rect   the rect
     */
    protected void drawOverlay(final Canvas canvas, final RectF rect) {
        // Draws the ribbon strip built by updateOverlay at the content's left edge; rect is not
        // used here, and subclasses replace this to draw something else.
        canvas.drawBitmap(this.overlayBitmap, this.overlayRect.left, this.overlayRect.top, null);
    }

    /**
     * Draw underlay.
     *
     * @param canvas the canvas
     * @param rect   the rect
     */
    protected void drawUnderlay(final Canvas canvas, final RectF rect) {
    }

    /**
     * Draw frame.
     *
     * @param canvas the canvas
     * @param rect   the rect
     */
    @SuppressWarnings("deprecation")
    private void drawFrame(final Canvas canvas, final RectF rect) {
        // The overlay hook runs first so the corner overlay lands on top of it.
        this.drawOverlay(canvas, rect);
        final RectF frameRect = new RectF(rect);
        // The corner overlay is drawn only while setShowCorner(true) is in effect.
        if (this.showCorner) {
            if (cornerDrawable == null) {
                cornerDrawable = getResources().getDrawable(R.drawable.cornerOverlay);
            }
            int w, h;
            // Small layouts use half the intrinsic size, truncated by integer division.
            if (smallLayout) {
                w = cornerDrawable.getIntrinsicWidth() / 2;
                h = cornerDrawable.getIntrinsicHeight() / 2;
            } else {
                w = cornerDrawable.getIntrinsicWidth();
                h = cornerDrawable.getIntrinsicHeight();
            }
            // Anchors the overlay to the content's bottom-right corner. A 60x60 drawable in a
            // small layout becomes 30x30, and with content right 190 and bottom 280 it is drawn at
            // (160, 250).
            frameRect.left = rect.right - w;
            frameRect.top = rect.bottom - h;
            frameRect.right = rect.right;
            // Bottom stays as copied from rect, so the height comes out as h.
            frameRect.bottom = frameRect.bottom;
            cornerDrawable.setBounds(0, 0, (int) frameRect.width(), (int) frameRect.height());
            final Bitmap bm = Bitmap.createBitmap((int) frameRect.width(), (int) frameRect.height(), Bitmap.Config.ARGB_8888);
            final Canvas cornerCanvas = new Canvas(bm);
            cornerDrawable.draw(cornerCanvas);
            canvas.drawBitmap(bm, frameRect.left, frameRect.top, null);
        }
    }

    public void setShowCorner(final boolean showCorner) {
        this.showCorner = showCorner;
    }

    @SuppressLint({"DefaultLocale"})
    private void drawShadow(final Canvas canvas, final Bitmap btmp, final float left, final float top) {
        final BlurMaskFilter blurFilter = new BlurMaskFilter((float) this.shadowRadius, BlurMaskFilter.Blur.OUTER);
        final Paint pnt = new Paint();
        pnt.setMaskFilter(blurFilter);
        final Bitmap shadow = btmp.extractAlpha(pnt, new int[2]);
        final Paint pnt2 = new Paint();
        pnt2.setAlpha(150);
        canvas.drawBitmap(shadow, left - ((float) this.shadowRadius), top - ((float) this.shadowRadius), pnt2);
    }

    @SuppressLint("DefaultLocale")
    private void drawRibbon(final Canvas canvas, final float left, final float top) {
        final int width = this.ribbonDrawableAlt.getIntrinsicWidth();
        final int height = this.ribbonDrawableAlt.getIntrinsicHeight();
        this.ribbonDrawableAlt.setBounds(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        this.ribbonDrawableAlt.draw(c);
        canvas.drawBitmap(bitmap, left - width, top, null);
        final Paint p = new Paint();
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setTextSize(14.0f);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setColor(-16777216);
        final Rect r = new Rect();
        final int centerw = width / 2;
        final int centerh = height / 2;
        canvas.rotate(-45.0f, (float) ((int) (left - width) + 10) + r.exactCenterX(), ((int) top + centerh) + (centerh / 2) - 5 + r.exactCenterY());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setImageBitmap(final Bitmap bitmap) {
        // Stored even when null or recycled; onDraw then shows the placeholder or nothing, and the
        // old scaled copy and contentRect are kept.
        this.bitmap = bitmap;
        if (bitmap != null) {
            try {
                if (!bitmap.isRecycled()) {
                    // computePadding runs before updateLayout refreshes smallLayout, so it sees
                    // the value from the previous pass, which is false on the first.
                    this.padding = this.computePadding();
                    this.updateLayout();
                }
            } catch (Exception e) {
                // Layout failures are only logged; the bitmap stays stored and a redraw is still
                // requested.
                Log.d("Bitmap", "error setImage");
            }
        }
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }

    /**
     * Update layout.
     */
    private void updateLayout() {
        // Releases the previous scaled copy only when it is a separate bitmap; recycling the
        // source would break the caller's bitmap.
        if (this.scaledBitmap != null && !this.scaledIsSource && !this.scaledBitmap.isRecycled()) {
            this.scaledBitmap.recycle();
        }
        if (this.getWidth() < 200) {
            this.smallLayout = true;
        } else {
            this.smallLayout = false;
        }
        final int width = this.bitmap.getWidth();
        final int height = this.bitmap.getHeight();
        // Padding comes off each side; a 200x300 view with padding 10 gives 180x280 bounds.
        final Rect bounds = new Rect(this.padding, this.padding, this.getWidth() - this.padding, this.getHeight() - this.padding);
        // Keeps the aspect ratio: a 400x600 bitmap in 180x280 bounds becomes 180x270.
        final int[] size = this.fitSize(width, height, bounds.width(), bounds.height());
        final float scaleX = (float) size[0] / width;
        final float scaleY = (float) size[1] / height;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Scaling is filtered. Bitmap.createBitmap can return the source itself when the matrix
        // leaves it unchanged, which the next line records.
        this.scaledBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, width, height, matrix, true);
        this.scaledIsSource = this.scaledBitmap == this.bitmap;
        // Centers horizontally within bounds: in the example, 10 + (180 - 180) / 2 = 10.
        this.offsetX = this.padding + (bounds.width() - this.scaledBitmap.getWidth()) / 2.0f;
        // Vertical centering splits the leftover height; otherwise all of it goes above,
        // bottom-aligning the image: 10 + (280 - 270) = 20.
        if (this.centerVertically) {
            this.offsetY = this.padding + (bounds.height() - this.scaledBitmap.getHeight()) / 2.0f;
        } else {
            this.offsetY = this.padding + (bounds.height() - this.scaledBitmap.getHeight());
        }
        // The right edge mirrors the left offset, which matches the image edge because the image
        // is centered horizontally: 200 - 10 = 190.
        this.contentRight = this.getWidth() - this.offsetX + 0.0f;
        this.contentTop = this.offsetY + 0.0f;
        this.contentLeft = this.offsetX + 0.0f;
        if (this.centerVertically) {
            // In centered mode the bottom mirrors offsetY, for the same reason.
            this.contentBottom = this.getHeight() - this.offsetY + 0.0f;
        } else {
            // Bottom-aligned images end at the padded bottom: 300 - 10 = 290, which is 20 + 270.
            this.contentBottom = (float) (this.getHeight() - this.padding) + 0.0f;
        }

        this.contentRect = new RectF(this.contentLeft, this.contentTop, this.contentRight, this.contentBottom);
        // Must run last because the overlay is sized from contentRect.
        this.updateOverlay();
    }

    /**
     * Compute padding.
     *
     * @return the int
     */
    protected int computePadding() {
        // Left and right padding are summed and the total is used as the inset on every side;
        // paddings of 4 and 4 in a large layout give 4 + 10 + 4 + shadowRadius.
        if (this.smallLayout) {
            return this.getPaddingLeft() + 5 + this.getPaddingRight() + this.shadowRadius;
        }
        return this.getPaddingRight() + 10 + this.getPaddingLeft() + this.shadowRadius;
    }

    /**
     * Update overlay.
     */
    protected void updateOverlay() {
        // The strip spans the content's full height at its left edge, with the ribbon's intrinsic
        // width halved in small layouts, so 40 becomes 20.
        this.overlayRect = new RectF(this.contentRect);
        if (ribbonDrawable == null) {
            ribbonDrawable = getResources().getDrawable(R.drawable.ribbon);
        }
        if (this.smallLayout) {
            this.overlayRect.right = this.overlayRect.left + ribbonDrawable.getIntrinsicWidth() / 2;
        } else {
            this.overlayRect.right = this.overlayRect.left + ribbonDrawable.getIntrinsicWidth();
        }
        // The shared drawable's bounds are set to this instance's strip size right before it is
        // rendered.
        ribbonDrawable.setBounds(0, 0, (int) this.overlayRect.width(), (int) this.overlayRect.height());
        // Each layout pass allocates a new strip, so the previous one is recycled first.
        if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
            this.overlayBitmap.recycle();
        }
        this.overlayBitmap = Bitmap.createBitmap((int) this.overlayRect.width(), (int) this.overlayRect.height(), Bitmap.Config.ARGB_8888);
        this.overlayCanvas = new Canvas(this.overlayBitmap);
        ribbonDrawable.draw(this.overlayCanvas);
    }

    public void setLabel(final TextView label) {
        this.label = label;
    }

    /**
     * Enable vertical center.
     */
    public void enableVerticalCenter() {
        // Nothing is recomputed here; the change takes effect at the next layout pass.
        this.centerVertically = true;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lays out once, at the first positive width, so a bitmap set before measuring gets real
        // bounds; later size changes do not rescale.
        if (!this.sizeInitialized && w > 0) {
            this.setImageBitmap(this.bitmap);
            this.sizeInitialized = true;
        }
    }

    /**
     * Fit size.
     *
     * @param width     the width
     * @param height    the height
     * @param maxWidth  the max width
     * @param maxHeight the max height
     * @return the int[]
     */
    private int[] fitSize(final int width, final int height, final int maxWidth, final int maxHeight) {
        final int[] returnSize = new int[2];
        // Compares aspect ratios by cross-multiplying in integers. maxWidth/maxHeight >=
        // width/height means the box is relatively wider, so height is the limit.
        final int scaleX = maxWidth * height;
        final int scaleY = maxHeight * width;
        // Ties take the height-limited branch; the derived side is truncated by integer division.
        if (scaleX >= scaleY) {
            returnSize[1] = maxHeight;
            returnSize[0] = width * maxHeight / height;
        } else {
            returnSize[0] = maxWidth;
            returnSize[1] = height * maxWidth / width;
        }
        return returnSize;
    }

    
}
