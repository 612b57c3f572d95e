/*
 * Shows a list of thumbnails in a grid whose cells each hold a pair, with the first cell holding
 * only thumbnail 0 so later cells hold an odd and the following even index. setThumbnails sizes
 * the adapter, and getView maps each cell to its two entries. A touch-down records the screen
 * point; the click handler then asks the tapped cell which of its views lies there and hands both
 * to the transition listener. When scrolling stops, the visible cell range, padded and clamped, is
 * compared with the previous one to add or drop entries in loadedThumbnails. A pending selection
 * set from outside is applied on the next item-selected callback.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.listener.TransitionListener;

public class ThumbnailGridView extends GridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, read later by onItemClick, since the touch
	 * event reaches this view before the item click fires.
	 */
	int touchX;
	int touchY;

	private int clickedPosition;
	private Context context;
	private long lastEventTime = 0;
	private TransitionListener listener;
	private ThumbnailPairView cellView;
	private BaseAdapter adapter;
	private float swipeOffset = 0;

	/**
	 * Static, so the pending flag and position are shared by every instance of this view, not kept
	 * per grid.
	 */
	private static boolean selectionPending;
	private static int pendingPosition;
	private int itemCount;
	private int pageCount;
	private int lastPage;


	/**
	 * Inclusive cell range recorded by the last updateWindow call; both start at 0, so the first
	 * idle scroll is compared against cell 0.
	 */
	private int loadedStart;
	private int loadedEnd;
	private boolean isBusyFlag = false;
	private Handler handler = new Handler();
	private List<ThumbnailInfo> thumbnails;
	private int loadDistance = 21;
	private int batchSize = 10;
	private final int windowSize = 20;
	private List<ThumbnailInfo> loadedThumbnails = new ArrayList<ThumbnailInfo>();
	private int firstVisible;
	private int visibleCount;
	
	public ThumbnailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		thumbnails = new ArrayList<ThumbnailInfo>();
		
		this.context = context;

		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnScrollListener(this);

		adapter = new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				return thumbnailAt(position);
			}

			@Override
			public View getView(int index, View view, ViewGroup arg2) {
				// Recycled cells are reused, so each bind below resets both slots, passing null
				// for an absent one.
				ThumbnailPairView cell = (ThumbnailPairView) (view == null ? createCell() : view);

				int thumbnailIndex = index*2;

				if(thumbnails.isEmpty()) return cell;
				
				// Cell 0 has an empty left slot; cell n holds thumbnails 2n-1 and 2n. With 4
				// thumbnails pageCount is 3, and cell 2 maps to index 4, which is out of range, so
				// it shows only thumbnail 3.
				if(index ==0){
					cell.setThumbnails(null, thumbnails.get(thumbnailIndex));
				}
				else if(thumbnailIndex >= thumbnails.size())
					cell.setThumbnails(thumbnails.get(thumbnailIndex - 1), null);
				else
					cell.setThumbnails(thumbnails.get(thumbnailIndex - 1), thumbnails.get(thumbnailIndex));

				return cell;
			}

			@Override
			public int getCount() {
				return pageCount;
			}

			public ThumbnailInfo thumbnailAt(int index) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

		};
		setAdapter(adapter);
	}

	public void setListener(TransitionListener listener) {
		this.listener = listener;
	}

	public void setLoadDistance(int loadDistance) {
		this.loadDistance = loadDistance;
	}
	
	public void setThumbnails(List<ThumbnailInfo> thumbnailList){
		// Integer division plus one makes room for the lone first thumbnail: 5 items give 3 cells
		// (0, 1-2, 3-4), and 4 items also give 3, the last half-empty. An empty list gives one
		// cell, which getView leaves blank. The list is kept by reference.
		pageCount = (thumbnailList.size() / 2) + 1;		
		itemCount = thumbnailList.size();
		thumbnails = thumbnailList;
		
		adapter.notifyDataSetChanged();
	}
	public void setSelectionPending(boolean flag) {
		selectionPending = flag;
	}

	public void setPendingPosition(int position) {
		pendingPosition = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (selectionPending) {
			if (pendingPosition > 0) {
				// Turns a page number into a grid position. Page 3 becomes position 2.
				setSelection((pendingPosition + 1) / 2);
				// Negative, so the check above fails on later selections until a new position is
				// set.
				pendingPosition = -10;
			}
			selectionPending = false;
		}

	}

	public boolean isBusy() {
		return isBusyFlag;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void clearSelectionPending(boolean flag) {
		selectionPending = flag;
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public void invalidateData() {
		adapter.notifyDataSetInvalidated();
	}


	private void clearLoaded() {
		loadedThumbnails.clear();		
	}
	
	private void loadAroundPage(int requestPage) {
		
		// A jump of more than one cell is walked one step at a time through recursion, so each
		// step shifts the window by a single pair.
		if (requestPage - lastPage > 1) { // load as if we was at next page
			loadAroundPage(requestPage - 1);
		} else if (requestPage - lastPage < -1) {
			loadAroundPage(requestPage + 1);
		}

		int requestMinIndex = (requestPage * 2) - 1; // -1 because each cell shows 2 thumbnails
		int requestMaxIndex = requestPage * 2;

		// Window edges lie windowSize entries either side; if either edge falls outside the list,
		// nothing changes and lastPage stays put.
		int requestMinWindow = requestMinIndex - windowSize;
		if(requestMinWindow < 0) return;
		int requestMaxWindow = requestMaxIndex + windowSize;
		if(requestMaxWindow >= thumbnails.size() -1) return;
		
		// Forward example: lastPage 14 to 15 gives indexes 29 and 30 and window 9..50; it adds 49
		// and 50 and drops 9 and 10, sliding the loaded set by two.
		if (lastPage < requestPage) {
			addLoaded(requestMinIndex + windowSize);
			addLoaded(requestMaxWindow);
			removeLoaded(requestMinWindow);
			removeLoaded(requestMaxIndex - windowSize);
			
			lastPage = requestPage;
		} else if (lastPage > requestPage) {
			addLoaded(requestMinWindow);
			addLoaded(requestMaxIndex - windowSize);
			removeLoaded(requestMinIndex + windowSize);
			removeLoaded(requestMaxWindow);
			
			lastPage = requestPage;
		}


	}
	
	private void updateWindow(int requestStart, int requestEnd) {
		
		// Pads five cells either way, then clamps to valid cells. First visible 10 with four
		// visible gives 10..13, padded to 5..18 when pageCount exceeds 18.
		requestStart -= 5;
		requestEnd += 5;
		if(requestStart < 0)
			requestStart =0;
		if(requestEnd >  pageCount - 1)
			requestEnd = pageCount - 1;
		
		
		// When the ranges do not overlap (this branch or the next), the set is cleared and
		// rebuilt. loadRange excludes its end, so for 5..18 cells 5 through 17 are prefetched.
		if(requestEnd < loadedStart){ //  <[  >]
			System.out.println(" step1");
			clearLoaded();
			loadRange(requestStart, requestEnd);
		}else if(requestStart > loadedEnd){  //  >]  <[
			System.out.println(" step2");
			clearLoaded();
			loadRange(requestStart, requestEnd);
		}else if(requestStart == loadedStart){
			if(requestEnd == loadedEnd)
				return;
			if(requestEnd > loadedEnd)
				loadRange(loadedEnd, requestEnd);
			else
				unloadRange(requestEnd, loadedEnd);
		}else if(requestEnd > loadedStart && loadedStart > requestStart){ // <[  ]>
			System.out.println(" step3");
			unloadRange(requestEnd + 1, loadedEnd);
			loadRange(requestStart, loadedStart);
		}else if(requestStart < loadedEnd && loadedEnd < requestEnd){ // [<  >]
			System.out.println(" step4");
			unloadRange(loadedStart, requestStart);
			loadRange(loadedEnd, requestEnd);
		}
		// Stored after every branch except the unchanged-range return, so the next call compares
		// against this padded range.
		loadedStart = requestStart;
		loadedEnd = requestEnd;
	}

	private void unloadRange(int unloadStart, int unloadEnd) {
		for (int i = unloadStart; i < unloadEnd; i++) {
			int index1 = i * 2;
			// Mirrors the checks in prefetchPage, so the same indexes are removed as were added.
			if(index1 - 1 > 0)
				removeLoaded(index1 - 1);
			if(index1 < itemCount)
				removeLoaded(index1);
		}
	}

	private void loadRange(int loadStart, int loadEnd) {
		for (int i = loadStart; i < loadEnd; i++) {
			prefetchPage(i);
		}
	}
	
	public void prefetchPage(int wantedIndex){
		// each page holds the thumbnails at index1 - 1 and index1
		int index1 = (wantedIndex * 2) ;
		if(index1 -1 > 0)
			addLoaded(index1 - 1);
		if(index1 < itemCount ){
			addLoaded(index1);			
		}
	}

	private void addLoaded(int index) {
		// Appends without checking for duplicates; get throws IndexOutOfBoundsException for an
		// index outside thumbnails.
		ThumbnailInfo thumb = thumbnails.get(index);
		loadedThumbnails.add(thumb);
		
	}

	private void removeLoaded(int index) {
		ThumbnailInfo thumb = thumbnails.get(index);
		// List.remove(Object) drops only the first equal entry.
		loadedThumbnails.remove(thumb);
	}

	public int getClickedPosition() {
		return clickedPosition;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {		
		// The click arrives with the whole cell, so findViewAt picks the thumbnail under the
		// stored touch point; clickedPosition is updated only when a listener is set.
		ThumbnailPairView pair = (ThumbnailPairView) view; 
		View v = pair.findViewAt(touchX, touchY);	
		
		if(listener !=null){
			clickedPosition = position;
			listener.onTransition(v, pair);	
		}
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press point is stored; every event still goes on to GridView handling.
			touchX = (int) ev.getRawX();
			touchY = (int) ev.getRawY();
		}

		return super.onTouchEvent(ev);
	}
	
	private ThumbnailPairView createCell() {
		ThumbnailPairView cell = new ThumbnailPairView(getContext());
		cell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return cell;
	}

	public void clearLoadedThumbnails() {
		for(ThumbnailInfo t : loadedThumbnails){
		}
		// Clears the list but leaves loadedStart and loadedEnd, so the next updateWindow still
		// compares against the old range.
		loadedThumbnails.clear();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only cached here; loading waits for the idle state, so cells passed during a fling are
		// not loaded.
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState ==  OnScrollListener.SCROLL_STATE_IDLE){
			System.out.println(" do decode thumbnail first = "+firstVisible + " end "+firstVisible + (visibleCount - 1));			
			// The end is inclusive: first 10 with 4 visible gives cells 10..13.
			updateWindow(firstVisible, firstVisible + visibleCount - 1);
		}
	}

}
