/*
 * Sends a POST to the given URL and converts the reply into LibraryResponse. loadDataFromNetwork
 * delegates to fetchLibrary.
 */
package app.library.item;

import app.evtetix.BaseRequest;

import java.util.HashMap;

public class LibraryFetchRequest extends BaseRequest<LibraryResponse> {

    public LibraryFetchRequest(String url) {
        super(url, LibraryResponse.class);
    }

    @Override
    public LibraryResponse loadDataFromNetwork() throws Exception {
       return fetchLibrary();
    }

    public LibraryResponse fetchLibrary() throws Exception {
        // The POST body is an empty map; no keys are ever put into it before sending.
        HashMap<String, String> keys = new HashMap<>();
        return createRestTemplate().postForObject(getUrl(), keys, LibraryResponse.class);
    }

}
