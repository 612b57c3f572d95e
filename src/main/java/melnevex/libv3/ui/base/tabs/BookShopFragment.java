/*
 * The book shop screen, built the same way as the audio shop: tabbed pages in a ViewPager with a
 * PagerSlidingTabStrip, created once when the view is first made. Featured is always added; Top
 * charts, New release, Following and Categories follow, in that order, when their FragmentTabs
 * flags are on. Tabs are found by comparing page titles with localized strings, since which pages
 * exist depends on the flags. A page change sends an analytics hit, refreshes Categories or
 * Following when one of them is selected, and shows the shared FragmentTabs instance. There is no
 * leave-tab bookkeeping; stopping only hides navigation and clears the image memory cache.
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
import melnevex.libv3.ui.feature.featured.FeatureBookFragment;
import melnevex.libv3.ui.followlist.FollowListFragment;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

public class BookShopFragment extends AnalyticsFragment {

    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private TabPagerAdapter pagerAdapter;
    private FeatureBookFragment featuredFragment;
    private CategoriesFragment categoriesFragment;
    private FollowListFragment followingFragment;
    private TopchartMenuFragment topChartsFragment;
    private TopchartMenuFragment newReleaseFragment;
    int tabCount;
    private TabCallbacks parentTabs;
    /**
     * parentTabs is passed on to the Featured and Following pages when the tabs are built.
     */
    public BookShopFragment(TabCallbacks parentTabs) {
        super();
        this.parentTabs = parentTabs;
    }

    public BookShopFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page exists only if its flag was on at build time, so both are checked for null
        // before being refreshed on resume.
        if (categoriesFragment != null)
            categoriesFragment.refresh();
        if (followingFragment != null)
            followingFragment.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Building inside the null check means the tabs are created once per fragment instance,
        // using the flag values at that moment.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_shop_tabs, viewGroup, false);
            ArrayList<String> tabName = new ArrayList<>();
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            Resources resources = AppResourceUtils.resolveResources(getActivity());
            ArrayList<String> tabDescription = new ArrayList<>();
            featuredFragment  = new FeatureBookFragment(parentTabs);
            fragmentList.add(featuredFragment);
            tabName.add(resources.getString(R.string.tab_featured));
            tabDescription.add(resources.getString(R.string.tab_featured_description));

            if (FragmentTabs.featureFlagN) {
                topChartsFragment = TopchartMenuFragment.newInstance(ContentType.BOOK);
                // Top charts and New release share one fragment type; category id 0 versus 1 tells
                // them apart.
                topChartsFragment.setCategoryId(0);
                fragmentList.add(topChartsFragment);
                tabName.add(resources.getString(R.string.tab_top_charts));
                tabDescription.add(resources.getString(R.string.tab_top_charts_description));
            }


            if (FragmentTabs.newReleaseEnabled) {
                newReleaseFragment = TopchartMenuFragment.newInstance(ContentType.BOOK);
                newReleaseFragment.setCategoryId(1);
                fragmentList.add(newReleaseFragment);
                tabName.add(resources.getString(R.string.tab_new_release));
                tabDescription.add(resources.getString(R.string.tab_new_release_description));
            }

            if (FragmentTabs.featureFlagU) {
                // The Following page receives the book content type as its integer value, plus the
                // parent tab callbacks.
                followingFragment = new FollowListFragment(ContentType.BOOK.getIntValue(), parentTabs);
                fragmentList.add(followingFragment);
                tabName.add(resources.getString(R.string.tab_following));
                tabDescription.add(resources.getString(R.string.tab_following_description));
            }

            if (FragmentTabs.featureFlagO) {
                categoriesFragment = CategoriesFragment.newInstance(ContentType.BOOK);
                fragmentList.add(categoriesFragment);
                tabName.add(resources.getString(R.string.tab_categories));
                tabDescription.add(resources.getString(R.string.tab_categories_description));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragmentList, tabName, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // The limit equals the tab count, so all pages stay alive off screen; five tabs give a
            // limit of 5.
            viewPager.setOffscreenPageLimit(tabName.size());
            tabCount = tabName.size();
            int highLightColor = getActivity().getResources().getColor(R.color.tab_highlight);
            int backgroundColor = getActivity().getResources().getColor(R.color.tab_background);
            tabStrip.setIndicatorColor(highLightColor);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
            tabStrip.setTextColor(backgroundColor);
            // The style argument 0 is Typeface.NORMAL, and the font is loaded from the app's
            // assets each time the tabs are built.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The analytics hit is sent before any refresh, and the shared tabs are shown
                    // after both.
                    trackPageView(position);
                    onTabSelected(position);
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The descriptions are applied by index, so they must stay in the same order as the
            // tab names.
            AppUtils.setTabDescriptions(viewPager, tabDescription, tabStrip);

            return rootView;
        } else {
            return rootView;
        }
    }

    /**
     * Matches on the displayed title, so callers must pass the localized tab name; an unmatched
     * name leaves the current page unchanged.
     */
    public void selectTab(String target) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(target)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Categories and Following refresh every time they are selected; Featured and Top charts do
     * nothing, and New release has no branch.
     */
    private void onTabSelected(int index) {
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_following))) {
            followingFragment.onRefresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {

        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {

        }
    }

    /**
     * Maps the selected tab's title to the label sent as custom dimension 15. Each of the five
     * tabs this fragment can add has a label.
     */
    private void trackPageView(int index) {
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {
            sendScreenEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
            sendScreenEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_new_release))) {
            sendScreenEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_following))) {
            sendScreenEvent("following-list");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            sendScreenEvent("categories");
        }
    }

    /**
     * Sends a screen view named by getGoogleAnalyticsScreenName. Dimension 14 carries the
     * localized book-shop label, 15 the tab label, 6 the content type "book", and 10 an empty
     * string.
     */
    private void sendScreenEvent(String resourceId) {

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_shop_book))
                .setCustomDimension(15, resourceId)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, "")
                .build());
    }

    /**
     * Same screen name as the audio shop; the shop type is reported only through the custom
     * dimensions.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }

    @Override
    protected void restoreCore() {

    }

}
