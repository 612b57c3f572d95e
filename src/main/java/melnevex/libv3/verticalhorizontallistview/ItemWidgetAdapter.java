/*
 * Supplies WidgetBannerView rows for a list of WidgetInfo entries; WidgetListLayout gives it the
 * sub widgets of each horizontal slider row. setWidgets swaps in the list and notifies observers.
 * getView reuses a recycled view before binding the entry at that position.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.featured.WidgetBannerView;

public class ItemWidgetAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<WidgetInfo> widgets;

	private Context context;

	public ItemWidgetAdapter(Context context) {
		widgets = new ArrayList<WidgetInfo>();

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself, so it must not be null, and later edits to it appear on the
	 * next redraw.
	 */
	public void setWidgets(List<WidgetInfo> widgets) {
		this.widgets = widgets;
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
		return this.widgets.size();
	}

	@Override
	public Object getItem(int position) {
		return widgets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetBannerView listItem = (WidgetBannerView) convertView;

		if (listItem == null) {
			listItem = new WidgetBannerView(context);
		}

		listItem.bind(widgets.get(position));

		return listItem;
	}

}
