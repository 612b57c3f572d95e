package melnevex.libv3.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.lib.ui.EPUBActivity;
import melnevex.libv3.R;

/** The store's shop jobs, from FragmentTabs' toolbar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /** The toolbar's search button opens the search page; two words find different items. */
    @Test
    public void searchFindsItemsByWord() throws Exception {
        Screens s = new Screens();
        s.waitFor("Night Train");
        s.home().findViewById(R.id.kz).performClick();
        EditText input = s.view(R.id.edt_search);
        input.setText("river");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "The River Map");
        input.setText("kites");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "Summer of Kites");
        assertFalse(s.shows(R.id.search_result_container, "The River Map"));
        // a keyword with "&" is sent whole: a category's name finds its magazines only
        input.setText("Home & Garden");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "Garden Monthly");
        assertFalse(s.shows(R.id.search_result_container, "Circuit Weekly"));
        // an audiobook's row (its audio id read as a number) opens its detail page
        input.setText("sea");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "Tales of the Sea, Read Aloud");
        DetailJobsTest.tapText(s.view(R.id.search_result_container), "Tales of the Sea, Read Aloud");
        s.waitFor("Lena Ford");
        // past twenty searches, the newest is still among the suggestions
        s.idle();
        for (int i = 1; i <= 20; i++) {
            input.setText("word " + i);
            s.view(R.id.img_search).performClick();
        }
        ListAdapter suggestions = ((AutoCompleteTextView) input).getAdapter();
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) offered.add(suggestions.getItem(i));
        assertTrue(offered.toString(), offered.contains("word 20"));
    }

    /** A signed-in reader's search lists the matching items of their own library first, under "Library". */
    @Test
    public void searchListsTheReadersOwnItemsFirst() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        s.waitFor("Circuit Weekly Issue 101"); // the reader's shelf, once synced
        s.home().findViewById(R.id.kz).performClick();
        ((EditText) s.view(R.id.edt_search)).setText("tea");
        s.view(R.id.img_search).performClick();
        s.waitFor(R.id.search_result_container, "Library");
        s.waitFor(R.id.search_result_container, "Mountain Tea Houses");
        // its Options button opens the book's format menu
        for (int i = 0; i < 12; i++) s.idle(); // the button ignores taps within 600 ms of the start
        s.view(R.id.action_button).performClick();
        s.idle();
        PopupWindow menu = shadowOf(s.home().getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing() && Screens.holds(menu.getContentView(), "Read"));
        menu.dismiss();
        // its row opens the owned book as a shelf tap does: the download consent, then the reader
        DetailJobsTest.tapText(s.view(R.id.search_result_container), "Mountain Tea Houses");
        s.view(android.R.id.button1).performClick();
        for (long end = System.currentTimeMillis() + 30000; !(s.screens.get(s.screens.size() - 1) instanceof EPUBActivity); Thread.sleep(20)) {
            assertTrue("no reader in " + s.dump(), System.currentTimeMillis() < end);
            s.idle();
        }
    }
}
