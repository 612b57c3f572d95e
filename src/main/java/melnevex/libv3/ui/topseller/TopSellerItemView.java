/*
 * Shows one item as a cover image and a title, with two ways to load the cover. bind, through
 * bindBookWithLoader, uses the shared Universal Image Loader with the default display options;
 * bindBook uses Glide. The constructor inflates the layout, then refresh looks up the title and
 * cover views that both binding methods need.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.service.item.ItemSummary;
import melnevex.libv3.ui.base.BaseItemView;

public class TopSellerItemView extends BaseItemView {

    private ImageView coverView;
    private TextView titleView;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    public void bind(Object item) {
        bindBookWithLoader((ItemSummary) item);
    }

    public TopSellerItemView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createDefault();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_top_seller_item, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        titleView = (TextView) findViewById(R.id.sub_text);
        coverView = (ImageView) findViewById(R.id.cover_image);
    }

    public void bindBook(ItemSummary book) {
        titleView.setText(book.getTitle());
        // Cancelling any pending loader task on this view keeps an earlier load from later
        // replacing the Glide image. Clearing the bitmap hides the previous cover while the new
        // one loads.
        imageLoader.cancelDisplayTask(coverView);
        coverView.setImageBitmap(null);
        Glide.with(getContext())
                .load(book.getImageUrl())
                .asBitmap()
                .into(coverView);
    }

    public void bindBookWithLoader(ItemSummary book) {
        titleView.setText(book.getTitle());
        imageLoader.cancelDisplayTask(coverView);
        coverView.setImageBitmap(null);
        imageLoader.displayImage(book.getImageUrl(), coverView, displayOptions);
    }
}
