/*
 * Loads the featured magazine widget list through RoboSpice and shows it in a WidgetListLayout
 * that is created once per fragment and reused. Each onStart starts the SpiceManager and requests
 * data until one valid result marks the fragment loaded. A refresh, from the layout's Resettable
 * or an observed REFRESH event, removes the cached entry and fetches anew. The refreshing flag
 * then routes the result to replaceWidgets instead of updateWidgets.
 */
package melnevex.libv3.ui.feature.magazine;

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
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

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

public class MagazineFeatureFragment extends AnalyticsFragment2 {
    private TabCallbacks listener;
    private int position = -1;

    private WidgetListLayout listView;
    /**
     * Same key for the request and for clearing its cache; changing one without the other breaks
     * refresh.
     */
    private static final String featureKey = "key_v3_melnevex_featuremagazine";

    /**
     * Also used by the click handler and the layout; its lifetime follows onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * True between refresh() and the next valid result or failure.
     */
    private boolean refreshing;
    /**
     * Prevents a new fetch on each onStart once content has been shown.
     */
    private boolean loaded;
    private WidgetClickHandler clickHandler = new WidgetClickHandler(this, spiceManager, ContentType.MAGAZINE.getIntValue());

    public MagazineFeatureFragment(TabCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Kept for framework re-creation, which leaves listener null.
     */
    public MagazineFeatureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Magazine Featured");
    }

    private Resettable refreshListener = new Resettable() {
        @Override
        public void reset() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing layout keeps its widgets when the view is created again.
        if (listView == null) {
            listView = new WidgetListLayout(getActivity(), spiceManager, ContentType.MAGAZINE.getIntValue(), refreshListener);
            listView.setClickHandler(clickHandler);
            return listView;
        }
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Execute calls below require a started manager.
        spiceManager.start(getActivity());
        if (!loaded)
            rebuildContentFrame();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void rebuildContentFrame() {
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestFeatureMagazine();
        // A cached result younger than five minutes is served from the cache instead of running
        // the request.
        spiceManager.execute(request, featureKey, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                onResult(widgetRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Clears refresh state so the spinner does not stay visible after a failed fetch.
                showFetchError();
                refreshing = false;
                listView.setRefreshing(false);
            }

            public void onResult(final WidgetRequestResult event) {
                if (!isValidResult(event)) return;
                // Example: with refreshing true the list is swapped via replaceWidgets; with it
                // false the first load goes through updateWidgets and sets loaded.
                if (refreshing) {
                    refreshing = false;
                    listView.replaceWidgets(event.getResult().getSubListSubwidgets());
                } else {
                    listView.updateWidgets(event.getResult().getSubListSubwidgets());
                    loaded = true;
                }
            }
        });
    }

    private void refresh() {
        refreshing = true;
        // Dropping the cached data forces execute to go to the network rather than return the
        // five-minute cached copy.
        spiceManager.removeDataFromCache(WidgetRequestResult.class, featureKey);
        rebuildContentFrame();
    }

    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
    }

    private boolean isValidResult(WidgetRequestResult event) {
        try {
            // A null event or a getter that throws lands in the catch block and yields false with
            // the same error toast.
            if (event.getResult() != null && event.getResult().getSubListSubwidgets() != null)
                return true;
            else {
                showFetchError();
                return false;
            }
        } catch (Exception ex) {
            showFetchError();
            return false;
        }
    }

    @Override
    protected void onContentRebuilt() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Other observed data is ignored; a REFRESH event shows the spinner and runs refresh().
        if (data instanceof AnalyticsEvent && ((AnalyticsEvent) data).getType() == AnalyticsEvent.REFRESH) {
            listView.setRefreshing(true);
            refresh();
        }
    }


}
