/*
 * Backs a sticky-header list of widgets where each row shows a title and a follow or unfollow
 * button, and headers and fast-scroll sections come from each title's first character. setData
 * swaps the list and rebuilds the section arrays that getPositionForSection, getSectionForPosition
 * and getSections read, so those need an earlier setData with a non-empty list. Button taps go
 * through toggleFollow to the listener with the stored group and parent ids, and show the row's
 * progress bar until that row is bound again.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.appconfig.AppConfig;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter listing widgets with alphabetical sticky headers and follow buttons.
 */
public class WidgetListAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {

	private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
	private final Context context;
	private LayoutInflater inflater;
	private ItemActionListener callback;
	private int groupId;
	private int parentId;
	private boolean useAlternate;
	public WidgetListAdapter(Context context, List<WidgetInfo> widgets,
							 ItemActionListener callback,
							 int groupId, int parentId, boolean useAlternate) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.widgets = widgets;
		this.callback = callback;
		this.groupId = groupId;
		this.parentId = parentId;
		this.useAlternate = useAlternate;
	}

	/**
	 * Start index of each run of titles sharing a first character; stays null until setData
	 * receives a non-empty list.
	 */
	private int[] sectionPositions;

	/**
	 * Requires a non-empty list and non-empty titles. A new section starts wherever a title's
	 * first character differs from the previous one, so titles Apple, Axe, Bee, Cat, Cow give {0,
	 * 2, 3}; equal letters group only when adjacent.
	 */
	private int[] computeSectionPositions() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		char lastFirstChar = widgets.get(0).getTitle().charAt(0);
		result.add(0);
		for (int i = 1; i < widgets.size(); i++) {
			if (widgets.get(i).getTitle().charAt(0) != lastFirstChar) {
				lastFirstChar = widgets.get(i).getTitle().charAt(0);
				result.add(i);
			}
		}

		int[] ret = new int[result.size()];
		for (int i = 0; i < result.size(); i++) {
			ret[i] = result.get(i);
		}
		return ret;
	}

	/**
	 * Parallel to sectionPositions: the first character of the title at each section start, in the
	 * same case as the title.
	 */
	private Character[] sectionLetters;

	private Character[] computeSectionLetters() {
		Character[] letters = new Character[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			letters[i] = widgets.get(sectionPositions[i]).getTitle().charAt(0);
		}
		return letters;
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
		// Ids are list positions, so they do not follow an item when setData reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ItemViewHolder();
			view = inflater.inflate(
					R.layout.widgetItem, parent,
					false);
			holder.titleView = (TextView) view
					.findViewById(R.id.titleView);
			holder.followLabel = (TextView) view
					.findViewById(R.id.followLabel);
			holder.followButton = (RelativeLayout) view
					.findViewById(R.id.followButton);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		// A recycled row may still show the spinner from an earlier tap, so every bind hides it
		// first.
		holder.progressBar.setVisibility(View.GONE);

		// style branches currently apply no changes
		if (AppConfig.groupStyleEnabled) {
			if (groupId == 2) {
			}
		}
		else {
			if (!useAlternate) {
			}
		}


		if (widgets.get(position).getIsFollow()) {
			setBackgroundCompat(holder.followButton, context.getResources().getDrawable(R.drawable.unfollowBackground));
			holder.followLabel.setText("Unfollow");
		} else {
			setBackgroundCompat(holder.followButton, context.getResources().getDrawable(R.drawable.followBackground));
			holder.followLabel.setText("Follow");
		}

		if(widgets.size() != 0)
		holder.titleView.setText(widgets.get(position).getTitle());

		 final ItemViewHolder clickHolder = holder;

		 // Set again on each bind so the listener captures this row's current position rather than
		 // the one the recycled view last showed.
		 view.findViewById(R.id.followButton).setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
				// A list made without a listener has no one to follow through, so the tap does nothing.
				if (callback == null)
					return;
				toggleFollow(widgets.get(position), position);

				clickHolder.progressBar.setVisibility(View.VISIBLE);

		 	}
		 });

		return view;
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(View view, Drawable drawable){
		// View.setBackground exists only from API 16; older devices take the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16){
			view.setBackground(drawable);
		} else view.setBackgroundDrawable(drawable);
	}

	class ItemViewHolder {
		TextView titleView;
		TextView followLabel;
		RelativeLayout followButton;
		ProgressBar progressBar;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(
					R.layout.widgetHeader, parent, false);

			holder.letterView = (TextView) convertView
					.findViewById(R.id.letterView);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		char headerChar = widgets.get(position).getTitle()
				.subSequence(0, 1).charAt(0);
		String headerString;
		if (headerChar % 2 == 0) {
			headerString = headerChar + "\n";
		} else {
			headerString = headerChar + "\n";
		}

		// Upper-casing here matches getHeaderId, so a lowercase title shows the same letter as the
		// header it is grouped under.
		holder.letterView.setText(headerString.toUpperCase());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Upper-casing makes titles starting with 'a' and 'A' share one header id, so they share
		// one sticky header.
		return Character.toUpperCase(widgets.get(position).getTitle()
				.subSequence(0, 1).charAt(0));
	}

	class HeaderViewHolder {
		TextView letterView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with sectionPositions {0, 2, 3}, section 5 maps to
		// index 2 and returns 3, and section -1 returns 0.
		if (section >= sectionPositions.length) {
			section = sectionPositions.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start greater than the position: with {0, 2, 3},
		// position 1 stops at i = 1 and gives 0, while position 4 passes every start and gives 2.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionLetters;
	}

	/**
	 * Replaces the list even when empty, but then returns early: section arrays keep their old
	 * values, and the change is still notified so the list view is refreshed.
	 */
	public void setData(List<WidgetInfo> widgets, int groupId, int parentId) {
		this.widgets = widgets;
		if (this.widgets.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		this.groupId = groupId;
		this.parentId = parentId;
		sectionPositions = computeSectionPositions();
		sectionLetters = computeSectionLetters();
		notifyDataSetChanged();
	}

	/**
	 * Picks the callback from the item's current follow flag without changing it, so the button
	 * label only flips when a later bind sees the updated flag.
	 */
	private void toggleFollow(WidgetInfo page, int pos) {
		if (page.getIsFollow()) {
			callback.onItemUnfollow(groupId, parentId, page, pos);
		} else {
			callback.onItemFollow(groupId, parentId, page, pos);
		}
	}
}
