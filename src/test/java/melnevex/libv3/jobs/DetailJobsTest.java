package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Servers;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ParsePush.ParsePushReceiver;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.backissues.WidgetListFragment;
import melnevex.libv3.ui.topseller.SeeAllBackIssueFragment;
import melnevex.libv3.ui.v4.detail.ui.common.list.FollowListFragment;
import melnevex.libv3.ui.v4.detail.ui.common.list.item.LinkItem;
import melnevex.libv3.ui.v4.detail.ui.common.reviewsubmit.ReviewSubmitFragment;

/** An item's detail page, reached by tapping its row on the eBooks shop's top chart, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen lays out the whole chart and drawer
public class DetailJobsTest {

    /** The detail page shows the server's description, the readers' reviews and the author's other books. */
    @Test
    public void tappingAShopRowOpensItsDetailPage() throws Exception {
        Screens s = new Screens();
        openDetail(s, "The River Map");
        s.waitFor("A walker follows an old river map");
        s.waitFor("I read it in one evening.");
        // the info rows: the book's category and release date, its page count under its label
        assertEquals(": Travel", ((TextView) s.view(R.id.text_category)).getText().toString());
        assertEquals(": 2026-03-02", ((TextView) s.view(R.id.text_release_date)).getText().toString());
        TextView pages = s.view(R.id.BDTE_TXT_UI_PAGE_CONTENT);
        assertEquals(": 3", pages.getText().toString());
        assertEquals(s.home().getString(R.string.info_pages), ((TextView) ((ViewGroup) pages.getParent()).getChildAt(0)).getText());
        // the author's other books, in the list under the info
        ViewGroup others = s.view(R.id.issue_list_container);
        for (long end = System.currentTimeMillis() + 10000; !Screens.holds(others, "Mountain Tea Houses") && System.currentTimeMillis() < end; ) s.idle();
        assertTrue(Screens.holds(others, "Mountain Tea Houses"));
    }

    /** A book's Related tab lists the books of its category (not the author's other items); tapping one opens its page. */
    @Test
    public void aBooksRelatedTabOpensARelatedBook() throws Exception {
        Screens s = new Screens();
        openDetail(s, "The River Map");
        // the "users also bought" strip, and the tabs once both the author's items and the related books are in
        s.waitFor(R.id.user_also_bought_section, "Night Train to Lisbon Street");
        View related = s.view(R.id.related_more);
        for (long end = System.currentTimeMillis() + 10000; !(related.isShown() && s.view(R.id.other_issue_more).isShown())
                && System.currentTimeMillis() < end; ) s.idle();
        // the author's list holds her other books, not her audiobook
        s.view(R.id.other_issue_more).performClick();
        ViewGroup list = s.view(R.id.issue_list_container);
        for (long end = System.currentTimeMillis() + 10000; !Screens.holds(list, "Mountain Tea Houses") && System.currentTimeMillis() < end; ) s.idle();
        assertFalse(Screens.holds(list, "A Short History of Maps"));
        related.performClick();
        for (long end = System.currentTimeMillis() + 10000; !Screens.holds(list, "Mountain Tea Houses") && System.currentTimeMillis() < end; ) s.idle();
        assertTrue(Screens.holds(list, "Mountain Tea Houses"));
        assertFalse(Screens.holds(list, "A Short History of Maps"));
        tapText(list, "Mountain Tea Houses");
        s.waitFor(R.id.BDTE_TXT_UI_DESCRIPTION, "Short travel notes from twelve tea houses in the mountains.");
    }

    /** A signed-in reader writes on the detail page; what they wrote joins the item's reviews. */
    @Test
    public void aReaderSubmitsAReviewThatTheListThenShows() throws Exception {
        Screens s = new Screens();
        s.signIn("secret1");
        openDetail(s, "The River Map");
        EditText input = s.view(R.id.reviewInput);
        input.setText("The maps at the back are lovely.");
        s.view(R.id.submitButton).performClick();
        // the box empties once the server has it; then the review list shows it
        for (long end = System.currentTimeMillis() + 10000; input.length() > 0 && System.currentTimeMillis() < end; ) s.idle();
        assertEquals(R.id.expandable_text, s.waitFor("The maps at the back are lovely.").getId());
    }

    /** A guest who writes on the detail page and taps submit is told to sign in. */
    @Test
    public void aGuestsReviewAsksForSignIn() throws Exception {
        Screens s = new Screens();
        openDetail(s, "The River Map");
        ((EditText) s.view(R.id.reviewInput)).setText("The maps at the back are lovely.");
        s.view(R.id.submitButton).performClick();
        s.idle();
        assertTrue(ShadowToast.showedToast(s.home().getString(R.string.signInRequired)));
    }

    /** A magazine issue's page lists the title's back issues: tapping one shows it on the page, tapping one under "More" previews it. */
    @Test
    public void aMagazineIssueOpensItsBackIssues() throws Exception {
        Screens s = new Screens();
        openMagazine(s, "Circuit Weekly");
        // the strip of the title's issues (by its head code), newest first
        s.waitFor(R.id.issue_list_container, "Issue 101");
        tapText(s.view(R.id.issue_list_container), "Issue 101");
        s.waitFor(R.id.BDTE_TXT_UI_DESCRIPTION, "Small computers and home networks.");
        assertEquals("Issue 101", ((TextView) s.view(R.id.text_author)).getText().toString());
        // "More" lists all the title's issues (once the page has them again); tapping one opens its preview
        s.waitFor(R.id.issue_list_container, "Issue 102");
        s.view(R.id.back_issue_more).performClick();
        s.waitFor(R.id.recycler_view, "Issue 102");
        tapText(s.view(R.id.recycler_view), "Issue 102");
        waitForPreviewPage(s);
    }

    /** The magazine's sample button opens the preview, which fetches the issue's page images. */
    @Test
    public void aMagazineSampleShowsItsPreviewPages() throws Exception {
        Screens s = new Screens();
        openMagazine(s, "Circuit Weekly");
        View sample = s.view(R.id.layout_sample);
        // no audiobook of the title: the cross-sale button stays hidden
        assertEquals(View.GONE, ((View) sample.getParent()).findViewById(R.id.btn_cross_sale).getVisibility());
        sample.performClick();
        waitForPreviewPage(s);
    }

    /** A tapped push notification with a book's link opens the book's detail page over the home. */
    @Test
    public void aTappedPushOpensItsBooksDetailPage() throws Exception {
        Screens s = new Screens();
        s.home().sendBroadcast(new Intent("com.parse.push.intent.OPEN").setClass(s.home(), ParsePushReceiver.class)
                .putExtra("com.parse.Data", "{\"alert\":\"New book\",\"link\":\"melnevex://book/1003\"}"));
        s.waitFor(R.id.BDTE_TXT_UI_DESCRIPTION, "Short travel notes from twelve tea houses in the mountains.");
    }

    /** A tapped push whose navigate link hints a book opens the linked book's detail page. */
    @Test
    public void aTappedPushWithABooksNavigateLinkOpensItsDetailPage() throws Exception {
        Screens s = new Screens();
        String link = "melnevex://navigate?hint=book&url=" + Uri.encode(Servers.start() + "shop/app/app/book/1003");
        s.home().sendBroadcast(new Intent("com.parse.push.intent.OPEN").setClass(s.home(), ParsePushReceiver.class)
                .putExtra("com.parse.Data", new JSONObject().put("link", link).toString()));
        s.waitFor(R.id.BDTE_TXT_UI_DESCRIPTION, "Short travel notes from twelve tea houses in the mountains.");
    }

    /** A magazine's back-issue list that the system makes again, as after a process restore, loads its widget again. */
    @Test
    public void aBackIssueListMadeAgainLoadsItsWidget() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new WidgetListFragment(ContentType.MAGAZINE.getIntValue(), "0.feature_magazine").show(screen.get().getSupportFragmentManager(), "issues");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get();
        CollapsingToolbarLayout bar = ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("issues")).getView().findViewById(R.id.collapsingToolbar);
        for (long end = System.currentTimeMillis() + 10000; !"feature magazine".equals(String.valueOf(bar.getTitle())); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("title: " + bar.getTitle(), System.currentTimeMillis() < end);
        }
    }

    /** The detail page's follow list that the system makes again, as after a process restore, still lists its links. */
    @Test
    public void aFollowListMadeAgainListsItsLinks() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FollowListFragment.newInstance(
                Collections.singletonList(new LinkItem(7, "Anna Reed", "", "", 2)), ContentType.BOOK)).commitNow();
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get();
        assertEquals(1, ((RecyclerView) restored.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The detail page's review form that the system makes again, as on a turned screen, without its item and answer is taken off. */
    @Test
    public void aReviewFormMadeAgainIsTakenOff() throws Exception {
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                ReviewSubmitFragment.newInstance(ContentType.BOOK, null, result -> { }), "review").commitNow();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("review"));
    }

    /** A title's back-issue grid that the system makes again, as after a process restore, shows its issues. */
    @Test
    public void aBackIssueGridMadeAgainShowsItsIssues() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        Servers.prepareDevice(RuntimeEnvironment.getApplication());
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        BookInfo issue = new BookInfo();
        issue.setCode("M2002-02");
        // a title code that the server has no more pages of, so the grid keeps its one issue
        new SeeAllBackIssueFragment(Collections.singletonList(issue), ContentType.MAGAZINE.getIntValue(), "M2099", null)
                .show(screen.get().getSupportFragmentManager(), "issues");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get();
        GridView grid = ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("issues")).getView().findViewById(R.id.see_all_grid);
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** Runs the screens until the shown preview has a page image; 10 s at most. */
    private static void waitForPreviewPage(Screens s) throws Exception {
        ImageView page = s.view(R.id.preview_right_page);
        for (long end = System.currentTimeMillis() + 10000; page.getDrawable() == null && System.currentTimeMillis() < end; ) s.idle();
        assertNotNull("no preview page in " + s.dump(), page.getDrawable());
    }

    /** Opens the magazine shop from the drawer's category grid and taps the title's first cell (its newest issue) on its featured grid. */
    static void openMagazine(Screens s, String text) throws Exception {
        s.home().findViewById(R.id.toolbar_title).performClick();
        View cell = s.waitFor(s.home().getString(R.string.label_category_2));
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        s.clickRow(text);
    }

    /** Clicks the view (a list's row) that holds the text, under the given view. */
    static void tapText(View under, String text) {
        View found = Screens.named(under, text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /**
     * Opens the eBooks shop from the drawer's category grid when the reader is signed in (the shelf is
     * shown then), and taps the item's row on the top chart.
     */
    static void openDetail(Screens s, String title) throws Exception {
        if (!s.shows("Top charts")) {
            s.home().findViewById(R.id.toolbar_title).performClick();
            View cell = s.waitFor(s.home().getString(R.string.label_category_1));
            while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
            cell.performClick();
        }
        tapRow(s, title);
    }

    /** Taps the shop row (a row with an author line, as the top chart and the search list show) that shows the title. */
    static void tapRow(Screens s, String title) throws Exception {
        s.waitFor(title);
        View row = null;
        for (long end = System.currentTimeMillis() + 20000; row == null && System.currentTimeMillis() < end; s.idle()) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (row == null && dialog.isShowing()) row = shopRow(dialog.getWindow().getDecorView(), title);
            }
            if (row == null) row = shopRow(s.home().getWindow().getDecorView(), title);
        }
        assertNotNull("no shop row shows " + title + " in " + s.dump(), row);
        row.performClick();
    }

    private static View shopRow(View view, String title) {
        View titleView = view.findViewById(R.id.title_text);
        if (titleView != null && titleView.getParent() == view && view.findViewById(R.id.author_text) != null
                && title.equals(((TextView) titleView).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shopRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
