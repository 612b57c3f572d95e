/*
 * Displays one thumbnail cover in a top-seller row, with a badge that can be toggled. The
 * constructor inflates the layout, and refresh looks up the cover and badge that bind, showBadge
 * and hideBadge then use.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.R;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class ThumbItemView extends BaseItemView<WidgetInfo> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageView cover;
    private LinearLayout badge;

    public ThumbItemView(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createDefault();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.topSellerThumbItem, this, true);
        // This must run after inflation, because it finds the views inside the layout just added.
        refresh();
    }

    @Override
    protected void refresh() {
        cover = (ImageView) findViewById(R.id.coverImage);
        badge = (LinearLayout) findViewById(R.id.thumbBadge);
    }

    @Override
    public void bind(WidgetInfo item) {
        // Cancelling the earlier task and clearing the bitmap keep a reused view from flashing the
        // old cover while the new URL loads.
        imageLoader.cancelDisplayTask(cover);
        cover.setImageBitmap(null);
        imageLoader.displayImage(item.getImageUrl(), cover, displayOptions);
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(View.GONE);
    }

}
