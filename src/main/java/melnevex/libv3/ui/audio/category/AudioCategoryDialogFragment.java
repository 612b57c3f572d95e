/*
 * Shows the items of one audio widget as a full-screen dialog with a sortable grid, paging,
 * pull-to-refresh, price lookup and in-place sample playback. Items arrive through the
 * two-argument constructor's widget result; sortItems copies them into a new sorted list, and
 * bindAdapter wraps that list in a new BookListAdapter and a scroll listener that pages in more
 * through loadPage. fetchPrices groups items by product code, and applyPrices writes the prices
 * back and then enables the price sort button. Item taps go through itemListener: a plain tap
 * toggles a sample on the shared SamplePlayer MediaPlayer, coordinated with MusicService, while
 * the other actions set sourceType and hand off to ContentActions, DeepLinkRouter2 or
 * PurchaseFlow2. The sortMode field is shared by the sort buttons, sortItems and
 * applyButtonStyles, and both spice managers are started in onStart and told to stop in onStop.
 */
package melnevex.libv3.ui.audio.category;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.ui.promotion.adapter.BookListAdapter;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Also an AppBarLayout offset listener, so that pull-to-refresh is allowed only while the
 * collapsing header is fully expanded.
 */
public class AudioCategoryDialogFragment extends AnalyticsFragment implements AppBarLayout.OnOffsetChangedListener {
    private static String SORT_KEY_DEFAULT = "KEY_DEFAULT";
    private static String SORT_KEY_RANK = "KEY_RANK";
    private static String SORT_KEY_INVERT_RANK = "KEY_INVERTRANK";
    private static String SORT_KEY_DATE = "KEY_DATE";
    private static String SORT_KEY_INVERT_DATE = "KEY_INVERTDATE";
    private static String SORT_KEY_PRICE = "KEY_PRICE";
    private static String SORT_KEY_INVERT_PRICE = "KEY_INVERTPRICE";
    private static String SORT_KEY_TITLE = "KEY_TITLE";
    private static String SORT_KEY_INVERT_TITLE = "KEY_INVERTTITLE";

    /**
     * Sort modes stored in sortMode. sortItems reorders on them and applyButtonStyles highlights
     * on them. Each INVERT value is what a second tap on the same button selects, and a third tap
     * goes back to the plain value.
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

    private static final String CATEGORIES_DEFAULT_KEY = "categories_default";
    private static final String CATEGORIES_RANK_KEY = "categories_rank";
    private static final String CATEGORIES_INVERT_RANK_KEY = "categories_invertrank";
    private static final String CATEGORIES_DATE_KEY = "categories_date";
    private static final String CATEGORIES_INVERT_DATE_KEY = "categories_invertdate";
    private static final String CATEGORIES_PRICE_KEY = "categories_price";
    private static final String CATEGORIES_INVERT_PRICE_KEY = "categories_invertprice";
    private static final String CATEGORIES_TITLE_KEY = "categories_title";
    private static final String CATEGORIES_INVERT_TITLE_KEY = "categories_inverttitle";

    private Button rankButton;
    private Button dateButton;
    private Button priceButton;
    private Button titleButton;
    private Button searchButton;

    /**
     * Current sort mode. Every caller of sortItems assigns this field before the call, and
     * sortItems switches on this field rather than on its argument.
     */
    private int sortMode = SORT_DEFAULT;
    private String widgetId = "";
    /**
     * Guards against starting a second page request while one is in flight. It is set by
     * onScrolled and loadPage, and cleared on request failure or by setItems once an adapter
     * exists.
     */
    private boolean loadingMore = false;

    /**
     * Set only when loadWidget's request succeeds; onStart calls reloadWidget while it is still
     * false.
     */
    private boolean widgetLoaded = false;

    private ImageView coverImage;
    private LinearLayout headerLayout;

    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected RecyclerView recyclerView;

    private List<AudioBookInfo> itemBuffer = new ArrayList<>();
    private List<AudioBookInfo> items = new ArrayList<>();
    private String cacheKeySuffix = "";

    private BookListAdapter itemAdapter;
    private GridLayoutManager gridLayoutManager;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createDefault();

    private View rootView;
    private Toolbar toolbar;

    /**
     * Used only to open an audiobook from onRemoveDownload and to cancel its requests;
     * requestManager carries every other request in this class.
     */
    private ErrorHandlingSpiceManager audioSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private SpiceManager requestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Source of the sample-audio detail request issued in requestSample.
     */
    private WidgetRequests apiService = UserManager.getInstance().getRestClient().getShelfService();
    private MessageDialogHelper loadingDialog;
    private RefreshController refreshHelper;
    /**
     * Item whose sample is playing or loading. stopSample clears its active-sample flag, and
     * onItemClicked compares new taps against it.
     */
    private AudioBookInfo selectedItem;
    /**
     * Product code to every item carrying that code, filled by fetchPrices and read by
     * applyPrices. Entries are only ever added, so an item passed to fetchPrices twice is listed
     * twice and simply gets its price set twice.
     */
    private Map<String, List<AudioBookInfo>> itemsByCode = new HashMap<>();
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructed it;
     * applyPrices posts its UI refresh here.
     */
    private Handler handler = new Handler();

    private String logTag = "AudioCategoriesMainSortItem ";

    /**
     * Records whether MusicService was playing when the sample started, so stopSample and the
     * completion listener resume it only in that case.
     */
    private boolean samplePlaying = false;
    private ArrayAdapter<AudioBookInfo> listAdapter;
    /**
     * Last fetched sample detail. A repeat tap on the same audio plays it again without a network
     * request.
     */
    private AudioBookDetail sampleAudio;

    /**
     * Given to the loading dialog in requestSample. Cancelling the dialog stops any sample and
     * drops pending requests on both managers, so a late response cannot start playback after the
     * user backed out.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            stopSample();
            if (requestManager.getPendingRequestCount() > 0) {
                requestManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };
    /**
     * Action code of the most recent item action. Each itemListener callback sets its own number
     * just before requestContent, or before building a ContentActions, which receives it.
     */
    private int sourceType = -1;
    private ObAudioWidgetCoreRequestResult widgetResult;

    /**
     * Receives every per-item action from BookListAdapter and routes it to sample playback, deep
     * links, purchase options or ContentActions.
     */
    private ItemActionListener itemListener = new ItemActionListener() {

        @Override
        public void onToggleFavorite(AudioBookInfo itemInfo) {
        }

        @Override
        public void onItemClicked(AudioBookInfo item) {
            // Tapping the item whose sample is active acts as a stop toggle: the sample stops and
            // the method returns. Tapping a different item stops the current sample and falls
            // through to start the new one.
            if (selectedItem != null && selectedItem.isActiveSample()) {
                stopSample();
                //behaviour like stop
                if (selectedItem.getAudioId() == item.getAudioId()) {
                    return;
                }
            }
            selectedItem = item;
            selectedItem.setActiveSample(true);
            // If the cached detail belongs to this audio, it is replayed straight away behind a
            // plain loading dialog. Otherwise requestSample fetches it, showing a dialog that can
            // be cancelled.
            if (sampleAudio != null && sampleAudio.getAudioId() == selectedItem.getAudioId()) {
                loadingDialog.show(false, "Loading");
                playSample2();
            } else {
                requestSample();
            }
        }

        // Any navigation away first stops the sample so that it does not keep playing behind the
        // next screen.
        @Override
        public void onItemSourceClicked(AudioBookInfo item, String source) {
            stopSample();
            new DeepLinkRouter2(getActivity(), requestManager).openAudioBook(item, source);
        }

        @Override
        public void onLinkOpened(String link, String label) {
            stopSample();
            new DeepLinkRouter2(getActivity(), requestManager).openAudioWidget(link, label);
        }

        // Opens the original item the same way as onItemSourceClicked; newItem and position are
        // not read.
        @Override
        public void onReplaceItem(AudioBookInfo item, String source, AudioBookInfo newItem, int position) {
            stopSample();
            new DeepLinkRouter2(getActivity(), requestManager).openAudioBook(item, source);

        }

        // Each of these handlers records its own sourceType code before delegating, because
        // requestContent reads that field when it builds ContentActions.
        @Override
        public void onSelectCollection(String url, ActionMenu menu) {
            sourceType = 3;
            requestContent(url);
        }

        // Removes a wishlist entry through a ContentActions built with the code set just above.
        @Override
        public void onSelectCollectionWithPosition(String url, ActionMenu menu, int position) {
            sourceType = 4;
            ContentActions actions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, requestManager);
            actions.removeWishlistFromUrl(url);
        }

        // Updates the wishlist state for the given menu and then loads the share and widget data
        // for the same URL, all on one ContentActions instance.
        @Override
        public void onAddToCollection(String url, ActionMenu menu) {
            sourceType = 2;
            ContentActions actions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), sourceType, requestManager);
            actions.updateWishlistState(url, menu);

            actions.loadAudioShare(url);
            actions.loadAudioWidget(url);
        }

        // Opens purchase options for the item rather than removing anything here.
        @Override
        public void onRemove(AudioBookInfo item) {
            sourceType = 5;
            showItemOptions(item);
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String source) {
            sourceType = 7;
            requestContent(item.getLinkUrl());
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            sourceType = 8;
            requestContent(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            sourceType = 9;
            requestContent(item.getLinkUrl());

        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            sourceType = 10;
            requestContent(item.getLinkUrl());
        }

        @Override
        public void onCopyLink(AudioBookInfo item) {
            sourceType = 15;
            requestContent(item.getLinkUrl());
        }

        // Adds a free item to the user's library, reporting the outcome in a toast.
        @Override
        public void onReport(AudioBookInfo item) {
            final MessageDialogHelper messageDialog = new MessageDialogHelper(getActivity());
            messageDialog.show(false, getString(R.string.adding_to_library));

            // The add-to-library request is sent only for a logged-in user; otherwise the progress
            // dialog shown above is hidden and a failure toast is shown.
            if (UserManager.getInstance().getSession().isRegistered()){
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getPurchaseService().getFreeItem(
                        UserManager.getInstance().getSession().getAccount().getToken(),
                        item.getLinkId(), 2);
                // The response object is cast to AudioAccessResponse; the progress dialog is
                // hidden on both success and failure.
                requestManager.execute(request,new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        handleLibraryAdded((AudioAccessResponse)o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        messageDialog.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    // The server reports the outcome in the data's boolean value, so a successful
                    // HTTP call can still show the failure toast.
                    public void handleLibraryAdded(AudioAccessResponse resp){
                        messageDialog.hide();
                        if (resp.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                messageDialog.hide();
                Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
            }
        }

        // Opens the audiobook through audioSpiceManager with an opening dialog, after stopping any
        // sample.
        @Override
        public void onRemoveDownload(AudioBookInfo item) {
            sourceType = 14;
            stopSample();
            ObAudioUtil.openAudiobook(getActivity(),item,
                    audioSpiceManager, new OpeningDialog(getActivity()));
        }

        // A tap on the item's menu behaves exactly like a tap on the item, so it also toggles the
        // sample.
        @Override
        public void onItemMenuClicked(AudioBookInfo item, View anchor) {
            onItemClicked(item);
        }
    };
    /**
     * Only showPurchaseCart has a body, which opens the cart dialog; every other callback is
     * empty, including onPurchaseFinished, which showItemOptions calls.
     */
    private FragmentListener fragmentListener = new FragmentListener() {
        @Override
        public void onReset() {

        }

        @Override
        public void onTabSelected(int tabPosition) {

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void showPurchaseCart() {
            //show cart list dialog
            PurchaseCartFragment cartFragment = PurchaseCartFragment.getInstance();
            cartFragment.show(getFragmentManager(),"");

        }

        @Override
        public void onPurchaseFinished() {

        }

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onBack() {

        }

        @Override
        public void onNavigate(String message, String title, int index) {

        }

        @Override
        public void onSave() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onHidden() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onBookAction(BookInfo book, int position) {

        }

        @Override
        public void onItemHover(View view, String name, String value, int position) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWidgetAction(WidgetInfo info, int position) {

        }

        @Override
        public void onDestroyed() {

        }

        @Override
        public void onItemClick(View view, String id, String title, int index) {

        }

        @Override
        public void onShown() {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onItemMenu(View view, String id, String title, int index) {

        }

        @Override
        public void onPageChanged(int page, int index) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSwitch() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onItemSwipe(View view, String id, String title, int index) {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onItemSelect(View view, String id, String key, int index) {

        }

        @Override
        public void onClear() {

        }

        @Override
        public void onItemLongClick(View view, String id, String title, int index) {

        }

        @Override
        public void onItemDrag(View view, String name, String value, int position) {

        }

        @Override
        public void onToggle(String id, boolean status) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onItemPress(View view, String id, String title, int index) {

        }

        @Override
        public void onRestore() {

        }

        @Override
        public void onRetry() {

        }
    };

    /**
     * Used when the system recreates the fragment; widgetResult then stays null and the header,
     * title and item click handling depend on it.
     */
    public AudioCategoryDialogFragment() {

    }

    /**
     * Seeds the list from the widget result and starts the price lookup for those items at
     * construction time. widgetId is kept for later page requests.
     */
    public AudioCategoryDialogFragment(ObAudioWidgetCoreRequestResult widgetResult, String widgetId) {
        this.widgetResult = widgetResult;
        this.items = widgetResult.getResult().getWidgets();
        fetchPrices(items);
        this.widgetId = widgetId;
    }

    /**
     * The options menu flag is needed for onCreateOptionsMenu to be called; the loading dialog is
     * built once here and reused by the sample and widget flows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initLoadingDialog();
    }

    /**
     * Removes the window title and applies the dialog's enter and exit animation style.
     */
    @androidx.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window features must be requested before content is set on the window, which
        // DialogFragment does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        return dialog;
    }

    /**
     * Inflates the search menu with the activity's inflater instead of the one passed in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.audio_category, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the already inflated tree is returned with its adapter,
        // listeners and sort state intact, so none of the setup below runs twice.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.audio_category_dialog, container, false);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        searchButton = (Button)rootView.findViewById(R.id.search_button);

        Toolbar toolbar = initToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_navigation_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioCategoryDialogFragment.this.dismiss();
            }
        });

        rankButton = (Button) rootView.findViewById(R.id.rank_button);

        // The rank button is hidden, so the rank modes cannot be reached from the UI even though
        // its listener is wired below.
        rankButton.setVisibility(View.GONE);

        dateButton = (Button) rootView.findViewById(R.id.date_button);
        priceButton = (Button) rootView.findViewById(R.id.price_button);
        // Stays disabled until applyPrices has written prices, so price sorting never runs on a
        // list with no prices yet.
        priceButton.setEnabled(false);
        titleButton = (Button) rootView.findViewById(R.id.title_button);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        coverImage = (ImageView) rootView.findViewById(R.id.header_image);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Turning off change animations stops cells from flickering when notifyDataSetChanged runs
        // after prices arrive.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Three columns unless the alternate layout takes its column count from resources.
        int spanCount = 3;
        if (AppConfig.alternateLayout){
            spanCount = getResources().getInteger(R.integer.grid_span_count);
        }

        searchButton.setVisibility(View.VISIBLE);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Each sort button toggles its pair of modes. For example, date starts as SORT_DATE with
        // the latest sale date first; one tap gives SORT_INVERT_DATE with the earliest first, and
        // another tap returns to SORT_DATE.
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode != SORT_RANK) {
                    sortMode = SORT_RANK;
                    applyButtonStyles();
                    sortItems(SORT_RANK);
                } else {
                    sortMode = SORT_INVERT_RANK;
                    applyButtonStyles();
                    sortItems(SORT_INVERT_RANK);
                }
            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode != SORT_DATE) {
                    sortMode = SORT_DATE;
                    applyButtonStyles();
                    sortItems(SORT_DATE);
                } else {
                    sortMode = SORT_INVERT_DATE;
                    applyButtonStyles();
                    sortItems(SORT_INVERT_DATE);
                }
            }
        });
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode != SORT_PRICE) {
                    sortMode = SORT_PRICE;
                    applyButtonStyles();
                    sortItems(SORT_PRICE);
                } else {
                    sortMode = SORT_INVERT_PRICE;
                    applyButtonStyles();
                    sortItems(SORT_INVERT_PRICE);
                }
            }
        });
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode != SORT_TITLE) {
                    sortMode = SORT_TITLE;
                    applyButtonStyles();
                    sortItems(SORT_TITLE);
                } else {
                    sortMode = SORT_INVERT_TITLE;
                    applyButtonStyles();
                    sortItems(SORT_INVERT_TITLE);
                }
            }
        });

        // Opens sorted by date with the date button highlighted. sortItems also binds an adapter,
        // and bindAdapter runs again at the end of this method.
        sortMode = SORT_DATE;
        applyButtonStyles();

        sortItems(SORT_DATE);

        // widgetResult is set only by the two-argument constructor; an instance that the system
        // recreates with the empty constructor has none, and opens without a cover or title.
        if (widgetResult != null) {
            loadCoverImage(widgetResult.getResult().getCoverUrl());
        }

        // Must run before onResume registers the offset listener, because onOffsetChanged
        // dereferences refreshHelper.
        setupRefresh(swipeListener);

        bindAdapter();

        return rootView;

    }

    /**
     * The search action opens SearchPage and returns false; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search){
            new SearchPage().show(getActivity().getSupportFragmentManager(), "");
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the toolbar once, caches it in the field and installs it as the activity's support
     * action bar, which requires an AppCompatActivity host.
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
     * Both spice managers must be started before their requests can run. The widget is reloaded on
     * each start until a widget result has been received.
     */
    @Override
    public void onStart() {
        super.onStart();
        audioSpiceManager.start(getActivity());
        requestManager.start(getActivity());
        if(!widgetLoaded){
            reloadWidget();
        }

    }


    /**
     * Stops the sample and hides the dialog before the managers are told to stop, then frees the
     * image loader's memory cache while the dialog is off screen.
     */
    @Override
    public void onStop() {
        stopSample();
        loadingDialog.hide();
        requestManager.shouldStop();
        audioSpiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    /**
     * Shows the widget title in the collapsing toolbar when a widget result exists, and re-applies
     * the current sort either way.
     */
    protected void reloadWidget() {
        if (widgetResult != null) {
            collapsingToolbar.setTitle(widgetResult.getResult().getTitle());
        }
        sortItems(sortMode);
    }



    /**
     * The image is shown in cover_image; header_layout is hidden only when the URL is a non-null
     * empty string, and a null URL still goes to the image loader.
     */
    private void loadCoverImage(String coverUrl) {

        ImageView imageView = (ImageView) rootView.findViewById(R.id.cover_image);
        LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        ImageView videoCoverImage = (ImageView) rootView.findViewById(R.id.header_image);

            if (coverUrl != null && coverUrl.isEmpty()) {
                headerLayout.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(coverUrl, imageView, ImageOptionsFactory.createDefault());
            }

    }

    private void hideLoading() {
        loadingDialog.hide();
    }

    /**
     * Each handled mode sorts a copy of items, replaces the field with the copy and binds a fresh
     * adapter. SORT_DEFAULT and both rank modes reach the default branch and leave the list and
     * adapter as they are.
     */
    private void sortItems(int sortMode) {
        switch (this.sortMode) {
            case SORT_DATE:
                // Collections.sort is stable, so items with equal keys keep their previous
                // relative order.
                List<AudioBookInfo> sortedItems = new ArrayList<>(items);
                Collections.sort(sortedItems, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByDateDesc((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    // Reversed operands give descending order of getSaleDate.
                    public int compareByDateDesc(AudioBookInfo b1, AudioBookInfo b2) {
                        return b2.getSaleDate().compareTo(b1.getSaleDate());
                    }
                });

                items = sortedItems;
                bindAdapter();
                break;
            case SORT_INVERT_DATE:
                List<AudioBookInfo> sortedItemsAsc = new ArrayList<>(items);
                Collections.sort(sortedItemsAsc, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByDateAsc((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    public int compareByDateAsc(AudioBookInfo b1, AudioBookInfo b2) {
                        return b1.getSaleDate().compareTo(b2.getSaleDate());
                    }
                });

                items = sortedItemsAsc;
                bindAdapter();
                break;
            // Example: prices 50, none and 20 come out as none, 20, 50.
            case SORT_PRICE:
                List<AudioBookInfo> sortedItemsPrice = new ArrayList<>(items);
                Collections.sort(sortedItemsPrice, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByPrice((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    public int compareByPrice(AudioBookInfo b1, AudioBookInfo b2) {
                        // Items without price info sort before priced ones, cheapest first after
                        // them; two items without price info compare as equal.
                        if (b1.getPriceInfo() == null) {
                            return b2.getPriceInfo() == null ? 0 : -1;
                        } else if (b2.getPriceInfo() == null) {
                            return 1;
                        } else {
                            double price1 = b1.getPriceInfo().getPrice();
                            double price2 = b2.getPriceInfo().getPrice();
                            if (price1 > price2) {
                                return 1;
                            } else if (price1 < price2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });

                items = sortedItemsPrice;
                bindAdapter();
                break;
            // Example: prices 50, none and 20 come out as 50, 20, none.
            case SORT_INVERT_PRICE:
                List<AudioBookInfo> sortedItemsPriceAsc = new ArrayList<>(items);
                Collections.sort(sortedItemsPriceAsc, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByPriceDesc((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    public int compareByPriceDesc(AudioBookInfo b1, AudioBookInfo b2) {
                        // Items without price info go last, with the most expensive first; two
                        // items without price info compare as equal, as in the ascending case.
                        if (b1.getPriceInfo() == null) {
                            return b2.getPriceInfo() == null ? 0 : 1;
                        } else if (b2.getPriceInfo() == null) {
                            return -1;
                        } else {
                            // Swapping the operands turns the ascending comparison into a
                            // descending one.
                            double price1 = b2.getPriceInfo().getPrice();
                            double price2 = b1.getPriceInfo().getPrice();
                            if (price1 > price2) {
                                return 1;
                            } else if (price1 < price2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });

                items = sortedItemsPriceAsc;
                bindAdapter();
                break;
            // Ascending order by getTitle's compareTo; SORT_INVERT_TITLE below swaps the operands
            // for the reverse.
            case SORT_TITLE:
                List<AudioBookInfo> sortedItemsTitle = new ArrayList<>(items);
                Collections.sort(sortedItemsTitle, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByTitle((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    public int compareByTitle(AudioBookInfo b1, AudioBookInfo b2) {
                        return b1.getTitle().compareTo(b2.getTitle());
                    }
                });

                items = sortedItemsTitle;
                bindAdapter();
                break;
            case SORT_INVERT_TITLE:
                List<AudioBookInfo> sortedItemsTitleAsc = new ArrayList<>(items);
                Collections.sort(sortedItemsTitleAsc, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByTitleDesc((AudioBookInfo) o1, (AudioBookInfo) o2);
                    }

                    public int compareByTitleDesc(AudioBookInfo b1, AudioBookInfo b2) {
                        return b2.getTitle().compareTo(b1.getTitle());
                    }
                });

                items = sortedItemsTitleAsc;
                bindAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches a widget by id through requestManager's cache. The result replaces items in the
     * order returned, without sorting or a price lookup.
     */
    private void loadWidget(String widgetId) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(widgetId);
        this.widgetId = widgetId;

        // The cache key is the fixed prefix plus cacheKeySuffix, and cached results are reused for
        // the default cache duration.
        requestManager.execute(request, "key_v3_melnevex_get_by_widget" + cacheKeySuffix, AppConfig.CacheDuration.DEFAULT,
                new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        handleWidgetResult((ObAudioWidgetCoreRequestResult) o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }

                    // Marking the widget as loaded stops onStart from calling reloadWidget again.
                    public void handleWidgetResult(ObAudioWidgetCoreRequestResult result) {
                        widgetLoaded = true;
                        hideLoading();
                        items = result.getResult().getWidgets();
                        bindAdapter();
                    }
                });
    }

    /**
     * The offset listener is added here and removed in onPause, so it is registered once per
     * visible period.
     */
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

    /**
     * Builds a new adapter over the current items list each time it is called, and attaches a new
     * scroll listener through FragmentTabs.
     */
    private void bindAdapter() {
        itemAdapter = new BookListAdapter(getActivity(), itemListener,requestManager, items);
        itemAdapter.setClickListener(new BookListAdapter.BookClickListener() {
            @Override
            public void onBookClick(int position) {
                // Opens the tapped item with the widget's title as the page name; the list and
                // position are passed along but showItem does not read them.
                showItem(items.get(position), widgetResult.getResult().getTitle(), items, position);
            }
        });
        recyclerView.setAdapter(itemAdapter);

        // loads the next page once the last item is visible
        FragmentTabs.getSharedInstance().attachToRecyclerView(recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);

                // The sum below is the first visible position plus the number of laid-out
                // children, which is one past the last laid-out item. Example: first visible 9 and
                // 12 children give 21; with 21 items in total, the next page starts at 21.
                int firstItem = gridLayoutManager.getChildCount();
                int visibleCount = gridLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = visibleCount + firstItem;
                int totalItemCount = gridLayoutManager.getItemCount();

                // Skips the empty grid, where both values are 0.
                if (visibleItemCount == 0)return;

                // Only one page request is in flight at a time; later scroll events are ignored
                // until loadingMore is cleared.
                boolean loadMore = visibleItemCount >= totalItemCount;
                if (loadMore && !loadingMore) {
                    loadingMore = true;
                    loadPage(false, totalItemCount, 20);
                }
            }
        });
    }

    /**
     * Requests limit items from offset start. A refresh passes start 0 and replaces the list,
     * while scroll paging appends.
     */
    private void loadPage(final boolean isRefresh, int start, int limit) {
        loadingMore = true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(widgetId, start, limit);
        requestManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handlePageResult((ObAudioWidgetCoreRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingMore = false;
                stopRefreshing();
            }

            public void handlePageResult(ObAudioWidgetCoreRequestResult result) {
                // An empty page returns here without clearing loadingMore, so once the end of the
                // widget is reached scrolling issues no further requests.
                if (result.getResult().getWidgets().size() == 0) {
                    return;
                }

                // The list is cleared only after a non-empty response has arrived, so a refresh
                // that fails or returns nothing leaves the old items on screen.
                if (isRefresh) {
                    items.clear();
                }

                items.addAll(result.getResult().getWidgets());
                // Notifies the adapter and clears loadingMore so that the next scroll to the end
                // can load again.
                setItems(items);

                // Prices are requested again for the whole list, including items already priced.
                fetchPrices(items);
                stopRefreshing();
            }
        });
    }

    /**
     * Swaps the list reference and refreshes the current adapter. The paging flag is released only
     * when an adapter is bound.
     */
    public void setItems(List<AudioBookInfo> items) {
        this.items = items;
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
            loadingMore = false;
        }
    }

    /**
     * Resets all four buttons to the plain style and then highlights the one matching sortMode.
     * The arrow shows the direction that mode sorts in: descending for SORT_DATE, ascending for
     * price and title.
     */
    private void applyLegacyButtonStyles(){
        rankButton.setBackgroundResource(R.drawable.sort_button_background);
        rankButton.setTextAppearance(getActivity(),R.style.sort_button_text);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.sort_button_background);
        dateButton.setTextAppearance(getActivity(), R.style.sort_button_text);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.sort_button_background);
        priceButton.setTextAppearance(getActivity(),R.style.sort_button_text);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.sort_button_background);
        titleButton.setTextAppearance(getActivity(),R.style.sort_button_text);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (sortMode) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                // Applied after setTextAppearance, so the selected button ends at 14sp whatever
                // size the style sets.
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.sort_button_text_selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                titleButton.setTextSize(14);
                break;
        }
    }
    /**
     * The same reset-then-highlight scheme as applyLegacyButtonStyles, using the alternate text
     * styles; SORT_DEFAULT matches no case and leaves every button plain.
     */
    private void applyButtonStyles() {
        if (!AppConfig.alternateLayout){
            applyLegacyButtonStyles();
            return;
        }
        rankButton.setBackgroundResource(R.drawable.sort_button_background);
        rankButton.setTextAppearance(getActivity(),R.style.sort_button_text_alt);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dateButton.setBackgroundResource(R.drawable.sort_button_background);
        dateButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        priceButton.setBackgroundResource(R.drawable.sort_button_background);
        priceButton.setTextAppearance(getActivity(),R.style.sort_button_text_alt);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        titleButton.setBackgroundResource(R.drawable.sort_button_background);
        titleButton.setTextAppearance(getActivity(),R.style.sort_button_text_alt);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (sortMode) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                rankButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                dateButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_ascending, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                priceButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.sort_button_background_selected);
                titleButton.setTextAppearance(getActivity(), R.style.sort_button_text_alt_selected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_descending, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * Creates the dialog helper only once, so repeated calls keep the same instance that the
     * sample and widget flows show and hide.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Builds ContentActions for audio with whatever sourceType the calling handler set just
     * before, then loads the widget at the URL.
     */
    private void requestContent(String url) {
        ContentActions actions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, requestManager);
        actions.loadAudioWidget(url);
    }

    /**
     * Opens the item by deep link with pageName as its source.
     */
    public void showItem(AudioBookInfo item, String pageName, List<AudioBookInfo> items, int position) {
        new DeepLinkRouter2(getActivity(), requestManager).openAudioBook(item, pageName);
    }


    /**
     * Groups the items by product code, sends the codes in one request and stores the results on
     * the items through applyPrices.
     */
    private void fetchPrices(List<AudioBookInfo> items) {
        final AudioPriceService priceService = new AudioPriceService(getActivity(), requestManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();

        for (AudioBookInfo item : items) {
            String code = item.getPaysBuyProductId();

            // Items without a product code are skipped and keep no price, so they sort as
            // unpriced.
            if (code == null || code.isEmpty()) {
                continue;
            }

            codes.add(code);

            // Several items can share a code. Each is added to that code's list, and the code
            // itself is added to codes once per item, so it can repeat.
            List<AudioBookInfo> books = itemsByCode.get(code);
            if (books == null) {
                books = new ArrayList<>();
                itemsByCode.put(code, books);
            }
            books.add(item);

        }

        // On error nothing changes: items stay unpriced and the price button stays disabled.
        priceService.fetchAudioPrices(codes, new AudioPriceService.AudioPriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> results) {
                prices.clear();
                prices.addAll(results);

                applyPrices(prices, itemsByCode);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Each returned PriceInfo is matched by its code to the items in booklist, and the parsed
     * price is set on every one of them.
     */
    private void applyPrices(final List<PriceInfo> prices, Map<String, List<AudioBookInfo>> booklist) {
        for (PriceInfo priceInfo : prices) {
            List<AudioBookInfo> relatedBooks = booklist.get(priceInfo.getCode());

            for (AudioBookInfo book : relatedBooks) {
                book.setPriceInfo(priceInfo.parseToolderPrice());

            }
        }

        // Posted through handler so the adapter refresh and the enabling of price sorting run on
        // the handler's thread after all prices are set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
                priceButton.setEnabled(true);
            }
        });
    }

    /**
     * Shows PurchaseFlow2's options for the item in the child fragment manager, and forwards
     * completion to fragmentListener.
     */
    private void showItemOptions(AudioBookInfo itemInfo) {
        stopSample();
        new PurchaseFlow2(new ContentSnapshotInfoAdapter(itemInfo), getActivity(), requestManager) {
            @Override
            public void onPurchaseComplete() {
                fragmentListener.onPurchaseFinished();
            }
        }.showOptions(getChildFragmentManager());
    }

    /**
     * Always clears the selected item's active flag, but touches the player only while it is
     * playing.
     */
    public void stopSample() {
        if (selectedItem != null) {
            selectedItem.setActiveSample(false);
        }
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            // Resumes the main player only if it was playing when the sample started.
            if (samplePlaying) {
                MusicService.PlayIfAvailable();
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every sample operation goes through this one shared player instance from SamplePlayer.
     */
    private MediaPlayer getPlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }

    /**
     * Shows a cancellable loading dialog, then fetches the sample detail for the selected item
     * through requestManager's cache.
     */
    private void requestSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);

        // The item id is taken from the last path segment of the link. For example,
        // ".../audio/1234" gives 1234, and so does ".../audio/1234/" because split drops trailing
        // empty strings. A non-numeric segment makes parseInt throw.
        String[] urlParts = selectedItem.getLinkUrl().split("/");
        int partCount = urlParts.length;
        String id = urlParts[partCount - 1];
        selectedItem.setId(Integer.parseInt(id));
        // The request and its cache key use getAudioId, not the id just parsed.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestSampleAudio = apiService.getAudio(StorageManager.folderName, "" + selectedItem.getAudioId());
        requestManager.execute(requestSampleAudio, "audiosample" + selectedItem.getAudioId(), AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestSuccess(Object object) {
                handleSampleResponse((AudioBookDetailResponse) object);
            }

            public void handleSampleResponse(AudioBookDetailResponse response) {
                // Kept so that a later tap on the same audio can replay it without a network call.
                sampleAudio = response.getData();
                playSample2();
            }

            // Clears the active flag so that the item no longer counts as playing.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingDialog.hide();
                selectedItem.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handed to MusicService together with the sample player; when MusicService calls it, the
     * sample is stopped.
     */
    private MusicService.OnPlaySampleAudio samplePlayListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopSample();
        }
    };

    /**
     * Plays sampleAudio's sample URL on the shared player. Preparation is asynchronous, and the
     * loading dialog stays up until onPrepared starts playback.
     */
    private void playSample2() {
        try {

            // setDataSource is called on the shared player from SamplePlayer; the player is reset
            // first, which puts it back in the idle state setDataSource requires.
            getPlayer().reset();
            getPlayer().setDataSource(sampleAudio.getSampleFileUrl());
            getPlayer().prepareAsync();
            // Registers the sample player with MusicService, notes whether main playback was
            // running, calls SleepIfAvailable, then starts the sample and hides the dialog.
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mediaPlayer, samplePlayListener);
                        // Read only when a MusicService instance exists; otherwise samplePlaying
                        // keeps its previous value.
                        if (MusicService.getInstance().isPlaying()) {
                            samplePlaying = true;
                        } else {
                            samplePlaying = false;
                        }
                    }
                    MusicService.SleepIfAvailable();
                    mediaPlayer.start();
                    loadingDialog.hide();
                }
            });
            // When the sample ends, the player is unregistered from MusicService and main playback
            // is resumed if it was running before.
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, samplePlayListener);
                    }
                    if (samplePlaying) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });
        } catch (IOException e) {
            // Errors from setDataSource end here; the dialog is hidden and the item is no longer
            // marked as playing.
            e.printStackTrace();
            loadingDialog.hide();
            selectedItem.setActiveSample(false);
        }
    }

    /**
     * Pull-to-refresh reloads the first 20 items, replacing the current list.
     */
    private Resettable swipeListener = new Resettable() {
        @Override
        public void reset() {
            loadPage(true, 0, 20);
        }
    };

    /**
     * Binds the swipe layout to RefreshController with the given reset callback; refreshHelper
     * must exist before onOffsetChanged or stopRefreshing use it.
     */
    private void setupRefresh(final Resettable listener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        refreshHelper = new RefreshController(getActivity(), swipeRefreshLayout, listener);
    }

    /**
     * Null check covers page callbacks that arrive before setupRefresh has run.
     */
    private void stopRefreshing() {
        if (refreshHelper != null) {
            refreshHelper.stopRefreshing(true);
        }
    }

    /**
     * Observer hook: a STOP_AUDIO_SAMPLE analytics event stops any playing sample, and every other
     * payload is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            if (((AnalyticsEvent) data).getType() == AnalyticsEvent.STOP_AUDIO_SAMPLE) {
                stopSample();
            }
        }

    }

    /**
     * An offset of 0 means the app bar is fully expanded. Any other value, such as -120 while
     * collapsing, disables pull-to-refresh so the swipe gesture does not compete with the toolbar
     * scroll.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //swipe handling
        if (verticalOffset == 0) {
            refreshHelper.getRefreshLayout().setEnabled(true);
        } else {
            refreshHelper.getRefreshLayout().setEnabled(false);
        }
    }

    /**
     * The style must be set before the dialog is created, so both show overloads apply it just
     * before delegating.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(2, R.style.audio_category_dialog_theme);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(2, R.style.audio_category_dialog_theme);
        super.show(manager, tag);
    }

    @Override
    protected void restoreCore() {

    }

    /**
     * Returns no screen name to the analytics base class.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }
}
