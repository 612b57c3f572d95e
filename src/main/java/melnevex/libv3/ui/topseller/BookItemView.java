/*
 * Displays one book cover in a top-seller row, with a badge that can be shown or hidden. The
 * constructor inflates the layout and collects the cover and badge views into a holder. bind then
 * loads a widget's image URL into the cover through the shared image loader, and showBadge and
 * hideBadge switch the badge between visible and gone.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.R;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class BookItemView extends BaseItemView<WidgetInfo> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageView cover;
    private BookItemHolder holder;

    public BookItemView(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createDefault();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.topSellerBookItem, this, true);

        refresh();

        // The holder field is still null during construction, so the cover and badge are looked up
        // in the layout just inflated into this view.
        if (holder == null) {
            holder = new BookItemHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(R.id.coverImage);
            holder.badge = (LinearLayout) findViewById(R.id.bookBadge);
        } else {
            holder = (BookItemHolder) getTag();
        }
    }

    @Override
    protected void refresh() {
        cover = (ImageView) findViewById(R.id.coverImage);
    }

    @Override
    public void bind(WidgetInfo item) {
        // Cancelling any pending load and clearing the bitmap first keeps a recycled view from
        // showing the previous item's cover until the new one arrives.
        imageLoader.cancelDisplayTask(holder.cover);
        holder.cover.setImageBitmap(null);
        imageLoader.displayImage(item.getImageUrl(), holder.cover, displayOptions);
    }

    public void showBadge() {
        holder.badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        holder.badge.setVisibility(View.GONE);
    }

    static class BookItemHolder {

        private V3BookImageViewCustom cover;
        private TextView title;
        private LinearLayout badge;
    }

}
