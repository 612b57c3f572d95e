/*
 * Shows a list of ContentItem entries as FeatureBannerView rows. setItems swaps in the caller's
 * list and notifies observers. getView reuses the recycled view the host passes, when there is
 * one, before binding the item at that position.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.featured.FeatureBannerView;

public class FeatureWidgetAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<ContentItem> items;

	private Context context;

	public FeatureWidgetAdapter(Context context) {
		items = new ArrayList<ContentItem>();

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the list itself rather than a copy. It must not be null, since getCount reads its
	 * size.
	 */
	public void setItems(List<ContentItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void invalidateData() {
		this.notifyDataSetInvalidated();
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatureBannerView listItem = (FeatureBannerView) convertView;

		if (listItem == null) {
			listItem = new FeatureBannerView(context);
		}

		// Binds on every call, including for a recycled view, so a view never keeps showing the
		// item it held before.
		listItem.bind(items.get(position));

		return listItem;
	}

}
