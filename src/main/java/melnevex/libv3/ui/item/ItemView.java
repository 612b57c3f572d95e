/*
 * A list item that shows a cover image, a title and a subtitle from an ItemData. The constructor
 * inflates the layout into this view and calls refresh to look up the three children. bind must
 * come after that, because it writes into those children.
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

public class ItemView extends BaseItemView<ItemData> {

    private ImageLoader imageLoader; // Cached instance
    private DisplayImageOptions displayOptions;
    private ImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;

    public ItemView(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createDefault();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_view, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        coverImage  = (ImageView) findViewById(R.id.item_cover);
        titleView = (TextView) findViewById(R.id.item_title);
        subtitleView = (TextView) findViewById(R.id.item_subtitle);
    }

    @Override
    public void bind(ItemData item) {
        // Loads the image asynchronously through the shared ImageLoader, using the default options
        // built once in the constructor.
        imageLoader.displayImage(item.getImageUrl(), coverImage, displayOptions);
        titleView.setText(item.getTitle());
        subtitleView.setText(item.getSubtitle());
    }

}
