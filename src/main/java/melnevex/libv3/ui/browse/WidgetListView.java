/*
 * A LinearLayout that inflates the widget list layout into itself and shows widgets sorted by
 * title with sticky headers. Row clicks and filter spinner choices are not handled here. Both are
 * passed to the ShopWidgetListener, which must be set before either happens. setWidgets builds the
 * adapter and wires the list, and setContentType fills the spinner. The selected filter index is
 * sent along with every row click.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.common.util.WidgetComparators;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShopWidgetListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WidgetListView extends LinearLayout implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private View rootView;

	private List<WidgetInfo> widgets = null;

	private int contentType;

	private int mode;

	private WidgetListAdapter adapter;

	private Context context;

	private Spinner filterSpinner;

	/**
	 * Last spinner position chosen, 0 until the spinner reports a selection.
	 */
	private int selectedFilter;

	/**
	 * Static, so every instance shares the arrays; each constructor rebuilds them from its own
	 * context's resources.
	 */
	private static String[] bookFilterItems;

	private static String[] magazineFilterItems;

	/**
	 * Passed to each adapter that setWidgets creates.
	 */
	private ItemActionListener settings;

	public static final int MODE_BOOK = 0;

	public static final int MODE_MAGAZINE = 1;

	public static final int MODE_ALL = 0;

	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	private ShopWidgetListener listener;

	public WidgetListView(Context context, ItemActionListener settings, int contentType, int mode) {

		super(context);
		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		widgets = new ArrayList<>();
		bookFilterItems = new String[] { this.context.getResources()
				.getString(R.string.book_filter_primary), this.context.getResources()
				.getString(R.string.filter_secondary) };
		magazineFilterItems = new String[] { this.context.getResources()
				.getString(R.string.magazine_filter_primary), this.context.getResources()
				.getString(R.string.filter_secondary) };

		// With attachToRoot true, inflate returns this view itself, so later lookups through
		// rootView search the inflated children.
		rootView = layoutInflater.inflate(R.layout.widget_list, this, true);
		this.contentType = contentType;
		this.mode = mode;
		this.settings = settings;
	}

	public void setListener(ShopWidgetListener listener) {

		this.listener = listener;
	}

	/**
	 * A fresh adapter is built on every call and the list view is rewired. The animate flag goes
	 * only to that adapter.
	 */
	public void setWidgets(List<WidgetInfo> widgets, boolean animate) {

		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		this.adapter = new WidgetListAdapter(getContext(), this.widgets, settings, this.contentType, this.mode, animate);

		adapter.setData(this.widgets, this.contentType, this.mode);
		StickyListHeadersListView listView = (StickyListHeadersListView) rootView.findViewById(R.id.widget_list_view);
		listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		listView.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener) this);
		listView.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener) this);

		listView.setEmptyView(rootView.findViewById(R.id.empty_view));
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		listView.setAdapter(adapter);

		// Any exception from attaching to the shared tabs is swallowed, so the list stays usable.
		try {
			FragmentTabs.getSharedInstance()
					.attachToStickyList(listView, null);
		} catch (Exception e) {
		}
	}

	/**
	 * The adapter, if one exists, is given the new list and notified so rows and clicks match.
	 */
	public void updateWidgets(List<WidgetInfo> widgets) {

		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		if (adapter != null) {
			adapter.setData(this.widgets, this.contentType, this.mode);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * position must be a valid index and setWidgets must have created the adapter. The element is
	 * removed and re-inserted as the same object at the same index, so the order is unchanged. The
	 * placeholder WidgetInfo is replaced at once. notifyDataSetChanged redraws the row.
	 */
	public void setFollowState(int position, boolean isFollowed) {
		widgets.get(position)
				.setIsFollow(isFollowed);
		WidgetInfo info = new WidgetInfo();
		info = widgets.get(position);
		widgets.remove(position);
		widgets.add(position, info);
		adapter.notifyDataSetChanged();
	}

	public void setContentType(int contentType) {

		this.contentType = contentType;
		this.filterSpinner = (Spinner) this.findViewById(R.id.filter_spinner);

		// BOOK gets the book filter labels; every other content type gets the magazine labels.
		// Both arrays share the same second entry.
		if (this.contentType == ContentType.BOOK.getIntValue()) {

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, bookFilterItems);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.filterSpinner.setAdapter(spinnerArrayAdapter);
		} else {

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, magazineFilterItems);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.filterSpinner.setAdapter(spinnerArrayAdapter);
		}

		this.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			/**
			 * Called when a new item is selected (in the Spinner)
			 */
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// The index is stored for later row clicks and reported at once, with the current
				// content type read when the selection happens.
				selectedFilter = pos;
				listener.onPageChanged(pos, WidgetListView.this.contentType);
			}

			public void onNothingSelected(AdapterView<?> parent) {

				// Do nothing.
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// position indexes this.widgets, the same sorted list handed to the adapter, so the
		// reported widget matches the clicked row.
		listener.onWidgetSelected(widgets.get(position), this.contentType, this.selectedFilter, position);
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int itemPosition) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId,
			boolean currentlySticky) {

	}
}
