/*
 * Shows a catalog of audiobook widgets, fetches their prices and plays short samples on a shared
 * MediaPlayer. onStart starts the spice manager and loads the widget list once, either directly or
 * after fetching the widget package; a valid result fills the AudioBookCatalogView and then
 * triggers a price lookup whose results are written back into the same items. Clicking an item
 * fetches its detail and plays its sample, while nearly every other action first calls
 * rebuildContentFrame to stop any playing sample before it navigates. The loading state lives in
 * loaded, reloadPending and the cached sampleData, which these callbacks share.
 */
package melnevex.libv3.ui.featuredaudio;
import melnevex.libv3.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.audiobook.AudioBookCatalogView;
import melnevex.libv3.ui.audiobook.ItemActionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.item.info.ContentSnapshotInfoAdapter;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.SamplePlayer;

public class FeatureAudioFragment extends AnalyticsFragment2 {

    /**
     * Each listener action writes its own code here before building a ContentActions, because
     * ContentActions reads the value at construction; it starts at -1 until some action sets it.
     */
    private int sourceType = -1;
    private AudioBookCatalogView adapter;
    /**
     * Single request manager for every network call in this fragment; it is started in onStart and
     * asked to stop in onStop, so requests are expected between those calls.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private DeepLinkRouter2 sampleHelper;
    private String logTag = "FeatureAudioFragment :";

    /**
     * Becomes true only after a widget result passes isValidResult, so onStart retries loading on
     * every start until one load succeeds.
     */
    private boolean loaded;
    private WidgetRequests requestFactory = UserManager.getInstance().getRestClient().getShelfService();
    private Runnable pendingRunnable = null;
    private MessageDialogHelper progressDialog;
    /**
     * Set by reload so the next widget result is shown through showBooks instead of the normal
     * replaceBooks path; it is cleared when that result arrives.
     */
    private boolean reloadPending;
    private TabCallbacks tabCallbacks;

    /**
     * Maps a purchase product code to every catalog item that carries it, so one returned price
     * can be applied to several items that share a code.
     */
    private Map<String, List<AudioBookInfo>> audioByCode = new HashMap<>();

    /**
     * Latest widget list from the server; price updates mutate these items in place and then
     * redraw this list.
     */
    private List<AudioBookInfo> audioList = new ArrayList<>();
    private boolean visibleFlag;

    public FeatureAudioFragment() {
    }

    public FeatureAudioFragment(TabCallbacks tabCallbacks) {
        this.tabCallbacks = tabCallbacks;
    }

    /**
     * Runs when the user cancels the sample-loading dialog: it stops any playing sample and
     * cancels outstanding requests so a late detail response cannot start playback.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            rebuildContentFrame();
            if (spiceManager.getPendingRequestCount() > 0) {
                spiceManager.cancelAllRequests();
            }
        }
    };

    /**
     * Records whether the background MusicService was playing when a sample started, so completion
     * knows whether to resume it.
     */
    private boolean resumeAfterSample = false;

    /**
     * Detail of the last sample fetched; it is reused when the same audio id is clicked again,
     * which avoids a second request.
     */
    private AudioBookDetail sampleData;
    /**
     * Item whose sample is playing or loading; its active-sample flag is what onItemClicked reads
     * to decide whether a click toggles playback off.
     */
    private AudioBookInfo currentAudio;
    private AudioBookInfo nextAudio;
    /**
     * Bridges catalog gestures to navigation, sample playback and library actions; the navigation
     * handlers stop the current sample before they leave the screen.
     */
    private ItemActionListener audioListener = new ItemActionListener() {

        @Override
        public void onItemSourceClicked(AudioBookInfo item, String id) {
            rebuildContentFrame();
            sampleHelper.openAudioBook(item, id);
        }

        @Override
        public void onLinkOpened(String linkUrl, String title) {
            rebuildContentFrame();
            sampleHelper.openAudioWidget(linkUrl, title);
        }

        @Override
        public void onReplaceItem(AudioBookInfo item, String id, AudioBookInfo newItem, int index) {
            rebuildContentFrame();
            sampleHelper.openAudioBook(item, id);
        }

        @Override
        public void onItemMenuClicked(AudioBookInfo item, View v) {
            onItemClicked(item);
        }

        @Override
        public void onToggleFavorite(AudioBookInfo item) {
        }

        @Override
        public void onItemClicked(final AudioBookInfo item) {
            // A click while a sample is active stops it first; clicking the same item again (same
            // audio id) or passing null only stops it, which gives toggle behavior.
            if (currentAudio != null && currentAudio.isActiveSample()) {
                rebuildContentFrame();
                if (item == null || currentAudio.getAudioId() == item.getAudioId()) {
                    return;
                }
            }

            if (item == null)
                return;

            currentAudio = item;
            currentAudio.setActiveSample(true);

            // If sampleData already belongs to this audio id, playback starts from the cached
            // detail; otherwise loadSample requests it and plays on success.
            if (sampleData != null && (sampleData.getAudioId() == currentAudio.getAudioId())) {
                progressDialog.show(false, "Loading");
                playSample3();
            } else {
                loadSample();
            }
        }

        @Override
        public void onSelectCollection(String strCollectionName, ActionMenu action) {
            sourceType = 3;
            openAudio(strCollectionName);
        }

        @Override
        public void onSelectCollectionWithPosition(String strCollectionName, ActionMenu action, int position) {
            sourceType = 4;
            // This action and onAddToCollection each build their own ContentActions with the
            // sourceType just set, so the code must be assigned first.
            final ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
            contentActions.removeWishlistFromUrl(strCollectionName);

        }

        @Override
        public void onAddToCollection(String strCollectionName, ActionMenu action) {
            sourceType = 2;
            final ContentActions contentActions = new ContentActions(getActivity(), ContentType.BOOK.getIntValue(), sourceType, spiceManager);
            contentActions.updateWishlistState(strCollectionName, action);
            contentActions.loadAudioShare(strCollectionName);
            contentActions.loadAudioWidget(strCollectionName);

        }

        @Override
        public void onRemove(AudioBookInfo item) {
            // Stops any sample, then opens the purchase options sheet for the item through
            // showSampleDialog.
            sourceType = 5;
            rebuildContentFrame();
            showSampleDialog(item);
        }

        @Override
        public void onSelectSource(AudioBookInfo item, String strCollectionName) {
            sourceType = 7;
            openAudioWithTitle(item.getLinkUrl(), strCollectionName);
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
            sourceType = 14;
            rebuildContentFrame();
            // Opens the audiobook through ObAudioUtil, with an OpeningDialog passed in for
            // progress.
            ObAudioUtil.openAudiobook(getActivity(), item, spiceManager, new OpeningDialog(getActivity()));

        }

        @Override
        public void onReport(final AudioBookInfo item) {
            final MessageDialogHelper helper = new MessageDialogHelper(getActivity());
            helper.show(false, getString(R.string.add_to_library_progress));

            // When no user is logged in, the progress dialog shown above is hidden again.
            if (UserManager.getInstance().getSession().isRegistered()) {
                // Requests the item for free with the session token and the item's link id; this
                // branch runs only for a registered session.
                SpiceRequest request = UserManager.getInstance()
                        .getRestClient()
                        .getPurchaseService()
                        .getFreeItem(UserManager.getInstance().getSession().getAccount().getToken(), item.getLinkId(), 2);
                spiceManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object resultParam) {

                        AudioAccessResponse response = (AudioAccessResponse) resultParam;
                        handleResponse(response);

                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        helper.hide();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    public void handleResponse(AudioAccessResponse response) {
                        helper.hide();

                        // The response's boolean value decides success; on true the user is told
                        // and offered the added-to-library dialog.
                        if (response.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                            showPurchaseDialog(item);
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            } else {
                helper.hide();
            }

        }

    };

    /**
     * Handed to the catalog view so its reset request triggers a forced reload of the widget list.
     */
    private Resettable reloadListener = new Resettable() {
        @Override
        public void reset() {
            reload();
        }
    };

    /**
     * Registered with MusicService alongside the sample player; when the service calls playSample,
     * the local sample is stopped.
     */
    private MusicService.OnPlaySampleAudio samplePlayListener = new MusicService.OnPlaySampleAudio() {
        @Override
        public void playSample() {
            rebuildContentFrame();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sampleHelper and progressDialog are created here; onPause, onStop and every listener
        // dereference them, so they rely on onCreate having run first.
        sampleHelper = new DeepLinkRouter2(getActivity(), spiceManager);
        Crashlytics.setString("Current_Screen", "Book Featured");
        initProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The catalog view is built once and returned again on later view creations, so its
        // contents and listener survive view recreation.
        if (adapter == null) {
            adapter = new AudioBookCatalogView(getActivity(), ContentType.BOOK.getIntValue(), reloadListener, spiceManager);
           adapter.setListener(audioListener);
            return adapter;
        } else {
            return adapter;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Audio.Sample", "onStart");
        // The spice manager is bound to the activity before any request, since loading below
        // executes requests through it.
        spiceManager.start(getActivity());
        if (!loaded) {

            // A non-null but empty widget key sends loading through loadWidgetPackage first, whose
            // success calls loadAudioWidget; otherwise the widget list is requested directly.
            if (AppConfig.audioWidgetKey != null && AppConfig.audioWidgetKey.isEmpty())
                loadWidgetPackage();
            else
                loadAudioWidget();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }



    @Override
    public void onPause() {
        Log.d("Audio.Sample", "onPause");
        // Hiding the progress dialog on pause keeps it from being left showing when the fragment
        // is no longer in the foreground.
        progressDialog.hide();
        super.onPause();
    }


    @Override
    public void onStop() {
        progressDialog.hide();
        // Stops request processing and frees the image loader's memory cache when the fragment
        // leaves the screen.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MyFragment", "detatch");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("MyFragment", "attatch");
    }

    private void loadWidgetPackage() {

        // Fetches the widget package and chains into loadAudioWidget only on success; a failure
        // does nothing, so loaded stays false and the next onStart tries again.
        ObServiceContext.getInstance().startGetAudioWidgetPackage(spiceManager, new RequestListener() {
            @Override
            public void onRequestSuccess(Object arg0) {
                loadAudioWidget();
            }

            @Override
            public void onRequestFailure(SpiceException arg0) {

            }
        });

    }

    private void loadAudioWidget() {

        // Returns without requesting when the key is non-null and empty.
        if (AppConfig.audioWidgetKey != null && AppConfig.audioWidgetKey.isEmpty())
            return;

        SpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppConfig.audioWidgetKey);

        // The key doubles as the cache key, so within CACHE_DURATION a cached result is returned
        // instead of a network call; reload removes that entry to force a fetch.
        spiceManager.execute(request, AppConfig.audioWidgetKey, AppConfig.Timeouts.CACHE_DURATION, new RequestListener() {

            @Override
            public void onRequestSuccess(Object resultParam) {
                final ObAudioWidgetCoreRequestResult response = (ObAudioWidgetCoreRequestResult) resultParam;

                onWidgetLoaded(response);


            }

            public void onWidgetLoaded(final ObAudioWidgetCoreRequestResult response) {

                // An invalid result has already shown the fetch error inside isValidResult, so
                // this just stops.
                if (!isValidResult(response)) {
                    return;
                }
                loaded = true;

                audioList = response.getResult().getWidgets();

                // After a reload the list is shown via showBooks; a first load hides the progress
                // dialog and uses replaceBooks. Both paths then request prices for the new list.
                if (reloadPending) {
                    reloadPending = false;
                    adapter.showBooks(audioList);
                    requestPrices(audioList);
                }else {
                    progressDialog.hide();
                    adapter.replaceBooks(audioList);
                    requestPrices(audioList);
                }




            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                showFetchError();
            }
        });

    }

    /**
     * For each returned price, looks up every item mapped to its code and stores the parsed price
     * on it, then redraws audioList, which holds those same item objects.
     */
    private void applyPrices(List<PriceInfo> priceInfos, Map<String, List<AudioBookInfo>> audioByCode) {
        for (PriceInfo price : priceInfos) {
            List<AudioBookInfo> audios = audioByCode.get(price.getCode());
            for (AudioBookInfo audio : audios) {
                audio.setPriceInfo(price.parseToolderPrice());
                Log.i(logTag, "onRequestPriceSuccess : price " + price.getPriceText());
            }
        }


        // Both replaceBooks and updateBooks are called with the now-priced list so the view shows
        // the new prices.
        adapter.replaceBooks(audioList);
        adapter.updateBooks(audioList);

    }

    /**
     * Collects product codes from the items nested in each widget, records which items use each
     * code, then asks AudioPriceService for all codes in one call.
     */
    private void requestPrices(List<AudioBookInfo> audios) {

        AudioPriceService audioPriceService = new AudioPriceService(getActivity(), spiceManager);
        final ArrayList<String> codes = new ArrayList<>();

        final List<PriceInfo> priceInfos = new ArrayList<>();

        for (int i = 0; i < audios.size(); i++) {

            // Each top-level entry is a widget whose getWidgets holds the actual items; items with
            // a null or empty product code are skipped and get no price.
            for (AudioBookInfo audio : audios.get(i).getWidgets()) {
                String code = audio.getPaysBuyProductId();
                if (code != null && !code.isEmpty()) {
                    codes.add(code);
                    // Items sharing a code share one list, e.g. items A and B with code X give {X:
                    // [A, B]} and codes [X, X], and a single price for X is then set on both.
                    List<AudioBookInfo> priceItems = audioByCode.get(code);
                    if (priceItems == null) {
                        priceItems = new ArrayList<>();
                        audioByCode.put(code, priceItems);
                    }
                    priceItems.add(audio);

                    Log.i(logTag, "Mapping : " + code + " \n with : " + audio.getTitle() + " \n and Free value is " + audio.isFree());
                }
            }


        }



        // On success the prices are applied to the mapped items; on error only a log line is
        // written and the items keep whatever price they had.
        audioPriceService.fetchAudioPrices(codes, new AudioPriceService.AudioPriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> priceItems) {
                priceInfos.clear();
                priceInfos.addAll(priceItems);

                Log.i(logTag, "onRequestPriceSuccess : ");


                applyPrices(priceItems, audioByCode);


            }

            @Override
            public void onError() {
                Log.i(logTag, "onRequestPriceFail");

            }
        });



    }


    /**
     * Forces a fresh widget fetch and marks the result as a reload; the fetch path follows the
     * same empty-key choice as onStart.
     */
    private void reload() {
        reloadPending = true;
        // force fetch
        spiceManager.removeDataFromCache(ObAudioWidgetCoreRequestResult.class, AppConfig.audioWidgetKey);
        if (AppConfig.audioWidgetKey != null && AppConfig.audioWidgetKey.isEmpty())
            loadWidgetPackage();
        else
            loadAudioWidget();

    }


    /**
     * Creates the shared progress dialog only once, so repeated calls keep the same instance.
     */
    private void initProgress() {
        if (progressDialog == null) {
            progressDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Collapses the screen panel when that mode is enabled, then shows an alert whose negative
     * button stops the sample and opens the audiobook; the positive button does nothing.
     */
    private void showPurchaseDialog(AudioBookInfo audioBookInfo) {
        if (FragmentTabs.screenPanelEnabled) {
            ScreenHolder.getInstance().getScreen().setExpanded(false, false);
        }

        final AudioBookInfo item = audioBookInfo;
        Resources res = getActivity().getResources();
        // For a title Foo the message is the prefix string, a newline, "Foo" in quotes plus a
        // space, then the suffix string.
        String title = res.getString(R.string.added_to_library_prefix) + "\n" + "\"" + audioBookInfo.getTitle() + "\" " + res.getString(R.string.added_to_library_suffix);
        DialogHelper.showAlertDialog(getActivity(), true, res.getString(R.string.added_to_library_title),
                title, res.getString(R.string.added_to_library_positive), res.getString(R.string.added_to_library_negative), false, true,
                new DialogHelper.PositiveClickListener() {
                    @Override
                    public void clickPositive() {


                    }
                }, new DialogHelper.NegativeClickListener() {
                    @Override
                    public void clickNegative() {
                        rebuildContentFrame();
                        ObAudioUtil.openAudiobook(getActivity(), item, spiceManager, new OpeningDialog(getActivity()));

                    }
                });

    }

    /**
     * Opens a widget URL through a fresh ContentActions that carries the sourceType set by the
     * calling listener.
     */
    private void openAudio(String url) {
        new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager).loadAudioWidget(url);
    }

    /**
     * Same as openAudio, but the page title is set before the widget loads.
     */
    private void openAudioWithTitle(String url, String title) {
        final ContentActions contentActions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
        contentActions.setPageTitle(title);
        contentActions.loadAudioWidget(url);
    }


    /**
     * Shows the error toast and hides the progress dialog so the loading indicator does not stay
     * up after a failed load.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        progressDialog.hide();
    }

    /**
     * A null result or null widget list fails the check; a null response itself throws inside the
     * try and is caught, so it also fails with the error shown.
     */
    private boolean isValidResult(ObAudioWidgetCoreRequestResult result) {
        try {
            if (result.getResult() == null
                    || result.getResult().getWidgets() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception e) {
            showFetchError();
            return false;
        }
        return true;
    }

    /**
     * Stops any sample and shows the purchase options sheet for the book in the child fragment
     * manager; completing a purchase triggers no extra action here.
     */
    private void showSampleDialog(AudioBookInfo book) {


        rebuildContentFrame();

        PurchaseFlow2 flow = new PurchaseFlow2(new ContentSnapshotInfoAdapter(book), getActivity(), spiceManager) {
            @Override
            public void onPurchaseComplete() {
            }
        };
        flow.showOptions(getChildFragmentManager());
    }


    /**
     * Clears the current item's active-sample flag and, if the shared player is playing, stops and
     * resets it so a new data source can be set later.
     */
    public void rebuildContentFrame() {
        if (currentAudio != null) {
            currentAudio.setActiveSample(false);
        }

        if (getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();

        }

    }


    /**
     * Every sample uses the one MediaPlayer held by the SamplePlayer singleton, so stopping it
     * here also stops samples started elsewhere through it.
     */
    private MediaPlayer getPlayer() {
        return SamplePlayer.getInstance().getMediaPlayer();
    }


    /**
     * Shows a cancellable loading dialog, takes the numeric id from the link, requests the audio
     * detail and plays its sample on success.
     */
    private void loadSample() {
        progressDialog.showWithCancelListener(false, "Loading", cancelListener);

        // the audio id is the last path segment of the link
        String[] urlSplit = currentAudio.getLinkUrl().split("/");
        int length = urlSplit.length;
        // For a link ending in /123 the split ends with "123", and parseInt stores 123 as the
        // item's id.
        String strId = currentAudio.getLinkUrl().split("/")[length - 1];
        currentAudio.setId(Integer.parseInt(strId));
        SpiceRequest request = requestFactory.getAudio(StorageManager.folderName, currentAudio.getAudioId() + "");

        // The detail is cached under "audiosample" plus the id, e.g. audiosample123, for
        // CACHE_DURATION.
        spiceManager.execute(request, "audiosample" + currentAudio.getAudioId(), AppConfig.Timeouts.CACHE_DURATION, new RequestListener() {


            @Override
            public void onRequestSuccess(Object resultParam) {
                AudioBookDetailResponse response = (AudioBookDetailResponse) resultParam;
                onDetailLoaded(response);

            }

            // On failure the dialog is hidden and the item's active flag is cleared, so the next
            // click starts a fresh load instead of toggling off.
            @Override
            public void onRequestFailure(SpiceException exception) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                progressDialog.hide();
                currentAudio.setActiveSample(false);
                Toast.makeText(getActivity(), "Fail to load sample", Toast.LENGTH_LONG).show();
            }
            public void onDetailLoaded(AudioBookDetailResponse response) {
                sampleData = response.getData();
                playSample3();
            }

        });

    }

    /**
     * The data source must be set while the shared MediaPlayer is idle, so the player is reset
     * first.
     */
    private void playSample3() {
        try {
            getPlayer().reset();
            getPlayer().setDataSource(sampleData.getSampleFileUrl());


            // Preparation runs asynchronously; playback starts only in the prepared callback set
            // next.
            getPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");

            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {

                    // When MusicService exists, the sample player is registered with it and
                    // whether the service was playing is remembered so it can be resumed after the
                    // sample.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(player, samplePlayListener);
                        if (MusicService.getInstance().isPlaying()) {
                            resumeAfterSample = true;
                        } else {
                            resumeAfterSample = false;
                        }

                    }

                    // MusicService.SleepIfAvailable is called before the sample starts, then the
                    // progress dialog is hidden.
                    MusicService.SleepIfAvailable();
                    player.start();

                    progressDialog.hide();
                }
            });
            // On completion the sample player is unregistered from MusicService, and background
            // playback resumes only if it was playing when the sample started.
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {

                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, samplePlayListener);


                    }
                    if (resumeAfterSample) {
                        MusicService.PlayIfAvailable();
                    }
                }
            });
        } catch (IOException ex) {
            // A data-source error hides the dialog and clears the active flag so the item can be
            // tried again.
            ex.printStackTrace();
            progressDialog.hide();
            currentAudio.setActiveSample(false);
        }
    }

    @Override
    protected void onContentRebuilt() {

    }

    /**
     * Observer callback for analytics events: REFRESH shows the refresh indicator and forces a
     * reload, and STOP_AUDIO_SAMPLE stops any playing sample.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) data;
            if (event.getType() == AnalyticsEvent.REFRESH) {
                adapter.setRefreshing(true);
                reload();
            } else if (event.getType() == AnalyticsEvent.STOP_AUDIO_SAMPLE) {
                rebuildContentFrame();
            }
        }

    }

}
