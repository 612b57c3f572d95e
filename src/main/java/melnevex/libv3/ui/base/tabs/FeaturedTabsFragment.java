/*
 * Builds a tab strip over a ViewPager whose first page is always the featured fragment, followed
 * by optional top-chart, new-release and categories pages chosen by static switches on
 * FragmentTabs. Pages, titles and tab descriptions are appended to three lists in the same order,
 * so index i in each list refers to the same tab. The view and child pages are built on the first
 * onCreateView only and reused afterwards. Page selection is handled by matching the page title
 * against resource strings, which sends an analytics screen view and refreshes the categories
 * page.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.disney.DisneyFeatureFragment;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

public class FeaturedTabsFragment extends AnalyticsFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    private TabPagerAdapter adapter;
    /**
     * Number of pages built in onCreateView; selectTab scans only this many titles, so it stays 0
     * until the view exists.
     */
    int tabCount;
    /**
     * Listener handed to the featured page; it is null when the no-argument constructor is used.
     */
    private TabCallbacks host;

    public FeaturedTabsFragment(TabCallbacks host) {
        this.host = host;
    }

    public FeaturedTabsFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Navigation stays visible only while this fragment is started; onStop hides it again and
        // then clears the image loader's memory cache.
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
        // categoriesFragment exists only if FragmentTabs.featureFlagO was set when the view was
        // built, so it may be null here.
        if (null != categoriesFragment) {
            categoriesFragment.refresh();
        }

    }

    /**
     * Child pages are kept as fields so onResume, refreshTab and later onCreateView calls reach
     * the same instances; each optional page stays null when its switch was off.
     */
    private CategoriesFragment categoriesFragment;
    private DisneyFeatureFragment featuredFragment;
    private TopchartMenuFragment chartsFragment;
    private TopchartMenuFragment newReleaseFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and pages are built once; any later call returns the same rootView without
        // adding pages again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.tabPagerLayout, container, false);

            ArrayList<String> tabTitles = new ArrayList<String>();
            ArrayList<Fragment> frags = new ArrayList<Fragment>();
            ArrayList<String> descriptions = new ArrayList<String>();

            // Titles and descriptions are read through AppResourceUtils, while refreshTab and
            // trackTabSelected compare against the activity's own strings, so both sources must
            // yield the same text for the matching to work.
            Resources resources = AppResourceUtils.resolveResources(getActivity());

            featuredFragment = new DisneyFeatureFragment(this.host);
            frags.add(featuredFragment);
            tabTitles.add(resources.getString(R.string.featuredTab));
            descriptions.add(resources.getString(R.string.featuredTabDescription));

            if (FragmentTabs.featureFlagN) {
                // Top charts and new releases use the same fragment class and content type; only
                // the category id, 0 here and 1 below, tells them apart.
                chartsFragment = TopchartMenuFragment.newInstance(ContentType.DISNEYBOOK);
                chartsFragment.setCategoryId(0);
                frags.add(chartsFragment);
                tabTitles.add(resources.getString(R.string.topChartsTab));
                descriptions.add(resources.getString(R.string.topChartsTabDescription));
            }

            if (FragmentTabs.newReleaseEnabled) {
                newReleaseFragment = TopchartMenuFragment.newInstance(ContentType.DISNEYBOOK);
                newReleaseFragment.setCategoryId(1);
                frags.add(newReleaseFragment);
                tabTitles.add(resources.getString(R.string.newReleaseTab));
                descriptions.add(resources.getString(R.string.newReleaseTabDescription));
            }

            // Example: with featureFlagN and featureFlagO set and newReleaseEnabled off, the pages
            // are featured, top charts and categories, so tabCount becomes 3 and categories sits
            // at index 2.
            if (FragmentTabs.featureFlagO) {
                categoriesFragment = CategoriesFragment.newInstance(ContentType.DISNEYBOOK);
                frags.add(categoriesFragment);
                tabTitles.add(resources.getString(R.string.categoriesTab));
                descriptions.add(resources.getString(R.string.categoriesTabDescription));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            adapter = new TabPagerAdapter(getFragmentManager(), frags, tabTitles, getActivity());
            viewPager.setAdapter(adapter);
            // Keeping as many offscreen pages as there are tabs means no page is torn down while
            // swiping, so the cached child fragments keep their views.
            viewPager.setOffscreenPageLimit(tabTitles.size());
            tabCount = tabTitles.size();

            int tabBackground = getActivity().getResources().getColor(R.color.tabBackground);
            int tabIndicator = getActivity().getResources().getColor(R.color.tabIndicator);

            tabStrip.setIndicatorColor(tabBackground);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tabStripSize));
            tabStrip.setTextColor(tabIndicator);
            Typeface fontface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(fontface, 0);
            // The strip becomes the pager's page listener and forwards page events to the listener
            // set next.
            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Tracking runs first, then the optional refresh, then the shared FragmentTabs
                    // footer is shown again on every selection.
                    trackTabSelected(position);
                    refreshTab(position);
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Descriptions are passed in page order so each one lines up with its tab.
            AppUtils.setTabDescriptions(viewPager, descriptions, tabStrip);

            return rootView;
        } else {
            return rootView;
        }
    }


    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Each title equal to tabTitle becomes current in turn, so with duplicate titles the last one
     * wins; when nothing matches, the current page is left as it is.
     */
    public void selectTab(String tabTitle) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Only the categories title leads to a call; the follow, featured and top-charts branches
     * match but do nothing, and the new-release title falls through.
     */
    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.categoriesTab))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.followTab))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featuredTab))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.topChartsTab))) {

        }
    }

    /**
     * Maps the page title to a fixed label; for example the top-charts page sends "top-charts".
     * The follow title and any unmatched title send nothing.
     */
    private void trackTabSelected(int index) {
        String selectedTabName = null;
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.featuredTab))) {
            selectedTabName = "featured";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.topChartsTab))) {
            selectedTabName = "top-charts";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.newReleaseTab))) {
            selectedTabName = "new-release";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.followTab))) {
            // This tab is not tracked.
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.categoriesTab))) {
            selectedTabName = "categories";
            trackEvent(selectedTabName);
        }
    }

    /**
     * Sets the screen name on the shared app tracker, then sends one screen view whose custom
     * dimension 15 carries the tab label and dimension 6 the fixed value "book".
     */
    private void trackEvent(String selectedTabName) {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().
                setCustomDimension(14, getActivity().getResources().getString(R.string.featuredEventCategory)).
                setCustomDimension(15, selectedTabName).
                setCustomDimension(6, "book").
                setCustomDimension(10, "").build());
    }

    /**
     * Screen name that trackEvent sets on the tracker before each hit.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }
}
