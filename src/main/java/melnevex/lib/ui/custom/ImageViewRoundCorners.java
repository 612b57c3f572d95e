/*
 * ImageView that clips all of its drawing to a rounded rectangle covering the whole view.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRoundCorners extends ImageView {
    /**
     * Static, so one radius applies to every instance; a change shows at each view's next draw.
     */
    public static float cornerRadius = 18.0f;

    public ImageViewRoundCorners(Context context) {
        super(context);
    }

    public ImageViewRoundCorners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRoundCorners(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path p = new Path();
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // handling.
        p.addRoundRect(new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping has to come before super.onDraw so the image is drawn inside the rounded shape.
        canvas.clipPath(p);
        super.onDraw(canvas);
    }
}
