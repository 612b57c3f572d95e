/*
 * Base screen that shows a grid of content for one content type, with four sort buttons, an
 * optional header image and swipe-to-refresh. The constructor fixes the content type and creates
 * two request managers. onCreate builds the message dialog and onCreateView inflates the layout
 * once. onStart starts the managers and runs the first load through the loadBooks, loadMagazines
 * or loadAudios hook, and onStop stops them. A sort button press records the new mode in
 * currentSortMode, restyles the buttons and calls setSortMode or setSortModeSilently. A swipe or a
 * REFRESH analytics event goes through reloadData, which removes the cached widget results and
 * calls the same hooks again.
 */
package melnevex.libv3.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

/**
 * Base fragment for a sortable grid of content, with sort buttons, a header image and
 * swipe-to-refresh. Subclasses load their content in {@link #loadBooks()},
 * {@link #loadMagazines()} or {@link #loadAudios()} depending on the content type.
 */
public abstract class SortableListFragment<T> extends AnalyticsHostActivity {
  // Defined Sort Mode

  protected static final int SORT_NONE = 0;
  /**
   * Modes pair up on one button each: RANK/PRICE on button 1, INVERT_RANK/INVERT_PRICE on button
   * 2, DATE/TITLE on button 3, INVERT_DATE/INVERT_TITLE on button 4. SORT_NONE (0) matches no case
   * in the styling switches, so with it every button keeps the unselected look.
   */
  protected static final int SORT_RANK = 1;
  protected static final int SORT_INVERT_RANK = 2;
  protected static final int SORT_DATE = 3;
  protected static final int SORT_INVERT_DATE = 4;
  protected static final int SORT_PRICE = 5;
  protected static final int SORT_INVERT_PRICE = 6;
  protected static final int SORT_TITLE = 7;
  protected static final int SORT_INVERT_TITLE = 8;

  protected String searchText = "";
  protected String categoryId = "";
  protected String genreId = "";
  protected String authorId = "";
  protected String subtitle = "";
  // SORT_LABEL
  protected static final String SORT_LABEL_DEFAULT = "Default";
  protected static final String SORT_LABEL_RANK = "Rank";
  protected static final String SORT_LABEL_DATE = "Date";
  protected static final String SORT_LABEL_PRICE = "Price";
  protected static final String SORT_LABEL_TITLE = "Title";
  // SORT_PREF
  protected String sortDefaultPref = "sortpage_default";
  protected String sortRankPref = "sortpage_rank";
  protected String sortInvertRankPref = "sortpage_invertrank";
  protected String sortDatePref = "sortpage_date";
  protected String sortInvertDatePref = "sortpage_invertdate";
  protected String sortPricePref = "sortpage_price";
  protected String sortInvertPricePref = "sortpage_invertprice";
  protected String sortTitlePref = "sortpage_title";
  protected String sortInvertTitlePref = "sortpage_inverttitle";
  // SORT_CACHE_KEY
  protected String cacheKeyDefault = "KEY_DEFAULT";
  /**
   * These suffixes are not final. clearSortCaches joins each one to a fixed prefix when it runs,
   * so a subclass that reassigns them changes which entries get removed.
   */
  protected String cacheKeyRank = "KEY_RANK";
  protected String cacheKeyInvertRank = "KEY_INVERTRANK";
  protected String cacheKeyDate = "KEY_DATE";
  protected String cacheKeyInvertDate = "KEY_INVERTDATE";
  protected String cacheKeyPrice = "KEY_PRICE";
  protected String cacheKeyInvertPrice = "KEY_INVERTPRICE";
  protected String cacheKeyTitle = "KEY_TITLE";
  protected String cacheKeyInvertTitle = "KEY_INVERTTITLE";

  protected String sortKey = "";
  /**
   * Starts at 0, which is SORT_NONE. The click listener writes it before updateSortButtons reads
   * it, and setSortMode writes the same value again.
   */
  protected int currentSortMode = 0;

  protected boolean isLoaded = false;
  protected String lastQuery = "";
  protected SpiceManager spiceManager;

  /**
   * displayedItems is replaced by reference in setDisplayItems; the list passed in is not copied.
   */
  protected List<T> items = new ArrayList<>();
  protected List<T> displayedItems = new ArrayList<>();
  protected boolean isLoadingMore = false;
  protected boolean isRefreshing = false;
  protected boolean isReloading;
  protected MessageDialogHelper messageDialogHelper;
  private boolean hasPendingLoad;
  private ProgressBar progressBar;
  /**
   * Only read in dismissDialogs, where onComplete runs only if the field is non-null.
   */
  private CompletionListener storageCache;
  private Runnable pendingRunnable = null;

  protected View rootView;

  /**
   * Stays null until the first onCreateView runs setupSwipeRefresh. stopRefreshing checks for
   * null, but update uses it without a check.
   */
  private RefreshController swipeRefreshHelper;

  /**
   * RefreshController calls reset for a swipe gesture, which takes the same reload path as a
   * REFRESH event.
   */
  private Resettable refreshListener = new Resettable() {
    @Override
    public void reset() {
      reloadData(contentType);
    }
  };

  protected GridView gridView;
  protected ArrayAdapter<T> adapter;
  protected TabCallbacks callback;
  protected LinearLayout sortLayout;
  protected Button sortButton1;
  protected Button sortButton2;
  protected Button sortButton3;
  protected Button sortButton4;

  /**
   * One of the content type stated in the enum {ContentType}
   */
  protected int contentType;
  /**
   * Kept separate from spiceManager. Both are started in onStart and asked to stop in onStop, so
   * requests on either one run only between those calls.
   */
  protected ErrorHandlingSpiceManager contentSpiceManager;
  protected WidgetClickHandler dataLoader;

  /**
   * dataLoader is built with the same spiceManager, so its requests follow this fragment's
   * start/stop calls. The callback stays null with this constructor.
   */
  protected SortableListFragment(int contentType) {
    spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    contentSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    this.contentType = contentType;
    dataLoader = new WidgetClickHandler(this, spiceManager, this.contentType);
  }

  /**
   * Same as the one-argument constructor, and also keeps the tab callback.
   */
  protected SortableListFragment(int contentType, TabCallbacks callback) {
    spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    contentSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    this.contentType = contentType;
    this.callback = callback;
    dataLoader = new WidgetClickHandler(this, spiceManager, this.contentType);
  }

  @Override
  public void update(Observable observable, Object data) {
    // Other observed payloads are ignored. A REFRESH event shows the spinner before reloading, so
    // it can only run after onCreateView has set swipeRefreshHelper.
    if (data instanceof AnalyticsEvent) {
      if (((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH) {
        swipeRefreshHelper.setRefreshing(true);
        reloadData(contentType);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The column count is a resource that can differ per configuration. It is read again after
    // rotation and the adapter is notified so the cells are laid out for the new count.
    if (AppConfig.featureFlagA && gridView != null) {
      gridView.setNumColumns(getResources().getInteger(R.integer.grid_column_count));
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs in onCreate so messageDialogHelper exists before onStop calls dismissDialogs.
    initMessageDialog();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The inflated view is kept in rootView and returned again when the view is recreated. The
    // lookups, listeners and hidden state below are applied only on the first inflation.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_sortable_list, container, false);

      // Must come after rootView is assigned, because setupSwipeRefresh looks up the refresh
      // layout inside it.
      setupSwipeRefresh(refreshListener);
      sortButton1 = (Button) rootView.findViewById(R.id.sort_button_1);
      sortButton2 = (Button) rootView.findViewById(R.id.sort_button_2);
      sortButton3 = (Button) rootView.findViewById(R.id.sort_button_3);
      sortButton4 = (Button) rootView.findViewById(R.id.sort_button_4);
      progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

      /*
       * Map click listeners with sort buttons. The buttons start hidden.
       */
      sortButton1.setOnClickListener(sortClickListener);
      sortButton2.setOnClickListener(sortClickListener);
      sortButton3.setOnClickListener(sortClickListener);
      sortButton4.setOnClickListener(sortClickListener);

      sortLayout = (LinearLayout) rootView.findViewById(R.id.sort_layout);

      sortButton1.setVisibility(View.GONE);
      sortButton2.setVisibility(View.GONE);
      sortButton3.setVisibility(View.GONE);
      sortButton4.setVisibility(View.GONE);
      sortLayout.setVisibility(View.GONE);

      gridView = (GridView) rootView.findViewById(R.id.grid_view);

      // The resource column count is applied only under this flag. onConfigurationChanged uses the
      // same condition.
      if (AppConfig.featureFlagA) {
        gridView.setNumColumns(getResources().getInteger(R.integer.grid_column_count));
      }
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The managers are started before any load hook runs, so the first requests have a started
    // manager.
    contentSpiceManager.start(getActivity());
    spiceManager.start(getActivity());

    // The first load happens only while isLoaded is false, so a fragment restarted after a
    // successful load does not fetch again. BOOK, DISNEYBOOK and NOVEL go to loadBooks. Any other
    // type that is not listed starts no load.
    if (!isLoaded) {
      // Uses progressBar from onCreateView, so onCreateView must have run before onStart.
      showProgress();
      if (contentType == ContentType.BOOK.getIntValue()
          || contentType == ContentType.DISNEYBOOK.getIntValue()
          || contentType == ContentType.NOVEL.getIntValue()) {
        loadBooks();
      } else if (contentType == ContentType.NEWSPAPER.getIntValue()
          || contentType == ContentType.MAGAZINE.getIntValue()) {
        loadMagazines();
      } else if (contentType == ContentType.AUDIO.getIntValue()) {
        loadAudios();
      }
    }
  }

  @Override
  public void onStop() {
    // Dialogs are closed and the managers stopped before super.onStop runs.
    dismissDialogs();
    contentSpiceManager.shouldStop();
    spiceManager.shouldStop();
    // Clears memory cache
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }

  private void setupSwipeRefresh(Resettable listener) {
    SwipeRefreshLayout swipeRefresh =
        (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    // The controller keeps the activity, the layout and the listener, and passes swipe gestures on
    // to listener.reset().
    swipeRefreshHelper = new RefreshController(getActivity(), swipeRefresh, listener);
  }

  protected void stopRefreshing() {
    // Guards a call made before onCreateView, when no controller exists yet.
    if (swipeRefreshHelper != null) {
      swipeRefreshHelper.stopRefreshing(true);
    }
  }

  /** Clears the cached results and reloads the content for this fragment's content type. */
  protected void reloadData(int contentType) {
    // isReloading tells showLoadError to stop the swipe spinner if this reload fails.
    isRefreshing = true;
    isReloading = true;
    // The cached widget results are removed before the hook runs, so the following load cannot be
    // answered from those entries.
    clearSortCaches();
    // The branch tests the field this.contentType.
    if (this.contentType == ContentType.BOOK.getIntValue()
        || this.contentType == ContentType.DISNEYBOOK.getIntValue()
        || this.contentType == ContentType.NOVEL.getIntValue()) {
      loadBooks();
    } else if (this.contentType == ContentType.NEWSPAPER.getIntValue()
        || this.contentType == ContentType.MAGAZINE.getIntValue()) {
      loadMagazines();
    } else {
      loadAudios();
    }
  }

  /**
   * Sets items to be displayed in the content view and notifies the adapter to update.
   */
  protected void setDisplayItems(List<T> items) {
    // adapter must be set by the subclass before this runs. isLoadingMore is cleared after each
    // display update.
    this.displayedItems = items;
    adapter.notifyDataSetChanged();
    isLoadingMore = false;
  }

  /**
   * The three load hooks are empty here. A subclass overrides the one for its content type;
   * onStart and reloadData pick the hook from contentType.
   */
  protected void loadBooks() {

  }

  protected void loadMagazines() {

  }

  protected void loadAudios() {

  }

  protected void setHeaderImage(String imageUrl) {
    // Needs header_layout and header_image in rootView.
    LinearLayout header = (LinearLayout) rootView.findViewById(R.id.header_layout);

    ImageView imageviewHeader = (ImageView) rootView.findViewById(R.id.header_image);
    // Only an empty string hides the header. For example, "" gives GONE, and a URL is loaded into
    // the image with the default options and shows the header.
    if (imageUrl != null) {
      if (imageUrl.isEmpty()) {
        header.setVisibility(View.GONE);
      } else {
        ImageLoader.getInstance()
            .displayImage(imageUrl, imageviewHeader, ImageOptionsFactory.createDefault());
        header.setVisibility(View.VISIBLE);
      }
    } else {
      // A null URL takes the same path as a non-empty one: the image call still runs and the
      // header is shown.
      ImageLoader.getInstance()
          .displayImage(imageUrl, imageviewHeader, ImageOptionsFactory.createDefault());
      header.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each cache key is the fixed prefix followed by one sort cache key field. For example, the
   * default entry is "key_v3_melnevex_get_by_widget" + "KEY_DEFAULT". A subclass that changes a
   * cacheKey field must do so before the matching request, or this removes a different entry.
   */
  public void clearSortCaches() {
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyDefault);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyRank);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertRank);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyDate);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertDate);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyPrice);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertPrice);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyTitle);
    spiceManager.removeDataFromCache(
        WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + cacheKeyInvertTitle);
  }

  /**
   * progressBar comes from onCreateView, so this must not run before the view exists.
   */
  private void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  private void initMessageDialog() {
    // The check keeps one helper per instance even if onCreate runs again. It uses the activity
    // that is attached at onCreate.
    if (messageDialogHelper == null) {
      messageDialogHelper = new MessageDialogHelper(getActivity());
    }
  }

  /**
   * Dismisses the message dialog and notifies the storage listener, if any.
   */
  protected void dismissDialogs() {
    // Assumes onCreate has already built messageDialogHelper.
    messageDialogHelper.hide();
    if (storageCache != null) {
      storageCache.onComplete();
    }
  }

  private void showMessage(String message) {
    // Returns early when the fragment has no activity, because the activity is needed for the
    // string lookup.
    if (getActivity() == null) {
      return;
    }
    // An empty message shows the default_message string resource. For example, the sort listener
    // passes "" and gets that default text.
    if (message.isEmpty()) {
      messageDialogHelper.show(false, getActivity().getString(R.string.default_message));
    } else {
      messageDialogHelper.show(false, message);
    }
  }

  /**
   * Used when AppConfig.featureFlagA is off. It follows the same reset-then-highlight steps as
   * updateSortButtons but with the legacy text styles.
   */
  private void applySortButtonsLegacy() {
    sortButton1.setBackgroundResource(R.drawable.sort_button_background);
    sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text_legacy);
    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton2.setBackgroundResource(R.drawable.sort_button_background);
    sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text_legacy);
    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton3.setBackgroundResource(R.drawable.sort_button_background);
    sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text_legacy);
    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton4.setBackgroundResource(R.drawable.sort_button_background);
    sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text_legacy);
    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    // The same mode-to-button and mode-to-arrow mapping as in updateSortButtons: primary arrows
    // for rank and title, secondary arrows for date and price.
    switch (currentSortMode) {
      case SORT_RANK:
        sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton1.setTextSize(14);
        break;
      case SORT_INVERT_RANK:
        sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton2.setTextSize(14);
        break;
      case SORT_DATE:
        sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton3.setTextSize(14);
        break;
      case SORT_INVERT_DATE:
        sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton4.setTextSize(14);
        break;
      case SORT_PRICE:
        sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton1.setTextSize(14);
        break;
      case SORT_INVERT_PRICE:
        sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton2.setTextSize(14);
        break;
      case SORT_TITLE:
        sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton3.setTextSize(14);
        break;
      case SORT_INVERT_TITLE:
        sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text_selected_legacy);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton4.setTextSize(14);
        break;
    }
  }

  /**
   * Ends the loading state of a failed list request and tells the user.
   */
  protected void showLoadError() {
    // Closes dialogs and the progress bar first, then ends a reload in progress, then shows the
    // error toast.
    dismissDialogs();
    hideProgress();
    // The swipe spinner is only stopped for a failed reload. isReloading is cleared so a later
    // failure does not stop it again.
    if (isReloading) {
      isReloading = false;
      stopRefreshing();
    }
    Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
  }

  protected void hideProgress() {
    // INVISIBLE hides the bar but keeps its layout space; GONE would remove the space.
    progressBar.setVisibility(View.INVISIBLE);
  }

  /*
   * Updates sort button appearance for the current sort mode (background, text style and
   * arrow image).
   */
  protected void updateSortButtons() {
    // With the flag off, the legacy styles are applied and the rest of this method is skipped.
    if (!AppConfig.featureFlagA) {
      applySortButtonsLegacy();
      return;
    }
    // All four buttons are reset first so that only the button for the current mode ends up
    // selected, whichever button was selected before.
    sortButton1.setBackgroundResource(R.drawable.sort_button_background);
    sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text);
    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton2.setBackgroundResource(R.drawable.sort_button_background);
    sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text);
    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton3.setBackgroundResource(R.drawable.sort_button_background);
    sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text);
    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton4.setBackgroundResource(R.drawable.sort_button_background);
    sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text);
    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    // Each button has two modes. For example, SORT_TITLE selects button 3 with the primary arrow,
    // and SORT_DATE selects the same button with the secondary arrow. Any mode not listed, such as
    // SORT_NONE, leaves all four unselected.
    switch (currentSortMode) {
      case SORT_RANK:
        sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton1.setTextSize(14);
        break;
      case SORT_INVERT_RANK:
        sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton2.setTextSize(14);
        break;
      case SORT_DATE:
        sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton3.setTextSize(14);
        break;
      case SORT_INVERT_DATE:
        sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton4.setTextSize(14);
        break;
      case SORT_PRICE:
        sortButton1.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton1.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton1.setTextSize(14);
        break;
      case SORT_INVERT_PRICE:
        sortButton2.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton2.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_secondary, 0);
        sortButton2.setTextSize(14);
        break;
      case SORT_TITLE:
        sortButton3.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton3.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton3.setTextSize(14);
        break;
      case SORT_INVERT_TITLE:
        sortButton4.setBackgroundResource(R.drawable.sort_button_selected_background);
        sortButton4.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.sort_arrow_primary, 0);
        sortButton4.setTextSize(14);
        break;
    }
  }

  /**
   * Handle Sort Button Click : Toggle Invert Sort
   */
  private View.OnClickListener sortClickListener = new View.OnClickListener() {
    // Each button switches between its two modes: it sets its first mode unless that mode is
    // already current, in which case it sets the second. For example, on button 1: NONE goes to
    // RANK, RANK goes to PRICE, and PRICE goes back to RANK.
    @Override
    public void onClick(View v) {
      // Shows the default message dialog on each press, before the mode changes.
      showMessage("");
      if (v.getId() == R.id.sort_button_1) {
        if (currentSortMode != SORT_RANK) {
          currentSortMode = SORT_RANK;
          updateSortButtons();
          // AUDIO content goes through setSortModeSilently; every other type goes through
          // setSortMode. The same split is used for all eight branches.
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_RANK);
          } else {
            setSortMode(SORT_RANK);
          }
        } else {
          // Reached only when RANK was already current, so a second press on button 1 gives PRICE.
          currentSortMode = SORT_PRICE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_PRICE);
          } else {
            setSortMode(SORT_PRICE);
          }
        }
      } else if (v.getId() == R.id.sort_button_2) {
        if (currentSortMode != SORT_INVERT_RANK) {
          currentSortMode = SORT_INVERT_RANK;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_INVERT_RANK);
          } else {
            setSortMode(SORT_INVERT_RANK);
          }
        } else {
          // A second press on button 2 moves from INVERT_RANK to INVERT_PRICE.
          currentSortMode = SORT_INVERT_PRICE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_INVERT_PRICE);
          } else {
            setSortMode(SORT_INVERT_PRICE);
          }
        }
      } else if (v.getId() == R.id.sort_button_3) {
        if (currentSortMode != SORT_DATE) {
          currentSortMode = SORT_DATE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_DATE);
          } else {
            setSortMode(SORT_DATE);
          }
        } else {
          // A second press on button 3 moves from DATE to TITLE.
          currentSortMode = SORT_TITLE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_TITLE);
          } else {
            setSortMode(SORT_TITLE);
          }
        }
      } else if (v.getId() == R.id.sort_button_4) {
        if (currentSortMode != SORT_INVERT_DATE) {
          currentSortMode = SORT_INVERT_DATE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_INVERT_DATE);
          } else {
            setSortMode(SORT_INVERT_DATE);
          }
        } else {
          // A second press on button 4 moves from INVERT_DATE to INVERT_TITLE.
          currentSortMode = SORT_INVERT_TITLE;
          updateSortButtons();
          if (contentType == ContentType.AUDIO.getIntValue()) {
            setSortModeSilently(SORT_INVERT_TITLE);
          } else {
            setSortMode(SORT_INVERT_TITLE);
          }
        }
      }
    }
  };

  /**
   * Here it only stores the mode. The listener has already set currentSortMode and restyled the
   * buttons before calling it, so an override runs after both.
   */
  protected void setSortMode(int mode) {
    currentSortMode = mode;
  }

  /**
   * Same body as setSortMode. The listener calls it for AUDIO content, so a subclass can handle
   * audio sorting separately by overriding it.
   */
  protected void setSortModeSilently(int mode) {
    currentSortMode = mode;
  }
}
