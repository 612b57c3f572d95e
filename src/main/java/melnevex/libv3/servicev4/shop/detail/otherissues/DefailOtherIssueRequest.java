/*
 * Builds an authorised request for other-issue details. The constructor stores the URL, the result
 * type, the tag and the token, and sets token version 2. loadDataFromNetwork then maps the
 * response to DetailOtherIssueResult.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;

public class DefailOtherIssueRequest extends BaseMelnevexRequest<DetailOtherIssueResult> {

    public DefailOtherIssueRequest(String url, String tag, String token) {
        super(url, DetailOtherIssueResult.class, tag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public DetailOtherIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailOtherIssueResult.class);
    }
}
