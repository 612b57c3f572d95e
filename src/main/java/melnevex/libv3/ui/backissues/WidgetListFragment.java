/*
 * A back-issues list screen that loads one widget by its id through RoboSpice and shows its
 * sub-widgets in a RecyclerView grid with sort buttons. A load fetches the widget, then
 * setupSortOptions reads sub-widget titles to find the id for each sort order. setWidgetResult
 * stores the result and its sub-list as pendingItems. applyWidgetResult then chooses the starting
 * sort, and setSortState calls loadSorted. loadSorted fetches the sorted widget, replaces items
 * and rebuilds the adapter. Scrolling to the end pages in further items with loadMore, using the
 * query loadSorted stored in pendingQuery. Most of the state it touches (items, sort ids, cache
 * keys, loadingItems) is inherited from BaseContentListFragment.
 */
package melnevex.libv3.ui.backissues;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.fragment.BaseContentListFragment;
import melnevex.libv3.ui.promotion.adapter.WidgetListAdapter;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class WidgetListFragment extends BaseContentListFragment<WidgetInfo> {

  private static final String KEY_CONTENT_TYPE = "content_type";
  private static final String KEY_WIDGET_ID = "widget_id";

  private WidgetRequestResult widgetResult;
  private String widgetId;

  /** The system makes the list again with this; onCreate takes the type and widget id from the arguments. */
  public WidgetListFragment() {
    this(0, null);
  }

  /**
   * Writes the type and widget id into the arguments bundle as well as the fields, so onCreate can
   * restore them when the system recreates the fragment through the no-argument constructor.
   */
  public WidgetListFragment(int contentType, String widgetId) {
    super(contentType);

    this.contentType = contentType;
    this.widgetId = widgetId;
    Bundle args = new Bundle();
    args.putInt(KEY_CONTENT_TYPE, contentType);
    args.putString(KEY_WIDGET_ID, widgetId);
    setArguments(args);

    // Cache key prefixes for each sort order
    SORT_DEFAULT_VALUE = "categories_default";
    // These prefixes are joined with a sort id to form lastQuery. For example, SORT_RANK_VALUE
    // with rank id R gives "categories_rank" followed by R; that string also becomes part of the
    // request cache key.
    SORT_RANK_VALUE = "categories_rank";
    SORT_INVERT_RANK_VALUE = "categories_invertrank";
    SORT_DATE_VALUE = "categories_date";
    SORT_INVERT_DATE_VALUE = "categories_invertdate";
    SORT_PRICE_VALUE = "categories_price";
    SORT_INVERT_PRICE_VALUE = "categories_invertprice";
    SORT_TITLE_VALUE = "categories_title";
    SORT_INVERT_TITLE_VALUE = "categories_inverttitle";
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    contentType = getArguments().getInt(KEY_CONTENT_TYPE);
    widgetId = getArguments().getString(KEY_WIDGET_ID);
    // The click presenter is built here, after the arguments are read, so it gets the restored
    // content type.
    presenter = new WidgetClickHandler(this, spiceManager, contentType);
  }

  @Override public void onStart() {
    super.onStart();
    // The screen name is sent here directly, while getGoogleAnalyticsScreenName returns null.
    getTracker().setScreen("Screen - Back Issues");
  }

  @Override protected String getGoogleAnalyticsScreenName() {
    return null;
  }

  @Override protected void restoreCore() {

  }

  @Override protected void loadBooks() {
    ObServiceContext obServiceContext = ObServiceContext.getInstance();
    final SpringAndroidSpiceRequest requestAllWid =
        obServiceContext.requestGetWidgetByID(widgetId);
    // Responses are cached under the widget id for 7200000 ms, which is two hours, so a reload
    // within that time can be answered from the cache.
    spiceManager.execute(requestAllWid, "key_v3_melnevex_get_by_widget" + widgetId,
        7200000L, new RequestListener<WidgetRequestResult>() {
          @Override public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
            handleResult(widgetRequestResult);
          }

          @Override public void onRequestFailure(SpiceException spiceException) {
            stopRefreshing();
            spiceException.printStackTrace();
          }

          public void handleResult(WidgetRequestResult result) {
            // Refresh and loading indicators are stopped before the validity check, so they clear
            // even when the result is rejected.
            stopRefreshing();
            dismissLoading();

            if (!isValidResult(result)) {
              return;
            }

            if (result.getResult().getSubListSubwidgets() != null) {

              // Sort ids must be known before setWidgetResult and showWidgetResult, because the
              // sort state chosen there reads them to build its query.
              setupSortOptions(result.getResult().getSubListSubwidgets());
              setWidgetResult(result);
              showWidgetResult();
              hideProgress();
            }
          }
        });
  }

  @Override protected void loadMagazines() {
    ObServiceContext obServiceContext = ObServiceContext.getInstance();
    final SpringAndroidSpiceRequest requestAllWid =
        obServiceContext.requestGetWidgetByID(widgetId);

    // Unlike loadBooks, this turns on the refresh indicator before sending the same request.
    refreshHelper.setRefreshing(true);
    spiceManager.execute(requestAllWid, "key_v3_melnevex_get_by_widget" + widgetId,
        7200000L, new RequestListener<WidgetRequestResult>() {
          @Override public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
            handleResult(widgetRequestResult);
          }

          @Override public void onRequestFailure(SpiceException spiceException) {
            stopRefreshing();
          }

          public void handleResult(WidgetRequestResult result) {
            dismissLoading();
            stopRefreshing();

            if (!isValidResult(result)) {
              return;
            }

            if (result.getResult().getSubListSubwidgets() != null) {

              setupSortOptions(result.getResult().getSubListSubwidgets());
              setWidgetResult(result);
              showWidgetResult();
              hideProgress();
            }
          }
        });
  }

  /**
   * Titles are matched exactly and case-sensitively. A title that appears twice keeps the later
   * id, and unknown titles are skipped. "Default" and "Rank" both reveal the first button.
   */
  private void setupSortOptions(List<WidgetInfo> subListSubwidgets) {
    for (int index = 0; index < subListSubwidgets.size(); index++) {
      if ("Default".equals(subListSubwidgets.get(index).getTitle())) {
        defaultSortId = subListSubwidgets.get(index).getId();
        sortButtonFirst.setVisibility(View.VISIBLE);
      } else if ("Rank".equals(subListSubwidgets.get(index).getTitle())) {
        rankSortId = subListSubwidgets.get(index).getId();
        sortButtonFirst.setVisibility(View.VISIBLE);
      } else if ("Date".equals(subListSubwidgets.get(index).getTitle())) {
        dateSortId = subListSubwidgets.get(index).getId();
        sortButtonSecond.setVisibility(View.VISIBLE);
      } else if ("Price".equals(subListSubwidgets.get(index).getTitle())) {
        priceSortId = subListSubwidgets.get(index).getId();
        sortButtonThird.setVisibility(View.VISIBLE);
      } else if ("Title".equals(subListSubwidgets.get(index).getTitle())) {
        titleSortId = subListSubwidgets.get(index).getId();
        sortButtonFourth.setVisibility(View.VISIBLE);
      }
    }

    // The sort bar is shown only with two or more sub-widgets; one sub-widget leaves it hidden.
    if (subListSubwidgets.size() > 1) {
      sortBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null result makes getResult() throw, and the catch turns that into false, like a missing
   * sub-list.
   */
  private boolean isValidResult(WidgetRequestResult result) {
    try {
      if (result.getResult() == null) return false;

      if (result.getResult().getSubListSubwidgets() == null) return false;
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  public void showWidgetResult() {
    applyWidgetResult();
  }

  private void applyWidgetResult() {
    collapsingToolbar.setTitle(widgetResult.getResult().getTitle());

    String defaultSort = widgetResult.getResult().getDefaultSort();
    if (TextUtils.isEmpty(defaultSort)
        && !widgetResult.getResult().getSubListSubwidgets().isEmpty()) {
      // Without a default sort, the first sub-widget's title is used. handleResult only reaches
      // here with a non-null sub-list, and an empty one keeps the default sort state.
      defaultSort = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
    }

    // An unrecognised or empty title, "Default" included, falls to state 0. For example, a default
    // sort of "Date" gives state 2, which loads by dateSortId.
    if ("Rank".equals(defaultSort)) {
      setSortState(1);
    } else if ("Date".equals(defaultSort)) {
      setSortState(2);
    } else if ("Price".equals(defaultSort)) {
      setSortState(3);
    } else if ("Title".equals(defaultSort)) {
      setSortState(4);
    } else {
      setSortState(0);
    }
    updateSortButtons();

    loadHeaderImage(widgetResult.getResult().getHeadImageUrl());
    reloading = false;
  }

  public void showWidgets(List<WidgetInfo> widgets) {
    setItems(widgets);
  }

  /**
   * Must run before setSortState, which returns early when pendingItems is empty.
   */
  public void setWidgetResult(WidgetRequestResult widgetResult) {
    this.widgetResult = widgetResult;
    pendingItems = widgetResult.getResult().getSubListSubwidgets();
  }

  // States 0-4: default, rank, date, price, title; 5-8: descending rank, date, price, title
  @Override protected void setSortState(int state) {

    // With no sub-widgets nothing changes, not even sortState or loadingItems.
    if (pendingItems.isEmpty()) {
      return;
    }

    sortState = state;

    switch (state) {
      case 3:
        // lastQuery must be set before loadSorted, which uses it in the cache key. Each sort order
        // therefore caches its own response.
        lastQuery = SORT_PRICE_VALUE + priceSortId;
        CACHE_KEY_PRICE = lastQuery;
        loadSorted(priceSortId);
        break;
      case 2:

        lastQuery = SORT_DATE_VALUE + dateSortId;
        CACHE_KEY_DATE = lastQuery;
        loadSorted(dateSortId);
        break;
      case 1:

        lastQuery = SORT_RANK_VALUE + rankSortId;
        CACHE_KEY_RANK = lastQuery;
        loadSorted(rankSortId);
        break;
      case 4:

        lastQuery = SORT_TITLE_VALUE + titleSortId;
        CACHE_KEY_TITLE = lastQuery;
        loadSorted(titleSortId);
        break;
      case 0:
        lastQuery = SORT_DEFAULT_VALUE + defaultSortId;
        CACHE_KEY_DEFAULT = lastQuery;
        loadSorted(defaultSortId);
        break;
      case 7:
        // Descending states add ".desc" both to the cache key and to the id sent. For example,
        // state 7 with price id P requests P followed by ".desc".
        lastQuery = SORT_INVERT_PRICE_VALUE + priceSortId + ".desc";
        CACHE_KEY_INVERT_PRICE = lastQuery;
        loadSorted(priceSortId + ".desc");
        break;
      case 5:
        lastQuery = SORT_INVERT_RANK_VALUE + rankSortId + ".desc";
        CACHE_KEY_INVERT_RANK = lastQuery;
        loadSorted(rankSortId + ".desc");
        break;
      case 8:
        lastQuery = SORT_INVERT_TITLE_VALUE + titleSortId + ".desc";
        CACHE_KEY_INVERT_TITLE = lastQuery;
        loadSorted(titleSortId + ".desc");
        break;
      case 6:
        lastQuery = SORT_INVERT_DATE_VALUE + dateSortId + ".desc";
        CACHE_KEY_INVERT_DATE = lastQuery;
        loadSorted(dateSortId + ".desc");
        break;
      default:
        // An out-of-range state still overwrites sortState above, but nothing is loaded.
        Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT)
            .show();
        break;
    }
    // Clears the paging guard so the newly chosen sort can page in again.
    loadingItems = false;
  }

  private void loadSorted(String sortKey) {

    refreshHelper.setRefreshing(true);
    ObServiceContext obServiceContext = ObServiceContext.getInstance();
    final SpringAndroidSpiceRequest requestGetWidget = obServiceContext.requestGetWidgetByID(sortKey);

    // Stored so that loadMore asks for further pages of this same sorted widget.
    pendingQuery = sortKey;

    spiceManager.execute(requestGetWidget, "key_v3_melnevex_get_by_widget" + lastQuery,
        7200000L, new RequestListener<WidgetRequestResult>() {
          @Override public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
            handleResult(widgetRequestResult);
          }

          @Override public void onRequestFailure(SpiceException spiceException) {

            stopRefreshing();
          }

          public void handleResult(WidgetRequestResult result) {
            stopRefreshing();
            dismissLoading();

            if (dataChanged) {
              dataChanged = false;
              stopRefreshing();
            }
            if (!isValidResult(result)) {
              return;
            }
            // Replaces the list with the new sort's first page, and initGrid then builds
            // a new adapter around it.
            items = result.getResult().getSubListSubwidgets();
            // Set only after a valid sorted result, not on failure or rejection.
            loaded = true;

            initGrid();
          }
        });
  }

  private void initGrid() {

    // A new adapter is built around the current items list, so any later paging appends to the
    // list this adapter shows.
    gridAdapter = new WidgetListAdapter(getActivity(), items, contentType, spiceManager, presenter);
    gridAdapter.setClickListener(new WidgetListAdapter.WidgetClickListener() {
      @Override public void onWidgetClick(int position) {
        // The whole list, the tapped position and the widget's title go to the deep-link router,
        // along with that item's link and mature-content flag.
        DeepLinkRouter2.openLinkWithSublist(items.get(position).getLinkUrl(),
            widgetResult.getResult().getTitle(), items, position, getActivity(), spiceManager,
            contentType, items.get(position).isMatureContent());
      }
    });
    recyclerView.setAdapter(gridAdapter);
    FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, null);
    attachLoadMore(recyclerView, gridLayoutManager);
  }

  private void attachLoadMore(RecyclerView recyclerView, final GridLayoutManager layoutManager) {

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView rv, int dx, int dy) {

        int visibleItemCount = layoutManager.getChildCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // Loads the next page once the last visible index reaches the item count. The loadingItems
        // flag keeps a single request in flight. The item count is passed as the start argument and
        // 20 as the count.
        int lastPosition = firstVisibleItem + visibleItemCount;
        // Zero means nothing is laid out yet, so no page is requested.
        if (lastPosition == 0) return;

        // For example, first visible 10 plus 10 visible gives 20. With 20 items in total, that
        // requests loadMore(20, 20).
        if (lastPosition == totalItemCount && !loadingItems) {
          loadingItems = true;
          loadMore(totalItemCount, 20);
        }
      }
    });
  }

  private void loadMore(int start, int count) {

    // Unlike the widget requests, this one is sent without a cache key or expiry.
    SpringAndroidSpiceRequest loadPage =
        ObServiceContext.getInstance().requestGetSubWidgetInfo(pendingQuery, start, count);

    refreshHelper.setRefreshing(true);
    spiceManager.execute(loadPage, new RequestListener<SubWidgetRequestResult>() {
      @Override public void onRequestSuccess(SubWidgetRequestResult subWidgetRequestResult) {
        handleLoadMoreResult(subWidgetRequestResult);
      }

      @Override public void onRequestFailure(SpiceException spiceException) {

        // Resetting the guard on failure lets the next scroll try the same page again.
        loadingItems = false;
        stopRefreshing();
      }

      public void handleLoadMoreResult(SubWidgetRequestResult result) {
        // An empty page returns at once, before the indicator is stopped or anything is appended.
        if (result.getResult().size() == 0) {
          return;
        }

        stopRefreshing();

        items.addAll(result.getResult());

        // Appends to the shared items list and passes it to the inherited setItems through
        // showWidgets.
        showWidgets(items);
      }
    });
  }

  private void showError(String message) {
  }
}
