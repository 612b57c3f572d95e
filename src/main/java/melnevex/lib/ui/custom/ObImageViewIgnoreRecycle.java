/*
 * An ImageView whose drawing catches any exception thrown by ImageView.onDraw, so a failed draw
 * leaves that frame without the image instead of throwing.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ObImageViewIgnoreRecycle extends ImageView {

    public ObImageViewIgnoreRecycle(Context context) {
        super(context);
    }

    public ObImageViewIgnoreRecycle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObImageViewIgnoreRecycle(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only Exception subclasses are caught; an Error such as OutOfMemoryError still propagates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // drawing errors (e.g. a recycled bitmap) are ignored
        }
    }

}
