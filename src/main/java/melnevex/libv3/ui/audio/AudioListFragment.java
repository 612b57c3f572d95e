/*
 * A fragment that shows a grid of audio items under a header cover and title, fetches prices for
 * those items and plays short samples through a shared MediaPlayer. Items arrive through the
 * constructor or setItems, and each list goes through fetchPrices; applyPrices then writes the
 * prices back and refreshes the grid. Scrolling to the last cell asks for another page through
 * loadWidgetPage. Cell actions reach itemListener: some open a detail screen, some hand a code to
 * ContentActions with a sourceType, and a tap starts or stops a sample. The two SpiceManagers are
 * started in onStart and told to stop in onStop.
 */
package melnevex.libv3.ui.audio;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.LifecycleListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audiobook.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;

public class AudioListFragment
        extends Fragment {
    /**
     * Built in onCreate by ensureDialog. It is shown while a sample loads and hidden by the
     * request, prepare and error paths.
     */
    protected MessageDialogHelper loadingDialog;
    /**
     * Only dismissLoading calls it, and only when it is non-null.
     */
    private CompletionListener callback;
    /**
     * Supplies the header title and cover. Its title is also the label passed on when a grid cell
     * is tapped.
     */
    private AudioBookInfo headerItem;
    private String subtitle;
    private int pageSize;
    private int sectionIndex;
    private ImageView coverView;
    private TextView titleView;
    private GridView gridView;
    private WidgetInfo widgetInfo;
    private ArrayAdapter<AudioBookInfo> adapter;
    private boolean loaded;
    private View rootView;
    /**
     * Guards against overlapping page requests. The scroll listener and loadWidgetPage set it;
     * setItems and a failed page request clear it.
     */
    private boolean loadingMore = false;

    /**
     * The adapter reads this field directly for its count and cells. Replacing or changing it
     * needs notifyDataSetChanged before the grid shows the change.
     */
    private List<AudioBookInfo> items = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageOptionsFactory.create(10, R.drawable.audio_cover_placeholder);

    private boolean autoPlay;

    /**
     * Builds the sample-detail request used by requestSample.
     */
    private WidgetRequests requestFactory = UserManager.getInstance().getRestClient().getShelfService();
    private RelativeLayout loadingContainer;
    private ProgressBar progressBar;
    private TextView statusView;
    private boolean pendingPlay = false;
    /**
     * Records whether MusicService was playing when the sample started, so stopPlayback and the
     * completion listener can resume it.
     */
    private boolean musicWasPlaying = false;
    /**
     * Used only to open an audiobook in onRemove. All other requests go through requestManager.
     */
    private ErrorHandlingSpiceManager audioSpiceManager =
            new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private SpiceManager requestManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    /**
     * Set by each action handler before ContentActions is built, because openAudio reads it. It is
     * -1 until the first such action.
     */
    private int sourceType = -1;
    /**
     * The widget key sent by loadWidgetPage. It starts as an empty string.
     */
    private String widgetKey = "";
    private Runnable pendingAction = null;
    /**
     * Passed to every AudioItemView that the adapter creates, so all per-cell actions arrive here.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemSourceClicked(AudioBookInfo item, String label) {
            showItemDetail(item, label);
        }

        @Override
        public void onReplaceItem(AudioBookInfo item, String label,
                AudioBookInfo replaceItem, int commandCode) {

            showItemDetail(item, label);
        }

        @Override
        public void onLinkOpened(String link, String title) {

            DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), requestManager);
            router.openAudioWidget(link, title);
        }

        @Override
        public void onItemClicked(AudioBookInfo item) {
            // When no sample is active, the tapped item becomes selected and marked active. If
            // sampleInfo already holds that audio id, the cached detail is replayed without a
            // network call; otherwise requestSample fetches it.
            if (selectedItem == null || !selectedItem.isActiveSample()) {
                selectedItem = item;
                selectedItem.setActiveSample(true);
                if (sampleInfo != null && sampleInfo.getAudioId() == selectedItem.getAudioId()) {
                    loadingDialog.show(false, "Loading");
                    startSamplePlayback();

                } else {
                    requestSample();
                }
            } else {
                // A sample is already active, so it is stopped first. Tapping the same item again
                // works as a toggle. For example, with item 42 playing, a tap on 42 stops it and
                // returns, while a tap on 57 stops 42 and starts loading 57.
                stopPlayback();
                if (selectedItem.getAudioId() == item.getAudioId()) {
                    return;
                }
                selectedItem = item;
                selectedItem.setActiveSample(true);
                if (sampleInfo != null && sampleInfo.getAudioId() == selectedItem.getAudioId()) {
                    loadingDialog.show(false, "Loading");
                    startSamplePlayback();

                } else {
                    requestSample();
                }
            }
        }

        @Override
        public void onSelectCollection(String code, ActionMenu menu) {
            // Each of these handlers sets its own sourceType code before any ContentActions is
            // built from it.
            sourceType = 3;
            openAudio(code);
        }

        @Override
        public void onSelectCollectionWithPosition(String code, ActionMenu menu, int itemPosition) {
            sourceType = 4;
            // Builds ContentActions with the AUDIO content type and asks it to remove the code
            // from the wishlist.
            ContentActions actions = new ContentActions(getActivity(),
                    ContentType.AUDIO.getIntValue(),
                    sourceType, requestManager);
            actions.removeWishlistFromUrl(code);
        }

        @Override
        public void onAddToCollection(String code, ActionMenu menu) {
            sourceType = 2;
            // Updates the wishlist state shown on the given menu, then loads share and widget data
            // for the same code.
            ContentActions actions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(),
                    sourceType, requestManager);
            actions.updateWishlistState(code, menu);
            actions.loadAudioShare(code);
            actions.loadAudioWidget(code);
        }

        @Override
        public void onToggleFavorite(AudioBookInfo item) {
        }

        @Override
        public void onRemove(AudioBookInfo item) {
            sourceType = 5;
            // Checks whether this content is available to the current user's id. If it is, the
            // running sample is stopped and the audiobook opens through audioSpiceManager; if not,
            // the purchase dialog is shown.
            if (LibraryDownloadUtils.getLibraryUtils()
                    .checkContentAvailable(getActivity(),
                            ContentType.AUDIO.getIntValue(),
                            item.getLinkId(), UserManager.getInstance()
                                    .getSession()
                                    .getAccount()
                                    .getProfile()
                                    .getUserId())) {
                stopPlayback();
                ObAudioUtil.openAudiobook(getActivity(), item, audioSpiceManager,
                        new OpeningDialog(getActivity()));
            } else {
                showPurchaseDialog(item);
            }
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String sourceCode) {
            sourceType = 7;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            sourceType = 8;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            sourceType = 9;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            sourceType = 10;
            openAudio(item.getLinkUrl());

        }

        @Override
        public void onCopyLink(AudioBookInfo item) {
            sourceType = 15;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onRemoveDownload(AudioBookInfo item) {

        }

        @Override
        public void onReport(final AudioBookInfo item) {
            // A blocking loading dialog covers the request. Only a registered session sends it; an
            // unregistered one hides the dialog at once and nothing else happens.
            final MessageDialogHelper helper = new MessageDialogHelper(getActivity());
            helper.show(false, getString(R.string.loading_message));
            if (UserManager.getInstance().getSession().isRegistered()) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                        UserManager.getInstance()
                                .getRestClient()
                                .getPurchaseService()
                                .getFreeItem(UserManager.getInstance()
                                        .getSession()
                                        .getAccount()
                                        .getToken(), item.getLinkId(), 2);
                requestManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestSuccess(final Object o) {
                        AudioAccessResponse resp = (AudioAccessResponse) o;
                        onAccessGranted(resp);
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        helper.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast
                                .LENGTH_LONG).show();

                    }

                    public void onAccessGranted(final AudioAccessResponse response) {
                        helper.hide();
                        // The boolean value in the response data decides which toast is shown;
                        // false counts the same as a failed request.
                        if (response.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast
                                    .LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                helper.hide();
            }

        }

        @Override
        public void onItemMenuClicked(AudioBookInfo item, View clickedView) {
            onItemClicked(item);

        }
    };
    /**
     * Attached only to the sample-loading dialog. Cancelling it stops playback and cancels any
     * pending requests on both managers.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
            if (requestManager.getPendingRequestCount() > 0) {
                requestManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Every handler here has an empty body except onShowCart. The purchase dialog calls onEventK
     * when a purchase completes, and that handler also has an empty body.
     */
    private FragmentListener navigationListener = new FragmentListener() {
        @Override
        public void onTextChanged(String text) {

        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onFlagChanged(String key, boolean value) {

        }

        @Override
        public void onScrolled(int firstLocation, int totalScroll) {

        }

        @Override
        public void onLinkClicked(String link, String label, int position) {

        }

        @Override
        public void onBookActionA(BookInfo bookInfo, int position) {

        }

        @Override
        public void onWidgetActionA(WidgetInfo widgetInfo, int position) {

        }

        @Override
        public void onItemActionA(View view, String event, String label, int position) {

        }

        @Override
        public void onEventB() {

        }

        @Override
        public void onItemActionB(View view, String event, String label, int position) {

        }

        @Override
        public void onEventC() {

        }

        @Override
        public void onItemActionC(View view, String event, String label, int position) {

        }

        @Override
        public void onEventD() {

        }

        @Override
        public void onItemActionD(View view, String event, String label, int position) {

        }

        @Override
        public void onEventE() {

        }

        @Override
        public void onItemActionE(View view, String event, String label, int position) {

        }

        @Override
        public void onEventF() {

        }

        @Override
        public void onItemActionF(View view, String event, String label, int position) {

        }

        @Override
        public void onEventG() {

        }

        @Override
        public void onItemActionG(View view, String event, String label, int position) {

        }

        @Override
        public void onEventH() {

        }

        @Override
        public void onItemActionH(View view, String event, String label, int position) {

        }

        @Override
        public void onEventI() {

        }

        @Override
        public void onEventJ() {

        }

        @Override
        public void onEventK() {

        }

        @Override
        public void onEventM() {

        }

        @Override
        public void onEventN() {

        }

        @Override
        public void onEventO() {

        }

        @Override
        public void onEventP() {

        }

        @Override
        public void onEventQ() {

        }

        @Override
        public void onEventR() {

        }

        @Override
        public void onEventS() {

        }

        @Override
        public void onEventT() {

        }

        @Override
        public void onEventU() {

        }

        @Override
        public void onEventA() {

        }

        @Override
        public void onShowCart() {
            // Shows the shared cart fragment with an empty tag.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }
    };

    /**
     * Maps a product id to every item that carries it, so one price result can update duplicates.
     * For example, two items with product "P1" both receive P1's price. Entries are added on each
     * fetchPrices call and are not removed in this class.
     */
    private Map<String, List<AudioBookInfo>> itemsByCode = new HashMap<>();
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Registered with MusicService when a sample is prepared. When the service calls playSample,
     * the sample is stopped.
     */
    private MusicService.OnPlaySampleAudio sampleListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopPlayback();
        }
    };
    /**
     * The item whose sample is playing or loading. The click handler, requestSample, stopPlayback
     * and the prepare and error paths all share it.
     */
    private AudioBookInfo selectedItem;
    private int position;

    private LifecycleListener lifecycleHandler;
    /**
     * The last loaded sample detail. The click handler compares its audio id with the selected
     * item's id to skip a network call.
     */
    private AudioBookDetail sampleInfo;

    public AudioListFragment(List<AudioBookInfo> items,
            AudioBookInfo headerItem,
            String subtitle,
            int pageSize,
            int sectionIndex,
            boolean newStack,
            LifecycleListener lifecycleHandler,
            int position) {
        // A null list keeps the empty default list.
        if (items != null) {
            this.items = items;
        }
        this.headerItem = headerItem;
        this.subtitle = subtitle;
        this.pageSize = pageSize;
        this.sectionIndex = sectionIndex;
        this.autoPlay = newStack;
        this.lifecycleHandler = lifecycleHandler;
        this.position = position;
        // The price fetch starts at construction time, before the fragment is attached or has a
        // view.
        fetchPrices(this.items);
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment. Every field keeps
     * its default.
     */
    public AudioListFragment() {
    }

    public static AudioListFragment newInstance(int position) {

        AudioListFragment f = new AudioListFragment();

        // Supply the position as an argument.
        Bundle args = new Bundle();
        // The position is stored in the arguments under the key "num".
        args.putInt("num", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The lifecycle handler is notified only when AppConfig.featureFlagA is false and a
        // handler was given.
        if (!AppConfig.featureFlagA && lifecycleHandler != null) {
            lifecycleHandler.onAttached();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!AppConfig.featureFlagA && lifecycleHandler != null) {
            lifecycleHandler.onDetached();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_audio_list, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Requests are made through these managers, so they are started here and told to stop in
        // onStop.
        requestManager.start(getActivity());
        audioSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        requestManager.shouldStop();
        audioSpiceManager.shouldStop();
        // Frees cached bitmaps once the fragment is no longer visible.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void initViews() {

        titleView = rootView.findViewById(R.id.title_text);
        coverView = rootView.findViewById(R.id.cover_image);
        gridView = rootView.findViewById(R.id.audio_grid);
        progressBar =  rootView.findViewById(R.id.progress_bar);
        if (headerItem != null) {
            titleView.setText(headerItem.getTitle());
        }
        loadingContainer = rootView.findViewById(R.id.loading_container);
        statusView = rootView.findViewById(R.id.status_text);
        loadingContainer.setVisibility(View.GONE);

        // The placeholder is used when there is no header item or it has no image URL.
        if (headerItem == null || headerItem.getImageUrl() == null) {
            coverView.setImageResource(R.drawable.audio_cover_placeholder);
        } else {
            imageLoader.displayImage(headerItem.getImageUrl(), coverView, imageOptions);
        }

        // A resource id of 0 works here because getView is overridden and never inflates that
        // resource. getCount reads items rather than the adapter's internal list, so the grid
        // always follows the current items field.
        adapter = new ArrayAdapter<AudioBookInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AudioItemView itemView;
                // Reuses a recycled cell when one is offered; otherwise a new AudioItemView is
                // wired to itemListener and requestManager.
                if (convertView == null) {
                    itemView = new AudioItemView(getContext(), itemListener, requestManager);
                } else {
                    itemView = (AudioItemView) convertView;
                }
                itemView.bind(items.get(position));
                return itemView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioBookInfo item = items.get(position);
                showItemDetail(item, headerItem.getTitle());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // For example, with first visible 40, 20 visible and 60 in total, last is 60,
                // which equals the total, so the next 60 items are requested from offset 60. A
                // last of 0 means no cells are shown, so no request is made.
                int last = firstVisibleItem + visibleItemCount;
                if (last == 0) {
                    return;
                }
                // Load the next page once the end of the list becomes visible
                if (last == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadWidgetPage(totalItemCount, 60);
                }
            }
        });
    }

    /**
     * View.setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
     * setBackgroundDrawable.
     */
    private void setBackground(View view, Drawable drawable) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Replaces the list, fetches prices for the whole list again, refreshes the grid, then clears
     * loadingMore so the next scroll to the end can load another page.
     */
    public void setItems(List<AudioBookInfo> items) {
        this.items = items;
        fetchPrices(this.items);
        adapter.notifyDataSetChanged();
        loadingMore = false;
    }

    private void showItemDetail(AudioBookInfo item, String label) {
        // Stops any sample before leaving for the detail screen.
        stopPlayback();
        DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), requestManager);
        router.openAudioBook(item, label);
    }

    /**
     * On success the new widgets are appended to items, and that same list goes through setItems,
     * which refreshes the grid and fetches prices again for every item. On failure only
     * loadingMore is cleared, so scrolling to the end again retries.
     */
    private void loadWidgetPage(int offset, int count) {
        loadingMore = true;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance()
                        .requestAudioWidget(widgetKey, offset, count);
        requestManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(final Object o) {
                ObAudioWidgetCoreRequestResult resp = (ObAudioWidgetCoreRequestResult) o;
                onWidgetLoaded(resp);
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                loadingMore = false;
            }

            public void onWidgetLoaded(final ObAudioWidgetCoreRequestResult result) {
                items.addAll(result.getResult().getWidgets());
                setItems(items);
            }
        });
    }

    /**
     * Uses the current sourceType, so callers assign it before calling.
     */
    private void openAudio(String code) {
        ContentActions actions =
                new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(),
                        sourceType, requestManager);
        actions.loadAudioWidget(code);
    }

    private void ensureDialog() {
        // Creates the dialog only once.
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Hides the loading dialog and then notifies callback if one is set.
     */
    protected void dismissLoading() {
        loadingDialog.hide();
        if (callback != null) {
            callback.onComplete();
        }

    }

    private void showPurchaseDialog(AudioBookInfo info) {
        // Stops any sample before showing the purchase options in a child fragment manager.
        stopPlayback();
        PurchaseFlow2 dialog = new PurchaseFlow2(new ContentSnapshotInfoAdapter(info),
                getActivity(),
                requestManager) {
            @Override
            public void onPurchaseComplete() {
                navigationListener.onEventK();
            }
        };
        dialog.showOptions(getChildFragmentManager());

    }

    /**
     * Collects each non-empty product id, once per item, and groups the items by id in
     * itemsByCode. For example, items A(P1), B(null) and C(P1) give productIds [P1, P1] and P1
     * mapped to [A, C]. An error from the service is ignored, so items keep whatever price they
     * had.
     */
    private void fetchPrices(List<AudioBookInfo> items) {
        AudioPriceService requestService =
                new AudioPriceService(getActivity(), requestManager);
        final List<PriceInfo> audioItems = new ArrayList<PriceInfo>();
        final ArrayList<String> productIds = new ArrayList<>();
        for (AudioBookInfo item : items) {
            final String productId = item.getPaysBuyProductId();
            if (productId != null && !productId.isEmpty()) {
                productIds.add(productId);
                List<AudioBookInfo> itemList = itemsByCode.get(productId);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                    itemsByCode.put(productId, itemList);
                }
                itemList.add(item);
            }
        }
        requestService.fetchAudioPrices(productIds,
                new AudioPriceService.AudioPriceCallback() {
                    @Override
                    public void onSuccess(ArrayList<PriceInfo> result) {
                        audioItems.clear();
                        audioItems.addAll(result);
                        applyPrices(audioItems, itemsByCode);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * For each price result, the items under its code in the map receive the parsed price.
     */
    private void applyPrices(List<PriceInfo> priceInfos,
            Map<String, List<AudioBookInfo>> itemsByCode) {
        for (PriceInfo info : priceInfos) {
            List<AudioBookInfo> list = itemsByCode.get(info.getCode());
            for (AudioBookInfo item : list) {
                item.setPriceInfo(info.parseToolderPrice());
            }
        }
        // The refresh is posted through handler, so it runs on that handler's thread whichever
        // thread delivered the prices.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The active flag is cleared whether or not anything is playing. Only a playing player is
     * stopped and reset, and only then is the music resumed and the grid refreshed to drop the
     * active state.
     */
    public void stopPlayback() {
        if(selectedItem != null) {
            selectedItem.setActiveSample(false);
        }
        // A player that is still preparing reports not playing, so this block is skipped for it.
        if(getPlayer().isPlaying()){
            getPlayer().stop();
            getPlayer().reset();
            if(musicWasPlaying){
                MusicService.PlayIfAvailable();
            }
            adapter.notifyDataSetChanged();
        }
    }
    private MediaPlayer getPlayer(){
        // Each call returns the player held by the SamplePlayer singleton.
        return SamplePlayer.getInstance().getMediaPlayer();
    }
    private void requestSample() {
        // The loading dialog carries cancelListener, so the user can cancel the load.
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        // The audio id is the last path segment of the link URL
        int sampleSize = selectedItem.getLinkUrl().split("/").length;
        String audioId =selectedItem.getLinkUrl().split("/")[sampleSize - 1];
        selectedItem.setId(Integer.parseInt(audioId));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                requestFactory.getAudio(StorageManager.folderName,
                        ""+selectedItem.getAudioId());
        // The result is cached under "audiosample" plus the id, with the configured sample expiry,
        // so a repeat tap within that time can use the cache.
        requestManager.execute(request,"audiosample" + selectedItem.getAudioId(),
                AppConfig.AudioTimeouts.SAMPLE_CACHE_EXPIRY,
                new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                AudioBookDetailResponse data = (AudioBookDetailResponse)response;
                onSampleLoaded(data);
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                Log.d("Audio.Sample" , "REQUEST FAILED");
                loadingDialog.hide();
                // Clears the active flag so the next tap on this item starts a fresh load.
                selectedItem.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }

            public void onSampleLoaded(final AudioBookDetailResponse response) {
                AudioBookDetail data = response.getData();
                // Keeps the detail so a later tap on the same audio id can replay without a
                // request.
                sampleInfo = data;
                startSamplePlayback();

            }
        });
    }

    /**
     * The MediaPlayer is a shared singleton. It is reset first, which returns it to the idle
     * state that setDataSource needs before a new sample can load.
     */
    private void startSamplePlayback(){try {
            getPlayer().reset();
            getPlayer().setDataSource(sampleInfo.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getPlayer().setOnPreparedListener(new MediaPlayer
                    .OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When prepared, the sample player is registered with MusicService and its
                    // playing state is recorded, background music is paused, and the sample
                    // starts.
                    if(MusicService.getInstance() != null){
                        MusicService.getInstance().setSamplePlayer(mp,sampleListener);
                        if(MusicService.getInstance().isPlaying()){
                            musicWasPlaying = true;
                        }
                        else{
                            musicWasPlaying = false;
                        }
                    }
                    MusicService.SleepIfAvailable();
                    mp.start();
                    loadingDialog.hide();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer
                    .OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the sample ends, it is unregistered from MusicService, and the music
                    // resumes if it was playing when the sample started.
                    if(MusicService.getInstance() != null){
                        MusicService.getInstance().setSamplePlayer(null,sampleListener);
                    }
                    if (musicWasPlaying) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });
        } catch (IOException e) {
            // setDataSource can throw IOException. The dialog is then hidden and the item is no
            // longer marked active.
            e.printStackTrace();
            loadingDialog.hide();
            selectedItem.setActiveSample(false);
        }
    }
}
