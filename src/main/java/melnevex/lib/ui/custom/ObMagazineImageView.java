/*
 * Displays one magazine page bitmap as a framed page with a drop shadow, an optional page-number
 * label, a left-edge shadow strip, a bookmark ribbon, a badge and a flip arrow. setImageBitmap
 * stores the source and, once the view has a width, scaleImage fits a scaled copy into the padded
 * view, fixes the page rectangle and rebuilds the edge-shadow bitmap through buildShadow. onDraw
 * then layers everything from those cached positions, or centers a placeholder when no source is
 * set. The flip, badge and bookmark setters only change flags, so their effect shows on the next
 * redraw.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import melnevex.lib.R;

public class ObMagazineImageView extends ImageView
{
    /**
     * Page rectangle edges computed in scaleImage; pageRect is built from them, and pageRight and
     * pageTop also place the page-number label.
     */
    private float pageLeft, pageTop, pageRight, pageBottom;
    /**
     * Reconfigured with a grey fill and black shadow layer on every onDraw; it paints the page
     * backing rectangle and the page-number bitmap.
     */
    Paint shadowPaint = new Paint();
    private Drawable cornerRibbonDrawable;
    /**
     * Set once the first positive-width size change has rescaled the source, so later size changes
     * do not rescale again.
     */
    private boolean sizeApplied;
    private TextView pageNumberView;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    /**
     * True when Bitmap.createBitmap handed back the source itself, which it can do when no scaling
     * is needed; scaleImage then must not recycle scaledBitmap, because that would recycle the
     * caller's bitmap.
     */
    private boolean scaledIsSource;
    private float bitmapLeft;
    private float bitmapTop;
    private RectF pageRect;
    private RectF shadowRect;
    /**
     * Static drawable caches are loaded on first use and then shared by every instance of this
     * view.
     */
    private static Drawable leftFlipDrawable;
    private static Drawable rightFlipDrawable;
    private boolean bookmarked = false;
    private boolean fitToWidth = false;
    /**
     * True when the view is narrower than 200 pixels at scaling time; it halves the bookmark and
     * edge-shadow sizes and uses the smaller padding margin.
     */
    private boolean smallLayout;
    /**
     * Both horizontal paddings plus a margin plus shadowRadius, applied equally to all four sides
     * of the area the page is fitted into.
     */
    private int padding;
    private boolean leftFlipVisible = false, rightFlipVisible = false, badgeVisible = false;
    private Bitmap shadowBitmap;
    private int shadowRadius;
    private static Drawable pageShadowDrawable;
    private Canvas shadowCanvas;
    private static Drawable bookmarkDrawable;
    private Bitmap placeholderBitmap;

    public ObMagazineImageView(Context context)
    {
        super(context);
        loadPlaceholder();
    }

    public ObMagazineImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        loadPlaceholder();
    }

    public ObMagazineImageView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        loadPlaceholder();
    }

    /**
     * Every constructor calls this so the placeholder is decoded before the first draw; the null
     * check keeps it to one decode per instance.
     */
    private void loadPlaceholder()
    {
        if (placeholderBitmap == null)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pagePlaceholder, options);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        // Layers are painted in order, each covering the ones before: ImageView content, a frame,
        // the page bitmap, the page number, then edge shadow, bookmark, badge and flip arrow.
        super.onDraw(canvas);
        shadowPaint.setShadowLayer(10, 0, 5, Color.BLACK);
        shadowPaint.setColor(Color.GRAY);

        // A new paint with the default black color and a translucent grey shadow layer draws a
        // rectangle 2 pixels outside the page on every side, giving a soft shadow around the page.
        final Paint tempPaint = new Paint();
        tempPaint.setShadowLayer(10, 0, 5, 0x88555555);
        tempPaint.setStrokeWidth(4);
        if (pageRect != null)
        {
            canvas.drawRect(pageRect.left - 2, pageRect.top - 2, pageRect.right + 2, pageRect.bottom + 2, tempPaint);
        }

        // An OutOfMemoryError or any exception inside this block ends drawing for the frame
        // without being rethrown, leaving whatever layers were already painted.
        try
        {
            if (sourceBitmap != null)
            {
                // A recycled source skips all page layers and draws no placeholder either.
                if (!sourceBitmap.isRecycled())
                {
                    canvas.drawRect(pageRect.left - 2, pageRect.top - 2, pageRect.right + 2, pageRect.bottom + 2, shadowPaint);
                    // The scaled copy is drawn at the offsets from scaleImage, never the source
                    // itself.
                    canvas.drawBitmap(scaledBitmap, bitmapLeft, bitmapTop, null);
                    canvas.save();
                    if (pageNumberView != null)
                    {
                        // The label view is rendered into an offscreen bitmap of its current size
                        // and placed flush with the page's top-right corner; a 60 pixel wide label
                        // with pageRight 560 lands at x 500.
                        final Bitmap pageNumberBitmap = Bitmap.createBitmap(pageNumberView.getWidth(),
                                                                            pageNumberView.getHeight(),
                                                                            Bitmap.Config.ARGB_8888);
                        final Canvas tempCanvas = new Canvas(pageNumberBitmap);
                        pageNumberView.draw(tempCanvas);
                        canvas.drawBitmap(pageNumberBitmap,
                                          pageRight - pageNumberView.getWidth(),
                                          pageTop,
                                          shadowPaint);
                    }
                    canvas.restore();

                    // The edge shadow strip is drawn on every frame; the ribbon only when
                    // bookmarked.
                    drawBookmark(canvas, pageRect);
                    if (badgeVisible)
                    {
                        drawBadge(canvas, pageRect);
                    }

                    drawFlipIcon(canvas, pageRect);
                }
            }
            else
            {
                // With no source, the placeholder is centered using integer division: a 200 by 100
                // placeholder in a 600 by 800 view goes at (200, 350).
                super.onDraw(canvas);
                canvas.drawBitmap(placeholderBitmap,
                                  (getWidth() - placeholderBitmap.getWidth()) / 2,
                                  (getHeight() - placeholderBitmap.getHeight()) / 2,
                                  null);
            }
        }
        catch (final OutOfMemoryError error)
        {
        }
        catch (final Exception e)
        {
        }
    }

    /**
     * The two flip arrows are mutually exclusive, so showing one clears the other. None of these
     * calls invalidates the view.
     */
    public void showLeftFlip()
    {
        leftFlipVisible = true;
        rightFlipVisible = false;
    }

    public void showRightFlip()
    {
        rightFlipVisible = true;
        leftFlipVisible = false;
    }

    public void hideFlips()
    {
        leftFlipVisible = false;
        rightFlipVisible = false;
    }

    public void setBadgeVisible(final boolean badgeVisible)
    {
        this.badgeVisible = badgeVisible;
    }

    /**
     * Loads the badge drawable on every call, renders it offscreen at its intrinsic size and pins
     * it to the page's top-right corner, nudged 2 pixels right and up to sit on the 2-pixel frame
     * around the page.
     */
    private void drawBadge(final Canvas canvas, final RectF pageRect)
    {
        final Drawable drawableRight = getResources().getDrawable(R.drawable.pageBadge);
        drawableRight.setBounds(0,
                                0,
                                drawableRight.getIntrinsicWidth(),
                                drawableRight.getIntrinsicHeight());
        final Bitmap flipBitmap = Bitmap.createBitmap(drawableRight.getIntrinsicWidth(),
                                                      drawableRight.getIntrinsicHeight(),
                                                      Bitmap.Config.ARGB_8888);
        final Canvas flipCanvas = new Canvas(flipBitmap);
        drawableRight.draw(flipCanvas);
        canvas.drawBitmap(flipBitmap, pageRect.right - drawableRight.getIntrinsicWidth() + 2, pageRect.top - 2, null);
    }

    /**
     * Left takes priority if both flags are set; either arrow goes in the page's top-right corner
     * at intrinsic size, rendered through a new offscreen bitmap on each draw.
     */
    private void drawFlipIcon(final Canvas canvas, final RectF pageRect)
    {
        if (leftFlipVisible)
        {
            if (leftFlipDrawable == null)
            {
                leftFlipDrawable = getResources().getDrawable(R.drawable.leftFlip);
                leftFlipDrawable.setBounds(0,
                                           0,
                                           leftFlipDrawable.getIntrinsicWidth(),
                                           leftFlipDrawable.getIntrinsicHeight());
            }

            final Bitmap flipBitmap = Bitmap.createBitmap(leftFlipDrawable.getIntrinsicWidth(),
                                                          leftFlipDrawable.getIntrinsicHeight(),
                                                          Bitmap.Config.ARGB_8888);
            final Canvas flipCanvas = new Canvas(flipBitmap);
            leftFlipDrawable.draw(flipCanvas);
            canvas.drawBitmap(flipBitmap, pageRect.right - leftFlipDrawable.getIntrinsicWidth(), pageRect.top, null);
        }
        else if (rightFlipVisible)
        {
            if (rightFlipDrawable == null)
            {
                rightFlipDrawable = getResources().getDrawable(R.drawable.rightFlip);
                rightFlipDrawable.setBounds(0,
                                            0,
                                            rightFlipDrawable.getIntrinsicWidth(),
                                            rightFlipDrawable.getIntrinsicHeight());
            }
            final Bitmap flipBitmap = Bitmap.createBitmap(rightFlipDrawable.getIntrinsicWidth(),
                                                          rightFlipDrawable.getIntrinsicHeight(),
                                                          Bitmap.Config.ARGB_8888);
            final Canvas flipCanvas = new Canvas(flipBitmap);
            rightFlipDrawable.draw(flipCanvas);
            canvas.drawBitmap(flipBitmap, pageRect.right - rightFlipDrawable.getIntrinsicWidth(), pageRect.top, null);
        }
    }

    /**
     * The edge shadow bitmap from buildShadow is drawn at the page's top-left, spanning its full
     * height; shadowBitmap and shadowRect exist only after scaleImage has run.
     */
    private void drawBookmark(final Canvas canvas, final RectF pageRect)
    {
        canvas.drawBitmap(shadowBitmap, shadowRect.left, shadowRect.top, null);
        final RectF bookmarkRect = new RectF(pageRect);
        if (bookmarked)
        {
            if (bookmarkDrawable == null)
            {
                bookmarkDrawable = getResources().getDrawable(R.drawable.bookmark);
            }
            final int intrinsicWidth;
            final int intrinsicHeight;
            // In a small layout the ribbon is half its intrinsic size, anchored to the page's
            // bottom-right corner. A 60 by 80 drawable in a small layout on a page ending at (560,
            // 790) gives a 30 by 40 ribbon at (530, 750).
            if (smallLayout)
            {
                intrinsicWidth = bookmarkDrawable.getIntrinsicWidth() / 2;
                intrinsicHeight = bookmarkDrawable.getIntrinsicHeight() / 2;
            }
            else
            {
                intrinsicWidth = bookmarkDrawable.getIntrinsicWidth();
                intrinsicHeight = bookmarkDrawable.getIntrinsicHeight();
            }
            bookmarkRect.left = pageRect.right - intrinsicWidth;
            bookmarkRect.top = pageRect.bottom - intrinsicHeight;
            bookmarkRect.right = pageRect.right;
            bookmarkRect.bottom = bookmarkRect.bottom;
            // The drawable is stretched to the ribbon rectangle, with float sizes truncated to
            // whole pixels, rendered offscreen and then drawn at the ribbon's corner.
            bookmarkDrawable.setBounds(0, 0, (int)bookmarkRect.width(), (int)bookmarkRect.height());
            final Bitmap iconBitmap = Bitmap.createBitmap((int)bookmarkRect.width(),(int)bookmarkRect.height(), Bitmap.Config.ARGB_8888);
            final Canvas iconCanvas = new Canvas(iconBitmap);
            bookmarkDrawable.draw(iconCanvas);


            canvas.drawBitmap(iconBitmap, bookmarkRect.left, bookmarkRect.top, null);
        }
    }

    private void drawShadow(final Canvas canvas, final Bitmap bitmap, final float bitmapLeft, final float bitmapTop)
    {
        final BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
        final Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurMaskFilter);

        final int[] offsetXY = new int[2];
        final Bitmap dest = bitmap.extractAlpha(shadowPaint, offsetXY);

        final Paint dstPaint = new Paint();
        dstPaint.setAlpha(150);
        canvas.drawBitmap(dest,
                          bitmapLeft - shadowRadius,
                          bitmapTop - shadowRadius,
                          dstPaint);
    }

    public void setBookmarked(final boolean bookmarked)
    {
        this.bookmarked = bookmarked;
    }

    private void drawCornerRibbon(final Canvas canvas, final float x1, final float y1)
    {
        final int width = cornerRibbonDrawable.getIntrinsicWidth();
        final int height = cornerRibbonDrawable.getIntrinsicHeight();
        cornerRibbonDrawable.setBounds(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas tempCanvas = new Canvas(bitmap);
        cornerRibbonDrawable.draw(tempCanvas);
        final float left = x1 - width;
        final float top = y1;
        canvas.drawBitmap(bitmap, left, top, null);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(14);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.BLACK);
        final Rect textBounds = new Rect();
        final int halfWidth = width / 2;
        final int textTop = (int)top + (height / 2) + (height / 2 / 2) - 5;
        canvas.rotate(-45.0f, (int)left + 10 + textBounds.exactCenterX(), textTop + textBounds.exactCenterY());
    }

    /**
     * The bitmap is kept here rather than given to ImageView, so ImageView's own drawing never
     * shows it; null makes onDraw fall back to the placeholder. Scaling errors are swallowed, and
     * a redraw is posted in every case through postInvalidate, which also works off the UI thread.
     */
    @Override
    public void setImageBitmap(final Bitmap bm)
    {
        sourceBitmap = bm;
        if (bm != null)
        {
            try
            {
                if (!bm.isRecycled())
                {
                    scaleImage();
                }
            }
            catch (Exception e)
            {
            }
        }
        postInvalidate();
    }

    /**
     * Fits the source into the view minus padding, keeping aspect ratio, then derives the page
     * rectangle and rebuilds the edge shadow. For a 600 by 800 view with no view padding,
     * shadowRadius 0 and a 1000 by 1500 source: padding 10, fit area 580 by 780, fitSize gives 520
     * by 780, bitmapLeft (580 - 520) / 2 + 10 = 40, bitmapTop 10, pageRect (40, 10, 560, 790).
     */
    private void scaleImage()
    {
        // The previous scaled copy is freed first unless it is the source itself, which belongs to
        // the caller.
        if (scaledBitmap != null && !scaledIsSource)
        {
            if (!scaledBitmap.isRecycled())
            {
                scaledBitmap.recycle();
            }
        }

        // Before layout getWidth() is 0, which also counts as small; onSizeChanged reruns scaling
        // once a real width exists.
        if (getWidth() < 200)
        {
            smallLayout = true;
        }
        else
        {
            smallLayout = false;
        }

        final int actualWidth = sourceBitmap.getWidth();
        final int actualHeight = sourceBitmap.getHeight();
        if (smallLayout)
        {
            padding = getPaddingLeft() + 5 + getPaddingRight();
        }
        else
        {
            padding = getPaddingRight() + 10 + getPaddingLeft();
        }
        padding += shadowRadius;
        final Rect srcRect = new Rect(padding + 0, padding + 0, getWidth() - padding, getHeight() - padding);
        final int[] newSize = fitSize(actualWidth, actualHeight, srcRect.width(), srcRect.height());
        final float scaleX = newSize[0] / (float)actualWidth;
        final float scaleY = newSize[1] / (float)actualHeight;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Filtered scaling through a matrix; when both scales come out as 1 this call may return
        // sourceBitmap itself, which scaledIsSource records.
        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, actualWidth, actualHeight, matrix, true);
        scaledIsSource = scaledBitmap == sourceBitmap;
        bitmapLeft = (srcRect.width() - scaledBitmap.getWidth()) / 2f + padding;
        // With fitToWidth the bitmap is centered vertically in the fit area; otherwise it sits at
        // the bottom of it.
        if (fitToWidth)
        {
            bitmapTop = (srcRect.height() - scaledBitmap.getHeight()) / 2f + padding;
        }
        else
        {
            bitmapTop = srcRect.height() - scaledBitmap.getHeight() + padding;
        }
        pageLeft = bitmapLeft + 0f;
        // Right and bottom mirror the left and top offsets across the view, keeping the page
        // rectangle centered; without fitToWidth the bottom is instead fixed at the padding.
        pageRight = getWidth() - bitmapLeft;
        pageTop = bitmapTop + 0f;
        if (fitToWidth)
        {
            pageBottom = getHeight() - bitmapTop;
        }
        else
        {
            pageBottom = getHeight() - padding;
        }
        pageRect = new RectF(pageLeft, pageTop, pageRight, pageBottom);
        buildShadow();
    }

    /**
     * Rebuilds the left-edge shadow bitmap with the page's height and the drawable's intrinsic
     * width, halved in a small layout, stretching the drawable to fit. The old bitmap is recycled
     * before the new one replaces it, so nothing else may still draw it.
     */
    private void buildShadow()
    {
        shadowRect = new RectF(pageRect);
        if (pageShadowDrawable == null)
        {
            pageShadowDrawable = getResources().getDrawable(R.drawable.pageShadow);
        }
        if (smallLayout)
        {
            shadowRect.right = shadowRect.left + pageShadowDrawable.getIntrinsicWidth() / 2;
        }
        else
        {
            shadowRect.right = shadowRect.left + pageShadowDrawable.getIntrinsicWidth();
        }
        pageShadowDrawable.setBounds(0, 0, (int)shadowRect.width(), (int)shadowRect.height());

        if (shadowBitmap != null)
        {
            if (!shadowBitmap.isRecycled())
            {
                shadowBitmap.recycle();
            }
        }
        shadowBitmap = Bitmap.createBitmap((int)shadowRect.width(), (int)shadowRect.height(), Bitmap.Config.ARGB_8888);
        shadowCanvas = new Canvas(shadowBitmap);
        pageShadowDrawable.draw(shadowCanvas);
    }

    public void setPageNumberView(final TextView pageNumberView)
    {
        this.pageNumberView = pageNumberView;
    }

    public void enableFitToWidth()
    {
        fitToWidth = true;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size change with a positive width replays setImageBitmap with the stored
        // source, so a bitmap set before layout gets scaled to the real size.
        if (!sizeApplied)
        {
            if (w > 0)
            {
                setImageBitmap(sourceBitmap);
                sizeApplied = true;
            }
        }
    }

    // Scales the source size to fit inside the target size, keeping the aspect ratio.
    private int[] fitSize(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight)
    {
        final int[] newSize = new int[2];
        // The cross-multiplied comparison asks whether the source is relatively wider than the
        // target; if so width limits, else height. For 1000 by 1500 into 580 by 780 it compares
        // 780000 with 870000, so height limits: 780 and 1000 * 780 / 1500 = 520. Integer division
        // truncates, and a zero source dimension divides by zero.
        final boolean widthIsSmaller = srcWidth * dstHeight > srcHeight * dstWidth;
        if (widthIsSmaller)
        {
            newSize[0] = dstWidth;
            newSize[1] = newSize[0] * srcHeight / srcWidth;
        }
        else
        {
            newSize[1] = dstHeight;
            newSize[0] = srcWidth * newSize[1] / srcHeight;
        }
        return newSize;
    }
}
