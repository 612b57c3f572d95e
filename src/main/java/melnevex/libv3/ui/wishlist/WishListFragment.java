/*
 * Fills the generic wish-list base with a concrete book or magazine load and a grid. loadBooks and
 * loadMagazines request the user's wish list with the parental-control setting, then show the
 * empty view or the grid and hand the result to setItems, ending any pull-to-refresh. The grid
 * adapter draws the fragment's items with BookFeatureView, a tap opens the item's deep link, and
 * scrolling to the last item asks the base for the next page. The items, refreshing, needsLoad,
 * loading, progressBar and requestManager it uses are shared with the base.
 */
package melnevex.libv3.ui.wishlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class WishListFragment extends melnevex.libv3.ui.fragment.WishListFragment<WidgetInfo> {
    /**
     * contentType is passed to the base and later to every BookFeatureView, TypedWidgetInfoItem
     * and deep-link call.
     */
    public WishListFragment(int contentType, TabCallbacks callbacks){
        super(contentType, callbacks);
    }
    @Override
    protected void loadBooks() {
        // The user id is turned into a string by concatenation, and the session chain is read
        // without null checks.
        String userId = "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        boolean isEnableParentalControl = false;
        // Parental control counts as off when the config has no context yet.
        if(MelnevexConfig.getInstance().getContext() != null){
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        // The 48 here matches the page size the scroll listener passes to onPageLoaded.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserWishBookInfo(0, 48, userId, 2, isEnableParentalControl);
        requestManager.execute(request, new RequestListener<GetUserWishBookInfoResult>() {
            @Override
            public void onRequestSuccess(GetUserWishBookInfoResult getUserWishBookInfoResult) {
                handleWishBooks(getUserWishBookInfoResult);
            }

            private void handleWishBooks(GetUserWishBookInfoResult getUserWishBookInfoResult) {
                progressBar.setVisibility(View.GONE);
                needsLoad = true;
                // An empty result shows the empty view; after a pull-to-refresh it also replaces
                // the current items and stops the refresh.
                if(getUserWishBookInfoResult.getResult().size() == 0){
                    showEmptyView();
                    if(refreshing) {
                        refreshing = false;
                        // Without a refresh, an empty result shows the empty view but leaves the
                        // previous items in place.
                        setItems(getUserWishBookInfoResult.getResult());
                        stopRefresh(true);
                    }
                    return;
                }
                showGrid();
                if(refreshing) {
                    refreshing = false;
                    setItems(getUserWishBookInfoResult.getResult());
                    stopRefresh(true);
                }else{
                    setItems(getUserWishBookInfoResult.getResult());
                }
            }

            // On failure the progress bar is hidden, the user is told and any refresh is stopped;
            // needsLoad stays unset, so the next start loads again.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.widget_load_error, Toast.LENGTH_SHORT).show();
                if(refreshing) {
                    refreshing = false;
                    stopRefresh(true);
                }
            }
        });
    }

    @Override
    protected void loadMagazines() {
        String userId = "" + UserManager
                .getInstance()
                .getSession()
                .getAccount()
                .getProfile()
                .getUserId();
        boolean isEnableParentalControl = false;
        if(MelnevexConfig.getInstance().getContext() != null){
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserWishMagazineInfo(0, 48, userId, 2, isEnableParentalControl);
        requestManager.execute(request, new RequestListener<GetUserWishMagazineInfoResult>() {
            @Override
            public void onRequestSuccess(GetUserWishMagazineInfoResult getUserWishMagazineInfoResult) {
                handleWishMagazines(getUserWishMagazineInfoResult);
            }

            // Same handling as for books: an empty result shows the empty view and replaces the
            // items only during a refresh, and a non-empty one shows the grid and always replaces
            // them.
            private void handleWishMagazines(GetUserWishMagazineInfoResult getUserWishMagazineInfoResult) {
                progressBar.setVisibility(View.GONE);
                needsLoad = true;
                if(getUserWishMagazineInfoResult.getResult().size() == 0){
                    showEmptyView();
                    if(refreshing) {
                        refreshing = false;
                        setItems(getUserWishMagazineInfoResult.getResult());
                        stopRefresh(true);
                    }
                    return;
                }
                showGrid();
                if(refreshing) {
                    refreshing = false;
                    setItems(getUserWishMagazineInfoResult.getResult());
                    stopRefresh(true);
                }else{
                    setItems(getUserWishMagazineInfoResult.getResult());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failure handling mirrors the book load: hide progress, toast, and end any
                // refresh without touching the items.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.widget_load_error, Toast.LENGTH_SHORT).show();
                if(refreshing) {
                    refreshing = false;
                    stopRefresh(true);
                }
            }
        });
    }

    private boolean hasSubListSubwidgets(WidgetRequestResult homeWidgetRequestResult) {
        try {
            if (homeWidgetRequestResult.getResult() == null) {
                return false;
            }
            if (homeWidgetRequestResult.getResult().getSubListSubwidgets() == null) {
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    @Override
    protected void onInitViews(){
        super.onInitViews();
        final GridView grid = (GridView) rootView.findViewById(R.id.wishListGrid);
        // Resource 0 is never inflated because getView is overridden, and getCount reads the
        // fragment's items list, not the ArrayAdapter's own storage, which stays empty.
        this.adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView view;
                // Recycled rows are reused as BookFeatureView; only a null convertView creates a
                // new view.
                if(convertView == null){
                    view = new BookFeatureView(getContext(), requestManager, presenter, contentType);
                }else{
                    view = (BookFeatureView) convertView;
                }
                // Each bind wraps the raw item with contentType so the view knows which kind of
                // item it shows.
                TypedWidgetInfoItem item = new TypedWidgetInfoItem(items.get(position),  contentType);
                view.bind(item);
                view.setPosition(position);
                return view;
            }

            @Override
            public int getCount() {
                if (items == null)
                    return 0;
                return items.size();
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list and the tapped position are passed, along with the item's
                // mature-content flag.
                DeepLinkRouter2.openLink(items.get(position).getLinkUrl(), items, position, getActivity(), requestManager, contentType, items.get(position) .isMatureContent());
            }
        });
        // The scroll listener is attached through the shared FragmentTabs instance rather than set
        // on the grid directly.
        FragmentTabs.getSharedInstance().attachToGridView(grid, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Request the next page once the last item is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero means nothing is on screen. With first 40, visible 8 and total 48,
                // lastInScreen is 48 and equals the total, so the next page is requested from
                // offset 48; the loading flag keeps later scroll events from requesting again
                // while it stays set.
                if (lastInScreen == 0)
                    return;
                if (lastInScreen == totalItemCount && !loading) {
                    loading = true;
                    onPageLoaded(totalItemCount, 48);
                }
            }
        });
    }

    @Override
    public void setWidgetListener(CompletionListener widgetListener) {
        super.setWidgetListener(widgetListener);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }
}
