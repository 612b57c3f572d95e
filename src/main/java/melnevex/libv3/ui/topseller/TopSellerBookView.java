/*
 * Shows one book as a cover image and a title. bindBook sets the title and loads the cover with
 * Glide. bind only casts the item to ItemSummary and hands it to onBookBound, which is empty here,
 * so bind alone shows nothing and throws for anything that is not an ItemSummary.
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
import melnevex.libv3.ui.custom.V3BookImageViewCustom;

public class TopSellerBookView extends BaseItemView {
	
	private ImageView coverView;
	private TextView titleView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	static class ViewHolder{
		private V3BookImageViewCustom cover;
		private TextView title;
	}
	private ViewHolder holder;
	@Override
	public void bind(Object item) {
		onBookBound((ItemSummary)item);
	}

	public TopSellerBookView(Context context) {
		super(context);
		
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsFactory.createDefault();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.feature_top_seller_book, this, true);
		refresh();
		
		// holder is always null when the constructor runs, so a new ViewHolder is made. Its cover
		// is the same cover_image view that refresh stores as coverView, cast to
		// V3BookImageViewCustom.
		if(holder == null){
			holder = new ViewHolder();
			holder.cover = (V3BookImageViewCustom) findViewById(R.id.cover_image);
		}else{
			holder = (ViewHolder) getTag();
		}
	}

	@Override
	protected void refresh() {
		titleView = (TextView)findViewById(R.id.sub_text);
		coverView = (ImageView)findViewById(R.id.cover_image);
	}
	public void bindBook(ItemSummary book) {
		titleView.setText(book.getTitle());
		// Clearing the bitmap first keeps a reused view from showing the previous book's cover
		// while Glide loads the new one.
		holder.cover.setImageBitmap(null);

		Glide.with(getContext())
		.load(book.getImageUrl())
		.asBitmap()
		.into(holder.cover);
	}
	// Hook for subclasses; does nothing by default.
	public void onBookBound(ItemSummary book){
		
	}
}
