/*
 * Builds a shop screen whose pages are top-chart lists, one TopchartMenuFragment per content type
 * whose FragmentTabs flag is on, shown in a ViewPager driven by a PagerSlidingTabStrip. onCreate
 * counts the enabled flags and prepares the progress dialog helper. onCreateView builds the pager
 * only once and keeps the inflated root view, so later calls hand back the same hierarchy. Pages
 * are told apart by their titles: selectTab and trackTabSelection compare adapter page titles with
 * string resources, and each page change sends an analytics screen view before asking the shared
 * FragmentTabs instance to show. onStart and onStop switch the FragmentTabs navigation on and off.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.v4.topchart.TopchartMenuFragment;

/**
 * หน้าจอ Shop
 *
 */
public class BookShopFragment2 extends AnalyticsFragment {

    /**
     * Each content type's page is kept in its own field and created only when null, so a rebuild
     * of the tab list reuses the same fragment instance.
     */
    private TopchartMenuFragment bookFragment;
    private TopchartMenuFragment magazineFragment;
    private TopchartMenuFragment newspaperFragment;
    private TopchartMenuFragment disneyFragment;
    private TopchartMenuFragment novelFragment;
    private TopchartMenuFragment skillLaneFragment;
    private TopchartMenuFragment audioFragment;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View rootView;
    private TabPagerAdapter adapter;
    /**
     * Index of the page selected before the latest change. onPageSelected hands this old value to
     * onTabChanged and only then stores the new one. It starts at 0, the first page.
     */
    private int currentPosition = 0;
    private MessageDialogHelper progressDialog;
    private int enabledTabCount;
    /**
     * Number of pages given to the adapter, set when the view is built. It stays 0 before that, so
     * selectTab called earlier loops zero times.
     */
    int tabCount;
    private TabCallbacks listener;

    /**
     * Android uses the no-argument constructor when it recreates the fragment, and in that case
     * listener stays null.
     */
    public BookShopFragment2() {
    }

    public BookShopFragment2(TabCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts the enabled flags; skillLaneEnabled is not among them, so this can be smaller
        // than tabCount.
        enabledTabCount = 0;

        if (FragmentTabs.featureFlagG) {
            enabledTabCount++;
        }
        if (FragmentTabs.featureFlagH) {
            enabledTabCount++;
        }
        if (FragmentTabs.featureFlagI) {
            enabledTabCount++;
        }
        if (FragmentTabs.featureFlagJ) {
            enabledTabCount++;
        }
        if (FragmentTabs.featureFlagK) {
            enabledTabCount++;
        }
        if (FragmentTabs.featureFlagL) {
            enabledTabCount++;
        }

        // Created here so that the helper exists before onStop, which calls hideProgress without a
        // null check.
        initProgressDialog();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Scans all pages and moves the pager to each page whose title equals the given text. With
     * duplicate titles the last match wins, and an unknown title leaves the current page
     * unchanged. Example: titles [book, magazine] and tab "magazine" give setCurrentItem(1).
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These are parallel lists: the title at index i in tabNames labels the fragment at index
        // i in tabFragments, and the adapter relies on that pairing.
        ArrayList<String> tabNames = new ArrayList<>();
        final ArrayList<Fragment> tabFragments = new ArrayList<>();

        // The whole build runs only on the first call. Afterwards the cached rootView, with its
        // pager and listeners already attached, is returned as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hs, container, false);
            // Page order follows the order of these checks (BOOK, MAGAZINE, NEWSPAPER, AUDIO,
            // DISNEYBOOK, SKILLLANE, NOVEL), and disabled types are left out, so positions shift.
            // Example: with only featureFlagH and featureFlagL on, the magazine page is 0 and the
            // novel page is 1.
            if (FragmentTabs.featureFlagG) {
                if (bookFragment == null) {
                    bookFragment = TopchartMenuFragment.newInstance(ContentType.BOOK);
                }
                tabFragments.add(bookFragment);
                tabNames.add(getString(R.string.J));
            }
            if (FragmentTabs.featureFlagH) {
                if (magazineFragment == null) {
                    magazineFragment = TopchartMenuFragment.newInstance(ContentType.MAGAZINE);
                }
                tabFragments.add(magazineFragment);
                tabNames.add(getString(R.string.dB));
            }
            if (FragmentTabs.featureFlagI) {
                if (newspaperFragment == null) {
                    newspaperFragment = TopchartMenuFragment.newInstance(ContentType.NEWSPAPER);
                }
                tabFragments.add(newspaperFragment);
                tabNames.add(getString(R.string.dY));
            }
            if (FragmentTabs.featureFlagJ) {
                if (audioFragment == null) {
                    audioFragment = TopchartMenuFragment.newInstance(ContentType.AUDIO);
                }
                tabFragments.add(audioFragment);
                tabNames.add(getString(R.string.A));
            }
            if (FragmentTabs.featureFlagK) {
                if (disneyFragment == null) {
                    disneyFragment = TopchartMenuFragment.newInstance(ContentType.DISNEYBOOK);
                }
                tabFragments.add(disneyFragment);
                tabNames.add(getString(R.string.br));
            }
            if (FragmentTabs.skillLaneEnabled) {
                if (skillLaneFragment == null) {
                    skillLaneFragment = TopchartMenuFragment.newInstance(ContentType.SKILLLANE);
                }
                tabFragments.add(skillLaneFragment);
                tabNames.add(getString(R.string.jK));
            }
            if (FragmentTabs.featureFlagL) {
                if (novelFragment == null) {
                    novelFragment = TopchartMenuFragment.newInstance(ContentType.NOVEL);
                }
                tabFragments.add(novelFragment);
                tabNames.add(getString(R.string.el));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.AN);
            viewPager = (ViewPager) rootView.findViewById(R.id.tP);
            // destroyItem is overridden with an empty body. When the pager asks to drop a page
            // that has moved out of range, the adapter leaves that page in place instead of
            // removing it.
            adapter = new TabPagerAdapter(getFragmentManager(), tabFragments, tabNames, getActivity()) {
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Do nothing
                }
            };


            // Read from tabNames after every flag has been checked, so it equals the number of
            // pages the adapter was given.
            tabCount = tabNames.size();

            viewPager.setAdapter(adapter);

            // The first colour becomes the selection indicator. The one named underlineColor is
            // applied as the tab text colour, not to an underline.
            final int indicatorColor = ContextCompat.getColor(getActivity(), R.color.s);
            final int underlineColor = ContextCompat.getColor(getActivity(), R.color.bZ);

            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.fS));
            tabStrip.setTextColor(underlineColor);
            // The asset font is loaded again on each build. The style argument 0 is
            // Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);

            // The listener is set on the strip rather than on the pager. After setViewPager, the
            // strip receives the pager's page changes and passes them on here.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // trackTabSelection sees the newly selected position, while onTabChanged gets
                    // the previous one, because currentPosition is updated only afterwards.
                    // Example: moving from page 0 to page 2 tracks page 2, calls onTabChanged(0),
                    // then stores 2.
                    trackTabSelection(position);
                    onTabChanged(currentPosition);
                    currentPosition = position;
                    FragmentTabs.getSharedInstance().show();

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setNavigationVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setNavigationVisible(false);
        // Hides any progress dialog on stop, so it does not stay on screen while the fragment is
        // not visible.
        hideProgress();
        // Clears the shared image loader's memory cache when this screen stops, so images for
        // these pages are loaded again on return.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * Returns early when the fragment has no activity, because the message text is read from the
     * activity.
     */
    private void showProgress() {
        if (getActivity() == null) {
            return;
        }
        progressDialog.show(false, getActivity().getString(R.string.dr));
    }


    private void hideProgress() {
        progressDialog.hide();
    }

    /**
     * Completion listener that closes the progress dialog once the awaited work reports that it is
     * done.
     */
    private CompletionListener reloadCallback = new CompletionListener() {

        @Override
        public void onComplete() {
            hideProgress();
        }
    };

    /**
     * Compares the selected page's title with the titles given to the BOOK, MAGAZINE, NEWSPAPER
     * and AUDIO pages and sends the matching category. A title matching none of those four sends
     * no hit.
     */
    private void trackTabSelection(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.J))) {
            sendAnalyticsEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.dB))) {
            sendAnalyticsEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.dY))) {
            sendAnalyticsEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.A))) {
            sendAnalyticsEvent("audio");
        }
    }

    private void sendAnalyticsEvent(String category) {
        // The cast requires the activity's Application to be an AnalyticsApplication.
        melnevex.lib.AnalyticsApplication application = (melnevex.lib.AnalyticsApplication) getActivity().getApplication();
        com.google.android.gms.analytics.Tracker t = application.getTracker(melnevex.lib.AnalyticsApplication.TrackerName.APP_TRACKER);

        t.setScreenName(getGoogleAnalyticsScreenName());
        // Sends one screen view under the screen name "shop". The tab's category goes into custom
        // dimension 6, and dimension 15 is fixed to "top-charts".
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.hy))
                .setCustomDimension(15, "top-charts")
                .setCustomDimension(6, category)
                .setCustomDimension(10, "").build());
    }

    private void onTabChanged(int position) {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop";
    }

    @Override
    protected void restoreCore() {

    }


    @Override
    public void update(Observable observable, Object data) {

    }
}
