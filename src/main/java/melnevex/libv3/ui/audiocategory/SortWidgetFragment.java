/*
 * Shows a grid of widget items that the user can sort by default, rank, date, price or title, and
 * by rank, date, price or title in a ".desc" form. A load first fetches a fixed sort widget for
 * books or magazines, whose sub-widgets name the sort options; their ids are stored, the matching
 * buttons shown, and the server's default sort chosen. Choosing a sort mode fetches the widget for
 * that option's id, caches it under a key built from a preference prefix and the id, and rebuilds
 * the grid adapter from the result. Scrolling to the last row pages in 48 more items of the same
 * widget, using lastQuery and isLoadingMore.
 */
package melnevex.libv3.ui.audiocategory;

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

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.ui.fragment.SortableListFragment;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class SortWidgetFragment extends SortableListFragment<WidgetInfo> {

    /**
     * Holds the response of the last sort-widget load; selectDefaultSort reads its default sort
     * and sub-widget list from here, so setResult must run before it.
     */
    private WidgetRequestResult sortResult;

    public SortWidgetFragment(int contentType, TabCallbacks events) {
        super(contentType, events);

        // setSortMode joins each prefix with a sub-widget id to make sortKey, which also names the
        // request's cache entry; for example, the prefix "internaltest_date" with id d gives
        // "internaltest_dated".
        sortDefaultPref = "internaltest_default";
        sortRankPref = "internaltest_rank";
        sortInvertRankPref = "internaltest_invertrank";
        sortDatePref = "internaltest_date";
        sortInvertDatePref = "internaltest_invertdate";
        sortPricePref = "internaltest_price";
        sortInvertPricePref = "internaltest_invertprice";
        sortTitlePref = "internaltest_title";
        sortInvertTitlePref = "internaltest_inverttitle";
    }

    @Override
    protected void loadBooks() {
        // Fetches the fixed book sort widget, whose sub-widgets carry the titles and ids of the
        // sort options rather than the grid's items.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestGetWidgetByID("0.feature.book.internaltest.sort");

        // Runs without a cache key, so each load asks the server again.
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(final WidgetRequestResult widgetRequestResult) {
                handleWidgetResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showLoadError();
            }

            // A failure ends the loading state and tells the user, and the screen keeps whatever
            // it last showed; a null sub-widget list leaves buttons hidden and no sort mode set.
            public void handleWidgetResult(WidgetRequestResult result) {
                dismissDialogs();

                if (!isResultValid(result)) return;

                List<WidgetInfo> subWidgetlist = result.getResult().getSubListSubwidgets();
                if (subWidgetlist != null) {
                    // Order matters: ids must be stored before setResult and applyDefaultSort, because
                    // setSortMode builds its key from them and needs items non-empty.
                    applySubWidgets(result.getResult().getSubListSubwidgets());
                    setResult(result);
                    // applyDefaultSort picks the initial sort mode and starts loading it.
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void loadMagazines() {
        // Same flow as loadBooks, only with the magazine sort widget's id.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestGetWidgetByID("0.feature.magazine.internaltest.sort");

        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(final WidgetRequestResult widgetRequestResult) {
                handleWidgetResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showLoadError();
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                dismissDialogs();

                if (!isResultValid(result)) return;

                List<WidgetInfo> subWidgetlist = result.getResult().getSubListSubwidgets();
                if (subWidgetlist != null) {
                    applySubWidgets(result.getResult().getSubListSubwidgets());
                    setResult(result);
                    applyDefaultSort();
                    hideProgress();
                }
            }
        });
    }

    /**
     * Stores each known sub-widget's id in the inherited field for its sort option and shows that
     * option's button. Titles must match exactly, unknown titles are ignored, and a repeated title
     * keeps the last id. Default and Rank share sortButton1. The sort bar appears only with at
     * least two sub-widgets, so a lone option offers no choice.
     */
    private void applySubWidgets(List<WidgetInfo> items) {

        for (int i = 0; i < items.size(); i++ ) {
            if ("Default".equals(items.get(i).getTitle())) {
                searchText = items.get(i).getId();
                sortButton1.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(items.get(i).getTitle())) {
                categoryId = items.get(i).getId();
                sortButton1.setVisibility(View.VISIBLE);
            } else if ("Date".equals(items.get(i).getTitle())) {
                genreId = items.get(i).getId();
                sortButton2.setVisibility(View.VISIBLE);
            } else if ("Price".equals(items.get(i).getTitle())) {
                authorId = items.get(i).getId();
                sortButton3.setVisibility(View.VISIBLE);
            } else if ("Title".equals(items.get(i).getTitle())) {
                subtitle = items.get(i).getId();
                sortButton4.setVisibility(View.VISIBLE);
            }
        }

        if(items.size() > 1) {
            sortLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null result makes getResult throw, and the catch turns that, like any other exception from
     * these getters, into false; true means the result, its inner result and the sub-widget list
     * are all non-null.
     */
    private boolean isResultValid(final WidgetRequestResult result) {
        try {
            if (result.getResult() == null) return false;
            final List<WidgetInfo> list = result.getResult().getSubListSubwidgets();
            if (list == null) return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private void applyDefaultSort() {
        selectDefaultSort();
    }

    private void selectDefaultSort() {
        // Picks the server's default sort; an empty string falls back to the first sub-widget's
        // title, if there is one, while null or an unmatched title gives mode 0.
        String sortBy = sortResult.getResult().getDefaultSort();

        if(sortBy != null && sortBy.isEmpty() && !sortResult.getResult().getSubListSubwidgets().isEmpty()) {
            sortBy = sortResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        if ("Date".equals(sortBy)) {
            setSortMode(2);
        } else if ("Rank".equals(sortBy)) {
            setSortMode(1);
        } else if ("Price".equals(sortBy)) {
            setSortMode(3);
        } else if ("Title".equals(sortBy)) {
            setSortMode(4);
        } else {
            setSortMode(0);
        }
        updateSortButtons();
    }

    public void setWidgets(List<WidgetInfo> items) {
        setDisplayItems(items);
    }

    /**
     * Keeps the response for selectDefaultSort and makes its sub-widget list the items whose
     * emptiness setSortMode checks.
     */
    public void setResult(WidgetRequestResult result) {
        sortResult = result;
        items = result.getResult().getSubListSubwidgets();
    }

    @Override
    protected  void setSortMode(final int sortMode) {
        // With no sub-widgets nothing is set and no request goes out, so currentSortMode and
        // sortKey keep their previous values.
        if(items.isEmpty()) return;

        currentSortMode = sortMode;

        switch (currentSortMode) {
        case 0:
            // Mode 0 requests the Default sub-widget's id, kept in searchText; for example, id x
            // gives sortKey "internaltest_defaultx".
            sortKey = sortDefaultPref + searchText;
            // Each mode also records its key in its own cacheKey field, so switching modes leaves
            // the other modes' keys in place.
            cacheKeyDefault = sortKey;
            showMessage(searchText);
            break;
        case 1:
            sortKey = sortRankPref + categoryId;
            cacheKeyRank = sortKey;
            showMessage(categoryId);
            break;
        case 2:
            sortKey = sortDatePref + genreId;
            cacheKeyDate = sortKey;
            showMessage(genreId);
            break;
        case 3:
            sortKey = sortPricePref + authorId;
            cacheKeyPrice = sortKey;
            showMessage(authorId);
            break;
        case 4:
            sortKey = sortTitlePref + subtitle;
            cacheKeyTitle = sortKey;
            showMessage(subtitle);
            break;
        // Modes 5 to 8 are the descending forms of modes 1 to 4: the same id with ".desc" appended
        // is both requested and put in the key. For example, categoryId c gives request id
        // "c.desc" and sortKey "internaltest_invertrankc.desc".
        case 5:
            String descCategoryId = categoryId+".desc";
            sortKey = sortInvertRankPref + descCategoryId;
            cacheKeyInvertRank = sortKey;
            showMessage(descCategoryId);
            break;
        case 6:
            String descGenreId = genreId+".desc";
            sortKey = sortInvertDatePref + descGenreId;
            cacheKeyInvertDate = sortKey;
            showMessage(descGenreId);
            break;
        case 7:
            String descAuthorId = authorId+".desc";
            sortKey = sortInvertPricePref + descAuthorId;
            cacheKeyInvertPrice = sortKey;
            showMessage(descAuthorId);
            break;
        case 8:
            String descTitle = subtitle+".desc";
            sortKey = sortInvertTitlePref + descTitle;
            cacheKeyInvertTitle = sortKey;
            showMessage(descTitle);
            break;
        default:
            // An unknown mode only shows a toast and makes no request, while currentSortMode keeps
            // the unknown value.
            Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
            break;
        }

        // Clears the paging lock so the new mode's grid can page from its own end; this also runs
        // for an unknown mode.
        isLoadingMore = false;
    }

    /**
     * Loads the widget for the given id and shows its sub-widgets in the grid, replacing what was
     * shown.
     */
    private void showMessage(final String id) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestGetWidgetByID(id);
        // Remembered so that loadMoreWidgets pages the widget that is on screen.
        this.lastQuery = id;

        // Cached for AppConfig.CacheDuration.DEFAULT under a key built from sortKey, so every sort
        // mode and its descending form get separate cache entries; setSortMode must set sortKey
        // before calling here.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + sortKey, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(final WidgetRequestResult widgetRequestResult) {
                handleWidgetResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showLoadError();
            }

            public void handleWidgetResult(WidgetRequestResult result) {
                dismissDialogs();

                // A pull-to-refresh ends here whether or not the result turns out valid.
                if(isReloading) {
                    isReloading = false;
                    stopRefreshing();
                }
                if (!isResultValid(result)) return;

                // The result replaces displayedItems outright, and isLoaded then marks the grid as
                // filled.
                displayedItems = result.getResult().getSubListSubwidgets();
                isLoaded = true;
                applySortButtonsLegacy();//after set data then apply adapter.
            }
        });
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void restoreCore() {

    }

    /**
     * Builds a new adapter on every load and sets it on the grid together with click and scroll
     * handlers. The adapter reads the displayedItems field at each call, so it follows items
     * appended to that same list.
     */
    private void applySortButtonsLegacy() {
        final GridView gridView = (GridView) rootView.findViewById(R.id.mainGrid);

        // The ArrayAdapter's own list stays empty; getCount and getView read displayedItems
        // instead.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

            @Override
            public int getCount() {
                if(displayedItems == null) return 0;
                return displayedItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                BookFeatureView view;

                // Recycled views are reused as BookFeatureView and rebound to the item at the new
                // position.
                if (convertView == null) {
                    view = new BookFeatureView(getContext(), spiceManager, dataLoader, contentType);
                } else {
                    view = (BookFeatureView) convertView;
                }

                view.bind(new TypedWidgetInfoItem(displayedItems.get(position), contentType));
                return view;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the tapped item's link and mature flag, together with the whole list and
                // the position within it.
                DeepLinkRouter2.openLink(
                    displayedItems.get(position).getLinkUrl(),
                    displayedItems,
                    position,
                    getActivity(),
                    spiceManager,
                    contentType,
                    displayedItems.get(position).isMatureContent()
                );
            }
        });

        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int _firstVisibleItem, int _visibleItemCount, int totalItemCount) {
                final int lastInScreen = _firstVisibleItem + _visibleItemCount;

                // When nothing is visible, as in an empty grid, no page is requested.
                if((lastInScreen == 0)) return;

                // Reaching the last row asks for 48 more starting at the current count, e.g. 48
                // rows shown gives offset 48; isLoadingMore blocks repeats while that page loads.
                if ((lastInScreen == totalItemCount) && !isLoadingMore) {
                    isLoadingMore = true;
                    loadMoreWidgets(totalItemCount, 48);
                }
            }
        });
    }

    /**
     * isLoadingMore is cleared through setWidgets, or by a failed request so that the next scroll
     * to the end tries again; an empty page leaves it set, so paging stops once the server runs
     * out of items.
     */
    private void loadMoreWidgets(final int offset, final int size) {
        // Pages the widget last requested by showMessage, so lastQuery must already be set.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubWidgetRequestResult> request = ObServiceContext.getInstance().requestGetSubWidgetInfo(lastQuery, offset, size);
        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(final SubWidgetRequestResult widgetRequestResult) {
                handleSubWidgetResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoadingMore = false;
            }

            public void handleSubWidgetResult(SubWidgetRequestResult result) {
                if(result.getResult().size() == 0) {
                    return;
                }

                // Appends in place to the list the adapter reads, then hands that list to
                // setWidgets.
                displayedItems.addAll(result.getResult());

                setWidgets(displayedItems);
            }
        });
    }
}
