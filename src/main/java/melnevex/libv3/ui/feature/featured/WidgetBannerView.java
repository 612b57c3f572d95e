/*
 * Displays a WidgetInfo's image as a banner: the constructor inflates the banner layout and finds
 * its image view, and bind loads the widget's image URL through the shared Universal Image Loader.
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

public class WidgetBannerView extends BaseItemView<WidgetInfo> {

    public static final String BANNER_GROUP_TAG = "BANNER_GROUP_FLURRY";

    private ImageView imageView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per view with the banner placeholder drawable.
     */
    private DisplayImageOptions options = ImageOptionsFactory.create(20, R.drawable.banner_placeholder);


    public WidgetBannerView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_banner_item, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        imageView = (ImageView) findViewById(R.id.cover_image);
    }

    @Override
    public void bind(WidgetInfo item) {
        // Cancelling first keeps an earlier load for this reused view from overwriting the new
        // image; clearing the bitmap hides the old picture meanwhile.
        imageLoader.cancelDisplayTask(imageView);
        imageView.setImageBitmap(null);
        imageLoader.displayImage(item.getImageUrl(), imageView, options);
    }
}
