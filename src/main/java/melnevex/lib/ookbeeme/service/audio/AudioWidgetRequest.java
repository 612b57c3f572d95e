/*
 * Fetches the same AudioCatalogListResponse as AudioWidgetListRequest, but through
 * BaseMelnevexRequest. The constructor sets the access token, authorize token and token version
 * before fetch reads the stored URL by GET.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class AudioWidgetRequest extends BaseMelnevexRequest {

    public AudioWidgetRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, AudioCatalogListResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioCatalogListResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioCatalogListResponse.class);
    }
}
