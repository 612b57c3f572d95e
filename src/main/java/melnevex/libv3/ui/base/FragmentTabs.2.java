package melnevex.libv3.ui.base;

import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import java.util.Observer;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShareNavigator;
import melnevex.libv3.ui.item.MessageDialog;

/**
 * This is the tabbed host activity. It observes model changes and routes navigation callbacks to
 * the section and child tab that should be shown.
 */
public class FragmentTabs extends ObAppCompatActivity implements Observer {

    /**
     * This request code identifies results that return to this activity. Any other screen that
     * uses it must use the same value.
     */
    public static final int REQUEST_CODE = 1122;
    /**
     * These static flags are shared by every instance and kept across activity recreation for as
     * long as the process lives.
     */
    public static boolean editMode;
    public static boolean featureFlagI;
    public static boolean featureFlagZ;
    public static boolean featureFlagM;
    public static boolean featureFlagJ;
    public static boolean featureFlagL;
    public static boolean featureFlagH;
    public static boolean featureFlagG;
    public static boolean featureFlagCapF;
    public static boolean featureFlagK;
    public static boolean featureFlagCapJ;
    public static boolean featureFlagCapA;
    public static boolean featureFlagN;
    /**
     * These are positional tab indexes, so they must follow the order in which the tabs are added.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    public TabHostFragment currentTabFragment;
    /**
     * The spice manager is created with the field, one per activity instance, and is handed to
     * each dialog opened from setSource.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private boolean isFlagAO = false;


    private LinearLayout contentLayout;
    private NavigationMenu analyticsTracker;

    /**
     * This static field outlives any single instance. It holds whatever activity last assigned it
     * until it is overwritten.
     */
    public static FragmentActivity activity;

    // Routes navigation events to the matching section and child tab.
    private ShareNavigator tabEventListener = new ShareNavigator() {

        @Override
        public void setSource(boolean isFinished, String isTransitionNext) {
            // A new dialog is built on every call and shown through the support fragment manager
            // with an empty tag. Repeated calls can stack several dialogs.
            MessageDialog messageDialog = new MessageDialog(false, tabCallbacks, spiceManager, FragmentTabs.this);
            messageDialog.setSource(isFinished, isTransitionNext);
            messageDialog.show(getSupportFragmentManager(), "");
        }

        @Override
        public void showMessage(String message) {
            // This always lands on the inbox tab, whatever message is passed; the argument is not
            // read.
            setSubtitle(getString(R.string.subtitle_library));
            analyticsTracker.setSelectedItem(99021);
            currentTabFragment.forceSelectTab(getResources().getString(R.string.section_inbox), getResources().getString(R.string.tab_inbox));
        }

        @Override
        public void openUrl(String tabId) {
            // As in showRecommendations, the subtitle and menu item change even when the tab id
            // matches none of the cases. The id picks the child tab inside the shelf section.
            setSubtitle(getString(R.string.subtitle_library));
            analyticsTracker.setSelectedItem(99044);
            switch (tabId) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_book));
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_magazine));
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_shelf), getResources().getString(R.string.tab_audio));
                    break;
            }
        }


        @Override
        public void getTag() {
            // This always opens the book tab of the tags section.
            setSubtitle(getString(R.string.subtitle_tags));
            analyticsTracker.setSelectedItem(99022);
            currentTabFragment.forceSelectTab(getResources().getString(R.string.section_tags), getResources().getString(R.string.tab_book));
        }

        @Override
        public void showTopCharts(String catalogType) {
            // Each recognised case sets this flag. A new case that forgets to set it will switch
            // the tab but leave the subtitle, menu item and screen tracking stale.
            boolean isDone = false;
            // Switching on a String throws a NullPointerException when the value is null. Callers
            // must pass a non-null type.
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
                case "disney":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_disney));
                    isDone = true;
                    break;
                case "novel":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_novel));
                    isDone = true;
                    break;
                case "video":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_video));
                    isDone = true;
                    break;
                case "newspaper":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_top_charts), getResources().getString(R.string.tab_newspaper));
                    isDone = true;
                    break;
            }
            // The screen is tracked and the subtitle and menu item are updated only when a tab was
            // actually selected. An unknown catalog type leaves the whole screen as it was.
            // "newspaper" is accepted here but not in browse or categories.
            if (isDone) {
                getTracker().trackScreen("Screen - Top Charts");
                setSubtitle(getString(R.string.subtitle_top_charts));
                analyticsTracker.setSelectedItem(99023);
            }
        }

        @Override
        public void showCatalog(String type) {
            setSubtitle(getString(R.string.subtitle_catalog));
            analyticsTracker.setSelectedItem(99028);
            // Only "book" and "magazine" are handled. The subtitle and menu item above are set
            // before the check, so any other type updates them without changing tabs. A null type
            // throws, because equals is called on it.
            if (type.equals("book")) {
                currentTabFragment.forceSelectTab(getResources().getString(R.string.section_catalog), getResources().getString(R.string.tab_book));
            } else if (type.equals("magazine")) {
                currentTabFragment.forceSelectTab(getResources().getString(R.string.section_catalog), getResources().getString(R.string.tab_magazine));
            }
        }

        @Override
        public void showRecommendations(String catalogType) {
            // The subtitle and menu item are set before the switch, so an unknown catalog type
            // still changes them while the tab stays where it was.
            setSubtitle(getString(R.string.subtitle_recommendations));
            analyticsTracker.setSelectedItem(99029);
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_book));
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_magazine));
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_recommendations), getResources().getString(R.string.tab_audio));
                    break;
            }

        }

        @Override
        public void showBrowse(String catalogType) {
            // The flag works as in showTopCharts: tracking, subtitle and menu item change only for
            // book, magazine or audio.
            boolean isDone = false;
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_browse), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
            }
            if (isDone) {
                getTracker().trackScreen("Screen - Browse");
                setSubtitle(getString(R.string.subtitle_browse));
                analyticsTracker.setSelectedItem(99038);
            }
        }

        @Override
        public void showCategories(String catalogType) {
            // This handler accepts more catalog types than browse does, but not "newspaper". An
            // unknown type changes nothing.
            boolean isDone = false;
            switch (catalogType) {
                case "book":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_book));
                    isDone = true;
                    break;
                case "magazine":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_magazine));
                    isDone = true;
                    break;
                case "audio":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_audio));
                    isDone = true;
                    break;
                case "disney":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_disney));
                    isDone = true;
                    break;
                case "novel":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_novel));
                    isDone = true;
                    break;
                case "video":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_categories), getResources().getString(R.string.tab_video));
                    isDone = true;
                    break;
            }
            if (isDone) {
                getTracker().trackScreen("Screen - Categories");
                setSubtitle(getString(R.string.subtitle_categories));
                analyticsTracker.setSelectedItem(99039);
            }
        }

        @Override
        public void showFeaturedBooks(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    // In this handler only the "feature" child page is tracked, and it is tracked
                    // before the tab is selected. The other child pages switch tabs with no screen
                    // tracking.
                    getTracker().trackScreen("Screen - Featured Books");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_books), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            // The subtitle and menu item follow only a recognised child page type. Unknown values
            // leave the current state untouched.
            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_books));
                analyticsTracker.setSelectedItem(99024);
            }

        }

        @Override
        public void showBookSection(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_book_store), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            // This handler has the same five child page types as the featured handlers but records
            // no screen view for any of them.
            if (isDone) {
                setSubtitle(getString(R.string.subtitle_book_store));
                analyticsTracker.setSelectedItem(99027);
            }
        }

        @Override
        public void showFeaturedNewspapers(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    // The same rule holds as in the featured-books handler: only the "feature"
                    // child page records a screen view.
                    getTracker().trackScreen("Screen - Featured Newspapers");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_newspapers), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_newspapers));
                analyticsTracker.setSelectedItem(99026);
            }
        }

        @Override
        public void showFeaturedMagazines(String childPageType) {
            boolean isDone = false;
            switch (childPageType) {
                case "feature":
                    // Only "feature" records a screen view, matching the other featured handlers.
                    getTracker().trackScreen("Screen - Featured Magazines");
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(getResources().getString(R.string.section_featured_magazines), getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_featured_magazines));
                analyticsTracker.setSelectedItem(99025);
            }
        }

        @Override
        public void showCategoryItems(String childPageType) {
            boolean isDone = false;
            // The section title is resolved once and reused in every case. It must match the label
            // the tab host registered for this section, or forceSelectTab will not find it.
            String title = getString(R.string.section_category_items);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            // "follow" is not handled here, so that value changes nothing on this screen.
            if (isDone) {
                setSubtitle(getString(R.string.subtitle_category_items));
                analyticsTracker.setSelectedItem(99047);
            }
        }

        @Override
        public void showTopCategory(String childPageType) {
            // The title is resolved once and shared by every branch, including the default branch.
            String title = getString(R.string.section_top_category);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    break;
                // This is the one handler whose unrecognised values fall back to a tab: anything
                // other than the three listed types opens the feature tab. That is why the
                // subtitle and selected menu item below are set without any guard, and why
                // "newreleases" and "follow" also end up on the feature tab here.
                default:
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    break;
            }

            setSubtitle(getString(R.string.subtitle_top_category));
            analyticsTracker.setSelectedItem(99049);
        }

        @Override
        public void showCategoryList(String childPageType) {
            boolean isDone = false;
            // This handler accepts the same five child page types as the book store section.
            // Unknown values leave the screen unchanged.
            String title = getString(R.string.section_category_list);
            switch (childPageType) {
                case "feature":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_feature));
                    isDone = true;
                    break;
                case "topcharts":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_top_charts));
                    isDone = true;
                    break;
                case "newreleases":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_new_releases));
                    isDone = true;
                    break;
                case "follow":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_follow));
                    isDone = true;
                    break;
                case "category":
                    currentTabFragment.forceSelectTab(title, getResources().getString(R.string.tab_category));
                    isDone = true;
                    break;
            }

            if (isDone) {
                setSubtitle(getString(R.string.subtitle_category_list));
                // This menu item value is the same one that showCategoryItems selects. Giving it a
                // separate value changes which menu entry is highlighted for this screen.
                analyticsTracker.setSelectedItem(99047);
            }
        }

        @Override
        public void showAlert(String message, String eventToken) {
            // Only this one event token gets a response, compared ignoring case. Any other token,
            // including an empty one, is silently dropped. A null token throws a
            // NullPointerException, because the method is called on it.
            if (eventToken.equalsIgnoreCase("promotion_share_before_get_book")) {
                showPromotionShareDialog(message, false);
            }
        }
    };

}
