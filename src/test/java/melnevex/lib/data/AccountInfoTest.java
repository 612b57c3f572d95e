package melnevex.lib.data;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile that GetAccountInfo answers is written back to JSON for the user's account file. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Test
    public void aProfileWhoseRegistrationDateDoesNotParseIsStillWritten() throws Exception {
        AccountInfo info = new AccountInfo(new JSONObject(
                "{\"Email\":\"reader@example.com\",\"FirstName\":\"Demo\",\"RegisDate\":\"2026/01/01\",\"UserId\":1}"));

        JSONObject json = info.parseToJson();

        assertEquals("reader@example.com", json.getString("Email"));
        assertEquals(1, json.getLong("UserId"));
    }

    @Test
    public void cardDatesAreWrittenBackAsReadWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JSONObject json = new AccountInfo(new JSONObject(
                    "{\"The1CardLastUpdate\":\"2026/03/05\",\"The1CardPointExpireDate\":\"2026/12/31\"}")).parseToJson();
            assertEquals("2026/03/05", json.getString("The1CardLastUpdate"));
            assertEquals("2026/12/31", json.getString("The1CardPointExpireDate"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
