package melnevex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.download.ContentFormat;

/** A picker of two formats shows each format's name in its row, and a tapped row reports its item. */
@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {

    @Test
    public void eachRowShowsItsItemAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        ItemPicker<String> picker = new ItemPicker<>(activity, anchor,
                Arrays.asList(new PickerItem(ContentFormat.PDF), new PickerItem(ContentFormat.Epub)), "B1003");
        List<PickerItem> picked = new ArrayList<>();
        picker.setListener(picked::add);
        picker.showAtAnchor();

        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupListView);
        assertEquals("PDF", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.rowTitle)).getText().toString());
        assertEquals("ePub", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.rowTitle)).getText().toString());
        rows.performItemClick(null, 1, 0);
        assertEquals(ContentFormat.Epub, picked.get(0).getInfo());
    }
}
