/*
 * Feeds a list view with catalog sections, one row per section, each showing a cover image, title,
 * subtitle, lock icon, selection marker and progress bar. getView reuses or inflates a row,
 * detaches the row's earlier download listener, sets padding, then bindItem fills the views and
 * has Picasso load the cover from a local file or from the session URL. When Picasso succeeds,
 * ImageLoadCallback measures the text block and the drawable to put the title just under the image
 * or pin it to the bottom, and picks a scale type. Download state for a section reaches the row
 * through a LaneListener that posts to UpdateHandler on the main looper. The single imageLoader
 * field is shared by all rows.
 */
package com.ixvavel.gapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.image.LaneDownload;
import com.ixvavel.gapp.image.LaneDownload.LaneListener;
import com.ixvavel.gapp.image.LaneDownloadManager;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.FixedWidthTransformation;
import com.ixvavel.gapp.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
	private final static String TAG = LogUtil.tag(ItemListAdapter.class);
	/**
	 * Created for each Picasso request and tied to one row holder; it uses the adapter's
	 * imageWidth and maxHeight as its layout limits.
	 */
	public class ImageLoadCallback implements Callback {
		private ViewHolder holder;

		public ImageLoadCallback(ViewHolder holder) {
			this.holder = holder;
		}

		// Called once the image has been loaded.
		@Override
		public void onSuccess() {
			LinearLayout textContainer = holder.textContainer.get();
			// Measuring at exactly imageWidth with unbounded height gives the height the text
			// block takes when wrapped to the cover width; this also sets the title's measured
			// height that isTitleTooTall reads.
			int widthSpec = MeasureSpec.makeMeasureSpec(imageWidth,
					MeasureSpec.EXACTLY);
			textContainer.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int measuredHeight = textContainer.getMeasuredHeight();

			ImageView imageView = holder.imageView.get();
			TextView titleView = holder.titleView.get();
			TextView subtitleView = holder.subtitleView.get();

			int height = imageView.getDrawable().getIntrinsicHeight();
			int width = imageView.getDrawable().getIntrinsicWidth();

			// Decide whether to put the title on the bottom or top of the image
			// If the title and image height > maxHeight, then the title is too
			// tall.
			if (isTitleTooTall(imageView, titleView, subtitleView)
					|| textContainer.getVisibility() != View.VISIBLE) {
				// Example: a 260x180 drawable gives 1.44 and counts as wide, while 200x180 gives
				// 1.11 and does not.
				boolean wide = (width * 1.0 / (height * 1.0)) > 1.3;
				// Short wide covers are fitted and centred on the wide background; any other cover
				// is only scaled down if needed, inside the normal background.
				if (height < maxHeight && wide) {
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView
							.setBackgroundResource(R.drawable.coverBackgroundWide);
				} else {
					imageView.setScaleType(ScaleType.CENTER_INSIDE);
					imageView
							.setBackgroundResource(R.drawable.coverBackground);
				}

				titleView.setPadding(titleView.getPaddingLeft(),
						AppUtils.dpToPx(5), titleView.getPaddingRight(),
						titleView.getPaddingBottom());
				// In the bottom-title branch only the title is shown, so the subtitle is hidden.
				subtitleView.setVisibility(View.GONE);

				// Put the title on the bottom.
				RelativeLayout.LayoutParams params = (LayoutParams) textContainer
						.getLayoutParams();
				// bindItem clears this rule and the margins on the next bind, because a recycled
				// row keeps these layout params.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.bottomMargin = AppUtils.dpToPx(10);
				textContainer.setLayoutParams(params);
			} else {
				positionLayout(textContainer, height, measuredHeight);
			}
		}

		// Called when the image could not be loaded.
		@Override
		public void onError() {
		}

		private void positionLayout(LinearLayout textContainer,
				int imageHeight, int measuredHeight) {
			RelativeLayout.LayoutParams params = (LayoutParams) textContainer
					.getLayoutParams();
			// Example, taking 10 dp as 20 px: a 200 px image and an 80 px text block sum to 300,
			// which must be below maxHeight for the title to sit at topMargin 200 just under the
			// image; otherwise it is pinned to the bottom with a 5 dp margin.
			if (imageHeight + measuredHeight + AppUtils.dpToPx(10) < maxHeight) {
				// Put the title on top.
				params.topMargin = imageHeight;
			} else {
				// Put the title on the bottom.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.bottomMargin = AppUtils.dpToPx(5);
			}
			textContainer.setLayoutParams(params);
		}

		private boolean isTitleTooTall(ImageView imageView,
				TextView titleView, TextView subtitleView) {
			// An empty subtitle counts as too tall, which sends the row to the bottom-title layout
			// with the subtitle hidden.
			if (subtitleView.getText().length() == 0)
				return true;

			// Estimates the stack as image height plus title height plus one subtitle line plus 10
			// dp; the title height is valid only because onSuccess measured the text container
			// just before this call.
			double titleHeight = imageView.getDrawable()
					.getIntrinsicHeight()
					+ titleView.getMeasuredHeight()
					+ subtitleView.getLineHeight() + AppUtils.dpToPx(10);
			return titleHeight > maxHeight;
		}
	}

	/**
	 * Bound to the main looper, so state posted from a listener is applied to the row's views on
	 * the UI thread whatever thread posts it.
	 */
	class UpdateHandler extends Handler {
		public static final int WHAT_UPDATE = 1;

		private ViewHolder holder;
		private CatalogSection item;

		public UpdateHandler(ViewHolder holder, CatalogSection item) {
			super(Looper.getMainLooper());

			this.holder = holder;
			this.item = item;
		}

		@Override
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;

			switch (what) {
			case WHAT_UPDATE:
				// obj is the Integer state passed in by onStateChanged in bindImage.
				int state = (Integer)(inputMessage.obj);
				setProgressVisible(holder, state);
				break;
			default:
				super.handleMessage(inputMessage);
			}
		}

	}

	public ItemListAdapter(Context context, LaneInfo session, Catalog catalog) {
		super();

		this.context = context;
		this.session = session;

		// A null catalog or section list gives an empty list, so getCount returns 0 instead of
		// failing.
		if (catalog != null && catalog.sections != null) {
			this.items = catalog.sections;
		} else {
			this.items = new ArrayList<CatalogSection>();
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sizes are read once in pixels: imageWidth drives both the Picasso transformation and the
		// text measurement, and maxHeight bounds the title placement decisions.
		imageWidth = context.getResources().getDimensionPixelSize(
				R.dimen.itemImageWidth);
		maxHeight = context.getResources().getDimensionPixelSize(
				R.dimen.itemMaxHeight);
		rightPadding = context.getResources().getDimensionPixelSize(
				R.dimen.itemRightPadding);
		// Typefaces are created once per adapter, so every inflated row reuses them instead of
		// reloading the font assets.
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/GuardianEgyp.ttf");
		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/GuardianEgyp-Light.ttf");
	}

	// /////////////////////
	// ADAPTER COMPONENTS
	// /////////////////////
	private LaneInfo session;
	private Context context;
	private ArrayList<CatalogSection> items;
	private LayoutInflater inflater;
	private int imageWidth;
	private int maxHeight;
	private int rightPadding;
	private Typeface regularTypeface;
	private Typeface lightTypeface;
	/**
	 * Shared by all rows: replaced in bindImage whenever session.isbn is set, and used by
	 * cancelLoad to detach a recycled row's listener.
	 */
	private LaneDownload imageLoader;

	// /////////////////////
	// BASEADAPTER METHODS
	// /////////////////////

	public void setItems(ArrayList<CatalogSection> items) {
		// No change notification is sent here, so callers call notifyDataSetChanged themselves;
		// the list must be non-null because getCount calls size on it.
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	// ///////
	// INFLATE
	// ///////
	/**
	 * Inflate the view and instantiate the view holder
	 * 
	 * @param parent
	 * @return View
	 */
	private View inflateItemView(ViewGroup parent, ViewHolder holder) {
		// Each child view is kept as a weak reference, and the holder is stored as the row's tag
		// so getView can find it when the row is recycled.
		View rowView = inflater.inflate(R.layout.catalogItem, parent,
				false);
		holder.imageView = new WeakReference<ImageView>(
				(ImageView) rowView.findViewById(R.id.itemImage));
		holder.textContainer = new WeakReference<LinearLayout>(
				(LinearLayout) rowView.findViewById(R.id.itemTextContainer));
		holder.titleView = new WeakReference<TextView>(
				(TextView) rowView.findViewById(R.id.itemTitle));
		holder.titleView.get().setTypeface(regularTypeface);

		holder.subtitleView = new WeakReference<TextView>(
				(TextView) rowView.findViewById(R.id.itemSubtitle));
		holder.subtitleView.get().setTypeface(lightTypeface);

		holder.lockView = new WeakReference<ImageView>(
				(ImageView) rowView.findViewById(R.id.itemLock));
		holder.selectedIndicator = new WeakReference<ImageView>(
				(ImageView) rowView.findViewById(R.id.itemSelected));
		holder.progressBar = new WeakReference<ProgressBar>(
				(ProgressBar) rowView.findViewById(R.id.itemProgress));

		rowView.setTag(holder);

		return rowView;
	}

	// ////
	// BIND
	// ////
	/**
	 * bind model data to the item views
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindItem(ViewHolder holder, int position) {
		CatalogSection item = this.items.get(position);
		// The lock is hidden when the session reports a positive permission value or the section
		// type is "public"; item.type must be non-null for this check.
		if (session.refreshPermission() > 0 || item.type.equals("public"))
			holder.lockView.get().setVisibility(View.GONE);
		else
			holder.lockView.get().setVisibility(View.VISIBLE);

		// Only the row whose position equals session.currentPosition shows the selection marker.
		if (session.currentPosition != position)
			holder.selectedIndicator.get().setVisibility(View.GONE);
		else
			holder.selectedIndicator.get().setVisibility(View.VISIBLE);

		bindImage(holder, item);

		// Resetting scale type, bitmap and height keeps a recycled row from showing the previous
		// cover or its layout while the new image loads.
		ImageView imageView = holder.imageView.get();
		imageView.setScaleType(ScaleType.FIT_START);
		imageView.setImageBitmap(null);
		RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		iParams.height = LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(iParams);

		LinearLayout textContainer = holder.textContainer.get();
		// Hide the text container if there is no title or hero image.
		if ((item.title == null || item.title.trim().length() == 0)
				|| item.hasHeroImage()) {
			textContainer.setVisibility(View.GONE);
		} else {
			textContainer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (LayoutParams) textContainer
					.getLayoutParams();
			// Passing 0 removes rules that ImageLoadCallback may have added on an earlier bind, so
			// the next callback starts from a clean layout.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW, 0);
			params.topMargin = 0;
			params.bottomMargin = 0;
			textContainer.setLayoutParams(params);
			TextView titleView = holder.titleView.get();
			titleView.setText(item.title);
			titleView.setPadding(titleView.getPaddingLeft(),
					AppUtils.dpToPx(10), titleView.getPaddingRight(),
					titleView.getPaddingBottom());

			TextView subtitleView = holder.subtitleView.get();
			subtitleView.setText(item.subtitle);
			subtitleView.setVisibility(View.VISIBLE);
		}

		// With a null cover both strings end in "null" by Java string concatenation; the check
		// below decides which one Picasso receives.
		String imageFilePath = session.path + '/' + item.cover;
		String imageUrl = session.url + item.cover;

		imageView
				.setBackgroundResource(R.drawable.coverBackground);

		File f = new File(imageFilePath);
		// A local file wins, and a null or blank cover also takes the file branch, so no network
		// request is made for a section without a cover.
		if (f.isFile() || item.cover == null || item.cover.trim().length() == 0)
			Picasso.with(context)
					.load("file://" + imageFilePath)
					.transform(new FixedWidthTransformation(imageWidth))
					.into(imageView, new ImageLoadCallback(holder));
		else {
			Picasso.with(context)
					.load(imageUrl)
					.transform(new FixedWidthTransformation(imageWidth))
					.into(imageView, new ImageLoadCallback(holder));
		}
	}

	private void bindImage(final ViewHolder holder, final CatalogSection item) {
	    // The loader is looked up on each bind only when session.isbn is set; with a null isbn the
	    // last loader found stays in use.
	    if (session.isbn != null)
	    	imageLoader = LaneDownloadManager.getInstance().getLane(session.isbn);

	    // Hide progress bar if image loading service is unavailable.
	    if (imageLoader == null) {
	        holder.progressBar.get().setVisibility(View.GONE);
	        return;
	    }

	    // Set the progress correctly.
	    setProgressVisible(holder, imageLoader.getStateFor(item.name));

	    // The holder keeps only a weak reference to this listener, so cancelLoad can detach it
	    // only while that reference still resolves.
	    holder.loadCallback = new WeakReference<LaneListener>(new LaneListener() {

	        @Override
	        public void onPaused() {
	            LogUtil.error(TAG, "Reach limited memebership items exception");
	        }

	        @Override
	        public void onStateChanged(int state) {
	            // A new handler per change posts the state to the main thread, where
	            // setProgressVisible updates this row's bar.
	            new UpdateHandler(holder, item)
	                    .obtainMessage(UpdateHandler.WHAT_UPDATE, state)
	                    .sendToTarget();
	        }

	        @Override
	        public void onProgress(float progress) {
	            // Progress is not shown.
	        }

	        @Override
	        public void onResumed() {
	            LogUtil.error(TAG, "Read permission not allowed");
	        }
	    });

	    // Registered under this section's name; cancelLoad removes it from every section before
	    // the row is rebound.
	    imageLoader.addListener(holder.loadCallback.get(), item.name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = null;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Detaching first means a recycled row no longer receives progress from the section it
		// showed before.
		cancelLoad(holder);

		// A convertView without a ViewHolder tag is treated like no view and a fresh row is
		// inflated.
		if (convertView == null || holder == null) {
			holder = new ViewHolder();
			convertView = inflateItemView(parent, holder);
		}

		CatalogSection item = this.items.get(position);
		// If this item is a hero, remove all padding.
		if (item.layout != null
				&& item.layout.equalsIgnoreCase("hero")
				&& item.cover != null && item.cover.trim().length() > 0) {
			// A hero needs layout "hero" in any case and a non-blank cover; a hero without a cover
			// falls through to the normal padding rules.
			convertView.setPadding(0, 0, 0, 0);
		}
		// The last item gets no right padding.
		else if (position == items.size() - 1) {
			convertView.setPadding(0, 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, rightPadding, 0);
		}

		bindItem(holder, position);

		return convertView;
	}

	// /////////////////////
	// VISIBILITY
	// /////////////////////

	private void setProgressVisible(ViewHolder holder, int state) {
	    if (holder == null || holder.progressBar == null
	            || holder.progressBar.get() == null)
	        return;

	    // State 1 is the only value that shows the bar; every other state hides it.
	    if (state == 1)
	        holder.progressBar.get().setVisibility(View.VISIBLE);
	    else
	        holder.progressBar.get().setVisibility(View.GONE);
	}

	private void cancelLoad(ViewHolder holder) {
	    if (imageLoader == null)
	        return;
	    if (holder == null || holder.loadCallback == null
	            || holder.loadCallback.get() == null)
	        return;

	    imageLoader.removeListenerFromAll(holder.loadCallback.get());
	    // The bar is hidden at once, since the row no longer receives state from its former
	    // section.
	    holder.progressBar.get().setVisibility(View.GONE);
	}

	// Holder for populated list item
	public static class ViewHolder {
		/**
		 * Weak references keep the holder from holding views alive; get() returns null once a view
		 * is collected, and setProgressVisible checks for that before touching the bar.
		 */
		public WeakReference<ImageView> imageView;
		public WeakReference<LinearLayout> textContainer;
		public WeakReference<TextView> titleView;
		public WeakReference<TextView> subtitleView;
		public WeakReference<ImageView> lockView;
		public WeakReference<ImageView> selectedIndicator;
		public WeakReference<ProgressBar> progressBar;
		public WeakReference<LaneListener> loadCallback;
	}
}
