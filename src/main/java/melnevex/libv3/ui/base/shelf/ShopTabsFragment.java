/*
 * Builds a swipeable shop screen whose tabs are put together once from static switches on
 * FragmentTabs. The featured page always comes first, followed by the optional top-charts,
 * new-release and categories pages in that fixed order. Titles, child fragments and description
 * strings are collected in three parallel lists, so index i in each refers to the same tab, and
 * the lists feed a TabPagerAdapter, the tab strip and AppUtils.setTabDescriptions. The inflated
 * view is cached in rootView, so later onCreateView calls return the same hierarchy without
 * rebuilding tabs. Tab switches are matched back to their page by title text to send analytics
 * hits.
 */
package melnevex.libv3.ui.base.shelf;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter;
import melnevex.libv3.ui.v4.widget2.CategoryListFragment;
import melnevex.libv3.ui.v4.feature.SkillLaneFeatureFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

public class ShopTabsFragment extends AnalyticsFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View rootView;
    private SkillLaneFeatureFragment featuredFragment;
    private TopchartMenuFragment topChartsFragment;
    private CategoryListFragment categoriesFragment;
    private TopchartMenuFragment newReleaseFragment;
    private TabCallbacks host;

    /**
     * The no-argument constructor leaves host null; Android needs a public no-argument constructor
     * to recreate a fragment.
     */
    public ShopTabsFragment() {
    }

    public ShopTabsFragment(TabCallbacks host) {
        this.host = host;
    }

    private TabPagerAdapter pagerAdapter;
    /**
     * Number of tabs built; it stays 0 until onCreateView has run, so selectTab called earlier
     * loops zero times and changes nothing.
     */
    int tabCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Navigation is shown while this screen is started, and onStop hides it again before the
        // superclass call.
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        // The ImageLoader instance is shared by the whole app, so images cached in memory for
        // other screens are dropped too and must be decoded again when next shown.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call builds everything; the view is then kept in rootView, so tab setup runs
        // once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            Resources resources = AppResourceUtils.resolveResources(getActivity());
            ArrayList<String> descriptions = new ArrayList<>();

            // An existing featured fragment is reused, while the top-charts and new-release pages
            // are created fresh inside their branches.
            if (featuredFragment == null)
                featuredFragment = SkillLaneFeatureFragment.newInstance();
            fragments.add(featuredFragment);
            titles.add(resources.getString(R.string.tab_featured));
            descriptions.add(resources.getString(R.string.tab_featured_description));

            // Each optional block appends to titles, fragments and descriptions together so the
            // lists stay aligned; with only newReleaseEnabled and featureFlagO set, the tabs are
            // featured at 0, new release at 1 and categories at 2.
            if (FragmentTabs.featureFlagN) {
                topChartsFragment = TopchartMenuFragment.newInstance(ContentType.SKILLLANE);
                // Top charts and new release use the same class and content type; only the
                // category id passed here, 0 or 1, tells the two instances apart.
                topChartsFragment.setCategoryId(0);
                fragments.add(topChartsFragment);
                titles.add(resources.getString(R.string.tab_top_charts));
                descriptions.add(resources.getString(R.string.tab_top_charts_description));
            }
            if (FragmentTabs.newReleaseEnabled) {
                newReleaseFragment = TopchartMenuFragment.newInstance(ContentType.SKILLLANE);
                newReleaseFragment.setCategoryId(1);
                fragments.add(newReleaseFragment);
                titles.add(resources.getString(R.string.tab_new_release));
                descriptions.add(resources.getString(R.string.tab_new_release_description));
            }
            if (FragmentTabs.featureFlagO) {
                if (categoriesFragment == null)
                    categoriesFragment = CategoryListFragment.newInstance();
                fragments.add(categoriesFragment);
                titles.add(resources.getString(R.string.tab_categories));
                descriptions.add(resources.getString(R.string.tab_categories_description));
            }


            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the tab count keeps every page's fragment alive instead of letting
            // the pager destroy pages far from the current one; with four tabs the limit is 4.
            viewPager.setOffscreenPageLimit(titles.size());

            tabCount = titles.size();
            int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
            int textColor = getActivity().getResources().getColor(R.color.tab_text);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_strip_size));
            tabStrip.setTextColor(textColor);
            // The font is loaded from the app assets each time the view is built; the style
            // argument 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            // The strip registers itself on the pager, so page-change callbacks are given to the
            // strip below rather than set on the pager.
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Runs on every page change: analytics first, then the title check, then the
                    // shared FragmentTabs instance is told to show.
                    trackTabSelected(position);
                    skipUnlistedTab(position);
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });


            AppUtils.setTabDescriptions(viewPager,descriptions,tabStrip);


            return rootView;
        } else {

            return rootView;
        }
    }
    /**
     * Linear search by displayed title; if titles repeat, the last matching index becomes current,
     * and an unknown title leaves the pager where it is.
     */
    public void selectTab(String tabTitle){
        for (int i = 0; i < tabCount; ++i) {
            if(viewPager.getAdapter().getPageTitle(i).equals(tabTitle)){
                if (viewPager != null) viewPager.setCurrentItem(i);
            }
        }
    }
    private void skipUnlistedTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_categories))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_excluded))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_featured))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
        }
    }
    /**
     * Matching uses the localized title rather than the position, so this stays correct whichever
     * optional tabs exist; with featured and new release only, position 1 sends "new-release". A
     * title matching no listed string sends nothing.
     */
    private void trackTabSelected(int position){
        if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_featured))){
            trackEvent("featured");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_top_charts))){
            trackEvent("top-charts");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_new_release))){
            trackEvent("new-release");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_excluded))){

        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_categories))){
            trackEvent("categories");
        }
    }
    /**
     * The screen name is set on the app-wide tracker before sending, so it also stays set for
     * later hits sent through the same tracker.
     */
    private void trackEvent(String action){
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getGoogleAnalyticsScreenName());
        // The tab selection is sent as custom dimensions
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_shop))
                .setCustomDimension(15, action)
                .setCustomDimension(6, "video")
                .setCustomDimension(10, "")
                .build());
    }
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
