package melnevex.lib.ui.interactive;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.SlideshowButton;

/** A slideshow opened from its button on the page: the images full screen, a tap turns to the next. */
public class SlideshowDialog extends Dialog {

    private final List<String> images;
    private final PageInfo page;
    private final ImageView imageView;
    private int index = -1;

    public SlideshowDialog(Context context, SlideshowButton slideshow, PageInfo page) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.images = slideshow.getImageFileNames();
        this.page = page;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(slideshow.getContentBackgroundColor());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images == null || index + 1 >= images.size()) {
                    dismiss();
                } else {
                    showImage(index + 1);
                }
            }
        });
        setContentView(imageView);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void show() {
        showImage(0);
        super.show();
    }

    private void showImage(int i) {
        if (images == null || images.isEmpty()) {
            return;
        }
        index = i;
        imageView.setImageBitmap(BaseWidgetView.loadImage(BaseWidgetView.widgetFile(page, images.get(i)), 0, 0));
    }
}
