package melnevex.lib.ookbeeme.service.account2;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/** The permissions answer, read as the app's requests read it (unknown keys ignored). */
public class AccountSettingsTest {

    @Test
    public void thePermissionLevelIsReadFromTheServersKey() throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        AccountSettings settings = mapper.readValue("{\"permisisonLevel\":1,\"offlineAccessLifeTimeInSecodes\":60,"
                + "\"hasDisneyContentAccess\":false,\"serverTime\":\"19-01-2017 10:33:45 AM\"}", AccountSettings.class);

        assertEquals(1, settings.getPermissionLevel());
    }
}
