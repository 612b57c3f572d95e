/*
 * Performs an authenticated GET for the list of authorized devices: loadDataFromNetwork delegates
 * to fetch, which binds the configured URL's body into an ItemListResponse through the base REST
 * template.
 */
package melnevex.lib.ookbeeme.service.i.user;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class ItemListRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public ItemListRequest(String url, AuthToken authToken) {
        super(ItemListResponse.class, url, authToken);
    }

    public ItemListResponse fetch() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ItemListResponse.class);
    }

}
