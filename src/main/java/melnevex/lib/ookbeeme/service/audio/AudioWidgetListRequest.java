/*
 * GETs an AudioCatalogListResponse from the given URL through getCustomHeaderRest. Credentials
 * come from an AuthToken handed to the AuthorizedService base, not from separate token strings.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class AudioWidgetListRequest extends AuthorizedService {

    public AudioWidgetListRequest(String requestUrl, AuthToken authToken) {
        super(AudioCatalogListResponse.class, requestUrl, authToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioCatalogListResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioCatalogListResponse.class);
    }
}
