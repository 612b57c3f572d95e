package melnevex.lib.ui.downloadqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melnevex.lib.DownloadQueue;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;

import static org.robolectric.Shadows.shadowOf;

/** The shelf rows' buttons for an item in the download queue: pause takes it out, remove asks and OK removes it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfItemViewTest {
    private Activity activity;
    private ContentItem item;

    @Before
    public void queueAnIssue() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineIssueInfo issue = new MagazineIssueInfo("M2001-01");
        item = new ContentItem(issue.getIssueCode(), null, new PdfIssueViewer("1001", activity, issue, null, false), ContentFormat.PDF);
        DownloadQueue.getInstance().addItem(item);
    }

    @After
    public void emptyTheQueue() {
        DownloadQueue.getInstance().clearAll();
    }

    /** The list row and the grid row, each bound to the item while it is in the queue. */
    private View[] queuedRows() {
        ShelfItemView list = new ShelfItemView(activity);
        list.bind(item, false);
        ShelfItemGridView grid = new ShelfItemGridView(activity);
        grid.bind(item, false);
        return new View[] {list, grid};
    }

    @Test
    public void pauseTakesTheItemOutOfTheQueue() {
        for (View row : queuedRows()) {
            DownloadQueue.getInstance().addItem(item);
            row.findViewById(R.id.action_button).performClick(); // shows pause
            assertFalse(DownloadQueue.getInstance().isPending(item));
            assertEquals(0, DownloadQueue.getInstance().getAllCount());
            assertEquals(activity.getString(R.string.download_description), row.findViewById(R.id.action_button).getContentDescription());
        }
    }

    @Test
    public void removeConfirmedTakesTheItemOutOfTheQueue() {
        for (View row : queuedRows()) {
            DownloadQueue.getInstance().addItem(item);
            row.findViewById(R.id.remove_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            assertEquals(0, DownloadQueue.getInstance().getAllCount());
        }
    }
}
