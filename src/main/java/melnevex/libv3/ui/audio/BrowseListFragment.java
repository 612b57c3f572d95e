/*
 * Shows a title-sorted list of audio books under sticky headers. Tapping a row fetches that book's
 * widget list over the network and shows it in a child AudioListFragment. The list, content type
 * and sort order come from the constructor or updateItems and are also written into the fragment
 * arguments. onCreate reads them back, so onCreateView builds the adapter from them. A tap records
 * selectedPosition and starts a request on the SpiceManager; the success callback uses
 * selectedPosition to pick the book and ignores the result if the selection was cleared meanwhile.
 * With AppConfig.featureFlagA set, one child fragment is placed in the widget container and
 * reused; otherwise a new one is added to the overlay container on each load.
 */
package melnevex.libv3.ui.audio;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BrowseListFragment extends Fragment
        implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    public static final int MODE_DEFAULT = 0;
    private static final int MODE_PRIVATE = 0;
    private static final int MODE_ALT = 1;
    private static final String KEY_ITEMS = "items";
    private static final String KEY_CONTENT_TYPE = "content_type";
    private static final String KEY_SORT_ORDER = "sort_order";
    private LinearLayout adLayout;
    /**
     * Empty until loadWidget stores the requested id; passed to each AudioListFragment that
     * showAudioWidget creates.
     */
    private String widgetId = "";
    private FragmentManager fragmentManager;
    private View rootView;
    private int contentType;
    private int sortOrder;
    /**
     * Started in onStart and told to stop in onStop, so the requests from the load methods are
     * made while the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private AlphabetListAdapter adapter;
    private ItemActionListener itemCallback;
    /**
     * Index into items of the row whose widgets are loading or shown, or -1 for none. onItemClick
     * sets it; a failed request, updateItems and the overlay path of showAudioWidget set it back
     * to -1.
     */
    private int selectedPosition = -1;
    private List<AudioBookInfo> items = new ArrayList<>();
    /**
     * Child fragment showing the current widget list, or null when none is tracked; dismissWidget
     * sets it back to null.
     */
    private AudioListFragment widgetFragment;
    private MessageDialogHelper loadingDialog;

    public BrowseListFragment() {
    }

    public BrowseListFragment(FragmentActivity fragmentActivity) {
    }

    public BrowseListFragment(List<AudioBookInfo> contents, int type, int order, ItemActionListener callback) {

        // Sorts the caller's list in place by title, so the caller sees the new order too, and the
        // positions onItemClick receives index this sorted order.
        Collections.sort(contents, AppConfig.TitleComparators.BOOK_TITLE_COMPARATOR);
        this.items = contents;
        this.contentType = type;
        this.sortOrder = order;
        this.itemCallback = callback;
        // The items, type and order are kept in the arguments too (updateItems keeps them there as
        // well), so a list that the system makes again with the empty constructor shows them; the
        // callback is not kept and stays null, which AudioListFragment allows.
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEMS, new ArrayList<>(contents));
        args.putInt(KEY_CONTENT_TYPE, type);
        args.putInt(KEY_SORT_ORDER, order);
        setArguments(args);
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    /*
     * Called when your fragment is no longer visible.
     */
    @Override
    public void onStop() {

        // Pairs with the start call in onStart.
        spiceManager.shouldStop();

        // Clears the shared ImageLoader memory cache each time the fragment stops; since it is a
        // singleton, this affects every screen using it, not just this list.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is available by onCreate, so the dialog exists before any tap can reach
        // loadAudioWidget.
        ensureLoadingDialog();
        fragmentManager = getFragmentManager();
        // The arguments replace the fields set by the constructor. A fragment made with an empty
        // constructor and no arguments keeps the empty list, type 0 and order 0.
        if (getArguments() != null) {
            // Unchecked cast; the bundle holds the ArrayList copy put there by the constructor or
            // updateItems.
            items = (List<AudioBookInfo>) getArguments().getSerializable(KEY_ITEMS);
            contentType = getArguments().getInt(KEY_CONTENT_TYPE);
            sortOrder = getArguments().getInt(KEY_SORT_ORDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.fragment_browse_list, container, false);

        // The adapter also gets itemCallback, which is null unless the four-argument constructor
        // supplied it.
        adapter = new AlphabetListAdapter(getActivity(), items, itemCallback, contentType, sortOrder, false);
        adapter.updateData(items, contentType, sortOrder);

        StickyListHeadersListView view = (StickyListHeadersListView) rootView.findViewById(R.id.sticky_list);
        // The casts only pick the listener interface; this fragment implements all three, and the
        // header and offset callbacks are empty.
        view.setOnItemClickListener((AdapterView.OnItemClickListener)this);
        view.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener) this);
        view.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener) this);
        // Don't forget to set the empty view
        view.setEmptyView(rootView.findViewById(R.id.empty_view));

        // Set your adapter
        view.setDrawingListUnderStickyHeader(true);
        view.setAreHeadersSticky(true);
        view.setAdapter(adapter);

        // Any exception from the shared tabs instance is ignored, so the list still shows without
        // that attachment.
        try {
            FragmentTabs.getSharedInstance().attachToStickyList(view, null);
        } catch (Exception exc) {
            // Left blank intentionally
        }

        // With the flag off, the ad area is hidden for audio content and shown for any other type;
        // with it on, the area keeps the visibility the layout gives it.
        if (!AppConfig.featureFlagA) {
            adLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
            if (this.contentType == ContentType.AUDIO.getIntValue()) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }


        return rootView;

    }

    /**
     * Shows a loading message, then requests the widgets for the book's link with the arguments 0
     * and 100. The request completes asynchronously, so onItemClick has already set
     * selectedPosition when either callback runs.
     */
    private void loadAudioWidget(AudioBookInfo requestItem) {

        // Hidden when the request succeeds or fails.
        this.loadingDialog.show(false, getActivity().getString(R.string.loading_message));

        SpringAndroidSpiceRequest spiceRequest;

        spiceRequest = ObServiceContext.getInstance().requestAudioWidget(requestItem.getLinkUrl(), 0, 100);

            spiceManager.execute(spiceRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loadingDialog.hide();
                    // Clearing the selection lets a tap on the same row try again.
                    selectedPosition = -1;
                }

                @Override
                public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {

                    loadingDialog.hide();
                    // updateItems may clear the selection while the request is in flight; the
                    // result is then ignored, because items may no longer hold that row.
                    if (selectedPosition >= 0) {
                        showAudioWidget(result);
                    }

                }

            });
    }

    /**
     * Cached results are kept per widget id and expire after AppConfig.Timeouts.CACHE_EXPIRY; for
     * example, id "7" gives the key "key_v3_melnevex_get_by_widget7". On success the loading
     * dialog is hidden.
     */
    private void loadWidget(String widgetId) {

        this.widgetId = widgetId;

        SpringAndroidSpiceRequest spiceRequest = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);

        spiceManager.execute(spiceRequest,
                "key_v3_melnevex_get_by_widget" + widgetId,
                AppConfig.Timeouts.CACHE_EXPIRY,
                new RequestListener<WidgetRequestResult>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(WidgetRequestResult result) {
                        handleWidgetResult(result);

                    }

                    private void handleWidgetResult(WidgetRequestResult result) {

                        loadingDialog.hide();

                    }

                });

    }

    /**
     * Takes everything after the first "?id=" in the result's link as the magazine id. For
     * "shop/m?id=42", indexOf gives 6 and the substring starts at 10, yielding "42". Without
     * "?id=", indexOf returns -1 and the id is the link from its fourth character on. The request
     * is cached per id, and its result handler does nothing.
     */
    private void loadMagazine(WidgetRequestResult result) {
        String magazineId = "";

        String weblinkParam = "?id=";
        int startIndex = result.getResult().getLinkUrl().indexOf(weblinkParam);
        magazineId = result.getResult().getLinkUrl().substring(startIndex + weblinkParam.length(), result.getResult().getLinkUrl().length());
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext.getInstance().requestMagazineInfo(magazineId);

        spiceManager.execute(spiceRequest, "key_v3_melnevex_page_detial" + magazineId, AppConfig.Timeouts.CACHE_EXPIRY, new RequestListener<MagazineRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(MagazineRequestResult result) {

                handleMagazineResult(result);

            }

            private void handleMagazineResult(MagazineRequestResult result) {

            }


        });


    }

    /**
     * Requires selectedPosition to be a valid index into items; onRequestSuccess calls this only
     * when it is at least 0.
     */
    private void showAudioWidget(ObAudioWidgetCoreRequestResult result) {
        List<AudioBookInfo> widgets = result.getResult().getWidgets();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (AppConfig.featureFlagA) {

            // The first load with the flag creates the child and replaces whatever the container
            // holds. Later loads keep the same fragment, stop its playback and swap in only the
            // new widgets, so the book, position and other constructor values stay those of the
            // first load.
            if (widgetFragment == null) {
                widgetFragment = new AudioListFragment(widgets, items.get(selectedPosition), widgetId, contentType, sortOrder, false, itemCallback, selectedPosition);

                transaction.replace(R.id.widget_container, widgetFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            } else {
                widgetFragment.stopPlayback();
                widgetFragment.setItems(widgets);
            }

        } else {
            // Without the flag, each load adds another child to the overlay container.
            // widgetFragment then refers only to the newest, which is the one dismissWidget
            // removes.
            widgetFragment = new AudioListFragment(widgets, items.get(selectedPosition), widgetId, contentType, sortOrder, false, itemCallback, selectedPosition);

            transaction.add(R.id.widget_overlay_container, widgetFragment);
            // Clearing here lets a second tap on the same row start a new load. With the flag on,
            // the position is kept and a repeat tap on that row is ignored.
            selectedPosition = -1;
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on the row already selected are ignored. The position is stored after the call
        // returns but before the asynchronous callbacks read it.
        if (selectedPosition != position) {
            loadAudioWidget(items.get(position));
            selectedPosition = position;
        }

    }

    static class ViewHolder {
        public TextView textView;


    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int position, long id, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int position) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("browselist", "2");
    }

    /**
     * Builds the dialog once per fragment instance; getActivity must be non-null when it runs.
     */
    private void ensureLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Sorts the given list in place, stores it and writes it into the arguments as the constructor
     * does. It must run after onCreateView, where adapter is created. Clearing the selection makes
     * any widget request still in flight ignore its result.
     */
    public void updateItems(List<AudioBookInfo> contents, int type, int order) {
        Collections.sort(contents, AppConfig.TitleComparators.BOOK_TITLE_COMPARATOR);
        this.items = contents;
        this.contentType = type;
        this.sortOrder = order;
        if (getArguments() != null) {
            getArguments().putSerializable(KEY_ITEMS, new ArrayList<>(contents));
            getArguments().putInt(KEY_CONTENT_TYPE, type);
            getArguments().putInt(KEY_SORT_ORDER, order);
        }
        selectedPosition = -1;
        adapter.updateData(this.items, this.contentType, this.sortOrder);
    }

    /**
     * Removes the tracked child and returns true, or returns false when none is tracked, so the
     * caller can tell whether anything was closed.
     */
    public boolean dismissWidget() {

        if (widgetFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(widgetFragment);
            transaction.commit();
            widgetFragment = null;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only stops playback; the child stays attached with its widgets.
     */
    public void refreshWidget() {
        if (widgetFragment != null) {
            widgetFragment.stopPlayback();
        }
    }

}
