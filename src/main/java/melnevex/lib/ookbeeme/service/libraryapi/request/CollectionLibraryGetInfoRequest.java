/*
 * Fetches the collection library for a given token with one authenticated GET to the supplied URL
 * and returns the reply mapped into a CollectionLibraryCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class CollectionLibraryGetInfoRequest extends BaseMelnevexRequest<CollectionLibraryCore> {

    public CollectionLibraryGetInfoRequest(String url, String appCode, String token) {
        super(url, CollectionLibraryCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        // No body is sent, so the URL alone selects what is fetched, and the client maps the reply
        // straight into the result type.
        return getCustomHeaderRest().getForObject(getUrl(), CollectionLibraryCore.class);
    }
}
