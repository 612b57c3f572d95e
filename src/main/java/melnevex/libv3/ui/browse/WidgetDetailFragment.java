/*
 * Shows one section: its title and cover image, a grid of its child widgets that grows page by
 * page as the user scrolls, and a follow button. Data comes in through the constructor. initViews
 * wires the grid adapter, click routing, scroll paging and follow button, and returns early when
 * no section is set. spiceManager runs between onStart and onStop and serves both the paging
 * requests and the BookFeatureView cells. A follow click goes to followHandler and shows a
 * progress bar, which stays until setFollowState applies the outcome to the button and to
 * sectionInfo.
 */
package melnevex.libv3.ui.browse;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class WidgetDetailFragment extends Fragment {

    private View rootView;
    private TextView titleView;
    private ImageView imageView;
    private GridView gridView;
    private ArrayAdapter<WidgetInfo> adapter;

    private ProgressBar progressBar;

    private WidgetInfo sectionInfo;
    private WidgetInfo currentWidget;

    /**
     * True while a page request is pending, so repeated scroll callbacks do not start a second
     * one.
     */
    private boolean loading = false;
    /**
     * Backing list for the grid adapter. The constructor or updateWidgets replaces it, and
     * loadMoreWidgets appends to it in place.
     */
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private String sectionId;
    private int contentType;
    private int position;
    private int tabIndex;

    private boolean hasMore;
    private RelativeLayout followLayout;
    private TextView followText;
    private ItemActionListener followHandler;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions imageOptions =
            ImageOptionsFactory.create(10, R.drawable.default_cover);
    /**
     * Created with the fragment, started in onStart and stopped in onStop. The constructor also
     * hands it to presenter.
     */
    private SpiceManager spiceManager =
            new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private WidgetClickHandler presenter;

    /**
     * Leaves sectionInfo and presenter unset. The system makes the page again with this, and
     * without a section initViews leaves the page empty.
     */
    public WidgetDetailFragment() {

    }

    /**
     * A non-null items list is kept by reference, not copied, so pages loaded later are appended
     * to the caller's list; null keeps the empty list. presenter is built here because it needs
     * this fragment and spiceManager.
     */
    public WidgetDetailFragment(List<WidgetInfo> items, WidgetInfo sectionInfo, String sectionId,
                                int contentType, int position, boolean hasMore,
                                ItemActionListener followHandler,
                                int tabindex) {
        if (items != null) {
            widgets = items;
        }
        this.sectionInfo = sectionInfo;
        this.sectionId = sectionId;
        this.contentType = contentType;
        this.position = position;
        this.hasMore = hasMore;
        this.followHandler = followHandler;
        this.tabIndex = tabindex;
        this.presenter = new WidgetClickHandler(this, spiceManager, this.contentType);
    }

    public static WidgetDetailFragment newInstance(int num) {
        WidgetDetailFragment f = new WidgetDetailFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_detail_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Stops requests while the page is not visible; onStart starts spiceManager again.
        // clearMemoryCache drops every image ImageLoader holds in memory, not only this page's.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.detail_title);
        imageView = (ImageView) rootView.findViewById(R.id.detail_image);
        gridView = (GridView) rootView.findViewById(R.id.detail_grid);
        followLayout = (RelativeLayout) rootView.findViewById(R.id.follow_button);
        followText = (TextView) rootView.findViewById(R.id.follow_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.follow_progress);

        // Views are found first so they exist even without a section. In that case nothing else is
        // wired and adapter stays null, while updateWidgets needs it.
        if (sectionInfo == null) {
            return;
        }
        titleView.setText(sectionInfo.getTitle());

        // A missing URL shows the default cover instead of starting a load.
        if (sectionInfo.getImageUrl() == null) {
            imageView.setImageResource(R.drawable.default_cover);
        } else {
            imageLoader.displayImage(sectionInfo.getImageUrl(), imageView, imageOptions);
        }

        // The adapter's own storage stays empty, because getCount and getView read widgets.
        // Replacing or appending to widgets and then calling notifyDataSetChanged is how the grid
        // refreshes. Recycled cells are reused as BookFeatureView and rebound to the new item.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView view = (BookFeatureView) convertView;

                if (view == null) {
                    view = new BookFeatureView(getContext(), spiceManager, presenter, contentType);
                }

                view.bind(new TypedWidgetInfoItem(widgets.get(position), contentType));
                return view;
            }

            @Override
            public int getCount() {
                return widgets.size();
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The router receives the full list, the tapped position and that item's mature
                // flag.
                DeepLinkRouter2.openLink(widgets.get(position).getLinkUrl(), widgets, position,
                        getActivity(), spiceManager, contentType,
                        widgets.get(position).isMatureContent());
            }
        });

        FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A sum of zero means nothing is visible, as on an empty grid, so no page is
                // requested.
                if (firstVisibleItem + visibleItemCount == 0) {
                    return;
                }
                // Example: with 30 items, first visible 18 and 12 visible, 18 + 12 = 30, so
                // loadMoreWidgets(30, 60) asks for up to 60 items from offset 30.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                    loading = true;
                    loadMoreWidgets(totalItemCount, 60);
                }

            }
        });

        if (contentType == 2 && position == 0) {
            followLayout.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.VISIBLE);
        }

        // Both branches apply the same follow state
        if (AppConfig.flagEnabled) {
            if (sectionInfo.getIsFollow()) {
                setBackgroundCompat(followLayout,
                        getActivity().getResources().getDrawable(R.drawable.bg_unfollow_button));
                followText.setText("Unfollow");
            } else {
                setBackgroundCompat(followLayout,
                        getActivity().getResources().getDrawable(R.drawable.bg_follow_button));
                followText.setText("Follow");
            }
        } else {
            if (sectionInfo.getIsFollow()) {
                setBackgroundCompat(followLayout,
                        getActivity().getResources().getDrawable(R.drawable.bg_unfollow_button));
                followText.setText("Unfollow");
            } else {
                setBackgroundCompat(followLayout,
                        getActivity().getResources().getDrawable(R.drawable.bg_follow_button));
                followText.setText("Follow");
            }
        }

        // toggleFollow picks follow or unfollow from sectionInfo's current state. The progress bar
        // shown here is hidden again by setFollowState.
        rootView.findViewById(R.id.follow_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFollow(sectionInfo, tabIndex);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN) on; older versions use setBackgroundDrawable.
     */
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Null keeps the current list but still refreshes and clears loading. Needs adapter, which
     * initViews creates only when a section is set.
     */
    public void updateWidgets(List<WidgetInfo> items) {
        if (items != null) {
            this.widgets = items;
        }
        adapter.notifyDataSetChanged();
        loading = false;
    }

    /**
     * offset is the number of items already in the grid; limit is the page size.
     */
    private void loadMoreWidgets(int offset, int limit) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                ObServiceContext.getInstance().requestGetSubWidgetInfo(sectionId, offset, limit);

        spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {

            @Override
            public void onRequestSuccess(SubWidgetRequestResult result) {
                // An empty page returns without clearing loading, so no further page is requested
                // for this view. A failure clears it, so a later scroll asks again.
                if (result.getResult().size() == 0) {
                    return;
                }

                // Appends in place, then updateWidgets redraws the grid and clears loading.
                widgets.addAll(result.getResult());
                updateWidgets(widgets);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loading = false;
            }
        });
    }

    /**
     * Changes no state here; the displayed follow state changes only when setFollowState runs.
     */
    private void toggleFollow(WidgetInfo info, int tabIndex) {
        if (info.getIsFollow()) {
            followHandler.unfollow(contentType, position, info, tabIndex);
        } else {
            followHandler.follow(contentType, position, info, tabIndex);
        }
    }

    /**
     * Updates the button and sectionInfo together, so the next click sends the opposite request.
     * Both branches hide the progress bar that the click showed.
     */
    public void setFollowState(boolean isFollow) {
        if (isFollow) {
            setBackgroundCompat(followLayout,
                    getActivity().getResources().getDrawable(R.drawable.bg_unfollow_button));
            progressBar.setVisibility(View.INVISIBLE);
            followText.setText("Unfollow");
            sectionInfo.setIsFollow(isFollow);
        } else {
            setBackgroundCompat(followLayout,
                    getActivity().getResources().getDrawable(R.drawable.bg_follow_button));
            progressBar.setVisibility(View.INVISIBLE);
            followText.setText("Follow");
            sectionInfo.setIsFollow(isFollow);
        }
    }
}
