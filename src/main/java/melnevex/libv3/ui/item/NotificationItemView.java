/*
 * A row view that shows one item's image, title and detail. The constructor inflates the
 * notificationItem layout into the view itself and then looks up its child views so that bind can
 * fill them.
 */
package melnevex.libv3.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.BaseItemView;

public class NotificationItemView extends BaseItemView<ItemData> {
    private ImageView coverImage;
    private TextView titleView;
    private TextView detailView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public NotificationItemView(final Context context) {
        super(context);

        displayOptions = ImageOptionsFactory.createDefault();

        final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.notificationItem, this, true);

        // Runs after inflation because the lookups need the children in place.
        refresh();
    }

    @Override
    protected void refresh() {
        coverImage = (ImageView)findViewById(R.id.itemImage);
        titleView = (TextView)findViewById(R.id.title);
        detailView = (TextView)findViewById(R.id.itemDetail);
    }

    @Override
    public void bind(final ItemData data) {
        // The shared ImageLoader loads the image asynchronously with the default options, while
        // the title and detail are set at once.
        imageLoader.displayImage(data.getImageUrl(), coverImage, displayOptions);
        titleView.setText(data.getTitle());
        detailView.setText(data.getDetail());
    }
}
