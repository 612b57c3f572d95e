package melnevex.lib.data;

import static org.junit.Assert.assertEquals;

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
}
