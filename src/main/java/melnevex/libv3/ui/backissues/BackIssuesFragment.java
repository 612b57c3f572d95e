/*
 * Shows a grid of back-issue widgets in one of two modes, chosen by the constructor. Given a plain
 * widget list, it hides the sort bar, shows that list and lets pull-to-refresh reload it by
 * magazine code. Given a WidgetRequestResult, the result's first five sub-widgets serve as sort
 * sources. A sort button or the result's default sort fetches the matching sub-widget through the
 * shared SpiceManager, and that reply's sub-list replaces the grid. onCreate must build the
 * progress dialog and onStart must start the SpiceManager before any fetch, and scrolling to the
 * end appends further pages for the current widget id.
 */
package melnevex.libv3.ui.backissues;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetListRequestResult;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class BackIssuesFragment extends AnalyticsFragment2 {
    /* Static Fields */
    private static String sortKeyDefault = "KEY_DEFAULT";
    private static String sortKeyRank = "KEY_RANK";
    private static String sortKeyInvertRank = "KEY_INVERTRANK";
    private static String sortKeyDate = "KEY_DATE";
    private static String sortKeyInvertDate = "KEY_INVERTDATE";
    private static String sortKeyPrice = "KEY_PRICE";
    private static String sortKeyInvertPrice = "KEY_INVERTPRICE";
    private static String sortKeyTitle = "KEY_TITLE";
    private static String sortKeyInvertTitle = "KEY_INVERTTITLE";
    /**
     * Sort codes: 1 to 4 are the ascending rank, date, price and title sorts, 5 to 8 are their
     * inverted twins, and 0 is the default. applySort maps each code to a sub-widget index, and
     * the button styling maps each code to an arrow.
     */
    private static final int SORT_DEFAULT = 0;
    private static final int SORT_RANK = 1;
    private static final int SORT_DATE = 2;
    private static final int SORT_PRICE = 3;
    private static final int SORT_TITLE = 4;
    private static final int SORT_INVERT_RANK = 5;
    private static final int SORT_INVERT_DATE = 6;
    private static final int SORT_INVERT_PRICE = 7;
    private static final int SORT_INVERT_TITLE = 8;
    /**
     * Each prefix is joined with the fetched id to form requestKey; for example, the rank prefix
     * plus an id of w7 gives categories_rankw7.
     */
    private static final String SORT_PREFIX_DEFAULT = "categories_default";
    private static final String SORT_PREFIX_RANK = "categories_rank";
    private static final String SORT_PREFIX_INVERT_RANK = "categories_invertrank";
    private static final String SORT_PREFIX_DATE = "categories_date";
    private static final String SORT_PREFIX_INVERT_DATE = "categories_invertdate";
    private static final String SORT_PREFIX_PRICE = "categories_price";
    private static final String SORT_PREFIX_INVERT_PRICE = "categories_invertprice";
    private static final String SORT_PREFIX_TITLE = "categories_title";
    private static final String SORT_PREFIX_INVERT_TITLE = "categories_inverttitle";


    /* Instance Fields */

    private View rootView;

    /**
     * Created only in list mode, by setupRefresh.
     */
    private RefreshController refreshHelper;
    private Button rankButton;
    private Button dateButton;
    private Button priceButton;
    private Button titleButton;
    private LinearLayout headerLayout;
    private ImageView headerImage;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Which of the nine sort codes is active; button taps compare against it to choose between a
     * sort and its inverse, and the button styling reads it.
     */
    private int currentSort = SORT_DEFAULT;
    /**
     * Id last passed to fetchWidget; loadSubWidgets pages from it, so it must change together with
     * the list shown.
     */
    private String currentWidgetId = "";
    /**
     * True while a scroll-triggered page request is pending; set in onScroll, cleared by
     * setWidgets and at the end of applySort.
     */
    private boolean loadingMore = false;
    /**
     * Becomes true after a successful fetchWidget reply, after which onStart no longer calls
     * rebuildContentFrame, so the chosen sort survives a stop and start.
     */
    private boolean detailLoaded = false;

    private SpiceManager spiceManager;
    private MessageDialogHelper progressDialog;

    /**
     * Sort sources in result mode, read by index in applySort; it stays empty in list mode, which
     * makes applySort do nothing there.
     */
    private List<WidgetInfo> subWidgets = new ArrayList<>();
    /**
     * List the grid shows; the adapter reads this field on every call, so reassigning it changes
     * what appears after the next notify or rebuild.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    private int sectionId;
    /**
     * Non-null only in result mode; its null check picks the mode in onCreate, onCreateView,
     * rebuildContentFrame and onItemClick.
     */
    private WidgetRequestResult widgetResult;

    private ArrayAdapter<WidgetInfo> widgetAdapter;
    private String requestKey = "";
    private String magazineCode;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageOptionsFactory.createDefault();
    private WidgetClickHandler presenter;

    private String initialSort;

    /**
     * The system re-creates fragments through this constructor. After re-creation, widgets is
     * empty, widgetResult and presenter are null and sectionId is 0, leaving the fragment in list
     * mode.
     */
    public BackIssuesFragment() {
        spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    }

    /**
     * List mode: the given widgets are shown directly, and refresh reloads them by magazineCode.
     */
    @SuppressLint("ValidFragment")
    public BackIssuesFragment(List<WidgetInfo> widgets, int sectionId,
                              String magazineCode) {
        this.spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        this.widgets = widgets;
        this.sectionId = sectionId;
        this.magazineCode = magazineCode;

        // The click handler shares this fragment's SpiceManager, so it follows that manager's
        // start in onStart and shouldStop in onStop.
        presenter = new WidgetClickHandler(this, spiceManager, this.sectionId);
    }

    @SuppressLint("ValidFragment")
    public BackIssuesFragment(WidgetRequestResult widgetResult,
                              int sectionId) {
        this.spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        this.widgetResult = widgetResult;
        // Takes the sort sources from the result's sub-widget list; the grid stays empty until
        // applySort fetches one of them.
        subWidgets = widgetResult.getResult().getSubListSubwidgets();
        this.sectionId = sectionId;
        presenter = new WidgetClickHandler(this, spiceManager, this.sectionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the progress dialog here, before onStart can reach applySort, which shows the
        // dialog without a null check.
        ensureProgress();
        // Logs the viewed back issue only in result mode, using the result's title and id.
        if(widgetResult != null) {
            getLifecycleTracker().logBackIssueViewed(
                widgetResult.getResult().getTitle(),
                widgetResult.getResult().getId());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated, looked up and wired once and then cached in rootView; later calls
        // return the same tree without adding listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_back_issues, container, false);

            rankButton = (Button) rootView.findViewById(R.id.btn_sort_rank);
            dateButton = (Button) rootView.findViewById(R.id.btn_sort_date);
            priceButton = (Button) rootView.findViewById(R.id.btn_sort_price);
            titleButton = (Button) rootView.findViewById(R.id.btn_sort_title);
            headerLayout = (LinearLayout) rootView.findViewById(R.id.layout_header);
            headerImage = (ImageView) rootView.findViewById(R.id.img_header);
            swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);

            // All four sort buttons behave the same way. The first tap selects the ascending sort,
            // a tap while that sort is active switches to its inverse, and a tap on the inverse
            // returns to ascending. This works because only the exact ascending code counts as
            // already selected.
            rankButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View view) {
                                                  if (currentSort != SORT_RANK) {
                                                      currentSort = SORT_RANK;
                                                      // Styles the buttons before the request goes out, so
                                                      // the highlight changes even if the fetch later
                                                      // fails.
                                                      updateSortButtons();
                                                      applySort(SORT_RANK);
                                                  } else {
                                                      currentSort = SORT_INVERT_RANK;
                                                      updateSortButtons();
                                                      applySort(SORT_INVERT_RANK);
                                                  }
                                              }
                                          }
            );

            dateButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View view) {
                                                  if (currentSort != SORT_DATE) {
                                                      currentSort = SORT_DATE;
                                                      updateSortButtons();
                                                      applySort(SORT_DATE);
                                                  } else {
                                                      currentSort = SORT_INVERT_DATE;
                                                      updateSortButtons();
                                                      applySort(SORT_INVERT_DATE);
                                                  }
                                              }
                                          }
            );

            priceButton.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   if (currentSort != SORT_PRICE) {
                                                       currentSort = SORT_PRICE;
                                                       updateSortButtons();
                                                       applySort(SORT_PRICE);
                                                   } else {
                                                       currentSort = SORT_INVERT_PRICE;
                                                       updateSortButtons();
                                                       applySort(SORT_INVERT_PRICE);
                                                   }
                                               }
                                           }
            );

            titleButton.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   if (currentSort != SORT_TITLE) {
                                                       currentSort = SORT_TITLE;
                                                       updateSortButtons();
                                                       applySort(SORT_TITLE);
                                                   } else {
                                                       currentSort = SORT_INVERT_TITLE;
                                                       updateSortButtons();
                                                       applySort(SORT_INVERT_TITLE);
                                                   }
                                               }
                                           }
            );

            // List mode has no sort sources, so the sort bar is hidden and pull-to-refresh is
            // wired instead.
            if (widgetResult == null) {
                rootView.findViewById(R.id.layout_sort_buttons).setVisibility(View.GONE);
                setupRefresh();
            }

            return rootView;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the SpiceManager before rebuildContentFrame, whose requests go through it.
        spiceManager.start(getActivity());
        // Skipped once a sorted fetch has succeeded; in list mode detailLoaded never becomes true,
        // so every start rebuilds the grid from widgets.
        if (!detailLoaded) {
            rebuildContentFrame();
        }
        getLifecycleTracker().setScreen(
            "Screen - Back Issues");
    }

    @Override
    public void onStop() {
        hideProgress();
        spiceManager.shouldStop();
        // Clears the image loader's memory cache on every stop, so thumbnails and the header image
        // are loaded again when next shown.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected void onContentRebuilt() {

    }

    /**
     * In list mode this only rebuilds the grid. In result mode it maps the result's default sort
     * name to a sort code, fetches that sort, styles the buttons and loads the header. Example: a
     * default sort of Price runs applySort(SORT_PRICE), which fetches subWidgets index 3. A null
     * sort name, or any name other than Date, Rank, Price or Title, falls back to index 0.
     */
    protected void rebuildContentFrame() {
        if (widgetResult == null) {
            showWidgets();
        } else {
            if (widgetResult.getResult().getDefaultSort() == null) {
                applySort(SORT_DEFAULT);
                currentSort = SORT_DEFAULT;
            } else if (widgetResult.getResult().getDefaultSort().equals("Date")) {
                applySort(SORT_DATE);
                currentSort = SORT_DATE;
            } else if (widgetResult.getResult().getDefaultSort().equals("Rank")) {
                applySort(SORT_RANK);
                currentSort = SORT_RANK;
            } else if (widgetResult.getResult().getDefaultSort().equals("Price")) {
                applySort(SORT_PRICE);
                currentSort = SORT_PRICE;
            } else if (widgetResult.getResult().getDefaultSort().equals("Title")) {
                applySort(SORT_TITLE);
                currentSort = SORT_TITLE;
            } else {
                currentSort = SORT_DEFAULT;
                applySort(SORT_DEFAULT);
            }
            // Runs after the sort code is final so the highlighted button matches the fetched
            // sort; SORT_DEFAULT highlights no button.
            updateSortButtons();
            loadHeaderImage();
        }
    }

    /**
     * Shows the result's header image when it has a URL and collapses the header layout when it
     * has none; needs result mode, because it dereferences widgetResult.
     */
    private void loadHeaderImage() {
        String url = widgetResult.getResult().getHeadImageUrl();
        try {
            if (url == null) {
                headerLayout.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, headerImage, imageOptions);
                headerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // If displaying throws, the same choice is made again, this time also treating an
            // empty URL as absent.
            if (url == null || url.isEmpty()) {
                headerLayout.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, headerImage, imageOptions);
                headerLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Relies on ensureProgress having run, which onCreate does.
     */
    private void hideProgress() {
        progressDialog.hide();
    }

    /**
     * Fetches the sub-widget behind a sort: index 0 is default, 1 rank, 2 date, 3 price and 4
     * title. An inverse sort uses the same index with .desc appended to the id. Example: if index
     * 2 has id w7, SORT_INVERT_DATE fetches w7.desc with requestKey categories_invertdatew7.desc.
     * subWidgets must hold at least index plus one entries for the chosen sort, or get throws.
     */
    private void applySort(int sort) {

        // With no sort sources, as in list mode, nothing is fetched, no progress is shown and
        // loadingMore keeps its value.
        if (subWidgets.isEmpty()) {
            return;
        }

        // The dialog stays up until fetchWidget's listener hides it on success or failure.
        progressDialog.show(false, getActivity().getString(R.string.loading));

        currentSort = sort;

        switch (currentSort) {
            case SORT_DEFAULT:
                String defKey = subWidgets.get(0).getId();
                requestKey = SORT_PREFIX_DEFAULT + defKey;
                sortKeyDefault = requestKey;
                fetchWidget(defKey);
                break;
            case SORT_RANK:
                String rankKey = subWidgets.get(1).getId();
                requestKey = SORT_PREFIX_RANK + rankKey;
                sortKeyRank = requestKey;
                fetchWidget(rankKey);
                break;
            case SORT_DATE:
                String latestKey = subWidgets.get(2).getId();
                requestKey = SORT_PREFIX_DATE + latestKey;
                sortKeyDate = requestKey;
                fetchWidget(latestKey);
                break;
            case SORT_PRICE:
                String priceKey = subWidgets.get(3).getId();
                requestKey = SORT_PREFIX_PRICE + priceKey;
                sortKeyPrice = requestKey;
                fetchWidget(priceKey);
                break;
            case SORT_TITLE:
                String titleKey = subWidgets.get(4).getId();
                requestKey = SORT_PREFIX_TITLE + titleKey;
                sortKeyTitle = requestKey;
                fetchWidget(titleKey);
                break;
            case SORT_INVERT_RANK:
                String subKeyRank = subWidgets.get(1).getId() + ".desc";
                requestKey = SORT_PREFIX_INVERT_RANK + subKeyRank;
                sortKeyInvertRank = requestKey;
                fetchWidget(subKeyRank);
                break;
            case SORT_INVERT_DATE:
                String subKeyDate = subWidgets.get(2).getId() + ".desc";
                requestKey = SORT_PREFIX_INVERT_DATE + subKeyDate;
                sortKeyInvertDate = requestKey;
                fetchWidget(subKeyDate);
                break;
            case SORT_INVERT_PRICE:
                String subKeyPrice = subWidgets.get(3).getId() + ".desc";
                requestKey = SORT_PREFIX_INVERT_PRICE + subKeyPrice;
                sortKeyInvertPrice = requestKey;
                fetchWidget(subKeyPrice);
                break;
            case SORT_INVERT_TITLE:
                String subKeyTitle = subWidgets.get(4).getId() + ".desc";
                requestKey = SORT_PREFIX_INVERT_TITLE + subKeyTitle;
                sortKeyInvertTitle = requestKey;
                fetchWidget(subKeyTitle);
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT)
                    .show();
                break;
        }
        // Reopens scroll paging for the newly requested list.
        loadingMore = false;
    }

    /**
     * Requests one widget by id and, on success, replaces the grid's list with that widget's
     * sub-widgets.
     */
    private void fetchWidget(final String widgetId) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestGetWidgetByID(widgetId);

        // Recorded at request time, so later page loads use this id.
        currentWidgetId = widgetId;
        spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    hideProgress();
                    Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onRequestSuccess(Object objResult) {
                    WidgetRequestResult result = (WidgetRequestResult) objResult;
                    // Marks content as loaded, so a later onStart keeps this list instead of
                    // fetching the default sort again.
                    detailLoaded = true;
                    hideProgress();
                    widgets = result.getResult().getSubListSubwidgets();
                    // Builds a fresh adapter and listeners for the new list rather than notifying
                    // the old adapter.
                    showWidgets();
                }
            }
        );
    }

    /**
     * Wires pull-to-refresh for list mode. Each refresh requests the back-issue list for
     * magazineCode and replaces widgets with it, then calls stopRefreshing with true on success
     * and false on failure.
     */
    private void setupRefresh() {
        refreshHelper = new RefreshController(getActivity(), swipeRefreshLayout, new Resettable() {
            @Override
            public void reset() {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestGetBackIssueByMagazineCode(magazineCode);
                spiceManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT)
                            .show();
                        refreshHelper.stopRefreshing(false);
                    }

                    @Override
                    public void onRequestSuccess(Object object) {
                        // The refresh reply is itself the list, whereas fetchWidget takes the
                        // sub-list out of a single widget.
                        WidgetListRequestResult result = (WidgetListRequestResult) object;
                        widgets = result.getResult();
                        showWidgets();
                        refreshHelper.stopRefreshing(true);
                    }
                });
            }
        });
    }

    private void showWidgets() {
        GridView gridView = (GridView)rootView.findViewById(R.id.grid_widgets);

        // Builds a new adapter on every call; resource id 0 is never inflated, because getView
        // builds its own views.
        widgetAdapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView thumbnailView;


                // Reuses a recycled BookFeatureView when the grid offers one and only binds new
                // data to it.
                if (convertView == null) {
                    thumbnailView = new BookFeatureView(getContext(), spiceManager, presenter, sectionId);
                } else {
                    thumbnailView = (BookFeatureView) convertView;
                }

                // The entry is read from widgets at draw time, so the current list always decides
                // what each cell shows.
                thumbnailView.bind(new TypedWidgetInfoItem(widgets.get(position), sectionId));
                return thumbnailView;
            }

            @Override
            public int getCount() {
                // A null list shows as an empty grid.
                if (widgets == null) {
                    return 0;
                }

                return widgets.size();
            }
        };

        gridView.setAdapter(widgetAdapter);
        // Opens the tapped item's link through DeepLinkRouter2, passing the full list and
        // position; both modes index widgets here, so the entry tapped is the one opened.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WidgetInfo info = widgetResult == null ? widgets
                    .get(position) : widgetResult.getResult();
                String widgetTitle = info.getTitle();

                DeepLinkRouter2.openLink(widgets.get(position).getLinkUrl(),
                                               widgets,
                                               position, getActivity(),
                                               spiceManager, sectionId, widgets.get(position).isMatureContent()
                );
            }
        });

        // The scroll listener loads more items once the last item comes on screen.
        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 40 and visibleItemCount 8 give 48. With totalItemCount
                // 48 and no load pending, the next page is requested at offset 48 with limit 48.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero means nothing is laid out yet, for example in an empty grid, so there is
                // nothing to page after.
                if (lastInScreen == 0) {
                    return;
                }

                if (lastInScreen != totalItemCount || loadingMore) {
                    return;
                }

                // Set before the request, so further scroll callbacks at the end of the list don't
                // start a second one.
                loadingMore = true;
                int limit = 48;
                loadSubWidgets(totalItemCount, limit);
            }
        });

        if ("Date".equals(initialSort)) {
            dateButton.performClick();
        }
    }

    /**
     * Requests up to limit more sub-widgets of currentWidgetId, starting at offset, and appends
     * them to widgets.
     */
    private void loadSubWidgets(int offset, int limit) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestGetSubWidgetInfo(currentWidgetId, offset, limit);

        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object o) {
                SubWidgetRequestResult result = (SubWidgetRequestResult) o;
                // An empty page adds nothing, and loadingMore stays true, so onScroll requests no
                // further pages until loadingMore is cleared elsewhere.
                if (result.getResult().size() == 0) {
                    return;
                }

                // Appends to the list in place; setWidgets then notifies the adapter and reopens
                // paging.
                widgets.addAll(result.getResult());
                setWidgets(widgets);
            }
        });
    }

    /**
     * Replaces the shown list without rebuilding the adapter; showWidgets must have run first, so
     * that widgetAdapter exists.
     */
    public void setWidgets(List<WidgetInfo> widget) {
        widgets = widget;
        widgetAdapter.notifyDataSetChanged();
        loadingMore = false;
    }

    ///*************** Old Style Button ****************
    private void applySortButtonStyle() {
        // Old-style highlight: every button is first reset to the unselected look, and then the
        // button for currentSort gets the selected background, text style, size 14 and an arrow.
        // Rank and date show the down arrow when ascending and the up arrow when inverted, while
        // price and title do the reverse. SORT_DEFAULT matches no case, so no button is
        // highlighted.
        rankButton.setBackgroundResource(R.drawable.bg_sort_button);
        rankButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.bg_sort_button);
        dateButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.bg_sort_button);
        priceButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.bg_sort_button);
        titleButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (currentSort) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Styles the four sort buttons from currentSort, using the old look when AppConfig.useNewStyle
     * is false. The new look follows the same reset-then-highlight steps and arrow choices and
     * differs only in its text styles.
     */
    private void updateSortButtons() {

        if (AppConfig.useNewStyle == false) {
            applySortButtonStyle();
            return;
        }

        rankButton.setBackgroundResource(R.drawable.bg_sort_button);
        rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextNew);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.bg_sort_button);
        dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextNew);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.bg_sort_button);
        priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextNew);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.bg_sort_button);
        titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextNew);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (currentSort) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextNewSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Creates the dialog once; later calls keep the existing one.
     */
    private void ensureProgress() {
        if (progressDialog == null) {
            progressDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Observer callback declared by a supertype; this fragment ignores notifications.
     */
    @Override
    public void update(Observable observable, Object data) {
    }
}
