package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import host.Servers;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.request.options.RequestOptions;
import melnevex.lib.v3.utils.PrefUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.BrowseListFragment;
import melnevex.libv3.ui.browse.WidgetDetailFragment;
import melnevex.libv3.ui.browse.WidgetListFragment;

/** The store's browse jobs, from FragmentTabs' drawer and shop tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole drawer
public class BrowseJobsTest {

    /** Each shop of the drawer's category grid opens on its featured widgets, as the server lists them. */
    @Test
    public void eachShopOpensOnItsFeaturedWidgets() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.waitFor(R.id.grid_view, "149"); // a grid cell's price
        // a row of six or more items shows two rows of cells, under its title
        ListView rows = s.view(R.id.widget_list);
        for (int i = 0; i < rows.getCount(); i++) {
            List<WidgetInfo> cells = ((WidgetInfo) rows.getItemAtPosition(i)).getSubListSubwidgets();
            if (cells.size() >= 3) cells.addAll(new ArrayList<>(cells));
        }
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        s.idle();
        View row = (View) s.waitFor("New book").getParent();
        assertEquals(6, ((ViewGroup) row.findViewById(R.id.grid_view)).getChildCount());
        assertTrue(s.waitFor("New book").getTop() < row.findViewById(R.id.grid_container).getTop());
        ((ListView) s.view(R.id.widget_list)).setSelection(2); // the free books' row: a free book's cell reads as free
        View free = (View) s.waitFor("Mountain Tea Houses").getParent();
        assertEquals("Free", ((TextView) free.findViewById(R.id.subtitle_text)).getText().toString());
        openShop(s, s.home().getString(R.string.label_category_2));
        s.waitFor("New magazine");
        openShop(s, s.home().getString(R.string.label_category_3));
        s.waitFor("New newspaper");
        openShop(s, s.home().getString(R.string.label_category_5));
        s.waitFor("New disney");
        openShop(s, s.home().getString(R.string.label_category_6));
        s.waitFor("New novel");
        openShop(s, s.home().getString(R.string.label_category_4));
        s.waitFor("A Short History of Maps");
    }

    /** A signed-in reader opens an audiobook card's menu in the audio shop; the server answers whether it is wished for. */
    @Test
    public void anAudiobookCardsMenuOpens() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.signIn("secret1");
        openShop(s, s.home().getString(R.string.label_category_4));
        View card = s.waitFor("Tales of the Sea, Read Aloud");
        while (card.findViewById(R.id.moreButton) == null) card = (View) card.getParent();
        // the card takes a tap a second after the last one (0 at first), so the app's clock runs on first
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        card.findViewById(R.id.moreButton).performClick();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The drawer's top charts list each content type's paid items by sales; free ones stay out. */
    @Test
    public void topChartsListPaidItemsBySales() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.clickDrawerRow(s.home().getString(R.string.menu_tour));
        s.waitFor(R.id.toolbar_subtitle_text, "TOUR"); // the home's grids, which show free books too, are gone
        s.waitFor("Night Train to Lisbon Street");
        assertFalse(s.shows("Mountain Tea Houses"));
    }

    /**
     * The categories tab lists the publishers and categories of each type's items, a category opening its items; the
     * browse tab lists the authors, each holding their books.
     */
    @Test
    public void categoriesAndBrowseListTheCatalog() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.clickDrawerRow(s.home().getString(R.string.menu_history));
        s.waitFor("North Press");
        DetailJobsTest.tapText(s.waitFor("Travel"), "Travel");
        s.waitFor(R.id.widget_recycler, "Mountain Tea Houses");
        assertFalse(s.shows(R.id.widget_recycler, "Night Train to Lisbon Street"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        s.clickDrawerRow(s.home().getString(R.string.menu_favorite));
        // the books tab's author row opens her books, as does the audiobooks tab's
        s.waitFor(R.id.widget_list_view, "Anna Reed");
        tapRow(s.view(R.id.widget_list_view), "Anna Reed");
        s.waitFor(R.id.book_list_container, "Mountain Tea Houses");
        assertFalse(s.shows(R.id.book_list_container, "Night Train to Lisbon Street"));
        tapRow(s.waitFor("Circuit Weekly"), "Circuit Weekly"); // the magazines tab's title row opens its issues
        s.waitFor(R.id.magazine_list_container, "Circuit Weekly");
        assertFalse(s.shows(R.id.magazine_list_container, "Garden Monthly"));
        s.waitFor(R.id.sticky_list, "Anna Reed");
        tapRow(s.view(R.id.sticky_list), "Anna Reed");
        assertEquals(1, ((android.widget.GridView) s.view(R.id.audio_grid)).getAdapter().getCount()); // her one audiobook
    }

    /** The promotion tab shows the server's promotion widgets with this week's free items. */
    @Test
    public void promotionsShowTheFreeItems() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.clickDrawerRow(s.home().getString(R.string.menu_home));
        s.waitFor("Free this week");
    }

    /** The following tab shows the signed-in reader's wish list from the server. */
    @Test
    public void followingTabListsTheWishList() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.signIn("secret1");
        s.clickDrawerRow(s.home().getString(R.string.menu_event));
        s.waitFor("Summer of Kites");
        // the magazine and audio wish lists answer too, before the next test's application starts
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
    }

    /** A guest's following tab says that the wish list is empty, with no spinner left turning over it. */
    @Test
    public void aGuestsFollowingTabShowsAnEmptyWishList() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.clickDrawerRow(s.home().getString(R.string.menu_event));
        View empty = s.waitFor("There is no items found.");
        assertFalse(((View) empty.getParent()).findViewById(R.id.wish_list_progress).isShown());
    }

    /**
     * A reader follows a book's author on its detail page; the drawer's News then lists that author's books only,
     * and its filter narrows them to the chosen kind of follow.
     */
    @Test
    public void followingAnAuthorFillsTheNewsList() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.signIn("secret1");
        DetailJobsTest.openDetail(s, "The River Map");
        View row = (View) Screens.named(s.view(R.id.bottomInfo), "Anna Reed").getParent();
        row.findViewById(R.id.follow_button).performClick();
        TextView status = row.findViewById(R.id.follow_status);
        for (long end = System.currentTimeMillis() + 10000; !status.getText().toString().equals(s.home().getString(R.string.following))
                && System.currentTimeMillis() < end; ) s.idle();
        assertEquals(s.home().getString(R.string.following), status.getText().toString());
        s.view(R.id.close_button).performClick();
        s.clickDrawerRowNamed(s.home().getString(R.string.menu_news));
        s.waitFor(R.id.toolbar_subtitle_text, "NEWS"); // the home's grids, which show the other books too, are gone
        s.waitFor("Mountain Tea Houses");
        assertFalse(s.shows("Night Train to Lisbon Street"));
        // the list's filter keeps one kind of follow: the reader follows no publisher
        s.view(R.id.filterTitle).performClick();
        s.idle();
        ListView filters = (ListView) shadowOf(s.home().getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < filters.getCount(); i++) {
            if (filters.getItemAtPosition(i).equals(s.home().getString(R.string.filterPublisher))) filters.performItemClick(null, i, i);
        }
        for (long end = System.currentTimeMillis() + 10000; s.shows("Mountain Tea Houses") && System.currentTimeMillis() < end; ) s.idle();
        assertFalse(s.shows("Mountain Tea Houses"));
        assertFalse(s.shows(s.home().getString(R.string.defaultMessage)));
    }

    /** A server error while the News list loads a filter's books: its wait dialog closes and the reader is told. */
    @Test
    public void aFailedNewsListLoadClosesItsWaitAndSaysSo() throws Exception {
        Screens s = new Screens();
        s.waitFor("New book");
        s.signIn("secret1");
        s.clickDrawerRowNamed(s.home().getString(R.string.menu_news));
        s.waitFor(R.id.toolbar_subtitle_text, "NEWS");
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        // the store service stops answering
        Map<String, RequestOptions> urls = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        urls.get(PrefUtils.SwitchUrl.KEY_DEBUG_URL_STORE_SERVICE).setExtra(Servers.start() + "down/");
        PrefUtils.SwitchUrl.saveSwitchUrlJsonStringInfoToSharePref(s.home(), new Gson().toJson(urls));
        s.view(R.id.filterTitle).performClick();
        s.idle();
        ListView filters = (ListView) shadowOf(s.home().getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < filters.getCount(); i++) {
            if (filters.getItemAtPosition(i).equals(s.home().getString(R.string.filterPublisher))) filters.performItemClick(null, i, i);
        }
        String error = s.home().getString(R.string.widget_load_error);
        for (long end = System.currentTimeMillis() + 20000; !ShadowToast.showedToast(error) && System.currentTimeMillis() < end; Thread.sleep(20)) s.idle();
        assertTrue(ShadowToast.showedToast(error));
        assertFalse(s.shows(s.home().getString(R.string.defaultMessage)));
    }

    /** A widget's detail page that the system makes again with the empty constructor opens, empty. */
    @Test
    public void aWidgetDetailPageMadeAgainWithTheEmptyConstructorOpens() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WidgetDetailFragment(), "detail").commitNow();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("detail").getView());
    }

    /** A widget list made without a listener takes a tap on a row's follow button without crashing, and turns no spinner. */
    @Test
    public void aWidgetListWithoutAListenerTakesAFollowTap() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WidgetInfo author = new WidgetInfo();
        author.setTitle("Anna Reed");
        List<WidgetInfo> widgets = new ArrayList<>();
        widgets.add(author);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new WidgetListFragment(widgets, ContentType.BOOK.getIntValue(), WidgetListFragment.MODE_DEFAULT), "list").commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = (View) Screens.named(screen.getWindow().getDecorView(), "Anna Reed").getParent();
        row.findViewById(R.id.followButton).performClick();
        assertFalse(row.findViewById(R.id.progressBar).isShown());
    }

    /** The audio shop's list that the system makes again, as on a turned screen, lists what it listed after a filter change. */
    @Test
    public void anAudioBrowseListMadeAgainListsItsItems() throws Exception {
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        BrowseListFragment list = new BrowseListFragment(audiobooks("Tales of the Sea"), ContentType.AUDIO.getIntValue(), 0, null);
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list, "audio").commitNow();
        list.updateItems(audiobooks("A Short History of Maps", "Tales of the Sea, Read Aloud"), ContentType.AUDIO.getIntValue(), 2);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.get().getSupportFragmentManager().findFragmentByTag("audio").getView();
        assertEquals(2, ((StickyListHeadersListView) view.findViewById(R.id.sticky_list)).getAdapter().getCount());
    }

    /** Audiobooks with these titles. */
    private static List<AudioBookInfo> audiobooks(String... titles) {
        List<AudioBookInfo> books = new ArrayList<>();
        for (String title : titles) {
            AudioBookInfo book = new AudioBookInfo();
            book.setTitle(title);
            books.add(book);
        }
        return books;
    }

    /** Taps the list row under the view that shows the text. */
    private static void tapRow(View under, String text) {
        View row = Screens.named(under, text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the drawer and taps the category grid's cell that shows the label. */
    private static void openShop(Screens s, String label) throws Exception {
        s.home().findViewById(R.id.toolbar_title).performClick();
        ListView drawer = s.home().findViewById(R.id.or);
        for (int i = 0; i < drawer.getCount() && !s.shows(label); i++) {
            drawer.setSelection(i);
            s.idle();
        }
        View cell = s.waitFor(label);
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        for (int i = 0; i < 20; i++) s.idle();
    }
}
