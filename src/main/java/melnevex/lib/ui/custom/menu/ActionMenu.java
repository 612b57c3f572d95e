/*
 * Shows a popup menu anchored to a view, either as a row or column of action items added one at a
 * time, or as a list of MenuItem2 rows that can open nested child lists. The two-argument
 * constructor builds the action-item layout that addItem fills, and the three-argument one builds
 * the list layout that setItems and setSecondaryItems use. In the list form, a stack of opened row
 * positions lets child lists be entered and a row with item id -1 step back up. The adapters read
 * the current list field each time they draw. showAt measures the content, opens the popup on
 * whichever side of the anchor has more vertical room, aims an arrow at the anchor's center and
 * chooses an enter animation.
 */
package melnevex.lib.ui.custom.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;

public class ActionMenu extends BasePopup implements PopupWindow.OnDismissListener
{
	public final static int	ANIM_NONE	= 0;
	public final static int	ANIM_FADE	= 1;
	public final static int	ANIM_ZOOM	= 2;
	public final static int	ANIM_BOUNCE	= 3;
	public final static int	ANIM_FLOAT  = 4;
	public final static int ANIM_AUTO	= 5;

	/**
	 * Has the same value as ANIM_FADE, so passing either one selects the slide-left styles in
	 * applyAnimation.
	 */
	public final static int ANIM_SLIDE   = 1;

	private View			  contentView5;
	private ListView 		  listView;
	private ArrayAdapter<MenuItem2> adapter;
	/**
	 * Top level of the item tree given to setItems; back navigation always re-walks from here
	 * using positionStack.
	 */
	private List<MenuItem2>   rootList = new ArrayList<MenuItem2>();
	/**
	 * List shown by the primary adapter at this moment, either rootList or a children list reached
	 * through positionStack.
	 */
	private List<MenuItem2>   currentList = new ArrayList<MenuItem2>();
	private List<MenuItem2>	  secondaryList = new ArrayList<MenuItem2>();	
	private ImageView         arrowUp;
	private ImageView         arrowDown;
	private ViewGroup 		  itemContainer;	
	private ScrollView        scrollView;
	
    private Context 		  context5;
	private int               animationMode;
	/**
	 * Next child slot in itemContainer; unlike itemCount, it also counts the separators inserted
	 * in horizontal mode.
	 */
	private int               insertIndex;
	private int               itemCount;
	private ActionMenuListener itemSelectListener;
	private DismissListener   dismissListener;
	/**
	 * Set when an action item's click closes the menu, so onDismiss can skip the dismiss listener;
	 * showAt clears it.
	 */
	private boolean           dismissed;
	private boolean           dismissOnSelect = true;
	/**
	 * Items passed to addItem, in order; getItem2 indexes this list, not rootList.
	 */
	private List<MenuItem2>	  rootItems = new ArrayList<MenuItem2>();	
	/**
	 * Cached after the first measurement in showAt, so later calls reuse the first measured width.
	 */
	private int               menuWidth = 0;
	private LayoutInflater	  inflater;
	private boolean           arrowVisible = true;
	private int				  layoutMode;
	/**
	 * Positions of the rows opened at each depth, counted from the root; [2, 0] means child 0 of
	 * root row 2 is open.
	 */
	private ArrayList<Integer> positionStack = new ArrayList<Integer>();

	public ActionMenu(Context context, int layoutMode1)
	{		

		super(context);
		layoutMode = layoutMode1;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		// Mode 0 selects the horizontal layout and anything else the vertical one;
		// ActionMenu(context) passes 1.
		if(layoutMode == 0)
		{
			initLayout(R.layout.popupHorizontal);			
		}
		else
		{
		   initLayout(R.layout.popupVertical);
		}
		
		animationMode = ActionMenu.ANIM_AUTO;
		itemCount = 0;
	}

	public ActionMenu(Context context, int layoutMode , int newDesign)
	{
		super(context);
		// Only this constructor stores the context that both list adapters use to inflate their
		// rows.
		context5 = context;

		this.layoutMode = layoutMode;		
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(layoutMode == 0)
		{			
			// Both branches make the same call; initView builds the list layout only when
			// newDesign is the popupList layout.
			initView(newDesign);
		}
		else
		{			
			initView(newDesign);
		}			

		animationMode = ActionMenu.ANIM_AUTO;

	}
    
	public ActionMenu(Context context)
	{
		this(context , 1);
	}

	private void initView(int layoutTag)
	{			
		if(layoutTag == R.layout.popupList)
		{
			contentView5 = (ViewGroup) inflater.inflate(layoutTag, null);			
			listView = (ListView)   contentView5.findViewById(R.id.popupListView);
			arrowUp = (ImageView) contentView5.findViewById(R.id.arrowUp);
			arrowDown = (ImageView) contentView5.findViewById(R.id.arrowDown);
			contentView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setContentView(contentView5);
		}
	}

	public void setArrowVisible(boolean visible)
	{
		arrowVisible = visible;
	}

	public void setItems(List<MenuItem2> filters)
	{
		rootList = filters;
		// The two fields share one list object, so in-place edits through currentList at the top
		// level also change rootList.
		currentList = rootList;
		
		listView.setAdapter(createAdapter());	
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MenuItem2 thisItem = (MenuItem2) parent.getItemAtPosition(position);
				
				// An id of -1 marks a back row; the parent list is rebuilt by walking
				// positionStack from the root, skipping its last entry.
				if (thisItem.getItemId() == -1)
				{
					List<MenuItem2> backList = rootList;
					if (positionStack.size() == 1)
					{
						currentList = rootList;
						positionStack.clear();
					} 
					else
					{						
						// With stack [2, 0] the loop runs only for i = 0, giving root row 2's
						// children; the stack then drops to [2].
						for(int i = 0; i < positionStack.size()-1; i++)
						{
							backList = backList.get(positionStack.get(i)).getChildren();
						}
						positionStack.remove(positionStack.size() - 1);		
						currentList = backList;
					}
					createAdapter();
					
				} 
				else if (thisItem.getChildren().size() == 0)
				{

					// These titles mark rows that are loading or unavailable, so the click is
					// ignored and the menu stays open.
					String currentName = currentList.get(position).getTitle();

					if (currentName.equals(MenuStrings.checkingWishlistLabel))
						return;
					if (currentName.equals(MenuStrings.getSampleUnavailableLabel))
						return;
					if (currentName.equals(MenuStrings.previewUnavailableLabel))
						return;
					if (currentName.equals(MenuStrings.wishlistUnavailableLabel))
						return;
					
					if (itemSelectListener != null)
					    itemSelectListener.onItemSelected(ActionMenu.this, position, currentList.get(position).getItemId(), currentList);
					if (dismissOnSelect)
						dismiss();
				} 
				else
				{					
					// A row with children is a submenu: its position is pushed and its children
					// become the visible list.
					positionStack.add(position);					
					currentList = currentList.get(position).getChildren();
					createAdapter();
				}

				((ArrayAdapter<MenuItem2>) listView.getAdapter()).notifyDataSetChanged();
				
			}
		});

	}
	
	private ListAdapter createAdapter()
	{

		// The resource id 0 is never used because getView inflates its own row; getCount and
		// getItem read currentList on every call, so reassigning that field and notifying is
		// enough to show another level.
		return new ArrayAdapter<MenuItem2>(context5 , 0)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater) context5.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
					convertView = inflater.inflate(R.layout.popupListRow, null);
				}

				TextView tvName = (TextView) convertView.findViewById(R.id.rowTitle);
				TextView tvValue = (TextView) convertView.findViewById(R.id.rowValue);	
				ImageView imgLogo = (ImageView) convertView.findViewById(R.id.rowIcon);
				ImageView nextCircle	 = (ImageView) convertView.findViewById(R.id.rowNext);
				
				ProgressBar mProgress  = (ProgressBar)convertView.findViewById(R.id.rowProgress);					
				mProgress.setVisibility(View.INVISIBLE);

				int itemId = currentList.get(position).getItemId();
				// The row with item id 3 shows its spinner only while its title is the checking
				// label; setLoadingState rewrites that title.
				if (itemId == 3)
				{
					String title = currentList.get(position).getTitle();
					if (title.equals(MenuStrings.checkingWishlistLabel))
						mProgress.setVisibility(ProgressBar.VISIBLE);
					else mProgress.setVisibility(ProgressBar.INVISIBLE);
				}
				
				// A sort order of -1 means default coloring (blue, then applyTextColor for some
				// titles); any other value is used directly as the text color.
				int custom = currentList.get(position).getSortOrder();
				if(custom == -1)
				{						
					tvName.setTextColor(Color.parseColor("#ff0099ff"));				
					applyTextColor(tvName , currentList.get(position).getTitle());
				}
				else
				{									
					tvName.setTextColor(custom);
				}				
				// getLevel is passed as the typeface style constant.
				tvName.setTypeface(null , currentList.get(position).getLevel());
				tvName.setText(currentList.get(position).getTitle());
				if(currentList.get(position).getChildren().size() == 0)
				{
					nextCircle.setVisibility(View.INVISIBLE);
				}
				else
				{
					nextCircle.setVisibility(View.VISIBLE);
				}
				
				// Enabled rows always show the next arrow and the subtitle, which overrides the
				// child-count check above; disabled rows keep the arrow only when expanded.
				if(currentList.get(position).isEnabled() == false)
				{									
					if(currentList.get(position).isExpanded() == true)
					{
						nextCircle.setVisibility(View.VISIBLE);						
					}
					else
					{
					  tvValue.setVisibility(View.GONE);
					  nextCircle.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					tvValue.setVisibility(View.VISIBLE);
					nextCircle.setVisibility(View.VISIBLE);
					tvValue.setText(currentList.get(position).getSubtitle());
				}
				
				if(currentList.get(position).getTitle().equals("Back"))
				{
					convertView.setBackgroundColor(Color.parseColor("#ffE6E6E6"));
				}
				else
				{
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}				
				
				// Any value other than -1 is used as the row's background color and overrides the
				// grey Back background.
				if(currentList.get(position).getPosition() != -1)
				{
					convertView.setBackgroundColor(currentList.get(position).getPosition());
				}
				
				if(currentList.get(position).getIcon() != null)
				{					
					
					// These three titles swap in fixed wishlist drawables instead of the item's
					// own icon; the icon only needs to be non-null for this branch to run.
					if(currentList.get(position).getTitle().equals(MenuStrings.addToWishlistLabel)) 
					{
						imgLogo.setImageResource(R.drawable.wishlistAdd);
					}
					else if(currentList.get(position).getTitle().equals(MenuStrings.removeFromWishlistLabel))
					{
						imgLogo.setImageResource(R.drawable.wishlistRemove);
					}
					else if(currentList.get(position).getTitle().equals(MenuStrings.purchasedLabel))
					{
						imgLogo.setImageResource(R.drawable.wishlistRemove);
					}
					else // normal drawable
					{
						imgLogo.setImageDrawable(currentList.get(position).getIcon());
					}
					
					imgLogo.setVisibility(View.VISIBLE);
				}
				else
				{
					imgLogo.setVisibility(View.GONE);
				}				

				return convertView;
			}
			
			public int getCount()
			{
				return currentList.size();
			}
			
			public MenuItem2 getItem(int position)
			{
				return getItemAt(position);				
			}

			public MenuItem2 getItemAt(int position)
            {
                 return currentList.get(position);
            }
		};
	}
	
	/**
	 * Titles not matched here keep the color already set by the caller.
	 */
	private void applyTextColor(TextView tvName, String titleName) 
	{
		if(titleName.equals(MenuStrings.purchasedLabel))
		{
			tvName.setTextColor(Color.BLUE);
		}
		else if(titleName.equals(MenuStrings.removeFromWishlistLabel))
		{
			tvName.setTextColor(Color.RED);
		}
	   else if( titleName.equals(MenuStrings.getSampleUnavailableLabel) || 
				titleName.equals(MenuStrings.wishlistUnavailableLabel) ||
				titleName.equals(MenuStrings.previewUnavailableLabel) )
	   {
		   tvName.setTextColor(Color.GRAY);
	   }
		
	}

	public void setLoadingState(boolean show) 
	{
		// 404 acts as a "not found" mark; without a row with item id 3 in the visible list,
		// nothing changes.
		int index = 404;

		for (int i = 0; i < currentList.size(); i++)
		{
			if (currentList.get(i).getItemId() == 3)
			{
				index = i;break;
			}
		}
		
		if (index == 404)
			return;

		if (show)
			currentList.get(index).setTitle(MenuStrings.removeFromWishlistLabel);
		else
			currentList.get(index).setTitle(MenuStrings.addToWishlistLabel);

		
		((ArrayAdapter<MenuItem2>) listView.getAdapter()).notifyDataSetChanged();
		
	}
	
	public void setSecondaryItems(List<MenuItem2> filters)
	{
		secondaryList = filters;
		listView.setAdapter(createSecondaryAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked row is disabled before the listener runs, and the menu closes
				// whatever dismissOnSelect says.
				view.setEnabled(false);

				MenuItem2 thisItem = (MenuItem2) parent.getItemAtPosition(position);
				
				if (itemSelectListener != null)
				   itemSelectListener.onItemSelected(ActionMenu.this, position, secondaryList.get(position).getItemId(), secondaryList);
				dismiss();
			}
		});

	}
	
	private ListAdapter createSecondaryAdapter()
	{

		  // Unlike createAdapter, this one is kept in the adapter field; rows show only the title.
		  adapter = new ArrayAdapter<MenuItem2>(context5 , 0)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater) context5.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
					convertView = inflater.inflate(R.layout.popupListRow, null);
				}	
				TextView tvName = (TextView) convertView.findViewById(R.id.rowTitle);
				tvName.setText(secondaryList.get(position).getTitle());
				
				return convertView;
			}
			
			public int getCount()
			{
				return secondaryList.size();
			}
			
			public MenuItem2 getItem(int position)
			{
				return getItemAt(position);				
			}

			public MenuItem2 getItemAt(int position)
			{
				return secondaryList.get(position);
			}
		};
		
		 return adapter;
		
	}
	
	public MenuItem2 getSecondaryItem(int index)
	{
		return secondaryList.get(index);
	}
	
	public MenuItem2 getItem2(int index)
	{
		return rootItems.get(index);
	}
	
	
    public  void initLayout(int layoutTag)
    {    
        
        // Expects a layout with itemContainer and scroller children; addItem and showAt use them.
        contentView5 = (ViewGroup) inflater.inflate(layoutTag, null);

        itemContainer = (ViewGroup)	  contentView5.findViewById(R.id.itemContainer);       
		arrowUp    = (ImageView) contentView5.findViewById(R.id.arrowUp);
		arrowDown  = (ImageView) contentView5.findViewById(R.id.arrowDown);
		scrollView = (ScrollView) contentView5.findViewById(R.id.scroller);
		
		contentView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(contentView5);
    }
    
    public void setAnimationMode(int val)
    {
    	animationMode = val;
    }

    /** Whether choosing an item closes the menu (it does unless set otherwise). */
    public void setDismissOnSelect(boolean dismissOnSelect)
    {
        this.dismissOnSelect = dismissOnSelect;
    }

    public void setItemSelectListener(ActionMenuListener listener)
	{
		itemSelectListener = listener;
	}
    
    public void addItem(final MenuItem2 item)
    {       
    	rootItems.add(item);
    	
    	View menu = null;    	    
    	
    	String title = item.getTitle();
    	Drawable icon = item.getIcon();
    	   	
    	// The action-item layout matches the container orientation chosen in the constructor.
    	if(layoutMode == 0) {
    		menu = inflater.inflate(R.layout.actionItemHorizontal,null);
    	} else {
    		menu = inflater.inflate(R.layout.actionItemVertical, null);
    	}
    	
    	ImageView iv = (ImageView) menu.findViewById(R.id.actionIcon);
    	TextView tv = (TextView)   menu.findViewById(R.id.actionTitle);    	
    	

    	if(icon != null) {
    		iv.setImageDrawable(icon);    		
    	}
    	else {
    		iv.setVisibility(View.GONE);
    	}
    	if (title != null)
    		tv.setText(title);
    	else
    		tv.setVisibility(View.GONE);

    	// The item's index at add time, which equals its index in rootItems because both grow once
    	// per call.
    	final int pos = itemCount;
    	final int actionId = item.getItemId();

    	menu.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) 
    		{
    			{
    				if (itemSelectListener != null) 
    				{
    					// Action items pass a null list, unlike list rows.
    					itemSelectListener.onItemSelected(ActionMenu.this, pos, actionId , null);
    				}

    				// A selected item keeps the menu open; otherwise dismissed is set first so
    				// onDismiss does not report this closing.
    				if (getItem2(pos).isSelected() == false) {
    					dismissed = true;
    					dismiss();
    				}
    				
    			}

    		}
    	});
    	
    	menu.setFocusable(true);
    	menu.setClickable(true);

    	// In horizontal mode a separator goes before every item except the first: item 0 lands at
    	// slot 0, then separator 1, item 2, separator 3, item 4.
    	if(layoutMode == 0 && itemCount != 0) {

    		View v = inflater.inflate(R.layout.actionItemSeparator, null);

    		v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    		v.setPadding(5, 0, 5, 0);

    		itemContainer.addView(v, insertIndex);

    		insertIndex++;    		
    	}        	
    	itemContainer.addView(menu, insertIndex);    	    	
    	itemCount++;
    	insertIndex++;

    }
    
    public void showAt(View anchor)
    { 	                 
        showPopup();
        dismissed = false;

		int     finalX              = 0;
		int     finalY              = 0;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect  anchorRect =  new Rect(location[0], location[1], location[0]
			    + anchor.getWidth(), location[1] + anchor.getHeight()); 
		
		contentView5.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Height is measured on every call, while width is measured only while menuWidth is still
		// 0.
		final int rootHeight=contentView5.getMeasuredHeight();
	    if (menuWidth == 0)
			menuWidth=contentView5.getMeasuredWidth();

		final int screenWidth=windowManager.getDefaultDisplay().getWidth();
		final int screenHeight=windowManager.getDefaultDisplay().getHeight();

		final int arrowX;

        // Example: screen 1080, anchor left 900 and width 100, menu 400: 1300 > 1080, so finalX =
        // 900 - 300 = 600 and arrowX = 950 - 600 = 350, aligning the menu's right edge with the
        // anchor's.
        final boolean overflowsRight = anchorRect.left + menuWidth > screenWidth;

		if (overflowsRight)
		{
			finalX = anchorRect.left - (menuWidth - anchor.getWidth());
			if (finalX < 0) 
				finalX = 0;
			arrowX = anchorRect.centerX() - finalX;
	     }
		else
		{
		    // A menu narrower than the anchor is centered on it; otherwise it starts at the
		    // anchor's left edge.
		    finalX = anchor.getWidth() > menuWidth ? anchorRect.centerX() - (menuWidth / 2) : anchorRect.left;
			arrowX = anchorRect.centerX() - finalX;
		}

		final int up = anchorRect.top;
		final int down = screenHeight - anchorRect.bottom;
		// The popup goes above the anchor only when there is strictly more room above than below.
		final boolean onTop = up > down;

			if (onTop) {
				if (rootHeight > up) {
					// Not enough room above the anchor: pin near the top and shrink the list to fit.
					finalY = 15;
					ViewGroup.LayoutParams l = scrollView != null ?	scrollView.getLayoutParams() : listView.getLayoutParams();					
					l.height = up - anchor.getHeight();
				} else {
					// Enough room above: the menu's bottom edge meets the anchor's top.
					finalY = anchorRect.top - rootHeight;
				}
			} else {
				finalY = anchorRect.bottom;

				// Below the anchor the menu starts at its bottom edge, and the scroller or list
				// height is capped at the space left.
				if (rootHeight > down) {
					ViewGroup.LayoutParams l = scrollView != null ?	scrollView.getLayoutParams() : listView.getLayoutParams();
					l.height = down;
				}
			}

		// The arrow's position is given relative to finalX, so it points at the anchor center even
		// when the menu was shifted left.
		final int arrowId = onTop ? R.id.arrowUp : R.id.arrowDown;
		updateArrow(arrowId, arrowX);

		applyAnimation(screenWidth, anchorRect.centerX(), onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY , finalX , finalY);
		
    }

	private void applyAnimation(int screenWidth, int anchorCenterX, boolean onTop) 
	{
		// centerX is the anchor center minus half an arrow width; only ANIM_AUTO reads it.
		int centerX = anchorCenterX - arrowDown.getMeasuredWidth() / 2;

		switch (animationMode)
		{
		case ANIM_BOUNCE:
			popupWindow.setAnimationStyle(onTop ? R.style.popUpCenter : R.style.popDownCenter);
			break;

		case ANIM_ZOOM:
			popupWindow.setAnimationStyle(onTop ? R.style.popUpRight : R.style.popDownRight);
			break;

		case ANIM_SLIDE:
			popupWindow.setAnimationStyle(onTop ? R.style.popUpLeft : R.style.popDownLeft);
			break;

		case ANIM_FLOAT:
			popupWindow.setAnimationStyle(onTop ? R.style.popUpFloat : R.style.popDownFloat);
			break;

		case ANIM_AUTO:
			// Example: screen 1080 gives left 270 and right 810, so centerX 500 picks the center
			// styles and 900 picks the right-hand ones.
			int left = screenWidth / 4;
			int right = left * 3;

			if (centerX <= left)
			{
				popupWindow.setAnimationStyle(onTop ? R.style.popUpLeft : R.style.popDownLeft);
			} 
			else if (centerX > left && centerX < right)
			{
				popupWindow.setAnimationStyle(onTop ? R.style.popUpCenter : R.style.popDownCenter);
			} 
			else
			{
				popupWindow.setAnimationStyle(onTop ? R.style.popUpRight : R.style.popDownRight);
			}

			break;
		// ANIM_NONE and unknown values make no setAnimationStyle call.
		default:
			break;
		}
	}
    
    
    private void updateArrow(int arrowId, int requestedX)
    {	
    	
    	View showArrow = (arrowId == R.id.arrowDown) ? arrowDown : arrowUp;
    	View hideArrow = (arrowId == R.id.arrowDown) ? arrowUp : arrowDown;
    	
    	// Both arrows are assumed to share the down arrow's measured width.
    	int arrowWidth = arrowDown.getMeasuredWidth();
    	
    	if(arrowVisible)
    		showArrow.setVisibility(View.VISIBLE);
    	else
    		showArrow.setVisibility(View.GONE);
    	
    	final ViewGroup.MarginLayoutParams param=(ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();    	
    	// Subtracting half the arrow width centers it on requestedX: 350 with a 40-pixel arrow
    	// gives a left margin of 330.
    	param.leftMargin=requestedX - arrowWidth/2; 
        
    	// INVISIBLE rather than GONE, so the hidden arrow still takes its space in the layout.
    	hideArrow.setVisibility(View.INVISIBLE);
    	    	
    }
    
    /**
     * Set listener on window dismissed.
     */
    public void setDismissListener(DismissListener listener)
    {
    	// The menu registers itself, so onDismiss below can filter before forwarding to the given
    	// listener.
    	setOnDismissListener(this);
    	
    	dismissListener  = listener;
    }

	
	@Override 
	public void onDismiss()
	{
		// Fires for outside touches, list selections and direct dismiss calls, but not when an
		// action item's click closed the menu.
		if (!dismissed && dismissListener != null)
		{
			dismissListener.onDismiss2();
		}
	}
	
	/**
	 * Listener for item click
	 *
	 */
	public interface ActionMenuListener
	{
	    void onItemSelected(ActionMenu source, int pos, int actionId , List<MenuItem2> items2);
	}
	
	public interface DismissListener
	{
		void onDismiss2();
	}
    
}
