/*
 * Supplies the overlay for its image-view base class: a page-background drawable stretched to the
 * content rectangle and cached as a bitmap. updateOverlay rebuilds that bitmap from contentRect
 * and drawOverlay paints it at overlayRect's corner, so updateOverlay must run before drawOverlay.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import melnevex.lib.R;

public class ObMagazineImageView_V3 extends ObBaseImageView_V3
{
    private Bitmap backgroundBitmap;
    /**
     * Static, so the drawable is loaded once and shared, with its bounds reset, by every instance.
     */
    private static Drawable backgroundDrawable;

    public ObMagazineImageView_V3(final Context context)
    {
        super(context);
    }

    public ObMagazineImageView_V3(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObMagazineImageView_V3(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawOverlay(final Canvas canvas, final RectF contentRect)
    {
        canvas.drawBitmap(backgroundBitmap, overlayRect.left, overlayRect.top, null);
    }

    @Override
    protected void updateOverlay()
    {
        overlayRect = new RectF(contentRect);
        if (backgroundDrawable == null)
        {
            backgroundDrawable = getResources().getDrawable(R.drawable.pageBackground);
        }
        backgroundDrawable.setBounds(0, 0, (int)overlayRect.width(), (int)overlayRect.height());

        // The previous bitmap is recycled before replacement so its memory is freed as soon as the
        // overlay is rebuilt.
        if (backgroundBitmap != null)
        {
            if (!backgroundBitmap.isRecycled())
            {
                backgroundBitmap.recycle();
            }
        }
        backgroundBitmap = Bitmap.createBitmap((int)overlayRect.width(), (int)overlayRect.height(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(backgroundBitmap);
        backgroundDrawable.draw(overlayCanvas);
    }
}
