/*
 * Builds a novel shop screen inside a ViewPager driven by a PagerSlidingTabStrip. A featured page
 * always comes first, followed by optional NOVEL top-chart, new-release and categories pages, each
 * gated by a FragmentTabs flag. onCreateView builds once, keeps every page alive through the
 * offscreen limit, and attaches per-page descriptions with AppUtils.setTabDescriptions. The
 * categories page is refreshed on each onResume and whenever its tab is selected. Each page change
 * is also matched by title to an analytics category. onStart and onStop switch the FragmentTabs
 * navigation on and off, and onStop clears the image loader's memory cache.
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
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.AppUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.novel.NovelFeatureFragment;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

/**
 * หน้าจอ Shop
 *
 */
public class NovelShopFragment extends AnalyticsFragment {

    private View rootView;
    private NovelFeatureFragment featuredFragment;
    private TopchartMenuFragment newReleaseFragment;
    /**
     * Stays null unless featureFlagO was on when the view was built, which is why onResume checks
     * it before refreshing.
     */
    private CategoriesFragment categoriesFragment;
    private TopchartMenuFragment novelFragment;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    int tabCount;
    private TabCallbacks listener;

    /**
     * The listener is handed to the featured page. After recreation through the no-argument
     * constructor, the listener is null.
     */
    public NovelShopFragment(TabCallbacks listener) {
        this.listener = listener;
    }

    public NovelShopFragment() {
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
        // Null before the view is built or when the categories tab is disabled. Otherwise the
        // categories are reloaded each time the screen resumes.
        if (categoriesFragment != null) {
            categoriesFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hs, container, false);


            // The three lists are index-aligned: entry i of tabNames, tabFragments and
            // tabDescriptions all describe page i.
            ArrayList<String> tabNames = new ArrayList<>();
            ArrayList<Fragment> tabFragments = new ArrayList<>();

            Resources resources = AppResourceUtils.resolveResources(getActivity());

            ArrayList<String> tabDescriptions = new ArrayList<String>();

            //Initialize Feature Fragment
            featuredFragment = new NovelFeatureFragment(listener);
            // Added unconditionally, so the featured page is always page 0.
            tabFragments.add(featuredFragment);
            tabNames.add(resources.getString(R.string.ci));
            tabDescriptions.add(resources.getString(R.string.mL));

            if (FragmentTabs.featureFlagN) {
                novelFragment = TopchartMenuFragment.newInstance(ContentType.NOVEL);
                // Both top-chart pages use ContentType.NOVEL and differ only in the id given to
                // setCategoryId: 0 here, and 1 for the new-release page.
                novelFragment.setCategoryId(0);
                tabFragments.add(novelFragment);
                tabNames.add(resources.getString(R.string.jn));
                tabDescriptions.add(resources.getString(R.string.mO));
            }
            if (FragmentTabs.newReleaseEnabled) {
                newReleaseFragment = TopchartMenuFragment.newInstance(ContentType.NOVEL);
                newReleaseFragment.setCategoryId(1);
                tabFragments.add(newReleaseFragment);
                tabNames.add(resources.getString(R.string.dW));
                tabDescriptions.add(resources.getString(R.string.mN));
            }

            if (FragmentTabs.featureFlagO) {
                categoriesFragment = CategoriesFragment.newInstance(ContentType.NOVEL);
                tabFragments.add(categoriesFragment);
                tabNames.add(resources.getString(R.string.ao));
                tabDescriptions.add(resources.getString(R.string.mK));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.AN);
            viewPager = (ViewPager) rootView.findViewById(R.id.tP);
            adapter = new TabPagerAdapter(getFragmentManager(), tabFragments, tabNames, getActivity());

            viewPager.setAdapter(adapter);
            // Setting the limit to the page count keeps every page attached. Example: with 4
            // pages, a limit of 4 covers the farthest page, which is 3 away, so swiping never
            // destroys a page.
            viewPager.setOffscreenPageLimit(tabNames.size());

            // Counted after every flag is checked, so it equals the number of pages given to the
            // adapter and bounds selectTab's loop.
            tabCount = tabNames.size();

            // selectedColors becomes the indicator, while the value named indicatorColor is
            // applied as the tab text colour.
            final int selectedColors = getActivity().getResources().getColor(R.color.s);
            int indicatorColor = getActivity().getResources().getColor(R.color.bZ);


            tabStrip.setIndicatorColor(selectedColors);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.fS));
            tabStrip.setTextColor(indicatorColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);


            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    trackTabSelection(position);
                    updateTabState(position);
                    FragmentTabs.getSharedInstance().show();

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


            // Called after setViewPager, so the strip already has its tabs. Descriptions are
            // matched to pages by index.
            AppUtils.setTabDescriptions(viewPager, tabDescriptions, tabStrip);
        }

        return rootView;
    }

    /**
     * Moves to each page whose title equals the given text, so the last duplicate wins. An unknown
     * title, or a call before the view is built, changes nothing.
     */
    public void selectTab(String tab) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tab)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }

    }

    private void updateTabState(int position) {
        // The categories title is only added in the same branch that creates categoriesFragment,
        // so refresh is called on a fragment that exists. Selecting that tab reloads its contents.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ao))) {
            categoriesFragment.refresh();
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.cp))) {
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ci))) {
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.jn))) {
        }
    }

    /**
     * Sends the category matching the selected title. A title equal to R.string.cp, or one
     * matching none of the listed strings, sends no hit.
     */
    private void trackTabSelection(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ci))) {
            sendAnalyticsEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.jn))) {
            sendAnalyticsEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.dW))) {
            sendAnalyticsEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.cp))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ao))) {
            sendAnalyticsEvent("categories");
        }
    }

    private void sendAnalyticsEvent(String category) {
        // The cast requires the activity's Application to be an AnalyticsApplication.
        melnevex.lib.AnalyticsApplication application = (melnevex.lib.AnalyticsApplication) getActivity().getApplication();
        com.google.android.gms.analytics.Tracker t = application.getTracker(melnevex.lib.AnalyticsApplication.TrackerName.APP_TRACKER);

        t.setScreenName(getGoogleAnalyticsScreenName());
        // Sends one screen view named "shop". The tab category goes into custom dimension 15, and
        // dimension 6 is fixed to "book".
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.E))
                .setCustomDimension(15, category)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, "").build());
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }

    @Override
    protected void restoreCore() {

    }
}
