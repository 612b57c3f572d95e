/*
 * Builds a tabbed following screen with up to three wish-list pages, for books, magazines and
 * audio, chosen by static FragmentTabs switches and each given the host callbacks. The inflated
 * view is cached, so the tabs are built once, and every resume asks each created list to refresh.
 * Audio sample playback is tied to the selected page: currentPage records the last selected tab,
 * so leaving the audio tab or stopping the screen halts the sample. onStop also stops and resets
 * the shared SamplePlayer media player. Tab selections are matched by title to send analytics
 * events.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.ui.audiowishlist.AudioWishListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.wishlist.WishListFragment;
import melnevex.libv3.utilities.SamplePlayer;

public class FollowingTabsFragment extends AnalyticsFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View rootView;
    private WishListFragment bookFragment;
    private WishListFragment magazineFragment;
    private AudioWishListFragment audioFragment;
    private MessageDialogHelper loadingDialog;
    /**
     * Index of the last selected page, starting at 0 for the first tab; onStop and the page
     * listener read it to find the tab being left.
     */
    private int currentPage = 0;

    protected ProgressBar progressBar;

    /**
     * On completion the progress bar is hidden with GONE; progressBar is assigned only in
     * onCreateView, so a completion before the view exists would dereference null.
     */
    private CompletionListener completionListener = new CompletionListener() {
        @Override
        public void onComplete() {
            hideProgressGone();
        }
    };
    private TabCallbacks host;
    private TabPagerAdapter pagerAdapter;
    int tabCount;

    public FollowingTabsFragment(){
    }

    public FollowingTabsFragment(TabCallbacks host){
        this.host = host;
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
        // The audio page's sample is stopped first, then the shared player itself; reset returns
        // the MediaPlayer to its idle state, so it needs a new data source before it plays again.
        stopAudioIfSelected(currentPage);
        SamplePlayer.getInstance().getMediaPlayer().stop();
        SamplePlayer.getInstance().getMediaPlayer().reset();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each list exists only if its switch was set when the view was built, hence the separate
        // null checks.
        if(bookFragment != null){
            bookFragment.onRefresh();
        }
        if(magazineFragment != null){
            magazineFragment.onRefresh();
        }
        if(audioFragment != null){
            audioFragment.onRefresh();
        }
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        // INVISIBLE keeps the bar's layout space, whereas hideProgressGone uses GONE and frees it.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lists are allocated on every call but filled only the first time, while rootView is
        // still null.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();


        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);


            if (FragmentTabs.featureFlagG) {
                bookFragment = new WishListFragment(ContentType.BOOK.getIntValue(),host);
                fragments.add(bookFragment);
                titles.add(getActivity().getResources().getString(R.string.tab_book));
            }
            // The magazine tab appears when either of the two switches is set.
            if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI) {
                magazineFragment = new WishListFragment(ContentType.MAGAZINE.getIntValue(),host);
                fragments.add(magazineFragment);
                titles.add(getActivity().getResources().getString(R.string.tab_magazine));
            }
            if (FragmentTabs.featureFlagJ) {
                audioFragment = new AudioWishListFragment(ContentType.AUDIO.getIntValue(),host);
                fragments.add(audioFragment);
                titles.add(getActivity().getResources().getString(R.string.tab_audio));
            }

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            // Titles and fragments grow together, so this call and the later one with
            // fragments.size() set the same limit, keeping every page alive.
            viewPager.setOffscreenPageLimit(titles.size());
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
            tabCount = titles.size();
            viewPager.setAdapter(pagerAdapter);


            int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
            int textColor = getActivity().getResources().getColor(R.color.tab_text);
            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_strip_size));
            tabStrip.setTextColor(textColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            tabStrip.setViewPager(viewPager);
            viewPager.setOffscreenPageLimit(fragments.size());
            // The user service's REST client is refreshed only when the view is first built, not
            // on later onCreateView calls.
            UserManager.getInstance().getRestClient().refresh();
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Order matters: currentPage still holds the old page when audio is stopped.
                    // Leaving audio at index 2 for books at 0 calls stopAudioIfSelected(2), then
                    // sets currentPage to 0.
                    trackTabSelected(position);
                    stopAudioIfSelected(currentPage);
                    currentPage = position;
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });

            return rootView;
        } else {

            return rootView;
        }
    }
    /**
     * The audio title is added only together with audioFragment, so a match means that fragment
     * was created in onCreateView.
     */
    private void stopAudioIfSelected(int page) {
        if (viewPager.getAdapter().getPageTitle(page).equals(getActivity().getResources().getString(R.string.tab_audio))) {
            audioFragment.stopSample();
        }
    }

    /**
     * Same title search as in the shop tabs: the last matching index wins, and before onCreateView
     * tabCount is 0 so nothing happens.
     */
    public void selectTab(String tabTitle){
        for (int i = 0; i < tabCount; ++i) {
            if(viewPager.getAdapter().getPageTitle(i).equals(tabTitle)){
                if (viewPager != null) viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Creates the dialog helper lazily, at most once per fragment instance.
     */
    private void ensureDialog() {
        if (null == loadingDialog) loadingDialog = new MessageDialogHelper(getActivity());
    }

    private void showProgressIfAttached() {
        // getActivity returns null once the fragment is detached, in which case the progress bar
        // is left alone.
        if (null == getActivity()) return;
        showProgress();
    }

    private void hideProgressGone() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Titles that match none of the listed strings send no event.
     */
    private void trackTabSelected(int position){
        if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_book))){
            trackEvent("book");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_magazine))){
            trackEvent("magazine");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_newspaper))){
            trackEvent("newspaper");
        }else if(viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio))){
            trackEvent("audio");
        }
    }
    /**
     * Unlike the shop screen, the action slot is fixed to "following-list" and the selected
     * content type goes in a separate custom dimension.
     */
    private void trackEvent(String contentType){
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getGoogleAnalyticsScreenName());
        // The tab selection is sent as custom dimensions
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_following))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, contentType)
                .setCustomDimension(10, "")
                .build());
    }
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }
}
