/*
 * Shows an audiobook catalog as a vertical ListView inside a pull-to-refresh layout, with rows
 * built by the inner CatalogAdapter from one shared books list. Callers push data with
 * replaceBooks, updateBooks or showBooks, and each refills that same list in place and notifies
 * the adapter. Each row becomes a carousel, a horizontal shelf backed by BookListAdapter, or a
 * titled grid backed by BookGridAdapter. Taps are forwarded to the ItemActionListener. The
 * constructor must inflate the layout before the list and refresh views are looked up by id.
 */
package melnevex.libv3.ui.audiobook;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.appconfig.AppConfig;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

public class AudioBookCatalogView extends LinearLayout {
	private CatalogAdapter adapter;
	private RefreshController  refreshHelper;
	private ItemActionListener listener;
	/**
	 * The adapter reads this list directly, and the update methods clear and refill it rather than
	 * replacing it, so the adapter always sees the current contents.
	 */
	private List<AudioBookInfo> books = new ArrayList<AudioBookInfo>();
	private ListView listView;
	private com.octo.android.robospice.SpiceManager spiceManager;
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Notifying makes visible rows rebind, and banner rows call computeColumns while binding,
		// so a column count read from resources for the new configuration is picked up.
		if(adapter !=null)adapter.notifyDataSetChanged();
	}
	/**
	 * Grid adapters capture the listener when their row is first created, so set it before rows
	 * are built. Carousels get it again on every bind.
	 */
	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}
 
	public AudioBookCatalogView(Context context,int pos, Resettable controller,ErrorHandlingSpiceManager spiceManager) {
		super(context);
		LayoutInflater inf = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.spiceManager = spiceManager;
		// Attaching to this view adds the layout's children here, which setupList and setupRefresh
		// need before they can find catalogList and swipeRefresh.
		inf.inflate(R.layout.catalogView, this, true);
		setupList(pos);
		setupRefresh(controller);
	} 

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideLoading();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		return result;
	}
	
 
    private void hideProgress() {
    	 // Only replaceBooks hides the progress bar, and updateBooks and showBooks leave it as it
    	 // is. INVISIBLE keeps its space in the layout.
    	 ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
     	 progress.setVisibility(View.INVISIBLE);
	}
	public void replaceBooks(List<AudioBookInfo> books) {
		 hideProgress();
		this.books.clear();
		this.books.addAll(books);
		adapter.notifyDataSetChanged();
	}
	
	public void updateBooks(List<AudioBookInfo> books){
		// The first notify runs while the list is empty and the second after the refill, so
		// observers see two changes per call.
		this.books.clear();
		adapter.notifyDataSetChanged();
		
		this.books.addAll(books);
		adapter.notifyDataSetChanged();
	}
 
	private void setupList(int pos) {
		ListView list = (ListView) findViewById(R.id.catalogList);
		this.listView = list;
		adapter = new CatalogAdapter(pos);
		list.setAdapter(adapter);
		FragmentTabs.getSharedInstance().attachToListView(list, null);
	}

	private void setupRefresh(Resettable controller) {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		// This same controller is later handed to each new CarouselView through setParentPager.
		refreshHelper = new RefreshController(getContext(), refresh,
				controller);
	}

    /**
     * showLoading and hideLoading differ only in the flag passed to stopRefreshing. Both do
     * nothing while refreshHelper is null.
     */
    private void showLoading(){
 
    	if (refreshHelper!=null) refreshHelper.stopRefreshing(true); 
	}
	
	private void hideLoading(){
		if (refreshHelper!=null) refreshHelper.stopRefreshing(false); 

	}
	public void setRefreshing(boolean refreshing) {
		if (refreshHelper!=null)
		{
			refreshHelper.setRefreshing(refreshing);
		}
	}
	public void showBooks(List<AudioBookInfo> books)
			 
	{
   
		// Unlike replaceBooks, this passes true to the refresh controller and leaves the progress
		// bar as it is before swapping the contents.
		showLoading();
		if(this.books !=null)
		{
			this.books.clear();
			this.books.addAll(books);
		}
		adapter.notifyDataSetChanged();
		
 
	}
	/**
	 * The row type comes from each book's getType: 1 gives a banner grid, 3 a shelf, and 2 or any
	 * other value a carousel.
	 */
	class CatalogAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
		/**
		 * BANNER and GRID share 2, and SECTION and LIST share 1. getItemViewType therefore only
		 * returns 0, 1 or 2, all below VIEW_TYPE_COUNT as ListView requires.
		 */
		private final static int VIEW_TYPE_ITEM = 0;
		private final static int VIEW_TYPE_SECTION = 1;
		private final static int VIEW_TYPE_BANNER = 2;
		private final static int VIEW_TYPE_GRID = 2;
		private final static int VIEW_TYPE_FOOTER = 3;
		private final static int VIEW_TYPE_LIST = 1;
 		private final static int VIEW_TYPE_COUNT = 3;
 		
		LayoutInflater inflater;
		/**
		 * computeColumns both assigns and returns this field, and banner rows recompute it on
		 * every bind.
		 */
		private int columns = 0;
		/**
		 * The pos given to the view's constructor. It is passed unchanged to every grid adapter,
		 * whatever the row index.
		 */
		private int position;
		 
		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public CatalogAdapter(int pos) {
			super();
			position = pos;
			inflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			columns = computeColumns();
		}
		private int computeColumns()
		{
			// The column count is either the gridColumns integer from the current Resources or a
			// fixed 3.
			if(AppConfig.useGridColumnsResource)
				columns = getResources().getInteger(R.integer.gridColumns);
			else
				columns = 3;
			return columns;
		}
		@Override
		public int getCount() {
			if(books ==null) return 0;
			return books.size();
			
		}

		public AudioBookInfo getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just row positions, so they do not stay attached to a book across updates.
			return position;
		}

		 

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
		 
			// Unlike getView, this has no bounds check, so position must be below books.size().
			AudioBookInfo obj = books.get(position);
			switch (obj.getType()) {
			case 1:
				return VIEW_TYPE_BANNER;
			case 2:
				return VIEW_TYPE_ITEM;
			case 3:
				return VIEW_TYPE_LIST;
			default:
				return VIEW_TYPE_ITEM;
			}
			 
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Rows past the end of the list get a placeholder view
			if (index>=books.size()){
				View foolView =  inflater.inflate(android.R.layout.test_list_item, parent, false);
				return foolView;
			}
			
			final int viewType = getItemViewType(index);
			// carousel view, recycled per row
			if (viewType == VIEW_TYPE_ITEM) {
				// A recycled carousel is reused; its widgets are set again on every bind.
				CarouselView carousel;
				// Carousels are recognised by class rather than by tag because they carry no
				// ViewHolder.
				if(convertView instanceof CarouselView)
					carousel = (CarouselView) convertView;
				else
				{
					// The refresh controller is given only to newly created carousels.
					carousel = new CarouselView(getContext(),spiceManager);
					carousel.setParentPager(refreshHelper);
				}
				carousel.setListener(listener);
				carousel.setItems(books.get(index).getWidgets());
				 
				return carousel;
			}
			ViewHolder gholder;
			// Setup new view holder pattern.
			if (convertView == null) {
				gholder = new ViewHolder();
				if (viewType == VIEW_TYPE_LIST) {
					
					convertView = inflater.inflate(R.layout.shelfRow, parent, false);
					// Shelf rows get the background only on API levels above 10, while banner rows
					// always get it.
					if (Build.VERSION.SDK_INT > 10)
						   convertView.setBackgroundResource(R.drawable.rowBackground);			
					gholder.shelfView = (TwoWayView) convertView.findViewById(R.id.shelfView);
					gholder.shelfView.setOnScrollListener((TwoWayView.OnScrollListener)this);
					// Each shelf row owns its own BookListAdapter, which is reused for as long as
					// the row view is recycled.
					gholder.listAdapter = new BookListAdapter(getContext());
					gholder.shelfView.setAdapter(gholder.listAdapter);
				} //end list view
				else if (viewType == VIEW_TYPE_BANNER) {
					convertView =inflater.inflate(R.layout.gridRow, parent, false);	
					convertView.setBackgroundResource(R.drawable.rowBackground);			
					gholder.gridView =(GridView) convertView.findViewById(R.id.gridView);
					gholder.gridContainer =(LinearLayout) convertView.findViewById(R.id.gridContainer);
					gholder.titleView =(TextView) convertView.findViewById(R.id.titleText);
					gholder.moreButton =(TextView) convertView.findViewById(R.id.moreButton);
					gholder.gridView.setNumColumns(columns);
					// This adapter keeps the listener and spiceManager it receives here, so a
					// later setListener call does not reach it.
					gholder.gridAdapter = new BookGridAdapter(getContext(),listener,spiceManager);
					gholder.gridView.setAdapter(gholder.gridAdapter);
				} // end banner area

				if (convertView != null)
					convertView.setTag(gholder);
			} // end if( view is null
			else// view retention
			{
				gholder = (ViewHolder) convertView.getTag();
			}
			
				if(viewType == VIEW_TYPE_LIST)
				{	
  				    // The book's widget list is passed by reference.
  				    gholder.listAdapter.setItems(books.get(index).getWidgets());
				 	// A new listener is attached on every bind so it captures this row's index and
				 	// viewType.
				 	gholder.shelfView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				@Override
	    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    					AudioBookInfo item = (AudioBookInfo) parent.getItemAtPosition(position);
	    					AudioBookInfo list = books.get(index) ; 
	    					
	    					// The row's title is preferred, and the tapped item's own title is
	    					// used only when the row has none.
	    					String justTitle = list.getTitle();
	    					if(justTitle ==null) justTitle = item.getTitle();
	    					// In this branch viewType is VIEW_TYPE_LIST, so shelf taps go to
	    					// onItemSourceClicked.
	    					if (viewType == VIEW_TYPE_BANNER) {
								listener.onReplaceItem(item, justTitle,list,  position);
							}
	    					else
	    						listener.onItemSourceClicked(item, justTitle);
	    				}
	    			});
				}
				else if(viewType == VIEW_TYPE_BANNER)
				{
					
					// Recomputing here refreshes the columns field before it is used for the limit
					// below.
					gholder.gridView.setNumColumns(computeColumns());
					gholder.gridView.setVisibility(View.VISIBLE);
					

					int limit;
					// With 3 columns, 7 widgets reach 6, so the grid shows two rows of 3 and wraps
					// its height. 4 widgets fall short, so it shows 3 at the fixed single-row
					// height.
					if(books.get(index).getWidgets().size() >= (columns*2))
					{
						limit = (columns*2);
						 ViewGroup.LayoutParams params = gholder.gridContainer.getLayoutParams(); 
						 params.height = LayoutParams.WRAP_CONTENT;
						 gholder.gridContainer.setLayoutParams(params);
					}
					else
					{
						limit = (columns);
						 ViewGroup.LayoutParams params = gholder.gridContainer.getLayoutParams(); 
						 params.height = (int) getResources().getDimension(R.dimen.singleRowGridHeight);
						 gholder.gridContainer.setLayoutParams(params);
					} 
					// The adapter's position field is passed here, not the row index.
					gholder.gridAdapter.setItemsLimited(books.get(index).getWidgets(),position, limit);
  
					
						final AudioBookInfo book = books.get(index);
						gholder.titleView.setText(book.getTitle());
						
						final TextView moreButton = gholder.moreButton;
						moreButton.setOnClickListener(new OnClickListener() {	
							@Override
							public void onClick(View v) {
								// The catalog may have shrunk since binding, so the book is looked
								// up again when the tap happens.
								if (index>= books.size()) return;
								final AudioBookInfo book = books.get(index);
								listener.onLinkOpened(book.getLinkUrl(), book.getTitle());

			    			}
						});
						// INVISIBLE keeps the button's space, so the title layout does not shift
						// between rows.
						if(book.getLinkUrl()!=null) moreButton.setVisibility(View.VISIBLE);
						else moreButton.setVisibility(View.INVISIBLE);
					  
			  
					gholder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				@Override
	    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    					AudioBookInfo item = (AudioBookInfo) parent.getItemAtPosition(position);
	    					AudioBookInfo list = books.get(index) ; 
	    					String justTitle = list.getTitle();
	    					if(justTitle ==null) justTitle = item.getTitle();
	    					
	    					// In this branch viewType is VIEW_TYPE_BANNER, so grid taps go to
	    					// onReplaceItem with the cell's position in the grid.
	    					if (viewType == VIEW_TYPE_BANNER)  {
	    						listener.onReplaceItem(item,justTitle, list,position);
	    					}
	    					else
	    						listener.onItemSourceClicked(item, justTitle);
	    				}
	    			});
					
					
					
				} 
				
			return convertView;
		}

		@Override
		public void onScroll( final TwoWayView view,final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(final TwoWayView view, final int scrollState) {
			switch (scrollState) {
			default:
				break;
 
			}

		}

		/**
		 * Only the fields for the row's kind are filled: shelf rows set shelfView and listAdapter,
		 * and banner rows set the other five.
		 */
		class ViewHolder {
			TwoWayView shelfView;
			BookGridAdapter gridAdapter;
			BookListAdapter listAdapter;
			TextView moreButton;
			TextView titleView;
			LinearLayout gridContainer;
			GridView gridView;
		}
	}

}
