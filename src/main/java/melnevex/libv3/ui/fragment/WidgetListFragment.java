/*
 * Base Android fragment that shows a grid of items of type T with four two-way sort buttons, a
 * filter popup and a popup listing the user's follow entries. onCreateView inflates and wires the
 * views once. onStart then starts the shared SpiceManager and, for a registered session, loads
 * follow entries and passes the first data load to subclass hooks chosen by content type. Sort
 * button presses, filter changes and reloads all end in onSortSelected with the current sortMode,
 * which subclasses implement. Unfollow actions from the popup go through handleFollowUpdated to
 * one storage call per follow type and come back through onFollowResult, while update reacts to
 * analytics events and onStop releases the dialog, manager and image cache.
 */
package melnevex.libv3.ui.fragment;
import melnevex.libv3.R;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.callback.FollowListener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import melnevex.libv3.utilities.FollowManager;

/**
 * Subclasses supply the adapter and override the empty hook methods; the list, sort and filter
 * state is protected so they can read and set it directly.
 */
public abstract class WidgetListFragment<T> extends AnalyticsFragment2 {
  // Follow info
  protected static final String FOLLOW_TITLE_KEY = "myfollow_title";
  protected static final String FOLLOW_INVERT_TITLE_KEY = "myfollow_inverttitle";
  // Sort info
  protected static String SORT_KEY_DEFAULT = "KEY_DEFAULT";
  protected static String SORT_KEY_RANK = "KEY_RANK";
  protected static String SORT_KEY_INVERT_RANK = "KEY_INVERTRANK";
  protected static String SORT_KEY_DATE = "KEY_DATE";
  protected static String SORT_KEY_INVERT_DATE = "KEY_INVERTDATE";
  protected static String SORT_KEY_PRICE = "KEY_PRICE";
  protected static String SORT_KEY_INVERT_PRICE = "KEY_INVERTPRICE";
  protected static String SORT_KEY_TITLE = "KEY_TITLE";
  protected static String SORT_KEY_INVERT_TITLE = "KEY_INVERTTITLE";
  // Sort type
  protected static final int SORT_NONE = 0;
  /**
   * Ascending modes are 1 to 4, one per sort button, and each matching descending mode is four
   * higher: button 3 is 3 ascending and 7 descending. SORT_NONE (0) highlights no button.
   */
  protected static final int SORT_ASC_1 = 1;
  protected static final int SORT_ASC_2 = 2;
  protected static final int SORT_ASC_3 = 3;
  protected static final int SORT_ASC_4 = 4;
  protected static final int SORT_DESC_1 = 5;
  protected static final int SORT_DESC_2 = 6;
  protected static final int SORT_DESC_3 = 7;
  protected static final int SORT_DESC_4 = 8;
  protected static final String FOLLOW_SORT_DEFAULT_KEY = "myfollow_default";
  protected static final String FOLLOW_SORT_RANK_KEY = "myfollow_rank";
  protected static final String FOLLOW_SORT_INVERT_RANK_KEY = "myfollow_invertrank";
  protected static final String FOLLOW_SORT_DATE_KEY = "myfollow_date";
  protected static final String FOLLOW_SORT_INVERT_DATE_KEY = "myfollow_invertdate";
  protected static final String FOLLOW_SORT_PRICE_KEY = "myfollow_price";
  protected static final String FOLLOW_SORT_INVERT_PRICE_KEY = "myfollow_invertprice";

  protected GridView gridView;

  /**
   * Holds one of the SORT_* values; sortButtonListener writes it and reloadList passes it back to
   * onSortSelected.
   */
  protected int sortMode = SORT_NONE;
  protected String filterText = "";

  /**
   * onStart fetches data only while loaded is false; setItems clears loading once new items are
   * shown.
   */
  protected boolean loading = false;
  protected boolean loaded = false;

  protected int contentType;
  protected MessageDialogHelper messageDialog;
  protected CompletionListener completionListener;

  /**
   * allItems decides between the empty state and a refresh in refreshOrShowEmpty, while
   * displayedItems is what setItems replaces and what logout, or a drop to zero follows, clears.
   */
  protected List<T> allItems = new ArrayList<>();
  protected List<T> displayedItems = new ArrayList<>();

  protected TabCallbacks tabCallbacks;
  protected ArrayAdapter<T> adapter;
  protected WidgetClickHandler clickHandler;
  protected WidgetRequestResult widgetResult;

  /**
   * Each fragment has its own manager, started in onStart and stopped in onStop; the constructor
   * gives the same instance to the click handler, so its requests share that lifecycle.
   */
  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

  protected View rootView;
  /**
   * Follow entries for this content type, filled in loadFollowInfo from the FollowManager cache or
   * from a request, and handed to the top-seller popup.
   */
  protected List<GetUserFollowInfo> followInfos = new ArrayList<>();
  protected String currentTag = "";
  protected TopSellerPopup popup;
  /**
   * Size of followInfos when the popup opened, compared with the size on dismiss to see whether
   * the follow count changed.
   */
  protected int followCountAtOpen;

  private ListPopupWindow sortPopup;

  /**
   * Active filter: 1 all, 2 category, 3 author, 4 publisher, matching getFilterSuffix. It starts
   * at 1, so picking All first does nothing.
   */
  protected int filterMode = 1;
  /**
   * Flipped on each title click so the next click on the title closes the popup instead of opening
   * it again.
   */
  private boolean popupShowing = false;

  protected TextView titleText;
  /**
   * Shared by the filter title and the follow-list arrow; the clicked view's id picks the action.
   */
  protected View.OnClickListener titleClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      if (view.getId() == R.id.filterTitle) {
        sortPopup.setAnchorView(view);
        if (popupShowing) {
          sortPopup.dismiss();
          popupShowing = false;
        } else {
          sortPopup.show();
          popupShowing = true;
        }
      } else if (view.getId() == R.id.followListButton) {
        showTopSellerPopup(view);
      }
    }
  };

  /**
   * Receives follow updates from the top-seller popup and routes them to handleFollowUpdated with
   * the entry and its position in the popup.
   */
  protected FollowListener followListener = new FollowListener() {
    @Override public void onFollowUpdated(GetUserFollowInfo info, int offset) {
      handleFollowUpdated(info, offset);
    }
  };

  protected ProgressBar progressBar;
  private Button sortButton1;
  private Button sortButton2;
  private Button sortButton3;
  private Button sortButton4;

  /**
   * Each button toggles between its ascending and descending mode. The first press, or a press
   * while another button or the descending mode is active, selects ascending; a press while
   * already ascending selects descending. Trace: button 1 from SORT_NONE gives 1, again gives 5,
   * again gives 1, and button 2 then gives 2. The progress bar is shown before onSortSelected, so
   * it is visible while the subclass acts on the mode.
   */
  protected View.OnClickListener sortButtonListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      showProgress();
      if (view.getId() == R.id.sortButton1) {
        if (sortMode != SORT_ASC_1) {
          sortMode = SORT_ASC_1;
          updateSortButtons();
          onSortSelected(SORT_ASC_1);
        } else {
          sortMode = SORT_DESC_1;
          updateSortButtons();
          onSortSelected(SORT_DESC_1);
        }
      } else if (view.getId() == R.id.sortButton2) {
        if (sortMode != SORT_ASC_2) {
          sortMode = SORT_ASC_2;
          updateSortButtons();
          onSortSelected(SORT_ASC_2);
        } else {
          sortMode = SORT_DESC_2;
          updateSortButtons();
          onSortSelected(SORT_DESC_2);
        }
      } else if (view.getId() == R.id.sortButton3) {
        if (sortMode != SORT_ASC_3) {
          sortMode = SORT_ASC_3;
          updateSortButtons();
          onSortSelected(SORT_ASC_3);
        } else {
          sortMode = SORT_DESC_3;
          updateSortButtons();
          onSortSelected(SORT_DESC_3);
        }
      } else if (view.getId() == R.id.sortButton4) {
        if (sortMode != SORT_ASC_4) {
          sortMode = SORT_ASC_4;
          updateSortButtons();
          onSortSelected(SORT_ASC_4);
        } else {
          sortMode = SORT_DESC_4;
          updateSortButtons();
          onSortSelected(SORT_DESC_4);
        }
      }
    }
  };

  /**
   * contentType selects book or other behaviour in data loading, follow filtering and the filter
   * labels; the click handler is built here with the shared spiceManager.
   */
  public WidgetListFragment(int contentType, TabCallbacks tabCallbacks) {
    this.contentType = contentType;
    this.tabCallbacks = tabCallbacks;
    clickHandler = new WidgetClickHandler(this, spiceManager, this.contentType);
  }

  /**
   * Only with featureFlagA does the column count come from a resource, so a configuration change
   * re-reads it for the new configuration and redraws the adapter.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (AppConfig.featureFlagA) {
      if (gridView != null) {
        gridView.setNumColumns(getResources().getInteger(R.integer.gridColumns));

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // showMessage and releaseDialogs use messageDialog directly, so it is created here before
    // either can run.
    ensureMessageDialog();
  }

  @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
      Bundle savedInstanceState) {
    // The root is inflated only once per fragment instance; later calls return the same view
    // without finding views or wiring listeners again.
    if (rootView == null) {
      rootView = layoutInflater.inflate(R.layout.fragmentWidgetList, viewGroup, false);

      sortButton1 = (Button) rootView.findViewById(R.id.sortButton1);
      sortButton2 = (Button) rootView.findViewById(R.id.sortButton2);
      sortButton3 = (Button) rootView.findViewById(R.id.sortButton3);
      sortButton4 = (Button) rootView.findViewById(R.id.sortButton4);
      titleText = (TextView) rootView.findViewById(R.id.filterTitle);
      progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

      // Must come after the findViewById calls above, because setupFilterPopup attaches the
      // listener to titleText and looks up the follow-list arrow in rootView.
      setupFilterPopup();

      sortButton1.setOnClickListener(sortButtonListener);
      sortButton2.setOnClickListener(sortButtonListener);
      sortButton3.setOnClickListener(sortButtonListener);
      sortButton4.setOnClickListener(sortButtonListener);

      gridView = (GridView) rootView.findViewById(R.id.gridView);
      // Without the flag the grid uses a fixed three columns, and onConfigurationChanged leaves
      // that unchanged.
      if (AppConfig.featureFlagA) {
        gridView.setNumColumns(getResources().getInteger(R.integer.gridColumns));
      } else {
        gridView.setNumColumns(3);
      }

      // Hook for subclasses to find extra views once the shared ones exist.
      initAdditionalViews();
      return rootView;
    }
    return rootView;
  }

  protected void initAdditionalViews() {
  }

  /** The list returns its own root from onCreateView, so no content frame is ever rebuilt. */
  @Override protected void onContentRebuilt() {
  }

  /**
   * progressBar is assigned in onCreateView, so this and hideProgress need the view to have been
   * created.
   */
  protected void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  protected void hideProgress() {
    // INVISIBLE keeps the bar's space in the layout, unlike GONE.
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onStart() {
    super.onStart();
    // Started before any request below, since loadFollowInfo executes its request through this
    // manager.
    spiceManager.start(getActivity());

    // Only a registered session loads data; any other session sees the empty state.
    boolean loggedIn = UserManager.getInstance().getSession().isRegistered();
    if (loggedIn) {
      // Skipped once loaded is true, so a fragment that has already loaded does not fetch again on
      // a later start.
      if (!loaded) {
        showProgress();
        loadFollowInfo();
        loadInitialData();
      }
    } else {
      showEmptyState();
    }
  }

  @Override public void onStop() {
    // Hiding the dialog also fires the completion listener; the manager and the image memory cache
    // are released before super.onStop.
    releaseDialogs();
    spiceManager.shouldStop();
    ImageLoader.getInstance().clearMemoryCache();

    super.onStop();
  }

  protected void loadInitialData() {
    // Book content goes to loadBookContent and every other type to loadOtherContent; both are
    // empty here and left to subclasses.
    if (contentType == ContentType.BOOK.getIntValue()) {
      loadBookContent();
    } else {
      loadOtherContent();
    }
  }

  public void onRefresh() {
  }

  protected void loadBookContent() {
  }

  protected void loadOtherContent() {
  }

  /**
   * Decides by allItems, not displayedItems: an empty source shows the empty state, otherwise the
   * adapter, if set, is invalidated so the grid rebuilds its views.
   */
  protected void refreshOrShowEmpty() {
    if (allItems.size() == 0) {
      showEmptyState();
    } else {
      if (adapter != null) {
        adapter.notifyDataSetInvalidated();
      }
    }
  }

  /**
   * Called for login, follow and data-changed events: it drops every cached widget result so the
   * reload cannot be served from the cache, reloads with the current sort, then refreshes the
   * follow entries.
   */
  protected void reloadAll() {
    showProgress();
    clearWidgetCache();
    reloadList();
    loadFollowInfo();
  }

  /**
   * With a non-empty FollowManager cache the list is filtered locally: books keep every type
   * except 2, and other content keeps types 2 and 4. With an empty cache it requests types 1, 3
   * and 4 for books, or 2 and 4 otherwise, and also asks FollowManager to fetch so that later
   * calls find the cache filled.
   */
  protected void loadFollowInfo() {
    List<GetUserFollowInfo> follows = FollowManager.getInstance().getFollowList();
    if (follows.size() != 0) {
      // We have cache, let's use that.
      followInfos.clear();
      // Example: cached types [1, 2, 4] give [1, 4] for books and [2, 4] for other content.
      if (contentType == ContentType.BOOK.getIntValue()) {
        for (GetUserFollowInfo follow : follows) {
          if (follow.getType() != 2) {
            followInfos.add(follow);
          }
        }
      } else {
        for (GetUserFollowInfo follow : follows) {
          if (follow.getType() == 2 || follow.getType() == 4) {
            followInfos.add(follow);
          }
        }
      }
    } else {
      // No cache, let's request
      List<Byte> userFollowTypes = new ArrayList<>();
      // Adding by index into an empty list in order appends, giving [1, 3, 4] for books or [2, 4]
      // otherwise.
      if (contentType == ContentType.BOOK.getIntValue()) {
        userFollowTypes.add(0, (byte) 1);
        userFollowTypes.add(1, (byte) 3);
        userFollowTypes.add(2, (byte) 4);
      } else {
        userFollowTypes.add(0, (byte) 2);
        userFollowTypes.add(1, (byte) 4);
      }

      com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getUserFollowInfoRequest =
          ObServiceContext.getInstance().requestGetUserFollowInfo(userFollowTypes);
      spiceManager.execute(getUserFollowInfoRequest,
          new RequestListener<GetUserFollowRequestResult>() {
            // A failed request leaves followInfos as it was.
            @Override public void onRequestFailure(SpiceException spiceException) {
            }

            @Override public void onRequestSuccess(final GetUserFollowRequestResult result) {
              setFollowInfos(result);
            }

            public void setFollowInfos(GetUserFollowRequestResult userFollowRequestResult) {
              // The returned list replaces followInfos rather than being merged into it.
              followInfos = userFollowRequestResult.getResult();
            }
          });

      // Runs alongside the request above and fills the shared cache that the first branch reads on
      // later calls.
      FollowManager.getInstance().fetchFollowInfo(spiceManager);
    }
  }

  /**
   * Hook reached from every sort button and from reloadList; subclasses override it to act on the
   * given mode.
   */
  protected void onSortSelected(int sortMode) {
  }

  /**
   * True only when the response has a result whose sub-list of subwidgets is non-null, even if
   * that list is empty. A null result, or any exception while reading it (for example from a null
   * response), gives false.
   */
  protected boolean hasSubWidgets(WidgetRequestResult result) {
    List<WidgetInfo> subWidgets;
    try {
      if (result.getResult() == null) {
        return false;
      }

      subWidgets = result.getResult().getSubListSubwidgets();
    } catch (Exception e) {
      return false;
    }
    return subWidgets != null;
  }

  protected void onLoadRange(int startRange, int endRange) {
  }

  protected void onTagSelected(String tag) {
  }

  protected void onItemsLoaded(String widgetCode, String widgetName, List<T> items, int setId) {
  }

  protected void onWidgetResult(WidgetRequestResult widget) {
  }

  protected void onWidgetResultWithFollows(WidgetRequestResult result, int startIndex, int endIndex,
      List<GetUserFollowInfo> getUserFollowInfo) {
  }

  /**
   * Maps a filter mode to a suffix: 1 gives ".all", 2 ".category", 3 ".author" and 4 ".publisher".
   * Any other value, including 0, returns null, so callers must handle null.
   */
  protected String getFilterSuffix(int mode) {
    if (mode == 1) {
      return ".all";
    } else if (mode == 2) {
      return ".category";
    } else if (mode == 3) {
      return ".author";
    } else if (mode == 4) {
      return ".publisher";
    } else {
      return null;
    }
  }

  /**
   * Builds the filter popup and wires the title and the follow-list arrow. It needs titleText and
   * rootView already set, which is why onCreateView calls it after the view lookups.
   */
  protected void setupFilterPopup() {
    sortPopup = new ListPopupWindow(getActivity());
    final ArrayList<String> labels = new ArrayList<>();

    Resources res = FragmentTabs.activity.getResources();
    final String allLabel = res.getString(R.string.filterAll);
    final String authorLabel = res.getString(R.string.filterAuthor);
    final String categoriesLabel = res.getString(R.string.filterCategories);
    final String publisherLabel = res.getString(R.string.filterPublisher);

    labels.add(allLabel);
    // Author is offered only for books, so other content gets All, Categories, Publisher. Clicks
    // are matched by label text rather than by position, so the shorter list still maps to the
    // right mode.
    if (contentType == ContentType.BOOK.getIntValue()) {
      labels.add(authorLabel);
    }
    labels.add(categoriesLabel);
    labels.add(publisherLabel);

    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getActivity(), R.layout.popupListItem, R.id.name, labels);

    sortPopup.setAdapter(adapter);
    sortPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.filterPopupSize));
    sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Choosing the filter that is already active returns early without a reload. Otherwise the
        // mode and title change, the default message is shown and the list reloads. Example: with
        // filterMode 1, choosing Categories sets it to 2, and reloadList calls
        // onSortSelected(sortMode).
        String itemName = labels.get(position);
        if (itemName.equals(allLabel)) {
          if (filterMode == 1) {
            return;
          }
          filterMode = 1;
          titleText.setText("ALL");
        } else if (itemName.equals(categoriesLabel)) {
          if (filterMode == 2) {
            return;
          }
          filterMode = 2;
          titleText.setText("Categories");
        } else if (itemName.equals(authorLabel)) {
          if (filterMode == 3) {
            return;
          }
          filterMode = 3;
          titleText.setText("Author");
        } else if (itemName.equals(publisherLabel)) {
          if (filterMode == 4) {
            return;
          }
          filterMode = 4;
          titleText.setText("Publisher");
        }

        // An empty string makes showMessage fall back to the default message text.
        showMessage("");
        reloadList();
      }
    });

    titleText.setOnClickListener(titleClickListener);

    TextView arrowRight = (TextView) rootView.findViewById(R.id.followListButton);
    arrowRight.setOnClickListener(titleClickListener);
  }

  /**
   * The popup is built on first use and reused after that; each open records the follow count and
   * hands over the current list.
   */
  protected void showTopSellerPopup(View view) {
    followCountAtOpen = followInfos.size();
    if (popup == null) {
      popup = new TopSellerPopup(view, R.layout.followListPopup, false);
      popup.setFollowListener(followListener);
      // On dismiss, any change in follow count tracks an event, and if no follows remain the shown
      // items are cleared and the empty state is shown. Example: 3 at open and 0 at close clears
      // and tracks, while 3 to 2 only tracks.
      popup.setOnDismissListener2(new PopupWindow.OnDismissListener() {
        @Override public void onDismiss() {
          int followCount = followInfos.size();
          if (followCountAtOpen != followCount) {
            if (followCount == 0) {
              displayedItems.clear();
              showEmptyState();
            }
            FollowManager.getInstance().trackFollowEvent();
          }
        }
      });
    }

    popup.setFollowers(followInfos);
    popup.show();
  }

  /**
   * Unfollows by type through the matching storage call: 1 book category, 2 magazine category, 3
   * author, 4 publisher. Any other type does nothing. The user id is read through the session's
   * account profile, so a session with an account is needed.
   */
  protected void handleFollowUpdated(GetUserFollowInfo info, int offset) {
    int accountId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
    String contentId = info.getCode();

    int followType = info.getType();
    if (followType == 1) {
      requestFollowType1(info, offset, contentId, accountId);
    } else if (followType == 2) {
      requestFollowType2(info, offset, contentId, accountId);
    } else if (followType == 4) {
      requestFollowType4(info, offset, contentId, accountId);
    } else if (followType == 3) {
      requestFollowType3(info, offset, contentId, accountId);
    }
  }

  /**
   * Removes the cached widget result for each of the nine sort keys. Each key is the fixed prefix
   * followed directly by the key text, such as the prefix plus KEY_RANK.
   */
  protected void clearWidgetCache() {
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_DEFAULT);
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_RANK);
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_INVERT_RANK);
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_DATE);
    spiceManager.removeDataFromCache(WidgetRequestResult.class,
        "key_v3_melnevex_get_by_widget" + SORT_KEY_INVERT_DATE);
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_PRICE);
    spiceManager.removeDataFromCache(WidgetRequestResult.class,
        "key_v3_melnevex_get_by_widget" + SORT_KEY_INVERT_PRICE);
    spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + SORT_KEY_TITLE);
    spiceManager.removeDataFromCache(WidgetRequestResult.class,
        "key_v3_melnevex_get_by_widget" + SORT_KEY_INVERT_TITLE);
  }

  /**
   * The title and message are wrapped in HTML so the title renders as a heading above the message.
   * Hiding the progress bar here also ends any load indicator when there is nothing to show.
   */
  protected void showEmptyState() {
    TextView empty = (TextView) rootView.findViewById(R.id.emptyText);

    Resources res = getActivity().getResources();
    empty.setText(
        Html.fromHtml("<h1>" + res.getString(R.string.emptyTitle) + "</h1><br>" + "<font>"
            + res.getString(R.string.emptyMessage) + "</font>"));
    gridView.setVisibility(View.GONE);
    empty.setVisibility(View.VISIBLE);

    hideProgress();
  }

  /**
   * Reverses showEmptyState for the grid and the empty text only; the progress bar is left as it
   * is.
   */
  protected void showContent() {
    TextView empty = (TextView) rootView.findViewById(R.id.emptyText);
    gridView.setVisibility(View.VISIBLE);
    empty.setVisibility(View.GONE);
  }

  /**
   * Reloads by running the subclass sort hook again with the current mode, so filter changes keep
   * the chosen sort.
   */
  protected void reloadList() {
    onSortSelected(sortMode);
  }

  /**
   * Stores the given list itself, not a copy. adapter must already be set, and loading is cleared
   * only after the adapter is notified.
   */
  protected void setItems(List<T> items) {
    this.displayedItems = items;

    adapter.notifyDataSetChanged();
    loading = false;
  }

  /**
   * Used when featureFlagA is off: resets all four buttons to the plain style, then highlights the
   * one matching sortMode. Buttons 1 and 2 show sortIndicator when ascending and the reversed icon
   * when descending, while buttons 3 and 4 use the opposite pairing.
   */
  protected void updateSortButtonsLegacy() {
    // Reset
    sortButton1.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton1.setTextAppearance(getActivity(), R.style.sortText);
    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton2.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton2.setTextAppearance(getActivity(), R.style.sortText);
    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton3.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton3.setTextAppearance(getActivity(), R.style.sortText);
    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton4.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton4.setTextAppearance(getActivity(), R.style.sortText);
    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    // Only the selected button is restyled here; the reset above is what clears the previous
    // selection, and SORT_NONE matches no case, so no button stays highlighted.
    switch (sortMode) {
      case SORT_ASC_1:
        sortButton1.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton1.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        // Set after the text appearance, so it overrides any size the selected style sets.
        sortButton1.setTextSize(14.0f);
        break;
      case SORT_ASC_2:
        sortButton2.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton2.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton2.setTextSize(14.0f);
        break;
      case SORT_ASC_3:
        sortButton3.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton3.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton3.setTextSize(14.0f);
        break;
      case SORT_ASC_4:
        sortButton4.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton4.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton4.setTextSize(14.0f);
        break;
      case SORT_DESC_1:
        sortButton1.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton1.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton1.setTextSize(14.0f);
        break;
      case SORT_DESC_2:
        sortButton2.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton2.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton2.setTextSize(14.0f);
        break;
      case SORT_DESC_3:
        sortButton3.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton3.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton3.setTextSize(14.0f);
        break;
      case SORT_DESC_4:
        sortButton4.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton4.setTextAppearance(getActivity(), R.style.sortTextSelected);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton4.setTextSize(14.0f);
        break;
    }
  }

  /**
   * Same reset-then-highlight flow and icon pairing as the legacy method, but with the Alt text
   * styles; without the flag it hands off to the legacy method and returns.
   */
  protected void updateSortButtons() {
    if (!AppConfig.featureFlagA) {
      updateSortButtonsLegacy();
      return;
    }

    // Reset
    sortButton1.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton1.setTextAppearance(getActivity(), R.style.sortTextAlt);
    sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton2.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton2.setTextAppearance(getActivity(), R.style.sortTextAlt);
    sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton3.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton3.setTextAppearance(getActivity(), R.style.sortTextAlt);
    sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    sortButton4.setBackgroundResource(R.drawable.sortButtonBackground);
    sortButton4.setTextAppearance(getActivity(), R.style.sortTextAlt);
    sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    // As in the legacy method, a mode of 0 or above 8 restyles nothing after the reset.
    switch (sortMode) {
      case SORT_ASC_1:
        sortButton1.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton1.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton1.setTextSize(14.0f);
        break;
      case SORT_ASC_2:
        sortButton2.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton2.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton2.setTextSize(14.0f);
        break;
      case SORT_ASC_3:
        sortButton3.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton3.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton3.setTextSize(14.0f);
        break;
      case SORT_ASC_4:
        sortButton4.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton4.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton4.setTextSize(14.0f);
        break;
      case SORT_DESC_1:
        sortButton1.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton1.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton1.setTextSize(14.0f);
        break;
      case SORT_DESC_2:
        sortButton2.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton2.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            R.drawable.sortIndicatorReversed, 0);
        sortButton2.setTextSize(14.0f);
        break;
      case SORT_DESC_3:
        sortButton3.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton3.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton3.setTextSize(14.0f);
        break;
      case SORT_DESC_4:
        sortButton4.setBackgroundResource(R.drawable.sortButtonSelectedBackground);
        sortButton4.setTextAppearance(getActivity(), R.style.sortTextSelectedAlt);
        sortButton4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sortIndicator, 0);
        sortButton4.setTextSize(14.0f);
        break;
    }
  }

  protected void onQueryChanged(String query) {
  }

  protected void setCompletionListener(CompletionListener listener) {
    this.completionListener = listener;
  }

  /**
   * Creates the helper at most once; it relies on getActivity, which is available from onCreate
   * on.
   */
  protected void ensureMessageDialog() {
    if (messageDialog == null) {
      messageDialog = new MessageDialogHelper(getActivity());
    }
  }

  /**
   * Does nothing once the fragment is detached from its activity; an empty text falls back to the
   * default message string.
   */
  protected void showMessage(String messageText) {
    if (getActivity() == null) {
      return;
    }
    if (messageText.isEmpty()) {
      messageDialog.show(false, getActivity().getString(R.string.defaultMessage));
    } else {
      messageDialog.show(false, messageText);
    }
  }

  // Hides the message dialog and notifies the completion listener.
  protected void releaseDialogs() {
    // messageDialog must have been created in onCreate, since this runs from onStop.
    messageDialog.hide();

    if (completionListener != null) {
      completionListener.onComplete();
    }
  }

  /**
   * Observer callback for analytics events. Logout clears the follow entries and shown items and
   * shows the empty state, while login, follow and data-changed events each trigger reloadAll. Any
   * other data is ignored.
   */
  @Override public void update(Observable observable, Object data) {
    if (data instanceof AnalyticsEvent) {
      AnalyticsEvent analyticsEvent = (AnalyticsEvent) data;
      if (analyticsEvent.getType() == AnalyticsEvent.LOGOUT) {
        followInfos.clear();
        displayedItems.clear();
        showEmptyState();
      } else if (analyticsEvent.getType() == AnalyticsEvent.TYPE_LOGIN) {
        reloadAll();
      } else if (analyticsEvent.getType() == AnalyticsEvent.FOLLOW) {
        reloadAll();
      } else if (analyticsEvent.getType() == AnalyticsEvent.DATA_CHANGED) {
        reloadAll();
      }
    }
  }

  /**
   * On success the entry at offset leaves the popup and FollowManager marks it as not followed for
   * this content type. On failure the popup is refreshed and the service message is shown as a
   * toast. popup is set here because the follow listener is attached only to the popup built in
   * showTopSellerPopup.
   */
  protected void onFollowResult(Result<UserFollowInfo> userFollowResult,
      final GetUserFollowInfo info, int offset) {
    if (userFollowResult.isSuccess()) {
      popup.removeFollower(offset);
      FollowManager.getInstance().setFollowState(info, contentType, false);
    } else {
      popup.refreshFollowers();
      Toast.makeText(getActivity(), userFollowResult.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Each requestFollowType method makes one storage unfollow call and passes its result, with the
   * same info and offset, to onFollowResult; this one calls unfollowBookCategory.
   */
  protected void requestFollowType1(final GetUserFollowInfo info, final int offset,
      String contentId, int accountId) {
    AppSession.getInstance()
        .getStorage()
        .unfollowBookCategory(getActivity(), new UserSession.AccountListener<UserFollowInfo>() {
          @Override public void onResult(Result<UserFollowInfo> result) {
            onFollowResult(result, info, offset);
          }
        }, contentId, accountId);
  }

  /**
   * Calls unfollowMagazineCategory; the result is handled as in requestFollowType1.
   */
  protected void requestFollowType2(final GetUserFollowInfo info, final int offset,
      String contentId, int accountId) {
    AppSession.getInstance()
        .getStorage()
        .unfollowMagazineCategory(getActivity(), new UserSession.AccountListener<UserFollowInfo>() {
          @Override public void onResult(Result<UserFollowInfo> result) {
            onFollowResult(result, info, offset);
          }
        }, contentId, accountId);
  }

  /**
   * Calls unfollowAuthor; the result is handled as in requestFollowType1.
   */
  protected void requestFollowType3(final GetUserFollowInfo info, final int offset,
      String contentId, int accountId) {
    AppSession.getInstance()
        .getStorage()
        .unfollowAuthor(getActivity(), new UserSession.AccountListener<UserFollowInfo>() {
          @Override public void onResult(Result<UserFollowInfo> result) {
            onFollowResult(result, info, offset);
          }
        }, contentId, accountId);
  }

  /**
   * Calls unfollowPublisher; the result is handled as in requestFollowType1.
   */
  protected void requestFollowType4(final GetUserFollowInfo info, final int offset,
      String contentId, int accountId) {
    AppSession.getInstance()
        .getStorage()
        .unfollowPublisher(getActivity(), new UserSession.AccountListener<UserFollowInfo>() {
          @Override public void onResult(Result<UserFollowInfo> result) {
            onFollowResult(result, info, offset);
          }
        }, contentId, accountId);
  }
}
