/*
 * Shows a paged guide of step fragments in a ViewPager with a row of indicator dots, either
 * full-screen on phones or as a dialog on tablets, where isDialogMode is true. onCreateView wraps
 * the inflated layout in a FrameLayout so that, in dialog mode, onConfigurationChanged can swap in
 * the layout for the new orientation. setupContent runs on every onStart and every configuration
 * change; it picks a plain pager or one with a skip button by comparing the folder_name resource
 * with StorageManager.folderName. Each run rebuilds the adapter and dots, and currentPage, updated
 * only by selectDot, carries the selected page across rebuilds. Each page is a GuideStep given the
 * shared next-page callback.
 */
package melnevex.libv3.ui.base.dialog;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.Callback;
import com.appconfig.AppConfig;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.libv3.R;
import melnevex.libv3.utilities.AppResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Paged guide that can be shown as a dialog.
 */
public class GuideFragment extends AnalyticsFragment {
    private View rootView;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Button skipButton;

    private PagerAdapter pagerAdapter;
    /**
     * Starting count; GuidePagerAdapter.getCount overwrites it with the primary step count
     * whenever the folder names differ.
     */
    private int pageCount = HowToStepFragment.stepImages.length;
    /**
     * One dot per page, in page order, so a page position is also its dot index.
     */
    private List<ImageView> dots = new ArrayList<>();
    /**
     * Last page selected through selectDot; each rebuild selects this dot and returns the pager to
     * this page.
     */
    private int currentPage = 0;

    private FrameLayout container;

    /**
     * Always portrait or landscape when set by currentOrientation.
     */
    private int orientation = ORIENTATION_PORTRAIT;
    private boolean isDialogMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets show the guide as a dialog; the frameless full-screen styles below apply only on
        // phones.
        isDialogMode = AppConfig.isTablet;

        if (!isDialogMode) {
            // Before Honeycomb the Holo themes do not exist, so the older dialog theme is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new wrapper is made for each view creation; it holds rootView so the inner layout can
        // be replaced without replacing the fragment's view.
        this.container = new FrameLayout(getActivity());
        orientation = currentOrientation();
        inflateLayout();
        this.container.addView(rootView);

        if (isDialogMode) {
            // getDialog() is null when the fragment is embedded rather than shown as a dialog, so
            // the title feature is requested only when a dialog exists.
            if (getDialog() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        return this.container;
    }

    /**
     * Chooses the layout from isDialogMode and orientation and stores it in rootView; the null
     * parent means the layout root's own layout_ params are not applied.
     */
    private void inflateLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (!isDialogMode) {
            rootView = layoutInflater.inflate(R.layout.fragment_guide, null);
        } else {
            // Dialog mode has its own layout for landscape
            if (orientation == ORIENTATION_LANDSCAPE) {
                rootView = layoutInflater.inflate(R.layout.fragment_guide_landscape, null);
            } else {
                rootView = layoutInflater.inflate(R.layout.fragment_guide, null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGoogleAnalytics();
        // Runs after each start, so views are looked up and the adapter and dots rebuilt every
        // time the fragment becomes visible.
        setupContent();
    }

    private void setupContent() {
        // Matching folder names give the plain pager; any other value gives the pager with a skip
        // button and the primary step images.
        if (AppResourceUtils.getStringOrDefault(getActivity(), R.string.folder_name)
                .equals(StorageManager.folderName)) {
            setupPager();
        } else {
            setupPagerWithSkip();
        }
    }

    private void setupPager() {
        viewPager = rootView.findViewById(R.id.guide_pager);
        indicatorLayout = rootView.findViewById(R.id.guide_indicator);

        if (isDialogMode && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager());

        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every step fragment stays attached while paging.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is hidden on the last page
                if (position == pagerAdapter.getCount() - 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    // In landscape dialog mode the indicator's visibility is left as it was and no
                    // dot is changed, so currentPage keeps its earlier value.
                    if (isDialogMode && orientation == ORIENTATION_LANDSCAPE) {
                        return;
                    }

                    indicatorLayout.setVisibility(View.VISIBLE);
                    selectDot(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Dots are rebuilt before selecting so the stored currentPage indexes the new list; for
        // example, after a rotation on page 2, dot 2 is marked and the pager jumps back to page 2.
        createDots();
        selectDot(currentPage);

        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Moves one page forward with animation; ViewPager clamps the index, so on the last page this
     * has no effect. Shared by the skip button and every GuideStep.
     */
    private Callback nextPageListener = new Callback() {
        @Override
        public void invoke() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    };

    private void setupPagerWithSkip() {
        viewPager = rootView.findViewById(R.id.guide_pager);
        indicatorLayout = rootView.findViewById(R.id.guide_indicator);
        skipButton = rootView.findViewById(R.id.button_skip);
        // Outside portrait the skip button is shown at once, before any page is selected.
        if (orientation != ORIENTATION_PORTRAIT) {
            skipButton.setVisibility(View.VISIBLE);
        }

        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextPageListener != null) {
                        nextPageListener.invoke();
                    }
                }
            });
        }

        if (isDialogMode && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager());

        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Outside dialog mode the layout is treated as portrait whatever the device
                // orientation is.
                int orientationFixed = isDialogMode ? orientation : ORIENTATION_PORTRAIT;
                if (orientationFixed == ORIENTATION_PORTRAIT) {
                    indicatorLayout.setVisibility(View.VISIBLE);

                    if (isDialogMode && orientation == ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    selectDot(position);
                    skipButton.setVisibility(View.GONE);
                } else {
                    // Landscape keeps the indicator updated and shows the skip button only on the
                    // first page; for example, selecting page 1 hides it.
                    indicatorLayout.setVisibility(View.VISIBLE);
                    selectDot(position);
                    if (position == 0) {
                        skipButton.setVisibility(View.VISIBLE);
                    } else {
                        skipButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        createDots();
        selectDot(currentPage);

        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Clears the row and the list first, so repeated setupContent calls do not pile up dots; one
     * dot is made per adapter page.
     */
    private void createDots() {
        indicatorLayout.removeAllViews();
        dots.clear();

        // This local hides the field of the same name; getCount may still update the field as a
        // side effect.
        int pageCount = pagerAdapter.getCount();
        for (int i = 0; i < pageCount; i++) {
            ImageView dotImage = new ImageView(getActivity());

            RelativeLayout.LayoutParams params;
            int size = (int) getResources().getDimension(R.dimen.indicator_size);
            params = new RelativeLayout.LayoutParams(size, size);

            dotImage.setLayoutParams(params);

            int padding = (int) getResources().getDimension(R.dimen.indicator_padding);
            dotImage.setPadding(padding, padding, padding, padding);

            dotImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dotImage.setImageResource(R.drawable.indicator_dot);

            indicatorLayout.addView(dotImage);
            dots.add(dotImage);
        }
    }

    /**
     * Both currentPage and position must be valid indexes into dots, or get throws; the old dot is
     * cleared before the new one is marked, then the new position is stored.
     */
    private void selectDot(int position) {
        dots.get(currentPage).setSelected(false);
        dots.get(position).setSelected(true);

        currentPage = position;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In dialog mode the view is rebuilt for the new orientation; outside it the same layout
        // is kept and only setupContent runs again.
        super.onConfigurationChanged(newConfig);
        // Ensure we rebuild the view to match the current orientation
        if (isDialogMode) {
            // remove the view always first
            container.removeAllViews();

            // and build it again
            orientation = newConfig.orientation;
            inflateLayout();

            container.addView(rootView);
        }

        // Rebinds pager, dots and listeners to the views now in rootView.
        setupContent();
    }

    private int currentOrientation() {
        // Square or undefined orientations are treated as portrait, so only landscape stays
        // landscape.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        return orientation != ORIENTATION_LANDSCAPE ? ORIENTATION_PORTRAIT : orientation;
    }

    private class GuidePagerAdapter extends FragmentStatePagerAdapter {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // In dialog mode steps receive the current orientation; otherwise they always receive
            // portrait.
            int orientationFixed = !isDialogMode ? ORIENTATION_PORTRAIT : orientation;
            // A new step is built only when the pager needs one with no saved state; each gets the
            // shared next-page callback and this guide so it can close it.
            return new GuideStep(pos, orientationFixed, nextPageListener, GuideFragment.this);
        }

        @Override
        public int getCount() {
            // The resource is read again on every call, so the count follows the current folder
            // name rather than the value at construction.
            if (!AppResourceUtils.getStringOrDefault(getActivity(), R.string.folder_name)
                    .equals(StorageManager.folderName)) {
                pageCount = HowToStepFragment.primaryStepImages.length;
            }
            return pageCount;
        }
    }

    /**
     * A step page of the guide (a pager's fragment must be a public static class); its last step closes the guide.
     * The system makes a step again with the empty constructor, without its guide and next-page listener, and
     * then the guide closes.
     */
    public static class GuideStep extends HowToStepFragment {
        /**
         * Null when the step was rebuilt through the no-argument constructor.
         */
        private final GuideFragment guide;

        public GuideStep() {
            this(0, ORIENTATION_PORTRAIT, null, null);
        }

        public GuideStep(int pos, int orientationFixed, Callback nextPageListener, GuideFragment guide) {
            super(pos, orientationFixed, nextPageListener);
            this.guide = guide;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The pager uses the child fragment manager, so the parent fragment here is the
            // GuideFragment that owns the pager.
            if (guide == null) {
                ((GuideFragment) getParentFragment()).dismiss();
            }
        }

                @Override
                public void onFinish() {
                    guide.dismiss();
                }
    }

    /**
     * Shrinks and fades pages that are away from the center.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float ALPHA_FACTOR = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            // For example, at position 0.1 on a 600 by 1000 page: scaleFactor is 0.9, vertMargin
            // is 50, horzMargin is 30 and translationX is 30 - 25 = 5.
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1) { // [-1,-Infinity]
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of center are pushed right and pages right of center pushed left,
                // which closes the gap left by shrinking.
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                page.setAlpha(ALPHA_FACTOR + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - ALPHA_FACTOR)));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "guide";
    }

    @Override
    public void update(Observable o, Object arg) {
    }
}
