/*
 * Glide bitmap transformation that frames a loaded image in a solid 2-pixel border and can stamp
 * drawable badges at its top-right and bottom-right corners. transform takes an output bitmap from
 * Glide's pool, or creates one, and hands it to composeWithBorder, which paints the border, the
 * image and then each enabled badge. The pool from transform is kept in a field so the badge
 * methods can take their scratch bitmaps from it, so they rely on transform having run first.
 */
package melnevex.lib.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import melnevex.lib.R;

public class BadgeTransformation extends BitmapTransformation {

    private Context context;
    private final static String transformationId = "LIBRARY_ITEMVIEW_BITMAP_TRANSFORMATION_ID";
    private boolean showTopBadge;
    private BitmapPool pool;
    private boolean showBottomBadge;

    public BadgeTransformation(Context context, boolean showTopBadge, boolean showBottomBadge ) {
        super(context);
        this.context = context;
        this.showTopBadge = showTopBadge;
        this.showBottomBadge = showBottomBadge;
    }

    @Override
    protected Bitmap transform(BitmapPool pool_, Bitmap toTransform, int outWidth, int outHeight) {
        pool = pool_;
        // The output is 4 pixels wider and taller than the source, leaving 2 pixels on each side;
        // a 100x150 source gives 104x154. outWidth and outHeight don't affect the size.
        Bitmap bitmap = pool.get(toTransform.getWidth()+4, toTransform.getHeight()+4, Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(toTransform.getWidth()+4, toTransform.getHeight()+4, Config.ARGB_8888);
        }
        composeWithBorder(bitmap,toTransform,2,0xFF000000);
        return bitmap;
    }

    private Bitmap composeWithBorder(Bitmap bitmap, Bitmap toTransform, int borderThikness, int borderColor) {
        Canvas canvas = new Canvas(bitmap);
        // Filling the whole canvas first and then drawing the source at (2,2) leaves only the
        // 2-pixel rim in the border color; badges are drawn last so they sit above the image.
        canvas.drawColor(borderColor);
        canvas.drawBitmap(toTransform, borderThikness, borderThikness, null);
        if (showTopBadge) {
            drawTopRightBadge(canvas, bitmap);
        }
        if (showBottomBadge) {
            drawBottomRightBadge(canvas,bitmap);
        }
        return bitmap;
    }

    private void drawBottomRightBadge(Canvas canvas, Bitmap bitmap) {
        Drawable d = context.getResources().getDrawable(R.drawable.bottom_right_badge);
        int size = (int) context.getResources().getDimension(R.dimen.bottom_right_badge_size);
        // Corner square of side size; for a 104x154 bitmap and size 20 it spans 84 to 104 across
        // and 134 to 154 down.
        RectF f = new RectF(bitmap.getWidth() - size, bitmap.getHeight()-size, bitmap.getWidth(), bitmap.getHeight());
        if (d != null) {
            d.setBounds(0, 0,size, size);
            Bitmap bd = pool.get(size, size, Config.ARGB_8888);
            if (bd == null) {
                bd = Bitmap.createBitmap(size, size, Config.ARGB_8888);
            }
            d.draw(new Canvas(bd));
            // The badge goes 2 pixels right of and 2 pixels above that square's corner, so it
            // covers part of the border.
            canvas.drawBitmap(bd,  f.left+2, f.top - 2, null);
        }
    }

    private void drawTopRightBadge(Canvas canvas, Bitmap bitmap) {
        Drawable d = context.getResources().getDrawable(R.drawable.top_right_badge);
        int size = (int) context.getResources().getDimension(R.dimen.top_right_badge_size);
        RectF f = new RectF(bitmap.getWidth() - size, 0, bitmap.getWidth(), size);
        if (d != null) {
            d.setBounds(0, 0,size, size);
            Bitmap bd = pool.get(size, size, Config.ARGB_8888);
            if (bd == null) {
                bd = Bitmap.createBitmap(size, size, Config.ARGB_8888);
            }
            d.draw(new Canvas(bd));
            canvas.drawBitmap(bd,  f.left+2, f.top - 2, null);
        }
    }

    @Override
    public String getId() {
        // Both flags are part of the id, so each badge combination gets its own cache entry, e.g.
        // a top badge alone yields an id ending in _true_false.
        return transformationId + "_" + showTopBadge + "_" + showBottomBadge;
    }
}
