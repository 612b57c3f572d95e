/*
 * Builds a tab strip over a ViewPager with book and magazine content lists and an audio widget
 * page, each included only when its FragmentTabs switch is set. selectedPosition follows the page
 * in view, so leaving the audio page or stopping the fragment pauses its playback. onStop also
 * stops and resets the shared SamplePlayer media player and clears the image memory cache. Page
 * selection records an analytics screen view and shows the shared footer; the view is built once
 * and returned again on later onCreateView calls.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.audio.AudioWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.ContentListFragment;
import melnevex.libv3.utilities.SamplePlayer;

public class ShopTabsFragment extends AnalyticsFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    int tabCount;
    private TabPagerAdapter adapter;
    /**
     * Passed to every child page; null when the fragment was made through the no-argument
     * constructor.
     */
    private TabCallbacks host;

    private ContentListFragment bookTab;
    private ContentListFragment magazineTab;
    private AudioWidgetFragment audioTab;
    private View rootView;
    /**
     * Index of the page in view, starting at the first page; the listener reads it before
     * overwriting it, so it names the page being left.
     */
    private int selectedPosition = 0;


    public ShopTabsFragment(TabCallbacks host) {
        this.host = host;
    }

    /**
     * Needed by the system to recreate the fragment.
     */
    public ShopTabsFragment() {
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
        // Pauses the audio page only if it is the one in view, then stops and resets the shared
        // player, which returns it to its idle state.
        pauseAudioIfSelected(selectedPosition);
        SamplePlayer.getInstance().getMediaPlayer().stop();
        SamplePlayer.getInstance().getMediaPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<Fragment> frags = new ArrayList<>();
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.tabPagerLayout, container, false);

            if (FragmentTabs.featureFlagG) {
                bookTab = new ContentListFragment(ContentType.BOOK.getIntValue(), this.host);
                frags.add(bookTab);
                tabTitles.add(getActivity().getResources().getString(R.string.bookTab));
            }

            if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI) {
                magazineTab = new ContentListFragment(ContentType.MAGAZINE.getIntValue(), this.host);
                frags.add(magazineTab);
                tabTitles.add(getActivity().getResources().getString(R.string.magazineTab));
            }

            if (FragmentTabs.featureFlagJ) {
                // audioTab is set only together with the audio title, so any page carrying the
                // audio title has a non-null audioTab.
                audioTab = new AudioWidgetFragment(ContentType.AUDIO.getIntValue(), this.host);
                frags.add(audioTab);
                tabTitles.add(getActivity().getResources().getString(R.string.audioTab));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            adapter = new TabPagerAdapter(getFragmentManager(), frags, tabTitles, getActivity());
            // The limit equals the page count, so no page is torn down while swiping and the
            // fields keep pointing at live pages.
            viewPager.setOffscreenPageLimit(tabTitles.size());
            tabCount = tabTitles.size();
            viewPager.setAdapter(adapter);

            int tabBackground = getActivity().getResources().getColor(R.color.tabBackground);
            int tabIndicator = getActivity().getResources().getColor(R.color.tabIndicator);
            tabStrip.setIndicatorColor(tabBackground);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tabStripSize));
            tabStrip.setTextColor(tabIndicator);
            Typeface fontface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(fontface, 0);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackTabSelected(position);
                    // The old selectedPosition is checked before it is replaced: moving from audio
                    // at index 2 to book at 0 pauses audio and then stores 0. Swapping these lines
                    // would test the new page instead.
                    pauseAudioIfSelected(selectedPosition);
                    selectedPosition = position;
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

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
     * Looks up the title at index and calls pausePlayback only when it equals the audio title;
     * other pages are left alone.
     */
    private void pauseAudioIfSelected(int index) {
        CharSequence tabSelected = viewPager.getAdapter().getPageTitle(index);
        if (tabSelected.equals(getActivity().getResources().getString(R.string.audioTab))) {
            audioTab.pausePlayback();
        }
    }

    /**
     * A matching title becomes the current item; when this changes the page, the strip forwards
     * the change to the listener, so selectedPosition and audio pausing follow as well.
     */
    public void selectTab(String tabTitle) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Maps the title to a fixed label, for example "audio" for the audio page; titles not listed
     * send nothing.
     */
    private void trackTabSelected(int index) {
        String selectedTabName = null;
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.bookTab))) {
            selectedTabName = "book";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.magazineTab))) {
            selectedTabName = "magazine";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.newspaperTab))) {
            selectedTabName = "newspaper";
            trackEvent(selectedTabName);
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.audioTab))) {
            selectedTabName = "audio";
            trackEvent(selectedTabName);
        }
    }

    /**
     * After setting the screen name on the app tracker, sends one screen view with the shop event
     * category in dimension 14, the fixed "browse" in 15 and the tab label in 6.
     */
    private void trackEvent(String selectedTabName) {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().
                setCustomDimension(14, getActivity().getResources().getString(R.string.shopEventCategory)).
                setCustomDimension(15, "browse").
                setCustomDimension(6, selectedTabName).
                setCustomDimension(10, "").build());
    }

    /**
     * Same screen name as the other two tab fragments.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }
}
