/*
 * Backs a grid of WidgetCardView cards built from WidgetInfoServiceV4 data. updateItems wraps up
 * to max entries as ShopItem instances tagged with the section index, sets the count, starts a
 * price fetch over the same list and notifies observers. The fetch's result action notifies again
 * so the cards bind once more. getView builds cards through the overridable createItemView hook
 * and binds the item at each position.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.featured.WidgetCardView;
import melnevex.libv3.ui.feature.featured.WidgetInfoServiceV4Item;
import melnevex.libv3.ui.shopitem.ShopItem;

public class ServiceWidgetListAdapter extends BaseAdapter {
    private List<ShopItem> items;
    private int count;

    private FragmentActivity activity;
    private SpiceManager requestManager;

    private int sectionId;

    public ServiceWidgetListAdapter(FragmentActivity activity, SpiceManager requestManager, ContentAction.ActionBuilder clickHandler) {
        items = new ArrayList<>();
        this.activity = activity;
        this.clickHandler = clickHandler;
        this.requestManager = requestManager;
    }

    /**
     * Rebuilds the list from the first max entries. The count is the smaller of max and the copied
     * size: 7 entries with max 6 give 6 cards, and 4 entries with max 6 give 4. A max of 0 copies
     * nothing.
     */
    public void updateItems(List<WidgetInfoServiceV4> serviceItems, int sectionIndex, int max) {
        this.sectionId = sectionIndex;
        items.clear();

        for (int i = 0; i < serviceItems.size(); i++) {
            if (i == max) {
                break;
            }
            items.add(new WidgetInfoServiceV4Item(serviceItems.get(i), this.sectionId));
        }

        this.count = max > items.size() ? items.size() : max;

        fetchPrices(items);
        this.notifyDataSetChanged();
    }

    /**
     * An empty list starts no fetch. The fetcher receives this adapter's own item list, and when
     * its result action runs the adapter notifies observers so every visible card binds again.
     */
    private void fetchPrices(List<ShopItem> widgets) {
        if (widgets.size() == 0) {
            return;
        }
        PaysbuyPriceFetcher.with(requestManager).init(widgets, new AsyncResultAction<Void>() {
            @Override
            public void onResult(final Void nothing) {
                ServiceWidgetListAdapter.this.notifyDataSetChanged();
            }
        }).start();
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

    private ContentAction.ActionBuilder clickHandler;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The card keeps the section id it was created with, even after a later updateItems
        // changes sectionId.
        WidgetCardView currentView = (WidgetCardView) convertView;
        if (currentView == null) {
            currentView = (WidgetCardView) createItemView(activity, requestManager, clickHandler, sectionId);
        }
        try {
            if (position <= count) {
                currentView.bind(items.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentView;
    }

    protected View createItemView(FragmentActivity context, SpiceManager requestManager, ContentAction.ActionBuilder clickHandler, int sectionId) {
        return new WidgetCardView(context, requestManager, clickHandler, sectionId);
    }
}
