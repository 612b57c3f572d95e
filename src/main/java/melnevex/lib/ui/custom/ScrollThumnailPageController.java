/*
 * A horizontal Gallery of thumbnail pairs, where each item is a ThumbnailPairView showing up to
 * two thumbnails from an accumulated list. addThumbnails appends or prepends batches and sets the
 * item count to size / 2 + 1. bindThumbnail maps each item to list indices, and the mapping
 * differs when reversed. The selected position goes to an IndexListener from setSelection and from
 * every computeScroll pass. A click is resolved to the thumbnail under the raw touch-down point
 * and handed to a TransitionListener.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.IndexListener;
import melnevex.lib.ui.listener.TransitionListener;

@SuppressWarnings("unused")
public class ScrollThumnailPageController extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener
{
	/**
	 * Static, so all instances share it; only positive values are applied in onItemSelected, which
	 * then sets it to -10.
	 */
	private static int pendingPosition;

	private final static String TAG = "ScrollThumbnailPageController";

	private BaseAdapter adapter;

	private float rotation = 0;

	private long lastTouchTime = 0;

	private TransitionListener itemClickListener;

	private IndexListener selectionListener;

	private boolean selectionSuppressed = false;

	private int pageCount;

	private boolean reversed;

	private int thumbnailLimit = 13;

	/**
	 * The number of thumbnails held; bindThumbnail uses it to decide whether the last item gets a
	 * second thumbnail.
	 */
	private int itemCount;

	private List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>();

	private Context context;

	/**
	 * Screen coordinates of the last ACTION_DOWN, read by onItemClick for the hit test.
	 */
	int touchRawX;

	int touchRawY;

	public ScrollThumnailPageController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1.0f);
		setSpacing(0);
		setOnItemSelectedListener(this);
		setCallbackDuringFling(true);
		setOnItemClickListener(this);

		adapter = new BaseAdapter()
		{
			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public int getViewTypeCount() { return 1; }

			@Override
			public int getItemViewType(int pos) { return 0; }

			@Override
			public int getCount()
			{
				// Zero until the first addThumbnails, so the gallery shows nothing before then.
				return pageCount;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ThumbnailPairView view;
				// Recycled views are reused and rebound; one view type lets any convertView be
				// cast to ThumbnailPairView.
				if (null == convertView)
				{
					view = new ThumbnailPairView(ScrollThumnailPageController.this.context);
				}
				else
				{
					view = (ThumbnailPairView) convertView;
				}
				bindThumbnail(view, position);
				return view;
			}
		};
		setAdapter(adapter);
	}

	@Override
	public void setRotationY(float rotation)
	{
		super.setRotationY(rotation);
		for (int i = 0; i < getChildCount(); i++)
		{
			// Only children attached now are rotated; views created later by getView are not
			// rotated here.
			getChildAt(i).setRotationY(rotation);
		}
	}

	public void setSelectionListener(IndexListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}

	public void setItemClickListener(TransitionListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	public int getThumbnailLimit()
	{
		return thumbnailLimit;
	}

	public void setThumbnailLimit(int thumbnailLimit)
	{
		this.thumbnailLimit = thumbnailLimit;
	}

	public void addThumbnails(List<ThumbnailInfo> thumbnails, boolean reversed)
	{
		// The counts come from the whole accumulated list. When reversed, the new batch is
		// reversed and placed ahead of the thumbnails already held.
		this.reversed = reversed;
		if (reversed)
		{
			List<ThumbnailInfo> batch = new ArrayList<ThumbnailInfo>(thumbnails);
			Collections.reverse(batch);
			this.thumbnails.addAll(0, batch);
		}
		else
		{
			this.thumbnails.addAll(thumbnails);
		}
		// Example: 7 thumbnails give 4 items and 8 give 5.
		pageCount = this.thumbnails.size() / 2 + 1;
		itemCount = this.thumbnails.size();
		adapter.notifyDataSetChanged();
	}

	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public void setPendingPosition(int position)
	{
		pendingPosition = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// A deferred position is applied on the next selection callback and then consumed, so it
		// acts once.
		if (pendingPosition > 0)
		{
			setSelection(pendingPosition);
			pendingPosition = -10;
			return;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void computeScroll()
	{
		if (selectionListener != null)
		{
			// Runs on every scroll frame, so the listener may get the same position many times
			// during an animation.
			selectionListener.onIndexChanged(this.getSelectedItemPosition());
		}
		super.computeScroll();
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{
	}

	@Override
	public void setSelection(int position)
	{
		// The listener hears the new position before the Gallery moves, unless selection is
		// suppressed.
		if (!isSelectionSuppressed())
		{
			if (selectionListener != null)
			{
				selectionListener.onIndexChanged(position);
			}
		}
		super.setSelection(position);
	}

	int targetPosition = 0;

	public int getTargetPosition()
	{
		return targetPosition;
	}

	public void scrollToPosition(int position)
	{
		// Sound effects are off so the simulated key press makes no click; setSelection then sets
		// the final position even if the key step fell short.
		setSoundEffectsEnabled(false);
		// Simulate a right or left key press to animate towards the target
		if (this.getSelectedItemPosition() < position)
		{
			onKeyDown(22, null);
			targetPosition = position;
		}
		else
		{
			onKeyDown(21, null);
			targetPosition = position;
		}
		setSelection(position);
		setSoundEffectsEnabled(true);
	}

	public int getItemCount()
	{
		return adapter.getCount();
	}

	public boolean isSelectionSuppressed()
	{
		return selectionSuppressed;
	}

	public void refresh()
	{
		adapter.notifyDataSetChanged();
	}

	public void invalidateThumbnails()
	{
		adapter.notifyDataSetInvalidated();
	}

	private void bindThumbnail(ThumbnailPairView pairView, int position)
	{
		ThumbnailInfo firstPair = null;
		ThumbnailInfo secondPair = null;
		try
		{
			if (reversed)
			{
				// Example: 7 thumbnails, 4 items: positions 0 to 2 show (0,1), (2,3), (4,5), and
				// position 3 shows index 6 alone in the first slot.
				if (thumbnails.size() % 2 == 1)
				{
					if (position == pageCount - 1)
					{
						firstPair = thumbnails.get(position * 2);
						pairView.setThumbnails(firstPair, null);
					}
					else if (position > pageCount - 1 || position < 0)
					{
						pairView.setThumbnails(null, null);
					}
					else
					{
						firstPair = thumbnails.get(position * 2);
						secondPair = thumbnails.get(position * 2 + 1);
						pairView.setThumbnails(firstPair, secondPair);
					}
				}
				else
				{
					// Example: 8 thumbnails, 5 items: position 0 shows index 0 in the second slot,
					// positions 1 to 3 show (1,2), (3,4), (5,6), and position 4 shows index 7
					// alone.
					if (position == pageCount - 1)
					{
						firstPair = thumbnails.get(thumbnails.size() - 1);
						pairView.setThumbnails(firstPair, null);
					}
					else if (position > pageCount - 1 || position < 0)
					{
						pairView.setThumbnails(null, null);
					}
					else
					{
						if (position == 0)
						{
							secondPair = thumbnails.get(position * 2);
							pairView.setThumbnails(null, secondPair);
						}
						else
						{
							firstPair = thumbnails.get(position * 2 - 1);
							secondPair = thumbnails.get(position * 2);
							pairView.setThumbnails(firstPair, secondPair);
						}
					}
				}

			}
			else
			{
				// Position 0 shows index 0 alone in the second slot, and position p shows (2p-1,
				// 2p).
				if (position == 0)
				{
					firstPair = null;
					secondPair = thumbnails.get(position * 2);
					pairView.setThumbnails(firstPair, secondPair);
				}
				else if (position == pageCount - 1)
				{
					// Example: 7 thumbnails, position 3: 6 < 7 gives (5,6); 8 thumbnails, position
					// 4: 8 is not below 8, so only index 7 is shown.
					if (position * 2 < itemCount)
					{
						firstPair = thumbnails.get(position * 2 - 1);
						secondPair = thumbnails.get(position * 2);
						pairView.setThumbnails(firstPair, secondPair);
					}
					else
					{
						firstPair = thumbnails.get(position * 2 - 1);
						secondPair = null;
						pairView.setThumbnails(firstPair, secondPair);
					}
				}
				else if (position > pageCount - 1 || position < 0)
				{
					pairView.setThumbnails(null, null);
				}
				else
				{
					firstPair = thumbnails.get(position * 2 - 1);
					secondPair = thumbnails.get(position * 2);
					pairView.setThumbnails(firstPair, secondPair);
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			// Missing thumbnails leave the view as it is
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ThumbnailPairView tpv = (ThumbnailPairView) view;
		// Uses the touch-down point, not the click point, to pick which of the two thumbnails was
		// hit.
		View thumbnailView = tpv.findViewAt(touchRawX, touchRawY);
		if (itemClickListener != null)
		{
			itemClickListener.onTransition(thumbnailView, tpv);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Remember where the touch started for the click hit test
			touchRawX = (int) event.getRawX();
			touchRawY = (int) event.getRawY();
		}
		return super.onTouchEvent(event);
	}

	public void reverseThumbnails()
	{
		// Flips the order in place without changing the reversed flag, so the same index mapping
		// runs over the flipped list.
		Collections.reverse(thumbnails);
		adapter.notifyDataSetChanged();
	}
}
