package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;
import melnevex.lib.ookbeeme.service.i.user.ItemListResponse;

/**
 * An authorised GET of a list of items (the account's authorised devices).
 */
public class FetchRequest extends AuthorizedApiService<ItemListResponse> {

    public FetchRequest(String url, AuthToken author) {
        super(ItemListResponse.class, url, author);
    }

    @Override
    public ItemListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ItemListResponse.class);
    }
}
