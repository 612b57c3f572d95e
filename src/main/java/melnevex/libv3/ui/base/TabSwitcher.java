/*
 * Swaps top-level tab fragments in and out of one container of a FragmentActivity. Tabs are
 * registered by tag through addTab, and selectTab or forceSelectTab route to switchTo. switchTo
 * clears the back stack and image memory cache and detaches the current tab's fragment. It then
 * either creates the fragment for the requested tag, with the class picked from the tag and, for
 * several shop tabs, from an integer resource or an AppConfig flag, or reattaches the one created
 * earlier. After committing, it hands the subtitle to the shown fragment, which selects an inner
 * tab or sets a shelf subtitle. The entries map and currentEntry are the shared state, and a tab
 * must be added before it is selected.
 */
package melnevex.libv3.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.tabs.AudioShopFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment2;
import melnevex.libv3.ui.base.tabs.BookTabsFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabsFragment;
import melnevex.libv3.ui.base.tabs.FeaturedTabsFragment2;
import melnevex.libv3.ui.base.tabs.FollowingTabsFragment;
import melnevex.libv3.ui.base.tabs.MediaTabsFragment;
import melnevex.libv3.ui.base.tabs.NewspaperShopFragment;
import melnevex.libv3.ui.base.tabs.NovelShopFragment;
import melnevex.libv3.ui.base.tabs.ShopCategoryFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.extra.SkillLaneShopFragment;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.feature.audio.ShopStandFragment;
import melnevex.libv3.ui.promotion.PromotionFragment;

/**
 * Keeps one fragment per tab for as long as this object lives; fragments are built on first
 * selection and then kept detached while other tabs show, so each tab's instance survives
 * switching away and back.
 */
public class TabSwitcher {

    private final FragmentActivity activity;
    /**
     * Id of the single container view that every tab fragment is placed into or attached back to.
     */
    private final int containerId;
    /**
     * Maps tab tag to its entry; the keys are compared in switchTo against the tab_* string
     * resources, so a tag only gets a fragment if it equals one of those strings.
     */
    private final HashMap<String, TabEntry> entries = new HashMap<>();
    /**
     * Entry whose fragment was last switched to; null until the first switch, and compared by
     * reference in selectTab to skip reselecting the shown tab.
     */
    private TabEntry currentEntry;
    /**
     * Handed to the constructors of most tab fragments; the shelf, promotion, category and
     * BrowseFragment tabs are built without it.
     */
    private TabCallbacks listener;

    public TabSwitcher(final FragmentActivity activity, final int containerId,
                       final TabCallbacks listener) {
        this.activity = activity;
        this.containerId = containerId;
        this.listener = listener;
    }

    /**
     * Registers a tab without showing it. A fragment the manager already holds under the same tag
     * is adopted into the entry, so the first switchTo attaches it instead of building a second
     * instance; a repeated tag replaces the earlier entry in the map.
     */
    public void addTab(final String tag, final Class<?> clss, final Bundle args) {
        TabEntry info = new TabEntry(tag, clss, args);
        /*
         * If a fragment for this tab already exists and is attached, detach it.
         */
        info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Only an attached fragment needs detaching; one that is already detached is adopted as it
        // is.
        if (info.fragment != null && !info.fragment.isDetached()) {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(info.fragment);
            // commit only schedules the detach, but the manager runs transactions in order, so it
            // takes effect before any transaction a later switchTo commits.
            ft.commit();
        }

        entries.put(tag, info);
    }

    /**
     * Returns null before any tab has been switched to.
     */
    public String getCurrentTag() {
        if (currentEntry != null && currentEntry.getTag() != null) {
            return currentEntry.getTag();
        } else {
            return null;
        }
    }

    /**
     * Shows entry's tab and passes subtitle to its fragment, in a fixed order: clear state left by
     * the previous tab, build one transaction that detaches the old fragment and adds or attaches
     * the new one, execute it at once, then look the fragment up by tag to apply the subtitle. If
     * the tag matches no branch, only the detach happens and no new fragment is added, yet
     * currentEntry still becomes entry.
     */
    private void switchTo(final TabSwitcher.TabEntry entry, String subtitle) {
        final String tag = entry.getTag();
        // Drops bitmaps cached for the previous tab before the new tab loads its own images.
        ImageLoader.getInstance().clearMemoryCache();
        final FragmentManager fm = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so screens pushed
        // on top of the old tab don't stay above the new one; the title resets that follow keep
        // the title state in step with that.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTabs.resetTitle();
        FragmentTabs.clearTitleStack();

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Detaching keeps the fragment instance in the manager, so switching back only reattaches
        // it and rebuilds its view. When forceSelectTab reselects the shown tab, the same fragment
        // is detached here and reattached below in one transaction.
        if (currentEntry != null && currentEntry.fragment != null) {
            ft.detach(currentEntry.fragment);
        }
        // For shop tabs an integer resource of 0 selects the dedicated fragment, otherwise the shop stand is used
        if (tag.equals(activity.getResources().getString(R.string.tab_my_shelf))) { //MyShelf Feed
            if (entry.fragment == null) {
                entry.fragment = new MyShelfTab(MyShelfTab.LibraryMode.READING,activity);
                // The fragment is added under the tab tag, which is how the lookup after commit,
                // and a later addTab with the same tag, find it.
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }

        } else if (tag.equals(activity.getResources().getString(R.string.tab_shop))) { //Shop
            if (entry.fragment == null) {
                // The shop tab always uses BookShopFragment2, with no mode resource, and the
                // subtitle step casts to that class.
                entry.fragment = new BookShopFragment2(listener);
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_ebook))) { //Shop
            if (entry.fragment == null) {
                // The mode resource is read here when the fragment is created and again in the
                // subtitle step; both reads must agree, because the cast there assumes
                // BookShopFragment when the mode is 0.
                if (activity.getResources().getInteger(R.integer.ebook_shop_mode) == 0) {
                    entry.fragment = new melnevex.libv3.ui.base.tabs.BookShopFragment(listener);
                } else{
                    entry.fragment = new ShopStandFragment(ContentType.BOOK.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_magazine))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.magazine_shop_mode) == 0) {
                    entry.fragment = new FeaturedTabsFragment2(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.MAGAZINE.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_newspaper))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.newspaper_shop_mode) == 0) {
                    entry.fragment = new NewspaperShopFragment(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.NEWSPAPER.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_disney))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.disney_shop_mode) == 0) {
                    entry.fragment = new FeaturedTabsFragment(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.DISNEYBOOK.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_novel))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.novel_shop_mode) == 0) {
                    entry.fragment = new NovelShopFragment(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.NOVEL.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_skilllane))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.skilllane_shop_mode) == 0){
                    entry.fragment = new SkillLaneShopFragment(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.SKILLLANE.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_promotion))) {
            if (entry.fragment == null) {
                entry.fragment = new PromotionFragment();
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_book))) {
            if (entry.fragment == null) {
                entry.fragment = new melnevex.libv3.ui.base.tabs.BookTabsFragment(listener);
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_following))) {
            if (entry.fragment == null) {
                entry.fragment = new FollowingTabsFragment(listener);
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_category))) {
            if (entry.fragment == null) {
                // Category uses a factory method rather than a constructor and gets no listener.
                entry.fragment = ShopCategoryFragment.newInstance();
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        }else if (tag.equals(activity.getResources().getString(R.string.tab_browse))) {
            if (entry.fragment == null) {
                // The same AppConfig flag picks the cast in the subtitle step, so the two checks
                // have to match.
                if(!AppConfig.useShopTabsForBrowse){
                    entry.fragment = new BrowseFragment();
                }else {
                    entry.fragment = new ShopTabsFragment(listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_audio))) {
            if (entry.fragment == null) {
                if (activity.getResources().getInteger(R.integer.audio_shop_mode) == 0) {
                    entry.fragment = new AudioShopFragment(listener);
                }else{
                    entry.fragment = new ShopStandFragment(ContentType.AUDIO.getIntValue(), listener);
                }
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_media))) {
            if (entry.fragment == null) {
                entry.fragment = new MediaTabsFragment(listener);
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_library))) {
            if (entry.fragment == null) {
                // The library shelf is built with the activity instead of the listener.
                entry.fragment = new LibraryShelfFragment(activity);
                ft.replace(containerId, entry.fragment, entry.tag);
            } else {
                ft.attach(entry.fragment);
            }
        }

        // Set before the commit, so the entry counts as current even when no branch matched.
        currentEntry = entry;
        ft.commit();
        // Running the transaction now rather than later on the main thread is what lets
        // findFragmentByTag below return a fragment added on a first visit; without it the lookup
        // would find nothing and the subtitle would be dropped.
        activity.getSupportFragmentManager().executePendingTransactions();

        // The two shelf tabs take the subtitle as a label and reload their content; the tabbed
        // fragments further down use it to pick an inner tab.
        if (tag.equals(activity.getResources().getString(R.string.tab_library))) {//LibraryShelf
            if (fm.findFragmentByTag(tag) != null) {
                final LibraryShelfFragment libraryShelfFragment = (LibraryShelfFragment) fm.findFragmentByTag(tag);
                if (libraryShelfFragment != null) {
                    libraryShelfFragment.setSubtitle(subtitle);
                    libraryShelfFragment.updateViewState(true);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_my_shelf))) { //MyShelf Feed
            if (fm.findFragmentByTag(tag) != null) {
                final MyShelfTab myShelfTab = (MyShelfTab) fm.findFragmentByTag(tag);
                if (myShelfTab != null) {
                    myShelfTab.setSubtitle(subtitle);
                    myShelfTab.reloadContent(true);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_shop))) { //Shop
            // The cast is sound because this tag only ever creates BookShopFragment2.
            if (fm.findFragmentByTag(tag) != null) {
                final BookShopFragment2 shopTabsFragment = (BookShopFragment2) fm.findFragmentByTag(tag);
                if (shopTabsFragment != null) {
                    shopTabsFragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_book))) { //book
            if (fm.findFragmentByTag(tag) != null) {
                final BookTabsFragment fragment = (BookTabsFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_following))) { //Following
            if (fm.findFragmentByTag(tag) != null) {
                final FollowingTabsFragment fragment = (FollowingTabsFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_category))) { //Category
            if (fm.findFragmentByTag(tag) != null) {
                final ShopCategoryFragment fragment = (ShopCategoryFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_browse))) { //Browse
            if (fm.findFragmentByTag(tag) != null) {
                // Each flag value needs its own cast and call: BrowseFragment selects by title,
                // ShopTabsFragment by selectTab.
                if(!AppConfig.useShopTabsForBrowse){
                    final BrowseFragment fragment = (BrowseFragment) fm.findFragmentByTag(tag);
                    if (fragment != null) {
                        fragment.selectTabByTitle(subtitle);
                    }
                }
                else{
                    final ShopTabsFragment shopTabsFragment = (ShopTabsFragment) fm.findFragmentByTag(tag);
                    if (shopTabsFragment != null) {
                        shopTabsFragment.selectTab(subtitle);
                    }
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_ebook))) { //ebook
            // With a mode other than 0 the fragment is a ShopStandFragment, so the cast to
            // BookShopFragment would fail; returning skips the subtitle. Example: ebook_shop_mode
            // 1 creates ShopStandFragment with ContentType.BOOK, and the subtitle is ignored.
            if(activity.getResources().getInteger(R.integer.ebook_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final BookShopFragment bookFragment = (BookShopFragment) fm.findFragmentByTag(tag);
                if (bookFragment != null) {
                    bookFragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_magazine))) { //magazine
            // Same guard as for ebooks: any mode but 0 means a ShopStandFragment, which gets no
            // inner tab selection.
            if(activity.getResources().getInteger(R.integer.magazine_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final FeaturedTabsFragment2 fragment = (FeaturedTabsFragment2) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_newspaper))) { //newspaper
            if(activity.getResources().getInteger(R.integer.newspaper_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final NewspaperShopFragment fragment = (NewspaperShopFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_audio))) { //audioshop
            if(activity.getResources().getInteger(R.integer.audio_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final AudioShopFragment fragment = (AudioShopFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_disney))) { //disney
            // A Disney mode of 0 created FeaturedTabsFragment, not FeaturedTabsFragment2 as
            // magazines do, so the two casts must not be swapped.
            if(activity.getResources().getInteger(R.integer.disney_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final FeaturedTabsFragment fragment = (FeaturedTabsFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_novel))) { //novel shop
            if(activity.getResources().getInteger(R.integer.novel_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final NovelShopFragment fragment = (NovelShopFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
        else if (tag.equals(activity.getResources().getString(R.string.tab_skilllane))) { //skilllane
            // Promotion, media and any unmatched tag reach none of these branches, so their
            // subtitle is ignored.
            if(activity.getResources().getInteger(R.integer.skilllane_shop_mode) != 0) return;
            if (fm.findFragmentByTag(tag) != null) {
                final SkillLaneShopFragment fragment = (SkillLaneShopFragment) fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.selectTab(subtitle);
                }
            }
        }
    }

    /**
     * Does nothing for an unregistered tag or for the tab already shown, so a repeated selection
     * doesn't clear the back stack or reapply the subtitle. Example: selecting the shop tag twice
     * switches only once.
     */
    public void selectTab(final String tag, String subtitle) {
        final TabEntry entry = entries.get(tag);
        if (entry != null && currentEntry != entry) {
            switchTo(entry,subtitle);
        }
    }

    /**
     * Switches even when tag is the shown tab, which reruns the back stack clearing and resends
     * typeBottom as the subtitle. The lookup result goes straight to switchTo, which reads its
     * tag, so tag must already have been registered with addTab.
     */
    public void forceSelectTab(final String tag, String typeBottom) {
        final TabEntry entry = entries.get(tag);
        switchTo(entry,typeBottom);
    }

    /**
     * Per-tab record of the tag, the class and arguments given to addTab, and the fragment once it
     * has been created or adopted.
     */
    static final class TabEntry {
        private final String tag;
        private final Class<?> contentClass;
        private final Bundle arguments;
        /**
         * Null until the first switch to this tab, unless addTab adopted an existing fragment;
         * once set, switchTo reattaches it rather than creating a new one.
         */
        private Fragment fragment;

        TabEntry(final String tag, final Class<?> clss, final Bundle args) {
            this.tag = tag;
            this.contentClass = clss;
            arguments = args;
        }

        public String getTag() {
            return tag;
        }
    }
}
