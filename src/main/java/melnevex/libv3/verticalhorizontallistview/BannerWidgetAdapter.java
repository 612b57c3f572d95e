/*
 * Adapts a list of WidgetInfo entries to WidgetInfoImageView rows for an AdapterView. setWidgets
 * swaps in the caller's list and notifies observers. getView reuses the recycled view the host
 * passes, when there is one, and binds the entry at that position. The position doubles as the
 * item id, so ids shift whenever the list changes.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.featured.WidgetInfoImageView;

public class BannerWidgetAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List<WidgetInfo> widgets;
	private List<WidgetInfo> filteredWidgets;

	private Context context;

	public BannerWidgetAdapter(Context context) {

		widgets = new ArrayList<WidgetInfo>();
		filteredWidgets = new ArrayList<WidgetInfo>();

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private WidgetClickHandler clickHandler;

	public void setClickHandler(WidgetClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	/**
	 * Keeps the given list itself, not a copy, so later edits by the caller appear on the next
	 * layout pass. The list must not be null, because getCount calls size() on it.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetInfoImageView listItem = (WidgetInfoImageView) convertView;

		if (listItem == null) {
			listItem = new WidgetInfoImageView(context);
		}

		listItem.bind(widgets.get(position));

		return listItem;
	}

}
