package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.ui.interactive.listener.InteractionTask;

/**
 * A scrolling strip of images inside its frame on the page, across or down as the widget says;
 * the reader scrolls it with a finger.
 */
public class InteractivePageView extends BaseWidgetView implements InteractionTask {

    private final ImageScrollWidget widget;
    private final PageInfo page;
    private final LinearLayout strip;
    private final ColorMatrixColorFilter colorFilter;
    private boolean loaded;

    public InteractivePageView(Context context, PageInfo page, ImageScrollWidget widget, Handler renderHandler, ViewerListener viewerListener,
                               float rootScale, float marginX, float marginY, ColorMatrixColorFilter colorFilter) {
        super(context, widget.getFrame(), rootScale, marginX, marginY);
        this.widget = widget;
        this.page = page;
        this.colorFilter = colorFilter;
        boolean horizontal = widget.getScrollDirection() == ImageScrollWidget.SCROLLDIRECT_HORIZONTAL;
        strip = new LinearLayout(context);
        strip.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        ViewGroup scroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(strip);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void start() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (ImageWidget image : widget.getListImageWidget()) {
            ImageView view = new ImageView(getContext());
            view.setAdjustViewBounds(true);
            if (colorFilter != null) {
                view.setColorFilter(colorFilter);
            }
            view.setImageBitmap(loadImage(widgetFile(page, image.getImageFileName()), getWidth(), getHeight()));
            strip.addView(view);
        }
    }
}
