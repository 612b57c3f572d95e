/*
 * Shows a grid of a title's back issues and pages more in as the user scrolls to its end. The grid
 * adapter reads the books list directly, and appendBooks grows that list and refreshes the grid. A
 * page load is two chained requests. First, loadPage picks the book or magazine meta request by
 * type, and its callback stores the returned entries in issues. Then loadIssueDetails asks for
 * those codes and appends the results in code order. The loading flag lets only one such chain run
 * at a time, and the SpiceManager that runs the requests is started in onStart and stopped in
 * onStop.
 */
package melnevex.libv3.ui.topseller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.appconfig.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.MagazinePreviewDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.FeatureBookInfoAdapter;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class SeeAllBackIssueFragment extends AnalyticsHostActivity {

    private static final String KEY_BOOKS = "books";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MAGAZINE_CODE = "magazine_code";
    /**
     * Created in setupGrid. appendBooks notifies it after each page so the grid picks up the
     * larger books list.
     */
    private ArrayAdapter<BookInfo> adapter;

    /**
     * Backing list for the grid. Grid positions, item clicks and the start of the next page all
     * refer to it.
     */
    private List<BookInfo> books = new ArrayList<BookInfo>();
    private View rootView;
    /**
     * Code of the title whose back issues this instance shows.
     */
    private String magazineCode;
    /**
     * Guards against starting a second page load before the current one is appended; it is
     * cleared when a page is appended and when a load fails.
     */
    private boolean loading = false;
    /**
     * Entries of the most recent meta page. Each meta callback replaces it and loadIssueDetails
     * reads its codes, so it holds only the page currently being resolved.
     */
    private List<MetaMagazineIssueInfo> issues = new ArrayList<MetaMagazineIssueInfo>();
    /**
     * ContentType value. It chooses book or magazine requests in loadPage and loadIssueDetails,
     * and it is passed to the presenter, the item views and the preview dialog.
     */
    private int type;
    private MagazineRequestResult magazineResult;
    /**
     * Built in onCreate with this screen's SpiceManager and type, then handed to every
     * BookFeatureView the grid makes.
     */
    private WidgetClickHandler presenter;
    /**
     * One manager for this screen's requests, shared with the presenter and the item views. It
     * runs only between onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Used when the system makes the screen again. onCreate then rebuilds books, type and code
     * from the arguments, while magazineResult stays null.
     */
    public SeeAllBackIssueFragment() {

    }


    /**
     * A copy of the books list passed in goes in the arguments, with the type and code, and the
     * grid shows that copy, which grows as pages are appended; so a grid that the system makes
     * again with the empty constructor shows the books and loads the next pages.
     */
    public SeeAllBackIssueFragment(List<BookInfo> books, int type, String magazineCode, MagazineRequestResult result) {
        this.books = books;
        this.type = type;
        this.magazineCode = magazineCode;
        magazineResult = result;
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKS, new ArrayList<BookInfo>(books));
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_MAGAZINE_CODE, magazineCode);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only for an instance made with the empty constructor and never given
        // any. The fields then keep their defaults: an empty books list, type 0 and a null code.
        if (getArguments() != null) {
            books = (List<BookInfo>) getArguments().getSerializable(KEY_BOOKS);
            type = getArguments().getInt(KEY_TYPE);
            magazineCode = getArguments().getString(KEY_MAGAZINE_CODE);
        }
        // Made after type is restored, so the handler gets the restored type rather than the
        // default 0.
        presenter = new WidgetClickHandler(SeeAllBackIssueFragment.this, spiceManager, type);
        Crashlytics.setString("Current_Screen", "See All Back Issue");
        getTracker().setScreen("Screen - Back Issues");
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new root and a new adapter are built each time the view is created, both over the same
        // books list, so books loaded earlier show again.
        rootView = inflater.inflate(R.layout.feature_see_all_back_issue_fragment, container, false);
        setupGrid();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here so that requests fired by the scroll listener, the presenter or the item
        // views have a running service. shouldStop in onStop stops it when the screen leaves view.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    private void setupGrid() {
        final GridView grid = (GridView) rootView.findViewById(R.id.see_all_grid);
        // getCount and getView are overridden to read books, so the ArrayAdapter's own list stays
        // empty and the resource id 0 passed here is never inflated.
        adapter = new ArrayAdapter<BookInfo>(this.getActivity(), 0) {
            @Override
            public View getView(final int position, View view, ViewGroup listView) {
                // The grid only hands back views this adapter made, so the cast holds. A null view
                // means a new cell is needed.
                BookFeatureView bookFeatureView = (BookFeatureView) view;

                if (bookFeatureView == null) {
                    bookFeatureView = new BookFeatureView(getContext(), spiceManager, presenter, type);
                }
                // A new FeatureBookInfoAdapter wraps the book on every bind, including when the
                // view is reused.
                bookFeatureView.bind(new FeatureBookInfoAdapter(books.get(position)));

                return bookFeatureView;
            }

            @Override
            public int getCount() {
                return books.size();
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes books directly, just as getView does.
                openBookDetail(books.get(position));
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The sum is 0 only when nothing is laid out, as in an empty grid. Without this
                // return, 0 == 0 would request a page, so an empty grid never loads one from here.
                if (firstVisibleItem + visibleItemCount == 0) {
                    return;
                }
                // load the next page once the last item becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                    // Set before the request so that scroll events during it start no second load.
                    // Example: with 20 books and items 14 to 19 visible, 14 + 6 == 20, so loadPage
                    // runs with start 20 and count 29.
                    loading = true;
                    loadPage(totalItemCount, 29);
                }
            }
        });
    }

    private void openBookDetail(BookInfo book) {
        // Opens the preview dialog for the tapped book with this screen's fragment manager and
        // type. The listener below receives its callbacks.
        MagazinePreviewDialog preview = new MagazinePreviewDialog(getActivity(), book, getFragmentManager(), type);
        preview.setListener(listener);
        preview.show(getFragmentManager(), "");
    }

    /**
     * Callbacks for the preview dialog. Only onCartClick acts, by opening the purchase cart; every
     * other callback is ignored on this screen.
     */
    private FragmentListener listener = new FragmentListener() {

        @Override
        public void onCloseClick() {

        }

        @Override
        public void onBackClick() {

        }

        @Override
        public void onAboutClick() {

        }

        @Override
        public void onCartClick() {
            PurchaseCartFragment.getInstance().show(SeeAllBackIssueFragment.this.getFragmentManager(), "");
        }

        @Override
        public void onHelpClick() {

        }

        @Override
        public void onNotificationClick() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onMenuClick() {

        }

        @Override
        public void onWishlistClick() {

        }

        @Override
        public void onHistoryClick() {

        }

        @Override
        public void onCouponClick() {

        }

        @Override
        public void onTopUpClick() {

        }

        @Override
        public void onShareClick() {

        }

        @Override
        public void onStoreClick(View v, String storeId, String storeName, int type) {

        }

        @Override
        public void onProfileClick() {

        }

        @Override
        public void onGroupClick(View v, String groupCode, String groupName, int type) {

        }

        @Override
        public void onLogoutClick() {

        }

        @Override
        public void onPublisherClick(View v, String authorCode, String authorName, int type) {

        }

        @Override
        public void onLoginClick() {

        }

        @Override
        public void onCategoryClick(View v, String genreCode, String genreName, int type) {

        }

        @Override
        public void onSettingsClick() {

        }

        @Override
        public void onRankClick(View v, String rankCode, String topicName, int type) {

        }

        @Override
        public void onSearchClick() {

        }

        @Override
        public void onAuthorClick(View v, String authorCode, String authorName, int type) {

        }

        @Override
        public void onLibraryClick() {

        }

        @Override
        public void onMagazineClick(View v, String magazineCode, String magazineName, int type) {

        }

        @Override
        public void onShopClick() {

        }

        @Override
        public void onTopicClick(String topic, String topicCode, int type) {

        }

        @Override
        public void onGroupChecked(String groupCode, boolean b) {

        }

        @Override
        public void onGroupSelected(String groupCode) {

        }

        @Override
        public void onCountChanged(int groupCount, int childCount) {

        }

        @Override
        public void onHomeClick() {

        }

        @Override
        public void onGenreClick(View v, String genreCode, String genreName, int type) {
        }

        @Override
        public void onContentTypeSelected(int type) {

        }

        @Override
        public void onWidgetClick(WidgetInfo widget, int gridIndex) {


        }

        @Override
        public void onBookClick(BookInfo book, int gridIndex) {

        }
    };

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    /**
     * Runs from the detail callbacks. It grows the same list that getCount and getView read, then
     * notifies the adapter so the new cells appear. It clears loading last, so the next scroll to
     * the end can fetch the following page. With an empty items list the grid is unchanged, but
     * loading is still cleared.
     */
    private void appendBooks(List<BookInfo> items) {
        books.addAll(items);
        adapter.notifyDataSetChanged();
        loading = false;
    }


    /**
     * start is the number of books already shown and count is the page size. Book, Disney book and
     * novel types take the book meta request, and every other type takes the magazine one. Both
     * paths continue in loadIssueDetails.
     */
    private void loadPage(int start, int count) {

        if (type == ContentType.BOOK.getIntValue() || type == ContentType.DISNEYBOOK.getIntValue() || type == ContentType.NOVEL.getIntValue()) {
            loadMetaBook(magazineCode, start, count);
        } else {
            loadMetaMagazine(magazineCode, start, count);
        }
    }

    /**
     * Second step of a page load. It collects the codes of the entries in issues, fetches BookInfo
     * records for all of them in one request, and appends the results in code order.
     */
    private void loadIssueDetails() {

        final List<String> codes = new ArrayList<String>();
        codes.clear();

        for (int i = 0; i < issues.size(); i++) {
            codes.add(issues.get(i).getCode());
        }
        // Returns without a request, and without clearing loading, when issues holds no entries.
        if (codes.size() == 0) {
            return;
        }

        if (type == ContentType.BOOK.getIntValue() || type == ContentType.DISNEYBOOK.getIntValue() || type == ContentType.NOVEL.getIntValue()) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext
                    .getInstance()
                    .requestBookInfos(codes);

            // The cache key joins a fixed prefix with the list's toString; codes [A, B] give a key
            // ending in "[A, B]". So the same codes in the same order can be served from the cache
            // within AppConfig.CacheDuration.DEFAULT.
            spiceManager.execute(
                    request,
                    "key_v3_melnevex_page_detial" + codes,
                    AppConfig.CacheDuration.DEFAULT,
                    new com.octo.android.robospice.request.listener.RequestListener<BookRequestResult>() {

                        @Override
                        public void onRequestSuccess(BookRequestResult result) {

                            List<BookInfo> order = new ArrayList<BookInfo>();
                            List<BookInfo> items = new ArrayList<BookInfo>();

                            order = result.getResult();
                            // keep the order of the requested codes
                            for (int i = 0; i < codes.size(); i++) {
                                for (int j = 0; j < order.size(); j++) {
                                    // For each requested code, the first result with that code is
                                    // taken and removed, so results come out in code order and
                                    // each is used once. Example: codes [B, A, C] with results [A,
                                    // B] give [B, A], and C is left out. The removals change the
                                    // list held by the result object.
                                    if (order.get(j).getCode().equals(codes.get(i))) {
                                        items.add(order.get(j));
                                        order.remove(j);
                                        break;
                                    }
                                }
                            }

                            // Runs even when no code matched, so every successful detail request
                            // clears loading through appendBooks.
                            appendBooks(items);
                        }

                        // On failure nothing is appended and loading is cleared, so the next
                        // scroll to the end tries again.
                        @Override
                        public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                            loading = false;
                        }
                    });

        } else {
            // Same steps as the book branch, through the magazine issue request. Its result is
            // also a list of BookInfo, reordered and appended the same way.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext
                    .getInstance()
                    .requestMagazineIssueInfo(codes);

            spiceManager.execute(
                    request,
                    "key_v3_melnevex_page_detial" + codes,
                    AppConfig.CacheDuration.DEFAULT,
                    new com.octo.android.robospice.request.listener.RequestListener<MagazineIssueRequestResult>() {

                        @Override
                        public void onRequestSuccess(MagazineIssueRequestResult result) {

                            List<BookInfo> order = new ArrayList<BookInfo>();
                            List<BookInfo> items = new ArrayList<BookInfo>();

                            order = result.getResult();
                            // keep the order of the requested codes
                            for (int i = 0; i < codes.size(); i++) {
                                for (int j = 0; j < order.size(); j++) {
                                    if (order.get(j).getCode().equals(codes.get(i))) {
                                        items.add(order.get(j));
                                        order.remove(j);
                                        break;
                                    }
                                }
                            }

                            appendBooks(items);
                        }

                        @Override
                        public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                            loading = false;
                        }
                    });
        }
    }

    /**
     * First step for magazine types. It asks for the entries of mCode from start, up to count,
     * with no cache key, and stores them in issues for loadIssueDetails.
     */
    private void loadMetaMagazine(String mCode, int start, int count) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext
                .getInstance()
                .requestMetaMagazineIssue(
                        mCode,
                        start,
                        count
                );

        spiceManager.execute(request,
                new com.octo.android.robospice.request.listener.RequestListener<MetaMagazineIssueRequestResult>() {

                    @Override
                    public void onRequestSuccess(MetaMagazineIssueRequestResult result) {

                        issues = result.getResult();

                        // An empty page requests no details and leaves loading set. After that,
                        // the scroll listener requests no further page.
                        if (issues.size() != 0) {
                            loadIssueDetails();
                        }
                    }

                    @Override
                    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                        // Clearing loading lets the next scroll to the end retry from the same
                        // book count.
                        loading = false;
                    }
                });
    }

    /**
     * Counterpart of loadMetaMagazine for book, Disney book and novel types. It fills issues the
     * same way and goes on to loadIssueDetails only for a non-empty page.
     */
    private void loadMetaBook(String bCode, int start, int count) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext
                .getInstance()
                .requestMetaBook(bCode, start, count);

        spiceManager.execute(request,
                new com.octo.android.robospice.request.listener.RequestListener<MetaBookRequestResult>() {

                    @Override
                    public void onRequestSuccess(MetaBookRequestResult result) {
                        issues = result.getResult();
                        if (issues.size() != 0) {
                            loadIssueDetails();
                        }
                    }

                    @Override
                    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                        loading = false;
                    }
                });

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    private boolean checkPurchase(BookInfo book) {
        if (UserManager.getInstance().getSession().isRegistered()) {
            getActivity().getSupportFragmentManager();

            return LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getActivity(), type, book.getIssueCode(), UserManager.getInstance().getSession().getAccount().getToken().getUserId());
        } else {
            return false;
        }

    }
}
