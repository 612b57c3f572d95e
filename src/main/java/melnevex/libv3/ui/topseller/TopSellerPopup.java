/*
 * Wraps a PopupBase window anchored to a view and fills its single ListView with one kind of data
 * at a time: menu items, a tree of widgets, a tree of categories, followers or chat messages, each
 * show or bind call replacing the list's adapter. In the two trees, tapping an entry that has
 * children swaps the list to that child list and turns the more button into a back control that
 * climbs one level per tap. Tapping a leaf reports its title, opens its link through the listeners
 * and dismisses the popup. show() sizes the list, places the window on whichever side of the
 * anchor has more room, positions the arrow and picks an animation style. The static isLoading
 * flag is shared by every instance and gates the load-more callback.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.ScreenUtils;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.dialog.MenuItem2;
import melnevex.lib.ui.dialog.PopupBase;
import melnevex.libv3.R;
import melnevex.libv3.callback.FollowListener;
import melnevex.libv3.callback.LinkOpener;
import melnevex.libv3.callback.WidgetListener;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;

/**
 * The type Top seller popup.
 */
public class TopSellerPopup extends PopupBase {

    /**
     * The Mode default.
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * The Mode compact.
     */
    public static final int MODE_COMPACT = 1;
    /**
     * The Mode full.
     */
    public static final int MODE_FULL = 2;
    /**
     * The Anim style one.
     */
    protected static final int ANIM_STYLE_ONE = 1;
    /**
     * The Anim style two.
     */
    protected static final int ANIM_STYLE_TWO = 2;
    /**
     * The Anim style three.
     */
    protected static final int ANIM_STYLE_THREE = 3;
    /**
     * The Anim style four.
     */
    protected static final int ANIM_STYLE_FOUR = 4;
    /**
     * The Anim style five.
     */
    protected static final int ANIM_STYLE_FIVE = 5;
    /**
     * Root of the popup content; every view lookup in this class searches inside it.
     */
    private final View contentView4;
    public static int selectedIndex;
    /**
     * The Is refreshing.
     */
    public static boolean isRefreshing;
    /**
     * The Is loading.
     */
    public static boolean isLoading;
    private final LayoutInflater inflater;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Animation choice read by applyAnimationStyle; a value that matches none of the ANIM_STYLE
     * constants, such as the default 0, leaves the window's animation unchanged.
     */
    private int popupStyle;
    private Context context;
    private ListView listView;
    private LinearLayout listContainer;
    private Button moreButton;
    private TextView titleView;
    /**
     * Called from the scroll listener when the list reaches its end, so it must be set before
     * setScrollListener takes effect.
     */
    private PositionListener loadMoreListener;
    /**
     * Root of the widget tree; findParentWidgets searches from here, so the sub lists must be the
     * same list objects held in this tree.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    /**
     * Root of the category tree that findParentCategories searches, matching sub lists by
     * identity.
     */
    private List<AudioBookInfo> categories = new ArrayList<>();
    private WidgetListener titleListener;
    /**
     * Whether setArrowPosition makes the chosen arrow visible; it stays false in the first two
     * constructors.
     */
    private boolean showArrows = false;
    private LinkOpener widgetSelectListener;
    private View anchorView;
    private FollowListener followListener;
    /**
     * Passed along when an entry titled "All" is opened: true at the top level after setWidgets or
     * after backing out to a non-empty top list, and false once the user has drilled into a sub
     * list.
     */
    private boolean showAll = true;
    private ArrayAdapter<MenuItem2> itemAdapter;
    /**
     * Set by the layout-only constructor; show() then skips adjustListHeight, which needs
     * listContainer.
     */
    private boolean isInline = false;
    private List<MenuItem2> items = new ArrayList<>();
    private ArrayAdapter<GetUserFollowInfo> followAdapter;
    private List<GetUserFollowInfo> followers;
    private List<ReviewsItem> reviews;
    /**
     * Grows through addChatItems and is read directly by the chat adapter, so its contents survive
     * adapter rebuilds until clearChatItems.
     */
    private List<ItemChatInfo> chatItems = new ArrayList<>();
    private ArrayAdapter<ItemChatInfo> chatAdapter;

    /**
     * Default constructor
     *
     * @param anchor the view on which to pin the popup window
     */
    public TopSellerPopup(View anchor) {
        // Uses the popupList layout and binds the list, its container, the more button and both
        // arrows, so the list methods and adjustListHeight can run.
        super(anchor);

        context = anchor.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView4 = (ViewGroup) inflater.inflate(R.layout.popupList, null);
        leftArrow = (ImageView) contentView4.findViewById(R.id.leftArrow);
        rightArrow = (ImageView) contentView4.findViewById(R.id.rightArrow);

        setContentView(contentView4);

        // Style five chooses a left, center or right animation from where the anchor sits
        // horizontally.
        this.popupStyle = ANIM_STYLE_FIVE;

        listView = (ListView) contentView4.findViewById(R.id.list);
        listContainer = (LinearLayout) contentView4.findViewById(R.id.listContainer);
        moreButton = (Button) contentView4.findViewById(R.id.moreButton);

    }

    /**
     * Constructor for an inline popup with a custom layout
     *
     * @param anchor the view on which to pin the popup window
     * @param layout the layout resource to inflate
     */
    public TopSellerPopup(View anchor, int layout) {
        super(anchor);
        // No list, arrows or more button are looked up here, so those fields stay null;
        // hideMoreButton, applyListSelector and setArrowPosition check for this and do nothing.
        isInline = true;
        anchorView = anchor;
        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView4 = inflater.inflate(layout, null);
        setContentView(contentView4);
        // Style three uses only the centered above/below animations and never reads rightArrow,
        // which this constructor leaves null.
        this.popupStyle = ANIM_STYLE_THREE;

    }

    /**
     * Instantiates a new Top seller popup.
     *
     * @param anchor     View
     * @param layout     Int
     * @param showArrows Boolean
     */
    public TopSellerPopup(View anchor, int layout, boolean showArrows) {
        super(anchor);
        this.showArrows = showArrows;
        anchorView = anchor;
        context = anchor.getContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView4 = (ViewGroup) inflater.inflate(layout, null);
        setContentView(contentView4);

        leftArrow = (ImageView) contentView4.findViewById(R.id.leftArrow);
        rightArrow = (ImageView) contentView4.findViewById(R.id.rightArrow);

        // The list fields are bound only for the two list layouts; for any other layout they stay
        // null and popupStyle keeps its default 0.
        setupLayout(layout);

    }

    private void setupLayout(int resourceId) {
        if (resourceId == R.layout.popupList || resourceId == R.layout.popupListVariant) {
            this.popupStyle = ANIM_STYLE_FIVE;
            listView = (ListView) contentView4.findViewById(R.id.list);
            listContainer = (LinearLayout) contentView4.findViewById(R.id.listContainer);
            moreButton = (Button) contentView4.findViewById(R.id.moreButton);
            // INVISIBLE keeps the button's space in the layout until a drill-down shows it;
            // hideMoreButton uses GONE instead.
            moreButton.setVisibility(View.INVISIBLE);
            titleView = (TextView) contentView4.findViewById(R.id.title);

        }
    }

    /**
     * Set scroll listener
     */
    public void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires once the last item is on screen. With first visible 15, 5 visible and 20
                // in total, 15 + 5 == 20, so onSelectionChanged receives 20, the constant 5 and
                // true. The non-zero total keeps an empty list from firing, and isLoading blocks
                // repeats until addChatItems passes false.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && (!isLoading) && (totalItemCount != 0)) {

                    // Set before the callback so that further scroll events during the load do not
                    // call it again; because the field is static, this also blocks every other
                    // instance.
                    isLoading = true;
                    loadMoreListener.onSelectionChanged(totalItemCount, 5, isLoading);

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Sets list view adapter properties and click listener
     */

    public void setItems(List<MenuItem2> items) {

        this.items = items;
        // The adapter reads the items field, so it stays tied to the list just assigned.
        listView.setAdapter(createItemAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setEnabled(false);

                MenuItem2 action = (MenuItem2) parent.getItemAtPosition(position);

            }

        });

    }

    /**
     * Instantiates a new Action adapter.
     */
    private ListAdapter createItemAdapter() {

        // Resource 0 is never used because getView is overridden; count and items come from the
        // items field, not from the ArrayAdapter's own storage, which stays empty.
        itemAdapter = new ArrayAdapter<MenuItem2>(context, 0) {

            /* (non-Javadoc)
             * @see android.widget.ArrayAdapter#getItem(int)
             */
            @Override
            public MenuItem2 getItem(int position) {

                return itemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates a new row on each call without reusing convertView.
                View destinationView = inflater.inflate(R.layout.popupListItem, null);

                TextView nameView = (TextView) destinationView.findViewById(R.id.name);

                nameView.setText(items.get(position).getLabel());

                return destinationView;

            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getCount()
             */
            @Override
            public int getCount() {

                return items.size();
            }

            /**
             * Item at MenuItem2.
             *
             * @param position the position
             * @return the action
             */
            public MenuItem2 itemAt(int position) {

                return items.get(position);
            }

        };

        return itemAdapter;

    }

    /**
     * Set list selector
     */
    public void applyListSelector() {

        // listView is null when the layout-only constructor was used, so the selector is skipped
        // there.
        if (listView != null) {
            listView.setSelector(context.getResources().getDrawable(R.drawable.listSelector));
        }

    }

    /**
     * Hide more button
     */
    private void hideMoreButton() {

        // moreButton is null with the layout-only constructor or with a layout that setupLayout
        // does not handle.
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

    }

    /**
     * Listener that is called when this popup window is dismissed.
     *
     * @param onDismissListener the listener
     */
    public void setOnDismissListener2(PopupWindow.OnDismissListener onDismissListener) {

        // popup is the window held by PopupBase; the listener is set on it directly.
        popup.setOnDismissListener(onDismissListener);

    }

    /**
     * Method to bind back button to category
     *
     * @param categories the list of category
     */
    private void bindBackToCategories(final List<AudioBookInfo> categories) {

        // The listener closes over the list being left; each tap shows that list again and rebinds
        // the button to that list's parent. Example: root R holds entry A whose children are S;
        // tapping A binds back to R and shows S. Tapping back then finds no parent for R, so the
        // button hides, showAll becomes true and R is shown.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Looks up the list that contains the captured one, starting from the root tree;
                // null means the captured list is the root itself or is not in the tree.
                List<AudioBookInfo> parentCategories = findParentCategories(TopSellerPopup.this.categories, categories);
                if (parentCategories == null) {
                    if (categories.size() > 0 && categories != null) {
                        showAll = true;
                    }
                    moreButton.setVisibility(View.GONE);
                } else {
                    // Rebinding before showing makes the next tap climb one more level.
                    bindBackToCategories(parentCategories);
                }
                showCategories(categories);

            }
        });
    }

    /**
     * Method to bind back button to widget link
     *
     * @param widgets the widgets
     */
    private void bindBackToWidgets(final List<WidgetInfo> widgets) {

        // Works like bindBackToCategories for the widget tree, and re-sorts the restored list
        // before showing it.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                List<WidgetInfo> parentWidgets = findParentWidgets(TopSellerPopup.this.widgets, widgets);
                if (parentWidgets == null) {
                    if (widgets.size() > 0 && widgets != null) {
                        showAll = true;
                    }

                    moreButton.setVisibility(View.GONE);
                } else {
                    bindBackToWidgets(parentWidgets);
                }

                // The sort happens in place, so the list keeps its identity and later
                // findParentWidgets lookups still match it.
                sortWidgets(widgets);
                showWidgets(widgets);

            }
        });
    }

    /**
     * Depth-first search for the list that directly holds an entry whose sub list is target.
     * Matching is by reference, so a copy with equal contents is not found. Entries without a sub
     * list are skipped.
     */
    private List<AudioBookInfo> findParentCategories(List<AudioBookInfo> level, List<AudioBookInfo> target) {
        if (level == null) {
            return null;
        }
        for (AudioBookInfo c : level) {
            List<AudioBookInfo> sub = c.getWidgets();
            if (sub == null) {
                continue;
            }
            if (sub == target) {
                return level;
            }
            List<AudioBookInfo> found = findParentCategories(sub, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first, reference-matching search over getSubListSubwidgets; it returns the
     * containing level, or null if none is found.
     */
    private List<WidgetInfo> findParentWidgets(List<WidgetInfo> level, List<WidgetInfo> target) {
        if (level == null) {
            return null;
        }
        for (WidgetInfo w : level) {
            List<WidgetInfo> sub = w.getSubListSubwidgets();
            if (sub == null) {
                continue;
            }
            if (sub == target) {
                return level;
            }
            List<WidgetInfo> found = findParentWidgets(sub, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Set title listener
     *
     * @param listener the listener
     */
    public void setTitleListener(WidgetListener listener) {
        this.titleListener = listener;
    }

    /**
     * Set widget select listener
     *
     * @param listener the listener
     */
    public void setWidgetSelectListener(LinkOpener listener) {
        this.widgetSelectListener = listener;
    }

    /**
     * Sets widgets.
     *
     * @param widgets List<WidgetInfo>
     */
    public void setWidgets(final List<WidgetInfo> widgets) {

        // A new root means a return to the top level, so the All flag and the hidden back button
        // are reset before the list is drawn.
        showAll = true;

        this.widgets = widgets;
        hideMoreButton();
        showWidgets(this.widgets);
    }

    /**
     * Sets categories.
     *
     * @param categories List<AudioBookInfo>
     */
    public void setCategories(final List<AudioBookInfo> categories) {

        // Unlike setWidgets, this leaves showAll as it is.
        this.categories = categories;
        hideMoreButton();
        showCategories(this.categories);
    }

    /**
     * Populates the list that displays widgets; a widget with sub widgets opens its sub list.
     */
    public void showWidgets(final List<WidgetInfo> widgets) {

        // Each call builds a new adapter over the given list; the click handler also captures that
        // list as the level to return to.
        final ArrayAdapter<WidgetInfo> adapter = new ArrayAdapter<WidgetInfo>(context, 0) {

            /* (non-Javadoc)
             * @see android.widget.ArrayAdapter#getItem(int)
             */
            @Override
            public WidgetInfo getItem(int position) {

                return itemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // convertView is recycled, so the arrow state below must be set on every bind.
                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.popupListItem, null);

                }

                TextView nameView = (TextView) convertView.findViewById(R.id.name);

                nameView.setText(itemAt(position).getTitle());

                ImageView arrow = (ImageView) convertView.findViewById(R.id.itemArrow);

                // Hides the arrow whenever the first entry is non-null, which clears state left on
                // a recycled row; the next check shows it only for entries with a non-empty sub
                // list.
                if (itemAt(0) != null) {
                    arrow.setVisibility(View.INVISIBLE);
                }

                if (itemAt(position).getSubListSubwidgets() != null) {
                    if (itemAt(position).getSubListSubwidgets().size() > 0) {
                        arrow.setVisibility(View.VISIBLE);
                    } else {
                        arrow.setVisibility(View.INVISIBLE);
                    }
                }

                return convertView;

            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getCount()
             */
            @Override
            public int getCount() {

                return widgets.size();
            }

            /**
             * Widget info at position.
             *
             * @param position the position
             * @return the widget info
             */
            public WidgetInfo itemAt(int position) {

                return widgets.get(position);
            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getItemId(int)
             */
            @Override
            public long getItemId(int position) {

                return position;
            }

        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null or empty sub list makes the entry a leaf: it is reported and opened, and
                // the popup closes. Otherwise the list drills down one level.
                if ((adapter.getItem(position).getSubListSubwidgets() == null) || (adapter.getItem(position).getSubListSubwidgets().size() <= 0)) {

                    sortWidgets(widgets);

                    // titleListener and widgetSelectListener must be set before a leaf is tapped.
                    titleListener.onTitleSelected(adapter.getItem(position).getTitle());

                    // An entry titled exactly "All" opens with the showAll flag, which is true at
                    // the top level and false inside a sub list.
                    if (adapter.getItem(position).getTitle().equals("All")) {
                        widgetSelectListener.openUrlWithFlag(adapter.getItem(position).getId(), showAll);
                    } else {
                        widgetSelectListener.openUrl(adapter.getItem(position).getId());
                    }

                    dismiss();
                } else {

                    // Shows the back button and binds it to the current list before the swap, so
                    // one tap returns here.
                    moreButton.setVisibility(View.VISIBLE);

                    bindBackToWidgets(widgets);

                    showAll = false;

                    // Sorts the sub list in place inside the widget tree, keeping its identity for
                    // findParentWidgets.
                    sortWidgets(adapter.getItem(position).getSubListSubwidgets());

                    showWidgets(adapter.getItem(position).getSubListSubwidgets());

                }

            }

        });

    }

    /**
     * Populate the list that displays categories.
     */
    public void showCategories(final List<AudioBookInfo> categories) {

        final ArrayAdapter<AudioBookInfo> adapter = new ArrayAdapter<AudioBookInfo>(context, 0) {

            /* (non-Javadoc)
             * @see android.widget.ArrayAdapter#getItem(int)
             */
            @Override
            public AudioBookInfo getItem(int position) {

                return itemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.popupListItem, null);

                }

                TextView nameView = (TextView) convertView.findViewById(R.id.name);

                nameView.setText(itemAt(position).getTitle());

                ImageView arrow = (ImageView) convertView.findViewById(R.id.itemArrow);

                // Same reset as in showWidgets; isWidgetsIncluded then sets the arrow either way,
                // so it shows exactly for entries that hold nested categories.
                if (itemAt(0) != null) {
                    arrow.setVisibility(View.INVISIBLE);
                }

                if (itemAt(position).isWidgetsIncluded() == true) {
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    arrow.setVisibility(View.INVISIBLE);
                }

                return convertView;

            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getCount()
             */
            @Override
            public int getCount() {

                return categories.size();
            }

            /**
             * Category at position.
             *
             * @param position the position
             * @return the category
             */
            public AudioBookInfo itemAt(int position) {

                return categories.get(position);
            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getItemId(int)
             */
            @Override
            public long getItemId(int position) {

                return position;
            }

        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // isWidgetsIncluded picks the path: false opens the entry's link URL and
                // dismisses; true drills into getWidgets() with the back button bound to the
                // current list.
                if (adapter.getItem(position).isWidgetsIncluded() == false) {

                    titleListener.onTitleSelected(adapter.getItem(position).getTitle());

                    widgetSelectListener.openUrl(adapter.getItem(position).getLinkUrl());

                    dismiss();
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    bindBackToCategories(categories);
                    showAll = false;
                    // Drills into the nested list; the back button leads up one level at a time.
                    showCategories(adapter.getItem(position).getWidgets());

                }
            }

        });

    }

    /**
     * Sets follow listener.
     *
     * @param listener the listener
     */
    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    /**
     * Sort widgets.
     *
     * @param widgets the widgets
     */
    private void sortWidgets(List<WidgetInfo> widgets) {

        // Sorts in place with WidgetInfoOrderComparator, which changes the order inside the
        // caller's list; that list may be part of the stored widget tree.
        Collections.sort(widgets, new WidgetInfoOrderComparator());

    }

    /**
     * Method to modify animation style manually
     *
     * @param style the style
     */
    public void setPopupStyle(int style) {
        // Takes effect on the next show(), where applyAnimationStyle reads it.
        this.popupStyle = style;
    }

    /**
     * Adjust list height.
     */
    private void adjustListHeight() {

        // Sizes the list container from the anchor's screen position. An anchor in the lower half
        // gets 70% of the height from the screen top to its bottom edge; otherwise the container
        // gets 90% of the height below the anchor. On a 2000 px screen, a 100 px anchor at y 1200
        // gives (1200 + 100) × 0.7 = 910, and the same anchor at y 300 gives (2000 − 400) × 0.9 =
        // 1440.
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        int location_y = location[1];
        int bottomMargin = anchor.getHeight();
        int screenHeight = ScreenUtils.dpToPx(context.getResources().getConfiguration().screenHeightDp, context);
        ViewGroup.LayoutParams params = listContainer.getLayoutParams();

        if (location_y > (screenHeight / 2)) {
            params.height = location_y + bottomMargin;
            params.height = (int) ((double) params.height * 0.7);
        } else {
            params.height = screenHeight - (location_y + bottomMargin);
            params.height = (int) ((double) params.height * 0.9);
        }

        listContainer.setLayoutParams(params);

    }

    /**
     * Show popup window
     */
    public void show() {

        // Inline popups keep their layout's own size and have no listContainer to adjust.
        if (!isInline) {
            adjustListHeight();
        }

        // preparePopup comes from PopupBase and runs before the content is measured.
        preparePopup();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        contentView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The measured size decides where the window goes.
        contentView4.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView4.getMeasuredHeight();
        int rootWidth = contentView4.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        /* Automatically determine where to arrange the popup window */
        int xPos;
        int yPos;

        // If the window would cross the right screen edge, it is aligned to the anchor's right
        // edge. For example, screen 1080, anchor left 900 and width 100, and content 300 wide give
        // 900 − (300 − 100) = 700. An anchor wider than the content centers it; otherwise the
        // window starts at the anchor's left.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The side with more room wins; when the room is equal, the window goes below.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {

            // When the content is taller than the room above, the window is placed near the top at
            // y 15, and the list height is cut to that room less the anchor height.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }

        } else {

            yPos = anchorRect.bottom;

            // Below the anchor, the list height is capped at the room under it.
            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = dyBottom;
            }

        }

        // Anchor center relative to the window's left edge, so the arrow points at the anchor.
        int arrowPos = anchorRect.centerX() - xPos;

        // The left arrow is used above the anchor and the right arrow below it.
        setArrowPosition((onTop ? R.id.leftArrow : R.id.rightArrow), arrowPos);
        // Passes the screen width and the anchor center; only style five uses them.
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        // The coordinates are absolute screen positions, hence NO_GRAVITY.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

    }

    /**
     * Sets followers.
     *
     * @param followers the followers
     */
    public void setFollowers(List<GetUserFollowInfo> followers) {
        // The follower adapter captures this same list, so removeFollower can edit it in place.
        this.followers = followers;
        showFollowers(this.followers);
    }

    /**
     * Remove follower .
     *
     * @param position the position
     */
    public void removeFollower(int position) {
        // Needs setFollowers first, because it edits that list and notifies the followAdapter
        // built there.
        if (this.followers.isEmpty()) {
            return;
        }
        this.followers.remove(position);
        followAdapter.notifyDataSetChanged();
    }

    /** Redraws the list the popup shows, whichever it is. */
    public void refresh() {
        // ArrayAdapter extends BaseAdapter, so this redraws whichever adapter a show or bind call
        // last set.
        if (listView != null && listView.getAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Refresh followers
     */
    public void refreshFollowers() {
        // followAdapter exists only after setFollowers has run.
        followAdapter.notifyDataSetChanged();

    }

    /**
     * Sets load more listener.
     *
     * @param listener the listener
     */
    public void setLoadMoreListener(PositionListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Method to populate the list that displays followers
     */
    private void showFollowers(final List<GetUserFollowInfo> followers) {

        followAdapter = new ArrayAdapter<GetUserFollowInfo>(context, 0) {

            /* (non-Javadoc)
             * @see android.widget.ArrayAdapter#getItem(int)
             */
            @Override
            public GetUserFollowInfo getItem(int position) {

                return itemAt(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.followerListItem, null);

                }

                TextView nameView = (TextView) convertView.findViewById(R.id.name);

                nameView.setText(followers.get(position).getName());

                final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progress);

                // Hidden on every bind so a recycled row does not keep another follower's spinner.
                bar.setVisibility(View.GONE);

                TextView unfollow = (TextView) convertView.findViewById(R.id.unfollow);

                unfollow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A visible spinner means a request for this row is pending, so repeat
                        // taps are ignored.
                        if (bar.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        // position is the one captured at bind time; the listener receives both
                        // the follower and its index.
                        onFollowerRemove(followers.get(position), position);
                        bar.setVisibility(View.VISIBLE);

                    }

                });

                return convertView;

            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getCount()
             */
            @Override
            public int getCount() {

                return followers.size();
            }

            /**
             * Follower at position.
             *
             * @param position the position
             * @return the follower info
             */
            public GetUserFollowInfo itemAt(int position) {

                return followers.get(position);
            }

            /* (non-Javadoc)
             * @see android.widget.Adapter#getItemId(int)
             */
            @Override
            public long getItemId(int position) {

                return position;
            }

        };

        listView.setAdapter(followAdapter);

    }

    /**
     * Delegates selection to listener
     *
     * @param selectedFollower the selected follower
     */
    private void onFollowerRemove(GetUserFollowInfo selectedFollower, int position) {

        // followListener must be set before an unfollow tap.
        followListener.onFollowUpdated(selectedFollower, position);

    }

    /**
     * Apply animation styles
     *
     * @param anchorX the screen width
     * @param pivotX  the anchor center x
     * @param onTop   the on top
     */
    private void applyAnimationStyle(int anchorX, int pivotX, boolean onTop) {
        // Styles one to four each use a fixed left, right, center or alternate pair and take the
        // above or below variant from onTop; any other value sets nothing.
        switch (popupStyle) {
            case ANIM_STYLE_ONE:
                popup.setAnimationStyle(onTop ? R.style.popupAboveLeft : R.style.popupBelowLeft);
                break;
            case ANIM_STYLE_TWO:
                popup.setAnimationStyle(onTop ? R.style.popupAboveRight : R.style.popupBelowRight);
                break;
            case ANIM_STYLE_THREE:
                popup.setAnimationStyle(onTop ? R.style.popupAboveCenter : R.style.popupBelowCenter);
                break;
            case ANIM_STYLE_FOUR:
                popup.setAnimationStyle(onTop ? R.style.popupAboveAlternate : R.style.popupBelowAlternate);
                break;
            case ANIM_STYLE_FIVE:
                // Style five compares the anchor center, less half the arrow width, with quarters
                // of the screen width. At 1080 px, values up to 270 count as left, 271 to 809 as
                // center, and 810 and up as right.
                int centerPos = pivotX - (rightArrow.getMeasuredWidth() / 2);

                if (centerPos <= (anchorX / 4)) //left
                {
                    popup.setAnimationStyle(onTop ? R.style.popupAboveLeft : R.style.popupBelowLeft);
                } else if (centerPos > (anchorX / 4) && centerPos < (3 * (anchorX / 4))) //center
                {
                    popup.setAnimationStyle(onTop ? R.style.popupAboveCenter : R.style.popupBelowCenter);
                } else //right
                {
                    popup.setAnimationStyle(onTop ? R.style.popupAboveRight : R.style.popupBelowRight);
                }

                break;
        }
    }

    /**
     * Position the arrow
     *
     * @param whichArrow the arrow
     * @param requestedX the x position
     */
    private void setArrowPosition(int whichArrow, int requestedX) {

        final View showArrow = (whichArrow == R.id.rightArrow) ? rightArrow : leftArrow;
        final View hideArrow = (whichArrow == R.id.rightArrow) ? leftArrow : rightArrow;

        // Arrows are missing with the layout-only constructor or with layouts that lack them, and
        // nothing is positioned then.
        if (leftArrow == null || rightArrow == null) {
            return;
        }
        // The right arrow's width is used for either arrow.
        final int arrowWidth = rightArrow.getMeasuredWidth();

        if (showArrows) {
            showArrow.setVisibility(View.VISIBLE);
        } else {
            showArrow.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

        // Centers the arrow on requestedX; requestedX 150 with a 40 px arrow gives a left margin
        // of 130.
        param.leftMargin = requestedX - arrowWidth / 2;

        // The other arrow is always hidden, whatever showArrows is.
        hideArrow.setVisibility(View.GONE);

    }

    /**
     * Adds chat items.
     *
     * @param addChatItems the add chat items
     * @param isloading    the isloading
     */
    public void addChatItems(List<ItemChatInfo> addChatItems, boolean isloading) {

        // Storing the given flag in the static isLoading re-arms the load-more trigger when the
        // flag is false.
        isLoading = isloading;
        // The list is only extended here; refreshChatList must follow for the list to redraw, and
        // chatAdapter exists only after showChatList.
        chatItems.addAll(addChatItems);

    }

    /**
     * Refresh chat list
     */
    public void refreshChatList() {

        chatAdapter.notifyDataSetChanged();

    }

    /**
     * Binds chat item to list view adapter
     */
    public void showChatList() {

        bindChatList(chatItems);

    }

    /**
     * Maps chat items to view components
     *
     * @param items the items
     */
    private void bindChatList(List<ItemChatInfo> items) {

        // getView and getCount read the chatItems field, so items added later appear after
        // refreshChatList without rebuilding this adapter.
        chatAdapter = new ArrayAdapter<ItemChatInfo>(context, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {

                    // Rows are ChatMessageView instances, reused when the list passes one back.
                    convertView = new ChatMessageView(getContext());
                }

                ((ChatMessageView) convertView).bind(chatItems.get(position));

                return convertView;
            }

            @Override
            public int getCount() {

                return chatItems.size();
            }

            @Override
            public long getItemId(int position) {

                return position;
            }

        };

        listView.setAdapter(chatAdapter);

    }

    /**
     * Clear chat items
     */
    public void clearChatItems() {
        // Clears without notifying the adapter; call refreshChatList afterwards if the list is on
        // screen.
        chatItems.clear();
    }

    /**
     * Gets content view.
     *
     * @return the content view
     */
    public View getContentView() {
        return this.contentView4;
    }

}
