package melnevex.libv3.ui.base.tabs.extra;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter;
import melnevex.libv3.ui.v4.feature.SkillLaneFeatureFragment;
import melnevex.libv3.ui.v4.widget2.CategoryListFragment;
import melnevex.libv3.utilities.AppResourceUtils;

/**
 * The SkillLane shop tab: its featured courses and, when the category tab is on, its course
 * categories, in a tab strip like the other shops.
 */
public class SkillLaneShopFragment extends AnalyticsFragment {

    private View rootView;
    private ViewPager viewPager;
    private int tabCount;
    private TabCallbacks listener;

    public SkillLaneShopFragment(TabCallbacks listener) {
        this.listener = listener;
    }

    public SkillLaneShopFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hs, container, false);
            Resources resources = AppResourceUtils.resolveResources(getActivity());

            ArrayList<String> tabNames = new ArrayList<>();
            ArrayList<Fragment> tabFragments = new ArrayList<>();
            tabFragments.add(SkillLaneFeatureFragment.newInstance());
            tabNames.add(resources.getString(R.string.ci));
            if (FragmentTabs.featureFlagO) {
                tabFragments.add(CategoryListFragment.newInstance());
                tabNames.add(resources.getString(R.string.ao));
            }

            PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.AN);
            viewPager = (ViewPager) rootView.findViewById(R.id.tP);
            viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabFragments, tabNames, getActivity()));
            viewPager.setOffscreenPageLimit(tabNames.size());
            tabCount = tabNames.size();
            tabStrip.setViewPager(viewPager);
        }
        return rootView;
    }

    /**
     * Shows the tab with this title, if there is one.
     */
    public void selectTab(String tab) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tab)) {
                viewPager.setCurrentItem(i);
            }
        }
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
