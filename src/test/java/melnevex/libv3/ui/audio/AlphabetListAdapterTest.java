package melnevex.libv3.ui.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

/** The audio browse list's alphabet index, over the titles that the adapter is made with. */
@RunWith(RobolectricTestRunner.class)
public class AlphabetListAdapterTest {

    @Test
    public void theSectionsOfTheFirstListIndexItsTitles() {
        List<AudioBookInfo> books = new ArrayList<>();
        for (String title : new String[]{"Apple", "Axe", "Bee"}) {
            AudioBookInfo book = new AudioBookInfo();
            book.setTitle(title);
            books.add(book);
        }
        AlphabetListAdapter adapter = new AlphabetListAdapter(RuntimeEnvironment.getApplication(), books, null, 0, 0, false);
        assertArrayEquals(new Object[]{'A', 'B'}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(1));
    }

    @Test
    public void anEmptyListAnnouncesTheChangeAndDropsTheSections() {
        List<AudioBookInfo> books = new ArrayList<>();
        AudioBookInfo book = new AudioBookInfo();
        book.setTitle("Apple");
        books.add(book);
        AlphabetListAdapter adapter = new AlphabetListAdapter(RuntimeEnvironment.getApplication(), books, null, 0, 0, false);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.updateData(new ArrayList<AudioBookInfo>(), 0, 0);
        assertEquals(1, changes[0]);
        assertNull(adapter.getSections());
    }
}
