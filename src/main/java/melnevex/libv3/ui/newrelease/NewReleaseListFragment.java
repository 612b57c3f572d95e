/*
 * Shows new-release books or magazines in a grid, with a sort bar and pages that load as the user
 * scrolls. loadBooks or loadMagazines fetches a top-level widget whose sub widgets are the sort
 * options. Their titles fill the sort ids and show the matching buttons. The response is stored in
 * widgetResult and pendingItems, and the default sort is applied. setSortState turns a sort state
 * into a sub widget id and a cache key, and loadSorted fetches that id's items and rebuilds the
 * grid. Scrolling to the end calls loadMoreItems, which pages through pendingQuery 48 items at a
 * time and appends to the shared items list.
 */
package melnevex.libv3.ui.newrelease;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.BaseContentListFragment;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class NewReleaseListFragment extends BaseContentListFragment<WidgetInfo> {

    /**
     * Latest top-level widget response; selectDefaultSort reads its default sort title and sub
     * widget list, so setWidgetResult must run before applyDefaultSort.
     */
    private WidgetRequestResult widgetResult;

    public NewReleaseListFragment(final int contentType, TabCallbacks callbacks) {
        super(contentType, callbacks);
        // These prefixes begin lastQuery and the sort cache keys in setSortState, which keeps this
        // fragment's cached sorts apart from other lists that share the base class.
        SORT_DEFAULT_VALUE = "newrelease_default";
        SORT_RANK_VALUE = "newrelease_rank";
        SORT_INVERT_RANK_VALUE = "newrelease_invertrank";
        SORT_DATE_VALUE = "newrelease_date";
        SORT_INVERT_DATE_VALUE = "newrelease_invertdate";
        SORT_PRICE_VALUE = "newrelease_price";
        SORT_INVERT_PRICE_VALUE = "newrelease_invertprice";
        SORT_TITLE_VALUE = "newrelease_title";
        SORT_INVERT_TITLE_VALUE = "newrelease_inverttitle";
    }

    @Override
    protected void restoreCore() { }

    @Override
    protected String getGoogleAnalyticsScreenName() { return null; }

    @Override
    protected void loadBooks() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.newrelease_book");
        // The fixed cache key lets a repeat load within CACHE_DURATION reuse the stored response
        // instead of calling the service again.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget0.newrelease_book", AppConfig.Timeouts.CACHE_DURATION, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                stopRefreshing();
            }

            @Override
            public void onRequestSuccess(Object o) {
                handleWidgetResult((WidgetRequestResult) o);
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                stopRefreshing();
                dismissLoading();
                // A response with no result or no sub widget list only ends the refresh and
                // loading indicators and leaves the current grid as it is.
                if (!hasSubWidgets(result)) return;

                if (result.getResult().getSubListSubwidgets() != null) {
                    assignSortIds(result.getResult().getSubListSubwidgets());
                    setWidgetResult(result);
                    // The default sort starts the request
                    // for the first page of items.
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void loadMagazines() {
        // Same flow as loadBooks but for the magazine widget; on failure it only stops refreshing
        // and prints nothing.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID("0.newrelease_magazine");
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget0.newrelease_magazine", AppConfig.Timeouts.CACHE_DURATION, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleWidgetResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                stopRefreshing();
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                dismissLoading();
                stopRefreshing();
                if (!hasSubWidgets(result)) return;

                if (result.getResult().getSubListSubwidgets() != null) {
                    assignSortIds(result.getResult().getSubListSubwidgets());
                    setWidgetResult(result);
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    /**
     * Titles are matched exactly and case-sensitively, and any other title is ignored. If a title
     * appears twice, the later id wins. Default and Rank both reveal the first button.
     */
    private void assignSortIds(List<WidgetInfo> subWidgets) {
        for (int i = 0; i < subWidgets.size(); i++) {
            if ("Default".equals(subWidgets.get(i).getTitle())) {
                this.defaultSortId = subWidgets.get(i).getId();
                sortButtonFirst.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(subWidgets.get(i).getTitle())) {
                this.rankSortId = subWidgets.get(i).getId();
                sortButtonFirst.setVisibility(View.VISIBLE);
            } else if ("Date".equals(subWidgets.get(i).getTitle())) {
                this.dateSortId = subWidgets.get(i).getId();
                sortButtonSecond.setVisibility(View.VISIBLE);
            } else if ("Price".equals(subWidgets.get(i).getTitle())) {
                this.priceSortId = subWidgets.get(i).getId();
                sortButtonThird.setVisibility(View.VISIBLE);
            } else if ("Title".equals(subWidgets.get(i).getTitle())) {
                this.titleSortId = subWidgets.get(i).getId();
                sortButtonFourth.setVisibility(View.VISIBLE);
            }
        }

        // With one sub widget there is nothing to choose between, so the sort bar stays hidden;
        // with two or more it is shown.
        if (subWidgets.size() > 1) sortBar.setVisibility(View.VISIBLE);
    }

    /**
     * A null response or any exception while reading it counts as no sub widgets, so callers can
     * return early without their own null checks.
     */
    private boolean hasSubWidgets(WidgetRequestResult result) {
        try {
            if(result.getResult() == null)
                return false;
            List<WidgetInfo> temp = result.getResult().getSubListSubwidgets();
            return temp == null ? false : true;
        }catch (Exception e){
            return false;
        }

    }

    public void applyDefaultSort() { selectDefaultSort(); }

    private void selectDefaultSort() {
        String defaultSortTitle = widgetResult.getResult().getDefaultSort();
        // Only an empty, non-null default title falls back to the first sub widget's title. A null
        // title, like any unmatched title, reaches the else branch and selects state 0.
        if(defaultSortTitle!=null&&defaultSortTitle.isEmpty()&&!widgetResult.getResult().getSubListSubwidgets().isEmpty()){
            defaultSortTitle = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }
        if ("Date".equals(defaultSortTitle)) {
            setSortState(2);
        } else if ("Rank".equals(defaultSortTitle)) {
            setSortState(1);
        } else if ("Price".equals(defaultSortTitle)) {
            setSortState(3);
        } else if ("Title".equals(defaultSortTitle)) {
            setSortState(4);
        } else {
            setSortState(0);
        }
        updateSortButtons();
    }

    public void showItems(List<WidgetInfo> items) { setItems(items); }

    public void setWidgetResult(WidgetRequestResult result) {
        widgetResult = result;
        pendingItems = widgetResult.getResult().getSubListSubwidgets();
    }

    @Override
    protected void setSortState(final int state) {
        // pendingItems is the top-level sub widget list set by setWidgetResult; if it is empty, no
        // sort is loaded and sortState keeps its old value.
        if (pendingItems.isEmpty()) return;

        this.sortState = state;

        // Inverted sort orders request the same sub widget id with a ".desc" suffix.
        switch (sortState) {
            case 0:
                lastQuery = SORT_DEFAULT_VALUE + defaultSortId;
                CACHE_KEY_DEFAULT = lastQuery;
                loadSorted(defaultSortId);
                break;
            case 1:
                lastQuery = SORT_RANK_VALUE + rankSortId;
                CACHE_KEY_RANK = lastQuery;
                loadSorted(rankSortId);
                break;
            case 2:
                lastQuery = SORT_DATE_VALUE + dateSortId;
                CACHE_KEY_DATE = lastQuery;
                loadSorted(dateSortId);
                break;
            case 3:
                lastQuery = SORT_PRICE_VALUE + priceSortId;
                CACHE_KEY_PRICE = lastQuery;
                loadSorted(priceSortId);
                break;
            case 4:
                lastQuery = SORT_TITLE_VALUE + titleSortId;
                CACHE_KEY_TITLE = lastQuery;
                loadSorted(titleSortId);
                break;
            case 5:
                lastQuery = SORT_INVERT_RANK_VALUE + (rankSortId + ".desc");
                CACHE_KEY_INVERT_RANK = lastQuery;
                loadSorted(rankSortId + ".desc");
                break;
            case 6:
                lastQuery = SORT_INVERT_DATE_VALUE + (dateSortId + ".desc");
                CACHE_KEY_INVERT_DATE = lastQuery;
                loadSorted(dateSortId + ".desc");
                break;
            case 7:
                lastQuery = SORT_INVERT_PRICE_VALUE + (priceSortId + ".desc");
                CACHE_KEY_INVERT_PRICE = lastQuery;
                loadSorted(priceSortId + ".desc");
                break;
            case 8:
                lastQuery = SORT_INVERT_TITLE_VALUE + (titleSortId + ".desc");
                CACHE_KEY_INVERT_TITLE = lastQuery;
                loadSorted(titleSortId + ".desc");
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;
        }
        // This runs as soon as the request is queued, not when it finishes, so scrolling may start
        // paging once the new grid appears.
        loadingItems = false;
    }

    private void loadSorted(final String id) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(id);
        // Remembered so loadMoreItems pages through the same sorted sub widget, including any
        // ".desc" suffix.
        pendingQuery = id;
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + lastQuery, AppConfig.Timeouts.CACHE_DURATION, new RequestListener() {


            @Override
            public void onRequestSuccess(Object o) {
                handleWidgetResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {}

            public void handleWidgetResult(WidgetRequestResult result) {
                dismissLoading();
                // The refresh indicator is stopped here only when dataChanged is set, and the flag
                // is cleared so later sort changes do not repeat it.
                if (dataChanged) {
                    dataChanged = false;
                    stopRefreshing();
                }

                // The whole list is replaced and the grid is rebuilt, so switching sort starts
                // again from the first page.
                items = result.getResult().getSubListSubwidgets();
                loaded = true;

                initGrid();
            }
        });
    }

    private void initGrid() {
        final GridView gridView = (GridView) rootView.findViewById(R.id.contentGrid);

        // The layout resource id 0 is never used, because getView builds each cell itself;
        // getCount reads the items field at call time, so it follows the list that loadSorted
        // replaces and loadMoreItems appends to.
        listAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                BookFeatureView view = (BookFeatureView) convertView;
                // Recycled cells are reused and only rebound. A new BookFeatureView is made only
                // when the grid has none to recycle.
                if (view == null) view = new BookFeatureView(getContext(), spiceManager, presenter, contentType);

                view.bind(new TypedWidgetInfoItem(items.get(position), contentType));

                return view;
            }
        };

        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The router receives the whole list and the position as well as the tapped item's
                // link and mature-content flag.
                DeepLinkRouter2.openLink(items.get(position).getLinkUrl(), items, position, getActivity(), spiceManager, contentType, items.get(position).isMatureContent());
            }
        });

        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // We just load more items when the last item appears.
                int currentLastItem = firstVisibleItem + visibleItemCount;
                // Zero means nothing is visible yet, for example before layout. Skipping it stops
                // an empty grid, where 0 equals totalItemCount, from requesting a page.
                if (currentLastItem == 0) return;

                // loadingItems stays true while a page is loading and after an empty page, so no
                // duplicate requests are made until it is reset.
                if (currentLastItem == totalItemCount && !loadingItems) {
                    loadingItems = true;
                    loadMoreItems(totalItemCount, 48);
                }
            }
        });

    }

    private void loadMoreItems(final int start, final int limit) {
        final SpringAndroidSpiceRequest list = ObServiceContext.getInstance().requestGetSubWidgetInfo(pendingQuery, start, limit);
        // No cache key is passed, so each page is fetched from the service.
        spiceManager.execute(list, new RequestListener() {

            @Override
            public void onRequestSuccess(Object o) {
                handleSubWidgetResult((SubWidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) { loadingItems = false; }

            public void handleSubWidgetResult(SubWidgetRequestResult result) {
                if (result.getResult().size() == 0) return;
                items.addAll(result.getResult());
                // The appended items are already in the list the adapter reads; showItems passes
                // that same list to setItems.
                showItems(items);
            }
        });
    }
}
