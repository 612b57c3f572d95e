package melnevex.lib.ui.custom;
import melnevex.lib.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;


/**
 * Cover drawn as a book: a cover image behind it, shifted down 8 px, and a spine strip over its
 * left edge.
 */
public class ObBookImageView_V3 extends ObBaseImageView_V3 {
    /**
     * These are static and created only once, so the first view's content size fixes their
     * dimensions for every later instance.
     */
    private static Bitmap bookBitmap = null;
    private static Bitmap coverBitmap = null;
    private static Drawable spineDrawable = null;
    private static Drawable coverDrawable = null;
    protected RectF coverRect;
    protected RectF spineRect;

    /**
     * Instantiates a new ob book image view v3.
     *
     * @param context the context
     */
    public ObBookImageView_V3(final Context context) {
        super(context);
    }

    /**
     * Instantiates a new ob book image view v3.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ObBookImageView_V3(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new ob book image view v3.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public ObBookImageView_V3(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF rect) {
        // Stretches the spine bitmap into spineRect in place of the base class's ribbon overlay.
        canvas.drawBitmap(this.bookBitmap, null, this.spineRect, null);
    }

    @Override
    protected void drawUnderlay(Canvas canvas, RectF rect) {
        super.drawUnderlay(canvas, rect);
        // The save and restore pair keeps the 8 px shift off the later drawing.
        canvas.save();
        canvas.translate(0.0f, 8.0f);
        canvas.drawBitmap(this.coverBitmap, null, rect, null);
        canvas.restore();
    }

    @Override
    protected void updateOverlay() {
        this.coverRect = new RectF(this.contentRect);
        if (this.coverDrawable == null) {
            this.coverDrawable = getResources().getDrawable(R.drawable.bookCover);
        }
        this.coverDrawable.setBounds(0, 0, (int) this.coverRect.width(), (int) this.coverRect.height());
        // Built only when still null, so a later resize does not regenerate the shared cover
        // bitmap.
        if (this.coverBitmap == null) {
            this.coverBitmap = Bitmap.createBitmap((int) this.coverRect.width(), (int) this.coverRect.height(), Bitmap.Config.ARGB_8888);
            this.overlayCanvas = new Canvas(this.coverBitmap);
            this.coverDrawable.draw(this.overlayCanvas);
        }
        this.spineRect = new RectF(this.contentRect);
        if (this.spineDrawable == null) {
            this.spineDrawable = getResources().getDrawable(R.drawable.bookSpine);
        }
        // The spine strip is a quarter of the drawable's intrinsic width, using integer division.
        this.spineRect.right = this.spineRect.left + ((float) (this.spineDrawable.getIntrinsicWidth() / 4));
        this.spineDrawable.setBounds(0, 0, (int) this.spineRect.width(), (int) this.spineRect.height());
        if (this.bookBitmap == null) {
            this.bookBitmap = Bitmap.createBitmap((int) this.spineRect.width(), (int) this.spineRect.height(), Bitmap.Config.ARGB_8888);
            this.overlayCanvas = new Canvas(this.bookBitmap);
            this.spineDrawable.draw(this.overlayCanvas);
        }
    }
}
