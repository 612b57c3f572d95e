/*
 * Requests a DetailBackIssueResult from the given URL. The constructor sets the result type, tag,
 * access token and token version before loadDataFromNetwork sends the GET through the base class's
 * custom-header client.
 */
package melnevex.libv3.servicev4.shop.detail.backissue;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;

public class DetailBackIssueRequest extends BaseMelnevexRequest<DetailBackIssueResult> {

    public DetailBackIssueRequest(String urlString, String tag, String accessToken) {
        super(urlString, DetailBackIssueResult.class, tag);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public DetailBackIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailBackIssueResult.class);
    }
}
