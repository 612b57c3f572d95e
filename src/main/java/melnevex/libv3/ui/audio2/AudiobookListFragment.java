/*
 * Shows a grid of audiobook shop widgets, fills in their prices and plays short audio samples on a
 * shared player. rebuildContentFrame fetches the category list (kept in pendingItems for the
 * filter popup) and then the paid list through loadUrl, which fills bookItems and starts
 * requestPrices. requestPrices groups items by product code in itemsByCode, and applyPrices writes
 * the fetched prices into them and refreshes the adapter through the handler. Scrolling to the end
 * calls loadMore, which appends a page to items for the list named by keyFeatured. Tapping an item
 * fetches its sample detail and plays it, and stopSample runs before every navigation and on a
 * stop-sample analytics event.
 */
package melnevex.libv3.ui.audio2;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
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
import melnevex.libv3.R;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.item.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.ShopWidgetFragment;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;

public class AudiobookListFragment extends ShopWidgetFragment<AudioBookInfo> {
    /**
     * Filled only by setItems2 from initViews and handed to the filter popup in onFilterClicked;
     * until that request succeeds the popup gets an empty list.
     */
    private List<AudioBookInfo> pendingItems = new ArrayList<>();
    /**
     * Shelf service from the shared REST client, used only by initSwipeRefresh to build the sample
     * detail request.
     */
    private WidgetRequests requestFactory = UserManager.getInstance().getRestClient().getShelfService();
    /**
     * Detail of the last sample fetched; onItemClicked reuses it when the tapped item has the same
     * audio id, which skips the network request.
     */
    private AudioBookDetail sampleAudio;
    private boolean loading = false;
    /**
     * Maps a product code to every item that carries it, so one fetched price can be applied to
     * several items; requestPrices adds to it and applyPrices reads it.
     */
    private Map<String, List<AudioBookInfo>> itemsByCode = new HashMap<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; applyPrices uses it for the adapter refresh.
     */
    private Handler handler = new Handler();
    private String logTag = "AudioCategoriesMainSortItem ";
    /**
     * Item whose sample is loading or playing; its active-sample flag is set in onItemClicked and
     * cleared by stopSample or by a failed load.
     */
    private AudioBookInfo selectedItem;
    /**
     * Recorded in onPrepared from whether MusicService was playing when the sample started;
     * stopSample and the completion listener restart music only when it is true.
     */
    private boolean resumeMusicAfterSample = false;
    /**
     * Second request manager, started in onStart and told to stop in onStop, used to open
     * audiobooks; its requests only run between those two calls.
     */
    private ErrorHandlingSpiceManager spiceManager2 = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Attached to the loading dialog in initSwipeRefresh; cancelling the dialog stops the sample
     * and cancels every pending request on both managers, not only the sample request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }

            if (spiceManager2.getPendingRequestCount() > 0) {
                spiceManager2.cancelAllRequests();
            }
        }
    };

    /**
     * Stays -1 until a handler sets it; openAudio and the wishlist handlers pass it to
     * ContentActions, so each handler must set it before calling them.
     */
    private int clickSource = -1;
    /**
     * Handed to every AudioItemView built in bindAdapter, so each cell action lands here;
     * navigation handlers stop the sample first.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemSourceClicked(AudioBookInfo item, String title) {

            stopSample();
            DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), spiceManager);
            router.openAudioBook(item, title);
        }

        @Override
        public void onLinkOpened(String s, String s1) {
            stopSample();
            DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), spiceManager);
            router.openAudioWidget(s, s1);
        }

        @Override
        public void onReplaceItem(AudioBookInfo oldItem, String s1, AudioBookInfo newItem, int newIndex) {
            stopSample();
            DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), spiceManager);
            router.openAudioBook(oldItem, s1);
        }


        @Override
        public void onItemClicked(AudioBookInfo item) {
            // Toggle: a tap on the item whose sample is active only stops it and returns, while a
            // tap on another item stops the first sample and goes on to start the new one.
            if (selectedItem != null && selectedItem.isActiveSample()) {
                stopSample();

                if (selectedItem.getAudioId() == item.getAudioId()) {
                    return;
                }
            }

            selectedItem = item;
            // The flag is raised before any loading, so stopSample or a cancelled dialog can clear
            // it while the request is still running.
            selectedItem.setActiveSample(true);

            // Same audio id as the cached detail: play straight away from sampleAudio; otherwise
            // initSwipeRefresh fetches the detail first and then plays.
            if (sampleAudio != null && sampleAudio.getAudioId() == selectedItem.getAudioId()) {
                loadingDialog.show(false, "Loading");
                loadCurrentType();
            } else {
                initSwipeRefresh();
            }
        }

        @Override
        public void onSelectCollection(String title, ActionMenu widget) {
            clickSource = 3;
            openAudio(title);
        }

        @Override
        public void onSelectCollectionWithPosition(String title, ActionMenu widget, int index) {
            clickSource = 4;
            // The title string is passed as the url whose wishlist entry is removed.
            new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), clickSource, spiceManager).removeWishlistFromUrl(title);
        }

        @Override
        public void onAddToCollection(String title, ActionMenu widget) {
            clickSource = 2;
            ContentActions actions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), clickSource, spiceManager);
            // Three actions run in turn on the same ContentActions: the widget's wishlist state is
            // updated, then the share and widget data for the title are loaded.
            actions.updateWishlistState(title, widget);
            actions.loadAudioShare(title);
            actions.loadAudioWidget(title);

        }

        @Override
        public void onToggleFavorite(AudioBookInfo item) {

        }

        @Override
        public void onRemove(AudioBookInfo item) {

            clickSource = 5;
            // Content already in the user's library, checked with the session's user id, is opened
            // in the player through spiceManager2; otherwise the purchase options are shown.
            if (LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getActivity(), ContentType.AUDIO.getIntValue(), item.getLinkId(), UserManager.getInstance().getSession().getAccount().getProfile().getUserId())) {
                stopSample();
                ObAudioUtil.openAudiobook(getActivity(), item, spiceManager2, new OpeningDialog(getActivity()));
            } else {
                showAddDialog(item);
            }
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String title) {
            clickSource = 7;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            clickSource = 8;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            clickSource = 9;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            clickSource = 10;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onCopyLink(AudioBookInfo item) {
            clickSource = 15;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onReport(AudioBookInfo item) {
            final MessageDialogHelper dialogHelper = new MessageDialogHelper(getActivity());
            dialogHelper.show(false, getString(R.string.adding_to_library));
            // Only signed-in users send the add-to-library request; for a guest the progress
            // dialog shown above is hidden again.
            if (UserManager.getInstance().getSession().isRegistered()) {
                // The request carries the account token and the item's link id; spiceManager runs
                // it.
                SpringAndroidSpiceRequest<AudioAccessResponse> request = UserManager.getInstance().getRestClient().getPurchaseService().getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(), item.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<AudioAccessResponse>() {
                    @Override
                    public void onRequestSuccess(AudioAccessResponse response) {
                        onAccessResponse(response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialogHelper.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void onAccessResponse(AudioAccessResponse response) {
                        dialogHelper.hide();
                        // A true value in the response data means the item was added; false shows
                        // the same failure toast as a request error.
                        if (response.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dialogHelper.hide();
            }
        }

        @Override
        public void onRemoveDownload(AudioBookInfo item) {
            clickSource = 14;
            stopSample();
            ObAudioUtil.openAudiobook(getActivity(), item, spiceManager2, new OpeningDialog(getActivity()));
        }

        @Override
        public void onItemMenuClicked(AudioBookInfo widget, View anchor) {
            onItemClicked(widget);
        }
    };

    /**
     * Only onCartRequested does anything; showAddDialog calls onPurchaseCompleted, which has an
     * empty body here.
     */
    private FragmentListener uiListener = new FragmentListener() {
        @Override
        public void onHomeRequested() {

        }

        @Override
        public void onSearchRequested() {

        }

        @Override
        public void onLibraryRequested() {

        }

        @Override
        public void onStoreRequested() {

        }

        @Override
        public void onSettingsRequested() {

        }

        @Override
        public void onProfileRequested() {

        }

        @Override
        public void onLoginRequested() {

        }

        @Override
        public void onLogoutRequested() {

        }

        @Override
        public void onRegisterRequested() {

        }

        @Override
        public void onWishlistRequested() {

        }

        @Override
        public void onPurchaseCompleted() {

        }

        @Override
        public void onCartRequested() {
            // The cart dialog is shown with an empty tag.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onNotificationsRequested() {

        }

        @Override
        public void onHistoryRequested() {

        }

        @Override
        public void onHelpRequested() {

        }

        @Override
        public void onFeedbackRequested() {

        }

        @Override
        public void onRefreshRequested() {

        }

        @Override
        public void onBackRequested() {

        }

        @Override
        public void onCloseRequested() {

        }

        @Override
        public void onMenuRequested() {

        }

        @Override
        public void onShareAppRequested() {

        }

        @Override
        public void onSubjectSelected(String subject, boolean isFree) {

        }

        @Override
        public void onBuyClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onRentClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onGiftClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onSubscribeClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onPreorderClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onTopUpClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onRedeemClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onDonateClicked(View view, String amount, String productId, int productType) {

        }

        @Override
        public void onBookSelected(BookInfo book, int source) {

        }

        @Override
        public void onWidgetSelected(WidgetInfo widget, int source) {

        }

        @Override
        public void onFavoriteRemoved(int favoriteId) {

        }

        @Override
        public void onFavoriteMoved(int favoriteId, int position) {

        }

        @Override
        public void onAuthorSelected(String title, String authorUsername, int position) {

        }

        @Override
        public void onTitleChanged(String title) {

        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Default list key; fetchWidgets and loadWidgets swap its "/paid" and "/free" suffix and
        // showMessage rebuilds it, and loadMore pages through whatever it holds.
        keyFeatured = AppConfig.sessionKeyF + "/0/paid";
    }

    @Override
    public void onStart() {
        super.onStart();
        // spiceManager2 requests, used to open audiobooks, can only run after this start.
        spiceManager2.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager2.shouldStop();
    }

    @Override
    protected void loadWidgetsPage(int start, int offset) {
        // Not implement.
    }

    @Override
    protected void bindAdapter() {

        // The adapter is built with resource 0 and no backing list, so getCount and getView read
        // the fragment's items field; items must change before notifyDataSetChanged for the grid
        // to see it.
        adapter = new ArrayAdapter<AudioBookInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and rebound; new cells all share spiceManager,
                // itemListener and the fragment's type.
                final AudioItemView cell = convertView == null ?
                        new AudioItemView(getContext(), spiceManager, itemListener, type) : (AudioItemView) convertView;
                cell.bind(items.get(position));
                // Each cell is told its list position so it can show its index.
                cell.setIndexText(position);
                return cell;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopSample();
                // A tap on a whole cell stops any sample and opens the item's deep link through
                // showItemOptions.
                showItemOptions(items.get(position), items.get(position).getTitle(), items, position);
            }
        });

        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10, 10 visible, 20 total gives lastItem 20, which equals
                // the total, so loadMore(20, 20) asks for 20 more from offset 20.
                int lastItem = firstVisibleItem + visibleItemCount;
                // lastItem is 0 when nothing is visible, as with an empty list, and no page is
                // asked for.
                if (lastItem == 0) {
                    return;
                }
                // busy stops a second page request while the scroll keeps reporting the end of the
                // list.
                if ((lastItem == totalItemCount) && !busy) {
                    busy = true;
                    loadMore(totalItemCount, 20);
                }
            }

        });
    }

    private void loadMore(final int offset, int max) {
        // busy is set here too, so any caller blocks further scroll-triggered loads.
        busy = true;
        // keyFeatured picks the list being paged, so a paid/free switch changes what the next
        // pages hold.
        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request = ObServiceContext.getInstance().requestAudioWidget(keyFeatured, offset, max);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {
                onWidgetResult(widgetCoreRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void onWidgetResult(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {

                // A null result or an empty page ends this page.
                if (widgetCoreRequestResult.getResult() == null || widgetCoreRequestResult.getResult().getWidgets().size() == 0) {
                    return;
                }

                items.addAll(widgetCoreRequestResult.getResult().getWidgets());
                setItems(items);
                requestPrices(items);
            }
        });

    }

    @Override
    protected void loadByKey(String favoriteKey) {
        loadUrl(favoriteKey);
    }

    private void loadUrl(String url) {
        // Always the first 100 items from offset 0; the result replaces bookItems instead of
        // appending.
        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request = ObServiceContext.getInstance().requestAudioWidget(url, 0, 100);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {
                onWidgetResult(widgetCoreRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure initDialog shows the error toast and ends the loading state.
                initDialog();
            }

            public void onWidgetResult(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {

                // isResultValid has already shown the error toast and ended loading for an invalid
                // result.
                if (!isResultValid(widgetCoreRequestResult)) return;

                finishLoading();
                bookItems = widgetCoreRequestResult.getResult().getWidgets();

                // Prices are requested before the list is shown; they arrive later and applyPrices
                // refreshes the grid.
                requestPrices(bookItems);

                setItems(bookItems);
                isLoading = true;
            }
        });
    }

    @Override
    protected void rebuildContentFrame() {
        // The category list is fetched only while loaded is false; the paid list under the bare
        // session key is reloaded on every rebuild, whatever keyFeatured holds.
        if (!loaded) {
            initViews();
        }
        loadUrl(AppConfig.sessionKeyF + "/0/paid");
    }

    private void initViews() {
        // Requested with the session key alone and no offset or count, unlike the paged list
        // requests.
        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request = ObServiceContext.getInstance().requestAudioWidget(AppConfig.sessionKeyF);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {
                onWidgetResult(widgetCoreRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void onWidgetResult(ObAudioWidgetCoreRequestResult widgetCoreRequestResult) {

                if (!isResultValid(widgetCoreRequestResult)) return;

                List<AudioBookInfo> filterBy = new ArrayList<>();
                List<AudioBookInfo> sortBy = new ArrayList<>();

                // The widgets are copied into a new list and stored as pendingItems for the filter
                // popup.
                filterBy.addAll(0, widgetCoreRequestResult.getResult().getWidgets());
                AudiobookListFragment.this.setItems2(filterBy);
            }
        });
    }

    private void showItemOptions(AudioBookInfo item, String title, List<AudioBookInfo> widgets, int index) {
        // Opens the tapped item by its deep link, using the title the grid passed in.
        DeepLinkRouter2 router = new DeepLinkRouter2(getActivity(), spiceManager);
        router.openAudioBook(item, title);
    }

    public void setItems2(List<AudioBookInfo> items) {
        this.pendingItems = items;
    }

    private boolean isResultValid(ObAudioWidgetCoreRequestResult response) {
        // Invalid when the result is null or when reading it throws, as for a null response; both
        // paths show the error toast through initDialog and end loading.
        try {
            if (response.getResult() == null) {
                initDialog();
                return false;
            }

        } catch (Exception e) {
            initDialog();
            return false;
        }

        return true;
    }

    private void initDialog() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        finishLoading();
    }

    @Override
    protected void onFilterClicked(View target) {
        // The popup is created once and reused; its categories are reset from pendingItems on
        // every open, so a later initViews result shows up next time.
        if (topSellerFragment == null) {
            topSellerFragment = new TopSellerPopup(target, R.layout.top_seller_popup, false);
            topSellerFragment.setWidgetSelectListener(widgetCallback);
            topSellerFragment.setTitleListener(titleCallback);
        }
        topSellerFragment.setCategories(pendingItems);
        topSellerFragment.show();
    }

    @Override
    protected void showMessage(String title) {
        showLoading();

        // Example: title "k" with sortMode 0 loads "k/paid" and stores it in keyFeatured; any
        // other sortMode loads "k/free". Storing it lets loadMore page the same list.
        if (sortMode == 0) {
            title = title + "/paid";
            loadUrl(title);
            keyFeatured = title;
        } else {
            title = title + "/free";
            loadUrl(title);
            keyFeatured = title;
        }
    }

    private void openAudio(String url) {
        new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), clickSource, spiceManager).loadAudioWidget(url);
    }

    @Override
    protected void fetchWidgets(int start) {
        // Switches the current list from paid to free. Example: "k/0/paid" becomes "k/0/free" and
        // is reloaded; a key without "/paid" is left alone and nothing loads. Text after the first
        // "/paid" is dropped.
        int index = keyFeatured.indexOf("/paid");
        if (index != -1) {
            keyFeatured = keyFeatured.substring(0, index) + "/free";
            loadUrl(keyFeatured);
        }
    }

    @Override
    protected void loadWidgets(int start) {
        // Inverse of fetchWidgets: "k/0/free" becomes "k/0/paid" and is reloaded; a key without
        // "/free" is left alone.
        int index = keyFeatured.indexOf("/free");
        if (index != -1) {
            keyFeatured = keyFeatured.substring(0, index) + "/paid";
            loadUrl(keyFeatured);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * type is passed up to the base fragment and is also given to each AudioItemView in
     * bindAdapter.
     */
    public AudiobookListFragment(int type, TabCallbacks callbacks) {
        super(type, callbacks);
    }

    private void showAddDialog(final AudioBookInfo item) {
        stopSample();

        // The purchase flow for the item is shown in the child fragment manager, and its
        // completion is forwarded to uiListener.
        new PurchaseFlow2(new ContentSnapshotInfoAdapter(item), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                uiListener.onPurchaseCompleted();
            }
        }.showOptions(getChildFragmentManager());
    }

    /**
     * Items with a null or empty product id are skipped. Example: A and B with code "p1" and C
     * with none give codes ["p1", "p1"] and map "p1" to [A, B], so one price reaches both.
     */
    private void requestPrices(List<AudioBookInfo> items) {
        AudioPriceService service = new AudioPriceService(getActivity(), spiceManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (AudioBookInfo audio : items) {
            String code = audio.getPaysBuyProductId();
            if (code == null || code.isEmpty()) continue;
            codes.add(code);
            List<AudioBookInfo> hash = itemsByCode.get(code);
            if (hash == null) {
                hash = new ArrayList<>();
                itemsByCode.put(code, hash);
            }
            hash.add(audio);
            Log.i(logTag, "Mapping : " + code + " \n with : " + audio.getTitle() + " \n and Free value is " + audio.isFree());
        }

        // The fetched prices replace the contents of the shared list before applyPrices writes
        // them into the mapped items; on error only a log line is written.
        service.fetchAudioPrices(codes, new AudioPriceService.AudioPriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> result) {
                prices.clear();
                prices.addAll(result);
                Log.i(logTag, "onRequestPriceSuccess : ");
                applyPrices(prices, itemsByCode);
            }

            @Override
            public void onError() {
                Log.i(logTag, "onRequestPriceFail");
            }
        });
    }

    private void applyPrices(List<PriceInfo> tierPrices, Map<String, List<AudioBookInfo>> itemsByCode) {
        // Each returned price is parsed and set on every item mapped to its code; the adapter
        // refresh is then posted through handler so it runs on the handler's looper thread.
        for (PriceInfo price : tierPrices) {
            List<AudioBookInfo> list = itemsByCode.get(price.getCode());
            for (AudioBookInfo item : list) {
                item.setPriceInfo(price.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + price.getPriceText());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //-------------------------------------------- Sample ----------------------------------------//


    public void stopSample() {
        // The flag is cleared even when nothing plays, as while a sample is still preparing, so
        // cells stop showing it as active.
        if (selectedItem != null)
            selectedItem.setActiveSample(false);


        // Only a playing player is stopped; reset after stop returns the shared player to its idle
        // state, music resumes if it had been playing, and the cells are refreshed.
        if (mediaPlayer().isPlaying()) {
            mediaPlayer().stop();
            mediaPlayer().reset();
            if (resumeMusicAfterSample) {
                MusicService.PlayIfAvailable();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The player belongs to the SamplePlayer singleton, so it is shared beyond this fragment; each
     * call fetches it again.
     */
    private MediaPlayer mediaPlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }

    private void initSwipeRefresh() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);

        // The product id is the last path segment of the link. Example: a link ending in "/1234"
        // sets id 1234; split drops trailing empty segments, so "…/1234/" gives the same. A
        // non-numeric segment makes parseInt throw NumberFormatException.
        String[] tmp = selectedItem.getLinkUrl().split("/");
        int index = tmp.length;
        String productId = selectedItem.getLinkUrl().split("/")[index - 1];
        selectedItem.setId(Integer.parseInt(productId));
        SpringAndroidSpiceRequest<AudioBookDetailResponse> request = requestFactory.getAudio(StorageManager.folderName, "" + selectedItem.getAudioId());
        // The cache key includes the audio id, so each sample's detail response is cached
        // separately for SAMPLE_CACHE_EXPIRY; a failure hides the loading dialog and clears the
        // item's active flag.
        spiceManager.execute(request, "audiosample" + selectedItem.getAudioId(), AppConfig.Timeouts.SAMPLE_CACHE_EXPIRY, new RequestListener<AudioBookDetailResponse>() {
            @Override
            public void onRequestSuccess(AudioBookDetailResponse response) {
                onSampleResponse(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.hide();
                selectedItem.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }

            public void onSampleResponse(AudioBookDetailResponse response) {
                // The detail is kept so a later tap on the same item plays without a new request.
                sampleAudio = response.getData();
                loadCurrentType();
            }
        });
    }

    private void loadCurrentType() {
        try {
            // setDataSource needs the shared player in its idle state, so the player is reset
            // first.
            mediaPlayer().reset();
            mediaPlayer().setDataSource(sampleAudio.getSampleFileUrl());
            // prepareAsync returns at once; playback starts only in the prepared listener.
            mediaPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            mediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // The sample player is registered with MusicService along with the stop
                    // listener, and whether music was playing is recorded so it can resume later.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mediaPlayer, samplePlayListener);
                        if (MusicService.getInstance().isPlaying()) {
                            resumeMusicAfterSample = true;
                        } else {
                            resumeMusicAfterSample = false;
                        }
                    }
                    // Music is paused before the sample starts, and the loading dialog stays up
                    // until playback begins.
                    MusicService.SleepIfAvailable();
                    mediaPlayer.start();
                    loadingDialog.hide();
                }
            });
            mediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the sample ends, the sample player is unregistered from MusicService
                    // and music resumes if it was playing when the sample began.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, samplePlayListener);
                    }
                    if (resumeMusicAfterSample) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });
        } catch (IOException e) {
            // setDataSource can throw IOException; the dialog is then hidden and the item's active
            // flag cleared so the next tap starts fresh.
            e.printStackTrace();
            loadingDialog.hide();
            selectedItem.setActiveSample(false);
        }
    }

    /**
     * Passed to MusicService with the sample player; when the service calls playSample, the
     * fragment stops its sample.
     */
    private MusicService.OnPlaySampleAudio samplePlayListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopSample();
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only an analytics event of type STOP_AUDIO_SAMPLE stops the sample; all other data is
        // left to the superclass.
        if (data instanceof AnalyticsEvent) {
            if (((AnalyticsEvent) data).getType() == AnalyticsEvent.STOP_AUDIO_SAMPLE) {
                stopSample();
            }
        }
    }
}
