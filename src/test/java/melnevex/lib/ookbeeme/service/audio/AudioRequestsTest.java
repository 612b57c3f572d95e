package melnevex.lib.ookbeeme.service.audio;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpHeaders;

/** The audio service's library answer and the headers of its customer requests. */
@RunWith(RobolectricTestRunner.class)
public class AudioRequestsTest {

    @Test
    public void aLibraryItemsChaptersKeepTheirFileUrls() throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        LibraryItemList list = mapper.readValue("{\"items\":[{\"audioId\":5,\"title\":\"Tales of the Sea\",\"chapters\":[{\"No\":1,"
                + "\"name\":\"The Harbour\",\"duration\":60,\"format\":\"wav\",\"fileUrl\":\"https://127.0.0.1/content/audio/SEA/1.mp3\"}]}]}",
                LibraryItemList.class);

        assertEquals("https://127.0.0.1/content/audio/SEA/1.mp3", list.getList().get(0).getChapters().get(0).fileUrl);
    }

    @Test
    public void aCustomerActionSendsItsTokenVersion() {
        final HttpHeaders headers = new HttpHeaders();
        new CustomerActionRequest("status", "http://127.0.0.1/", "app", "token", CustomerActionRequest.TOKEN_VERSION_2) {
            {
                addVersionApp(headers);
            }
        };

        assertEquals("2", headers.getFirst(CustomerActionRequest.HEADER_TOKEN_VERSION));
    }
}
