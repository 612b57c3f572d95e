/*
 * The audio shop screen: tabbed pages in a ViewPager, driven by a PagerSlidingTabStrip. The tab
 * list is built once, when the view is first created. Featured is always added; Top charts, New
 * release and Categories follow only when their FragmentTabs flags are on, with names and
 * descriptions kept in matching order. Because the set of pages varies with those flags, tabs are
 * identified later by comparing page titles with localized strings, not by position. A page change
 * sends an analytics screen hit, refreshes Categories when it is selected, runs leave-tab work for
 * the previous tab, and shows the shared FragmentTabs instance.
 */
package melnevex.libv3.ui.base.tabs;

import android.app.Activity;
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
import melnevex.libv3.ui.featuredaudio.FeatureAudioFragment;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.SamplePlayer;

public class AudioShopFragment extends AnalyticsFragment {
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index of the last selected page. It starts at 0, which is always Featured, and is updated in
     * onPageSelected only after the leave-tab work for the old index has run.
     */
    private int currentTab = 0;

    private TabPagerAdapter pagerAdapter;
    private FeatureAudioFragment featuredFragment;
    private CategoriesFragment categoriesFragment;
    private TopchartMenuFragment topChartsFragment;
    private TopchartMenuFragment newReleaseFragment;
    int tabCount;
    private TabCallbacks parentTabs;
    /**
     * parentTabs is passed on to the Featured page when the tabs are built.
     */
    public AudioShopFragment(TabCallbacks parentTabs) {
        super();
        this.parentTabs = parentTabs;
    }

    public AudioShopFragment() {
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
        // Runs the leave-tab work for whichever tab is showing when the screen stops, for example
        // rebuilding the Featured content frame. It goes through viewPager, so onCreateView must
        // already have run.
        onTabDeselected(currentTab);
        // Stop and then reset return the shared sample player to its idle state, so a preview does
        // not keep playing after the shop is left.
        SamplePlayer.getInstance().getMediaPlayer().stop();
        SamplePlayer.getInstance().getMediaPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // categoriesFragment exists only if featureFlagO was on when the tabs were built, so it
        // has to be checked for null here.
        if (categoriesFragment != null)
            categoriesFragment.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The whole build sits inside the null check, so the tabs are created once per fragment
        // instance. The flags are read at that moment; later changes to them do not add or remove
        // pages.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_shop_tabs, viewGroup, false);
            ArrayList<String> tabName = new ArrayList<>();
            ArrayList<Fragment> fragmentList = new ArrayList<>();
            Resources resources = AppResourceUtils.resolveResources(getActivity());
            ArrayList<String> tabDescription = new ArrayList<>();
            featuredFragment  = new FeatureAudioFragment(parentTabs);
            fragmentList.add(featuredFragment);
            tabName.add(resources.getString(R.string.tab_featured));
            tabDescription.add(resources.getString(R.string.tab_featured_description));

            if (FragmentTabs.featureFlagN) {
                topChartsFragment = TopchartMenuFragment.newInstance(ContentType.AUDIO);
                // Top charts and New release use the same fragment type; category id 0 versus 1 is
                // what tells them apart.
                topChartsFragment.setCategoryId(0);
                fragmentList.add(topChartsFragment);
                tabName.add(resources.getString(R.string.tab_top_charts));
                tabDescription.add(resources.getString(R.string.tab_top_charts_description));
            }

            if (FragmentTabs.newReleaseEnabled) {
                newReleaseFragment = TopchartMenuFragment.newInstance(ContentType.AUDIO);
                newReleaseFragment.setCategoryId(1);
                fragmentList.add(newReleaseFragment);
                tabName.add(resources.getString(R.string.tab_new_release));
                tabDescription.add(resources.getString(R.string.tab_new_release_description));
            }

            if (FragmentTabs.featureFlagO) {
                categoriesFragment = CategoriesFragment.newInstance(ContentType.AUDIO);
                fragmentList.add(categoriesFragment);
                tabName.add(resources.getString(R.string.tab_categories));
                tabDescription.add(resources.getString(R.string.tab_categories_description));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragmentList, tabName, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // The limit equals the tab count, so every page stays alive off screen; four tabs give
            // a limit of 4.
            viewPager.setOffscreenPageLimit(tabName.size());
            tabCount = tabName.size();
            int highLightColor = getActivity().getResources().getColor(R.color.tab_highlight);
            int backgroundColor = getActivity().getResources().getColor(R.color.tab_background);
            tabStrip.setIndicatorColor(highLightColor);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
            tabStrip.setTextColor(backgroundColor);
            // The typeface is loaded from the app's assets each time the tabs are built; the style
            // argument 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The order matters: track the hit, refresh the new tab, run leave-tab work
                    // for the old tab, then record the new index. For example, moving from page 0
                    // to page 2 rebuilds the Featured content and then sets currentTab to 2.
                    trackPageView(position);
                    onTabSelected(position);
                    onTabDeselected(currentTab);
                    currentTab = position;
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The descriptions are applied by index, so they must stay in the same order as the
            // tab names added above.
            AppUtils.setTabDescriptions(viewPager, tabDescription, tabStrip);

            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    private void onTabDeselected(int index) {
        // Looks the tab up by its title. Only Featured, Top charts and New release have leave-tab
        // work; any other title does nothing.
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {
            featuredFragment.rebuildContentFrame();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
            topChartsFragment.logScreenView();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_new_release))) {
            newReleaseFragment.logScreenView();
        }
    }

    /**
     * Matches on the displayed title, so callers must pass the localized tab name. A name that
     * matches no tab leaves the current page unchanged.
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

    /**
     * Only the Categories tab does work on selection: it refreshes each time it becomes the
     * current page.
     */
    private void onTabSelected(int index) {
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {

        }
    }

    /**
     * Maps the selected tab's title to the label sent as custom dimension 15; a title with no
     * branch sends no hit.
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
     * localized audio-shop label, 15 the tab label, 6 the content type "audio", and 10 an empty
     * string.
     */
    private void sendScreenEvent(String resourceId) {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_shop_audio))
                .setCustomDimension(15, resourceId)
                .setCustomDimension(6, "audio")
                .setCustomDimension(10, "")
                .build());
    }

    /**
     * The book shop reports the same screen name, so the shop type and tab are told apart only by
     * the custom dimensions.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }

}
