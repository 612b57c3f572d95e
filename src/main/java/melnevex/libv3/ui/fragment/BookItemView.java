/*
 * Inflates a shared book-item layout into a LinearLayout and keeps its title, author, subtitle and
 * cover views for subclasses, which fill them in bindItem for one item of type T. Cover images go
 * through the shared ImageLoader with the default options from ImageOptionsFactory.
 * discountPercent gives subclasses a whole-number sale percentage.
 */
package melnevex.libv3.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public abstract class BookItemView<T> extends LinearLayout {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions imageOptions = ImageOptionsFactory.createDefault();

    protected ViewHolder holder;

    protected TextView titleView;
    protected TextView authorView;
    protected TextView subtitleView;
    protected ImageView coverView;

    protected BookItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the layout to this view must come before bindViews and the holder lookup,
        // because findViewById only finds children once they are inflated.
        layoutInflater.inflate(R.layout.view_book_item, this, true);
        bindViews();
        if (holder == null) {
            holder = new ViewHolder();
            // The holder wraps the same cover_image view that bindViews stores in coverView, typed
            // as the custom book image view.
            holder.coverImage = (V3BookImageViewCustom) findViewById(R.id.cover_image);
        } else {
            holder = (ViewHolder) getTag();
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title_label);
        coverView = (ImageView) findViewById(R.id.cover_image);
        authorView = (TextView) findViewById(R.id.author_label);
        subtitleView = (TextView) findViewById(R.id.subtitle_label);
    }

    public abstract void bindItem(T t, boolean loadImage);

    /**
     * Integer division truncates: price 300 and priceSale 200 give 100 * 100 / 300 = 33. A price
     * of zero throws ArithmeticException.
     */
    protected int discountPercent(int price, int priceSale) {
        int discount = price - priceSale;
        int percent = discount * 100 / price;
        return Math.round(percent);
    }

    protected static class ViewHolder {
        public V3BookImageViewCustom coverImage;
        private TextView label;
    }
}
