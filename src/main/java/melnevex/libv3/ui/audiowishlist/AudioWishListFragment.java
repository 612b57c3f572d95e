/*
 * Shows the account's audio wishlist in a grid, where each cell can play a short sample, open the
 * book or run wishlist, share, purchase and library actions. loadAudio fetches the wishlist and
 * requestPrices groups the books by product id before asking AudioPriceService for prices.
 * applyPrices, or the price error callback, then hands the list to setItems. A tap on a cell body
 * goes to DeepLinkRouter2, and the cell's own buttons go through bookActionListener. Samples play
 * on the MediaPlayer held by SamplePlayer, with selectedBook and sampleAudio tracking the tapped
 * book and the last fetched detail. spiceManager is started in onStart and stopped in onStop,
 * because RoboSpice requires a SpiceManager to be started before it runs requests.
 */
package melnevex.libv3.ui.audiowishlist;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.AudioBookList;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audiobook.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.WishListFragment;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Specialises WishListFragment for AudioBookInfo items; items, adapter, requestManager, loading,
 * refreshing, needsLoad, progressBar and loadingDialog are not declared here and come from the
 * base class.
 */
public class AudioWishListFragment extends WishListFragment<AudioBookInfo>
{
    /**
     * Shelf-service client taken from the UserManager singleton when the fragment is built;
     * requestSample uses it to fetch the audio detail that carries the sample file URL.
     */
    private WidgetRequests   requestFactory = UserManager.getInstance().getRestClient().getShelfService();
    private boolean          isLoadingSample = false;
    /**
     * Latest non-empty widget list from the wishlist response; both price callbacks pass this
     * field, not their own argument, to setItems.
     */
    private List<AudioBookInfo> books = new ArrayList<>();

    /**
     * Book whose sample was last tapped; its active-sample flag is set when playback is requested
     * and cleared by stopSample or when loading fails.
     */
    private AudioBookInfo selectedBook;
    /**
     * Detail of the last sample fetched; onItemClicked reuses it, without a new request, when its
     * audio id matches the tapped book.
     */
    private AudioBookDetail sampleAudio;

    private String            logTag      = "AudioWishListMainSortViewFragment";
    /**
     * A second RoboSpice manager, separate from the inherited requestManager, used when opening an
     * audiobook through ObAudioUtil; cancelListener also cancels its pending requests.
     */
    ErrorHandlingSpiceManager spiceManager= new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Maps a product id to every wishlist book that has it, so one PriceInfo can be applied to
     * several books; requestPrices adds to it and applyPrices reads it.
     */
    private Map<String, List<AudioBookInfo>> booksByCode = new HashMap<>();
    private MessageDialogHelper              progressDialog;
    /**
     * Source code handed to ContentActions; each action handler writes its own constant here
     * before building a controller or calling openAudio, and it stays -1 until the first action.
     */
    private int sourceType = -1;

    /**
     * Passes the list type and tab callbacks straight to the base class.
     */
    public AudioWishListFragment(int type, TabCallbacks callbacks) {
        super(type, callbacks);
    }

    /**
     * Builds the grid once the base class has set up rootView; the adapter is created with a zero
     * resource id and empty storage, because getCount and getView read the inherited items list
     * instead.
     */
    @Override protected void onInitViews()
    {
        super.onInitViews();
        GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
        progressDialog = new MessageDialogHelper(getActivity());
        adapter = new ArrayAdapter<AudioBookInfo>(getActivity(), 0)
        {
            @Override public int getCount()
            {
                // A null items list counts as an empty grid.
                return (items == null) ? 0 : items.size();
            }

            @Override public View getView(int i, View view, ViewGroup viewGroup)
            {
                // A recycled view is reused as it is, and the cast assumes every view in this grid
                // is an AudioItemView; a new cell gets bookActionListener and requestManager so
                // that its buttons call back into this fragment.
                AudioItemView itemView = (AudioItemView) (view == null ? new AudioItemView(this.getContext(), bookActionListener, requestManager) : view);
                itemView.bind(items.get(i));
                // Position is set on every bind, so a recycled cell never keeps the index of the
                // item it showed before.
                itemView.setPosition(i);
                return itemView;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A tap on the cell body opens the book; showBookMenu uses only the book and its
                // title.
                showBookMenu(items.get(position), items.get(position).getTitle(),  items, position);
            }
        });

        // The scroll listener is registered through the shared FragmentTabs instance instead of
        // directly on the grid.
        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener()
        {
            @Override public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {

            }

            // Paging trigger.
            // When first + visible equals total the last item is on screen, e.g. 40 + 8 == 48 asks
            // for the next page starting at 48.
            @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // For an empty grid first + visible is 0 and total is 0, so the equality below
                // would pass; this guard stops an empty grid from requesting a page.
                if (firstVisibleItem + visibleItemCount != 0)
                {
                    if (firstVisibleItem + visibleItemCount == totalItemCount)
                    {
                        // loading is raised before the request, so further onScroll calls while
                        // the last row stays on screen do not ask for the same page again.
                        if (!loading)
                        {
                            loading = true;
                            onPageLoaded(totalItemCount, 48);
                        }
                    }
                }
            }
        });

    }

    /**
     * Requests the whole wishlist for the signed-in account. A valid reply goes to either the
     * empty view or requestPrices. A failure hides the spinner, shows the empty view and ends any
     * refresh.
     */
    @Override protected void loadAudio()
    {
        super.loadAudio();
        // The session, account and token chain is dereferenced directly, so a signed-in session is
        // a precondition of loading.
        String token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        int userId   = UserManager.getInstance().getSession().getAccount().getToken().getUserId();
        // Defaults to false when MelnevexConfig has no context; otherwise it takes the value of
        // the parental-control setting.
        boolean inAppEnabledDownload = false;
        if (MelnevexConfig.getInstance().getContext()!= null)
        {
            inAppEnabledDownload = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getPurchaseService().getWishlist(token, 2, userId, StorageManager.folderName, inAppEnabledDownload);
        requestManager.execute(request, new RequestListener<AudioBookList>()
        {
            @Override public void onRequestSuccess(AudioBookList audioBookList)
            {
                // this.handleResponse calls the listener's own method declared below, not a
                // fragment method.
                this.handleResponse(audioBookList);
            }

            @Override public void onRequestFailure(SpiceException e)
            {
                progressBar.setVisibility(View.GONE);
                showEmptyView();
                stopRefresh(true);
            }

            public void handleResponse(AudioBookList response)
            {
                progressBar.setVisibility(View.GONE);
                // An invalid response leaves the spinner hidden but shows neither the grid nor the
                // empty view.
                if (!isValidResponse(response))
                    return;

                // Set on every valid response, empty or not.
                needsLoad = true;
                // An empty widget list shows the empty view and skips the price lookup; after a
                // pull-to-refresh it also replaces the shown items and stops the refresh.
                if (response.getData().getWidgets().size() == 0)
                {
                    showEmptyView();
                    if (refreshing)
                    {
                        stopRefresh(true);
                        setItems(response.getData().getWidgets());
                    }
                } else
                {
                    showGrid();
                    // The field is replaced so that the price callbacks later show this new list.
                    books = response.getData().getWidgets();
                    if(refreshing) {
                        // Prices are fetched whether or not a refresh is running; stopping the
                        // refresh is left to applyPrices or the price error callback.
                        requestPrices(books);
                        return;
                    }
                    requestPrices(books);
                }
            }
        });
    }

    /**
     * For each returned price, looks up every book sharing its code and sets the converted price.
     * For example, two wishlist entries with product id P1 both get P1's price from a single
     * PriceInfo. Each returned code must be a key in dataSet, because a code that is absent gives
     * null and the for-each would throw a NullPointerException.
     */
    private void applyPrices(List<PriceInfo> prices, Map<String, List<AudioBookInfo>> dataSet) {
        for (PriceInfo info : prices) {
            for (AudioBookInfo book: dataSet.get(info.getCode())) {
                book.setPriceInfo(info.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + info.getPriceText());
            }
        }
        // The grid is refreshed once prices arrive; if the price call fails, its onError shows
        // the books without prices.
        stopRefresh(true);
        // The full list is shown, including books that had no product id and so received no price.
        setItems(books);
    }

    /**
     * Collects the product ids of the given books and files each book under its id in booksByCode.
     * It then makes a single AudioPriceService call for all ids. A product id that occurs twice is
     * added to the request twice, and both books end up in the same list.
     */
    private void requestPrices(List<AudioBookInfo> result)
    {
        AudioPriceService priceService = new AudioPriceService(getActivity(), requestManager);
        final List<PriceInfo> priceList = new ArrayList<>();
        ArrayList<String> productIdArray = new ArrayList<>();

        for (final AudioBookInfo item : result) {
            final String key = item.getPaysBuyProductId();
            // Books without a product id are left out of the request and keep whatever price data
            // they arrived with.
            if (key == null || key.isEmpty())
                continue;

            productIdArray.add(key);
            List<AudioBookInfo> bookList = booksByCode.get(key);
            // The first book seen for a code creates that code's list; later books with the same
            // code are appended to it.
            if (bookList == null) {
                bookList = new ArrayList<>();
                booksByCode.put(key, bookList);
            }


            bookList.add(item);
            Log.i(logTag, "Mapping : " + key+ " \n with : " + item.getTitle() + " \n and Free value is " + item.isFree());
        }

        priceService.fetchAudioPrices(productIdArray, new AudioPriceService.AudioPriceCallback()
        {
            @Override public void onSuccess(ArrayList<PriceInfo> result)
            {
                // The callback's result is copied into priceList before the prices are applied.
                priceList.clear();
                priceList.addAll(result);
                Log.i(logTag, "onRequestPriceSuccess : ");
                // Applies the prices to every book filed in booksByCode, then refreshes the grid
                // with the books field.
                applyPrices(result, booksByCode);
            }

            @Override public void onError()
            {
                Log.i(logTag, "onRequestPriceFail");
                // On a price failure the refresh still ends and the books are shown without new
                // prices.
                stopRefresh(true);
                setItems(books);
            }
        });
    }

    /**
     * Returns false when the data or its widget list is null. A null response makes getData throw,
     * and the catch turns that into false as well.
     */
    private boolean isValidResponse(AudioBookList response)
    {
        try
        {
            if (response.getData() == null || response.getData().getWidgets() == null)
            {
                return  false;
            }
            return true;
        } catch (Exception ex)
        {
            return false;
        }
    }

    @Override public void setWidgetListener(CompletionListener widgetListener)
    {
        super.setWidgetListener(widgetListener);
    }

    @Override public void onRefresh()
    {
        super.onRefresh();
    }

    /**
     * Opens the tapped book through a new DeepLinkRouter2 bound to this fragment's requestManager.
     */
    protected void showBookMenu(AudioBookInfo book, String title, List<AudioBookInfo> items, int position)
    {
        DeepLinkRouter2 deepLinkRouter2 = new DeepLinkRouter2(getActivity(), requestManager);
        deepLinkRouter2.openAudioBook(book, title);
    }

    /**
     * Of all these callbacks, only onCartRequested has a body; the others do nothing, including
     * onPurchaseCompleted, which the purchase flow in onToggleFavorite calls.
     */
    private FragmentListener viewListener = new FragmentListener()
    {
        @Override
        public void onCartRequested()
        {
            // Shows the cart singleton with an empty fragment tag.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onHomeSelected()
        {
        }

        @Override
        public void onBannerClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onCategoryClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onAuthorClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onPublisherClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onSeriesClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onShopSelected()
        {
        }

        @Override
        public void onMenuClosed()
        {
        }

        @Override
        public void onLibrarySelected()
        {
        }

        @Override
        public void onWishlistSelected()
        {
        }

        @Override
        public void onLoginRequested()
        {
        }

        @Override
        public void onSettingsSelected()
        {
        }

        @Override
        public void onProfileSelected()
        {
        }

        @Override
        public void onLogoutRequested()
        {
        }

        @Override
        public void onHistorySelected()
        {
        }

        @Override
        public void onSearchSelected()
        {
        }

        @Override
        public void onBackRequested()
        {
        }

        @Override
        public void onDownloadsSelected()
        {
        }

        @Override
        public void onRefreshRequested()
        {
        }

        @Override
        public void onNotificationsSelected()
        {
        }

        @Override
        public void onPlayerSelected()
        {
        }

        @Override
        public void onRegisterRequested()
        {
        }

        @Override
        public void onMenuOpened()
        {
        }

        @Override
        public void onLinkClicked(String title, String url, int position)
        {
        }

        @Override
        public void onFilterChanged(String filter, boolean enabled)
        {
        }

        @Override
        public void onHelpSelected()
        {
        }

        @Override
        public void onCollectionClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onPurchaseCompleted()
        {
        }

        @Override
        public void onSearchSubmitted(String query)
        {
        }

        @Override
        public void onTabSelected(int position)
        {
        }

        @Override
        public void onBookClicked(BookInfo book, int position)
        {
        }

        @Override
        public void onWidgetClicked(WidgetInfo widget, int position)
        {
        }

        @Override
        public void onPageChanged(int page, int count)
        {
        }

        @Override
        public void onTagClicked(View view, String title, String id, int position)
        {
        }

        @Override
        public void onPromotionClicked(View view, String title, String id, int position)
        {

        }
    };

    /**
     * Given to every AudioItemView. It turns cell actions into sample playback, ContentActions
     * calls tagged with a per-action sourceType, a purchase flow, or a request that adds the item
     * to the library.
     */
    private ItemActionListener bookActionListener = new ItemActionListener()
    {
        // Toggles the sample. If book A is playing, tapping A again stops it and returns. Tapping
        // B stops A, selects B and starts B's sample.
        @Override
        public void onItemClicked(AudioBookInfo item)
        {
            if (selectedBook != null && selectedBook.isActiveSample()) {
                stopSample();
                if (selectedBook.getAudioId() == item.getAudioId()) {
                    return;
                }
            }
            selectedBook = item;
            selectedBook.setActiveSample(true);

            // When the cached detail belongs to this book, prepareSample runs at once behind a
            // plain loading dialog with no cancel listener; otherwise requestSample fetches the
            // detail first.
            if (sampleAudio != null && sampleAudio.getAudioId() == selectedBook.getAudioId()) {
                loadingDialog.show(false, "Loading");
                prepareSample();
            } else {
                requestSample();
            }
        }

        @Override
        public void onItemMenuClicked(AudioBookInfo item, View view)
        {
            // The menu button acts like a tap and toggles the sample.
            onItemClicked(item);
        }

        @Override
        public void onItemSourceClicked(AudioBookInfo item, String sourceId)
        {
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String source)
        {
            // sourceType is written before openAudio because openAudio reads the field, not a
            // parameter.
            sourceType = 7;
            openAudio(item.getLinkUrl());
        }

        @Override
        public void onSelectCollection(String url, ActionMenu btn)
        {
            sourceType = 3;
            openAudio(url);
        }

        // Asks ContentActions, built with the BOOK content type, to remove the wishlist entry for
        // url, and on removal drops the cell at the captured position.
        @Override
        public void onSelectCollectionWithPosition(String url, ActionMenu btn, final int position)
        {
            sourceType = 4;
            ContentActions controller = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), sourceType, requestManager);
            controller.removeWishlistFromUrl(url);
            controller.setWishlistListener(new ContentActions.WishlistListener() {
                @Override
                public void onWishlistAdded()
                {

                }

                @Override
                public void onWishlistRemoved()
                {
                    // Removes by the index captured when the action was taken, then updateList
                    // redraws the grid.
                    items.remove(position);
                    updateList();
                }
            });
        }

        // Uses one controller to update the button's wishlist state and to load share data and the
        // widget for the same url.
        @Override
        public void onAddToCollection(String url, ActionMenu btn)
        {
            sourceType = 2;
            ContentActions controller = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), sourceType, requestManager);
            controller.updateWishlistState(url, btn);
            controller.loadAudioShare(url);
            controller.loadAudioWidget(url);
        }

        @Override
        public void onDownload(AudioBookInfo items)
        {
            sourceType = 8;
            openAudio(items.getLinkUrl());
        }

        // Stops any playing sample before ObAudioUtil opens the audiobook with spiceManager and an
        // OpeningDialog.
        @Override
        public void onRemoveDownload(AudioBookInfo param)
        {
            sourceType = 14;
            stopSample();
            ObAudioUtil.openAudiobook(getActivity(), param, spiceManager, new OpeningDialog(getActivity()));
        }

        @Override
        public void onShare(AudioBookInfo items)
        {
            sourceType = 9;
            openAudio(items.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo items)
        {
            sourceType = 10;
            openAudio(items.getLinkUrl());
        }

        @Override
        public void onReplaceItem(AudioBookInfo item, String menuTitle, AudioBookInfo replaceItem, int position)
        {
        }

        @Override
        public void onLinkOpened(String alertMsg, String linkUrl)
        {
        }

        // Stops any sample, then shows PurchaseFlow2's options for the item; a finished purchase
        // is forwarded to viewListener.onPurchaseCompleted.
        @Override
        public void onToggleFavorite(AudioBookInfo items)
        {
            sourceType = 5;
            stopSample();
            PurchaseFlow2 purchaseFlow2 = new PurchaseFlow2(new ContentSnapshotInfoAdapter(items), getActivity(), requestManager) {
                @Override
                public void onPurchaseComplete()
                {
                    viewListener.onPurchaseCompleted();
                }
            };
            // The child fragment manager makes the options dialog belong to this fragment.
            purchaseFlow2.showOptions(getChildFragmentManager());
        }

        @Override
        public void onRemove(AudioBookInfo items)
        {
        }

        @Override
        public void onCopyLink(AudioBookInfo items)
        {
            sourceType = 15;
            openAudio(items.getLinkUrl());
        }

        // Asks the purchase service to add the item to the library with the session token and the
        // item's link id. The progress dialog shown first is hidden on every path: success,
        // request failure, or no registered session.
        @Override
        public void onReport(AudioBookInfo items)
        {
            final MessageDialogHelper dialog = new MessageDialogHelper(getActivity());
            dialog.show(false, getString(R.string.progressMessage));

            // When not logged in, the progress dialog shown above is hidden again.
            if(UserManager.getInstance().getSession().isRegistered())
            {
                SpringAndroidSpiceRequest request = UserManager
                    .getInstance()
                    .getRestClient()
                    .getPurchaseService()
                    .getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(), items.getLinkId(),
                        2);
                requestManager.execute(request, new RequestListener<AudioAccessResponse>()
                {
                    @Override public void onRequestSuccess(AudioAccessResponse audioAccessResponse)
                    {
                        handleResponse(audioAccessResponse);
                    }

                    @Override public void onRequestFailure(SpiceException e)
                    {
                        dialog.hide();
                        String textMessage = "Fail to add library";
                        Toast.makeText(getActivity(), textMessage, Toast.LENGTH_LONG).show();
                    }

                    public void handleResponse(AudioAccessResponse response)
                    {
                        dialog.hide();

                        // A true value shows "Added to your library"; false shows the failure
                        // text, the same text as a failed request.
                        boolean isLibraryAdded = response.getData().getValue();
                        String textMessage = "Fail to add library";
                        if (isLibraryAdded)
                        {
                            textMessage = "Added to your library";
                        }
                        Toast.makeText(getActivity(),textMessage,Toast.LENGTH_LONG).show();

                    }

                });
            }
            else
            {
                dialog.hide();
            }
        }
    };
    /**
     * Records whether MusicService was playing when the sample became ready, so that onComplete
     * can resume it.
     */
    private boolean       wasMusicPlaying = false;
    /**
     * Attached only to the loading dialog in requestSample. Cancelling stops the sample and
     * cancels every pending request on both managers, including wishlist or price requests on
     * requestManager.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            stopSample();
            if (requestManager.getPendingRequestCount() > 0)
                requestManager.cancelAllRequests();
            if (spiceManager.getPendingRequestCount() > 0)
            {
                spiceManager.cancelAllRequests();
              }
        }
    };
    @Override
    public void update(Observable obs, Object obj) {
        super.update(obs, obj);
    }

    /**
     * Starts spiceManager with the host activity so that ObAudioUtil.openAudiobook can run
     * requests through it.
     */
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.stop();
    }

    /**
     * When a sample ends, the sample player is detached from MusicService, and background playback
     * resumes only if wasMusicPlaying was set when the sample started.
     */
    private MediaPlayer.OnCompletionListener onComplete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {

            if (MusicService.getInstance() != null)
            {
                MusicService.getInstance().setSamplePlayer(null, samplePlayListener);
            }

            if (wasMusicPlaying)
            {
                MusicService.PlayIfAvailable();
            }

        }
    };

    /**
     * Whenever MusicService invokes this callback, the current sample is stopped.
     */
    private MusicService.OnPlaySampleAudio samplePlayListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopSample();
        }
    };

    /**
     * Clears the selected book's active flag, then stops and resets the shared player, but only
     * while it is playing; an idle or paused player is left as it is.
     */
    public void stopSample() {
        if( selectedBook != null) {
            selectedBook.setActiveSample(false);
        }

        if(getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
        }
    }

    /**
     * The player is fetched from SamplePlayer on every call instead of being cached in a field.
     */
    private MediaPlayer getMediaPlayer() {
       return SamplePlayer.getInstance().getMediaPlayer();
    }

    /**
     * Shows a cancellable loading dialog, stores the book's id taken from its link URL, then
     * fetches the audio detail by audio id. The request uses the cache key "audiosample" plus the
     * audio id and the five-minute timeout from AppConfig.
     */
    private void requestSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        // For a link such as "x/y/123", split gives three parts and the last, "123", becomes id
        // 123. Java's split drops trailing empty strings, so a final slash does not change the
        // last part, but a non-numeric last segment makes parseInt throw NumberFormatException.
        String[] parts = selectedBook.getLinkUrl().split("/");
        int n = parts.length;
        String idString = selectedBook.getLinkUrl().split("/")[n - 1];
        selectedBook.setId(Integer.parseInt(idString));
        // The audio id is turned into a string by concatenation with an empty string.
        SpringAndroidSpiceRequest request = requestFactory.getAudio(StorageManager.folderName, selectedBook.getAudioId()+"");
        requestManager.execute(request, "audiosample" + selectedBook.getAudioId(), AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<AudioBookDetailResponse>()
        {
            @Override public void onRequestSuccess(AudioBookDetailResponse audioBookDetailResponse)
            {
                handleSampleResponse(audioBookDetailResponse);

            }

            // On failure the loading dialog is hidden and the book is no longer active.
            @Override public void onRequestFailure(SpiceException e)
            {
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.hide();
                selectedBook.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }

            public void handleSampleResponse(AudioBookDetailResponse response)
            {
                 // Caching the detail lets the next tap on the same book skip this request.
                 sampleAudio = response.getData();
                prepareSample();
            }
        });
    }

    /**
     * Resets the shared player, sets the sample URL and prepares it asynchronously. Playback then
     * starts in onPrepared, and onComplete handles the end of the sample.
     */
    private void prepareSample() {
        try{

            // setDataSource needs a player in its idle state, so the player is reset first.
            getMediaPlayer().reset();
            getMediaPlayer().setDataSource(sampleAudio.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");

            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                                                       /**
                                                        * Called when the media
                                                        * file is ready for playback.
                                                        *
                                                        * @param player the MediaPlayer that is ready for playback
                                                        */
                                                       @Override public void onPrepared( MediaPlayer player)
                                                       {
                                                           // With no MusicService instance, the registration is
                                                           // skipped and wasMusicPlaying keeps its previous
                                                           // value.
                                                           if (MusicService.getInstance() != null)
                                                           {
                                                               MusicService.getInstance().setSamplePlayer(player, samplePlayListener);
                                                               if (MusicService.getInstance().isPlaying())
                                                               {
                                                                   wasMusicPlaying = true;
                                                               } else
                                                               {
                                                                   wasMusicPlaying = false;
                                                               }
                                                           }

                                                           // Called just before the sample starts, whether or
                                                           // not a MusicService instance was found above.
                                                           MusicService.SleepIfAvailable();

                                                           // Start playback
                                                           player.start();
                                                           loadingDialog.hide();

                                                       }

                                                   }

            );

            // onComplete detaches the sample from MusicService and may resume background music.
            getMediaPlayer().setOnCompletionListener(onComplete);
        }
        catch(IOException ie){
            // Only IOException from setDataSource is caught here; on it the dialog is hidden and
            // the book is marked inactive, while other exceptions such as IllegalStateException
            // propagate.
            ie.printStackTrace();
            loadingDialog.hide();
            selectedBook.setActiveSample(false);
        }
    }

    /**
     * Builds a ContentActions with the AUDIO content type and the current sourceType and loads the
     * widget for url; the removal and add handlers build theirs with the BOOK type instead.
     */
    private void openAudio(String url)
    {
        new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, requestManager).loadAudioWidget(url);
    }

}
