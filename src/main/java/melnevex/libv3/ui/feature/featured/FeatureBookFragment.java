/*
 * Shows the featured-books screen as a WidgetListLayout filled from one Robospice request. onStart
 * starts the SpiceManager and fetches the widgets until a first load succeeds; onStop stops it and
 * clears the image memory cache. A REFRESH analytics event or the layout's reset callback calls
 * reloadBooks, which drops the cached response and fetches again. The refreshing flag then makes
 * the response replace the widgets rather than update them.
 */
package melnevex.libv3.ui.feature.featured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.verticalhorizontallistview.WidgetListLayout;

public class FeatureBookFragment extends AnalyticsFragment2 {

    /**
     * The same key is used for execute and removeDataFromCache, so both must stay in step.
     */
    private static final String FEATURE_BOOK_KEY = "key_v3_melnevex_featurebook";
    /**
     * Set only after the first valid response; afterwards onStart skips the fetch.
     */
    private boolean dataLoaded = false;
    private WidgetListLayout listLayout;
    private int position = -1;
    private TabCallbacks tabCallbacks;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * True from reloadBooks until the response arrives or fails; it picks replaceWidgets over
     * updateWidgets.
     */
    private boolean refreshing;

    public FeatureBookFragment() {
        super();
    }

    public FeatureBookFragment(TabCallbacks tabCallbacks) {
        super();
        this.tabCallbacks = tabCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Book Featured");
    }

    @Override
    protected void onContentRebuilt() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is created once and returned again whenever the view is recreated, keeping
        // its widgets.
        if (listLayout == null) {
            listLayout = new WidgetListLayout(getActivity(), spiceManager, ContentType.BOOK.getIntValue(), resetListener);
            listLayout.setClickHandler(clickHandler);
            return listLayout;
        }

        return listLayout;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticsEvent) {
            if (((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH) {
                listLayout.setRefreshing(true);
                reloadBooks();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before rebuildContentFrame executes a request on it.
        spiceManager.start(getActivity());

        if (!dataLoaded) {
            rebuildContentFrame();
        }
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void rebuildContentFrame() {
        // The response is cached for five minutes under FEATURE_BOOK_KEY, so a repeat fetch inside
        // that window may be answered from the cache.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestFeatureBook();
        spiceManager.execute(request,
                FEATURE_BOOK_KEY, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS,
                new RequestListener<WidgetRequestResult>() {
                    @Override
                    public void onRequestSuccess(@SuppressWarnings("NullableProblems") WidgetRequestResult widgetRequestResult) {
                        handleResponse(widgetRequestResult);
                    }

                    public void handleResponse(WidgetRequestResult widgetRequestResult) {
                        // An invalid result has already shown the error toast and leaves
                        // dataLoaded and refreshing unchanged.
                        if (!isValidResult(widgetRequestResult)) return;

                        if (refreshing) {
                            refreshing = false;
                            listLayout.replaceWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
                        } else {
                            listLayout.updateWidgets(widgetRequestResult.getResult().getSubListSubwidgets());
                            dataLoaded = true;
                        }
                    }

                    // Failures show a message and end any refresh in progress.
                    @Override
                    public void onRequestFailure(@SuppressWarnings("NullableProblems") SpiceException spiceException) {
                        refreshing = false;
                        listLayout.setRefreshing(false);
                        showFetchError();
                    }

                });
    }


    /**
     * Removing the cached entry first makes the refetch reach the network instead of returning the
     * cached response.
     */
    private void reloadBooks() {
        refreshing = true;
        spiceManager.removeDataFromCache(WidgetRequestResult.class, FEATURE_BOOK_KEY);
        rebuildContentFrame();
    }

    /**
     * A null result or a null widget list counts as invalid, as does any exception thrown while
     * reading them, such as a null response. Each case shows the fetch error.
     */
    private boolean isValidResult(WidgetRequestResult result) {
        try {
            if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
                showFetchError();
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            showFetchError();
            return false;
        }
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private Resettable resetListener = new Resettable() {
        @Override
        public void reset() {
            FeatureBookFragment.this.reloadBooks();
        }
    };

    /**
     * Field initializers run in declaration order, so spiceManager is already set when this
     * handler is built.
     */
    private WidgetClickHandler clickHandler = new WidgetClickHandler(this, spiceManager, ContentType.BOOK.getIntValue());

}
