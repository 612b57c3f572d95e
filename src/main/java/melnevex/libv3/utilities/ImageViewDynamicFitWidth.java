/*
 * Measures an ImageView so the drawable keeps its aspect ratio inside the space the parent offers,
 * filling either the full width or the full height.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewDynamicFitWidth extends ImageView {
    public ImageViewDynamicFitWidth(Context context) {
        this(context, null);
    }

    public ImageViewDynamicFitWidth(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewDynamicFitWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                // Example: a 200x100 drawable (rate 2) in a 300x300 spec (maxRate 1) fills the
                // width, measuring 300x150. A 100x200 drawable fills the height, measuring
                // 150x300.
                float rate = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
                float maxRate = (float) MeasureSpec.getSize(widthMeasureSpec) / MeasureSpec.getSize(heightMeasureSpec);

                // A zero spec height makes maxRate infinite or NaN, so it is tested explicitly to
                // force the width-filling branch. Spec modes are ignored; only the sizes are used.
                if (rate >= maxRate || MeasureSpec.getSize(heightMeasureSpec) == 0) {
                    int w = MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(w, (int) (w / rate));
                } else {
                    int h = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension((int) (h * rate), h);
                }
            }
        } catch (Exception e) {
            // Any exception falls back to ImageView's own measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
