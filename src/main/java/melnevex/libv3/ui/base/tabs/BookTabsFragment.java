/*
 * Hosts a pager of follow lists, one for books and one for magazines, each added only when its
 * FragmentTabs flag is set. onCreateView builds the pages and their titles in two parallel lists,
 * hands them to TabPagerAdapter and binds the tab strip to the pager; the view is built once and
 * reused afterwards. When a page is selected, its title is matched against resource strings to
 * pick an analytics topic and the fragment to refresh, so lookup works whatever positions the
 * enabled flags produce. Both follow lists are also refreshed on each resume.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.followlist.FollowListFragment;

public class BookTabsFragment extends AnalyticsFragment
{
    static public final int TYPE_BOOK = 1;
    static public final int TYPE_MAGAZINE = 2;
    static public final int TYPE_NEWSPAPER = 3;
    static public final int TYPE_AUDIO = 4;
    static public final String TAB_ALL = "ALL";
    public static final String CATEGORIES_LABEL = "Categories";
    public static final String AUTHOR_LABEL = "Author";
    public static final String PUBLISHER_LABEL = "Publisher";


    public static final String FILTER_ALL = "all";
    public static final String FILTER_CATEGORY = "category";
    public static final String FILTER_AUTHOR = "author";
    public static final String FILTER_PUBLISHER = "publisher";

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private View rootView;

    private FollowListFragment bookTab;
    private FollowListFragment magazineTab;

    /**
     * Passed unchanged into every FollowListFragment this class creates; it stays null when the
     * no-argument constructor is used.
     */
    private TabCallbacks callbacks;
    private MessageDialogHelper loadingDialog;
    /**
     * Number of tabs built in onCreateView; selectTab scans only this many positions, so it is
     * zero until the view exists.
     */
    int tabCount;

    /**
     * Completion callback that hides the loading dialog; it relies on onCreate having created
     * loadingDialog first.
     */
    private CompletionListener refreshListener = new CompletionListener() {
        @Override
        public void onComplete() {
            dismissLoading();
        }
    };

    public BookTabsFragment() {
    }

    public BookTabsFragment(TabCallbacks callback) {
        this.callbacks = callback;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here, once the fragment is attached, because MessageDialogHelper is built from
        // getActivity().
        initLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // True is passed while this fragment is started, and false again in onStop before it
        // stops.
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        // Drops Universal Image Loader's in-memory bitmap cache each time this screen stops, so
        // images are loaded again on return.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Also used by sendScreenEvent as the screen name of every tab hit.
        return "shop";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the flags: a tab whose flag was off when the view was built was
        // never created.
        if (this.bookTab != null) bookTab.onRefresh();
        if (this.magazineTab != null) magazineTab.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> tabs = new ArrayList<>();
        ArrayList<Fragment> f = new ArrayList<>();

        // Returning the cached view keeps the pages, adapter and listener from the first call;
        // building again would add a fresh set of child fragments.
        if (rootView != null) return this.rootView;

        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        // Book goes first when enabled, so with only the magazine flags set the magazine page sits
        // at index 0.
        if (FragmentTabs.featureFlagG) {
            bookTab = new FollowListFragment(ContentType.BOOK.getIntValue(), callbacks);
            f.add(bookTab);
            tabs.add(getActivity().getResources().getString(R.string.book));
        }

        // The magazine tab appears if either of these two flags is set.
        if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagU)  {
            magazineTab = new FollowListFragment(ContentType.MAGAZINE.getIntValue(), callbacks);
            f.add(magazineTab);
            tabs.add(getActivity().getResources().getString(R.string.magazine));
        }

        tabStrip = rootView.findViewById(R.id.tab_strip);
        viewPager = rootView.findViewById(R.id.view_pager);

        // A limit equal to the tab count keeps every page attached instead of destroying pages
        // more than one swipe away.
        viewPager.setOffscreenPageLimit(tabs.size());//// OFFSCREEN PAGING

        tabCount = tabs.size();
        // Fragments and titles were added in the same order above, which the adapter needs since
        // it counts by titles and fetches both by the same index.
        pagerAdapter = new TabPagerAdapter(getFragmentManager(), f, tabs, getActivity());
        viewPager.setAdapter(pagerAdapter);

        int indicatorId = R.color.tab_indicator;
        int textColorId = R.color.tab_text;

        int indicatorColor = getActivity().getResources().getColor(indicatorId);
        int textColor = getActivity().getResources().getColor(textColorId);
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        tabStrip.setTextColor(textColor);
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);

        // Follows setAdapter because the strip reads its titles and count from the pager's
        // adapter.
        tabStrip.setViewPager(viewPager);

        // Registered on the strip rather than the pager: setViewPager installs the strip's own
        // pager listener, which forwards each event to this one.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page selected: analytics first, then refresh, then show the shared footer.
            @Override
            public void onPageSelected(int position) {
                BookTabsFragment.this.trackTab(position);
                refreshTab(position);
                FragmentTabs.getSharedInstance().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    /**
     * Precondition: onCreateView has run. Each position whose title equals tabName becomes
     * current; with book and magazine tabs, passing the magazine string moves to index 1, and a
     * name matching no title leaves the page unchanged.
     */
    public void selectTab(String tabName) {

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * The guard makes a repeat call keep the existing dialog.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    private void showLoading() {
        // Returns quietly when detached, since the loading text is read through the activity.
        if (getActivity() == null) return;
        loadingDialog.show(false, getActivity().getString(R.string.loading));
    }

    private void dismissLoading() {
        loadingDialog.hide();
    }

    /**
     * Matches by title, not position: with the book flag off, position 0 holds the magazine title
     * and so refreshes magazineTab.
     */
    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.book))) {
            bookTab.onRefresh();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.magazine))) {
            magazineTab.onRefresh();
        }
    }

    /**
     * Maps the selected title to a lowercase topic; a title matching none of the four strings
     * sends no hit.
     */
    private void trackTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.book))) {
            sendScreenEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.magazine))) {
            sendScreenEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.newspaper))) {
            sendScreenEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.audio))) {
            sendScreenEvent("audio");
        }
    }

    private void sendScreenEvent(String contentTopic) {
        // Casts the application to AnalyticsApplication, so the app's Application class must be
        // that type for this to succeed.
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        // Custom dimension 6 carries the tab topic; 14 and 15 hold the following category string
        // and "following-list", and 10 is sent empty.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(14, getActivity().getResources().getString(R.string.tracking_category_following)).setCustomDimension(15, "following-list").setCustomDimension(6, contentTopic).setCustomDimension(10, "").build());
    }

    @Override
    protected void restoreCore() {

    }
}
