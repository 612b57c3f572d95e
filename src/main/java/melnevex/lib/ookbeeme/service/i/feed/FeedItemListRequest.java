/*
 * Performs an authenticated GET for a feed item list: loadDataFromNetwork delegates to fetch,
 * which reads the configured URL through the base class's REST template into a
 * FeedItemListResponse.
 */
package melnevex.lib.ookbeeme.service.i.feed;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class FeedItemListRequest extends AuthorizedService {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public FeedItemListRequest(String url, AuthToken authToken) {
        super(FeedItemListResponse.class, url, authToken);
    }

    public FeedItemListResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FeedItemListResponse.class);
    }
}
