/*
 * Performs an authenticated GET for a single feed item: loadDataFromNetwork delegates to fetch,
 * which deserializes the configured URL's body into a FeedItemResponse through the base REST
 * template.
 */
package melnevex.lib.ookbeeme.service.i.feed;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class FeedItemRequest extends AuthorizedService {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public FeedItemRequest(String url, AuthToken authToken) {
        super(FeedItemResponse.class, url, authToken);
    }

    public FeedItemResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FeedItemResponse.class);
    }
}
