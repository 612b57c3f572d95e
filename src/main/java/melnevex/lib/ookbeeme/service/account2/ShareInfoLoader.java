/*
 * Fetches share info with a GET through the custom-header template. postId becomes the base
 * request's tag, and the caller supplies the authorization token, sent with token version 2.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ShareInfoLoader extends BaseMelnevexRequest<ShareInfoResponse> {

    @Override
    public ShareInfoResponse loadDataFromNetwork() throws Exception {
        return loadShareInfo();
    }

    public ShareInfoLoader(String url, String postId,String authorizeToken) {
        super(url,ShareInfoResponse.class,postId);
        setAuthorzieToken(authorizeToken);
        setTokenVersion(2);
    }

    public ShareInfoResponse loadShareInfo() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ShareInfoResponse.class);
    }
}
