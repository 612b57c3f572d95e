/*
 * Base fragment for a wish list of items of type T shown in a grid, with swipe refresh, a progress
 * bar, a loading dialog and an empty-state message. It observes AnalyticEvents from onCreate to
 * onDestroy, and it starts two spice managers in onStart and stops them in onStop. For registered
 * sessions, loads go through loadByType, which evicts the cached wish-list result for the content
 * type and calls the matching hook: loadBooks, loadMagazines or loadAudio, all empty here for
 * subclasses to fill. The WidgetClickHandler removes an item from the list when it reports an
 * accepted action at a position.
 */
package melnevex.libv3.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public abstract class WishListFragment<T> extends Fragment implements Observer {
    protected View rootView;
    protected List<T> items = new ArrayList<T>();
    protected boolean loading = false;
    protected ProgressBar progressBar;
    protected GridView gridView;
    protected ArrayAdapter<T> adapter;
    /**
     * Passed to the WidgetClickHandler and used for cache eviction in loadByType; started and
     * stopped alongside spiceService.
     */
    protected SpiceManager requestManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * When false, which is its default, onStart loads the content for the type.
     */
    protected boolean needsLoad;
    protected int contentType;
    protected boolean refreshing;
    protected RefreshController swipeHelper;
    protected MessageDialogHelper loadingDialog;
    protected TabCallbacks host;
    protected WidgetClickHandler presenter;
    private ErrorHandlingSpiceManager spiceService = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    public ErrorHandlingSpiceManager getSpiceService() {
        return spiceService;
    }

    protected CompletionListener listener;

    /**
     * Swipe refresh reloads only for registered sessions; for others the gesture starts no load.
     */
    protected Resettable refreshListener = new Resettable() {
        @Override
        public void reset() {
            if (!UserManager.getInstance().getSession().isRegistered()) {
                return;
            }
            loadByType();
        }
    };

    public WishListFragment(int contentType, TabCallbacks host) {
        this.contentType = contentType;
        this.host = host;
        presenter = new WidgetClickHandler(this, requestManager, contentType);
        presenter.setCallback(new WidgetClickHandler.ClickCallback(){
            @Override
            public void onAccepted(int position) {
                // The guards keep the removal in range: with three items, position 1 removes the
                // second and the list is updated, while position 3 or -1 is ignored.
                if (items.isEmpty()) {
                    return;
                }
                if (items.size() > position) {
                    if (position < 0) {
                        return;
                    }
                    items.remove(position);
                    updateList();
                }
            }

            @Override
            public void onRejected(int position) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy so the shared observable stops calling update on
        // a destroyed fragment.
        AnalyticEvents.getInstance().addObserver(this);
        initDialog();
    }

    @Override
    public void onDestroy() {
        AnalyticEvents.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    protected void onInitViews() {

    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused; onInitViews runs before progressBar and
        // gridView are looked up, so an override cannot use those two fields yet.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wish_list, container, false);
            initSwipeRefresh();
            onInitViews();
            progressBar = (ProgressBar) rootView.findViewById(R.id.wish_list_progress);
            gridView = (GridView) rootView.findViewById(R.id.grid_view);
            if (AppConfig.isTablet) {
                int numColumns = getResources().getInteger(R.integer.grid_columns);
                gridView.setNumColumns(numColumns);
            } else {
                // Phones default to three columns; tablets read the count from a resource.
                gridView.setNumColumns(3);// default
            }
            return rootView;
        } else {
            return rootView;
        }
    }

    public void onRefresh() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppConfig.isTablet && gridView != null) {
            gridView.setNumColumns(getResources().getInteger(R.integer.grid_columns));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void loadMagazines() { }

    protected void loadAudio() { }

    @Override
    public void onStart() {
        // The progress bar is shown before the session check; onCreateView has already set it by
        // the time onStart runs.
        showProgress();
        super.onStart();
        spiceService.start(getActivity());
        requestManager.start(getActivity());
        // Unregistered sessions see the empty message and no request is made.
        if (!UserManager.getInstance().getSession().isRegistered()) {
            hideProgress();
            showEmptyView();
            return;
        }
        if (!needsLoad) {
            // The content type picks one load hook; types other than book, magazine and audio call
            // none.
            if (contentType == ContentType.BOOK.getIntValue()) {
                loadBooks();

            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                loadMagazines();

            } else if (contentType == ContentType.AUDIO.getIntValue()) {
                loadAudio();
            }
        }
    }

    protected void loadBooks() {
    }



    @Override
    public void onStop() {
        progressBar.setVisibility(View.GONE);
        requestManager.shouldStop();
        spiceService.shouldStop();
        // Clearing the image loader's memory cache releases decoded bitmaps while the fragment is
        // stopped.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void updateList() {
        // An empty list switches to the empty message; otherwise the adapter is told its data set
        // is invalidated so the grid rebinds from items.
        if (items.size() == 0) {
            showEmptyView();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    protected void reload() {
        loadByType();
    }

    protected void showEmptyView() {
        // Html.fromHtml turns the heading and message markup into styled text for empty_text.
        String htmlText = "<h1>Wish List</h1><br><font color='-1118482'>There is no items found.</font>";
        TextView textView = (TextView) rootView.findViewById(R.id.empty_text);
        textView.setText(Html.fromHtml(htmlText));
        gridView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    protected void showGrid() {
        TextView textView = (TextView) rootView.findViewById(R.id.empty_text);
        gridView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    protected void initSwipeRefresh() {
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeHelper = new RefreshController(getActivity(), swipeLayout, refreshListener);
    }

    protected void stopRefresh(boolean force) {
        refreshing = false;
        if (swipeHelper != null) {
            swipeHelper.stopRefreshing(force);
        }
    }

    protected void setRefreshing(boolean refresh) {
        if (swipeHelper != null) {
            swipeHelper.setRefreshing(refresh);
        }
    }

    protected void loadByType() {
        // refreshing stays true until stopRefresh clears it.
        refreshing = true;
        if (contentType == ContentType.BOOK.getIntValue()) {
            // Removing the cached WidgetRequestResult under this type's key keeps the next load
            // from returning the cached result; each content type has its own key.
            requestManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_book");
            loadBooks();

        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            requestManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_magazine");
            loadMagazines();
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            requestManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_melnevex_featurewishlistwishlist_audio");
            loadAudio();
        }
    }

    protected void setItems(List<T> items) {
        // Replaces the list reference and marks loading finished; adapter must already be set.
        this.items = items;
        adapter.notifyDataSetChanged();
        loading = false;
    }

    protected void onPageLoaded(int page, int totalPages) {

    }

    public void setWidgetListener(CompletionListener listener) {
        this.listener = listener;
    }

    protected void initDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    protected void showMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        // message must be non-null; an empty message shows the progress bar instead of the dialog,
        // and nothing happens once the fragment has no activity.
        if (message.isEmpty()) {
            showProgress();
        } else {
            loadingDialog.show(false, message);
        }
    }

    protected void dismissDialog() {
        // Hides the dialog before notifying the optional CompletionListener.
        loadingDialog.hide();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void update(Observable data, Object observable) {
        if (observable instanceof AnalyticsEvent) {
            AnalyticsEvent event = (AnalyticsEvent) observable;
            // A clear event empties items in place and shows the empty message; refresh,
            // data-changed and sync events show the swipe spinner and reload the current type.
            if (event.getType() == AnalyticsEvent.EVENT_CLEAR) {
                items.clear();
                showEmptyView();
            } else if (event.getType() == AnalyticsEvent.REFRESH
                    || event.getType() == AnalyticsEvent.DATA_CHANGED
                    || event.getType() == AnalyticsEvent.EVENT_SYNC) {
                setRefreshing(true);
                loadByType();
            }
        }
    }
}
