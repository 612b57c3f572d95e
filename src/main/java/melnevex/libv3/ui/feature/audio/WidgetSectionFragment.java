/*
 * Lays out a widget's sub-widgets as titled sections, each inflated from a section layout with two
 * rows of column_count slots. Slots are filled with BookFeatureView cells and padded with empty
 * frames. renderSections rebuilds every section from the widgets field and runs from onCreateView,
 * on a configuration change, from refresh and from setWidgets. A section's more button shows a
 * loading dialog and fetches back issues for the "id" query parameter of the section's link. On
 * success, it replaces the fragment container with a BackIssuesFragment on the back stack. The
 * SpiceManager, started in onStart and stopped in onStop, serves these requests, the click
 * handler, the cells and the deep-link router.
 */
package melnevex.libv3.ui.feature.audio;
import melnevex.libv3.R;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.Resettable;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetListRequestResult;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.backissues.BackIssuesFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class WidgetSectionFragment extends Fragment {

    /**
     * Display type passed on to the widget views
     */
    private int displayType;
    private boolean loadingMore = false;

    /**
     * Root View
     */
    private View rootView;

    /**
     * Data in form of {@link WidgetInfo}
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

    /**
     * {@link RefreshController} instance
     */
    private RefreshController refreshController;
    /**
     * Passed to the RefreshController created in onCreateView.
     */
    private Resettable refreshListener;

    /**
     * {@link SpiceManager} instance
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * {@link WidgetClickHandler} instance
     */
    private WidgetClickHandler requestHelper;

    /**
     * {@link LayoutInflater} instance
     */
    private LayoutInflater inflater;

    /**
     * List of view created at runtime
     */
    private List<View> sectionViews = new ArrayList<>();

    /**
     * {@link ArrayAdapter} instance
     */
    private ArrayAdapter<WidgetInfo> adapter;

    /**
     * Request result this fragment was created with.
     */
    private WidgetRequestResult requestResult;

    /**
     * Shown while a back-issue request from a section's more button runs; hidden when that request
     * succeeds or fails, and in onStop.
     */
    private MessageDialogHelper loadingDialog;

    public WidgetSectionFragment() {
        super();
    }

    /**
     * Each entry of the sub-widget list becomes one section, and that entry's own sub-widget list
     * fills the section's slots.
     */
    public WidgetSectionFragment(int displayType, WidgetRequestResult requestResult, Resettable refreshListener) {
        super();
        this.displayType = displayType;
        this.refreshListener = refreshListener;
        this.requestResult = requestResult;
        this.widgets = requestResult.getResult().getSubListSubwidgets();
        requestHelper = new WidgetClickHandler(this, spiceManager, displayType);
    }

    /**
     * Creates the helper only once, so a repeated onCreate keeps the same dialog; it needs
     * getActivity, so it runs from onCreate rather than the constructor.
     */
    private void initLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoadingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so renderSections can inflate sections when it is called later, from
        // onConfigurationChanged, refresh or setWidgets.
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_widget_section, container, false);

        initSwipeRefresh(refreshListener);

        renderSections();


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the manager with the hosting activity each time the fragment starts; onStop pairs
        // it with shouldStop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        setRefreshing(false);
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        // loadingDialog is already set here, because onCreate runs before onStop in the fragment
        // lifecycle.
        loadingDialog.hide();
        super.onStop();
    }

    /**
     * Init SwipeRefresh
     */
    private void initSwipeRefresh(Resettable refreshListener)
    {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshController = new RefreshController(getActivity(), swipeRefreshLayout, refreshListener);
    }

    public void setRefreshing(boolean refreshing)
    {
        // Does nothing until onCreateView has made the controller.
        if(refreshController != null)
            refreshController.stopRefreshing(refreshing);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding lets the rows follow column_count for the new configuration, since Android
        // can resolve that integer resource differently by orientation or screen size.
        renderSections();
    }

    private void renderSections()
    {
        LinearLayout llContainer = (LinearLayout)rootView.findViewById(R.id.section_container);

        // Width 0, height WRAP_CONTENT (-2) and weight 1 split each row's width evenly across its
        // slots; every slot shares this one params object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);


        // Clearing both the list and the container first keeps sections from being added twice
        // when this runs again.
        sectionViews.clear();
        llContainer.removeAllViews();
        for(final WidgetInfo section : widgets)
        {
            ViewGroup llAlbumSection = (ViewGroup) inflater.inflate(R.layout.v2_item_audio_grid_section, llContainer, false);
            TextView tvSectionName = (TextView) llAlbumSection.findViewById(R.id.section_title);
            tvSectionName.setText(section.getTitle());

            // Two rows, each holding column_count slots
            int totalItemCount = getResources().getInteger(R.integer.column_count) * 2;

            // Example: with column_count 3 the loop makes 6 slots; indexes 0 to 2 go to the first
            // row and 3 to 5 to the second. A section with 4 sub-widgets fills slots 0 to 3 and
            // gets empty frames in 4 and 5; sub-widgets past the sixth are not shown.
            for(int i=0; i<totalItemCount; i++)
            {
                LinearLayout llContainerView;
                if(i < getResources().getInteger(R.integer.column_count))
                {
                    llContainerView = (LinearLayout)llAlbumSection.findViewById(R.id.first_row);
                }
                else
                {
                    llContainerView = (LinearLayout)llAlbumSection.findViewById(R.id.second_row);
                }

                if (i < section.getSubListSubwidgets().size()) {
                    final WidgetInfo item = section.getSubListSubwidgets().get(i);
                    // The index is copied into a final local so the click listener can pass the
                    // tapped position to the router.
                    final int index = i;
                    TypedWidgetInfoItem typedItem = new TypedWidgetInfoItem(item, displayType);
                    BookFeatureView widgetView = new BookFeatureView(getActivity(), spiceManager, requestHelper, displayType);
                    widgetView.bind(typedItem);

                    widgetView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The router gets this section's sub-widget list and the tapped index,
                            // not the fragment's whole widget list.
                            DeepLinkRouter2.openLink(item.getLinkUrl(), section.getSubListSubwidgets(), index, getActivity(), spiceManager, displayType, item.isMatureContent());
                        }
                    });
                    widgetView.setLayoutParams(lp);

                    llContainerView.addView(widgetView);
                }
                else {
                    // Empty slot keeps the column widths even
                    FrameLayout vEmptySlot = new FrameLayout(getActivity());
                    vEmptySlot.setLayoutParams(lp);
                    llContainerView.addView(vEmptySlot);
                }
            }

            llAlbumSection.findViewById(R.id.section_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays up until the request succeeds or fails, or until the
                    // fragment stops.
                    loadingDialog.show(false, getActivity().getString(R.string.loading_message));
                    String linkUrl = section.getLinkUrl();
                    Uri uri = Uri.parse(linkUrl);
                    // The "id" query parameter of the section's link is used for the back-issue
                    // request and is also handed to BackIssuesFragment.
                    final String magazineCode = uri.getQueryParameter("id");
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetBackIssueByMagazineCode(magazineCode);

                    spiceManager.execute(request, new RequestListener<WidgetListRequestResult>() {
                        @Override
                        public void onRequestSuccess(WidgetListRequestResult result) {
                            showBackIssues(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            Toast.makeText(getActivity(), "Failed, Please try again", Toast.LENGTH_SHORT).show();
                            loadingDialog.hide();
                        }

                        private void showBackIssues(WidgetListRequestResult result) {
                            loadingDialog.hide();
                            String title = getResources().getString(R.string.back_issues_title);
                            BackIssuesFragment backIssuesFragment = new BackIssuesFragment(result.getResult(), displayType, magazineCode);
                            FragmentTabs.setTitle(title);
                            FragmentTabs.pushTitle(title);
                            // The transaction replaces whatever is in fragment_container and is
                            // added to the back stack, so Back returns to the previous fragment.
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, backIssuesFragment);
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });

                }
            });

            // Sections are added to the container in the same order as the widgets list.
            sectionViews.add(llAlbumSection);
            llContainer.addView(llAlbumSection);
        }


    }

    /**
     * Refresh view
     */
    public void refresh()
    {
        // Rebuilds every section from the widgets already held; no new data is requested.
        renderSections();
    }

    /**
     * Sub-Widgets Loader
     */
    private void loadSubWidgets(int startIndex, int count)
    {
        // Asks for count sub-widgets from startIndex for this fragment's widget id; a non-empty
        // page is appended in place and all sections are rebuilt through setWidgets.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(requestResult.getResult().getId(), startIndex, count);

        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult result) {
                appendSubWidgets(result);
            }

            private void appendSubWidgets(SubWidgetRequestResult result)
            {
                // An empty page leaves the list and the sections unchanged.
                if (result.getResult().size() == 0) return;

                widgets.addAll(result.getResult());
                setWidgets(widgets);
            }
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Stores the list and rebuilds all sections, discarding the views made before; renderSections
     * uses rootView and inflater, so this must follow onCreateView.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        loadingMore = false;
        renderSections();
    }
}
