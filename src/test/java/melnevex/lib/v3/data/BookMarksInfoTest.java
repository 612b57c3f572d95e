package melnevex.lib.v3.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bookmark's date is written to JSON and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class BookMarksInfoTest {

    @Test
    public void anAfternoonBookmarkKeepsItsHourWhenSavedAndReadBack() throws Exception {
        BookMarksInfo mark = new BookMarksInfo(new JSONObject(
                "{\"sourceIndex\":3,\"presentIndex\":4,\"SaveName\":\"Harbour\",\"MarkDate\":\"2026/03/01 15:30:00\"}"));

        BookMarksInfo readBack = new BookMarksInfo(mark.parseToJson());

        assertEquals("2026/03/01 15:30:00", readBack.parseToJson().getString("MarkDate"));
        assertEquals(mark.getDate(), readBack.getDate());
    }
}
