/*
 * Shows a pageable, sortable list of shop widgets as a full-screen dialog with a collapsing banner
 * header. Loading runs as a chain: onStart requests the sort menu for the argument URL,
 * setupSortMenu builds sort buttons and loads the first menu item's link, and the first page
 * result fills the grid and the banner. Scrolling to the end requests further pages of 20 from the
 * current linkUrl and appends them, until an empty page sets loadingMore. Pull-to-refresh and a
 * DATA_CHANGED event clear everything and restart the chain. The widgets list mirrors the
 * adapter's items in order, so clicks resolve by position.
 */
package melnevex.libv3.ui.v4.base;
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.springframework.util.CollectionUtils;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.feature.featured.WidgetInfoServiceV4Item;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.IssueListAdapter;

/**
 * Subclasses supply hide(), the content type stamped on every list item, and may override cancel()
 * to change the grid's column count.
 */
public abstract class BaseWidgetListFragment extends AnalyticsHostActivity implements AppBarLayout.OnOffsetChangedListener {
  /**
   * Argument keys read by getLinkUrl2, getTitleArg and, in subclasses, hide; factories fill them
   * before the fragment is shown.
   */
  public static final String KEY_LINK_URL = "LINK_URL_KEY";
  public static final String KEY_TITLE = "TITLE_PAGE_KEY";
  public static final String KEY_CONTENT_TYPE = "CONTENT_TYPE_INT_KEY";
  protected View rootView;
  protected IssueListAdapter adapter;
  protected RecyclerView recyclerView;
  protected String linkUrl;
  protected AppBarLayout appBarLayout;
  protected CollapsingToolbarLayout collapsingToolbar;
  /**
   * There are two RoboSpice managers: spiceManager runs this screen's sort-menu and widget
   * requests, and requestManager goes to the presenter and the adapter. Both start in onStart and
   * stop in onStop, so requests run only between those calls.
   */
  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  protected ErrorHandlingSpiceManager requestManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
  protected MessageDialogHelper loadingDialog;
  protected SwipeRefreshLayout swipeRefresh;
  protected ContentAction.ActionBuilder presenter;
  protected GridLayoutManager layoutManager;
  protected String title = "";
  /**
   * Set when a sort-menu or first-page request succeeds and cleared when either fails. onStart
   * only starts loading while it is false, so returning to the screen does not reload a list that
   * is already shown.
   */
  protected boolean dataLoaded = false;
  private Toolbar toolbar;
  /**
   * True from a setRefreshing(true) call until the matching false. The scroll listener reads it so
   * no page is requested while another load is in flight. It changes at once, while the spinner
   * itself only changes after a post.
   */
  private boolean refreshing = false;
  private RecyclerView sortRecycler;
  /**
   * Holds the same items in the same order as the adapter: showWidgets replaces both,
   * appendWidgets extends both and refreshWidgets clears both.
   */
  private List<WidgetInfoServiceV4> widgets = new ArrayList<>();
  private IssueListAdapter.OnItemClickListener itemClickListener = new IssueListAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(int position) {
      // The position indexes widgets directly, which holds only while widgets and the adapter keep
      // the same sequence.
      WidgetInfoServiceV4 widgetInfo = widgets.get(position);
      presenter.openWithUrl(new WidgetInfoServiceV4Item(widgetInfo, hide().getIntValue()), getTitleArg());
    }
  };

    /**
     * Set true when a later page comes back empty, meaning there are no more pages; isShowing
     * exposes it and the scroll listener stops paging while it is true. Sort clicks,
     * pull-to-refresh and DATA_CHANGED reset it to false.
     */
    private boolean loadingMore = false;

    protected BaseWidgetListFragment() {
    }

    protected void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isShowing() {
        return loadingMore;
    }

    /**
     * Returns the list URL argument, or an empty string when there are no arguments or the key is
     * missing; callers treat empty as nothing to load.
     */
    protected String getLinkUrl2() {
    if (getArguments() != null) {
      return getArguments().getString(KEY_LINK_URL, "");
    }

    return "";
  }

  /**
   * Returns null when arguments exist but hold no title, and an empty string when there are no
   * arguments at all.
   */
  protected String getTitleArg() {
    if (getArguments() != null) {
      return getArguments().getString(KEY_TITLE);
    }

    return "";
  }

  /**
   * Reacts only to DATA_CHANGED analytics events: it shows the spinner, re-enables paging and
   * reloads starting from the sort menu. It touches swipeRefresh, so it relies on the view already
   * existing.
   */
  @Override
  public void update(Observable observable, Object data) {
    if (data instanceof AnalyticsEvent) {
      if (((AnalyticsEvent) data).getType() == AnalyticsEvent.DATA_CHANGED) {
        setRefreshing(true);
        setLoadingMore(false);
        refreshWidgets();
      }
    }
  }

  /**
   * Only tablets change column count on a configuration change. The span is recomputed from
   * cancel() and the manager is set again so the grid lays out anew; phones keep the count fixed
   * at creation.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (AppConfig.isTablet && recyclerView != null) {
      layoutManager.setSpanCount(cancel());
      recyclerView.setLayoutManager(layoutManager);
    }
  }

  /**
   * With an empty URL it shows a toast and returns before enabling the options menu and creating
   * the loading dialog. loadCategorySortMenu also refuses an empty URL, so no request is made.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = ContentAction.newBuilder(requestManager, getActivity());

    String url = getLinkUrl2();

    if (TextUtils.isEmpty(url)) {
      Toast.makeText(getActivity(), "URL is empty.", Toast.LENGTH_SHORT).show();
      return;
    }
    setHasOptionsMenu(true);
    initLoadingDialog();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * The search action opens a SearchPage dialog on the activity's fragment manager and returns
   * false, so the event is still offered to other handlers; other items go to super.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_search) {
      final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      new SearchPage().show(fragmentManager, "");
      return false;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Inflates only into an empty menu, so items the host has already placed are not duplicated.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (menu.size() == 0) {
      inflater.inflate(R.menu.menu_widget_list, menu);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Keeps the first inflated hierarchy and returns it on later calls. onViewCreated still re-binds
   * listeners and builds a new adapter each time.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.fragment_widget_list, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
    collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
    sortRecycler = (RecyclerView) rootView.findViewById(R.id.sort_recycler);
    // Sort buttons sit in a single horizontal scrolling row.
    sortRecycler.setLayoutManager(new LinearLayoutManager(sortRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
    // The header shows a blank title until onWidgetsLoaded sets the title argument.
    collapsingToolbar.setTitle(" ");


    Toolbar toolbar = initToolbar();
    toolbar.setNavigationIcon(R.drawable.ic_close);

    // The close icon dismisses the whole dialog.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BaseWidgetListFragment.this.dismiss();
      }
    });


    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

    // Pull-to-refresh re-enables paging and reloads starting from the sort menu, so the sort
    // buttons are rebuilt as well.
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        setLoadingMore(false);
        refreshWidgets();
      }
    });

    recyclerView = (RecyclerView) rootView.findViewById(R.id.widget_recycler);

    // Change animations are turned off so notifyDataSetChanged after each page rebinds items
    // without cross-fading the changed ones.
    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }

    // The column count comes from cancel(). The same manager instance is later handed to the
    // pagination listener, so replacing it means updating both.
    layoutManager = new GridLayoutManager(getActivity(), cancel());
    recyclerView.setLayoutManager(layoutManager);

    // Must run after layoutManager exists, because the pagination listener captures it.
    setupRecyclerView();
  }

  /**
   * Grid column count: the widget_span_count resource on tablets and 3 on phones. Subclasses
   * override it for other layouts, as the course list does.
   */
  protected int cancel() {
    if (AppConfig.isTablet) {
      return this.getResources().getInteger(R.integer.widget_span_count);
    } else {
      return 3;
    }
  }

  /**
   * Drops the window title and applies the dialog animation. requestFeature must come before the
   * dialog's content is set, which is why it runs straight after creation.
   */
  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    return dialog;
  }

  /**
   * Looks the toolbar up once and installs it as the activity's action bar. This cast requires the
   * host activity to be an AppCompatActivity.
   */
  private Toolbar initToolbar() {
    if (toolbar == null) {
      toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      if (toolbar != null) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      }
    }
    return toolbar;
  }

  /**
   * The managers must start before any execute call, so they start ahead of the first load.
   * Loading begins only while dataLoaded is false.
   */
  @Override
  public void onStart() {
    super.onStart();
    requestManager.start(getActivity());
    spiceManager.start(getActivity());

    if (!dataLoaded) {
      setRefreshing(true);
      loadCategorySortMenu();
    }


    getTracker().setScreen("Screen - Back Issues");
  }

  /**
   * The offset listener is added here and removed in onPause, so it is registered only while the
   * screen is in the foreground.
   */
  @Override
  public void onResume() {
    super.onResume();
    appBarLayout.addOnOffsetChangedListener(BaseWidgetListFragment.this);

  }

  @Override
  public void onPause() {
    super.onPause();
    appBarLayout.removeOnOffsetChangedListener(BaseWidgetListFragment.this);
  }

  /**
   * Pull-to-refresh is allowed only when the app bar is fully expanded, at offset 0; any collapse
   * gives a non-zero offset and disables it.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset == 0) {
      swipeRefresh.setEnabled(true);
    } else {
      swipeRefresh.setEnabled(false);
    }
  }

  /**
   * Requests the sort menu for the argument URL. On success setupSortMenu starts the widget load,
   * so a null or empty item list leaves the grid empty. Success sets dataLoaded even when the menu
   * is empty, and failure clears it so the next onStart retries.
   */
  private void loadCategorySortMenu() {
    if (TextUtils.isEmpty(getLinkUrl2())) {
      return;
    }

    setRefreshing(true);
    spiceManager.execute(AlacarteClientService.INSTANCE.getShopApi().requestCategorySortMenuJson(getLinkUrl2()), new RequestListener<CategorySortMenuJson>() {
      @Override
      public void onRequestSuccess(final CategorySortMenuJson result) {
        onSortMenuResult(result);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        dataLoaded = false;
        setRefreshing(false);
      }

      public void onSortMenuResult(CategorySortMenuJson result) {
        dataLoaded = true;
        setRefreshing(false);
        if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getItems())) {
          return;
        }

        setupSortMenu(result.getData().getItems());
      }
    });
  }

  /**
   * Loads the first page of a list, offset 0 and 20 items, and remembers its URL in linkUrl for
   * later pages. A non-empty result replaces the whole grid through onWidgetsLoaded; an empty or
   * null one leaves the current items in place.
   */
  private void loadWidgets(String linkUrl) {
    this.linkUrl = linkUrl;
    setRefreshing(true);

    spiceManager.execute(AlacarteClientService.INSTANCE.getShopApi().requestWidgetInfo(linkUrl, 0, 20), new RequestListener<WidgetRequestResultServiceV4>() {
      @Override
      public void onRequestSuccess(final WidgetRequestResultServiceV4 result) {
        onFirstPageResult(result);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        dataLoaded = false;
        setRefreshing(false);
      }

      public void onFirstPageResult(WidgetRequestResultServiceV4 result) {
        dataLoaded = true;
        setRefreshing(false);
        if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getList())) {
          return;
        }

        onWidgetsLoaded(result.getData().getList(), result.getData().getImageUrl());
      }
    });
  }

  /**
   * Stops both managers before super.onStop, pairing with the starts in onStart.
   */
  @Override
  public void onStop() {
    requestManager.shouldStop();
    spiceManager.shouldStop();
    super.onStop();
  }


  /**
   * Clears both the widget list and the adapter, then restarts the chain from the sort menu.
   */
  protected void refreshWidgets() {
    if (widgets != null) {
      widgets.clear();
    }

    if (adapter != null) {
      adapter.clearItems(true);
    }

    loadCategorySortMenu();
  }

  /**
   * Without a banner URL the header is collapsed. Otherwise Glide loads the image twice, plainly
   * into the banner and blurred with radius 80 into the background view, and the header is
   * expanded.
   */
  protected void loadBanner(String url) {
    ImageView ivBanner = (ImageView) rootView.findViewById(R.id.banner_image);
    ImageView ivBlurBanner = (ImageView) rootView.findViewById(R.id.blur_banner_image);
    if (TextUtils.isEmpty(url)) {
      appBarLayout.setExpanded(false);
    } else {
      Glide.with(getActivity()).load(url).into(ivBanner);
      Glide.with(getActivity()).load(url).bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 80)}).into(ivBlurBanner);
      appBarLayout.setExpanded(true);
    }
  }

  private void initLoadingDialog() {
    if (loadingDialog == null) {
      loadingDialog = new MessageDialogHelper(getActivity());
    }
  }

  /**
   * The flag changes at once so the pagination guard sees it, while the spinner change is queued
   * on the SwipeRefreshLayout's message queue. It dereferences swipeRefresh, so it can only be
   * called after onViewCreated.
   */
  protected void setRefreshing(boolean isRefresh) {
    if (isRefresh) {
      refreshing = true;
      swipeRefresh.post(showRefreshRunnable);
    } else {
      refreshing = false;
      swipeRefresh.post(hideRefreshRunnable);
    }
  }

  /**
   * Builds one toggle button per distinct title except the first, then loads the first item's link
   * as the initial list. For example, titles All, Price, Price, Date become All, Price, Date and
   * then Price, Date, where the two Price items carry the two directions of that sort. If no title
   * is left, the sort row is hidden. Callers pass a non-empty list, which onSortMenuResult checks.
   */
  public void setupSortMenu(final List<CategorySortMenuJson.DataEntity.ItemEntity> items) {
    final List<String> titles = new ArrayList<>();
    for (CategorySortMenuJson.DataEntity.ItemEntity item : items) {
      if (!titles.contains(item.getTitle())) {
        titles.add(item.getTitle());
      }
    }
    //remove first menu
    titles.remove(0);

    if (titles.size() > 0) {
      SortMenuAdapter adapter = new SortMenuAdapter() {
        // The button clicked last; clicking a different one resets it to the default look, so only
        // one sort shows a direction.
        SortViewHolder selectedHolder;

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
          holder.button.setText(titles.get(holder.getAdapterPosition()));
          holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (selectedHolder != null && selectedHolder != holder) {
                selectedHolder.setSortState(SortMenuAdapter.STATE_DEFAULT);
              }

              selectedHolder = holder;
              List<CategorySortMenuJson.DataEntity.ItemEntity> selectedItems = new ArrayList<CategorySortMenuJson.DataEntity.ItemEntity>();
              // The position is read at click time, so the title matches the holder's current slot
              // even after rebinding.
              String title = titles.get(holder.getAdapterPosition());
              for (CategorySortMenuJson.DataEntity.ItemEntity item : items) {
                if (TextUtils.equals(item.getTitle(), title)) {
                  selectedItems.add(item);
                }
              }

              // Default or ascending switches to descending by loading each matching item flagged
              // isDesc; descending switches to ascending through the matching non-desc items. With
              // one item per direction exactly one load runs, and with no matching item the state
              // stays unchanged.
              if (holder.getSortState() == SortMenuAdapter.STATE_DEFAULT || holder.getSortState() == SortMenuAdapter.STATE_ASC) {
                for (CategorySortMenuJson.DataEntity.ItemEntity item : selectedItems) {
                  if (item.isDesc()) {
                    setLoadingMore(false);
                    loadWidgets(item.getLinkUrl());
                    holder.setSortState(SortMenuAdapter.STATE_DESC);
                  }
                }
              } else if (holder.getSortState() == SortMenuAdapter.STATE_DESC) {
                for (CategorySortMenuJson.DataEntity.ItemEntity item : selectedItems) {
                  if (!item.isDesc()) {
                    setLoadingMore(false);
                    loadWidgets(item.getLinkUrl());
                    holder.setSortState(SortMenuAdapter.STATE_ASC);
                  }
                }
              }
            }
          });
        }

        @Override
        public int getItemCount() {
          return titles.size();
        }
      };

      sortRecycler.setAdapter(adapter);
    } else {
      sortRecycler.setVisibility(View.GONE);
    }

    // The first item's link is loaded even though its title gets no button, which makes it the
    // default order.
    loadWidgets(items.get(0).getLinkUrl());
  }

  /**
   * Sets the header title from the argument, then fills the grid and the banner.
   */
  public void onWidgetsLoaded(List<WidgetInfoServiceV4> widgets, String bannerUrl) {
    collapsingToolbar.setTitle(getTitleArg());
    showWidgets(widgets);
    loadBanner(bannerUrl);
  }

  /**
   * Replaces the widgets and the adapter items together; each item is tagged with hide()'s int
   * value.
   */
  private void showWidgets(List<WidgetInfoServiceV4> widgets) {
    this.widgets.clear();
    this.widgets.addAll(widgets);

    List<ShopItem> items = new ArrayList<>();
    for (WidgetInfoServiceV4 widget : widgets) {
      items.add(new WidgetInfoServiceV4Item(widget, hide().getIntValue()));
    }
    adapter.setItems(items);
    adapter.notifyDataSetChanged();
  }

  /**
   * Appends to both lists in the same order, which keeps click positions aligned.
   */
  protected void appendWidgets(List<WidgetInfoServiceV4> result) {
    this.widgets.addAll(result);

    List<ShopItem> items = new ArrayList<>();
    for (WidgetInfoServiceV4 widget : result) {
      items.add(new WidgetInfoServiceV4Item(widget, hide().getIntValue()));
    }

    adapter.addItems(items);
    adapter.notifyDataSetChanged();
  }

  private void setupRecyclerView() {
    // The adapter shares requestManager, and item clicks go through itemClickListener.
    adapter = new IssueListAdapter(getActivity(), requestManager);
    adapter.setListener(itemClickListener);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, null);
    addPaginationListener(recyclerView, layoutManager);
  }

  private void addPaginationListener(RecyclerView recyclerView, final GridLayoutManager layoutManager) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = layoutManager.getChildCount();
        int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();


        // targetPosition adds the child count to the first visible position. For example, 6
        // children shown from position 14 give 20; with 20 items loaded that equals the total, so
        // the next page is requested at offset 20.
        int targetPosition = firstVisibleItem + visibleItemCount;

        // A value of 0 occurs with an empty grid or one not yet laid out, so nothing is loaded.
        if (targetPosition == 0) {
          return;
        }
        // Paging needs a current list URL and no active load, spinner or end-of-list flag. The
        // offset is the loaded item count and the page size stays 20.
        if (!TextUtils.isEmpty(linkUrl)
            && targetPosition == totalItemCount && !refreshing
            && !swipeRefresh.isRefreshing() && !isShowing()) {
          //load more
          loadWidgetPage(totalItemCount, 20);
        }
      }
    });
  }

  /**
   * Requests one later page of the current linkUrl. A non-empty page is appended, while an empty
   * or null one sets loadingMore and ends pagination until a reset. Failure only hides the
   * spinner, so the next scroll to the end retries.
   */
  protected void loadWidgetPage(int offset, int limite) {
    setRefreshing(true);

    BaseMelnevexRequest request = AlacarteClientService.INSTANCE.
        getShopApi().requestWidgetInfo(linkUrl, offset, limite);

    spiceManager.execute(request, new RequestListener<WidgetRequestResultServiceV4>() {
      @Override
      public void onRequestSuccess(final WidgetRequestResultServiceV4 result) {
        onPageResult(result);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        setRefreshing(false);
      }

      public void onPageResult(WidgetRequestResultServiceV4 result) {
        setRefreshing(false);

        if (result != null && result.getData() != null
            && !CollectionUtils.isEmpty(result.getData().getList())) {
          List<WidgetInfoServiceV4> listService = result.getData().getList();
          appendWidgets(listService);
        } else {
          setLoadingMore(true);
        }
      }
    });
  }

  /**
   * Kept as fields, so the same runnable objects are posted every time.
   */
  private Runnable showRefreshRunnable = new Runnable() {
    @Override
    public void run() {
      swipeRefresh.setRefreshing(true);
    }
  };

  private Runnable hideRefreshRunnable = new Runnable() {
    @Override
    public void run() {
      swipeRefresh.setRefreshing(false);
    }
  };

  /**
   * Both show overloads apply the frameless full-screen style before delegating, since the style
   * must be in place before the dialog is created.
   */
  @Override
  public int show(FragmentTransaction transaction, String tag) {
    setStyle(STYLE_NO_FRAME, R.style.full_screen_dialog);
    return super.show(transaction, tag);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    setStyle(STYLE_NO_FRAME, R.style.full_screen_dialog);
    super.show(manager, tag);
  }

  /**
   * Content type of the listed items. Its int value goes to every WidgetInfoServiceV4Item built
   * here, both for display and when an item is opened.
   */
  public abstract ContentType hide();
}
