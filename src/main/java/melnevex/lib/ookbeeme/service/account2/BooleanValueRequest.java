/*
 * Sends a GET to its URL through the authorized REST client and maps the body to a
 * BooleanValueResponse; loadDataFromNetwork delegates to fetchBooleanValue.
 */
package melnevex.lib.ookbeeme.service.account2;

public class BooleanValueRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchBooleanValue();
    }

    public BooleanValueRequest(String url, AuthToken authToken) {
        super(BooleanValueResponse.class, url, authToken);
    }

    public BooleanValueResponse fetchBooleanValue() throws Exception {
        return getAuthorRest().getForObject(getUrl(), BooleanValueResponse.class);
    }
}
