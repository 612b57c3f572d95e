/*
 * A horizontal Gallery that pages through views built by a PageViewFactory, keeping a list of
 * page-view slots in which only the active slot and its neighbours hold views. resetPages or
 * addPage sizes the list with null slots and notifies the adapter. The adapter's getView then asks
 * the factory to build, keep or release views around the requested position, marking each as
 * Active, Standby or OutOfStage. Touch events pass through a small state machine that sends moves
 * and pinches to the selected page when it is a zoomed ZoomView or Zoom2View, so a zoomed page
 * pans instead of the gallery scrolling. getView calls the factory directly, so setPageListener
 * must come before any page is laid out.
 */
package melnevex.lib.ui.custom;

import static melnevex.lib.ui.PageViewFactory.PageViewStatus.Active;
import static melnevex.lib.ui.PageViewFactory.PageViewStatus.OutOfStage;
import static melnevex.lib.ui.PageViewFactory.PageViewStatus.Standby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.PageViewInfo;
import melnevex.lib.ui.PageViewFactory;
import melnevex.lib.ui.Zoom2View;
import melnevex.lib.ui.ZoomView;

public class ScrollPageController extends Gallery implements GestureDetector.OnGestureListener,
		AdapterView.OnItemSelectedListener
{
	/**
	 * Static: each new controller replaces the shared adapter, and resetPages, addPage and refresh
	 * notify whichever adapter was built last.
	 */
	private static BaseAdapter pageAdapter;

	private GestureDetector gestureDetector;

	/**
	 * One slot per gallery position; its size is the adapter count, and null means no view is
	 * built or the view was released.
	 */
	List<View> pageViews = new ArrayList<View>();

	/**
	 * Holds the reversed flag from resetPages; onItemSelected uses it with doubleLayout to choose
	 * between halving and doubling the position.
	 */
	boolean spread;

	private float touchStartX = 0;
	private int previousIndex = 0;
	private float historicalX = 0;
	private long historicalTime = 0;

	/**
	 * Set when a one-finger move lands on an unzoomed zoom view, marking that the gallery itself
	 * is scrolling; cleared on up, second-pointer up or cancel.
	 */
	private boolean pinchInProgress = false;

	private boolean gestureEnded = false;

	/**
	 * False by default, so until setTouchEnabled(true) the touch state machine and the selection
	 * remap in onItemSelected are skipped.
	 */
	private boolean touchEnabled = false;

	private boolean doubleLayout = false;

	private RelativeLayout controlsLayout;

	/**
	 * Set true at the end of the constructor, so the first onItemSelected with touch enabled does
	 * a one-time remap of the selection.
	 */
	private boolean ignoreSelection = false;

	/**
	 * Moves from Normal to OneFinger on down, from OneFinger to Zoom on a second pointer down, and
	 * back to OneFinger when a pointer lifts in Zoom.
	 */
	private TouchState touchState = TouchState.Normal;

	/**
	 * True by default; in this mode getView builds a view per position and never fills the slot
	 * list.
	 */
	private boolean singlePage = true;

	PageViewFactory pageListener;

	private enum TouchState
	{
		Zoom, Normal, OneFinger, READYZOOM
	}

	public ScrollPageController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1.0f);
		setSpacing(0);
		setOnItemSelectedListener(this);

		pageAdapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return pageViews.size();
			}

			@Override
			public Object getItem(int position)
			{
				return getPageView(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (singlePage)
				{
					// In single-page mode the factory is handed convertView for page position * 2,
					// and the view it returns is given to the Gallery. pageViews is left untouched.
					// Example: position 3 asks for page 6.
					return pageListener.createView(new PageViewInfo(convertView, position * 2, Active, true));
				}
				else
				{
					// With three or fewer slots, the sliding window is skipped and an empty
					// placeholder View is returned.
					if (pageViews.size() > 3)
					{
						View activeView = null;
						View view = null;
						// Two pages share a slot, so the factory gets page number slot * 2.
						// Example: position 4 releases slots 2 and 6 (pages 4 and 12), fills slots
						// 3 and 5 as Standby (pages 6 and 10), and makes slot 4 Active (page 8).
						if (doubleLayout)
						{
							activeView = getPageView(position);
							// Clean old view
							int oldIndex = position - 2;
							if (position > 1)
							{
								view = getPageView(oldIndex);
								// The factory gets the old view to release, and its return value
								// is dropped because the slot is cleared.
								pageListener.createView(new PageViewInfo(view, oldIndex * 2, OutOfStage, true));
								pageViews.set(oldIndex, null);
							}
							// Construct standby view
							int prevIndex = position - 1;
							if (position > 0)
							{
								if (pageViews.get(prevIndex) == null)
								{
									view = getPageView(prevIndex);
									view = pageListener.createView(new PageViewInfo(view, prevIndex * 2, Standby, true));
									pageViews.set(prevIndex, view);
								}
							}
							// Null only when the slot was empty; a view already in the slot is
							// returned as it is, with no new Active call to the factory.
							if (activeView == null)
							{
								activeView = pageListener.createView(new PageViewInfo(getPageView(position), position * 2,
										Active, true));
								pageViews.set(position, activeView);
							}
							// Construct preview view
							int nextIndex = position + 1;
							if (nextIndex < pageViews.size())
							{
								if (pageViews.get(nextIndex) == null)
								{
									view = getPageView(nextIndex);
									view = pageListener.createView(new PageViewInfo(view, nextIndex * 2, Standby,
											true));
									pageViews.set(nextIndex, view);
								}
							}
							// Clean future view
							int nextOfNextIndex = position + 2;
							if (nextOfNextIndex < pageViews.size())
							{
								view = getPageView(nextOfNextIndex);
								view = pageListener.createView(new PageViewInfo(view, nextOfNextIndex * 2,
										OutOfStage, true));
								pageViews.set(nextOfNextIndex, null);
							}
						}
						else
						{
							activeView = getPageView(position);
							if (position > 1)
							{
								int oldIndex = position - 2;
								pageListener.createView(new PageViewInfo(getPageView(oldIndex), oldIndex,
										OutOfStage, true));
								pageViews.set(oldIndex, null);
							}
							// Construct standby view
							if (position > 0)
							{
								int prevIndex = position - 1;
								if (pageViews.get(prevIndex) == null)
								{
									view = pageListener.createView(new PageViewInfo(getPageView(prevIndex), prevIndex,
											Standby, true));
									pageViews.set(prevIndex, view);
								}
							}
							if (activeView == null)
							{
								activeView = pageListener.createView(new PageViewInfo(getPageView(position), position,
										Active, true));
								pageViews.set(position, activeView);
							}
							// Construct preview view
							int nextIndex = position + 1;
							if (nextIndex < pageViews.size())
							{
								if (pageViews.get(nextIndex) == null)
								{
									view = pageListener.createView(new PageViewInfo(getPageView(nextIndex), nextIndex,
											Standby, true));
									pageViews.set(nextIndex, view);
								}
							}
							int nextOfNextIndex = position + 2;
							if (nextOfNextIndex < pageViews.size())
							{
								pageListener.createView(new PageViewInfo(getPageView(nextOfNextIndex), nextOfNextIndex,
										OutOfStage, true));
								pageViews.set(nextOfNextIndex, null);
							}
						}
						return activeView;
					}
					else
					{
						// A bare View keeps the Gallery supplied until the list grows past three
						// slots.
						return new View(getContext());
					}
				}
			}

			public View getPageView(int position)
			{
				return pageViews.get(position);
			}
		};

		setAdapter(pageAdapter);

		gestureDetector = new GestureDetector(this);

		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return false;
			}
		});

		ignoreSelection = true;
	}

	public void setSinglePage(boolean singlePage)
	{
		this.singlePage = singlePage;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY)
	{
		// When the final move carries at least two history samples, this stores the last sample's
		// x and the time between the last two samples before scrolling.
		if (singlePage)
		{
			int size = finish.getHistorySize() - 1;
			if (size > 0)
			{
				historicalX = finish.getHistoricalX(size);
				historicalTime = finish.getHistoricalEventTime(size) - finish.getHistoricalEventTime(size - 1);
			}
			// Single page mode always moves by exactly one page
			if (start.getX() > finish.getX())
			{
				// Example: with width 1080, a leftward swipe scrolls by +540 and a rightward one
				// by -540.
				onScroll(start, finish, getWidth() / 2, 0);
			}
			else
			{
				onScroll(start, finish, -getWidth() / 2, 0);
			}
			// Passing zero x velocity strips the fling momentum, so only the half-width scroll
			// above moves the gallery.
			return super.onFling(start, finish, 0, velocityY);
		}
		else
		{
			return super.onFling(start, finish, velocityX, velocityY);
		}
	}

	public void resetPages(PageInfo firstLeft, boolean reversed, int pageCount, boolean doubleLayout)
	{
		pageViews.clear();
		this.spread = reversed;
		this.doubleLayout = doubleLayout;
		if (doubleLayout)
		{
			// Example: 7 pages give 4 slots and 8 pages give 5, one slot per spread plus one.
			for (int i = 0; i < pageCount / 2 + 1; i++)
			{
				pageViews.add(null);
			}
		}
		else
		{
			// Two extra slots are added only for a positive count, so 10 pages give 12 slots and 0
			// pages give none.
			if (pageCount > 0)
			{
				pageCount = pageCount + 2;
			}
			for (int i = 0; i < pageCount; i++)
			{
				pageViews.add(null);
			}
		}

		// Every slot starts null, so getView builds views on demand once the gallery lays out.
		pageAdapter.notifyDataSetChanged();

	}

	public void addPage()
	{
		// Both layouts add one empty slot, which getView fills when it is reached.
		if (doubleLayout)
		{
			pageViews.add(null);
		}
		else
		{
			pageViews.add(null);
		}
		pageAdapter.notifyDataSetChanged();
	}

	public void setPageListener(PageViewFactory pageListener)
	{
		this.pageListener = pageListener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (touchEnabled && ignoreSelection)
		{
			// Example: with doubleLayout and spread, position 6 becomes 3; otherwise position 3
			// becomes 6.
			if (doubleLayout && spread)
			{
				setSelection(position / 2);
			}
			else
			{
				setSelection(position * 2);
			}
			ignoreSelection = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// An empty slot list returns false, so the gallery ignores touches until pages exist.
		int count = pageViews.size();
		if (count > 0 || count >= 3)
		{
			if (touchEnabled)
			{
				final int action = event.getAction();

				switch (touchState)
				{
				case Normal:
					switch (action)
					{
					case MotionEvent.ACTION_DOWN:
						touchState = TouchState.OneFinger;
						break;
					}
					break;
				case OneFinger:
					switch (action)
					{
					case MotionEvent.ACTION_POINTER_2_DOWN:
						// A second finger is ignored while the gallery is already scrolling an
						// unzoomed page; otherwise only the selected page sees it, and returning
						// false keeps the Gallery from reacting.
						if (isPinchInProgress())
						{
							break;
						}
						else
						{
							touchState = TouchState.Zoom;
							getSelectedView().onTouchEvent(event);
							return false;
						}
					case MotionEvent.ACTION_MOVE:
						View page = getSelectedView();
						// The class must match exactly, so subclasses of ZoomView or Zoom2View
						// take neither branch and the gallery scrolls normally.
						Class<? extends View> clazz = page.getClass();
						if (clazz.equals(ZoomView.class))
						{
							ZoomView zv = (ZoomView) page;
							if (zv.isZoomed())
							{
								page.onTouchEvent(event);
								return false;
							}
							else
							{
								pinchInProgress = true;
							}
						}
						else if (clazz.equals(Zoom2View.class))
						{
							Zoom2View zv = (Zoom2View) page;
							if (zv.isZoomed())
							{
								page.onTouchEvent(event);
								return false;
							}
							else
							{
								pinchInProgress = true;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_2_UP:
					case MotionEvent.ACTION_CANCEL:
						if (event.getPointerCount() == 0)
						{
							touchState = TouchState.Normal;
						}
						// The end of the gesture is always sent to the page, and the pinch flag is
						// cleared so the next gesture starts fresh.
						getSelectedView().onTouchEvent(event);

						pinchInProgress = false;
						break;
					}
					break;
				case Zoom:
					switch (action)
					{
					case MotionEvent.ACTION_MOVE:
						// While zooming, moves go only to the page and the gallery never scrolls.
						getSelectedView().onTouchEvent(event);
						return false;
					case MotionEvent.ACTION_POINTER_2_UP:
					case MotionEvent.ACTION_UP:
						touchState = TouchState.OneFinger;
						getSelectedView().onTouchEvent(event);
						break;
					}
					break;
				}
			}
			// Any event not returned above also reaches the Gallery's own scrolling and tap
			// handling.
			return super.onTouchEvent(event);
		}
		else
		{
			return false;
		}
	}

	private String describeAction(int action)
	{
		String result = null;
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			result = "Down";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			result = "Point 2 Down";
			break;
		case MotionEvent.ACTION_MOVE:
			result = "Move";
			break;
		case MotionEvent.ACTION_UP:
			result = "Up";
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			result = "Point 1 Up";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			result = "Point 2 Up";
			break;
		case MotionEvent.ACTION_CANCEL:
			result = "Cancel";
			break;
		default:
			result = "Orther Case";
		}
		return result;
	}

	/**
	 * A second entry point with its own rules built on gestureEnded; it ends in Gallery's
	 * onTouchEvent through super, bypassing this class's state machine.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		if (touchEnabled)
		{
			final int action = event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_MOVE:
				if (isGestureEnded())
				{
					pinchInProgress = true;
				}
				else if (!pinchInProgress)
				{
					getSelectedView().onTouchEvent(event);
					return false;
				}
				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (isGestureEnded())
				{
					pinchInProgress = false;
					gestureEnded = false;
					getSelectedView().onTouchEvent(event);
					return false;
				}
				else if (!isPinchInProgress())
				{
					gestureEnded = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_DOWN:
				// The page gets the down event before the gallery does, so it can track the
				// gesture from its start.
				View page = getSelectedView();
				page.onTouchEvent(event);
				Class<? extends View> clazz = page.getClass();
				if (clazz.equals(ZoomView.class))
				{
				}
				break;

			default:
				// Any other action clears the pinch flag and is sent to the page.
				pinchInProgress = false;
				getSelectedView().onTouchEvent(event);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean isPinchInProgress()
	{
		return pinchInProgress;
	}

	private boolean isGestureEnded()
	{
		return gestureEnded;
	}

	public void setTouchEnabled(boolean touchEnabled)
	{
		this.touchEnabled = touchEnabled;
	}

	public void setDoubleLayout(boolean doubleLayout)
	{
		this.doubleLayout = doubleLayout;
	}

	public void setControlsLayout(RelativeLayout relativeLayout)
	{
		this.controlsLayout = relativeLayout;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if (controlsLayout != null)
		{
			// Only VISIBLE counts as shown, so GONE or INVISIBLE controls become VISIBLE.
			boolean toggle = controlsLayout.getVisibility() == View.VISIBLE ? true : false;

			controlsLayout.setVisibility(toggle ? View.GONE : View.VISIBLE);
		}
		return super.onSingleTapUp(e);
	}

	public void setIgnoreSelection(boolean ignoreSelection)
	{
		this.ignoreSelection = ignoreSelection;
	}

	public void clearPage(int index)
	{
		// The guard only checks that the list is not empty; an index outside it still throws.
		// Clearing a slot makes getView rebuild that page.
		if (pageViews.size() > 0)
		{
			pageViews.set(index, null);
			pageAdapter.notifyDataSetChanged();
		}
	}

	public void refresh()
	{
		pageAdapter.notifyDataSetChanged();
	}

	public void clearPages()
	{
		// Unlike clearPage, the adapter is not notified; refresh does that.
		pageViews.clear();
	}
}
