/*
 * Base fragment that loads one list of widgets from a request supplied by a subclass and shows
 * them in a horizontal main view. onCreateView builds the view once. Until the first successful
 * load, each onStart starts the spice manager and runs rebuildContentFrame, whose listener fills
 * the view with setWidgets. A pull to refresh, through refreshController, or a REFRESH analytics
 * event calls reloadData, which sets reloading, drops the cached result and requests again, and
 * the listener then calls replaceWidgets. The loaded and reloading flags are the state that
 * chooses between these paths.
 */
package melnevex.libv3.ui.v4.feature.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;

public abstract class FeatureFragment extends AnalyticsFragment2 {
    /**
     * Started in every onStart and stopped in every onStop; requests and the click builder run
     * through it.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Only the prefix; the constructor appends the content type, and the same key is used for both
     * caching and cache removal.
     */
    private String cacheKey = "key_v3_melnevex_feature_";
    /**
     * loaded turns true after the first setWidgets and stops later onStart calls from fetching
     * again; reloading marks a request started by reloadData so its result replaces the widgets.
     */
    private boolean loaded, reloading;
    private HorizontalMainViewServiceV4 featureView;
    private ContentAction.ActionBuilder actionBuilder;

    /**
     * getContentType is called from the constructor, before the subclass is set up, so overrides
     * must not depend on subclass fields. An example key is "key_v3_melnevex_feature_" plus the
     * type's toString.
     */
    public FeatureFragment() {
        this.cacheKey += this.getContentType().toString();
    }

    //region Lifecycle callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the builder exists when it is handed to the view
        // as its click listener.
        if (this.actionBuilder == null) {
            this.actionBuilder = ContentAction.newBuilder(this.spiceManager, this.getActivity());
        }
        // Calls the subclass's getTitle, which must be able to answer at this point.
        Crashlytics.setString("Current_Screen", getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only the first time and the same instance is returned afterwards, so
        // its widgets stay when the fragment's view is recreated.
        if (this.featureView == null) {
            this.featureView = this.createMainView(this.getActivity(), this.spiceManager, this.getContentType().getIntValue(), refreshController);
            this.featureView.setClickListener(actionBuilder);
            return this.featureView;
        } else {
            return this.featureView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager has to be running before rebuildContentFrame calls execute.
        this.spiceManager.start(this.getActivity());
        if (!this.loaded)
            this.rebuildContentFrame();
    }

    @Override
    public void onStop() {
        this.spiceManager.stop();
        // Clears the image loader's memory cache whenever the screen stops, to free its bitmaps.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    //endregion
    protected abstract com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createRequest();

    public abstract ContentType getContentType();

    public abstract String getTitle();

    @Override
    protected void onContentRebuilt() {

    }

    private void rebuildContentFrame() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> request = this.createRequest();

        // The result is cached under cacheKey, so a repeat request within the default cache
        // duration can be served without the network.
        this.spiceManager.execute(request, this.cacheKey, AppConfig.Timeouts.DEFAULT_CACHE_DURATION, new RequestListener<WidgetRequestResultServiceV4>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // loaded stays false on failure, so the next onStart tries again; the refresh
                // spinner is turned off either way.
                reloading = false;
                featureView.setRefreshing(false);
                showFetchError();
            }

            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 widgetRequestResultServiceV4) {
                this.handleSuccess(widgetRequestResultServiceV4);
            }

            private void handleSuccess(WidgetRequestResultServiceV4 result) {
                // hasError has already shown the error toast when it returns true.
                if (hasError(result)) return;

                List<WidgetInfoServiceV4> widgets = result.getData().getList();
                // A reload replaces the widgets already shown; a first load sets them and marks
                // the screen as loaded.
                if (reloading) {
                    reloading = false;
                    featureView.replaceWidgets(widgets);
                } else {
                    featureView.setWidgets(widgets);
                    loaded = true;
                }

            }
        });
    }

    private void reloadData() {
        // The flag is set before the request so that its success takes the replace branch, and the
        // cache entry is removed so the request does not just return the old cached result.
        reloading = true;
        spiceManager.removeDataFromCache(WidgetRequestResultServiceV4.class, cacheKey);
        this.rebuildContentFrame();
    }

    private void showFetchError() {
        Toast.makeText(this.getActivity(), "Fetching data failed.", Toast.LENGTH_LONG).show();
    }

    private boolean hasError(WidgetRequestResultServiceV4 result) {
        // Returns false only when both the data and its list are present; any exception thrown
        // while checking, such as from a null result, is caught, and the toast is shown before
        // returning true.
        try {
            if (result.getData() != null && result.getData().getList() != null)
                return false;
            showFetchError();
        } catch (Exception e) {
            showFetchError();
        }
        return true;
    }

    /**
     * The default view; subclasses override this to use another HorizontalMainViewServiceV4.
     */
    protected HorizontalMainViewServiceV4 createMainView(FragmentActivity activity, SpiceManager spiceManager, int contentType, Resettable refreshController) {
        return new HorizontalMainViewServiceV4(activity, spiceManager, contentType, refreshController);
    }

    /**
     * Handed to the view in onCreateView; a reset from the view reloads the data.
     */
    private Resettable refreshController = new Resettable() {
        @Override
        public void reset() {
            FeatureFragment.this.reloadData();
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // Only REFRESH events act; the spinner is shown first and is turned off again by a failed
        // request.
        if (arg instanceof AnalyticsEvent
                && ((AnalyticsEvent) arg).getType() == AnalyticsEvent.REFRESH) {
            featureView.setRefreshing(true);
            this.reloadData();
        }
    }
}
