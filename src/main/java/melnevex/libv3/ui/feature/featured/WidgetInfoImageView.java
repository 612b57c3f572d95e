/*
 * Displays a WidgetInfo's image in the plain image layout: the constructor inflates it and finds
 * the image view, and bind loads the widget's image URL through the shared Universal Image Loader.
 */
package melnevex.libv3.ui.feature.featured;
import melnevex.libv3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class WidgetInfoImageView extends BaseItemView<WidgetInfo> {

    private ImageView imageView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Uses the factory's default display options, with no banner placeholder.
     */
    private DisplayImageOptions options = ImageOptionsFactory.createDefault();

    public WidgetInfoImageView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_image_item, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        imageView = (ImageView) findViewById(R.id.cover_image);
    }

    @Override
    public void bind(WidgetInfo item) {
        // Cancelling the pending task and clearing the bitmap keep a reused view from briefly
        // showing the previous widget's image.
        imageLoader.cancelDisplayTask(imageView);
        imageView.setImageBitmap(null);
        imageLoader.displayImage(item.getImageUrl(), imageView, options);
    }
}
