/*
 * Shows an audiobook widget as a sortable, endlessly scrolling grid, with per-item price lookup,
 * in-place sample playback and item actions. loadAudios fetches the first page; its listener
 * stores the result, starts loadPrices and resets the sort to mode 0, whose setupGrid builds a new
 * adapter that reads the shared displayedItems list. Scrolling to the grid's end calls loadMore,
 * which appends the next page and prices the whole list again. Prices arrive asynchronously, are
 * written into the items through booksByCode and shown by a posted adapter refresh. Tapping an
 * item toggles its sample on the shared SamplePlayer MediaPlayer, pausing MusicService around it.
 */
package melnevex.libv3.ui.audiocategory;

import android.content.DialogInterface;
import android.media.MediaPlayer;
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
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.appconfig.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.StorageManager;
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
import melnevex.libv3.ui.audiobook.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.SortableListFragment;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Relies on fields of SortableListFragment such as displayedItems, adapter, isLoadingMore,
 * currentSortMode, spiceManager and the sort buttons; list changes here replace or mutate
 * displayedItems and then refresh or rebuild adapter.
 */
public class AudioCategoryFragment extends SortableListFragment<AudioBookInfo> {
    /**
     * Result of the first-page load. Its link URL is what each grid click passes on, and since
     * loadMore never replaces it, paged items get the first page's link too.
     */
    private ObAudioWidgetCoreRequestResult lastResult;
    /**
     * Shelf service taken from the UserManager singleton when the fragment is constructed;
     * requestSample uses it to build the sample detail request.
     */
    private WidgetRequests service = UserManager.getInstance().getRestClient().getShelfService();
    private boolean unusedFlag = false;
    /**
     * Item whose sample was last started; onItemClicked compares it with the tapped item to choose
     * between stopping and switching, and stopSample clears its active flag.
     */
    private AudioBookInfo selectedItem;
    /**
     * Detail of the last loaded sample, kept across taps so that tapping an item with the same
     * audio id again plays straight from its sample URL without a new request.
     */
    private AudioBookDetail sample;
    /**
     * Maps a purchase product id to every item carrying it, so one fetched price reaches all of
     * them. It is never cleared; each loadPrices call adds the items it is given again.
     */
    private Map<String, List<AudioBookInfo>> booksByCode = new HashMap<>();

    public AudioCategoryFragment(int pos, TabCallbacks callbacks) {
        super(pos, callbacks);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }


    /**
     * Created on the thread that constructs the fragment, so applyPrices posts its adapter refresh
     * to that thread's looper.
     */
    private Handler handler = new Handler();
    private String logTag = "AudioCategoriesMainSortItem ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The sort buttons exist only after super.onCreateView has built rootView, so they are
        // shown after that call.
        sortButton2.setVisibility(View.VISIBLE);
        sortButton3.setVisibility(View.VISIBLE);
        sortButton4.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void loadAudios() {
        // A failure ends the progress and any refresh indicator and tells the user; the list is
        // left as it was.
        com.octo.android.robospice.request.listener.RequestListener listener = new com.octo.android.robospice.request.listener.RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onResultReceived((ObAudioWidgetCoreRequestResult) result);
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {
                showLoadError();
            }

            public void onResultReceived(ObAudioWidgetCoreRequestResult result) {
                dismissDialogs();
                // A pull-to-refresh reload is ended here whether or not the result turns out
                // valid.
                if (isReloading) {
                    isReloading = false;
                    stopRefreshing();
                }
                // An invalid result returns before hideProgress, so displayedItems and lastResult
                // keep their previous values.
                if (!isResultValid(result)) return;

                lastResult = result;
                // Replaces the list outright; pages appended earlier by loadMore are dropped along
                // with the old list.
                displayedItems = result.getResult().getWidgets();
                // Prices are fetched in the background; until they arrive each item has no price
                // info and sorts as unpriced.
                loadPrices(displayedItems);
                // Leads through applySortButtonsLegacy to sort mode 0, which rebuilds the grid for
                // the new list.
                initMessageDialog();
                hideProgress();
            }
        };
        // First page: no offset or limit is passed, unlike the paging request in loadMore.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget("app/YOUR_APP_ID/widget/internaltest");
        spiceManager.execute(request, listener);


    }

    private boolean isResultValid(ObAudioWidgetCoreRequestResult result) {
        List<AudioBookInfo> data;
        // A null result makes result.getResult() throw NullPointerException, which the catch turns
        // into false along with any other exception from the getters.
        try {
            if (result.getResult() == null)
                return false;
            data = result.getResult().getWidgets();
        } catch (Exception e) {
            return false;
        }
        // A result with no widget list is invalid; an empty list still counts as valid here.
        if (data == null) {
            return false;
        }
        return true;
    }

    private void updateList(List<AudioBookInfo> items) {
        // Paging reaches here with the same list it already holds, so the notify is what makes
        // appended items show; it also releases the paging guard.
        displayedItems = items;
        adapter.notifyDataSetChanged();
        isLoadingMore = false;
    }

    private void initMessageDialog() {
        applySortButtonsLegacy();
    }

    private void applySortButtonsLegacy() {
        // Each fresh first-page result resets to mode 0, the order as received, even if the user
        // had chosen another sort.
        setSortModeSilently(0);
        updateSortButtons();
    }

    @Override
    protected void setSortModeSilently(int mode) {
        // Modes 0, 2, 3, 4, 6, 7 and 8 are handled; any other value only records the mode and
        // clears the paging guard without touching the list or grid.
        currentSortMode = mode;
        switch (currentSortMode) {
            case 0: {
                // Mode 0 keeps displayedItems in whatever order it already has, so after an
                // earlier sort it does not bring back the received order.
                setupGrid();
                break;
            }
            // title, ascending
            case 4: {
                // Sorts a copy that then replaces displayedItems. Pages appended later by loadMore
                // go onto the end of this sorted list and are not sorted in.
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        // String.compareTo compares UTF-16 code units, so it is case-sensitive:
                        // "Zebra" sorts before "apple" because uppercase letters have lower codes.
                        return l.getTitle().compareTo(r.getTitle());
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // title, descending
            case 8: {
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        return r.getTitle().compareTo(l.getTitle());
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // sale date, ascending
            case 2: {
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        return l.getSaleDate().compareTo(r.getSaleDate());
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // sale date, descending
            case 6: {
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        return r.getSaleDate().compareTo(l.getSaleDate());
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // price, ascending; items without a price come first
            case 3: {
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        // A null price sorts as smaller, and two null prices as equal, so
                        // unpriced items keep their order. Items whose prices have not arrived
                        // yet count as unpriced.
                        if (l.getPriceInfo() == null) {
                            // Example with prices 5.0, none and 2.0: ascending order gives none,
                            // 2.0, 5.0.
                            return r.getPriceInfo() == null ? 0 : -1;
                        }
                        if (r.getPriceInfo() == null) {
                            return 1;
                        }
                        // Explicit comparisons keep the result at -1, 0 or 1 instead of casting a
                        // double difference to int.
                        double lPrice = l.getPriceInfo().getPrice();
                        double rPrice = r.getPriceInfo().getPrice();
                        if (lPrice > rPrice)
                            return 1;
                        else if (lPrice < rPrice)
                            return -1;
                        else
                            return 0;
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // price, descending; items without a price come last
            case 7: {
                List<AudioBookInfo> items = new ArrayList<>(displayedItems);
                Collections.sort(items, new Comparator<AudioBookInfo>() {
                    public int compare(AudioBookInfo l, AudioBookInfo r) {
                        if (l.getPriceInfo() == null) {
                            // Mirror of mode 3: a null price compares as larger here, so prices
                            // 5.0, none and 2.0 come out as 5.0, 2.0, none.
                            return r.getPriceInfo() == null ? 0 : 1;
                        }
                        if (r.getPriceInfo() == null) {
                            return -1;
                        }
                        // Operands are swapped relative to mode 3, which reverses the order of
                        // priced items.
                        double rPrice = r.getPriceInfo().getPrice();
                        double lPrice = l.getPriceInfo().getPrice();
                        if (rPrice > lPrice)
                            return 1;
                        else if (rPrice < lPrice)
                            return -1;
                        else
                            return 0;
                    }
                });
                displayedItems = items;
                setupGrid();
                break;
            }
            // Unknown modes leave the list unsorted and the grid as it is.
            default:
                break;
        }
        // Cleared for every mode, so choosing a sort lets paging resume even after an empty page
        // had left the guard set.
        isLoadingMore = false;
    }

    private void setupGrid() {
        // Runs on each sort, so a new adapter and new listeners replace the previous ones on the
        // same GridView.
        GridView view = (GridView) rootView.findViewById(R.id.audio_grid);
        // Resource id 0 is never inflated because getView is overridden; getCount reads
        // displayedItems instead of the adapter's own empty storage, so replacing displayedItems
        // and calling notifyDataSetChanged is enough to show new items.
        adapter = new ArrayAdapter<AudioBookInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                if (displayedItems == null) {
                    return 0;
                }
                return displayedItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are reused as AudioItemView; only new ones are built, wired to
                // the fragment's itemListener and spiceManager.
                AudioItemView v = (AudioItemView) ((convertView == null)
                        ? new AudioItemView(getContext(), itemListener, spiceManager)
                        : convertView);
                v.bind(displayedItems.get(position));
                return v;
            }
        };
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The position indexes displayedItems, the same list getCount and getView read, so
                // it matches the tapped cell.
                openItem(displayedItems.get(position), lastResult.getResult().getLinkUrl(), displayedItems, position);
            }
        });
        FragmentTabs.getSharedInstance().attachToGridView(view, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible cell. Example: first 12 and visible 8 give 20;
                // with 20 items in total the end is in view and loadMore(20, 20) asks for items 20
                // to 39.
                int lastItem = firstVisibleItem + visibleItemCount;
                // Zero means nothing is laid out yet, as with an empty list, so no page is
                // requested.
                if (lastItem == 0) {
                    return;
                }
                // The end of the list is visible: request the next page
                if (lastItem == totalItemCount && !isLoadingMore) {
                    // Set before the request so further scroll events while it is in flight do not
                    // start duplicate page requests.
                    isLoadingMore = true;
                    loadMore(totalItemCount, 20);
                }
            }
        });
    }

    private void openItem(AudioBookInfo item, String deepLink, List<AudioBookInfo> items, int position) {
        DeepLinkRouter2 deepLinkRouter = new DeepLinkRouter2(getActivity(), spiceManager);
        deepLinkRouter.openAudioBook(item, deepLink);
    }

    private void loadMore(int offset, int limit) {
        // Set again here so a direct caller gets the same guard as the scroll listener.
        isLoadingMore = true;
        com.octo.android.robospice.request.listener.RequestListener listener = new com.octo.android.robospice.request.listener.RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onResultReceived((ObAudioWidgetCoreRequestResult) result);
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException e) {
                // Clearing the guard on failure lets the next scroll to the end retry the same
                // offset.
                isLoadingMore = false;
            }

            // The guard is cleared through updateList, or by a failed request so that the next
            // scroll to the end tries again. An empty page or a null result returns early and
            // leaves isLoadingMore true, so paging stops for good once the server runs out of items.
            public void onResultReceived(ObAudioWidgetCoreRequestResult result) {
                if (!isResultValid(result) || result.getResult().getWidgets().size() == 0) {
                    return;
                }
                // Appends in place to the list the adapter already reads; lastResult is left as it
                // was.
                displayedItems.addAll(result.getResult().getWidgets());
                updateList(displayedItems);
                // Prices the whole list, not only the new page, so earlier items are fetched and
                // mapped again.
                loadPrices(displayedItems);
            }
        };
        // Same widget path as loadAudios, with the offset and page size handed over by the scroll
        // listener.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget("app/YOUR_APP_ID/widget/internaltest", offset, limit);
        spiceManager.execute(request, listener);
    }


    private void loadPrices(List<AudioBookInfo> items) {
        AudioPriceService priceService = new AudioPriceService(getActivity(), spiceManager);
        final List<PriceInfo> prices = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (AudioBookInfo info : items) {
            String code = info.getPaysBuyProductId();
            // Items without a purchase product id are neither requested nor mapped, so they stay
            // unpriced and sort as such in modes 3 and 7.
            if (code == null || code.isEmpty()) {
                continue;
            }
            // The code list can hold the same id more than once when several items share a product
            // id.
            codes.add(code);
            // Groups items by product id: two items with code A give A mapped to both, so the
            // single price returned for A is set on each.
            List<AudioBookInfo> mappedItems = booksByCode.get(code);
            if (mappedItems == null) {
                mappedItems = new ArrayList<>();
                booksByCode.put(code, mappedItems);
            }
            mappedItems.add(info);
            Log.i(logTag, "Mapping : " + code + " \n " + "with : " + info.getTitle() + " \n and Free value is " +info.isFree());
        }


        // The callback runs later; until then the grid shows the items without prices.
        priceService.fetchAudioPrices(codes, new AudioPriceService.AudioPriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> result) {
                // Replaces rather than accumulates, so prices holds only this response.
                prices.clear();
                prices.addAll(result);
                Log.i(logTag, "onRequestPriceSuccess : ");
                applyPrices(prices, booksByCode);
            }

            @Override
            public void onError() {
                // A failed price fetch only logs: items keep their current price info and the
                // adapter is not refreshed.
                Log.i(logTag, "onRequestPriceFail");
            }
        });
    }

    private void applyPrices(List<PriceInfo> prices, Map<String, List<AudioBookInfo>> booksByCode) {

        // Each returned price reaches its items through its code in the shared booksByCode map.
        for (PriceInfo price : prices) {
            for (AudioBookInfo book : booksByCode.get(price.getCode())) {
                // Stores the converted form from parseToolderPrice, which is what the comparators
                // in modes 3 and 7 read through getPriceInfo.
                book.setPriceInfo(price.parseToolderPrice());

                Log.i(logTag, "onRequestPriceSuccess : " + "price " + price.getPriceText());
            }
        }

        // The refresh is posted to the handler's looper; sortButton3 is enabled only once a price
        // response has been applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                sortButton3.setEnabled(true);
            }
        });

    }

    @Override
    protected void restoreCore() {

    }

    /**
     * Code of the last item action, read by showMessage and passed to ContentActions; it is -1
     * until one of the handlers below sets it.
     */
    private int actionType = -1;
    /**
     * Receives actions from each AudioItemView in the grid. Several handlers call stopSample
     * before opening content or navigating.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemSourceClicked(AudioBookInfo item, String urlLink) {
            stopSample();
            new DeepLinkRouter2(getActivity(), spiceManager).openAudioBook(item, urlLink);
        }

        @Override
        public void onLinkOpened(String urlLink, String iconId) {
            stopSample();
            new DeepLinkRouter2(getActivity(), spiceManager).openAudioWidget(urlLink, iconId);
        }

        @Override
        public void onReplaceItem(AudioBookInfo item, String currentLink, AudioBookInfo other, int otherLink) {
            stopSample();
            new DeepLinkRouter2(getActivity(), spiceManager).openAudioBook(item, currentLink);
        }

        @Override
        public void onItemClicked(AudioBookInfo item) {
            // Tapping while a sample is active stops it; if the tap was on the same audio id that
            // is the whole action, so a second tap works as stop. A tap on another item goes on to
            // start its sample.
            if (selectedItem != null && selectedItem.isActiveSample()) {
                stopSample();
                if (selectedItem.getAudioId() == item.getAudioId()) {
                    return;
                }
            }
            selectedItem = item;
            selectedItem.setActiveSample(true);
            // Reuses the cached detail when it belongs to the same audio id, skipping the network
            // request.
            if (sample != null && sample.getAudioId() == selectedItem.getAudioId()) {
                messageDialogHelper.show(false, "Loading");
                prepareSample();
            } else {
                // Otherwise fetches the detail; requestSample shows its own cancellable loading
                // dialog.
                requestSample();
            }
        }

        @Override
        public void onSelectCollection(String urlLink, ActionMenu anchor) {
            actionType = 3;
            showMessage(urlLink);
        }

        @Override
        public void onSelectCollectionWithPosition(String urlLink, ActionMenu anchor, int position) {
            actionType = 4;
            ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), actionType, spiceManager);
            contentActions.removeWishlistFromUrl(urlLink);
        }

        @Override
        public void onAddToCollection(String urlLink, ActionMenu anchor) {
            actionType = 2;
            ContentActions contentActions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), actionType, spiceManager);
            contentActions.updateWishlistState(urlLink, anchor);
            contentActions.loadAudioShare(urlLink);
            contentActions.loadAudioWidget(urlLink);
        }

        @Override
        public void onRemove(AudioBookInfo item) {
            actionType = 5;
            // Checks local availability for the signed-in user's id; available content is opened,
            // anything else goes to the purchase flow.
            boolean isAvailable = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(getActivity(),
                    ContentType.AUDIO.getIntValue(), item.getLinkId(), UserManager.getInstance().getSession().getAccount().getToken().getUserId());
            if (isAvailable) {
                stopSample();
                ObAudioUtil.openAudiobook(getActivity(), item, contentSpiceManager, new OpeningDialog(getActivity()));
            } else {
                showPurchaseDialog(item);
            }
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String urlLink) {
            actionType = 7;
            showMessage(item.getLinkUrl());
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            actionType = 8;
            showMessage(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            actionType = 9;
            showMessage(item.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            actionType = 10;
            showMessage(item.getLinkUrl());
        }

        @Override
        public void onCopyLink(AudioBookInfo item) {
            actionType = 15;
            showMessage(item.getLinkUrl());
        }

        // Shows a progress dialog before the login check; for a signed-out user it is hidden
        // again.
        @Override
        public void onReport(AudioBookInfo item) {
            MessageDialogHelper dialog = new MessageDialogHelper(getActivity());
            dialog.show(false, getString(R.string.add_to_library_progress));
            if (UserManager.getInstance().getSession().isRegistered()) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest mRequest = UserManager.getInstance().getRestClient()
                        .getPurchaseService().getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(), item.getLinkId(), 2);
                spiceManager.execute(mRequest, new com.octo.android.robospice.request.listener.RequestListener() {
                    @Override
                    public void onRequestSuccess(Object audioAccessResponse) {
                        onAccessResponse((AudioAccessResponse) audioAccessResponse);
                    }

                    @Override
                    public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        dialog.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void onAccessResponse(AudioAccessResponse audioAccessResponse) {
                        dialog.hide();
                        // A successful request is not enough on its own: the response's data flag
                        // decides which message appears.
                        if (audioAccessResponse.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }

                });
            } else {
                dialog.hide();
            }
        }

        @Override
        public void onRemoveDownload(AudioBookInfo item) {
            actionType = 14;
            stopSample();
            ObAudioUtil.openAudiobook(getActivity(), item, contentSpiceManager, new OpeningDialog(getActivity()));
        }

        @Override
        public void onItemMenuClicked(AudioBookInfo item, View view) {
            // The menu button behaves like a tap on the item, toggling its sample.
            onItemClicked(item);
        }

        @Override
        public void onToggleFavorite(AudioBookInfo item) {

        }
    };


    /**
     * Stops any playing sample, marks the selected item as no longer active, and resumes the music
     * service if it was playing when the sample began. Many handlers call this before opening or
     * navigating.
     */
    public void stopSample() {
        // The active flag is cleared even when nothing is playing.
        if (selectedItem != null)
            selectedItem.setActiveSample(false);
        // Only a playing player is stopped and reset; music is resumed and the grid redrawn just
        // in this case.
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
            // resumeMusic was recorded in onPrepared when the sample started, so music resumes
            // only if it was playing then.
            if (resumeMusic) {
                MusicService.PlayIfAvailable();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private MediaPlayer getMediaPlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }

    private boolean resumeMusic = false;

    /**
     * Registered with MusicService in onPrepared; when the service calls playSample, the fragment
     * stops its own sample.
     */
    private MusicService.OnPlaySampleAudio sampleListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopSample();
        }
    };

    private FragmentListener fragmentListener = new FragmentListener() {
        @Override
        public void onContentLoaded() {

        }

        @Override
        public void onWidgetItemClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWebAction(String webAction) {

        }

        @Override
        public void onWidgetInfoLoaded(WidgetInfo widget, int codeWidgetIndex) {

        }

        @Override
        public void onWidgetHeaderClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWidgetMoreClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWidgetBannerClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onCartRequested() {
            // The one callback in this listener with an effect: it shows the shared cart dialog.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onPurchaseCompleted() {
        }

        @Override
        public void onProfileRequested() {

        }

        @Override
        public void onHistoryRequested() {

        }

        @Override
        public void onWidgetIconClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWidgetCoverClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWidgetLinkClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWidgetTitleClicked(View root, String iconId, String url, int code) {

        }

        @Override
        public void onWishlistRequested() {

        }

        @Override
        public void onNotificationsRequested() {

        }

        @Override
        public void onCouponRequested() {

        }

        @Override
        public void onPointsRequested() {

        }

        @Override
        public void onSubscriptionRequested() {

        }

        @Override
        public void onCategoriesRequested() {

        }

        @Override
        public void onRecommendationsRequested() {

        }

        @Override
        public void onNewReleasesRequested() {

        }

        @Override
        public void onBestSellersRequested() {

        }

        @Override
        public void onLinkAction(String items, String link, int action) {

        }

        @Override
        public void onBookInfoLoaded(BookInfo book, int codeAfterFetchingData) {

        }

        @Override
        public void onTabSelected(int index) {

        }

        @Override
        public void onShopRequested() {
        }

        @Override
        public void onLoginRequested() {
        }

        @Override
        public void onLogoutRequested() {
        }

        @Override
        public void onSearchRequested() {

        }

        @Override
        public void onSettingsRequested() {

        }

        @Override
        public void onLibraryRequested() {

        }

        @Override
        public void onHelpRequested() {

        }

        @Override
        public void onRangeChanged(int f, int s) {

        }

        @Override
        public void onUrlRequested(String urlToLoad, boolean req) {

        }
    };

    private void showMessage(String urlLink) {
        ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), actionType, spiceManager);
        contentActions.loadAudioWidget(urlLink);
    }

    private void showPurchaseDialog(AudioBookInfo item) {
        stopSample();
        // Wraps the item in ContentSnapshotInfoAdapter so the purchase flow can show its options
        // in the child fragment manager.
        new PurchaseFlow2(new ContentSnapshotInfoAdapter(item), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                // Forwards completion to fragmentListener, whose onPurchaseCompleted has an empty
                // body.
                fragmentListener.onPurchaseCompleted();
            }
        }.showOptions(getChildFragmentManager());
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Cancelling the loading dialog stops any sample and cancels every pending request on
            // both spice managers, not only the sample request.
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (contentSpiceManager.getPendingRequestCount() > 0) {
                contentSpiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Shows a cancellable loading dialog and fetches the sample detail for the selected item. A
     * failed request hides the dialog and clears the item's active flag.
     */
    private void requestSample() {
        messageDialogHelper.showWithCancelListener(false, "Loading", cancelListener);
        // The item id is the last path segment of its link
        int size = selectedItem.getLinkUrl().split("/").length;
        String id = selectedItem.getLinkUrl().split("/")[size - 1];
        selectedItem.setId(Integer.parseInt(id));
        // The request is built from getAudioId, not from the id parsed just above.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestSample = service.getAudio(StorageManager.folderName, "" + selectedItem.getAudioId());
        // Cached under a key per audio id with the five-minute constant as expiry, so a repeat
        // request within that time can be answered from the spice cache.
        spiceManager.execute(requestSample, "audiosample" + selectedItem.getAudioId(), AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new com.octo.android.robospice.request.listener.RequestListener() {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                messageDialogHelper.hide();
                selectedItem.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(Object audioBookDetailResponse) {
                onDetailLoaded((AudioBookDetailResponse) audioBookDetailResponse);
            }

            public void onDetailLoaded(AudioBookDetailResponse audioBookDetailResponse) {
                // Kept for onItemClicked, which replays it when the same audio id is tapped again.
                sample = audioBookDetailResponse.getData();
                prepareSample();
            }
        });
    }


    /**
     * Sets the sample URL on the shared player and plays it once prepared. The player is reset
     * first, so it is idle when the data source is set.
     */
    private void prepareSample() {
        try {
            // MediaPlayer accepts setDataSource only in the Idle state, which reset guarantees
            // whatever the shared player was doing before.
            getMediaPlayer().reset();
            getMediaPlayer().setDataSource(sample.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Records whether music was playing before the sample starts, so stopSample
                    // and onCompletion know whether to resume it; with no service instance,
                    // resumeMusic keeps its previous value.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mediaPlayer, sampleListener);
                        if (MusicService.getInstance().isPlaying()) {
                            resumeMusic = true;
                        } else {
                            resumeMusic = false;
                        }
                    }
                    // Music is put to sleep before the sample starts, and the loading dialog
                    // closes only once playback has begun.
                    MusicService.SleepIfAvailable();
                    mediaPlayer.start();
                    messageDialogHelper.hide();
                }
            });
            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the natural end of the sample, the sample player is unregistered from the
                    // service and music resumes if it was playing before.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, sampleListener);
                    }
                    if (resumeMusic) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });

        } catch (IOException io) {
            // An IOException from setDataSource closes the dialog and clears the active flag so
            // the next tap starts fresh.
            io.printStackTrace();
            messageDialogHelper.hide();
            selectedItem.setActiveSample(false);
        }
    }
}
