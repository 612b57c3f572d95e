/*
 * Backs the grid inside a WidgetListLayout grid row with BookFeatureView cards. updateItems copies
 * up to max WidgetInfo entries into the adapter's own list and records the section index. When
 * binding, getView wraps each entry in a TypedWidgetInfoItem that carries that index. Card views
 * come from the overridable createItemView hook.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;

public class WidgetListAdapter extends BaseAdapter {
    private List<WidgetInfo> items;
    private int count;

    private Context context;
    private SpiceManager requestManager;

    private int sectionId;

    public WidgetListAdapter(Context context, SpiceManager requestManager, WidgetClickHandler clickHandler) {
        items = new ArrayList<WidgetInfo>();
        this.context = context;
        this.clickHandler = clickHandler;
        this.requestManager = requestManager;
    }

    /**
     * Copies rather than keeps the given list, so the caller may change it afterwards. The count
     * is the smaller of max and the copied size: max 6 with 10 entries gives 6 cards.
     */
    public void updateItems(List<WidgetInfo> items, int sectionIndex, int max) {
        this.sectionId = sectionIndex;
        this.items.clear();

        for (int i = 0; i < items.size(); i++) {
            if (i == max) {
                break;
            }
            this.items.add(items.get(i));
        }

        this.count = max > this.items.size() ? this.items.size() : max;
        this.notifyDataSetChanged();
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

    private WidgetClickHandler clickHandler;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookFeatureView currentView = (BookFeatureView) convertView;
        if (currentView == null) {
            // A new card receives the current sectionId, while every bind wraps the item with the
            // latest index.
            currentView = (BookFeatureView) createItemView(context, requestManager, clickHandler, sectionId);
        }
        try {
            if (position <= count) {
                currentView.bind(new TypedWidgetInfoItem(items.get(position), sectionId));
            }
        } catch (Exception e) {
            // A failed bind is printed, and the view is still returned so the grid keeps its cell.
            e.printStackTrace();
        }
        return currentView;
    }

    /**
     * Subclasses can override this to return another kind of card, but getView casts the result to
     * BookFeatureView.
     */
    protected View createItemView(Context context, SpiceManager requestManager, WidgetClickHandler clickHandler, int sectionId) {
        return new BookFeatureView(context, requestManager, clickHandler, sectionId);
    }
}
