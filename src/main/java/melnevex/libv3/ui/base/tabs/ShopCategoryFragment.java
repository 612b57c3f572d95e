/*
 * Builds a tab strip over a ViewPager of category pages, one for each content type whose
 * FragmentTabs switch is set, plus a category list page. Each child fragment is created only while
 * its field is null, and the pager is wired only on the first onCreateView, so later calls return
 * the cached view. Page selection records an analytics screen view for the book, magazine,
 * newspaper and audio titles, runs updateTabState and shows the shared footer. A
 * MessageDialogHelper made in onCreate backs showLoading and hideLoading, and loadingListener
 * hides it when a load completes.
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
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.v4.widget2.CategoriesFragment;
import melnevex.libv3.ui.v4.widget2.CategoryListFragment;

public class ShopCategoryFragment extends AnalyticsFragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View rootView;
    private TabPagerAdapter adapter;
    /**
     * Page count from the last build; selectTab scans this many titles.
     */
    int tabCount;
    private CategoriesFragment bookFragment;
    private CategoriesFragment magazineFragment;
    private CategoriesFragment audioFragment;
    private CategoriesFragment disneyFragment;
    private CategoriesFragment novelFragment;
    private CategoryListFragment categoriesFragment;
    /**
     * Created in onCreate by ensureLoadingDialog, so showLoading and hideLoading can rely on it
     * afterwards.
     */
    private MessageDialogHelper loadingDialog;

    /**
     * Attaches an empty argument Bundle so getArguments() returns non-null; the default
     * constructor stays available for the system to recreate the fragment.
     */
    public static ShopCategoryFragment newInstance() {
        Bundle args = new Bundle();
        ShopCategoryFragment fragment = new ShopCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() is available to give the
        // dialog helper its context here.
        ensureLoadingDialog();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Navigation is shown while started and hidden in onStop, where the image loader's memory
        // cache is also cleared.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists are filled only on the first build; on later calls they are discarded
        // unused.
        ArrayList<String> tabTitles = new ArrayList<String>();
        ArrayList<Fragment> frags = new ArrayList<Fragment>();
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.tabPagerLayout, container, false);


            if (FragmentTabs.featureFlagG) {
                // Fragments are reused when their field is already set, so a second pass would not
                // create another instance for the same content type.
                if (null == bookFragment) {
                    bookFragment = CategoriesFragment.newInstance(ContentType.BOOK);
                }
                frags.add(bookFragment);
                tabTitles.add(getActivity().getResources().getString(R.string.bookTab));
            }

            // The magazine page appears when either of two switches is set.
            if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI) {
                if (null == magazineFragment) {
                    magazineFragment = CategoriesFragment.newInstance(ContentType.MAGAZINE);
                }
                frags.add(magazineFragment);
                tabTitles.add(getActivity().getResources().getString(R.string.magazineTab));
            }

            if (FragmentTabs.featureFlagJ) {
                if (null == audioFragment) {
                    audioFragment = CategoriesFragment.newInstance(ContentType.AUDIO);
                }
                frags.add(audioFragment);
                tabTitles.add(getActivity().getResources().getString(R.string.audioTab));
            }

            if (FragmentTabs.featureFlagK) {
                if (null == disneyFragment) {
                    disneyFragment = CategoriesFragment.newInstance(ContentType.DISNEYBOOK);
                }
                frags.add(disneyFragment);
                tabTitles.add(getResources().getString(R.string.disneyBookTab));
            }

            // Page order is fixed by these blocks: book, magazine, audio, the featureFlagK content
            // type, category list, then novel. Example: with only featureFlagG, featureFlagJ and
            // featureFlagL set, the pages are book, audio and novel, and tabCount becomes 3.
            if (FragmentTabs.featureFlagO) {
                if (null == categoriesFragment) {
                    categoriesFragment = CategoryListFragment.newInstance();
                }
                frags.add(categoriesFragment);
                tabTitles.add(getString(R.string.categoryListTab));
            }

            if (FragmentTabs.featureFlagL) {
                if (null == novelFragment) {
                    novelFragment = CategoriesFragment.newInstance(ContentType.NOVEL);
                }
                frags.add(novelFragment);
                tabTitles.add(getResources().getString(R.string.novelTab));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

            // tabCount is taken from the titles list, which grows in step with frags, so it equals
            // the adapter's page count.
            tabCount = tabTitles.size();
            adapter = new TabPagerAdapter(getFragmentManager(), frags, tabTitles, getActivity());
            // No offscreen page limit is set here, so ViewPager's default of one page on each side
            // applies and farther pages may have their views rebuilt.
            viewPager.setAdapter(adapter);
            // Registered on the strip rather than on the pager; once setViewPager runs below, the
            // strip forwards the pager's page events to it.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackTabSelected(position);
                    updateTabState(position);
                    // Every page change slides the shared footer back into view, whatever tab was
                    // picked.
                    FragmentTabs.getSharedInstance().show();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            int tabBackground = getActivity().getResources().getColor(R.color.tabBackground);
            int tabIndicator = getActivity().getResources().getColor(R.color.tabIndicator);

            tabStrip.setIndicatorColor(tabBackground);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tabStripSize));
            tabStrip.setTextColor(tabIndicator);
            Typeface fontface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(fontface, 0);
            tabStrip.setViewPager(viewPager);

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
     * Sets the page for every title equal to tabTitle, so the last match wins on duplicates; when
     * none matches, the current page stays.
     */
    public void selectTab(String tabTitle) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabTitle) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Builds the helper at most once, so repeated calls keep the same dialog.
     */
    private void ensureLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Returns early when detached, since both the message string and the dialog's context come
     * from the activity.
     */
    private void showLoading() {
        if (getActivity() == null) {
            return;
        }
        loadingDialog.show(false, getActivity().getString(R.string.loadingMessage));
    }

    /**
     * Has no detach check; it relies on the dialog created in onCreate.
     */
    private void hideLoading() {
        loadingDialog.hide();
    }


    /**
     * Compares the selected title with the audio and featured titles; both matched branches leave
     * everything unchanged.
     */
    private void updateTabState(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.audioTab))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.featuredTab))) {

        }
    }

    /**
     * Only four titles send a hit; the category-list, novel and featureFlagK pages fall through
     * every branch and record nothing. Example: selecting the magazine page sends "magazine".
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
     * Unlike the featured tabs, here the tab label goes into custom dimension 6, with the fixed
     * value "following-list" in dimension 15 and the following event category string in 14.
     */
    private void trackEvent(String selectedTabName) {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().
                setCustomDimension(14, getActivity().getResources().getString(R.string.followingEventCategory)).
                setCustomDimension(15, "following-list").
                setCustomDimension(6, selectedTabName).
                setCustomDimension(10, "").build());
    }

    /**
     * Completion callback that closes the loading dialog through hideLoading, so the dialog must
     * exist by the time a load ends.
     */
    private CompletionListener loadingListener = new CompletionListener() {
        @Override
        public void onComplete() {
            hideLoading();
        }
    };

    /**
     * Screen name set on the tracker before every hit from this fragment.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }
}
