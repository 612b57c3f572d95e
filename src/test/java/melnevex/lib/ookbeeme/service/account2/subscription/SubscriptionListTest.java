package melnevex.lib.ookbeeme.service.account2.subscription;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A subscription list built from the server's JSON array. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionListTest {

    @Test
    public void eachEntryKeepsItsMagazineAndId() throws Exception {
        SubscriptionList list = new SubscriptionList(new JSONArray("[{\"magazineCode\":\"CW\",\"magazineName\":\"Circuit Weekly\","
                + "\"subscriptionDateTime\":\"2026-01-01\",\"latestIssueCodeGiven\":\"CW-101\",\"id\":7}]"));

        Subscription subscription = list.getList().get(0);
        assertEquals("CW", subscription.getMagazineCode());
        assertEquals("Circuit Weekly", subscription.getMagazineName());
        assertEquals(7, subscription.getSubscriptionId());
    }
}
