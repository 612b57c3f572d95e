/*
 * Feeds a GridView with audiobook cells. Each cell is an AudioItemView built with the listener and
 * spiceManager given to the constructor. Data comes in through setItems, which keeps the caller's
 * list, or setItemsLimited, which copies at most a given number of entries. Both record a position
 * and the cell count that getCount returns, then notify the grid.
 */
package melnevex.libv3.ui.audiobook;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.service.shop.PriceInfo;

public class BookGridAdapter extends BaseAdapter {
	private BookGridAdapter self;
	private List<AudioBookInfo> items = new ArrayList<AudioBookInfo>();
	private Context context;
	/**
	 * This is a snapshot of the size taken when items are set. Later changes to a list given to
	 * setItems do not change it until items are set again.
	 */
	private int count;
	private int position;
	private String logTag = "AudioBookCatalogAdpter";
	private Handler handler = new Handler();
	private ArrayList<PriceInfo> prices;
	private com.octo.android.robospice.SpiceManager spiceManager;
	private ItemActionListener listener;
	public BookGridAdapter(Context context,ItemActionListener listener,com.octo.android.robospice.SpiceManager  spiceManager) {
		this.context = context;
		this.listener = listener;
		this.self = this;
		this.spiceManager = spiceManager;
	}
	public void setItems(List<AudioBookInfo> items,int position)
	{
		  this.position = position;
		  this.items = items;
		  this.count = items.size();
		  notifyDataSetChanged();
	}
	/**
	 * Copies at most limit entries into the adapter's own list; getCount reports the number copied.
	 */
	public void setItemsLimited(List<AudioBookInfo>list, int position,int limit)
	{
		this.position = position;
		// Starts a new list, so a list passed to setItems is left untouched.
		items = new ArrayList<AudioBookInfo>();
		// The copy stops at the limit or at the end of the source. A limit of 0 copies nothing,
		// and a negative limit never matches i, so every entry is copied.
		for(int i=0; i<list.size(); ++i ) {
    		if( i==limit )
    			break;        
    		items.add(list.get(i));
		}
		// With columns of 3 and a limit of 6, a source of 4 books reports 4 cells.
		count = items.size();
		 notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return count;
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
		 // The cast relies on the grid recycling only views this adapter created, all of which are
		 // AudioItemViews.
		 AudioItemView view = (AudioItemView)convertView;
		  if( convertView == null )
			  view = new AudioItemView(context,listener,spiceManager);
			  // Any exception from the lookup or from binding is printed, and the cell is still
			  // returned.
			  try {
				  if(index<=count)
					  view.bind(items.get(index));
			  } catch (Exception e) {
				 e.printStackTrace();
			  }
		  return view;
	}
}
