/*
 * Swipe-list adapter for storage usage rows. It reads items from the list given at construction
 * and creates each row as a UsageItemView. When filling a row, it shows the item, sets right-edge
 * dragging, and hands the pin button and the row to subclass callbacks that wire up the pin and
 * delete actions.
 */
package melnevex.lib.v3.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

public abstract class StorageUsageFragmentAdapter extends BaseSwipeAdapter {

	private Context mContext;
	private List<UsageItemTarget> mListUsageItem;

	StorageUsageFragmentAdapter(Context context, List<UsageItemTarget> list) {
		this.mContext = context;
		// The list is kept as given, so changes the owner makes to it change getCount and getItem.
		this.mListUsageItem = list;
		this.setMode(Attributes.Mode.Single);
	}

	@Override
	public int getCount() {
		return mListUsageItem.size();
	}

	@Override
	public UsageItemTarget getItem(int position) {
		return mListUsageItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

	@Override
	public void fillValues(int position, View convertView) {
		UsageItemTarget item = getItem(position);
		// The cast holds because generateView always creates a UsageItemView.
		UsageItemView itemView = (UsageItemView) convertView;
		itemView.setInfo(item);
		ImageView imgBtnPin = (ImageView) itemView
				.findViewById(R.id.btn_pin);
		// Called on every fill, so recycled rows get handlers for their current item.
		onClickPin(item, imgBtnPin);
		onClickDelete(item, itemView);

		SwipeLayout swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return new UsageItemView(mContext, ImageLoader.getInstance());
	}

	public abstract void onClickPin(UsageItemTarget item,
			ImageView imgBtnPinUsage);

	public abstract void onClickDelete(UsageItemTarget item,
			UsageItemView usageItemView);

}
