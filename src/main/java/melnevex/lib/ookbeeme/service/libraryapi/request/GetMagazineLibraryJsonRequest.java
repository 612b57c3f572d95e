/*
 * Fetches the magazine library for the given token with one authenticated GET and returns the
 * reply mapped into a GetMagazineLibraryCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class GetMagazineLibraryJsonRequest extends BaseMelnevexRequest<GetMagazineLibraryCore> {

    public GetMagazineLibraryJsonRequest(String url, String appCode, String token) {
        super(url, GetMagazineLibraryCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public GetMagazineLibraryCore loadDataFromNetwork() throws Exception {
        // The URL carries everything the server needs; no request body is written.
        return getCustomHeaderRest().getForObject(getUrl(), GetMagazineLibraryCore.class);
    }
}
