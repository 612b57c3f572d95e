/*
 * Builds the browse screen: a ViewPager whose book, magazine and audio pages are added only when
 * the matching FragmentTabs feature flags are set, with lists of authors, publishers and titles
 * fetched through a RoboSpice SpiceManager from ObServiceContext requests. The list views report
 * page changes and selections to tabListener, which picks a loader from the shared contentType and
 * subType fields. Each loader keeps its WidgetRequestResult in a field and reuses it unless a
 * refresh is running. Selecting a widget fetches it by id and hands its sub-widgets to the book or
 * magazine holder, while follow and unfollow taps go through AppSession storage into
 * onFollowResult. Requests only run between spiceManager.start in onStart and shouldStop in
 * onStop, and DATA_CHANGED analytics events reload the current list.
 */
package melnevex.libv3.ui.browse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShopWidgetListener;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.audio.AudioWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter;
import melnevex.libv3.utilities.FollowManager;

/**
 * Receives AnalyticEvents notifications through update, because onCreate registers this fragment
 * as an observer and onDestroy removes it again.
 */
public class BrowseFragment extends AnalyticsFragment
{
    private static final String KEY_BOOK_AUTHOR = "key_v3_melnevex_browse_book_author";
    private static final String KEY_BOOK_PUBLISHER = "key_v3_melnevex_browse_book_publisher";

    private static final String KEY_MAGAZINE_TITLE = "key_v3_melnevex_browse_magazine_title";
    private static final String KEY_MAGAZINE_PUBLISHER = "key_v3_melnevex_browse_magazine_publisher";

    public static final int DEFAULT_SORT = 0;
    /**
     * The subType values 0 and 1 are also compared as plain literals throughout this class. For
     * magazines, subType 0 selects the title list rather than authors, so these names only
     * describe the book tab.
     */
    public static final int SUB_TAB_AUTHOR = 0;
    public static final int SUB_TAB_PUBLISHER = 1;

    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Each holder is created in onCreateView only when its flag is set: book needs featureFlagG,
     * magazine needs featureFlagH or featureFlagI, and audio needs featureFlagJ. Code that reaches
     * a book or magazine branch relies on that flag having been on.
     */
    private BookWidgetHolder bookFragment;
    private MagazineWidgetHolder magazineFragment;
    private AudioWidgetFragment audioFragment;

    /**
     * bookAdapter feeds both the book author list and the book publisher list. Each loader
     * replaces its content with setWidgets, or with updateWidgets during a refresh.
     */
    private WidgetListView bookAdapter;
    /**
     * Each result is filled by its loader's success handler or by a prefetch in loadAllTabs or
     * reloadTabs. A non-null value lets loadBookPublishers, loadMagazineTitles and
     * loadMagazinePublishers skip the network unless refreshing is set. loadBookAuthors always
     * requests, even when bookAuthorResult is filled.
     */
    private WidgetRequestResult bookAuthorResult;
    private WidgetRequestResult bookPublisherResult;
    private WidgetRequestResult magazinePublisherResult;
    private WidgetRequestResult magazineTitleResult;

    /**
     * openWidget first sets this to the chosen widget's id. loadWidgetById then overwrites it with
     * the first sub-widget's id, and that is the value passed on to showWidgets.
     */
    private String widgetId = "";

    /**
     * Current selection, starting as book/author and possibly switched to magazine by onCreate.
     * tabListener, openWidget and onFilterChanged overwrite it. Response handlers read it when the
     * response arrives, not when the request was made, so a change in between decides which holder
     * receives the result.
     */
    private int contentType = ContentType.BOOK.getIntValue();
    private int subType = SUB_TAB_AUTHOR;
    private WidgetListFragment listFragment;
    private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private Spinner filterSpinner;
    /**
     * Set after the first book-author response, whether it succeeded or failed, so that reloadTabs
     * is triggered only once per fragment.
     */
    private boolean initialized;
    /**
     * Cleared by the list result handlers. While it is true, and also while refreshing is true,
     * loadBookAuthors does not show the progress bar.
     */
    private boolean loading;
    private WidgetInfo widgetInfo;
    private Button bookTab;
    private Button magazineTab;
    private String[] sortOptions;
    private String[] filterOptions;
    private MessageDialogHelper dialog;
    private View rootView;

    /**
     * Index of the page that was selected before the latest onPageSelected. It is used to pause
     * audio when the user leaves the audio page.
     */
    private int currentTab = 0;

    /**
     * All requests in this class go through this manager. RoboSpice runs requests only after
     * start, which onStart calls, and shouldStop in onStop ends that window.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    protected ProgressBar progressBar;
    /**
     * Number of pages built in onCreateView, which selectTabByTitle uses as its loop bound.
     */
    int tabCount;

    /**
     * Passed to both list views, to each holder's showWidgets and to WidgetListFragment. Only the
     * follow and unfollow callbacks do work, and they forward the row's content type, sub type,
     * data and position unchanged.
     */
    ItemActionListener itemListener = new ItemActionListener()
    {
        @Override
        public void onActionStarted()
        {
        }

        @Override
        public void onActionFinished()
        {
        }

        @Override
        public void onFollow(int contentType, int subType, WidgetInfo data, int position)
        {
            onItemFollow(contentType, subType, data, position);
        }

        @Override
        public void onUnfollow(int contentType, int subType, WidgetInfo data, int position)
        {
            onItemUnfollow(contentType, subType, data, position);
        }
    };
    /**
     * Set as the listener of both list views. onPageChanged loads books for the book content type:
     * subType 0 loads authors and 1 loads publishers. Any other content type is treated as
     * magazine: 0 loads titles and 1 loads publishers. A subType outside 0 and 1 stores the values
     * but loads nothing.
     */
    private ShopWidgetListener tabListener = new ShopWidgetListener()
    {
        @Override
        public void onPageChanged(int subType, int contentType)
        {
            BrowseFragment.this.subType = subType;
            BrowseFragment.this.contentType = contentType;

            if (BrowseFragment.this.contentType == ContentType.BOOK.getIntValue())
            {
                if (BrowseFragment.this.subType == 0)
                    loadBookAuthors();
                if (BrowseFragment.this.subType == 1)
                    loadBookPublishers();
            }
            else
            {
                if (BrowseFragment.this.subType == 0)
                    loadMagazineTitles();
                if (BrowseFragment.this.subType == 1)
                    loadMagazinePublishers();
            }


        }

        @Override
        public void onWidgetSelected(WidgetInfo data, int contentType, int subType, int position)
        {
            openWidget(data, contentType, subType, position);
        }

        @Override
        public void onWidgetScrolled(int contentType, int subType)
        {
        }
    };

    /**
     * Looks up the signed-in user's id through the UserManager session chain, then routes the
     * call. Book subType 0 follows an author, book subType 1 follows a publisher, and a magazine
     * follows a publisher for any subType. For example, a follow tap on the magazine title list
     * (subType 0) still calls followPublisher. Other content types, such as audio, do nothing.
     */
    private void onItemFollow(int contentType, int subType, WidgetInfo data, int position)
    {
        int id = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();

        data.getId();
        // BOOK
        if (contentType == ContentType.BOOK.getIntValue())
        {
            if (subType == 0)
            {
                followAuthor(data, true, position, id, contentType);
            }
            else if (subType == 1)
            {
                followPublisher(data, true, position, id, contentType);
            }
        }
        else if (contentType == ContentType.MAGAZINE.getIntValue())
        {
            followPublisher(data, true, position, id, contentType);
        }
    }

    /**
     * Mirrors onItemFollow, with the same routing, but calls the unfollow methods. The direction
     * reaching onFollowResult comes from the followed argument that each of those methods
     * hard-codes.
     */
    private void onItemUnfollow(int contentType, int subType, WidgetInfo data, int position)
    {
        int id = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();

        data.getId();
        // BOOK
        if (contentType == ContentType.BOOK.getIntValue())
        {
            if (subType == 0)
            {
                unfollowAuthor(data, true, position, id, contentType);
            }
            else if (subType == 1)
            {
                unfollowPublisher(data, true, position, id, contentType);
            }
        }
        else if (contentType == ContentType.MAGAZINE.getIntValue())
        {
            unfollowPublisher(data, true, position, id, contentType);
        }
    }

    /**
     * The listener passes followed=true and code 4 to onFollowResult; the author methods use 3
     * instead. The storage call then asks to follow the publisher info.getId() for user id. The
     * request returns before the listener fires, so the holder state changes only when the result
     * arrives.
     */
    private void followPublisher(final WidgetInfo info, final boolean follow, final int index, int id, final int contentType)
    {
        AppSession appSession = AppSession.getInstance();

        UserSession.AccountListener<UserFollowInfo> listener = new UserSession.AccountListener<UserFollowInfo>()
        {
            @Override
            public void onResult(Result<UserFollowInfo> result)
            {


                onFollowResult(result, info, follow, true, index, contentType,
                        4);
            }
        };
        appSession.getStorage().followPublisher(getActivity(), listener, info.getId(), id);
    }

    /**
     * Same shape as followPublisher, but it calls followAuthor on storage and passes code 3 to
     * onFollowResult.
     */
    private void followAuthor(final WidgetInfo info, final boolean follow, final int index, int id, final int contentType)
    {
        AppSession appSession = AppSession.getInstance();

        UserSession.AccountListener<UserFollowInfo> listener = new UserSession.AccountListener<UserFollowInfo>()
        {
            @Override
            public void onResult(Result<UserFollowInfo> result)
            {
                onFollowResult(result, info, follow, true, index, contentType,
                        3);
            }
        };
        appSession.getStorage().followAuthor(getActivity(), listener, info.getId(), id);
    }

    /**
     * Passes followed=false and code 4 to onFollowResult, so on success the holder's follow state
     * is turned off.
     */
    private void unfollowPublisher(final WidgetInfo info, final boolean follow, final int index, int id, final int contentType)
    {
        AppSession appSession = AppSession.getInstance();

        UserSession.AccountListener<UserFollowInfo> listener = new UserSession.AccountListener<UserFollowInfo>()
        {
            @Override
            public void onResult(Result<UserFollowInfo> result)
            {
                onFollowResult(result, info, follow, false, index, contentType,
                        4);
            }
        };

        appSession.getStorage().unfollowPublisher(getActivity(), listener, info.getId(), id);
    }

    /**
     * Passes followed=false and code 3 to onFollowResult, and calls unfollowAuthor on storage.
     */
    private void unfollowAuthor(final WidgetInfo info, final boolean follow, final int index, int id, final int contentType)
    {
        AppSession appSession = AppSession.getInstance();

        UserSession.AccountListener<UserFollowInfo> listener = new UserSession.AccountListener<UserFollowInfo>()
        {
            @Override
            public void onResult(Result<UserFollowInfo> result)
            {
                onFollowResult(result, info, follow, false, index, contentType,
                        3);
            }
        };
        appSession.getStorage().unfollowAuthor(getActivity(), listener, info.getId(), id);
    }

    /**
     * follow is passed through but not read. The holder's follow state comes only from followed.
     * The FollowManager call uses this fragment's current content type and the title of the
     * followed item, not the contentType argument. On failure the server message is shown and
     * nothing changes.
     */
    private void onFollowResult(Result<UserFollowInfo> result, WidgetInfo info, boolean follow, boolean followed, int index, int contentType, int code)
    {
        if (result.isSuccess())
        {
            boolean active = followed;

            // The contentType argument chooses the holder: book updates bookFragment, and every
            // other value updates magazineFragment.
            if (contentType == ContentType.BOOK.getIntValue())
            {
                bookFragment.setFollowEnabled(active);
            }
            else
            {
                magazineFragment.setFollowEnabled(active);
            }
            FollowManager.getInstance().followByCode(code, this.contentType, info.getId(), info.getTitle(), active);
            FollowManager.getInstance().trackFollowEvent();
        }
        else
        {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tags the screen name for Crashlytics reports and registers for analytics events.
     * featureFlagG takes precedence and keeps book. Otherwise featureFlagH or featureFlagI
     * switches to magazine. With none of these flags set, the default book value stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("Current_Screen", "Browse");

        AnalyticEvents.getInstance().addObserver(this);

        if (FragmentTabs.featureFlagG)
            contentType = ContentType.BOOK.getIntValue();
        else if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI)
            contentType = ContentType.MAGAZINE.getIntValue();
    }

    /**
     * progressBar is found in onCreateView, so this only works after the view exists. INVISIBLE
     * keeps the bar's layout space, whereas the response handlers use GONE.
     */
    protected void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress()
    {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the pager once per fragment instance. Pages and titles are added in the order book,
     * magazine, audio, each only when its flag is set, so a page's index depends on the flags. For
     * example, with G off and H and J on, magazine is index 0 and audio is index 1. For this
     * reason the class finds pages by title rather than by index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        ArrayList<String> mTabList = new ArrayList<String>();
        ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

        // A cached root view is returned as is, so adapters, holders and listeners are not rebuilt
        // when the fragment's view is requested again.
        if (rootView != null)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        if (FragmentTabs.featureFlagG)
        {
            // The adapter's initial subType comes from the field, normally 0. setListener routes
            // its page changes and widget selections to tabListener.
            this.bookAdapter = new WidgetListView(getActivity(), itemListener, ContentType.BOOK.getIntValue(), subType);
            this.bookAdapter.setContentType(ContentType.BOOK.getIntValue());
            this.bookAdapter.setListener(tabListener);

            this.bookFragment = new BookWidgetHolder(bookAdapter);
            mFragmentList.add(bookFragment);
            mTabList.add(getActivity().getResources().getString(R.string.tab_book));
        }

        if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI)
        {
            this.magazineAdapter = new WidgetListView(getActivity(), itemListener, ContentType.MAGAZINE.getIntValue(), subType);
            this.magazineAdapter.setContentType(ContentType.MAGAZINE.getIntValue());
            this.magazineAdapter.setListener(tabListener);

            this.magazineFragment = new MagazineWidgetHolder(magazineAdapter);
            mFragmentList.add(magazineFragment);
            mTabList.add(getActivity().getResources().getString(R.string.tab_magazine));

        }

        if (FragmentTabs.featureFlagJ)
        {
            this.audioFragment = new AudioWidgetFragment(ContentType.AUDIO.getIntValue(), null);
            mFragmentList.add(audioFragment);
            mTabList.add(getActivity().getResources().getString(R.string.tab_audio));
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mFragmentList, mTabList, getActivity());
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        viewPager.setAdapter(pagerAdapter);

        // Keeping every page alive off screen means a holder keeps its list state when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(mTabList.size());

        tabCount = mTabList.size();

        int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
        int textColor = getActivity().getResources().getColor(R.color.tab_text);

        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.browse_tab_size));
        tabStrip.setTextColor(textColor);
        // The font is loaded from the app's assets, and style 0 is Typeface.NORMAL.
        tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
        tabStrip.setViewPager(viewPager);

        // PagerSlidingTabStrip becomes the ViewPager's page listener in setViewPager and forwards
        // events to this listener, so page changes must be observed here and not on the pager.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // track tabs

                trackTab(position);
                // This must run before currentTab is updated, because it checks the page being
                // left. For example, when moving from audio at index 2 to book at 0, currentTab is
                // still 2, its title matches tab_audio, and playback pauses; only then does
                // currentTab become 0.
                refreshAudioTab(currentTab);

                currentTab = position;

                FragmentTabs.getSharedInstance().show();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        return rootView;
    }

    /**
     * Checks the page at prevTab by its title, because the audio page's index varies with the
     * flags. Only a title equal to tab_audio pauses audioFragment.
     */
    private void refreshAudioTab(int prevTab)
    {
        CharSequence tabTitle = viewPager.getAdapter().getPageTitle(prevTab);

        if (tabTitle.equals(getActivity().getResources().getString(R.string.tab_audio)))
        {
            audioFragment.pausePlayback();
        }
    }

    /**
     * Compares each page title from 0 to tabCount-1 with the given text and moves the pager to
     * each match. If nothing matches, the current page stays.
     */
    public void selectTabByTitle(String title)
    {
        for (int i = 0; i < tabCount; i++)
        {
            if (viewPager.getAdapter().getPageTitle(i).equals(title))
                if (viewPager != null)
                {
                    viewPager.setCurrentItem(i);
                }
        }
    }

    /**
     * Built in onCreateView only when featureFlagH or featureFlagI is set. It serves both the
     * magazine title list and the magazine publisher list.
     */
    private WidgetListView magazineAdapter;
    /**
     * Set true by update on DATA_CHANGED. While true, loaders refetch even when a result is
     * cached, and the book and magazine publisher handlers use updateWidgets and then clear the
     * flag.
     */
    private boolean refreshing = false;

    @Override
    public void onDestroy()
    {
        // Matches the addObserver call in onCreate, so the observable stops calling update on a
        // destroyed fragment.
        AnalyticEvents.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Any content type other than book highlights the magazine button.
     */
    private void updateTabHighlight()
    {
        if (contentType == ContentType.BOOK.getIntValue())
            highlightBookTab();
        else
            highlightMagazineTab();
    }

    /**
     * Gives bookTab the selected background and text style, resets magazineTab to normal, and
     * makes bookTab visible.
     */
    private void highlightBookTab()
    {
        this.bookTab.setBackgroundResource(R.drawable.tab_selected_background);
        this.bookTab.setTextAppearance(getActivity(), R.style.tab_text_selected);

        this.magazineTab.setBackgroundResource(R.drawable.tab_normal_background);
        this.magazineTab.setTextAppearance(getActivity(), R.style.tab_text_normal);

        this.bookTab.setText(getResources().getString(R.string.tab_book));
        this.magazineTab.setText(getResources().getString(R.string.tab_magazine));

        bookTab.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of highlightBookTab: magazineTab is selected and made visible, and bookTab is
     * reset to normal.
     */
    private void highlightMagazineTab()
    {
        this.magazineTab.setBackgroundResource(R.drawable.tab_selected_background);
        this.magazineTab.setTextAppearance(getActivity(), R.style.tab_text_selected);

        this.bookTab.setBackgroundResource(R.drawable.tab_normal_background);
        this.bookTab.setTextAppearance(getActivity(), R.style.tab_text_normal);

        this.bookTab.setText(R.string.tab_book);
        this.magazineTab.setText(R.string.tab_magazine);

        this.bookTab.setText(getResources().getString(R.string.tab_book));
        this.magazineTab.setText(getResources().getString(R.string.tab_magazine));

        magazineTab.setVisibility(View.VISIBLE);
    }

    /**
     * Only acts when the child fragment back stack is empty, and picks the current page by its
     * title. The magazine and book holders are asked to hide their list, and audio is asked to
     * stop playback. It returns true only when the page reports that it did so. Any other title,
     * or a non-empty back stack, returns false.
     */
    public boolean hasMoreItems()
    {
        if (getChildFragmentManager().getBackStackEntryCount() == 0)
        {
            CharSequence tabTitle = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem());

            if (tabTitle.equals(getActivity().getResources().getString(R.string.tab_magazine)))
            {
                if (magazineFragment.hideList())
                    return true;
                return false;
            }
            else if (tabTitle.equals(getActivity().getResources().getString(R.string.tab_book)))
            {
                if (bookFragment.hideList())
                    return true;
                return false;
            }
            else if (tabTitle.equals(getActivity().getResources().getString(R.string.tab_audio)) && audioFragment != null)
            {
                if (audioFragment.stopPlayback())
                    return true;
                return false;
            }
            return false;
        }

        return false;
    }

    @Override
    protected void restoreCore()
    {
    }

    /**
     * Starts the SpiceManager with the activity, which any execute call in this class needs first.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        FragmentTabs.setNavigationVisible(true);

        this.spiceManager.start(getActivity());
    }

    /**
     * Hides navigation and the progress bar, lets the SpiceManager stop, and clears the
     * ImageLoader memory cache before the superclass stops.
     */
    @Override
    public void onStop()
    {
        FragmentTabs.setNavigationVisible(false);
        progressBar.setVisibility(View.GONE);

        this.spiceManager.shouldStop();

        // clear cache here
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }

    /**
     * Prefetch only: a success stores bookPublisherResult without touching the adapter, so the
     * next loadBookPublishers serves it from the field. A failure leaves the field null, so that
     * later call requests again.
     */
    private void requestBookPublishers()
    {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseBookPublisher();

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {

            }

            public void handleResult(WidgetRequestResult result)
            {
                bookPublisherResult = result;
            }
        });
    }

    /**
     * Prefetch that only stores magazineTitleResult. A failure leaves the field null, and
     * loadMagazineTitles then fetches again on demand.
     */
    private void requestMagazineTitles()
    {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazineTitle();

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {

            }

            public void handleResult(WidgetRequestResult result)
            {
                magazineTitleResult = result;
            }
        });
    }

    /**
     * Prefetch that only stores magazinePublisherResult, to be used later by
     * loadMagazinePublishers.
     */
    private void requestMagazinePublishers()
    {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazinePublisher();

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {

            }

            public void handleResult(WidgetRequestResult result)
            {
                magazinePublisherResult = result;
            }
        });
    }

    /**
     * Prefetches the lists that have a cache check, for whichever tabs the flags enable. Book
     * authors are not prefetched here because loadBookAuthors always requests.
     */
    protected void loadAllTabs()
    {
        if (FragmentTabs.featureFlagG)
        {
            requestBookPublishers();
        }

        if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI)
        {
            requestMagazineTitles();
            requestMagazinePublishers();
        }
    }

    /**
     * Called once, after the first book-author response. Unlike loadAllTabs, it prefetches book
     * publishers and magazine publishers but not magazine titles.
     */
    protected void reloadTabs()
    {
        if (FragmentTabs.featureFlagG)
        {
            requestBookPublishers();
        }

        if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI)
        {
            requestMagazinePublishers();
        }
    }

    /**
     * Remembers the widget and selection first, because the result handlers and onFollowResult
     * read these fields. The magazine title view shows this widget's sub-widgets directly. Every
     * other view instead opens its first sub-widget; an empty sub-list shows an error.
     */
    private void openWidget(WidgetInfo data, int contentType, int subType, final int position)
    {
        this.widgetId = data.getId();

        widgetInfo = data;

        // The progress bar stays visible through both fetches in the non-title case, until
        // loadWidgetById's handler or a failure hides it.
        showProgress();

        this.contentType = contentType;
        this.subType = subType;

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestGetWidgetByID(data.getId());

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                // A failed fetch hides the bar and shows the exception message; the stored widget,
                // ids and types keep the values set above.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result)
            {
                if (BrowseFragment.this.contentType == ContentType.MAGAZINE.getIntValue() && BrowseFragment.this.subType == 0)
                {
                    progressBar.setVisibility(View.GONE);

                    if (BrowseFragment.this.contentType == ContentType.BOOK.getIntValue())
                    {
                        bookFragment.showWidgets(result.getResult().getSubListSubwidgets(), widgetInfo, widgetId, BrowseFragment.this.subType, BrowseFragment.this.contentType, position, itemListener, result.getResult());
                    }
                    else
                    {
                        // MAGAZINE
                        magazineFragment.showWidgets(result.getResult().getSubListSubwidgets(), widgetInfo, widgetId, BrowseFragment.this.subType, BrowseFragment.this.contentType, position, itemListener, result.getResult());
                    }
                }
                else if (result.getResult().getSubListSubwidgets().isEmpty())
                {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.widget_load_error), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Starts the second fetch, keeping the row position. For example, selecting an
                    // author whose widget has sub-widgets [A, B] fetches A and shows A's
                    // sub-widgets, with the original author still passed as widgetInfo.
                    loadWidgetById(result.getResult().getSubListSubwidgets().get(0).getId(), position);
                }
            }
        });

    }

    /**
     * Applies the same mapping from contentType and subType to a loader as
     * tabListener.onPageChanged, using the current fields. When called through update, refreshing
     * is already set, so cached lists are fetched again.
     */
    public void reloadCurrent()
    {
        if (contentType == ContentType.BOOK.getIntValue())
        {
            if (this.subType == 0)
                loadBookAuthors();
            if (this.subType == 1)
                loadBookPublishers();
        }
        else
        {
            // MAGAZINE
            if (this.subType == 0)
                loadMagazineTitles();
            if (this.subType == 1)
                loadMagazinePublishers();
        }
    }

    /**
     * Second step of openWidget. It replaces widgetId with the sub-widget's id before requesting.
     */
    private void loadWidgetById(String widgetId, final int position)
    {
        this.widgetId = widgetId;

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestGetWidgetByID(widgetId);

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result)
            {
                // The holder is chosen by the contentType field when the response arrives. Book
                // goes to bookFragment and every other value goes to magazineFragment, with the
                // previously selected widgetInfo passed alongside this id.
                progressBar.setVisibility(View.GONE);

                if (contentType == ContentType.BOOK.getIntValue())
                {
                    bookFragment.showWidgets(result.getResult().getSubListSubwidgets(), widgetInfo, BrowseFragment.this.widgetId, subType, contentType, position, itemListener, result.getResult());
                }
                else
                {
                    // MAGAZINE
                    magazineFragment.showWidgets(result.getResult().getSubListSubwidgets(), widgetInfo, BrowseFragment.this.widgetId, subType, contentType, position, itemListener, result.getResult());
                }
            }
        });
    }

    /**
     * Spinner positions 0 and 1 set subType and load the matching list for the current content
     * type. Any other position leaves subType and the lists unchanged.
     */
    private void onFilterChanged()
    {
        if (contentType == ContentType.BOOK.getIntValue())
        {
            switch (filterSpinner.getSelectedItemPosition())
            {
                case 0:
                    this.subType = 0;
                    loadBookAuthors();
                    break;
                case 1:
                    this.subType = 1;
                    loadBookPublishers();
                    break;
            }
        }
        else
        {
            switch (filterSpinner.getSelectedItemPosition())
            {
                case 0:
                    this.subType = 0;
                    loadMagazineTitles();
                    break;
                case 1:
                    this.subType = 1;
                    loadMagazinePublishers();
                    break;
            }
        }
    }

    /**
     * Always hits the network, even when bookAuthorResult is already filled. A normal load
     * replaces the adapter's list with setWidgets, while a refresh calls updateWidgets and clears
     * refreshing. Both success and failure hide the bar and, on the first response only, call
     * reloadTabs.
     */
    private void loadBookAuthors()
    {
        if (!refreshing && !loading)
            showProgress();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseBookAuthor();

        this.spiceManager.execute(request, new RequestListener()
        {
            @Override
            public void onRequestSuccess(Object o)
            {
                WidgetRequestResult result = (WidgetRequestResult) o;
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                progressBar.setVisibility(View.GONE);
                loading = false;
                refreshing = false;

                // Failure also counts as the first response, so the prefetch in reloadTabs runs
                // even if the author list could not load.
                if (!initialized)
                {
                    reloadTabs();
                    initialized = true;
                }
            }

            public void handleResult(WidgetRequestResult result)
            {
                progressBar.setVisibility(View.GONE);

                bookAuthorResult = result;

                if (loading)
                    loading = false;

                if (!refreshing)
                    bookAdapter.setWidgets(result.getResult().getSubListSubwidgets(), false);
                else
                {
                    bookAdapter.updateWidgets(result.getResult().getSubListSubwidgets());
                    refreshing = false;
                }

                if (!initialized)
                {
                    reloadTabs();
                    initialized = true;
                }
            }
        });
    }

    private void loadBookPublishers()
    {
        // Requests only when refreshing or when nothing is cached. For example, on the first visit
        // the field is null and a request is sent; on a later visit without a refresh, the cached
        // sub-widgets go straight to the adapter with no request and no progress bar. A failed
        // request changes neither the cache nor refreshing.
        if (refreshing || bookPublisherResult == null)
        {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseBookPublisher();

            this.spiceManager.execute(request, new RequestListener()
            {
                @Override
                public void onRequestSuccess(Object o)
                {
                    WidgetRequestResult result = (WidgetRequestResult) o;
                    handleResult(result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException)
                {

                }

                public void handleResult(WidgetRequestResult result)
                {
                    bookPublisherResult = result;

                    if (loading)
                        loading = false;

                    if (!refreshing)
                        bookAdapter.setWidgets(result.getResult().getSubListSubwidgets(), false);
                    else
                    {
                        bookAdapter.updateWidgets(result.getResult().getSubListSubwidgets());
                        refreshing = false;
                    }

                }
            });
        }
        else
        {
            bookAdapter.setWidgets(bookPublisherResult.getResult().getSubListSubwidgets(), false);
        }

    }

    /**
     * The magazine title list passes true as setWidgets' second argument, where the other lists
     * pass false. Its success handler always calls setWidgets, even during a refresh, and leaves
     * refreshing as it was.
     */
    private void loadMagazineTitles()
    {
        if (refreshing || magazineTitleResult == null)
        {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseMagazineTitle();

            this.spiceManager.execute(request, new RequestListener()
            {
                @Override
                public void onRequestSuccess(Object o)
                {
                    WidgetRequestResult result = (WidgetRequestResult) o;
                    handleResult(result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException)
                {

                }

                public void handleResult(WidgetRequestResult result)
                {
                    magazineTitleResult = result;

                    if (loading)
                        loading = false;

                    magazineAdapter.setWidgets(result.getResult().getSubListSubwidgets(), true);
                }
            });
        }
        else
        {
            magazineAdapter.setWidgets(magazineTitleResult.getResult().getSubListSubwidgets(), true);
        }
    }

    /**
     * Same cache-or-request rule as loadBookPublishers, applied to magazineAdapter. During a
     * refresh, it uses updateWidgets and then clears refreshing.
     */
    private void loadMagazinePublishers()
    {
        if (refreshing || magazinePublisherResult == null)
        {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseMagazinePublisher();

            this.spiceManager.execute(request, new RequestListener()
            {
                @Override
                public void onRequestSuccess(Object o)
                {
                    WidgetRequestResult result = (WidgetRequestResult) o;
                    handleResult(result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException)
                {

                }

                public void handleResult(WidgetRequestResult result)
                {
                    magazinePublisherResult = result;

                    if (loading)
                        loading = false;

                    if (!refreshing)
                        magazineAdapter.setWidgets(result.getResult().getSubListSubwidgets(), false);
                    else
                    {
                        magazineAdapter.updateWidgets(result.getResult().getSubListSubwidgets());
                        refreshing = false;
                    }
                }
            });
        }
        else
        {
            magazineAdapter.setWidgets(magazinePublisherResult.getResult().getSubListSubwidgets(), false);
        }
    }

    /**
     * The first call creates a WidgetListFragment with the current types and puts it in
     * list_container through the child fragment manager. Later calls reuse that fragment and pass
     * it the new list and the current types.
     */
    private void showWidgetList(List<WidgetInfo> widgets)
    {
        this.widgets = widgets;

        if (listFragment == null)
        {
            listFragment = new WidgetListFragment(widgets, this.contentType, this.subType, itemListener);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.list_container, listFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
        else
        {
            listFragment.setWidgets(widgets, contentType, subType);
        }
    }

    private void ensureDialog()
    {
        // Creates the dialog helper once and reuses it on later calls.
        if (dialog == null)
            dialog = new MessageDialogHelper(getActivity());
    }

    /**
     * Relies on the caller to have set refreshing already, so that the cached lists are fetched
     * again.
     */
    private void refreshCurrent()
    {
        reloadCurrent();
    }

    /**
     * Started and stopped events are ignored, and data of any other class is ignored too.
     * DATA_CHANGED must set refreshing before reloading, because the loaders read it right away to
     * bypass their cache. For example, with magazine publishers cached, the event sets the flag,
     * loadMagazinePublishers requests again, and its handler calls updateWidgets and clears the
     * flag.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof AnalyticsEvent)
        {
            AnalyticsEvent event = (AnalyticsEvent) data;

            if (event.getType() == AnalyticsEvent.TYPE_STARTED)
            {
            }
            else if (event.getType() == AnalyticsEvent.TYPE_STOPPED)
            {
            }
            else if (event.getType() == AnalyticsEvent.DATA_CHANGED)
            {
                refreshing = true;
                refreshCurrent();
            }
        }
    }

    /**
     * Maps the page title to a status word for the screen hit. A title that matches none of the
     * four strings sends nothing.
     */
    private void trackTab(int position)
    {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_book)))
        {
            sendScreenTrack("book");
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_magazine)))
        {
            sendScreenTrack("magazine");
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_newspaper)))
        {
            sendScreenTrack("newspaper");
        }
        else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(R.string.tab_audio)))
        {
            sendScreenTrack("audio");
        }
    }

    /**
     * Sends one screen view on the application's app tracker. Dimension 14 carries the app name,
     * 15 carries "browse", 6 carries the status passed in, and 10 carries an empty string.
     */
    private void sendScreenTrack(String status)
    {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker gaTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        gaTracker.setScreenName(getGoogleAnalyticsScreenName());
        gaTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(R.string.ga_app_name))
                .setCustomDimension(15, "browse").setCustomDimension(6, status).setCustomDimension(10, "").build());
    }

    /**
     * The screen name is the same for every tab; sendScreenTrack tells tabs apart through the
     * status dimension instead.
     */
    @Override
    protected String getGoogleAnalyticsScreenName()
    {
        return "shop";
    }
}
