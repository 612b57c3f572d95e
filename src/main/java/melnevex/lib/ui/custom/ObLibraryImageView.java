/*
 * Shows a bitmap scaled to fit inside padding, with an optional border, a corner badge and left or
 * top-right badges. setImageBitmap keeps the source and calls fitBitmap. fitBitmap picks an
 * aspect-preserving size with computeFitSize, makes scaledBitmap, sets its draw position and
 * contentRect, then has prepareLeftBadge render the left badge at contentRect's height. onDraw
 * draws from these fields. Without a source bitmap, onDraw draws only the border and then hands
 * off to ImageView. Fitting needs a width, so onSizeChanged replays setImageBitmap once on the
 * first non-zero width.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import melnevex.lib.R;

public class ObLibraryImageView extends ImageView {

    /**
     * Loaded on first use and shared by every instance.
     */
    private static Drawable leftBadgeDrawable;
    private static Drawable cornerBadgeDrawable;
    /**
     * Pre-rendered by prepareLeftBadge at each fit; the previous bitmap is recycled first.
     */
    private Bitmap leftBadgeBitmap;
    private Bitmap sourceBitmap;
    private RectF leftBadgeRect;
    private Canvas leftBadgeCanvas;
    private boolean narrowLayout;
    private Paint borderPaint;
    private boolean borderVisible = true;
    private boolean showCornerBadge = false;
    private boolean showLeftBadge = false;
    private boolean centerVertically = false;
    private float rectRight;
    private float rectTop;
    private float rectLeft;
    private float rectBottom;
    private float imageLeft;
    private float imageTop;
    protected RectF contentRect;
    /**
     * Bitmap.createBitmap may return the source itself when no scaling is needed; scaledIsSource
     * then stops fitBitmap from recycling the caller's bitmap on the next fit.
     */
    protected Bitmap scaledBitmap;
    protected int padding;
    private boolean sizeApplied;
    private boolean scaledIsSource;

    public ObLibraryImageView(Context context) {
        super(context);
        borderPaint = new Paint();
        contentRect = new RectF();
        setVerticalCentered();
    }

    public ObLibraryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        contentRect = new RectF();
        setVerticalCentered();
    }

    public ObLibraryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint = new Paint();
        contentRect = new RectF();
        setVerticalCentered();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no source bitmap, the border is drawn 2 px outside contentRect, which starts as an
        // empty RectF.
        if (borderVisible && contentRect != null && sourceBitmap == null) {

            float rectLeft = contentRect.left - 2;
            float rectTop = contentRect.top - 2;
            float rectRight = contentRect.right + 2;
            float rectBottom = contentRect.bottom + 2;

            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, borderPaint);
        }

        try {
            // A recycled source draws nothing at all, not even the border.
            if (sourceBitmap != null) {
                if (!sourceBitmap.isRecycled()) {
                    float rectLeft = contentRect.left - 2;
                    float rectTop = contentRect.top - 2;
                    float rectRight = contentRect.right + 2;
                    float rectBottom = contentRect.bottom + 2;

                    if (borderVisible) {
                        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, borderPaint);
                    }
                    // The scaled copy is drawn at the offsets set by fitBitmap, not the source
                    // bitmap.
                    canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, null);
                    canvas.save();

                    // drawCornerBadge draws the corner badge when it is enabled and the left badge
                    // otherwise, so one of the two is drawn; showLeftBadge adds the top-right
                    // badge on top.
                    drawCornerBadge(canvas, contentRect);
                    if (showLeftBadge) {
                        drawLeftBadge(canvas, contentRect);
                    }

                    canvas.restore();
                }
            } else {
                super.onDraw(canvas);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Crashlytics.log("");
        }
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    public void setShowLeftBadge(boolean value) {
        showLeftBadge = value;
    }

    /**
     * Draws the top-right drawable at its natural size, with its right edge 2 px past contentRect
     * and its top 2 px above it, rendering it to a new bitmap on every draw.
     */
    private void drawLeftBadge(Canvas canvas, RectF contentRect) {


        Drawable leftDrawable = getResources().getDrawable(R.drawable.top_right_badge);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());

        Bitmap leftBitmap = Bitmap.createBitmap(leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(leftBitmap);

        leftDrawable.draw(tempCanvas);

        float rectLeft = contentRect.right - leftDrawable.getIntrinsicWidth() + 2;
        float rectTop = contentRect.top - 2;

        canvas.drawBitmap(leftBitmap, rectLeft, rectTop, null);
    }

    /**
     * The corner badge sits at the bottom-right of the content and is half size in a narrow
     * layout; for example, intrinsic 60x40 becomes 30x20 at (right - 30, bottom - 20). The else
     * branch uses leftBadgeBitmap from prepareLeftBadge.
     */
    private void drawCornerBadge(Canvas canvas, RectF sourceRect) {
        if (showCornerBadge) {
            RectF targetRect = new RectF(sourceRect);

            if (cornerBadgeDrawable == null) {
                cornerBadgeDrawable = getResources().getDrawable(R.drawable.corner_badge);
            }

            int badgeWidth, badgeHeight;

            if (narrowLayout) {
                badgeWidth = cornerBadgeDrawable.getIntrinsicWidth() / 2;
                badgeHeight = cornerBadgeDrawable.getIntrinsicHeight() / 2;
            } else {
                badgeWidth = cornerBadgeDrawable.getIntrinsicWidth();
                badgeHeight = cornerBadgeDrawable.getIntrinsicHeight();
            }

            targetRect.left = sourceRect.right - badgeWidth;
            targetRect.top = sourceRect.bottom - badgeHeight;
            targetRect.right = sourceRect.right;

            cornerBadgeDrawable.setBounds(0, 0, (int) (targetRect.width()), (int) (targetRect.height()));

            Bitmap scaledBitmap = Bitmap.createBitmap((int) (targetRect.width()), (int) (targetRect.height()), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(scaledBitmap);
            cornerBadgeDrawable.draw(tempCanvas);

            canvas.drawBitmap(scaledBitmap, targetRect.left, targetRect.top, null);

        } else {
            canvas.drawBitmap(leftBadgeBitmap, leftBadgeRect.left, leftBadgeRect.top, null);
        }
    }

    public void setShowCornerBadge(boolean mode) {
        showCornerBadge = mode;
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Clears ImageView's own drawable so super.onDraw has nothing to draw; the bitmap is drawn
        // by onDraw from scaledBitmap instead. postInvalidate can be called from any thread.
        super.setImageBitmap(null);
        this.sourceBitmap = bitmap;
        if (bitmap != null) {
            try {

                if (!bitmap.isRecycled()) {
                    fitBitmap();
                }
            } catch (Exception e) {

            }

        }
        postInvalidate();
    }

    private void fitBitmap() {

        // The previous scaled copy is recycled unless it is the caller's own source bitmap.
        if (scaledBitmap != null && !scaledIsSource) {
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        if (this.getWidth() < 200) {
            narrowLayout = true;
        } else {
            narrowLayout = false;
        }

        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        // determine padding
        if (narrowLayout) {
            // The horizontal view padding plus 5 (narrow) or 10 is used as an inset on all four
            // sides; for example, a 300-wide view with no padding gets 10, leaving a 280x380 box
            // in a 300x400 view.
            padding = this.getPaddingLeft() + 5 + this.getPaddingRight();
        } else {
            padding = this.getPaddingRight() + 10 + this.getPaddingLeft();
        }

        Rect dstRect = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);

        int[] newSizes = computeFitSize(srcWidth, srcHeight, dstRect.width(), dstRect.height());
        int dstWidth = newSizes[0];
        int dstHeight = newSizes[1];

        float sx = (float) dstWidth / srcWidth;
        float sy = (float) dstHeight / srcHeight;

        Matrix resizeMatrix = new Matrix();
        resizeMatrix.postScale(sx, sy);

        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, resizeMatrix, true);
        scaledIsSource = scaledBitmap == sourceBitmap;

        // Centres horizontally inside the box. With the 228x380 result from a 600x1000 source in a
        // 280x380 box, imageLeft is (280 - 228) / 2 + 10 = 36 and a centred imageTop is 10.
        imageLeft = (dstRect.width() - scaledBitmap.getWidth()) / 2.0F + padding;

        if (centerVertically) {
            imageTop = (dstRect.height() - scaledBitmap.getHeight()) / 2.0F + padding;
        } else {
            imageTop = (dstRect.height() - scaledBitmap.getHeight()) + padding;
        }

        // The right side mirrors imageLeft, so contentRect keeps equal margins: 300 - 36 = 264 in
        // the example. The bottom mirrors imageTop when centred and otherwise stops at the
        // padding.
        rectRight = getWidth() - imageLeft;
        rectTop = imageTop - 0;
        rectLeft = imageLeft - 0;

        if (centerVertically) {
            rectBottom = getHeight() - imageTop;
        } else {
            rectBottom = getHeight() - padding;
        }

        contentRect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        prepareLeftBadge();
    }

    /**
     * The badge is as tall as contentRect and as wide as the drawable's intrinsic width, or half
     * of it in a narrow layout.
     */
    private void prepareLeftBadge() {
        leftBadgeRect = new RectF(contentRect);

        if (leftBadgeDrawable == null) {
            leftBadgeDrawable = getResources().getDrawable(R.drawable.left_badge);
        }

        if (narrowLayout) {
            leftBadgeRect.right = leftBadgeRect.left + leftBadgeDrawable.getIntrinsicWidth() / 2;
        } else {
            leftBadgeRect.right = leftBadgeRect.left + leftBadgeDrawable.getIntrinsicWidth();
        }

        leftBadgeDrawable.setBounds(0, 0, (int) (leftBadgeRect.width()), (int) (leftBadgeRect.height()));

        if (leftBadgeBitmap != null) {
            if (!leftBadgeBitmap.isRecycled()) {
                leftBadgeBitmap.recycle();
            }
        }

        leftBadgeBitmap = Bitmap.createBitmap((int) (leftBadgeRect.width()), (int) (leftBadgeRect.height()), Bitmap.Config.ARGB_8888);

        leftBadgeCanvas = new Canvas(leftBadgeBitmap);

        leftBadgeDrawable.draw(leftBadgeCanvas);
    }

    public void setVerticalCentered() {
        centerVertically = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Runs once on the first non-zero width, because a fit done before layout would have used
        // a width of 0.
        if (!sizeApplied && w > 0) {
            setImageBitmap(sourceBitmap);
            sizeApplied = true;
        }
    }

    /**
     * Compares aspect ratios by cross-multiplying instead of dividing, then scales the other side
     * with integer division, which truncates. For a 600x1000 source in 280x380, 600*380 = 228000
     * is not above 1000*280 = 280000, so the height is fitted: 380 high and 600*380/1000 = 228
     * wide.
     */
    private int[] computeFitSize(int sourceWidth, int sourceHeight, int dstWidth, int dstHeight) {

        int[] dimens = new int[2];
        boolean fitWidth;

        if (sourceWidth * dstHeight > sourceHeight * dstWidth) {
            // source bitmap is wider than destination
            fitWidth = true;
        } else {
            // source bitmap is taller than destination
            fitWidth = false;
        }

        if (fitWidth) // source bitmap is wider than destination
        {
            dimens[0] = dstWidth;
            dimens[1] = sourceHeight * dimens[0] / sourceWidth;

        } else // source bitmap is taller than destination
        {
            dimens[1] = dstHeight;
            dimens[0] = sourceWidth * dimens[1] / sourceHeight;
        }

        return dimens;
    }
}
