/*
 * A fragment shows audiobook items in a grid, adds more pages from a widget request as the user
 * scrolls, plays short samples through a shared MediaPlayer, and sends item actions to navigation,
 * wishlist and purchase helpers. The constructor copies the first page into items, and
 * onCreateView builds the grid over that list. Scrolling to the end calls loadWidgets, whose
 * result is appended and passed to setItems. Tapping an item goes through
 * itemListener.onItemClicked, then requestSample when needed, then preparePlayback; stopPlayback
 * undoes this and resumes music according to wasMusicPlaying. Both spice managers are started in
 * onStart and stopped in onStop, and every request here is executed on one of them.
 */
package melnevex.libv3.ui.feature.audio;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.audiobook.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Fragment that holds the grid's backing list, the item and detail of the current sample, and a
 * lastAction code that is handed to each ContentActions it creates.
 */
public class AudioSampleFragment extends Fragment {
    private View rootView;
    /**
     * The grid reads this list directly: getView, getCount and the click handler all index into
     * it, so the adapter's own array never supplies rows.
     */
    private List<AudioBookInfo> items = new ArrayList<AudioBookInfo>();
    /**
     * Typed on WidgetInfo, but its overridden getView and getCount read items instead of the
     * adapter's storage.
     */
    private ArrayAdapter<WidgetInfo> adapter;
    private int listType;
    /**
     * True from the moment a page request is sent until setItems runs or the request fails.
     */
    private boolean isLoadingMore = false;

    private RefreshController refreshHelper;

    /**
     * Used for page, sample, wishlist and library requests, and handed to item views and
     * ContentActions.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Used only for opening an audiobook through ObAudioUtil; cancelListener also cancels its
     * pending requests.
     */
    private ErrorHandlingSpiceManager audioSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Action code set by each handler just before a ContentActions is built, because that
     * constructor takes the current value.
     */
    private int lastAction = -1;
    private Resettable callback;

    private AudioBookInfo currentItem;
    private MessageDialogHelper loadingDialog;

    /**
     * The elements are copied into this fragment's own list, so later changes to the caller's list
     * are not seen. The callback is kept until onCreateView hands it to the RefreshController.
     */
    public AudioSampleFragment(int list, List<AudioBookInfo> items, Resettable callback) {
        this.listType = list;
        this.callback = callback;
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because it needs the activity and spiceManager. initLoadingDialog must also
        // run before onPause or requestSample, both of which use loadingDialog without a null
        // check.
        sampleHelper = new DeepLinkRouter2(getActivity(), spiceManager);
        initLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation comes first because setupRefresh and setupGrid both look up views in rootView.
        rootView = inflater.inflate(R.layout.fragmentAudioSample, container, false);
        setupRefresh(callback);
        setupGrid();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start is matched by shouldStop in onStop, so requests are only run while the
        // fragment is started.
        spiceManager.start(getActivity());
        audioSpiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        Log.d("Audio.Sample", "onPause");
        // The loading dialog is hidden when the fragment leaves the foreground so it is not left
        // on screen.
        loadingDialog.hide();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Clears the refresh indicator and releases the image loader's memory cache as the
        // fragment stops.
        setRefreshing(false);
        spiceManager.shouldStop();
        audioSpiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }


    private void setupRefresh(final Resettable callback) {
        // The swipe layout and the reset callback are wrapped in a RefreshController, which
        // setRefreshing uses later.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        refreshHelper = new RefreshController(getActivity(), refreshLayout, callback);
    }

    public void setRefreshing(boolean isRefreshing) {
        // setRefreshing may be called before onCreateView has created the controller, so a null
        // controller is skipped.
        if (refreshHelper != null)
            refreshHelper.stopRefreshing(isRefreshing);
    }

    private void setupGrid() {
        GridView gridView = (GridView) rootView.findViewById(R.id.audioGrid);
        // Resource id 0 is never inflated because getView builds its own views.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AudioItemView view = null;
                // Recycled views are reused; the cast holds because this adapter only ever returns
                // AudioItemView instances.
                if (convertView == null) {
                    view = new AudioItemView(getContext(), itemListener, spiceManager);
                } else
                    view = (AudioItemView) convertView;
                // Each view is rebound to the item at its position so recycled views show current
                // data.
                view.bind(items.get(position));

                return view;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a grid cell opens the book, passing its title as the section.
                itemListener.onItemSourceClicked(items.get(position), items.get(position).getTitle());
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 40 and 8 visible rows, totalLoaded is 48. An empty grid
                // gives 0 and returns, so an empty list never starts paging by itself.
                int totalLoaded = firstVisibleItem + visibleItemCount;
                if (totalLoaded == 0) return;

                // When the last row comes into view, the next page is requested. For example, with
                // 48 rows loaded the call is loadWidgets(48, 48). isLoadingMore stops repeated
                // scroll callbacks from sending the same page twice until setItems or a failed
                // page clears the flag.
                if (totalLoaded == totalItemCount && !isLoadingMore) {
                    isLoadingMore = true;
                    loadWidgets(totalItemCount, 48);
                }
            }
        });
    }

    public void invalidateList() {
        // Forces the grid to rebuild its views from items.
        if (adapter != null) adapter.notifyDataSetInvalidated();
    }

    /**
     * Loader
     */
    private void loadWidgets(int offset, int limit) {
        // Requests one page using the session key, the given offset and limit; the result is
        // handled on the listener below.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request = ObServiceContext.getInstance().requestAudioWidget(AppConfig.sessionKeyC, offset, limit);
        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(final ObAudioWidgetCoreRequestResult response) {
                handleWidgetResult(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                isLoadingMore = false;
            }

            private void handleWidgetResult(final ObAudioWidgetCoreRequestResult response) {
                // A null response or an empty page returns without calling setItems, so
                // isLoadingMore stays true and no further page is requested.
                if (response == null) return;
                if (response.getResult().getList().size() == 0) return;
                // The page is appended to the same list, and setItems then notifies the adapter
                // and clears the loading flag.
                items.addAll(response.getResult().getList());
                setItems(items);
            }
        });
    }

    public void setItems(List<AudioBookInfo> items) {
        // The list reference is replaced, not copied. From here on, the grid reflects any later
        // change to this list. Here and after a failed page, paging is enabled again.
        this.items = items;
        if (adapter != null) adapter.notifyDataSetChanged();
        isLoadingMore = false;
    }

    /**
     * Click
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        // Opening a book stops any sample first so it does not keep playing behind the next
        // screen.
        @Override
        public void onItemSourceClicked(AudioBookInfo item, String section) {
            stopPlayback();
            sampleHelper.openAudioBook(item, section);
        }

        @Override
        public void onLinkOpened(String name, String linkUrl) {
            stopPlayback();
            sampleHelper.openAudioWidget(linkUrl, name);
        }

        @Override
        public void onReplaceItem(AudioBookInfo item, String section, AudioBookInfo replacementItem, int position) {
            // The replacement item and its position are ignored; this behaves the same as
            // onItemSourceClicked.
            stopPlayback();
            sampleHelper.openAudioBook(item, section);
        }

        public void onAddToCollectionNone(AudioBookInfo item) {

        }

        @Override
        public void onItemClicked(AudioBookInfo item) {
            // A tap on the item that is already playing stops it and returns, so a second tap
            // toggles it off. A tap on another item stops the current sample and goes on to start
            // the new one.
            if (currentItem != null && currentItem.isActiveSample()) {
                stopPlayback();
                if (currentItem.getAudioId() == item.getAudioId()) {
                    return;
                }
            }

            currentItem = item;
            currentItem.setActiveSample(true);
            // currentSample keeps the last fetched detail. If its audio id matches, the network
            // request is skipped and playback is prepared directly, with a loading dialog that has
            // no cancel listener.
            if (currentSample != null && currentSample.getAudioId() == currentItem.getAudioId()) {
                loadingDialog.show(false, "Loading");
                preparePlayback();
            } else {
                requestSample();
            }
        }

        @Override
        public void onSelectCollection(String linkUrl, ActionMenu menuHolder) {
            // lastAction must be set before openAudioPage, which reads it when building
            // ContentActions.
            lastAction = 3;
            openAudioPage(linkUrl);
        }

        @Override
        public void onSelectCollectionWithPosition(String linkUrl, ActionMenu menuHolder, int position) {
            lastAction = 4;
            // Removes the wishlist entry for the link, using the audio content type and the code
            // just set.
            new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), lastAction, spiceManager).removeWishlistFromUrl(linkUrl);
        }

        @Override
        public void onAddToCollection(String linkUrl, ActionMenu menuHolder) {
            lastAction = 2;
            // One ContentActions instance runs three calls in order: it updates the wishlist state
            // shown in menuHolder, loads the share data, then loads the widget.
            ContentActions contentActions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), lastAction, spiceManager);
            contentActions.updateWishlistState(linkUrl, menuHolder);
            contentActions.loadAudioShare(linkUrl);
            contentActions.loadAudioWidget(linkUrl);
        }

        @Override
        public void onRemove(AudioBookInfo item) {
            stopPlayback();
            lastAction = 5;
            // Shows purchase options for the item; showBottomSheet stops playback again before
            // opening them.
            showBottomSheet(item);
        }

        @Override
        public void onRemoveDownload(AudioBookInfo item) {
            lastAction = 14;
            stopPlayback();
            // Opens the audiobook through audioSpiceManager with an opening dialog.
            ObAudioUtil.openAudiobook(getActivity(), item, audioSpiceManager, new OpeningDialog(getActivity()));
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String section) {
            lastAction = 7;
            // The link is opened with the section as its page title.
            openAudioWithTitle(item.getLinkUrl(), section);
        }

        @Override
        public void onDownload(AudioBookInfo item) {
            lastAction = 8;
            openAudioPage(item.getLinkUrl());
        }

        @Override
        public void onShare(AudioBookInfo item) {
            lastAction = 9;
            openAudioPage(item.getLinkUrl());
        }

        @Override
        public void onAddToPlaylist(AudioBookInfo item) {
            lastAction = 10;
            openAudioPage(item.getLinkUrl());
        }

        @Override
        public void onCopyLink(AudioBookInfo item) {
            lastAction = 15;
            openAudioPage(item.getLinkUrl());
        }

        @Override
        public void onReport(AudioBookInfo item) {
            // The item is kept in a final local so the request callback can show the library
            // dialog for it. Only registered sessions send the free-item request, with the account
            // token, the item's link id and 2. Otherwise the progress dialog is hidden at once and
            // nothing else happens.
            final AudioBookInfo audiobook = item;
            final MessageDialogHelper msgDialog = new MessageDialogHelper(getActivity());
            msgDialog.show(false, getString(R.string.addingToLibrary));
            if (UserManager.getInstance().getSession().isRegistered()) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioAccessResponse> request = UserManager.getInstance().getRestClient().getPurchaseService().getFreeItem(
                        UserManager.getInstance().getSession().getAccount().getToken(),
                        item.getLinkId(),
                        2);

                spiceManager.execute(request, new RequestListener<AudioAccessResponse>() {
                    @Override
                    public void onRequestSuccess(final AudioAccessResponse response) {
                        handleAddToLibrary(response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        msgDialog.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    private void handleAddToLibrary(AudioAccessResponse response) {
                        msgDialog.hide();
                        // The boolean in the response data decides the outcome. On true the user
                        // sees a toast and the added-to-library dialog; on false, only the failure
                        // toast.
                        if (response.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                            showAudiobookDialog(audiobook);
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
        public void onItemMenuClicked(AudioBookInfo item, View view) {
            // Opening the item menu behaves like tapping the item: it toggles its sample.
            onItemClicked(item);
        }
    };

    /**
     * Router for opening audiobooks and widget links; set in onCreate.
     */
    private DeepLinkRouter2 sampleHelper;

    /**
     * Among these callbacks only onCartClicked has a body. PurchaseFlow2's completion calls
     * onPurchaseFinished, which is empty here.
     */
    private FragmentListener fragmentListener = new FragmentListener() {

        @Override
        public void onBookClicked(BookInfo book, int position) {

        }

        @Override
        public void onCollectionChanged(String collection, boolean isRemoved) {

        }

        @Override
        public void onLinkClicked(String linkUrl, String section, int position) {

        }

        @Override
        public void onItemViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onAuthorViewClicked(View view, String authorLinkUrl, String authorName, int position) {

        }

        @Override
        public void onPublisherViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onCategoryViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onSeriesViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onBannerViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onPromotionViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onCollectionViewClicked(View view, String linkUrl, String section, int position) {

        }

        @Override
        public void onCartClicked() {
            // Shows the shared cart dialog with an empty tag.
            PurchaseCartFragment.getInstance().show(getFragmentManager(), "");
        }


        @Override
        public void onWidgetClicked(final WidgetInfo sliderInfo, final int position) {

        }

        @Override
        public void onHomeClicked() {

        }

        @Override
        public void onSearchClicked() {

        }

        @Override
        public void onLibraryClicked() {

        }

        @Override
        public void onSettingsClicked() {

        }

        @Override
        public void onLoginClicked() {

        }

        @Override
        public void onLogoutClicked() {

        }

        @Override
        public void onProfileClicked() {

        }

        @Override
        public void onNotificationsClicked() {

        }

        @Override
        public void onHelpClicked() {

        }

        @Override
        public void onAboutClicked() {

        }

        @Override
        public void onPurchaseFinished() {

        }


        @Override
        public void onTabSelected(int pos) {

        }

        @Override
        public void onAuthorContentClicked(int authorId, int contentId) {

        }

        @Override
        public void onWishlistClicked() {

        }

        @Override
        public void onHistoryClicked() {

        }

        @Override
        public void onDownloadsClicked() {

        }

        @Override
        public void onCategoriesClicked() {

        }

        @Override
        public void onRankingClicked() {

        }

        @Override
        public void onPromotionsClicked() {

        }

        @Override
        public void onCouponClicked() {

        }

        @Override
        public void onTopUpClicked() {

        }

        @Override
        public void onShareAppClicked() {

        }


        @Override
        public void onAuthorLinkClicked(String authorLinkUrl) {

        }
    };


    /**
     * When FragmentTabs.featureFlagQ is set, the screen's visibility is changed before the dialog
     * opens. The message is built as prefix, newline, quoted title, suffix; a title X gives
     * prefix, then "X" followed by the suffix. The positive button has an empty listener, and the
     * negative button stops the sample and opens the audiobook.
     */
    private void showAudiobookDialog(final AudioBookInfo mAudiobook) {
        if (FragmentTabs.featureFlagQ) {
            ScreenHolder.getInstance().getScreen().setVisibility(false, false);
        }

        Resources res = getActivity().getResources();
        String message = res.getString(R.string.addedToLibraryPrefix) + "\n\"" + mAudiobook.getTitle() + "\" " + res.getString(R.string.addedToLibrarySuffix);

        DialogHelper.showAlertDialog(getActivity(),
                true,
                res.getString(R.string.addedToLibraryTitle),
                message,
                res.getString(R.string.audiobookDialogPositive),
                res.getString(R.string.audiobookDialogNegative),
                false,
                true,
                new DialogHelper.PositiveClickListener() {
                    public void clickPositive() {
                    }
                },
                new DialogHelper.NegativeClickListener() {
                    public void clickNegative() {
                        stopPlayback();
                        ObAudioUtil.openAudiobook(getActivity(), mAudiobook, audioSpiceManager, new OpeningDialog(getActivity()));
                    }
                }
        );
    }

    /**
     * A new ContentActions is built on each call so it carries the current lastAction.
     */
    private void openAudioPage(String linkUrl) {
        ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), lastAction, spiceManager);
        contentActions.loadAudioWidget(linkUrl);
    }

    private void openAudioWithTitle(String linkUrl, String section) {
        ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), lastAction, spiceManager);
        // The page title is set before loading so the opened page shows the section.
        contentActions.setPageTitle(section);
        contentActions.loadAudioWidget(linkUrl);
    }

    private void initLoadingDialog() {
        // Creates the dialog only once, so repeated calls keep the same instance.
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    private void showBottomSheet(final AudioBookInfo mEBook) {
        stopPlayback();
        // The item is wrapped in an adapter for the purchase flow, and its options are shown in
        // the child fragment manager.
        new PurchaseFlow2(new ContentSnapshotInfoAdapter(mEBook), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
                fragmentListener.onPurchaseFinished();
            }
        }.showOptions(getChildFragmentManager());
    }

    /**
     * Same message and layout as showAudiobookDialog, but resources come from AppResourceUtils and
     * there is no positive listener.
     */
    private void showAudiobookPrompt(final AudioBookInfo mAudiobook) {
        if (FragmentTabs.featureFlagQ) {
            ScreenHolder.getInstance().getScreen().setVisibility(false, false);
        }

        Resources res = AppResourceUtils.resolveResources(getActivity());
        String message = res.getString(R.string.addedToLibraryPrefix) + "\n\"" + mAudiobook.getTitle() + "\" " + res.getString(R.string.addedToLibrarySuffix);

        DialogHelper.showAlertDialog(getActivity(),
                true,
                res.getString(R.string.addedToLibraryTitle),
                message,
                res.getString(R.string.audiobookDialogPositive),
                res.getString(R.string.audiobookDialogNegative),
                false,
                true,
                null,
                new DialogHelper.NegativeClickListener() {
                    public void clickNegative() {
                        stopPlayback();
                        ObAudioUtil.openAudiobook(getActivity(), mAudiobook, audioSpiceManager, new OpeningDialog(getActivity()));
                    }
                }
        );
    }

    /**
     * Player
     */
    private MusicService.OnPlaySampleAudio playSampleListener = new MusicService.OnPlaySampleAudio() {

        @Override
        public void playSample() {
            // When MusicService asks for a sample to play, it gets the current sample stopped
            // instead. The service then toggles its own audio, so music is not resumed here.
            wasMusicPlaying = false;
            stopPlayback();
        }
    };

    /**
     * Detail of the last fetched sample. It is kept after playback stops, which lets onItemClicked
     * replay the same audio id without a new request.
     */
    private AudioBookDetail currentSample;
    /**
     * Attached only to the dialog shown by requestSample. Cancelling it stops playback and cancels
     * pending requests on both managers, which also drops any page request in flight.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
            if (audioSpiceManager.getPendingRequestCount() > 0) {
                audioSpiceManager.cancelAllRequests();
            }
        }
    };
    /**
     * Taken from the shelf service when the fragment is constructed; requestSample builds its
     * detail request from it.
     */
    private WidgetRequests requestFactory = UserManager.getInstance().getRestClient().getShelfService();
    /**
     * Recorded in onPrepared from MusicService's state; stopPlayback and onCompletion read it to
     * decide whether to resume music.
     */
    private boolean wasMusicPlaying = false;

    /**
     * The item's active flag is cleared even when nothing is playing, so its view stops showing
     * the sample as active.
     */
    public void stopPlayback() {
        if (currentItem != null) {
            currentItem.setActiveSample(false);
        }
        // stop and reset run only while the player is playing. reset puts the MediaPlayer back in
        // its idle state, which setDataSource requires before the next sample. The sample player is
        // detached and music resumes if it was playing when the sample started.
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();
            if (MusicService.getInstance() != null) {
                MusicService.getInstance().setSamplePlayer(null, playSampleListener);
            }
            if (wasMusicPlaying) {
                MusicService.PlayIfAvailable();
            }
        }
    }

    /**
     * Every player call goes through the SamplePlayer singleton, so all samples share one
     * MediaPlayer.
     */
    private MediaPlayer getPlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }

    private void requestSample() {
        loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
        // The id is the last path segment of the link. For "a/b/123" the split has 3 parts and id
        // is "123". String.split drops trailing empty strings, so "a/b/123/" gives the same id. A
        // segment that is not a number makes parseInt throw NumberFormatException.
        int pos = currentItem.getLinkUrl().split("/").length;
        String id = currentItem.getLinkUrl().split("/")[pos - 1];
        currentItem.setId(Integer.parseInt(id));
        // The detail request is keyed by folder name and the item's audio id.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioBookDetailResponse> request = requestFactory.getAudio(StorageManager.folderName, "" + currentItem.getAudioId());

        // The cache key includes the audio id, and the constant is passed as RoboSpice's cache
        // expiry duration. A repeat request for the same audio id within that window can be served
        // from cache.
        spiceManager.execute(request, "audiosample" + currentItem.getAudioId(), AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<AudioBookDetailResponse>() {

                    @Override
                    public void onRequestSuccess(AudioBookDetailResponse response) {
                        handleSampleResponse(response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // On failure the loading dialog is hidden and the item is no longer active.
                        Log.d("Audio.Sample", "REQUEST FAILED");
                        loadingDialog.hide();
                        currentItem.setActiveSample(false);
                        Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
                    }

                    private void handleSampleResponse(AudioBookDetailResponse response) {
                        // The detail is stored before playback is prepared, because
                        // preparePlayback reads the sample URL from currentSample.
                        currentSample = response.getData();
                        preparePlayback();
                    }
                }
        );
    }

    private void preparePlayback() {
        try {
            // setDataSource is valid only on an idle player, so the player is reset first.
            // prepareAsync returns at once, and onPrepared below does the actual start.
            getPlayer().reset();
            getPlayer().setDataSource(currentSample.getSampleFileUrl());
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");

            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Registers the sample player with MusicService. The music state is read
                    // before SleepIfAvailable runs, so wasMusicPlaying reflects the state from
                    // before the sample. With no service instance, wasMusicPlaying keeps its
                    // earlier value.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mp, playSampleListener);
                        if (MusicService.getInstance().isPlaying()) {
                            wasMusicPlaying = true;
                        } else {
                            wasMusicPlaying = false;
                        }
                    }
                    MusicService.SleepIfAvailable();
                    mp.start();
                    // The loading dialog stays up until the player is prepared and started.
                    loadingDialog.hide();
                }
            });

            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a sample ends on its own, the sample player is detached and music is
                    // resumed, just as in stopPlayback.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, playSampleListener);
                    }
                    if (wasMusicPlaying) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });

        } catch (IOException e) {
            // setDataSource can throw IOException. The dialog is then hidden and the item is
            // marked inactive so its view returns to idle.
            e.printStackTrace();
            loadingDialog.hide();
            currentItem.setActiveSample(false);
        }
    }
}
