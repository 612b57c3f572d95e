/*
 * Shows the user's followed books or magazines as a paged grid of widgets fetched through
 * RoboSpice. Loading starts from a follow widget whose sub-widgets are the sort variants, and
 * onWidgetResult applies the server's default sort. From there, onSortSelected turns a sort index
 * and the current filter into a widget id, onTagSelected fetches that widget's first items into
 * displayedItems, and scrolling to the end calls onLoadRange to append 48 more from the same
 * widget. The adapter reads displayedItems directly, so setItems only has to replace the list and
 * notify. The loading flag keeps scrolling from issuing a second page request while one is
 * pending.
 */
package melnevex.libv3.ui.followlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.ui.fragment.WidgetListFragment;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class FollowListFragment extends WidgetListFragment<WidgetInfo> {
    /** The sort variants' sub-widgets of the follow widget, and the widget whose pages are loaded. */
    private List<WidgetInfo> subWidgets = new ArrayList<>();
    /**
     * Widget id last passed to onTagSelected, including any .desc and filter suffix; onLoadRange
     * pages from it.
     */
    private String currentWidgetId;

    public FollowListFragment(int mStyle, TabCallbacks callbacks)
    {
        super(mStyle,callbacks);
    }
    @Override
    protected void loadBookContent()
    {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.follow_book");

        // The cache key embeds the widget id and the expiry is five minutes, so a repeat load
        // within that window can be answered from RoboSpice's cache instead of the network.
        spiceManager.execute(request,"key_v3_melnevex_get_by_widget"+"0.follow_book" , AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object widgetRequestResult) {
                handleFollowResult((WidgetRequestResult) widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                hideProgress();
                Toast.makeText(getActivity(), R.string.widget_load_error, Toast.LENGTH_SHORT).show();
            }
            // Progress is hidden before the check, so a result that fails hasSubWidgets ends
            // loading with nothing shown and no message.
            public void handleFollowResult(WidgetRequestResult result) {
                hideProgress();
                if(!hasSubWidgets(result))
                    return;
                onWidgetResult(result);
            }

        });

    }
    @Override
    protected void loadOtherContent() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.follow_magazine");

        // Same flow as loadBookContent, for the magazine follow widget under its own cache key.
        spiceManager.execute(request,"key_v3_melnevex_get_by_widget" + "0.follow_magazine", AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object widgetRequestResult) {
                handleFollowResult((WidgetRequestResult) widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                hideProgress();
                Toast.makeText(getActivity(), R.string.widget_load_error, Toast.LENGTH_SHORT).show();
            }
            public void handleFollowResult(WidgetRequestResult result) {
                hideProgress();
                if(!hasSubWidgets(result))
                    return;
                onWidgetResult(result);
            }

        });
    }
    @Override
    protected void onWidgetResult(WidgetRequestResult result)
    {
        // Maps the server's default sort name to a sort index: Rank is 1, Date is 2, Price is 3
        // and Title is 4. Any other name uses 0, which leaves sortMode and the sort selection
        // unchanged.
        widgetResult = result;
        // Stored before any sort is applied, because onSortSelected reads subWidgets to pick the
        // widget id.
        subWidgets = result.getResult().getSubListSubwidgets();
        if(widgetResult.getResult().getDefaultSort().equals("Date"))
        {
            // sortMode is also assigned after the call because onSortSelected returns before
            // setting it when subWidgets is empty; the assignment keeps the sort buttons in step
            // either way.
            onSortSelected(2);
            sortMode = 2;
            updateSortButtons();

        }
        else if(widgetResult.getResult().getDefaultSort().equals("Rank"))
        {
            onSortSelected(1);
            sortMode = 1;
            updateSortButtons();
        }
        else if(widgetResult.getResult().getDefaultSort().equals("Price"))
        {
            onSortSelected(3);
            sortMode = 3;
            updateSortButtons();
        }
        else if(widgetResult.getResult().getDefaultSort().equals("Title"))
        {
            onSortSelected(4);
            sortMode = 4;
            updateSortButtons();
        }
        else {
            onSortSelected(0);
        }
    }

    @Override
    protected void onSortSelected(int sort_type) {
        // With no sort variants there is nothing to load: registered users see the empty state,
        // and others keep the current view.
        if (subWidgets.isEmpty()) {
            if(UserManager.getInstance().getSession().isRegistered()) {
                showEmptyState();
                return;
            }
            return;
        }

        sortMode = sort_type;
        // Sort index n from 0 to 4 uses sub-widget n, so the list needs at least n+1 entries, and
        // the suffix for the current filterMode is appended last. For example, sort 2 with a
        // sub-widget id of ab and a suffix of .f requests ab.f under the tag myfollow_dateab.f.
        String suffix = getFilterSuffix(filterMode);
        switch (sortMode) {
            case 0: {
                String widgetId = subWidgets.get(0).getId() + suffix;
                currentTag = "myfollow_default" + widgetId;
                SORT_KEY_DEFAULT = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 1: {
                String widgetId = subWidgets.get(1).getId() + suffix;
                currentTag = "myfollow_rank" + widgetId;
                SORT_KEY_RANK = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 2: {
                String widgetId = subWidgets.get(2).getId() + suffix;
                currentTag = "myfollow_date" + widgetId;
                SORT_KEY_DATE = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 3: {
                String widgetId = subWidgets.get(3).getId() + suffix;
                currentTag = "myfollow_price" + widgetId;
                SORT_KEY_PRICE = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 4: {
                String widgetId = subWidgets.get(4).getId() + suffix;
                currentTag = "myfollow_title" + widgetId;
                SORT_KEY_TITLE = currentTag;
                onTagSelected(widgetId);
            }
            break;

            // Descending variants of rank, date, price and title
            case 5: {
                // Indices 5 to 8 reuse sub-widgets 1 to 4 and insert .desc before the filter
                // suffix, so sort 6 with id ab and suffix .f requests ab.desc.f.
                String widgetId = subWidgets.get(1).getId() + ".desc" + suffix;
                currentTag = "myfollow_invertrank" + widgetId;
                SORT_KEY_INVERT_RANK = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 6: {
                String widgetId = subWidgets.get(2).getId() + ".desc" + suffix;
                currentTag = "myfollow_invertdate" + widgetId;
                SORT_KEY_INVERT_DATE = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 7: {
                String widgetId = subWidgets.get(3).getId() + ".desc" + suffix;
                currentTag = "myfollow_invertprice" + widgetId;
                SORT_KEY_INVERT_PRICE = currentTag;
                onTagSelected(widgetId);
            }
            break;
            case 8: {
                String widgetId = subWidgets.get(4).getId() + ".desc" + suffix;
                currentTag = "myfollow_inverttitle" + widgetId;
                SORT_KEY_INVERT_TITLE = currentTag;
                onTagSelected(widgetId);
            }
            break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;

        }
        // Reset here because a new sort starts from the first page; setItems clears it again when
        // that page arrives.
        loading = false;
    }
    @Override
    protected void onTagSelected(String mWidgetId) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(mWidgetId);
        currentWidgetId = mWidgetId;
        // Executed without a cache key, so every sort change fetches fresh data.
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object result) {
                handleWidgetResult((WidgetRequestResult) result);
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                hideProgress();
                releaseDialogs();
                // Replaces rather than appends: the first page of a new widget discards any items
                // paged in for the previous one.
                displayedItems = result.getResult().getSubListSubwidgets();

                if (displayedItems.isEmpty()) {
                    showEmptyState();
                } else {
                    setItems(displayedItems);
                    showContent();
                }
                // Failures leave loaded unset, so the next start loads again.
                loaded = true;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                hideProgress();
                releaseDialogs();
                Toast.makeText(getActivity(), R.string.widget_load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void initAdditionalViews() {
        // Setup grid view
        GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The adapter's own storage stays empty; getView and getCount read displayedItems, which
        // is why setItems only needs notifyDataSetChanged.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView v;
                // Reuses the recycled BookFeatureView when the grid offers one, and only rebinds
                // its data.
                if (convertView == null) {
                    v = new BookFeatureView(getContext(),spiceManager,clickHandler,contentType);
                }
                else {
                    v = (BookFeatureView) convertView;
                }
                v.bind(new TypedWidgetInfoItem(displayedItems.get(position),contentType));
                return v;
            }

            @Override
            public int getCount() {
                // getCount returns 0 until the first load assigns displayedItems.
                if (displayedItems == null)
                    return 0;
                else
                    return displayedItems.size();
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Hands the router the whole list and the tapped position, along with the item's
                // link and mature-content flag.
                DeepLinkRouter2.openLink(displayedItems.get(position).getLinkUrl(),displayedItems,position,getActivity(),spiceManager,contentType,displayedItems.get(position).isMatureContent());
            }
        });

        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem 20 plus 28 visible gives 48; when totalItemCount is also 48 the
                // end is showing, and onLoadRange(48, 48) asks for the next 48.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (lastInScreen == 0) {
                    return; // No items yet.
                }

                if ((lastInScreen == totalItemCount) && !loading) {
                    // Set before the request so further scroll events during the fetch do not
                    // queue duplicate pages; setItems clears it when the page arrives.
                    loading = true;
                    onLoadRange(totalItemCount, 48);
                }
            }
        });

    }
    @Override
    protected void onLoadRange(int start, int numSub)
    {
        // Reads currentWidgetId, so paging continues the widget last chosen by onTagSelected.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(currentWidgetId, start, numSub);

        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object subWidgetsResult) {
                handleSubWidgetResult((SubWidgetRequestResult) subWidgetsResult);
            }

            @Override
            public void onRequestFailure(SpiceException e) {

            }

            public void handleSubWidgetResult(SubWidgetRequestResult result) {
                // An empty page returns before setItems, so loading stays true and further
                // scrolling requests no more pages until a sort reload resets it.
                if(result.getResult().size() == 0)
                    return;
                // Appends to the same list the adapter reads; setItems then notifies the grid and
                // clears loading.
                displayedItems.addAll(result.getResult());
                setItems(displayedItems);
            }
        });
    }
    @Override
    protected void setItems(List<WidgetInfo> result) {
        displayedItems = result;
        adapter.notifyDataSetChanged();
        loading = false;
    }
    @Override
    protected void onItemsLoaded(String mWidgetId, String mOrderId, List<WidgetInfo> mData, int mType) {

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    @Override
    protected void reloadList() {
        // Re-runs the current sort, which rebuilds the widget id with the present filter suffix
        // and reloads from the first page.
        onSortSelected(sortMode);
    }
}
