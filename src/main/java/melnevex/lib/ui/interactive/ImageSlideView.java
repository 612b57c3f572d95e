package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.ui.interactive.listener.InteractionListenerRegistry;
import melnevex.lib.ui.interactive.listener.InteractionTask;

/**
 * A slideshow shown in place on the page (popup style 2): its images one at a time; a tap shows
 * the next one and makes it the page's active widget.
 */
public class ImageSlideView extends BaseWidgetView implements InteractionTask {

    private final List<String> images;
    private final PageInfo page;
    private final ImageView imageView;
    private InteractionListenerRegistry listener;
    private int index;
    private boolean active;

    public ImageSlideView(Context context, SlideshowButton slideshow, PageInfo page, Handler renderHandler, Matrix pageMatrix,
                          float rootScale, float marginX, float marginY, ColorMatrixColorFilter colorFilter) {
        super(context, slideshow.getPopupFrame(), rootScale, marginX, marginY);
        this.images = slideshow.getImageFileNames();
        this.page = page;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (colorFilter != null) {
            imageView.setColorFilter(colorFilter);
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActive(true);
                showImage(index + 1);
            }
        });
        setTransform(pageMatrix);
    }

    public void setListener(InteractionListenerRegistry listener) {
        this.listener = listener;
    }

    /** The active widget is the one the reader works with; the page keeps one at a time. */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        setHighlighted(active);
        if (listener != null) {
            if (active) {
                listener.addListener(this);
            } else {
                listener.removeListener(this);
            }
        }
    }

    public void setHighlighted(boolean highlighted) {
        setAlpha(highlighted ? 1f : 0.9f);
    }

    private void showImage(int i) {
        if (images == null || images.isEmpty()) {
            return;
        }
        index = ((i % images.size()) + images.size()) % images.size();
        imageView.setImageBitmap(loadImage(widgetFile(page, images.get(index)), getWidth(), getHeight()));
    }

    @Override
    public void start() {
        showImage(0);
    }
}
