/*
 * Shows shop search results in a grid and loads more search pages as the user scrolls to the end,
 * fetching prices for the list after each load. The fragment's items list is the same instance the
 * adapter reads, so new pages appear after a notify call. Audio items can play a sample through a
 * shared MediaPlayer. A click records the item, fetches its detail or reuses the cached
 * sampleInfo, then prepares and starts playback while pausing the music service and resuming it
 * afterwards. Every request goes through spiceManager, which is started in onStart and asked to
 * stop in onStop; newInstance supplies the items, type, keyword and count listener the paging
 * relies on.
 */
package melnevex.libv3.ui.listing;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appconfig.AppConfig.Timeouts;
import com.bumptech.glide.Glide;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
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
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.IntListener;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.contentitem.AudioViewHolder;
import melnevex.libv3.ui.contentitem.BookViewHolder;
import melnevex.libv3.ui.contentitem.ContentViewHolder;
import melnevex.libv3.ui.contentitem.LibraryItemViewHolder;
import melnevex.libv3.ui.shopitem.LibraryItem;
import melnevex.libv3.ui.shopitem.SelectableItem;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Its state serves three flows: paging (items, keyword, contentType, isLoadingMore), sample
 * playback (currentItem, currentItemView, sampleInfo, wasMusicPlaying, sampleCancelled), and item
 * actions, which set sourceType for openContent.
 */
public class ContentListFragment extends AnalyticsFragment {
    /**
     * Backing list for the grid. The adapter holds this same instance, and the scroll listener and
     * span lookup read it directly.
     */
    private List<ShopItem> items = new ArrayList<>();
    protected MessageDialogHelper loadingDialog;
    /**
     * Created once in onStart and handed to audio and book holders, so it has to exist before the
     * list first lays out its rows.
     */
    private ContentAction.ActionBuilder downloadHelper;
    private ContentListAdapter adapter;
    private ContentType contentType;
    /**
     * Runs every request here: search pages, prices, samples and item actions.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private String keyword;
    private boolean isLoadingMore = false;
    private Handler handler = new Handler();
    /**
     * Whether the music service was playing when the last sample was prepared; stopSample and the
     * completion listener resume music only when it is true.
     */
    private boolean wasMusicPlaying = false;
    /**
     * The audio item whose sample is active, and its list entry. stopSample clears their flags but
     * keeps the references, so the next click can compare audio ids.
     */
    private AudioBookInfo currentItem;
    private SelectableItem currentItemView;
    /**
     * Passed into ContentActions. Each item action sets its own value before building one, and -1
     * remains until one runs.
     */
    private int sourceType = -1;
    private final int defaultPosition = -1;
    /**
     * Index of the audio row last reported by positionListener; onItemClicked reads the list entry
     * at this index as the selected view.
     */
    private int selectedPosition = defaultPosition;
    /**
     * Detail of the most recently loaded sample; onItemClicked reuses it without a request when
     * the clicked item has the same audio id.
     */
    private AudioBookDetail sampleInfo;
    private IntListener countListener;
    /**
     * Builds the fragment and copies the given items into its own list, so later changes to either
     * list don't reach the other.
     */
    public static ContentListFragment newInstance(List<ShopItem> items, ContentType contentType, String keyword, IntListener listener) {
        ContentListFragment f = new ContentListFragment();
        f.setData(items, contentType, keyword, listener);
        return f;
    }
    private void setData(List<ShopItem> items, ContentType contentType, String keyword, IntListener listener) {
        // Clearing first keeps the list an exact copy even on an instance that already holds
        // items.
        this.items.clear();
        this.items.addAll(items);
        this.contentType = contentType;
        this.keyword = keyword;
        this.countListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.content_list);
        listView.setHasFixedSize(true);
        // The column count comes from resources, so it can differ by screen configuration;
        // SkillLane content uses its own count.
        int spanCount = getResources().getInteger(R.integer.grid_column_count);
        if(contentType == ContentType.SKILLLANE) {
            spanCount = getResources().getInteger(R.integer.skilllane_column_count);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        // A final copy is needed because the anonymous lookup can only capture effectively final
        // locals, and spanCount is reassigned above.
        final int finalSpanCount = spanCount;
        // Separator rows (content type NONE) span the full width, so they act as section headers
        // and every other row takes one column. With 3 columns, a header fills a row alone and the
        // items after it start on a new row. Positions past the end of items fall back to one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (items.size() > pos) {
                    ShopItem content = items.get(pos);
                    if (content.getContentType() == ContentType.NONE) {
                        return finalSpanCount;
                    }
                }
                return 1;
            }
        });
        listView.setLayoutManager(layoutManager);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // The visible count plus the first visible position, i.e. the index just
                // past the last visible row. For example, 10 + 8 = 18; with 18 items in total the
                // end has been reached.
                int pastLastVisibleItem = visibleItemCount + layoutManager.findFirstVisibleItemPosition();
                // A zero sum means no rows are laid out yet, so no page is requested.
                if (pastLastVisibleItem == 0) {
                    return;
                }
                // load the next page once the end of the list is reached
                if (pastLastVisibleItem == totalItemCount) {
                    // Only one page request is in flight at a time. The flag is cleared in
                    // appendWidgets or when a page fails, so after a page that comes back null or
                    // has no widgets it stays set and scrolling requests no more pages.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        // The current item count, separator rows included, is the next offset:
                        // with 40 rows loaded, the request asks for offset 40 and limit 20.
                        loadSearchPage(totalItemCount, 20);
                    }
                }
            }
        });
        // The adapter receives the fragment's own list instance, not a copy, so appendWidgets only
        // has to notify it.
        adapter = new ContentListAdapter(items);
        listView.setAdapter(adapter);
        // The loading dialog is created here, so the sample paths that show or hide it depend on
        // the view having been created.
        initLoadingDialog();

        fetchPrices(items);
    }

    private void fetchPrices(List<ShopItem> items) {
        if(items.size() == 0) return;
        // The whole list is passed on every call, not only newly appended items; the result action
        // only redraws the grid.
        PaysbuyPriceFetcher.with(spiceManager).init(items, new AsyncResultAction() {
            @Override
            public void onResult(Object o) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting only when not yet started lets onStart run again after onStop without a second
        // start.
        if (!spiceManager.isStarted())
            spiceManager.start(getActivity());
        // Kept across stop and start cycles, so holders created earlier still refer to the same
        // builder.
        if(downloadHelper == null) {
            downloadHelper = ContentAction.newBuilder(spiceManager, getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void loadSearchPage(int offset, int limit) {
        // The query carries the content type and keyword from newInstance, the parental-control
        // setting, the page window, the storage folder name and the access token read through the
        // current session's account.
        BaseMelnevexRequest<SearchShopResult> query = AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(
                contentType,
                ApplicationSetting.isEnableParentalControl(getActivity()),
                keyword,
                offset,
                limit,
                StorageManager.folderName,
                UserManager.getInstance().getSession().getAccount().getToken().getAccessToken()
        );
        // A failed page clears isLoadingMore so a later scroll can request it again.
        spiceManager.execute(query, new RequestListener<SearchShopResult>() {

            @Override
            public void onRequestSuccess(SearchShopResult searchShopResult) {
                handleSearchResult(searchShopResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoadingMore = false;
            }

            private void handleSearchResult(SearchShopResult shopResult) {
                // A null result, null data and an empty widget list all count as having no
                // widgets; only otherwise are the widgets appended.
                boolean hasNoWidget = (shopResult == null
                        || shopResult.getData() == null
                        || org.springframework.util.CollectionUtils.isEmpty(shopResult.getData().getWidgets()));
                if(!hasNoWidget) {
                    appendWidgets(shopResult.getData().getWidgets());
                }
            }
        });
    }

    private void appendWidgets(List<SearchShopWidgetInfo> widgets) {
        // Clearing the flag first lets the next scroll to the end request another page.
        isLoadingMore = false;
        if(!org.springframework.util.CollectionUtils.isEmpty(widgets)) {
            // Each widget is converted to a feature item and added after the existing rows, so
            // positions already shown don't move.
            for (SearchShopWidgetInfo widget :
                    widgets) {
                items.add(widget.toFeatureItemInfo());
            }
            // The listener gets the new total, not the page size: 20 rows plus a 20-item page
            // reports 40. It is called without a null check, so newInstance must be given a
            // listener whenever pages can load.
            countListener.onIntValue(items.size());
            adapter.notifyDataSetChanged();
            // Prices are fetched again so the appended rows get theirs; the callback redraws the
            // grid.
            fetchPrices(items);
        }
    }

    /**
     * Builds audio ContentActions with whatever sourceType the calling action just set, then loads
     * the widget at the callback URL.
     */
    private void openContent(String contentCallbackUrl) {
        ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
        contentActions.loadAudioWidget(contentCallbackUrl);
    }

    /**
     * The sample is stopped before routing so it doesn't keep playing behind the opened audio
     * book.
     */
    private void purchaseItem(AudioBookInfo item, String source) {
        stopSample();
        new DeepLinkRouter2(getActivity(), spiceManager).openAudioBook(item, source);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Maps each ShopItem to one of five view types and binds it with the matching holder, reading
     * the list it was given by reference.
     */
    public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ShopItem> items = new ArrayList<>();
        /**
         * View type ids. getItemViewType, onCreateViewHolder, onBindViewHolder and onViewRecycled
         * must agree on them, since each casts the holder by id.
         */
        private int viewTypeWidget = 1;
        private int viewTypeAudio = 2;
        private int viewTypeBook = 3;
        private int viewTypeSeparator = 4;
        private int viewTypeSkillLane = 5;
        /**
         * One Glide bitmap request builder, created in the constructor and shared by audio and
         * book holders.
         */
        private com.bumptech.glide.BitmapTypeRequest<String> imageRequest;

        public ContentListAdapter(List<ShopItem> items) {
            this.items = items;
            imageRequest = Glide.with(getActivity()).from(String.class).asBitmap();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            int viewType = holder.getItemViewType();
            // Separator rows have no image, so there is nothing to clear.
            if (viewType == viewTypeSeparator) return;

            final ImageView imageView;
            // Each type keeps its cover in a different view. The book type falls through to the
            // content holder's image view.
            if(viewType == viewTypeWidget) {
                imageView = ((LibraryItemViewHolder) holder).getCoverImage();
            } else if(viewType == viewTypeAudio) {
                imageView = ((AudioViewHolder) holder).getImageView();
            } else if (viewType == viewTypeSkillLane) {
                imageView = ((BookViewHolder) holder).getCoverImage();
            } else imageView = ((ContentViewHolder) holder).getImageView();
            // Clearing the Glide load keeps a recycled row from showing a cover still loading for
            // its previous item.
            Glide.clear(imageView);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Each image type may pool two rows' worth of holders: with 3 columns, that is 6 per
            // type. Separators keep the pool's default limit.
            int recycledPool = recyclerView.getContext().getResources().getInteger(R.integer.grid_column_count) * 2;
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeWidget, recycledPool);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeAudio, recycledPool);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeBook, recycledPool);
            recyclerView.getRecycledViewPool().setMaxRecycledViews(viewTypeSkillLane, recycledPool);
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order. A LibraryItem is a widget whatever its content type.
            // Otherwise NONE is a separator, AUDIO is audio and SKILLLANE has its own type, and
            // any other content type is shown as a book.
            ShopItem item = items.get(position);
            if (item instanceof LibraryItem) {
                return viewTypeWidget;
            }
            if (item.getContentType() == ContentType.NONE) {
                return viewTypeSeparator;
            }
            if(item.getContentType() == ContentType.AUDIO) {
                return viewTypeAudio;
            }
            if(item.getContentType() == ContentType.SKILLLANE) {
                return viewTypeSkillLane;
            }
            return viewTypeBook;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Audio and book rows inflate the same shop layout but use different holders. Audio
            // holders get the download helper at creation, book holders on every bind.
            if (viewType == viewTypeWidget) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_library_widget, viewGroup, false);
                return new LibraryItemViewHolder(view, getActivity(), spiceManager, ContentType.NONE);
            } else if (viewType == viewTypeSeparator) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_header, viewGroup, false);
                return new HeaderViewHolder(view);
            } else if (viewType == viewTypeAudio) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_content, viewGroup, false);
                AudioViewHolder holder = new AudioViewHolder(view, getActivity(), spiceManager, ContentType.AUDIO, imageRequest);
                holder.setActionListener(downloadHelper);
                return holder;
            } else if (viewType == viewTypeSkillLane) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_skilllane_content, viewGroup, false);
                return new BookViewHolder(view, spiceManager, downloadHelper, ContentType.SKILLLANE.getIntValue());
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_content, viewGroup, false);
                return new ContentViewHolder(view, spiceManager, ContentType.NONE, imageRequest);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            ShopItem item = items.get(position);
            int viewType = viewHolder.getItemViewType();
            if (viewType == viewTypeWidget) {
                ((LibraryItemViewHolder) viewHolder).bindItem(item);
            } else if (viewType == viewTypeSeparator) {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                holder.titleView.setText(item.getTitle());
            } else if(viewType == viewTypeAudio && item.getContentType() == ContentType.AUDIO) {
                AudioViewHolder holder = (AudioViewHolder)viewHolder;
                holder.setListener(positionListener);
                holder.setPosition(position);
                holder.setSubtitleVisible(false);
                holder.bind(item);
            } else if(viewType == viewTypeSkillLane) {
                BookViewHolder holder = (BookViewHolder)viewHolder;
                // SkillLane holders receive the row position through setTabIndex.
                holder.setTabIndex(position);
                holder.bindItem(item);
            } else {
                // Book rows get the helper and position on each bind because the holder may be
                // reused for another item.
                ContentViewHolder holder = (ContentViewHolder) viewHolder;
                holder.setActionListener(downloadHelper);
                holder.setPosition(position);
                holder.setSubtitleVisible(false);
                holder.bind(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        /**
         * Holds a separator row's title view, looked up once at creation so binding only sets its
         * text.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView) rootView.findViewById(R.id.header_title);
            }
        }
    }

    /**
     * onItemClicked reads the item at the stored index, so an audio holder must report its
     * position before a click is handled.
     */
    private AudioViewHolder.OnPositionListener positionListener = new AudioViewHolder.OnPositionListener() {

        @Override
        public void onPosition(int position) {
            selectedPosition = position;
        }
    };

    /**
     * Actions on audio books. Most set sourceType to a fixed value, then call openContent with the
     * item's link or build ContentActions directly.
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {

        @Override
        public void onItemSourceClicked(AudioBookInfo book, String source) {
            purchaseItem(book, source);
        }

        @Override
        public void onLinkOpened(String link, String source) {
            new DeepLinkRouter2(getActivity(), spiceManager).openAudioWidget(link, source);
        }

        @Override
        public void onReplaceItem(AudioBookInfo oldItem, String userId, AudioBookInfo newItem, int position) {
            purchaseItem(oldItem, userId);
        }

        @Override
        public void onItemClicked(AudioBookInfo book) {
            // The entry at selectedPosition is cast to SelectableItem, so that row must be one; it
            // becomes the new selected view.
            SelectableItem beforeSelectedItemView = (SelectableItem) items.get(selectedPosition);

            if(currentItem != null && currentItemView != null
                    && currentItem.isActiveSample() && currentItemView.isSelected()) {
                // stop the active sample; selecting the same item again only stops it
                stopSample();

                // The view's identifier string is parsed as an int, so it must be numeric. With
                // current audio id 42, identifier "42" and a click on 42, the method returns after
                // stopping.
                if(currentItem.getAudioId() == book.getAudioId()
                        && Integer.parseInt(currentItemView.getIdentifier()) == book.getAudioId()) {
                    return;
                }

            }

            // The new item is flagged active and its view selected before loading, so the grid
            // shows the selection while the sample loads.
            currentItem = book;
            currentItemView = beforeSelectedItemView;
            currentItem.setActiveSample(true);
            currentItemView.setSelected(true);

            // A cached sampleInfo with the same audio id skips the request. The dialog shown here
            // has no cancel listener, and startSamplePlayback hides it.
            if (sampleInfo != null && sampleInfo.getAudioId() == currentItem.getAudioId()) {
                loadingDialog.show(false, "Loading");
                startSamplePlayback();

            } else {

                loadSample();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemMenuClicked(AudioBookInfo item, View view) {
            // The menu action is handled exactly like a click, so it also toggles the sample.
            onItemClicked(item);
        }

        @Override
        public void onSelectCollection(String collectionUrl, ActionMenu actionMenu) {
            sourceType = 3;
            openContent(collectionUrl);
        }

        @Override
        public void onSelectCollectionWithPosition(final String collectionUrl, final ActionMenu actionMenu, final int position) {
            // Builds its own audio ContentActions with sourceType 4 and removes the wishlist entry
            // named by the URL.
            sourceType = 4;
            ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
            contentActions.removeWishlistFromUrl(collectionUrl);
        }

        @Override
        public void onAddToCollection(String addUrl, ActionMenu actionMenu) {
            // Unlike the other handlers, this one uses the book content type. It updates the
            // wishlist state on the menu, then loads share and widget data for the same URL, in
            // that order.
            sourceType = 2;
            ContentActions contentActions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), sourceType, spiceManager);
            contentActions.updateWishlistState(addUrl, actionMenu);
            contentActions.loadAudioShare(addUrl);
            contentActions.loadAudioWidget(addUrl);
        }

        @Override
        public void onToggleFavorite(AudioBookInfo item) {
            sourceType = 8;
            openContent(item.getLinkUrl());
        }

        public void onSelectSource(AudioBookInfo book) {
        }

        @Override
        public void onSelectSource(AudioBookInfo book, String source) {
            sourceType = 7;
            openContent(book.getLinkUrl());
        }

        @Override
        public void onRemove(AudioBookInfo item) {
            sourceType = 5;
            // Checks whether the audiobook is already available to this user, by link id and the
            // session's user id. Available content opens directly after stopping the sample;
            // otherwise the purchase flow is shown.
            boolean isAvailable = LibraryDownloadUtils.getLibraryUtils().checkContentAvailable(
                    getActivity(),
                    ContentType.AUDIO.getIntValue(),
                    item.getLinkId(),
                    UserManager.getInstance().getSession().getAccount().getProfile().getUserId()
            );
            if (isAvailable) {
                stopSample();
                ObAudioUtil.openAudiobook(getActivity(), item, spiceManager, new OpeningDialog(getActivity()));
            } else {
                showPurchaseDialog(item);
            }
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            sourceType = 9;
            openContent(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            sourceType = 10;
            openContent(item.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            sourceType = 15;
            openContent(item.getLinkUrl());
        }

        @Override
        public void onReport(AudioBookInfo item) {
            // The progress dialog is hidden on every outcome: success, failure, or an unregistered
            // session, which hides it at once and sends no request.
            MessageDialogHelper msgDialog = new MessageDialogHelper(getActivity());
            msgDialog.show(false, getString(R.string.progress_message));
            if (UserManager.getInstance().getSession().isRegistered()) {
                // Requests the item for free with the session token, the item's link id and a
                // fixed argument of 2.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioAccessResponse> request = UserManager
                        .getInstance()
                        .getRestClient()
                        .getPurchaseService()
                        .getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(),
                                item.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener<AudioAccessResponse>() {

                    @Override
                    public void onRequestSuccess(AudioAccessResponse audio_response) {
                        onAccessResponse(audio_response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        msgDialog.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void onAccessResponse(AudioAccessResponse audio_response) {
                        msgDialog.hide();
                        // The response's data value decides the toast, so a successful request can
                        // still report failure.
                        boolean allowed = audio_response.getData().getValue();
                        if(allowed) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                msgDialog.hide();
            }
        }

        @Override
        public void onRemoveDownload(AudioBookInfo item) {
            // Stops the sample before opening the audiobook, as the available branch of onRemove
            // does.
            sourceType = 14;
            stopSample();
            ObAudioUtil.openAudiobook(getActivity(), item, spiceManager, new OpeningDialog(getActivity()));
        }
    };

    /**
     * Clears the selection flags on the current item and view. If the shared player is playing, it
     * stops and resets it and, if music was playing before the sample, calls
     * MusicService.PlayIfAvailable. It then redraws the grid, so the adapter from initRecyclerView
     * must exist.
     */
    public void stopSample() {
        if (currentItem != null && currentItemView != null) {
            currentItem.setActiveSample(false);
            currentItemView.setSelected(false);
        }
        if (getSamplePlayer().isPlaying()) {
            getSamplePlayer().stop();
            // reset after stop returns the player to its idle state, so startSamplePlayback can
            // set a new data source.
            getSamplePlayer().reset();
            if (wasMusicPlaying) {
                MusicService.PlayIfAvailable();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the MediaPlayer from SamplePlayer on each call instead of keeping it in a field.
     */
    private MediaPlayer getSamplePlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }

    /**
     * Shows a cancellable loading dialog and fetches the sample detail for currentItem, which
     * onItemClicked must already have set.
     */
    private void loadSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        // The link id is parsed as a decimal int, so a non-numeric link id throws
        // NumberFormatException here.
        currentItem.setId(Integer.parseInt(currentItem.getLinkId()));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioBookDetailResponse> query = sampleRequestFactory.getAudio(
                StorageManager.folderName,
                String.valueOf(currentItem.getAudioId()));
        // The cache key joins a prefix with the audio id (42 gives "AudioSample42") and lasts
        // Timeouts.CACHE_DURATION, so reloading the same sample within that time can be served
        // from the cache.
        spiceManager.execute(query, "AudioSample" + currentItem.getAudioId(), Timeouts.CACHE_DURATION, new RequestListener<AudioBookDetailResponse>() {

            @Override
            public void onRequestSuccess(AudioBookDetailResponse response) {
                onSampleLoaded(response);
            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                // A cancel that ended in a failure only resets the flag, so the next sample can
                // play. Any other failure hides the loading dialog and stops the sample.
                if (sampleCancelled) {
                    sampleCancelled = false;
                } else {
                    hideLoading();
                    stopSample();
                    Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
                }
            }

            public void onSampleLoaded(AudioBookDetailResponse response) {
                // The detail is stored before the cancel check, so a cancelled load still fills
                // sampleInfo and a later click on the same item plays it without a new request.
                sampleInfo = response.getData();
                if (sampleCancelled) {
                    sampleCancelled = false;
                    return;
                }
                startSamplePlayback();
            }

        });
    }

    /**
     * Runs when the user cancels the loading dialog. It flags the cancel so the next sample
     * callback skips playback and clears the flag. It then stops the sample and cancels every
     * pending request on spiceManager, not only the sample request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            sampleCancelled = true;
            stopSample();
            if (spiceManager.getPendingRequestCount() > 0)
                spiceManager.cancelAllRequests();
        }
    };

    /**
     * Creates the dialog once; later calls keep the existing one.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new MessageDialogHelper(getActivity());
    }

    protected void hideLoading() {
        loadingDialog.hide();
    }

    /**
     * Set only by cancelListener. It is cleared by the sample failure callback, onSampleLoaded or
     * onPrepared, whichever sees it first.
     */
    private boolean sampleCancelled = false;

    /**
     * Resolved when the fragment is constructed, so UserManager's rest client must be available by
     * then.
     */
    private WidgetRequests sampleRequestFactory = UserManager.getInstance().getRestClient().getShelfService();

    /**
     * Without sampleInfo, with an empty sample URL or after a cancel, this only hides the loading
     * dialog. Otherwise it prepares the shared player asynchronously, and playback starts in
     * onPrepared rather than here.
     */
    private void startSamplePlayback() {

        if (null == sampleInfo || sampleCancelled || TextUtils.isEmpty(sampleInfo.getSampleFileUrl())) {
            hideLoading();
            return;
        }



        try {
            // Reset first so the player accepts a new data source whatever state an earlier sample
            // left it in.
            getSamplePlayer().reset();
            getSamplePlayer().setDataSource(sampleInfo.getSampleFileUrl());
            getSamplePlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getSamplePlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A cancel, or a cleared sampleInfo between prepare and this callback, skips
                    // playback, clears the flag and resets the player.
                    if (sampleInfo != null && !sampleCancelled) {
                        MusicService service = MusicService.getInstance();
                        if (null != service) {
                            service.setSamplePlayer(mp, playSampleListener);
                            // Read before SleepIfAvailable is called, so it records the music
                            // state from before the sample began.
                            wasMusicPlaying = service.isPlaying();
                        }
                        MusicService.SleepIfAvailable();
                        mp.start();
                        // The loading dialog stays up until playback actually starts.
                        hideLoading();
                    } else {
                        sampleCancelled = false;
                        getSamplePlayer().reset();
                    }
                }
            });

            getSamplePlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The sample player is unregistered from the service, and music resumes only
                    // if it was playing when this sample started.
                    MusicService service = MusicService.getInstance();
                    if (null != service) {
                        service.setSamplePlayer(null, playSampleListener);
                    }
                    if (wasMusicPlaying) {
                        MusicService.PlayIfAvailable();
                    }
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            stopSample();
        }
    }

    /**
     * When MusicService invokes this, the fragment stops its own sample and clears the selection.
     */
    private MusicService.OnPlaySampleAudio playSampleListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            stopSample();
        }
    };

    /**
     * Stops the sample, then shows PurchaseFlow2 options for a snapshot of the item in the child
     * fragment manager; on completion it calls shopListener.onDismiss.
     */
    private void showPurchaseDialog(AudioBookInfo item) {
        stopSample();
        PurchaseFlow2 flow = new PurchaseFlow2(new ContentSnapshotInfoAdapter(item), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                shopListener.onDismiss();
            }
        };
        flow.showOptions(getChildFragmentManager());
    }

    private FragmentListener shopListener = new FragmentListener() {
        @Override
        public void onPosition(int position) {

        }

        @Override
        public void onRange(int s, int e) {

        }

        @Override
        public void onLoad() {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onViewOpen(View view, String book_event, String id, int position) {

        }

        @Override
        public void onWidgetAction(WidgetInfo widget, int index) {

        }

        @Override
        public void onBookAction(final BookInfo book, int position) {

        }

        @Override
        public void onToggle(String id, boolean value) {

        }

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void showPurchaseCart() {
            // Shows the cart through getFragmentManager, the manager holding this fragment, not
            // the child manager used by showPurchaseDialog.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }

        @Override
        public void onNavigate(String url, String text, int type) {

        }

        @Override
        public void onBack() {

        }

        @Override
        public void onViewShow(View view, String id, String name, int index) {

        }

        @Override
        public void onSelect() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onViewSelect(View view, String video_event, String id, int position) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onViewPlay(View view, String video_event, String id, int position) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onDrop() {

        }

        @Override
        public void onViewStop(View view, String video_event, String id, int position) {

        }

        @Override
        public void onCollapse() {

        }

        @Override
        public void onExpand() {

        }

        @Override
        public void onViewShare(View view, String video_event, String id, int position) {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onViewDelete(View view, String video_event, String id, int position) {

        }

        @Override
        public void onViewRefresh(View view, String video_event, String id, int position) {

        }


        @Override
        public void onFinish() {

        }

        @Override
        public void onPrevious() {

        }

        @Override
        public void onSync() {

        }

        // Reached from the purchase flow in showPurchaseDialog once a purchase completes.
        @Override
        public void onDismiss() {

        }

        @Override
        public void onNext() {

        }

        @Override
        public void onSettings() {

        }
    };
}
