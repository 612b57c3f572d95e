/*
 * Requests a DetailOtherIssueResult from the given URL without setting any token. It shares its
 * result type with DefailOtherIssueRequest, so both feed the same model classes.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;

public class UserAlsoBoughtRequest extends BaseMelnevexRequest<DetailOtherIssueResult> {

    public UserAlsoBoughtRequest(String url, String tag) {
        super(url, DetailOtherIssueResult.class, tag);
    }

    @Override
    public DetailOtherIssueResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailOtherIssueResult.class);
    }
}
