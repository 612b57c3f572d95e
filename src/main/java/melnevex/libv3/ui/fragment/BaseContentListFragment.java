/*
 * Shows a generic list of content items of one content type in a frameless full-screen dialog. The
 * dialog has a collapsing header image, swipe-to-refresh, a grid RecyclerView, a search menu
 * action and a bar of four sort buttons. The content type given to the constructor decides, in
 * onStart and reload, whether the loadBooks or loadMagazines hook runs; both hooks are empty here.
 * Two spice managers are started in onStart and asked to stop in onStop, so network work needs to
 * fall inside that window. A reload first evicts every cached widget result for all sort keys.
 * Each sort button click moves sortState between that button's first and second state, restyles
 * the buttons and hands the state to an overridable hook.
 */
package melnevex.libv3.ui.fragment;
import melnevex.libv3.R;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.ui.promotion.adapter.WidgetListAdapter;

/**
 * T is the item type held in items, pendingItems and listAdapter. The offset listener lets
 * pull-to-refresh work only while the app bar is fully expanded; it is registered in onResume and
 * removed in onPause.
 */
public abstract class BaseContentListFragment<T> extends AnalyticsHostActivity implements
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Kept across view recreation: onCreateView returns it unchanged when non-null, so the views
     * below are looked up and wired only once per instance.
     */
    protected View rootView;
    //================= PROPERTIES =================
    protected String defaultSortId = "";
    protected String rankSortId = "";
    protected String dateSortId = "";
    protected String priceSortId = "";
    /**
     * All four start hidden in onCreateView, together with sortBar. They share sortClickListener,
     * which tells them apart by view id.
     */
    protected Button sortButtonFirst;
    protected Button sortButtonSecond;
    protected Button sortButtonThird;
    protected Button sortButtonFourth;

    /**
     * Shown only when AppConfig.isTablet is set; hidden on other devices.
     */
    protected Button filterButton;
    /**
     * Filled lazily by getToolbar; use that method rather than this field.
     */
    private Toolbar toolbar;
    protected LinearLayout sortBar;

    /**
     * Optional, like gridAdapter: setItems and onConfigurationChanged notify whichever of the two
     * is non-null.
     */
    protected ArrayAdapter<T> listAdapter;
    protected WidgetListAdapter gridAdapter;
    protected RecyclerView recyclerView;
    protected GridLayoutManager gridLayoutManager;
    protected boolean dataChanged;

    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolbar;
    /**
     * Created by setupRefresh during onCreateView. onStart, reload, update, stopLoading and
     * onOffsetChanged dereference it without a null check, so they need the view to exist first;
     * only stopRefreshing tolerates null.
     */
    protected RefreshController refreshHelper;

    // Loading dialog
    protected MessageDialogHelper loadingDialog;
    /**
     * Compared against ContentType int values to pick the loader in onStart and reload, and to
     * route sort clicks for AUDIO.
     */
    protected int contentType;
    /**
     * Built in both constructors from this fragment, spiceManager and contentType.
     */
    protected WidgetClickHandler presenter;
    private CompletionListener subscription;

    protected TabCallbacks callback;

    // Sorting
    protected String titleSortId = "";
    protected String SORT_DEFAULT_VALUE = "sortpage_default";
    protected String SORT_RANK_VALUE = "sortpage_rank";
    protected String SORT_INVERT_RANK_VALUE = "sortpage_invertrank";
    protected String SORT_DATE_VALUE = "sortpage_date";
    protected String SORT_INVERT_DATE_VALUE = "sortpage_invertdate";
    protected String SORT_PRICE_VALUE = "sortpage_price";
    protected String SORT_INVERT_PRICE_VALUE = "sortpage_invertprice";
    protected String SORT_TITLE_VALUE = "sortpage_title";
    protected String SORT_INVERT_TITLE_VALUE = "sortpage_inverttitle";

    /**
     * Each suffix is appended to "key_v3_melnevex_get_by_widget" in clearCache. If a sort option is
     * added without a matching entry there, its cached results survive a reload.
     */
    protected String CACHE_KEY_DEFAULT = "KEY_DEFAULT";
    protected String CACHE_KEY_RANK = "KEY_RANK";
    protected String CACHE_KEY_INVERT_RANK = "KEY_INVERTRANK";
    protected String CACHE_KEY_DATE = "KEY_DATE";
    protected String CACHE_KEY_INVERT_DATE = "KEY_INVERTDATE";
    protected String CACHE_KEY_PRICE = "KEY_PRICE";
    protected String CACHE_KEY_INVERT_PRICE = "KEY_INVERTPRICE";
    protected String CACHE_KEY_TITLE = "KEY_TITLE";
    protected String CACHE_KEY_INVERT_TITLE = "KEY_INVERTTITLE";

    protected String lastQuery = "";
    /**
     * 0 means no sort. Values 1 to 4 are the first press on buttons one to four, and 5 to 8 are
     * the second press on the same buttons. Example: pressing the first button twice gives 1 then
     * 5. A third press finds 5, which is not 1, so the state returns to 1.
     */
    protected int sortState = SORT_NONE;
    protected static final int SORT_NONE = 0;
    protected static final int SORT_FIRST = 1;
    protected static final int SORT_SECOND = 2;
    protected static final int SORT_THIRD = 3;
    protected static final int SORT_FOURTH = 4;
    protected static final int SORT_FIFTH = 5;
    protected static final int SORT_SIXTH = 6;
    protected static final int SORT_SEVENTH = 7;
    protected static final int SORT_EIGHTH = 8;

    // Skips the initial load in onStart when set
    protected boolean loaded = false;
    protected String pendingQuery = "";
    // Service manager for making network calls
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected ErrorHandlingSpiceManager serviceManager = new ErrorHandlingSpiceManager(
            JacksonSpringAndroidSpiceService.class);
    protected List<T> pendingItems = new ArrayList<>();
    /**
     * Replaced by reference in setItems, not copied, so later changes to the caller's list show
     * through here.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * Reset to false by setItems, but only when at least one adapter exists.
     */
    protected boolean loadingItems = false;
    protected boolean reloading = false;

    private ProgressBar progressBar;
    private Runnable pendingRunnable = null;

    private boolean hasPendingRefresh;

    /**
     * Callback handed to the swipe-refresh controller: a pull gesture reloads the current content
     * type with a cleared cache.
     */
    private Resettable resettable = new Resettable() {
        @Override
        public void reset() {
            reload(contentType);
        }
    };

    protected static final String DEFAULT_LABEL = "Default";
    protected static final String RANK_LABEL = "Rank";
    protected static final String DATE_LABEL = "Date";
    protected static final String PRICE_LABEL = "Price";
    protected static final String TITLE_LABEL = "Title";

    /**
     * Field initializers run before this body, so spiceManager is already non-null when passed to
     * the presenter. contentType is assigned first so the presenter receives the real type, not 0.
     */
    protected BaseContentListFragment(int contentType) {
        this.contentType = contentType;
        presenter = new WidgetClickHandler(this, spiceManager, this.contentType);
    }

    /**
     * Same as the one-argument form but also keeps the tab callbacks; the other constructor leaves
     * callback null.
     */
    protected BaseContentListFragment(int contentType, TabCallbacks callback) {
        this.contentType = contentType;
        this.callback = callback;
        presenter = new WidgetClickHandler(this, spiceManager, this.contentType);
    }

    /**
     * Only an AnalyticsEvent of type REFRESH has an effect. It shows the spinner and runs a full
     * reload; any other argument is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AnalyticsEvent && ((AnalyticsEvent) arg).getType() == AnalyticsEvent.REFRESH) {
            refreshHelper.setRefreshing(true);
            reload(contentType);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On tablets the column count comes from a resource that can differ per configuration, for
        // example per orientation. Phones keep the fixed 3 columns set in onCreateView.
        if (AppConfig.isTablet && recyclerView != null) {
            gridLayoutManager.setSpanCount(getResources().getInteger(R.integer.gridColumnCount));
            // The manager is reattached and both adapters are notified so that existing items are
            // laid out again with the new span count.
            recyclerView.setLayoutManager(gridLayoutManager);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The loading dialog must exist before onStop, dismissLoading or showError use it, since
        // none of them checks for null.
        initLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty hook called from onStart and reload for the BOOK, DISNEYBOOK and NOVEL content types.
     */
    protected void loadBooks() {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // AppBarLayout reports 0 when fully expanded and negative values while collapsing.
        // Disabling refresh at any non-zero offset keeps a scroll of the bar from starting a
        // reload.
        if (offset == 0) {
            refreshHelper.getRefreshLayout().setEnabled(true);
        } else {
            refreshHelper.getRefreshLayout().setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSearch) {
            SearchPage searchPage = new SearchPage();
            // Opens the search dialog with an empty tag. Returning false leaves the event
            // unconsumed, so normal menu processing continues.
            searchPage.show(getActivity().getSupportFragmentManager(), "");
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates only into an empty menu, so a menu that already holds items is not filled
        // twice.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.contentListMenu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.contentListFragment, container, false);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsingToolbar);
        filterButton = (Button) rootView.findViewById(R.id.filterButton);

        // getToolbar also installs the toolbar as the support action bar. The layout must contain
        // R.id.toolbar, because the next line calls it without a null check.
        Toolbar toolbar = getToolbar();

        toolbar.setNavigationIcon(R.drawable.toolbarIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes the dialog instead of navigating up.
                dismiss();
            }
        });

        // Must run during view creation: onStart and onOffsetChanged use refreshHelper right
        // after.
        setupRefresh(resettable);

        // Setup sorting
        sortButtonFirst = (Button) rootView.findViewById(R.id.sortFirst);
        sortButtonSecond = (Button) rootView.findViewById(R.id.sortSecond);
        sortButtonThird = (Button) rootView.findViewById(R.id.sortThird);
        sortButtonFourth = (Button) rootView.findViewById(R.id.sortFourth);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        sortButtonFirst.setOnClickListener(sortClickListener);
        sortButtonSecond.setOnClickListener(sortClickListener);
        sortButtonThird.setOnClickListener(sortClickListener);
        sortButtonFourth.setOnClickListener(sortClickListener);

        sortBar = (LinearLayout) rootView.findViewById(R.id.sortBar);

        sortButtonFirst.setVisibility(View.GONE);
        sortButtonSecond.setVisibility(View.GONE);
        sortButtonThird.setVisibility(View.GONE);
        sortButtonFourth.setVisibility(View.GONE);
        sortBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Turning off change animations stops notifyDataSetChanged from cross-fading items that
        // were only rebound.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Phones always get 3 columns; tablets read the column count from resources and also show
        // the filter button.
        int columnCount = 3;
        if (AppConfig.isTablet) {
            columnCount = getResources().getInteger(R.integer.gridColumnCount);
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }

        gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title and applies the custom enter and exit animation style to the
        // dialog window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        return dialog;
    }

    /**
     * Looks the view up once and caches it. When found, it becomes the support action bar, which
     * needs the host activity to be an AppCompatActivity or the cast throws. It returns null if
     * the layout has no such view.
     */
    private Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both managers start before any loader runs so that requests made from loadBooks or
        // loadMagazines have a running service.
        serviceManager.start(getActivity());
        spiceManager.start(getActivity());

        // When loaded is false, the progress bar is shown for every content type. AUDIO turns the
        // spinner on and immediately off through stopLoading. A type matching none of the branches
        // shows the progress bar but starts no load.
        if (!loaded) {
            showProgress();
            if (contentType == ContentType.BOOK.getIntValue()
                    || contentType == ContentType.DISNEYBOOK.getIntValue()
                    || contentType == ContentType.NOVEL.getIntValue()) {
                refreshHelper.setRefreshing(true);
                loadBooks();
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()
                    || contentType == ContentType.MAGAZINE.getIntValue()) {
                refreshHelper.setRefreshing(true);
                loadMagazines();
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                refreshHelper.setRefreshing(true);
                stopLoading();
            }
        }
    }

    @Override
    public void onStop() {
        // The loading dialog is hidden and its subscriber notified before the managers are told to
        // stop and before super.onStop runs.
        dismissLoading();
        serviceManager.shouldStop();
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Binds the swipe layout to a RefreshController that calls the given Resettable on a pull.
     */
    private void setupRefresh(Resettable refreshCallback) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        refreshHelper = new RefreshController(getActivity(), swipeRefreshLayout, refreshCallback);
    }

    /**
     * Null-safe counterpart of stopLoading, usable before the view exists.
     */
    protected void stopRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(true);
        }
    }

    /**
     * The type argument is ignored. Branching uses the contentType field. As in onStart, BOOK,
     * DISNEYBOOK and NOVEL go to loadBooks on reload.
     */
    protected void reload(final int type) {
        reloading = true;
        // Reload with clearing cache
        dataChanged = true;
        // Evicting cached results first makes the loader below fetch fresh data instead of
        // returning what the spice cache holds.
        clearCache();
        refreshHelper.setRefreshing(true);
        if (contentType == ContentType.BOOK.getIntValue()
                || contentType == ContentType.DISNEYBOOK.getIntValue()
                || contentType == ContentType.NOVEL.getIntValue()) {
            loadBooks();
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()
                || contentType == ContentType.MAGAZINE.getIntValue()) {
            loadMagazines();
        } else {
            stopLoading();
        }
    }

    /**
     * Swaps in the new list and notifies the adapters. loadingItems becomes false only if an
     * adapter was notified.
     */
    protected void setItems(List<T> items) {
        this.items = items;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            loadingItems = false;
        }

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
            loadingItems = false;
        }
    }

    /**
     * Not null-safe: needs refreshHelper, so it must not run before onCreateView.
     */
    protected void stopLoading() {
        refreshHelper.setRefreshing(false);
    }

    protected void loadHeaderImage(String imageUrl) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.headerImage);
        LinearLayout topCover = (LinearLayout) rootView.findViewById(R.id.headerLayout);
        // TextUtils.isEmpty also treats null as empty. Without an image the header layout is
        // hidden and the bar collapsed; with one the bar expands and Glide loads the URL into the
        // header view.
        if (TextUtils.isEmpty(imageUrl)) {
            topCover.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
        } else {
            appBarLayout.setExpanded(true);
            Glide.with(getActivity()).load(imageUrl).into(imageView);
        }
    }

    /**
     * Removes nine cache entries, one per CACHE_KEY field. For example, the rank key is
     * "key_v3_melnevex_get_by_widget" + "KEY_RANK", which gives
     * "key_v3_melnevex_get_by_widgetKEY_RANK".
     */
    public void clearCache() {
        spiceManager.removeDataFromCache(WidgetRequestResult.class,
                "key_v3_melnevex_get_by_widget" + CACHE_KEY_DEFAULT);
        spiceManager.removeDataFromCache(WidgetRequestResult.class,
                "key_v3_melnevex_get_by_widget" + CACHE_KEY_RANK);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_INVERT_RANK);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_DATE);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_INVERT_DATE);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_PRICE);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_INVERT_PRICE);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_TITLE);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + CACHE_KEY_INVERT_TITLE);
    }

    /**
     * Shown in onStart before a load. hideProgress later uses INVISIBLE, which keeps the bar's
     * layout space.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the dialog helper only once per instance, even if onCreate runs again.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Hides the loading dialog, then notifies the completion listener if one is set.
     */
    protected void dismissLoading() {
        loadingDialog.hide();
        if (subscription != null)
            subscription.onComplete();
    }

    /**
     * Does nothing once the fragment is detached. message must be non-null because isEmpty is
     * called on it. An empty message shows the generic loading text, which is how the sort
     * listener shows a loading dialog.
     */
    private void showError(String message) {
        if (getActivity() == null) {
            return;
        }

        if (message.isEmpty()) {
            loadingDialog.show(false, getActivity().getString(R.string.loadingMessage));
        } else {
            loadingDialog.show(false, message);
        }
    }

    /**
     * Phone styling. It first resets all four buttons to the unselected look, then highlights the
     * one button for sortState. Buttons one and two show the normal indicator on their first state
     * and the reverse indicator on their second; buttons three and four are the opposite.
     */
    private void updateSortButtonsLegacy() {
        // Reset all
        sortButtonFirst.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonTextLegacy);
        sortButtonFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonSecond.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonTextLegacy);
        sortButtonSecond.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonThird.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonTextLegacy);
        sortButtonThird.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonFourth.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonTextLegacy);
        sortButtonFourth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Update current
        switch (sortState) {
            case SORT_NONE:
                break;
            case SORT_FIRST:
                sortButtonFirst.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonFirst
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                // The size is set after the text appearance so that it overrides whatever size the
                // style sets.
                sortButtonFirst.setTextSize(14);
                break;
            case SORT_SECOND:
                sortButtonSecond.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonSecond
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonSecond.setTextSize(14);
                break;
            case SORT_THIRD:
                sortButtonThird.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonThird
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonThird.setTextSize(14);
                break;
            case SORT_FOURTH:
                sortButtonFourth.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonFourth
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonFourth.setTextSize(14);
                break;
            case SORT_FIFTH:
                sortButtonFirst.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonFirst
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonFirst.setTextSize(14);
                break;
            case SORT_SIXTH:
                sortButtonSecond.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonSecond
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonSecond.setTextSize(14);
                break;
            case SORT_SEVENTH:
                sortButtonThird.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonThird
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonThird.setTextSize(14);
                break;
            case SORT_EIGHTH:
                sortButtonFourth.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonTextSelectedLegacy);
                sortButtonFourth
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonFourth.setTextSize(14);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE, so hiding the bar does not shift the layout.
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Tablet styling with the non-legacy text styles; other devices go to updateSortButtonsLegacy.
     * The state-to-button and indicator mapping is the same as the legacy version.
     */
    protected void updateSortButtons() {

        if (!AppConfig.isTablet) {
            updateSortButtonsLegacy();
            return;
        }

        // Reset all
        sortButtonFirst.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonText);
        sortButtonFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonSecond.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonText);
        sortButtonSecond.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonThird.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonText);
        sortButtonThird.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        sortButtonFourth.setBackgroundResource(R.drawable.sortButtonBackground);
        sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonText);
        sortButtonFourth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Update current
        switch (sortState) {
            case SORT_NONE:
                break;
            case SORT_FIRST:
                sortButtonFirst.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonFirst
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonFirst.setTextSize(14);
                break;
            case SORT_SECOND:
                sortButtonSecond.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonSecond
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonSecond.setTextSize(14);
                break;
            case SORT_THIRD:
                sortButtonThird.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonThird
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonThird.setTextSize(14);
                break;
            case SORT_FOURTH:
                sortButtonFourth.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonFourth
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonFourth.setTextSize(14);
                break;
            case SORT_FIFTH:
                sortButtonFirst.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFirst.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonFirst
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonFirst.setTextSize(14);
                break;
            case SORT_SIXTH:
                sortButtonSecond.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonSecond.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonSecond
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorReverse, 0);
                sortButtonSecond.setTextSize(14);
                break;
            case SORT_SEVENTH:
                sortButtonThird.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonThird.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonThird
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonThird.setTextSize(14);
                break;
            case SORT_EIGHTH:
                sortButtonFourth.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
                sortButtonFourth.setTextAppearance(getActivity(), R.style.sortButtonTextSelected);
                sortButtonFourth
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicatorNormal, 0);
                sortButtonFourth.setTextSize(14);
                break;
        }
    }

    /**
     * Hook called by the sort listener for non-AUDIO types. The listener has already set
     * sortState, so overriding this is where a subclass reacts to the new sort.
     */
    protected void setSortState(int state) {
        sortState = state;
    }

    /**
     * Empty hook called from onStart and reload for the NEWSPAPER and MAGAZINE content types.
     */
    protected void loadMagazines() {
    }

    /**
     * Each button toggles. If its first state is current it moves to its second state
     * (first↔fifth, second↔sixth, third↔seventh, fourth↔eighth); any other current state moves it
     * to its first state. The field is set and the buttons restyled before the hook is called.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the loading dialog with the default loading text before the new sort is
            // applied.
            showError("");
            if (v.getId() == R.id.sortFirst) {
                if (sortState != SORT_FIRST) {
                    sortState = SORT_FIRST;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_FIRST);
                    } else {
                        setSortState(SORT_FIRST);
                    }
                } else {
                    sortState = SORT_FIFTH;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_FIFTH);
                    } else {
                        setSortState(SORT_FIFTH);
                    }
                }
            } else if (v.getId() == R.id.sortSecond) {
                if (sortState != SORT_SECOND) {
                    sortState = SORT_SECOND;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_SECOND);
                    } else {
                        setSortState(SORT_SECOND);
                    }
                } else {
                    sortState = SORT_SIXTH;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_SIXTH);
                    } else {
                        setSortState(SORT_SIXTH);
                    }
                }
            } else if (v.getId() == R.id.sortThird) {
                if (sortState != SORT_THIRD) {
                    sortState = SORT_THIRD;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_THIRD);
                    } else {
                        setSortState(SORT_THIRD);
                    }
                } else {
                    sortState = SORT_SEVENTH;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_SEVENTH);
                    } else {
                        setSortState(SORT_SEVENTH);
                    }
                }
            } else if (v.getId() == R.id.sortFourth) {
                if (sortState != SORT_FOURTH) {
                    sortState = SORT_FOURTH;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_FOURTH);
                    } else {
                        setSortState(SORT_FOURTH);
                    }
                } else {
                    sortState = SORT_EIGHTH;
                    updateSortButtons();
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        applySortState(SORT_EIGHTH);
                    } else {
                        setSortState(SORT_EIGHTH);
                    }
                }
            }
        }
    };

    /**
     * Hook used instead of setSortState when the content type is AUDIO, so a subclass can handle
     * that type's sorting separately.
     */
    protected void applySortState(int state) {
        sortState = state;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The frameless style and dialog theme must be set before the dialog is created, so both
        // show overloads set them before delegating.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialogTheme);
        return super.show(transaction, tag);
    }

    /**
     * Same style setup as the transaction overload, for callers that pass a FragmentManager, as
     * onOptionsItemSelected does for SearchPage.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialogTheme);
        super.show(manager, tag);
    }

}
