/*
 * Renders one WidgetInfo as a plain row with title, description and image, using the same
 * widget_item layout as the follow row but never touching its follow, badge or progress views. The
 * constructor inflates the layout, refresh caches the three views, and bind fills them.
 */
package melnevex.libv3.ui.info2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class InfoWidgetView extends BaseItemView<WidgetInfo> {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public InfoWidgetView(final Context context) {
        super(context);
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = ImageOptionsFactory.createDefault();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_item, this, true);
        // Must run after the inflate, since it looks up children of the inflated layout.
        this.refresh();
    }

    @Override
    protected void refresh() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.descriptionView = (TextView) this.findViewById(R.id.description);
        this.imageView = (ImageView) this.findViewById(R.id.image);
    }

    @Override
    public void bind(final WidgetInfo widgetInfo) {
        this.titleView.setText(widgetInfo.getTitle());
        this.descriptionView.setText(widgetInfo.getDescription());
        // A missing URL shows the default drawable at once; otherwise ImageLoader fetches it
        // asynchronously with the default options from ImageOptionsFactory.
        if (widgetInfo.getImageUrl() == null) {
            this.imageView.setImageResource(R.drawable.default_image);
        } else {
            this.imageLoader.displayImage(widgetInfo.getImageUrl(), this.imageView, this.imageOptions);
        }
    }
}
