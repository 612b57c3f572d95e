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

/**
 * Grid of followed items. The server returns one widget whose sub-widgets are the sort variants,
 * and each sort loads one of those sub-widgets by id.
 */
public class FollowListFragment extends WidgetListFragment<WidgetInfo> {
    public FollowListFragment(int mStyle, TabCallbacks callbacks)
    {
        super(mStyle,callbacks);
    }
    @Override
    protected void loadFollowBook()
    {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.follow_book");

        // The cache key includes the widget id, so follow-book and follow-magazine results are
        // cached separately for five minutes.
        spiceManager.execute(request,"key_v3_melnevex_get_by_widget"+"0.follow_book" , AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object widgetRequestResult) {
                handleFollowResult((WidgetRequestResult) widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException e) {

            }
            public void handleFollowResult(WidgetRequestResult result) {
                hideProgress();
                // Progress is hidden before the validity check, so an invalid result still clears
                // the spinner and then leaves the list unchanged.
                if(!isValidResult(result))
                    return;
                onWidgetLoaded(result);
            }

        });

    }
    @Override
    protected void loadFollowMagazine() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.follow_magazine");

        spiceManager.execute(request,"key_v3_melnevex_get_by_widget" + "0.follow_magazine", AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object widgetRequestResult) {
                handleFollowResult((WidgetRequestResult) widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException e) {

            }
            public void handleFollowResult(WidgetRequestResult result) {
                hideProgress();
                if(!isValidResult(result))
                    return;
                onWidgetLoaded(result);
            }

        });
    }
    @Override
    protected void onWidgetLoaded(WidgetRequestResult result)
    {
        // Maps the server's default sort name to a sort index: Rank is 1, Date is 2, Price is 3
        // and Title is 4. Any other name uses 0, which leaves sortType and the sort selection
        // unchanged.
        widgetResult = result;
        subWidgets = result.getResult().getSubListSubwidgets();
        // equals is called on getDefaultSort(), so a null default sort throws here.
        if(widgetResult.getResult().getDefaultSort().equals("Date"))
        {
            applySort(2);
            sortType = 2;
            updateSortSelection();

        }
        else if(widgetResult.getResult().getDefaultSort().equals("Rank"))
        {
            applySort(1);
            sortType = 1;
            updateSortSelection();
        }
        else if(widgetResult.getResult().getDefaultSort().equals("Price"))
        {
            applySort(3);
            sortType = 3;
            updateSortSelection();
        }
        else if(widgetResult.getResult().getDefaultSort().equals("Title"))
        {
            applySort(4);
            sortType = 4;
            updateSortSelection();
        }
        else {
            applySort(0);
        }
    }

    @Override
    protected void applySort(int sort_type) {
        // With no sub-widgets there is nothing to load. A logged-in user sees the no-following
        // view, while a logged-out user sees nothing new.
        if (subWidgets.isEmpty()) {
            if(UserManager.getInstance().getSession().isLoggedIn()) {
                showNoFollowing();
                return;
            }
            return;
        }

        sortType = sort_type;
        // Sub-widgets are indexed by position: 0 is default, 1 rank, 2 date, 3 price and 4 title.
        // Indices 1 to 4 assume the server sends at least five entries; a shorter list throws
        // IndexOutOfBoundsException.
        String suffix = buildWidgetSuffix(widgetFilter);
        switch (sortType) {
            case 0: {
                String widgetId = subWidgets.get(0).getId() + suffix;
                // Each sort stores its key in its own field, so the fragment can later tell which
                // sort a key belongs to. For example, sub-widget "abc" with suffix "" gives
                // "myfollow_defaultabc".
                currentSortKey = "myfollow_default" + widgetId;
                defaultSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 1: {
                String widgetId = subWidgets.get(1).getId() + suffix;
                currentSortKey = "myfollow_rank" + widgetId;
                rankSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 2: {
                String widgetId = subWidgets.get(2).getId() + suffix;
                currentSortKey = "myfollow_date" + widgetId;
                dateSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 3: {
                String widgetId = subWidgets.get(3).getId() + suffix;
                currentSortKey = "myfollow_price" + widgetId;
                priceSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 4: {
                String widgetId = subWidgets.get(4).getId() + suffix;
                currentSortKey = "myfollow_title" + widgetId;
                titleSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;

            // Descending variants of rank, date, price and title
            case 5: {
                String widgetId = subWidgets.get(1).getId() + ".desc" + suffix;
                currentSortKey = "myfollow_invertrank" + widgetId;
                invertRankSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 6: {
                String widgetId = subWidgets.get(2).getId() + ".desc" + suffix;
                currentSortKey = "myfollow_invertdate" + widgetId;
                invertDateSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 7: {
                String widgetId = subWidgets.get(3).getId() + ".desc" + suffix;
                currentSortKey = "myfollow_invertprice" + widgetId;
                invertPriceSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            case 8: {
                String widgetId = subWidgets.get(4).getId() + ".desc" + suffix;
                currentSortKey = "myfollow_inverttitle" + widgetId;
                invertTitleSortKey = currentSortKey;
                loadWidget(widgetId);
            }
            break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;

        }
        // This clears the paging flag even when the sort index is unknown, so scrolling can
        // trigger loadMore again.
        loading = false;
    }
    @Override
    protected void loadWidget(String mWidgetId) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(mWidgetId);
        // Recorded before the request so that loadMoreSubWidgets pages the same widget the user
        // selected.
        currentWidgetId = mWidgetId;
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object result) {
                handleWidgetResult((WidgetRequestResult) result);
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                hideProgress();
                resetViews();
                // Replaces the list instead of appending to it, so switching sort discards earlier
                // pages.
                widgetList = result.getResult().getSubListSubwidgets();

                if (widgetList.isEmpty()) {
                    showEmptyView();
                } else {
                    updateList(widgetList);
                    showListView();
                }
                // Failures leave loaded and the progress indicator unchanged, because
                // onRequestFailure is empty.
                loaded = true;
            }

            @Override
            public void onRequestFailure(SpiceException e) {

            }
        });
    }
    @Override
    protected void setupGrid() {
        // Setup grid view
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView v;
                // Views are recycled. Only a null convertView creates a new BookFeatureView, and
                // bind() then overwrites all of its content.
                if (convertView == null) {
                    v = new BookFeatureView(getContext(),spiceManager,itemStyle,contentType);
                }
                else {
                    v = (BookFeatureView) convertView;
                }
                v.bind(new TypedWidgetInfoItem(widgetList.get(position),contentType));
                return v;
            }

            @Override
            public int getCount() {
                // getCount returns 0 until the first load assigns widgetList.
                if (widgetList == null)
                    return 0;
                else
                    return widgetList.size();
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DeepLinkRouter2.route(widgetList.get(position).getLinkUrl(),widgetList,position,getActivity(),spiceManager,contentType,((WidgetInfo)widgetList.get(position)).isMatureContent());
            }
        });

        FragmentTabs.getSharedInstance().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {


            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastInScreen is one past the last visible index. For example, first 40 with 8
                // visible gives 48, which equals a total of 48 and so triggers the next page.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (lastInScreen == 0) {
                    return; // No items yet.
                }

                // The loading flag stops repeated onScroll calls from starting duplicate page
                // requests. updateList and applySort clear it.
                if ((lastInScreen == totalItemCount) && !loading) {
                    loading = true;
                    // The next page starts at the current count and requests 48 items.
                    loadMoreSubWidgets(totalItemCount, 48);
                }
            }
        });

    }
    @Override
    protected void loadMoreSubWidgets(int start, int numSub)
    {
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
                // An empty page leaves loading true, so no further page requests are made after
                // the end of the data is reached. A failed request has the same effect.
                if(result.getResult().size() == 0)
                    return;
                // Appends the new page to the same list the adapter reads from, and then notifies
                // the adapter.
                widgetList.addAll(result.getResult());
                updateList(widgetList);
            }
        });
    }
    @Override
    protected void updateList(List<WidgetInfo> result) {
        widgetList = result;
        adapter.notifyDataSetChanged();
        loading = false;
    }
    @Override
    protected void showWidgetData(String mWidgetId, String mOrderId, List<WidgetInfo> mData, int mType) {

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    @Override
    protected void reloadData() {

    }
}
