/*
 * An image view for page thumbnails that skips drawing entirely while no bitmap is set or the last
 * one has been recycled, since drawing a recycled bitmap fails.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ObPageImageViewThumbnail extends ImageView
{
    public static enum PageSide
    {
        LEFT,
        RIGHT
    }

    private PageSide side = PageSide.RIGHT;
    private Bitmap bitmap;

    public ObPageImageViewThumbnail(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                super.onDraw(canvas);
            }
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm)
    {
        // The reference is kept before handing the bitmap to ImageView so onDraw can check it.
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setSide(final PageSide side)
    {
        this.side = side;
    }
}
