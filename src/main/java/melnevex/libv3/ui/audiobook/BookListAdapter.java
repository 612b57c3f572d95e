/*
 * Supplies the cells of a horizontal shelf, one RoundCoverImageView per audiobook, rebound on
 * every getView call. The list given to setItems is kept by reference and its size is read live in
 * getCount. Later changes to that list therefore show after the next notification, which refresh
 * or setItems sends.
 */
package melnevex.libv3.ui.audiobook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

public class BookListAdapter  extends BaseAdapter {
	private Context context;
	private List<AudioBookInfo> items = new ArrayList<AudioBookInfo>();
	LayoutInflater inflater;
	public BookListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setItems(List<AudioBookInfo> items)
	{
		  // The caller's list is kept rather than copied.
		  this.items = items;
		 notifyDataSetChanged();
	}
	public void invalidateData()
	{
		// Unlike refresh, this tells attached views the data is no longer valid rather than merely
		// changed.
		notifyDataSetInvalidated();
	}
	public void refresh()
	{
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int index, View convertView, ViewGroup parent) {
		 // Recycled and new views are both RoundCoverImageView.
		 RoundCoverImageView view = (RoundCoverImageView)convertView;
		  if( convertView == null )
			  view = new RoundCoverImageView(context);
		  view.bind(items.get(index));
		     
		  return view;
	}
}
