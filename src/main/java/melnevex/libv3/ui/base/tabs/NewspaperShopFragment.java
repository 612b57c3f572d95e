/*
 * Builds a newspaper shop screen inside a ViewPager driven by a PagerSlidingTabStrip. A featured
 * page always comes first, and a NEWSPAPER top-chart page follows when FragmentTabs.featureFlagN
 * is on. onCreateView builds the pager once, keeps the root view, and passes a per-page
 * description list to AppUtils.setTabDescriptions. Each page change is matched by title to an
 * analytics category and sent as a screen view, and then the shared FragmentTabs instance is
 * shown. onStart and onStop switch the FragmentTabs navigation on and off, and onStop also clears
 * the image loader's memory cache.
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
import melnevex.libv3.ui.feature.newspaper.NewspaperFeatureFragment;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;
import melnevex.libv3.utilities.AppResourceUtils;

/**
 * หน้าจอ Shop
 *
 */
public class NewspaperShopFragment extends AnalyticsFragment {

    /**
     * Cached inflated layout. While it is non-null, onCreateView skips the build and returns it.
     */
    private View rootView;
    private NewspaperFeatureFragment featuredFragment;
    private TopchartMenuFragment newspaperFragment;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    int tabCount;
    private TabCallbacks listener;

    /**
     * The listener is handed to the featured page. When Android recreates the fragment through the
     * no-argument constructor, the listener stays null and the featured page is constructed with
     * null.
     */
    public NewspaperShopFragment(TabCallbacks listener) {
        this.listener = listener;
    }

    public NewspaperShopFragment() {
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hs, container, false);

            // The three lists are index-aligned: entry i of tabNames, tabFragments and
            // tabDescriptions all belong to page i, so each branch below adds to all three.
            ArrayList<String> tabNames = new ArrayList<>();
            ArrayList<Fragment> tabFragments = new ArrayList<>();

            // Titles and descriptions are read from these resolved resources, whereas
            // trackTabSelection compares against the activity's resources. Hits are sent only when
            // both give the same strings.
            Resources resources = AppResourceUtils.resolveResources(getActivity());

            ArrayList<String> tabDescriptions = new ArrayList<String>();

            //Initialize Feature Fragment
            featuredFragment = new NewspaperFeatureFragment(listener);
            // Added unconditionally, so the featured page is always page 0 and tabCount is at
            // least 1.
            tabFragments.add(featuredFragment);
            tabNames.add(resources.getString(R.string.ci));
            tabDescriptions.add(resources.getString(R.string.mL));

            if (FragmentTabs.featureFlagN) {
                // A new top-chart fragment is created on each build. When present, it is page 1.
                newspaperFragment = TopchartMenuFragment.newInstance(ContentType.NEWSPAPER);
                tabFragments.add(newspaperFragment);
                tabNames.add(resources.getString(R.string.jn));
                tabDescriptions.add(resources.getString(R.string.mO));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.AN);
            viewPager = (ViewPager) rootView.findViewById(R.id.tP);
            // The default adapter is used here, so page removal follows TabPagerAdapter's own
            // destroyItem.
            adapter = new TabPagerAdapter(getFragmentManager(), tabFragments, tabNames, getActivity());
            tabCount = tabNames.size();


            viewPager.setAdapter(adapter);

            // selectedColors becomes the strip's indicator, while the value named indicatorColor
            // is applied as the tab text colour.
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
                    // Runs on every page change after tracking, so the footer slides back into view
                    // each time the user switches tabs.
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
     * Moves to each page whose title equals the given text, so the last of duplicate titles wins.
     * An unknown title, or a call before the view is built (tabCount 0), changes nothing.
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
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ci))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.jn))) {
        }
    }

    /**
     * Compares the selected title with five string resources and sends the first matching
     * category. A title that matches none of them sends no hit.
     */
    private void trackTabSelection(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.ci))) {
            sendAnalyticsEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.jn))) {
            sendAnalyticsEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.dW))) {
            sendAnalyticsEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.cp))) {
            sendAnalyticsEvent("following-list");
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
        // dimension 6 is fixed to "newspaper".
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.dS))
                .setCustomDimension(15, category)
                .setCustomDimension(6, "newspaper")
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
