/*
 * A RelativeLayout that reports its size to a listener through the listener's onScroll method.
 * Every size change with a positive width is reported, not only the first, and changes made before
 * a listener is set are not replayed.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import melnevex.lib.ui.listener.ScrollListener;

public class ObView extends RelativeLayout
{
    private ScrollListener sizeListener;
    private boolean sizeReported;

    public ObView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ObView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObView(final Context context)
    {
        super(context);
    }

    public void setSizeListener(final ScrollListener sizeListener)
    {
        this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width, as during initial layout or when collapsed, is never reported.
        if (w > 0)
        {
            if (sizeListener != null)
            {
                sizeListener.onScroll(w, h);
                sizeReported = true;
            }
        }
    }
}
