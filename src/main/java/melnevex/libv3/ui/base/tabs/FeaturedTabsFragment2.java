/*
 * Builds the magazine shop pager: a featured page that is always present, then top charts, new
 * releases, following and categories pages, each gated by its own FragmentTabs flag and always in
 * that order. Fragments, titles and per-tab descriptions are collected in three lists kept
 * index-aligned, then given to TabPagerAdapter and AppUtils.setTabDescriptions. The view is built
 * once and reused. On page selection the title decides the analytics topic and which page, if any,
 * to refresh; each resume refreshes the categories and following pages when they exist.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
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
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.magazine.MagazineFeatureFragment;
import melnevex.libv3.ui.followlist.FollowListFragment;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

public class FeaturedTabsFragment2 extends AnalyticsFragment
{
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private View rootView;

    /**
     * Page references are kept so onResume and refreshTab can reach them; the flag-gated ones stay
     * null when their flag was off at creation.
     */
    private MagazineFeatureFragment featuredTab;
    private CategoriesFragment categoriesTab;
    private FollowListFragment followingTab;
    private TopchartMenuFragment topChartsTab;
    private TopchartMenuFragment newReleaseTab;

    /**
     * Passed to the featured and following pages; null when the no-argument constructor is used.
     */
    private TabCallbacks callbacks;
    /**
     * Number of tabs, set in onCreateView and bounding the loop in selectTab.
     */
    int tabCount;

    @Override
    public void update(Observable observable, Object o) {

    }

    public FeaturedTabsFragment2() {

    }

    public FeaturedTabsFragment2(TabCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // True while this fragment is started; onStop passes false before stopping.
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        // Releases Universal Image Loader's in-memory bitmaps whenever this screen stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Also used as the screen name of each tab hit in sendScreenEvent.
        return "shop";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only these two pages are refreshed on resume; the featured and chart pages keep what
        // they loaded.
        if (categoriesTab != null) categoriesTab.refresh();
        if (followingTab != null) followingTab.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps the first set of pages; building again would hand the
        // adapter another set of child fragments.
        if (rootView != null) return this.rootView;

        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        ArrayList<String> tabs = new ArrayList<>();
        ArrayList<Fragment> f = new ArrayList<>();

        // Titles and descriptions are read from the Resources that
        // AppResourceUtils.resolveResources returns for this activity.
        Resources resources = AppResourceUtils.resolveResources(getActivity());
        // Third parallel list: each add to tabs below is paired with one add here, so description
        // i belongs to tab i.
        ArrayList<String> descriptions = new ArrayList<>();
        featuredTab = new MagazineFeatureFragment(callbacks);
        f.add(featuredTab);
        tabs.add(resources.getString(R.string.featured));
        descriptions.add(resources.getString(R.string.featured_description));;

        boolean rankingAvailable = FragmentTabs.featureFlagN;
        if (rankingAvailable) {
            // Top charts and new release use the same magazine fragment type and differ only in
            // the category id set on each.
            topChartsTab = TopchartMenuFragment.newInstance(ContentType.MAGAZINE);
            topChartsTab.setCategoryId(0);
            f.add(topChartsTab);
            tabs.add(resources.getString(R.string.top_charts));
            descriptions.add(resources.getString(R.string.top_charts_description));  ;
        }

        boolean newReleaseAvailable = FragmentTabs.newReleaseEnabled;
        if (newReleaseAvailable) {
            newReleaseTab = TopchartMenuFragment.newInstance(ContentType.MAGAZINE);
            newReleaseTab.setCategoryId(1);
            f.add(newReleaseTab);
            tabs.add(resources.getString(R.string.new_release));
            descriptions.add(resources.getString(R.string.new_release_description)); ;
        }

        boolean followingAvailable = FragmentTabs.featureFlagU;
        if (followingAvailable) {
            followingTab = new FollowListFragment(ContentType.MAGAZINE.getIntValue(), callbacks);
            f.add(followingTab);
            tabs.add(resources.getString(R.string.following));
            descriptions.add(resources.getString(R.string.following_description));
        }

        boolean categoriesAvailable = FragmentTabs.featureFlagO;
        if (categoriesAvailable) {
            categoriesTab = CategoriesFragment.newInstance(ContentType.MAGAZINE);
            f.add(categoriesTab);
            tabs.add(resources.getString(R.string.categories));
            descriptions.add(resources.getString(R.string.categories_description));
        }

        tabStrip = rootView.findViewById(R.id.tab_strip);

        viewPager = rootView.findViewById(R.id.view_pager);
        // The adapter counts pages by the titles list, so f and tabs must stay the same length;
        // every block above adds to both.
        pagerAdapter = new TabPagerAdapter(getFragmentManager(), f, tabs, getActivity());
        viewPager.setAdapter(pagerAdapter);

        // A limit equal to the tab count keeps all pages attached, so flipping between them does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(tabs.size());//// OFFSCREEN PAGING
        tabCount = tabs.size();

        int indicatorId = R.color.tab_indicator;
        int textColorId = R.color.tab_text;

        int indicatorColor = getActivity().getResources().getColor(indicatorId);
        int textColor = getActivity().getResources().getColor(textColorId);
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        tabStrip.setTextColor(textColor);
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);

        // Follows setAdapter because the strip reads titles from the pager's adapter.
        tabStrip.setViewPager(viewPager);

        // Set on the strip, which forwards the pager's page events to this listener once
        // setViewPager has run.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FeaturedTabsFragment2.this.trackTab(position);
                refreshTab(position);
                FragmentTabs.getSharedInstance().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called last, after the strip is bound to the pager, with descriptions in the same order
        // as the titles.
        AppUtils.setTabDescriptions(viewPager, descriptions, tabStrip);

        return rootView;
    }

    /**
     * Precondition: onCreateView has run. Every position whose title equals tabName becomes
     * current, so an unknown name changes nothing.
     */
    public void selectTab(String tabName) {

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Example: with top charts and new release off and following on, the tabs start featured,
     * following; position 1 has the following title, so followingTab.onRefresh runs. Featured and
     * top charts matches do nothing, and a new release title matches no branch.
     */
    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categories))) {
            categoriesTab.refresh();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.following))) {
            followingTab.onRefresh();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.top_charts))) {

        }
    }

    /**
     * Maps the title to a hyphenated topic; a title matching none of the five sends no hit.
     */
    private void trackTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))) {
            sendScreenEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.top_charts))) {
            sendScreenEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.new_release))) {
            sendScreenEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.following))) {
            sendScreenEvent("following-list");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categories))) {
            sendScreenEvent("categories");
        }
    }

    private void sendScreenEvent(String contentTopic) {
        // Casts the application to AnalyticsApplication, so the app's Application class must be
        // that type.
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        // Here the tab topic goes in dimension 15 and dimension 6 is fixed to "magazine", the
        // reverse of BookTabsFragment; 14 carries the shop category string and 10 is empty.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(14, getActivity().getResources().getString(R.string.tracking_category_shop)).setCustomDimension(15, contentTopic).setCustomDimension(6, "magazine").setCustomDimension(10, "").build());
    }

    @Override
    protected void restoreCore() {

    }
}
