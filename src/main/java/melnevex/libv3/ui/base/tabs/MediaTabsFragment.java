/*
 * Shows a pager of browsing pages: sort widgets for books and magazines and an audio category
 * page, each created only when its FragmentTabs flag is set, always in that order. It builds the
 * pages and titles once, binds them through TabPagerAdapter and the tab strip, and on page
 * selection calls refreshTab and then show on the shared FragmentTabs instance. Unlike the other
 * tab fragments it extends plain Fragment and sends no analytics.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.ui.audiocategory.AudioCategoryFragment;
import melnevex.libv3.ui.audiocategory.SortWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;

public class MediaTabsFragment extends Fragment
{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Page references; each stays null when its flag was off when the view was built.
     */
    private SortWidgetFragment bookTab;
    private SortWidgetFragment magazineTab;
    private AudioCategoryFragment audioTab;

    /**
     * Passed to every page created here; null after the no-argument constructor.
     */
    private TabCallbacks callbacks;
    private MessageDialogHelper loadingDialog;
    /**
     * Number of tabs, set in onCreateView and bounding the loop in selectTab.
     */
    int tabCount;

    /**
     * Completion callback that hides the loading dialog created in onCreate.
     */
    private CompletionListener refreshListener = new CompletionListener() {
        @Override
        public void onComplete() {
            dismissLoading();
        }
    };

    public MediaTabsFragment() {
    }

    public MediaTabsFragment(TabCallbacks callback) {
        this.callbacks = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once attached, because MessageDialogHelper is built from getActivity().
        initLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        // Navigation visibility is switched off before the fragment stops, matching the true
        // passed in onStart.
        FragmentTabs.setNavigationVisible(false);
        // Releases Universal Image Loader's in-memory bitmaps whenever this screen stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> tabs = new ArrayList<>();
        ArrayList<Fragment> f = new ArrayList<>();

        // Returning the cached view keeps the pages and adapter from the first call instead of
        // adding another set.
        if (rootView != null) return this.rootView;

        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        // Order is book, magazine, audio; with only the audio flag set, the audio page sits at
        // index 0.
        if (FragmentTabs.featureFlagG) {
            bookTab = new SortWidgetFragment(ContentType.BOOK.getIntValue(), callbacks);
            f.add(bookTab);
            tabs.add(getActivity().getResources().getString(R.string.book));
        }

        // Unlike BookTabsFragment, the magazine page here depends on featureFlagH alone.
        if (FragmentTabs.featureFlagH)  {
            magazineTab = new SortWidgetFragment(ContentType.MAGAZINE.getIntValue(), callbacks);
            f.add(magazineTab);
            tabs.add(getActivity().getResources().getString(R.string.magazine));
        }

        if (FragmentTabs.featureFlagJ) {
            audioTab = new AudioCategoryFragment(ContentType.AUDIO.getIntValue(), callbacks);
            f.add(audioTab);
            tabs.add(getActivity().getResources().getString(R.string.audio));
        }

        tabStrip = rootView.findViewById(R.id.tab_strip);
        viewPager = rootView.findViewById(R.id.view_pager);

        // A limit equal to the tab count keeps every page attached rather than destroying distant
        // ones.
        viewPager.setOffscreenPageLimit(tabs.size());//// OFFSCREEN PAGING

        tabCount = tabs.size();
        // Fragments and titles were added in matching order, which the adapter needs since it
        // indexes both the same way.
        pagerAdapter = new TabPagerAdapter(getFragmentManager(), f, tabs, getActivity());
        viewPager.setAdapter(pagerAdapter);

        // Registered on the strip before binding; the strip keeps it and forwards the pager's
        // events once setViewPager runs.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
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

        int indicatorId = R.color.tab_indicator;
        int textColorId = R.color.tab_text;

        int indicatorColor = getActivity().getResources().getColor(indicatorId);
        int textColor = getActivity().getResources().getColor(textColorId);
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_text_size));
        tabStrip.setTextColor(textColor);
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);

        // Follows setAdapter because the strip reads titles and count from the pager's adapter.
        tabStrip.setViewPager(viewPager);

        return rootView;
    }

    /**
     * Precondition: onCreateView has run. Each position whose title equals tabName becomes
     * current; an unknown name changes nothing.
     */
    public void selectTab(String tabName) {

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * The guard makes a repeat call keep the existing dialog.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    private void showLoading() {
        // Returns quietly when detached, since the loading text is read through the activity.
        if (getActivity() == null) return;
        loadingDialog.show(false, getActivity().getString(R.string.loading));
    }

    private void dismissLoading() {
        loadingDialog.hide();
    }

    private void refreshTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.audio))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featured))) {
        }
    }
}
