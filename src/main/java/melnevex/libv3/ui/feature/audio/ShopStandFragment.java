/*
 * Shows a shop stand screen for one content type by choosing a layout from that type and filling
 * its container with a child fragment built from fetched data. For audio, it loads a list of audio
 * items, sometimes after a package request, and shows them in an audio fragment. It then groups
 * the items by product code, fetches their prices, writes the prices back onto the items and hands
 * the list to that fragment again. For other types, it fetches a default widget, takes the id of
 * its first sub-widget and fetches that widget, then shows it as a grid or a sectioned child
 * depending on an integer resource. The request manager is started in onStart, which also triggers
 * the first load unless data is already loaded, and is asked to stop in onStop; refresh clears
 * cached widget results and reloads, updating existing children in place.
 */
package melnevex.libv3.ui.feature.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.service.audio.AudioPriceService;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class ShopStandFragment extends Fragment {
    /**
     * Id of the widget fetched first for non-audio types; the id of its first sub-widget names the
     * widget actually shown, and refresh also uses it to build a cache key.
     */
    private static final String DEFAULT_WIDGET_ID = "0.bandapp";

    /**
     * Inflated once and kept, so a recreated view gets the same instance back; stays null if
     * contentType matches none of the listed types.
     */
    private View rootView;
    private int contentType;
    /**
     * Set once a first, non-refresh load has shown data, and onStart skips loading while it is
     * true; refresh clears it.
     */
    private boolean dataLoaded;
    private TabCallbacks callback;
    /**
     * Set by refresh and cleared by the next successful result handler; while it is set, those
     * handlers return without setting dataLoaded, so after a refresh the next onStart loads again.
     */
    private boolean isRefreshing;
    private WidgetGridFragment widgetGridFragment;
    private WidgetSectionFragment widgetSectionFragment;
    private AudioSampleFragment audioWidgetFragment;
    /**
     * Executes every request in this class and is handed to AudioPriceService too; started in
     * onStart and asked to stop in onStop.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Cleared before each audio request and refilled from its result; the same instance is passed
     * to AudioSampleFragment and to fetchPrices.
     */
    private List<AudioBookInfo> audioItems = new ArrayList<>();
    /**
     * Id of the sub-widget last resolved by loadDefaultWidget; empty until then.
     */
    private String widgetId = "";
    /**
     * Given to every child fragment so that a child can trigger a full reload of this stand.
     */
    private Resettable refreshListener = new Resettable() {
        @Override
        public void reset() {
            refresh();
        }
    };

    // Audio items grouped by their product code, used to apply fetched prices
    private Map<String, List<AudioBookInfo>> itemsByCode = new HashMap<>();


    /**
     * A public no-argument constructor lets the system recreate the fragment; contentType is then
     * 0 and callback null.
     */
    public ShopStandFragment() {

    }

    /**
     * contentType is the int value of a ContentType; neither argument is stored in a Bundle, so
     * they are only set when the fragment is built through this constructor.
     */
    public ShopStandFragment(int contentType, TabCallbacks callback) {
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags crash reports with the name of the current screen.
        Crashlytics.setString("Current_Screen","Shop New Stand");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuse the view inflated on an earlier call; BOOK, DISNEYBOOK and NOVEL all share the
        // book layout.
        if (rootView == null) {
            if (contentType == ContentType.BOOK.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_book, container, false);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_magazine, container, false);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_newspaper, container, false);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_audio, container, false);
            } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_book, container, false);
            } else if (contentType == ContentType.NOVEL.getIntValue()) {
                rootView = inflater.inflate(R.layout.fragment_shop_stand_book, container, false);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started before loadData, since every load path executes its requests on this manager.
        spiceManager.start(getActivity());

        if (!dataLoaded) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        // Ask the manager to stop and drop cached bitmaps from memory while the screen is not
        // visible.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * A successful result is valid only if it has a non-empty sub-widget list whose first entry
     * has a non-null, non-empty id; anything else ends in the error toast instead of a second
     * request.
     */
    private void loadDefaultWidget() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(DEFAULT_WIDGET_ID);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(final WidgetRequestResult widgetRequestResult) {
                handleResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            private void handleResult(WidgetRequestResult widgetRequestResult) {
                // isValidResult has already shown the toast when it returns false.
                if (!isValidResult(widgetRequestResult)) return;
                if (widgetRequestResult.getResult().getSubListSubwidgets().isEmpty()) {
                    showFetchError();
                    return;
                }

                // Success!
                String tmpWidgetId = widgetRequestResult.getResult().getSubListSubwidgets().get(0).getId();
                if (tmpWidgetId == null || tmpWidgetId.isEmpty()) {
                    showFetchError();
                    return;
                }

                widgetId = tmpWidgetId;
                loadWidget(widgetId);
            }
        });

    }

    /**
     * Requests audio widget entries with the session key and the arguments 0 and 25, passing the
     * session key as cache key and five minutes as the cache expiry.
     */
    private void loadAudioWidget() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(
                AppConfig.sessionKeyC, 0, 25
        );
        // Cleared before the request so the incoming result replaces the previous items instead of
        // being appended to them.
        audioItems.clear();
        spiceManager.execute(request,
                AppConfig.sessionKeyC, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<ObAudioWidgetCoreRequestResult>() {
                    @Override
                    public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
                        handleAudioResult(result);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                    }

                    private void handleAudioResult(ObAudioWidgetCoreRequestResult widgetRequestResult) {
                        // The loading view is hidden before any check, so a null or empty result
                        // still removes it.
                        rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
                        if (widgetRequestResult == null) return;

                        // With no entries, audioItems stays empty and neither the audio fragment
                        // nor the prices are updated.
                        if (widgetRequestResult.getResult().getWidgets().size() == 0) {
                            return;
                        }

                        audioItems.addAll(widgetRequestResult.getResult().getWidgets());

                        // Success!
                        if (isRefreshing) {
                            // Both branches show and price the items; only the first-load branch
                            // also sets dataLoaded.
                            isRefreshing = false;

                            showAudioFragment(widgetRequestResult);
                            fetchPrices(audioItems);
                            return;
                        }

                        showAudioFragment(widgetRequestResult);
                        fetchPrices(audioItems);
                        dataLoaded = true;
                    }
                });
    }

    /**
     * Audio content takes the audio path; every other type goes through the default widget.
     */
    private void loadData() {
        if (contentType == ContentType.AUDIO.getIntValue()) {
            // When the session key is non-null but empty, the audio package request runs first and
            // the audio widget loads only once it succeeds; a null or non-empty key loads the
            // widget directly.
            if (AppConfig.sessionKeyC != null && AppConfig.sessionKeyC.isEmpty()) {
                ObServiceContext.getInstance().startGetAudioWidgetPackage(spiceManager, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        loadAudioWidget();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                    }
                });
            } else {
                loadAudioWidget();
            }
        } else {
            loadDefaultWidget();
        }
    }

    /**
     * The parameter shadows the field of the same name, which loadDefaultWidget has already set to
     * this value.
     */
    private void loadWidget(String widgetId) {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            private void handleResult(WidgetRequestResult widgetRequestResult) {
                // Hidden before validation, so an invalid result still clears the loading view.
                rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
                if (!isValidResult(widgetRequestResult)) return;

                // Success!
                if (isRefreshing) {
                    isRefreshing = false;

                    showWidgetByType(widgetRequestResult);
                    return;
                }

                showWidgetByType(widgetRequestResult);
                dataLoaded = true;
            }
        });
    }

    /**
     * Drops the cached results of both the default widget and the resolved widget so that the
     * reload does not reuse them, then loads again with the flags set for a refresh.
     */
    private void refresh() {
        dataLoaded = false;
        isRefreshing = true;

        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + DEFAULT_WIDGET_ID);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + widgetId);
        loadData();
    }

    /**
     * The first call creates the grid child and places it in the container that matches
     * contentType; later calls push the new sub-widget list into the existing child instead of
     * replacing it.
     */
    private void showWidgetGridFragment(WidgetRequestResult widgetRequestResult) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (widgetGridFragment == null) {
            widgetGridFragment = new WidgetGridFragment(contentType, widgetRequestResult, refreshListener);
            if (contentType == ContentType.BOOK.getIntValue()) {
                fragmentTransaction.replace(R.id.book_widget_container, widgetGridFragment);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                fragmentTransaction.replace(R.id.magazine_widget_container, widgetGridFragment);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                fragmentTransaction.replace(R.id.newspaper_widget_container, widgetGridFragment);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                fragmentTransaction.replace(R.id.audio_widget_container, widgetGridFragment);
            }
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else {
            // The existing child keeps the result it was created with; only its sub-widget list is
            // swapped here before the grid is invalidated.
            widgetGridFragment.setWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
            widgetGridFragment.invalidateGrid();
            widgetGridFragment.setRefreshing(true);
        }
    }

    /**
     * This follows the same create-once-then-update pattern as showWidgetGridFragment, but uses the
     * section layout.
     */
    private void showWidgetSectionFragment(WidgetRequestResult widgetRequestResult) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (widgetSectionFragment == null) {
            widgetSectionFragment = new WidgetSectionFragment(contentType, widgetRequestResult, refreshListener);
            if (contentType == ContentType.BOOK.getIntValue()) {
                fragmentTransaction.replace(R.id.book_widget_container, widgetSectionFragment);
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                fragmentTransaction.replace(R.id.magazine_widget_container, widgetSectionFragment);
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                fragmentTransaction.replace(R.id.newspaper_widget_container, widgetSectionFragment);
            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                fragmentTransaction.replace(R.id.audio_widget_container, widgetSectionFragment);
            }
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else {
            // Unlike the grid branch, the section child is updated through its own refresh call
            // after receiving the new list.
            widgetSectionFragment.setWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
            widgetSectionFragment.refresh();
            widgetSectionFragment.setRefreshing(true);
        }
    }

    private void showBookWidget(WidgetRequestResult widgetRequestResult) {
        // A resource value of 1 selects the grid child and 2 the section child; any other value
        // shows nothing.
        int style = getResources().getInteger(R.integer.book_widget_style);
        if (style == 1) {
            showWidgetGridFragment(widgetRequestResult);
        } else if (style == 2) {
            showWidgetSectionFragment(widgetRequestResult);
        }
    }

    private void showMagazineWidget(WidgetRequestResult widgetRequestResult) {
        // Same choice as for books, read from the magazine style resource.
        int style = getResources().getInteger(R.integer.magazine_widget_style);
        if (style == 1) {
            showWidgetGridFragment(widgetRequestResult);
        } else if (style == 2) {
            showWidgetSectionFragment(widgetRequestResult);
        }
    }

    private void showNewspaperWidget(WidgetRequestResult widgetRequestResult) {
        // Same choice as for books, read from the newspaper style resource.
        int style = getResources().getInteger(R.integer.newspaper_widget_style);
        if (style == 1) {
            showWidgetGridFragment(widgetRequestResult);
        } else if (style == 2) {
            showWidgetSectionFragment(widgetRequestResult);
        }
    }

    private void showAudioWidget(WidgetRequestResult widgetRequestResult) {
        // Same choice as for books, read from the audio style resource.
        int style = getResources().getInteger(R.integer.audio_widget_style);
        if (style == 1) {
            showWidgetGridFragment(widgetRequestResult);
        } else if (style == 2) {
            showWidgetSectionFragment(widgetRequestResult);
        }
    }

    /**
     * DISNEYBOOK and NOVEL match no branch, so a widget result for them is not shown.
     */
    private void showWidgetByType(WidgetRequestResult widgetRequestResult) {
        if (contentType == ContentType.BOOK.getIntValue()) {
            showBookWidget(widgetRequestResult);
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            showMagazineWidget(widgetRequestResult);
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            showNewspaperWidget(widgetRequestResult);
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            showAudioWidget(widgetRequestResult);
        }
    }

    /**
     * Shown for an invalid or empty widget result.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false and shows the toast when the result or its sub-widget list is null; the catch
     * also covers a null result object, whose getResult call throws.
     */
    private boolean isValidResult(WidgetRequestResult widgetRequestResult) {
        try {
            if (widgetRequestResult.getResult() == null || widgetRequestResult.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            }
        } catch (Exception ex) {
            showFetchError();
            return false;
        }

        return true;
    }

    /**
     * Sets the converted price on every item filed under each price's code, then hands the whole
     * item list to the audio fragment; for example, two items with code A and one price for A both
     * get that price.
     */
    private void applyPrices(List<PriceInfo> priceInfos, Map<String, List<AudioBookInfo>> map) {
        for (PriceInfo priceInfo : priceInfos) {
            for (AudioBookInfo audioBookInfo : map.get(priceInfo.getCode())) {
                audioBookInfo.setPriceInfo(priceInfo.parseToolderPrice());
            }
        }

        audioWidgetFragment.setItems(audioItems);
    }

    /**
     * Collects the product id of each item that has a non-empty one, files the item under that id
     * in itemsByCode, and requests prices for the collected codes; for ids A, A and B, the codes
     * are A, A and B, and the map holds two items under A and one under B.
     */
    private void fetchPrices(List<AudioBookInfo> items) {
        // A new price service is created on each call but shares this fragment's request manager.
        AudioPriceService priceService = new AudioPriceService(getActivity(), spiceManager);
        ArrayList<String> codes = new ArrayList<>();
        final List<PriceInfo> priceBuffer = new ArrayList<>();
        for (AudioBookInfo audioBook : items) {
            String productId = audioBook.getPaysBuyProductId();
            if (productId != null && !productId.isEmpty()) {
                codes.add(productId);

                List<AudioBookInfo> products = itemsByCode.get(productId);
                if (products == null) {
                    products = new ArrayList<>();
                    itemsByCode.put(productId, products);
                }

                products.add(audioBook);
            }
        }
        priceService.fetchAudioPrices(codes, new AudioPriceService.AudioPriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> prices) {
                // The incoming prices are copied into priceBuffer and then applied to the items in
                // itemsByCode.
                priceBuffer.clear();
                priceBuffer.addAll(prices);

                applyPrices(prices, itemsByCode);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Creates the audio child once in the audio container with the item list; later calls hand it
     * the refilled list instead of replacing it.
     */
    private void showAudioFragment(ObAudioWidgetCoreRequestResult widgetRequestResult) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (audioWidgetFragment == null) {
            audioWidgetFragment = new AudioSampleFragment(contentType, audioItems, refreshListener);
            fragmentTransaction.replace(R.id.audio_widget_container, audioWidgetFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        } else {
            audioWidgetFragment.setItems(audioItems);
            audioWidgetFragment.setRefreshing(true);
        }
    }
}
